/*
 * Holds a 192-bit AES key: AES128KeyImpl with a 24-byte key array.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * AES192 Key class.
 */
public class AES192KeyImpl extends AES128KeyImpl {

    /**
     * The constructor. Leaves the key cleared.
     */
    public AES192KeyImpl() {
        super(24);
    }
}
