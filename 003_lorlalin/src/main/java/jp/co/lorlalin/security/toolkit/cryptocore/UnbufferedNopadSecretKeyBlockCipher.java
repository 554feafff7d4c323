package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Unbuffered block size defined NoPad secret key block cipher class.
 * This class determine whether the encryption and decryption functions.
 * Inherit this class to implement each cipher algorithm. 
 */
public abstract class UnbufferedNopadSecretKeyBlockCipher extends CoreCipher {

    /**
     * Current Mode
     */
    private byte cryptMode;

    /**
     * Block size of algorithm (in bytes)
     */
    private int blockSize;

    /**
     * Creates a UnbufferedNoPadSecretKeyBlockCipher object.
     *
     * @param inBlocksize Block size of the algorithm (in bytes)
     */
    public UnbufferedNopadSecretKeyBlockCipher(int inBlocksize) {
	blockSize = inBlocksize;
	cryptMode = (byte)0;
    }

    /**
     * Set buffering mode. Not supported; always throws.
     *
     * @param buffMode true if this is buffered mode,
     *                 false if this is unbuffered mode.
     *
     * @throws CoreCryptoException always, with reason code 520
     */
    public void setBufferingMode(boolean buffMode)
	throws CoreCryptoException
    {
	throw new CoreCryptoException(
	    (short) 520);
    }

    /**
     * Get current buffering mode.
     *
     * @return always false (unbuffered mode).
     */
    public boolean getBufferingMode() {
	return false;
    }

    /**
     * Sets the operation mode of this <code>CoreCipher</code> instance.
     *
     * @param theMode  The specified mode for this <code>CoreCipher</code> instance,<br>
     *                  1 = Encrypt operation <br>
     *                  2 = Decrypt operation
     * @throws CoreCryptoException with reason code 1 for any other mode
     */
    protected void init(byte theMode) throws CoreCryptoException {
	if (theMode != MODE_ENCRYPT && theMode != MODE_DECRYPT) {
	    throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
	}
	cryptMode = (byte)theMode;
    }


    /**
     * Processes additional input data, and encrypts or 
     * decrypts(depending on the mode specified in the <code>init</code> method)
     * multiple bytes input.<br>
     * Calling this method is equivalent to calling {@link #update}.<br>
     * Note that this method returns the output in <code>outBuff</code>,
     * and throws <code>CoreCryptoException</code> with the reason
     * code 516 if the value specified with the
     * <code>inLength</code> parameter is not a multiple of 
     * the block size. <br>
     *
     * @param inBuff      Input data buffer.
     * @param inOffset    The offset in <code>inBuff</code> where the input
     *                    data starts.
     * @param inLength    The input data length starting from <code>inOffset</code>.
     * @param outBuff     Output buffer.
     * @param outOffset   Offset in <code>outBuff</code> to store the output
     *                    data.
     *
     * @return total length of encrypted or decrypted data outputed by this method.
     */
    public int doFinal(byte[] inBuff, int inOffset, int inLength,
		       byte[] outBuff, int outOffset) throws CoreCryptoException
    {
	return update(inBuff, inOffset, inLength, outBuff, outOffset);
    }

    /**
     * Processes additional input data, and encrypts or 
     * decrypts (depending on the mode specified in the 
     * <code>init</code> method) the data.  <br>
     * Note that this method returns the output in <code>outBuff</code>,
     * and throws <code>CoreCryptoException</code> with the reason
     * code 516 if the value specified with the
     * <code>inLength</code> parameter is negative or not a multiple of 
     * the block size. <br>
     * If you don't know the output buffer size, you should get 
     * it by calling the {@link #getOutputSize} method.
     *
     * @param inBuff      The input buffer to be encrypted or decrypted.
     * @param inOffset    The offset in <code>inBuff</code> where the input
     *                    data starts.
     * @param inLength    The input data length starting from <code>inOffset</code>.
     * @param outBuff     The buffer to store the encrypted or decrypted data.
     * @param outOffset   Offset in <code>outBuff</code> to store the output
     *                    data.
     *
     * @return total length of encrypted or decrypted data outputed by this method.
     */
    public int update(byte[] inBuff, int inOffset, int inLength,
		      byte[] outBuff, int outOffset) throws CoreCryptoException
    {
	// decide whether the encryption or decription operation
	if ((cryptMode != MODE_ENCRYPT) &&
	    (cryptMode != MODE_DECRYPT)) {
	    throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
	}
	if (inLength < 0) {
	    throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
	}
	// if inLength is 0, do nothing and return 0
	if (inLength == 0) {
	    return 0;
	}

	// if inLength is not multiples of the block cipher length, 
	// throw exception
	if ((inLength % blockSize) != 0) {
	    throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
	}

	// if outBuff is NULL, throw exception
	if (outBuff == null) {
	    throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
	}

	// if outBuff length calculated with outOffset is not enough to keep 
	// the encryption or decryption operation result, throw exception
	if ((outBuff.length - outOffset) < inLength) {
	    throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
	}

	// total data to encrypt/decrypt is (inLength/blockSize) blocks
	int inBlockNum = inLength / blockSize;

	// call the algorithm dependent method
	if (cryptMode == MODE_ENCRYPT) {
	    encrypt(inBuff, inOffset, inBlockNum, outBuff, outOffset);
	} else {
	    decrypt(inBuff, inOffset, inBlockNum, outBuff, outOffset);
	}
	return inLength;
    }

    /**
     * Returns the length (in bytes) of the output need to hold the
     * encrypted or decrypted operation result using the 
     * <code>doFinal</code> or <code>update</code> methods for the given
     * input length.<br>
     * Use the length returned by this method to allocate output buffer
     * when you want to manage buffer allocation yourself.<br>
     *
     * @param in_len The input data length in bytes.
     * @return The required output buffer size in bytes.
     * 
     * @see CoreCipher#getOutputSize(int)
     */
    public int getOutputSize(int in_len) throws CoreCryptoException {
	if ((cryptMode != MODE_ENCRYPT) &&
	    (cryptMode != MODE_DECRYPT)) {
	    throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
	}
	if (in_len < 0) {
	    throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
	} 
	return ((in_len / blockSize) * blockSize);
    }

    byte getMode() {
	return cryptMode;
    }

    abstract public void encrypt(byte[] inBuff, int inOffset, int inBlockNum,
				 byte[] outBuff, int outOffset)
	throws CoreCryptoException;

    abstract public void decrypt(byte[] inBuff, int inOffset, int inBlockNum,
				 byte[] outBuff, int outOffset)
	throws CoreCryptoException;
}
