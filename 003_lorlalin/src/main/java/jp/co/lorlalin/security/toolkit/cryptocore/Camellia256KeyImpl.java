/*
 * Holds a 256-bit Camellia key: Camellia128KeyImpl with a 32-byte key array.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Camellia256 Key class.
 */
public class Camellia256KeyImpl extends Camellia128KeyImpl {

    /**
     * The constructor. Leaves the key cleared.
     */
    public Camellia256KeyImpl() {
        super(32);
    }
}
