/*
 * Base for stream ciphers, where each input byte yields one output byte. The mode byte, set by
 * init(byte), gates update, getOutputSize and getAlgorithmSpecificParameter. update checks the
 * mode, the length and both buffers before handing the work to the subclass's
 * doStreamCipherAlgorithm. doFinal behaves exactly like update.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public abstract class StreamCipher extends CoreCipher {
    /**
     * Stays 0 until init(byte) stores MODE_ENCRYPT or MODE_DECRYPT, and every other value counts
     * as not initialized.
     */
    private byte	cryptMode;
    
    protected boolean bufferingMode = true;
    
    public boolean isRequireAlgorithmSpecificParameter() {
	return false;
    }
    
    public int doFinal(byte[] inBuff, int inOffset, int inLength, 
	    			byte[] outBuff, int outOffset)
	throws CoreCryptoException
    {
	return update(inBuff, inOffset, inLength, outBuff, outOffset);
    }
    
    public int update(byte[] inBuff, int inOffset, int inLength, 
	    		byte[] outBuff, int outOffset)
	throws CoreCryptoException
    {
	if (this.cryptMode != MODE_ENCRYPT &&
	    this.cryptMode != MODE_DECRYPT) {
	    throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
	}
	
	if (inLength < 0) {
	    throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
	}
	if (inLength == 0) {
	    return 0;
	}
	
	// Touches the first and last input bytes so a null or short input buffer throws the runtime
	// exception before any output is written, without being mapped to a reason code.
	inBuff[inOffset] += 0;						// NPE
	// inLength is at least 1 here, so for inLength 16 the probe lands at offset plus 15.
	int index = (inLength == 0) ? 0 : inLength - 1;
	inBuff[inOffset + index] += 0;					// IOOBE
	// Output probes map a null buffer to NULL_OUT_BUFFER and a short one to SHORT_OUT_BUFFER.
	try {
	    outBuff[outOffset] += 0;					// NPE
	    outBuff[outOffset + index] += 0;				// IOOBE
	} catch (NullPointerException excp) {
	    throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
	} catch (ArrayIndexOutOfBoundsException excp) {
	    throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
	}
	return doStreamCipherAlgorithm(inBuff, inOffset, inLength, 
				       outBuff, outOffset);
    }
    
    public int getOutputSize(int in_len) throws CoreCryptoException {
	if (this.cryptMode != MODE_ENCRYPT &&
	    this.cryptMode != MODE_DECRYPT) {
	    throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
	}
	if (in_len < 0) {
	    throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
	}
	// Stream output matches input length, so 10 bytes in needs 10 bytes out.
	return in_len;
    }
    
    public void setBufferingMode(boolean buffMode) 
	throws CoreCryptoException 
    {
	// Buffering mode can change only before a mode has been set.
	if (this.cryptMode == MODE_ENCRYPT ||
	    this.cryptMode == MODE_DECRYPT) {
	    throw new CoreCryptoException(CoreCryptoException.GENERAL);
	}
	this.bufferingMode = buffMode;
    }
    
    public boolean getBufferingMode() {
	return this.bufferingMode;
    }
    
    public final int getAlgorithmSpecificParameter
			(byte[] buffer, int offset) throws CoreCryptoException
    {
	if (this.cryptMode != MODE_ENCRYPT &&
	    this.cryptMode != MODE_DECRYPT) {
	    throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
	}
	return 0;
    }
    
    public final int getBlockSize() {
	return 0;
    }

    protected void init(byte theMode) throws CoreCryptoException {
        if (theMode != MODE_ENCRYPT &&
            theMode != MODE_DECRYPT) {
            throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
        }
        this.cryptMode = (byte)theMode;
    }

    /**
     * The parameter array is ignored and only the key and mode are passed on.
     */
    public void init(CoreKey theKey, 
        byte theMode , byte[] bArray, int bOff, int bLen)
            throws CoreCryptoException{
        init(theKey, theMode);
    }
    
    /**
     * The random source is dropped.
     */
    public void init(CoreKey theKey, 
	byte theMode, CoreRandomData rand, byte[] bArray, int bOff, int bLen)
	    throws CoreCryptoException {
	    init(theKey, theMode, bArray, bOff, bLen);
    }

    protected abstract int doStreamCipherAlgorithm(byte[] inBuff, 
	int inOffset, int inLength, byte[] outBuff, int outOffset)
	    throws CoreCryptoException;
}
