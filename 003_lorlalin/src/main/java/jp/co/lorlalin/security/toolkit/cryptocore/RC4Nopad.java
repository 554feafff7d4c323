package jp.co.lorlalin.security.toolkit.cryptocore;

public class RC4Nopad extends StreamCipher {
    private byte[] eKey;

    {
        // 256 bytes of state followed by the i and j pointers
        eKey = new byte[258];
    }

    /**
     * Returns the algorithm code of RC4 without padding.
     *
     * @return the algorithm code
     */
    public short getAlgorithm() {
        return 8192;
    }

    /**
     * One-time initialization method for the RC4 algorithm.
     *
     * @param theKey  the RC4 key to use
     * @param theMode the cipher mode
     *
     * @throws jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException
     *          with reason code 258 if the key is uninitialized, or 257 if
     *          <i>theKey</i> is not an RC4 key
     */
    public void init(CoreKey theKey, byte theMode)
            throws CoreCryptoException {

        // Initialize and verify the theKey
        if (!theKey.isInitialized()) {
            throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_DATA);
        }
        if (theKey.getType() != 32) {
            throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_TYPE);
        }

        // Let the superclass do the generic checks & setup
        super.init(theMode);

        // Allocate a key to hold theKey in external form.
        // getSize() returns a value in bits.
        byte[] key = new byte[theKey.getSize() / 8];

        // Get key value.
        ((CoreRC4Key) theKey).getKey(key, 0);

        // calculate keyschedule
        Keyschedule(key);
    }

    protected final int doStreamCipherAlgorithm(byte[] inBuff, int inOffset, int inLength, byte[] outBuff, int outOffset)
            throws CoreCryptoException {
        byte[] key = eKey;

        int i = key[256] & 0xff;
        int j = key[257] & 0xff;
        int t;

        for (int k = 0; k < inLength; k++) {
            i = (i + 1) & 0xff;
            j = (j + key[i]) & 0xff;
            t = key[j] & 0xff;
            key[j] = key[i];
            key[i] = (byte) t;
            t = (key[i] + key[j]) & 0xff;
            outBuff[outOffset + k] = (byte) (inBuff[inOffset + k] ^ key[t]);
        }
        key[256] = (byte) (i & 0xff);
        key[257] = (byte) (j & 0xff);

        return inLength;
    }

    private final void Keyschedule(byte[] key)
            throws CoreCryptoException {
        int t, j, k;

        for (k = 0; k < 256; k++) {
            eKey[k] = (byte) k;
        }

        j = 0;

        for (k = 0; k < 256; k++) {
            j = (j + eKey[k] + key[k % key.length]) & 0xff;
            t = eKey[k] & 0xff;
            eKey[k] = eKey[j];
            eKey[j] = (byte) (t & 0xff);
        }

        // clear i,j pointer
        eKey[256] = eKey[257] = 0;
    }
}
