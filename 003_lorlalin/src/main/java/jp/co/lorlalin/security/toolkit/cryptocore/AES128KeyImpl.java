/*
 * Holds a fixed 16-byte secret key (24 or 32 bytes in the subclasses AES192KeyImpl and
 * AES256KeyImpl) next to an initialized flag. generateKey or setKey fills the array and sets the
 * flag, getKey copies the bytes out only while the flag is set, and clearKey drops the flag again.
 * getSize reports 128 bits (the key length in bits), and setKey checks its length against
 * getSize() / 8.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * AES128 Key class.
 */
public class AES128KeyImpl implements CoreAESKey {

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
     * AES128KeyImpl()
     * </p>
     * <p>
     * The constructor. Leaves the key cleared. When cleared, the key is not initiated to pseudo
     * values.
     * </p>
     */
    public AES128KeyImpl() {
        this(16);
    }

    /**
     * The constructor for a key of another length, for the 192-bit and 256-bit key classes.
     *
     * @param keyBytes key length in bytes
     */
    protected AES128KeyImpl(int keyBytes) {
        key = new byte[keyBytes];
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreAESKey#generateKey(jp.co.lorlalin.security.toolkit.cryptocore.CoreRandomData)
     */
    public void generateKey(CoreRandomData rand) throws CoreCryptoException {
        // Fills all 16 bytes from rand. If generateData throws, this call does not set the flag.
        rand.generateData(key, 0, key.length);
        initializedFlag = true;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreAESKey#getKey(byte[], int)
     */
    public int getKey(byte[] keyData, int kOff) throws CoreCryptoException {
        // A key that was never set, or has been cleared, fails with code 2 instead of the array
        // being copied out.
        if (!initializedFlag) {
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }
        // A null keyData becomes code 517. A copy that runs past its end, e.g. kOff 8 into a
        // 20-byte array, becomes code 518.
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
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreAESKey#setKey(byte[], int, int)
     */
    public void setKey(byte[] keyData, int kOff, int kLength) throws CoreCryptoException {
        // 128 / 8 = 16, so only a length of 16 passes; kLength 15 or 32 fails with 259.
        if (kLength != getSize() / 8) {
            throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
        }

        // Unlike getKey, exceptions from this copy are not translated. The flag is set only after
        // the copy returns.
        System.arraycopy(keyData, kOff, key, 0, key.length);
        initializedFlag = true;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#clearKey()
     */
    public void clearKey() {
        // Only the flag changes. getKey then refuses with code 2 until setKey or generateKey runs
        // again.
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
        return 0;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#isInitialized()
     */
    public boolean isInitialized() {
        return initializedFlag;
    }
}
