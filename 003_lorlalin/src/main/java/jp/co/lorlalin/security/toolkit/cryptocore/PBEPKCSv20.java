/*
 * Password-based encryption scheme PBES2 of PKCS #5 v2.0 (RFC 2898, 6.2): a subclass derives the
 * secret key from the PBE key in its init and hands it to the underlying cipher, fCipher; the
 * data calls go to fCipher unchanged.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Password-Based Encryption PKCS #5 v2.0 class.
 */
public abstract class PBEPKCSv20 extends CoreCipher {

    /** 下位の暗号 */
    protected CoreCipher fCipher;

    /** 暗号化・復号モード */
    private byte fMode = MODE_UNINITIALIZED;

    /**
     * Constructor.
     * 
     * @param cipher the underlying cipher, keyed by init
     */
    protected PBEPKCSv20(CoreCipher cipher) {
        fCipher = cipher;
    }

    /**
     * Records the mode.
     * 
     * @param theMode 1 (encrypt) or 2 (decrypt)
     * @throws CoreCryptoException INVALID_PARAMETERS for another mode
     */
    protected void init(byte theMode) throws CoreCryptoException {
        if (theMode != MODE_ENCRYPT && theMode != MODE_DECRYPT) {
            throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
        }
        fMode = theMode;
    }

    /** The cipher needs an IV: always rejected (519). */
    public void init(CoreKey theKey, byte theMode) throws CoreCryptoException {
        throw new CoreCryptoException(CoreCryptoException.INVALID_ALGORITHM_SPECIFIC_PARAMETER);
    }

    /** rand is not used. */
    public void init(CoreKey theKey, byte theMode, CoreRandomData rand, byte[] paramBuf,
            int paramOffset, int paramLen) throws CoreCryptoException {
        init(theKey, theMode, paramBuf, paramOffset, paramLen);
    }

    public int doFinal(byte[] inBuff, int inOffset, int inLength, byte[] outBuff, int outOffset)
            throws CoreCryptoException {
        checkMode();
        return fCipher.doFinal(inBuff, inOffset, inLength, outBuff, outOffset);
    }

    public int update(byte[] inBuff, int inOffset, int inLength, byte[] outBuff, int outOffset)
            throws CoreCryptoException {
        checkMode();
        return fCipher.update(inBuff, inOffset, inLength, outBuff, outOffset);
    }

    public int getAlgorithmSpecificParameter(byte[] buffer, int offset)
            throws CoreCryptoException {
        checkMode();
        return fCipher.getAlgorithmSpecificParameter(buffer, offset);
    }

    public int getOutputSize(int inLen) throws CoreCryptoException {
        checkMode();
        return fCipher.getOutputSize(inLen);
    }

    public int getBlockSize() {
        return fCipher.getBlockSize();
    }

    public void setBufferingMode(boolean buffMode) throws CoreCryptoException {
        fCipher.setBufferingMode(buffMode);
    }

    public boolean getBufferingMode() {
        return fCipher.getBufferingMode();
    }

    public boolean isRequireAlgorithmSpecificParameter() {
        return fCipher.isRequireAlgorithmSpecificParameter();
    }

    /** Throws NOT_INITIALIZED before init. */
    private void checkMode() throws CoreCryptoException {
        if (fMode == MODE_UNINITIALIZED) {
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }
    }
}
