package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * MISTY1 (64-bit block cipher) encryption CBC mode
 * without padding Cipher. <br>
 * This classes instantiates {@link CoreCipher} by MISTY1 algorithm,
 * CBC operation mode, and no padding; thus, the input data length is 
 * required to be multiple numbers of block size, and no padding will be
 * applied.  
 */
public final class UnbufferedMISTY1CBCNopad extends MISTY1BlockCipher {

    /**
     * Initial value of CBC mode. Its higher two bytes may be 0x0.
     */
    private int ivec0 = 0x0;
    private int ivec1 = 0x0;
    private int ivec2 = 0x0;
    private int ivec3 = 0x0;

    /**
     * This is the constructor for <code>{@link UnbufferedMISTY1CBCNopad}</code>
     * class. <br>
     */
    public UnbufferedMISTY1CBCNopad()
    {}

    /**
     * This method performs a MISTY1 algorithm with CBC mode, for the 
     * input data of specified number of blocks.
     * This method is usually called from within <code>doFinal</code> or
     * <code>update</code> method.
     *
     * @param inBuff     Input buffer that contains the input data to be
     *                   encrypted.
     * @param inOffset   Start offset of input data.
     * @param inBlockNum Number of blocks of input data.
     * @param outBuff    Output buffer that stores the encrypted data.
     * @param outOffset  Offset that encrypted data is written to, from 
     *                   the beginning of <code>outBuff</code>.
     * @see UnbufferedNopadSecretKeyBlockCipher#encrypt(byte[],int,int,byte[],int)
     * @throws CoreCryptoException
     */
    public final void encrypt(byte[] inBuff, int inOffset, int inBlockNum, 
			      byte[] outBuff, int outOffset)
    throws CoreCryptoException {
	m_txt0 = ivec0;
	m_txt1 = ivec1;
	m_txt2 = ivec2;
	m_txt3 = ivec3;
	while (inBlockNum-- > 0) {
	    m_txt0 ^= (((int)inBuff[inOffset + 0] & 0xff) << 8) ^
	              ((int)inBuff[inOffset + 1] & 0xff);
	    m_txt1 ^= (((int)inBuff[inOffset + 2] & 0xff) << 8) ^
	              ((int)inBuff[inOffset + 3] & 0xff);
	    m_txt2 ^= (((int)inBuff[inOffset + 4] & 0xff) << 8) ^
	              ((int)inBuff[inOffset + 5] & 0xff);
	    m_txt3 ^= (((int)inBuff[inOffset + 6] & 0xff) << 8) ^
	              ((int)inBuff[inOffset + 7] & 0xff);

	    encryptBlock();

	    try {
		outBuff[outOffset + 0] = (byte)(m_txt0 >>> 8);
		outBuff[outOffset + 1] = (byte)(m_txt0 & 0xff);
		outBuff[outOffset + 2] = (byte)(m_txt1 >>> 8);
		outBuff[outOffset + 3] = (byte)(m_txt1 & 0xff);
		outBuff[outOffset + 4] = (byte)(m_txt2 >>> 8);
		outBuff[outOffset + 5] = (byte)(m_txt2 & 0xff);
		outBuff[outOffset + 6] = (byte)(m_txt3 >>> 8);
		outBuff[outOffset + 7] = (byte)(m_txt3 & 0xff);
		inOffset += 8;
		outOffset += 8;
	    } catch (NullPointerException excp) {
		throw new CoreCryptoException
			    ((short) 517);
	    } catch (ArrayIndexOutOfBoundsException excp) {
		throw new CoreCryptoException
			    ((short) 518);
	    }
	}
	ivec0 = m_txt0;
	ivec1 = m_txt1;
	ivec2 = m_txt2;
	ivec3 = m_txt3;
    }

    /**
     * This method performs a MISTY1 algorithm with CBC mode, for the 
     * input data of specified number of blocks.
     * This method is usually called from within <code>doFinal</code> or
     * <code>update</code> method.
     *
     * @param inBuff     Input buffer that contains the input data to be
     *                   decrypted.
     * @param inOffset   Start offset of input data.
     * @param inBlockNum Number of blocks of input data.
     * @param outBuff    Output buffer that stores the decrypted data.
     * @param outOffset  Offset that decrypted data is written to, from 
     *                   the beginning of <code>outBuff</code>.
     * @see UnbufferedNopadSecretKeyBlockCipher#decrypt(byte[],int,int,byte[],int)
     * @throws CoreCryptoException
     */
    public final void decrypt(byte[] inBuff, int inOffset, int inBlockNum, 
			      byte[] outBuff, int outOffset)
    throws CoreCryptoException {
	int itext0, itext1, itext2, itext3;
	while (inBlockNum-- > 0) {
	    m_txt0 = itext0 = (((int)inBuff[inOffset + 0] & 0xff) << 8) ^
	                       ((int)inBuff[inOffset + 1] & 0xff);
	    m_txt1 = itext1 = (((int)inBuff[inOffset + 2] & 0xff) << 8) ^
	                       ((int)inBuff[inOffset + 3] & 0xff);
	    m_txt2 = itext2 = (((int)inBuff[inOffset + 4] & 0xff) << 8) ^
	                       ((int)inBuff[inOffset + 5] & 0xff);
	    m_txt3 = itext3 = (((int)inBuff[inOffset + 6] & 0xff) << 8) ^
	                       ((int)inBuff[inOffset + 7] & 0xff);
	    decryptBlock();
	    m_txt0 ^= ivec0;
	    m_txt1 ^= ivec1;
	    m_txt2 ^= ivec2;
	    m_txt3 ^= ivec3;
	    try {
		outBuff[outOffset + 0] = (byte)(m_txt0 >>> 8);
		outBuff[outOffset + 1] = (byte)(m_txt0 & 0xff);
		outBuff[outOffset + 2] = (byte)(m_txt1 >>> 8);
		outBuff[outOffset + 3] = (byte)(m_txt1 & 0xff);
		outBuff[outOffset + 4] = (byte)(m_txt2 >>> 8);
		outBuff[outOffset + 5] = (byte)(m_txt2 & 0xff);
		outBuff[outOffset + 6] = (byte)(m_txt3 >>> 8);
		outBuff[outOffset + 7] = (byte)(m_txt3 & 0xff);
	    } catch (NullPointerException excp) {
		throw new CoreCryptoException
			    ((short) 517);
	    } catch (ArrayIndexOutOfBoundsException excp) {
		throw new CoreCryptoException
			    ((short) 518);
	    }
	    ivec0 = itext0;
	    ivec1 = itext1;
	    ivec2 = itext2;
	    ivec3 = itext3;
	    inOffset += 8;
	    outOffset += 8;
	}
    }

    /**
     * Returns the algorithm ID of this cipher.
     *
     * @return the algorithm ID 4128
     */
    public short getAlgorithm() {
    	return (short)4128;
    }
    
    /**
     * Returns the initial value.
     *
     * @param buffer     Buffer that returned parameter will be 
     *                   written to.
     * @param offset     Offset within the buffer.
     * @return           Length of data written (8).
     *
     * @throws CoreCryptoException
     */
    public final int getAlgorithmSpecificParameter
	(byte[] buffer, int offset) throws CoreCryptoException {
	byte cryptMode = getMode();
	if ((cryptMode == MODE_ENCRYPT) ||
	    (cryptMode == MODE_DECRYPT)) {
	    try {
		buffer[offset + 0] = (byte)(ivec0 >>> 8);
		buffer[offset + 1] = (byte)(ivec0 & 0xff);
		buffer[offset + 2] = (byte)(ivec1 >>> 8);
		buffer[offset + 3] = (byte)(ivec1 & 0xff);
		buffer[offset + 4] = (byte)(ivec2 >>> 8);
		buffer[offset + 5] = (byte)(ivec2 & 0xff);
		buffer[offset + 6] = (byte)(ivec3 >>> 8);
		buffer[offset + 7] = (byte)(ivec3 & 0xff);
	    } catch (NullPointerException excp) {
		throw new CoreCryptoException
			    ((short) 517);
	    } catch (ArrayIndexOutOfBoundsException excp) {
		throw new CoreCryptoException
			    ((short) 518);
	    }
	    return 8;
	} else {
	    throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
	}
    }
    
    /** 
     * Initializes this <code>CoreCipher</code> instance with the specified mode.
     * Variable initial value is require so this method must not be used.
     *
     * @see UnbufferedMISTY1CBCNopad#init(CoreKey, byte, byte[], int, int)
     */
    public void init(CoreKey theKey, byte theMode) throws CoreCryptoException {
        throw new CoreCryptoException
		    ((short) 519);
    }

    /** 
     * Re-initializes this <code>CoreCipher</code> instance with the 
     * specified operation mode, the key and IV.
     * This method prepares this <code>CoreCipher</code> instance for enciphering or deciphering
     * data, depending on the <code>theMode</code>, using the specified 
     * <code>theKey</code> and <code>algSpecificParamLen</code> bytes from
     * <code>algSpecificParams</code> array beginning at <code>offset</code> inclusive.
     * If <code>algSpecificParams</code> is <code>null</code> or
     * <code>algSpecificParamLen</code> is different from block size of the algorithm, 
     * <code>CoreCryptoException</code> will be thrown with the reason code 1.
     * 
     * @param theKey            The key for this cipher.
     * @param theMode           The mode for this cipher.<br>
     *                          1 = Encrypt operation <br>
     *                          2 = Decrypt operation
     * @param algSpecificParams Buffer that stores the initial value.
     * @param offset            Start offset of the input data in <code>algSpecificParams</code>.
     * @param algSpecificParamLen Length of the initial value in bytes.
     * 
     * @throws CoreCryptoException
     */
    
    public void init(CoreKey theKey,
        byte theMode , byte[] algSpecificParams, int offset, int algSpecificParamLen)
            throws CoreCryptoException{
        super.init(theKey, theMode);
        if (algSpecificParams == null) {
    	    throw new CoreCryptoException
		((short) 1);
	}
        if (algSpecificParamLen != this.getBlockSize()) {
    	    throw new CoreCryptoException
		((short) 1);
	} else {
    	    ivec0 = (((int)algSpecificParams[offset + 0] & 0xff) << 8) ^
    		    ((int)algSpecificParams[offset + 1] & 0xff);
    	    ivec1 = (((int)algSpecificParams[offset + 2] & 0xff) << 8) ^
    		    ((int)algSpecificParams[offset + 3] & 0xff);
    	    ivec2 = (((int)algSpecificParams[offset + 4] & 0xff) << 8) ^
    		    ((int)algSpecificParams[offset + 5] & 0xff);
    	    ivec3 = (((int)algSpecificParams[offset + 6] & 0xff) << 8) ^
    		    ((int)algSpecificParams[offset + 7] & 0xff);
	}
    }

    /** 
     * Re-initializes this <code>CoreCipher</code> instance with the 
     * specified operation mode, the key and IV.
     * Same as {@link #init(CoreKey, byte, byte[], int, int)};
     * the <code>rand</code> parameter is ignored.
     * 
     * @param theKey            The key for this cipher.
     * @param theMode           The mode for this cipher.<br>
     *                          1 = Encrypt operation <br>
     *                          2 = Decrypt operation
     * @param rand              Random number generator (not used).
     * @param algSpecificParams Buffer that stores the initial value.
     * @param offset            Start offset of the input data in <code>algSpecificParams</code>.
     * @param algSpecificParamLen Length of the initial value in bytes.
     * 
     * @throws CoreCryptoException
     */
    public void init(CoreKey theKey, 
	byte theMode, CoreRandomData rand, byte[] algSpecificParams, int offset, int algSpecificParamLen)
	    throws CoreCryptoException {
	    init(theKey, theMode, algSpecificParams, offset, algSpecificParamLen);
    }
    
    public boolean isRequireAlgorithmSpecificParameter() {
    	return true;
    }
}
