/*
 * Holds a 256-bit AES key: AES128KeyImpl with a 32-byte key array.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * AES256 Key class.
 */
public class AES256KeyImpl extends AES128KeyImpl {

    /**
     * The constructor. Leaves the key cleared.
     */
    public AES256KeyImpl() {
        super(32);
    }
}
