/*
 * Holds an HMAC key whose length is chosen at each setKey or generateKey. Each call replaces the
 * byte array and records its size in bits. getKey copies the current array while the flag is set,
 * and clearKey lowers the flag and zeroes the recorded length. The length-less generateKey reuses
 * the recorded length, so its result depends on what happened before.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Key class for HMACMD5 of any key length.
 * 
 */
public class HmacMD5AnyKeyImpl implements CoreHMACKey {

    // //////////////////////
    // Private variables //
    // //////////////////////
    /** Keyデータを格納するバイト配列 */
    private byte[] key;
    /** Key長（bit） */
    private int keyLength;
    /** 鍵生成済みフラグ */
    private boolean initializedFlag = false;

    // ///////////////////////
    // Constructors       //
    // ///////////////////////
    /**
     * Super default constructor leaves the key size cleared.
     */
    public HmacMD5AnyKeyImpl() {
        // Starts at zero bits, so generateKey(rand) called straight after construction produces an
        // empty, initialized key.
        keyLength = 0;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreHMACKey#generateKey(jp.co.lorlalin.security.toolkit.cryptocore.CoreRandomData)
     */
    public void generateKey(CoreRandomData rand) throws CoreCryptoException {
        // Reuses the recorded size. After a 20-byte setKey, keyLength is 160 and 160 / 8 = 20
        // fresh bytes are generated. After clearKey it is 0, and an empty key results.
        generateKey(rand, keyLength / 8);
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreHMACKey#generateKey(jp.co.lorlalin.security.toolkit.cryptocore.CoreRandomData,
     *      int)
     */
    public void generateKey(CoreRandomData rand, int inLength) throws CoreCryptoException {
        // Allocates a fresh array each time, so the size of earlier keys has no bearing.
        key = new byte[inLength];
        // A zero length skips the random source entirely, yet the empty key still counts as
        // initialized.
        if (inLength != 0) {
            rand.generateData(key, 0, key.length);
        }
        // Stored in bits: 20 bytes become 160, which getSize reports.
        this.keyLength = inLength * 8;
        initializedFlag = true;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreHMACKey#getKey(byte[],int)
     */
    public int getKey(byte[] keyData, int kOff) throws CoreCryptoException {
        // Fails with code 2 when nothing is set or after clearKey, even though the array is still
        // held.
        if (!initializedFlag) {
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }
        // For an empty key nothing is copied, so even a null keyData is accepted and 0 is
        // returned.
        if (keyLength != 0) {
            try {
                // Null keyData gives code 517, and too little room after kOff gives code 518.
                System.arraycopy(key, 0, keyData, kOff, key.length);
            } catch (NullPointerException excp) {
                throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
            } catch (ArrayIndexOutOfBoundsException excp) {
                throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
            }
        }
        // Returns the byte count, not keyLength in bits.
        return key.length;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreHMACKey#setKey(byte[], int, int)
     */
    public void setKey(byte[] keyData, int kOff, int kLength) throws CoreCryptoException {
        // There is no length check here. The new array exactly fits kLength, and keyLength follows
        // it in bits.
        key = new byte[kLength];
        // With kLength 0 no copy happens, so keyData may be null for an empty key.
        if (kLength != 0) {
            System.arraycopy(keyData, kOff, key, 0, key.length);
        }
        this.keyLength = kLength * 8;
        initializedFlag = true;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#clearKey()
     */
    public void clearKey() {
        // Zeroing keyLength as well means a later generateKey(rand) creates an empty key rather
        // than repeating the old size.
        initializedFlag = false;
        keyLength = 0;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#getSize()
     */
    public short getSize() {
        return (short) keyLength;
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
