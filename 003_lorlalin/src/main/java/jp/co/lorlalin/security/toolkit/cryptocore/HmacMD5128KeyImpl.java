/*
 * Keeps a fixed 16-byte MAC key and a flag that records whether it holds a value. Both generateKey
 * overloads fill all 16 bytes from a random source, setKey accepts exactly 16 bytes, getKey copies
 * them out only while the flag is set, and clearKey resets the flag. It reports 128 bits and type
 * 112, the same type HmacMD5AnyKeyImpl reports.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * HmacMD5 128bit Key class.
 * 
 */
public class HmacMD5128KeyImpl implements CoreHMACKey {

    // //////////////////////
    // Private variables //
    // //////////////////////
    /** Keyデータを格納するバイト配列 */
    private byte[] key = new byte[16];
    /** 鍵生成済みフラグ */
    private boolean initializedFlag = false;

    // ///////////////////////
    // Constructors       //
    // ///////////////////////
    /**
     * <p>
     * HmacMD5128KeyImpl()
     * </p>
     * <p>
     * Default constructor. Leaves the key cleared.
     * </p>
     */
    public HmacMD5128KeyImpl() {
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreHMACKey#generateKey(jp.co.lorlalin.security.toolkit.cryptocore.CoreRandomData)
     */
    public void generateKey(CoreRandomData rand) throws CoreCryptoException {
        // Fills the whole 16-byte array from rand. The flag is set only if generation returns
        // normally.
        rand.generateData(key, 0, key.length);
        initializedFlag = true;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreHMACKey#generateKey(jp.co.lorlalin.security.toolkit.cryptocore.CoreRandomData,
     *      int)
     */
    public void generateKey(CoreRandomData rand, int inLength) throws CoreCryptoException {
        // The key length is fixed, so inLength is ignored
        rand.generateData(key, 0, key.length);
        // Since the length argument has no effect, a caller asking for 32 bytes still gets a
        // 16-byte key.
        initializedFlag = true;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreHMACKey#getKey(byte[], int)
     */
    public int getKey(byte[] keyData, int kOff) throws CoreCryptoException {
        // Reading before any generate or set, or after clearKey, fails with code 2.
        if (!initializedFlag) {
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }
        // A null keyData is reported as code 517. A copy that does not fit from kOff, e.g. offset
        // 4 into a 16-byte buffer, is reported as code 518.
        try {
            System.arraycopy(key, 0, keyData, kOff, key.length);
        } catch (NullPointerException excp) {
            throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
        } catch (ArrayIndexOutOfBoundsException excp) {
            throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
        }
        // The result is always 16, whatever the caller's buffer size.
        return key.length;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreHMACKey#setKey(byte[], int, int)
     */
    public void setKey(byte[] keyData, int kOff, int kLength) throws CoreCryptoException {
        // 128 / 8 = 16, so a 20-byte HMAC key is refused with 259 here. HmacMD5AnyKeyImpl accepts
        // any length.
        if (kLength != getSize() / 8) {
            throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
        }

        // Copy exceptions are not translated into codes here, and the flag is raised only after
        // the copy succeeds.
        System.arraycopy(keyData, kOff, key, 0, key.length);
        initializedFlag = true;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#clearKey()
     */
    public void clearKey() {
        // The bytes stay in the array, but getKey refuses them until the key is set or generated
        // again.
        initializedFlag = false;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#getSize()
     */
    public short getSize() {
        return 128;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#getType()
     */
    public byte getType() {
        return 112;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#isInitialized()
     */
    public boolean isInitialized() {
        return initializedFlag;
    }
}
