/*
 * Stores a fixed 16-byte key (24 or 32 bytes in the subclasses Camellia192KeyImpl and
 * Camellia256KeyImpl) with an initialized flag that gates reading. generateKey and setKey fill the
 * array and raise the flag, getKey copies it out only while the flag is up, and clearKey lowers
 * it. getSize is 128 bits (the key length in bits), which setKey uses to demand exactly 16 input
 * bytes, and getType reports 20.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Camellia128 Key class.
 */
public class Camellia128KeyImpl implements CoreCamelliaKey {

    // //////////////////////
    // Private variables //
    // //////////////////////
    /** 鍵のbyte配列 */
    private byte[] key;
    /** 鍵生成済フラグ */
    private boolean initializedFlag = false;

    // ///////////////////////
    // Constructors       //
    // ///////////////////////
    /**
     * <p>
     * Camellia128KeyImpl()
     * </p>
     * <p>
     * The constructor. Leaves the key cleared. When cleared, the key is not initiated to pseudo
     * values.
     * </p>
     */
    public Camellia128KeyImpl() {
        this(16);
    }

    /**
     * The constructor for a key of another length, for the 192-bit and 256-bit key classes.
     *
     * @param keyBytes key length in bytes
     */
    protected Camellia128KeyImpl(int keyBytes) {
        key = new byte[keyBytes];
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreCamelliaKey#generateKey(jp.co.lorlalin.security.toolkit.cryptocore.CoreRandomData)
     */
    public void generateKey(CoreRandomData rand) throws CoreCryptoException {
        // Overwrites all 16 bytes with output from rand. The flag is raised only if generateData
        // returns normally.
        rand.generateData(key, 0, key.length);
        initializedFlag = true;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreCamelliaKey#getKey(byte[], int)
     */
    public int getKey(byte[] keyData, int kOff) throws CoreCryptoException {
        // Until a key is generated or set, and after clearKey, every read fails with code 2.
        if (!initializedFlag) {
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }
        // A null keyData maps to code 517. A kOff that leaves fewer than 16 free bytes, e.g. 10
        // into a 20-byte buffer, maps to code 518.
        try {
            System.arraycopy(key, 0, keyData, kOff, key.length);
        } catch (NullPointerException excp) {
            throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
        } catch (ArrayIndexOutOfBoundsException excp) {
            throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
        }
        return key.length;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreCamelliaKey#setKey(byte[], int, int)
     */
    public void setKey(byte[] keyData, int kOff, int kLength) throws CoreCryptoException {
        // getSize() / 8 is 128 / 8 = 16, so any other kLength is rejected with 259 before anything
        // is copied.
        if (kLength != getSize() / 8) {
            throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
        }

        // Exceptions from this copy are not caught, unlike in getKey. The flag is raised only once
        // the copy has finished.
        System.arraycopy(keyData, kOff, key, 0, key.length);
        initializedFlag = true;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#clearKey()
     */
    public void clearKey() {
        // Only the flag is reset, so getKey refuses until the key is set or generated again.
        initializedFlag = false;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#getSize()
     */
    public short getSize() {
        return (short) (key.length * 8);
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#getType()
     */
    public byte getType() {
        return 20;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#isInitialized()
     */
    public boolean isInitialized() {
        return initializedFlag;
    }
}
