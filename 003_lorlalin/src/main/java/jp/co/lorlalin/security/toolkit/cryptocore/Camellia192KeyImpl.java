/*
 * Holds a 192-bit Camellia key: Camellia128KeyImpl with a 24-byte key array.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Camellia192 Key class.
 */
public class Camellia192KeyImpl extends Camellia128KeyImpl {

    /**
     * The constructor. Leaves the key cleared.
     */
    public Camellia192KeyImpl() {
        super(24);
    }
}
