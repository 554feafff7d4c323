/*
 * Encrypts and decrypts whole 8-byte blocks with triple DES in CBC mode. The chaining value is
 * kept in ivec0/ivec1 between calls, so one message can be processed over several encrypt or
 * decrypt calls. The IV-taking init must run first, because the two-argument init always throws.
 * Each block is packed big-endian into the inherited td_txt0/td_txt1 halves, run through three
 * block passes, and unpacked to the output; getAlgorithmSpecificParameter reads out the current
 * chaining value.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
	3-key TDES in CBC mode with no padding.
*/
final public class UnbufferedTDES3CBCNopad extends TDES3BlockCipher {

	/**
	 * High and low 32 bits of the chaining value: the IV after init, then the last ciphertext
	 * block produced or consumed.
	 */
	private int ivec0 = 0;
	private int ivec1 = 0;

	public UnbufferedTDES3CBCNopad() {
		super();
	}
	
	/**
	 * There is no padding, so callers pass whole blocks; a zero or negative inBlockNum writes
	 * nothing and leaves the chaining value unchanged.
	 */
	public final void encrypt(byte[] inBuff,
						int inOffset,
						int inBlockNum,
						byte[] outBuff,
						int outOffset) throws CoreCryptoException {

		// td_txt0/td_txt1 are the working block halves used by encryptBlock
		td_txt0 = ivec0;
		td_txt1 = ivec1;
		// Each plaintext block is XORed into the running halves, which still hold the previous
		// ciphertext (or the IV), so chaining needs no separate copy.
		while (inBlockNum-- > 0) {
			td_txt0 ^=   ((inBuff[inOffset+0]&0xFF)<<24) ^ ((inBuff[inOffset+1]&0xFF)<<16) ^
				((inBuff[inOffset+2]&0xFF)<<8) ^   (inBuff[inOffset+3]&0xFF);
			td_txt1 ^=   ((inBuff[inOffset+4]&0xFF)<<24) ^ ((inBuff[inOffset+5]&0xFF)<<16) ^
				((inBuff[inOffset+6]&0xFF)<<8) ^   (inBuff[inOffset+7]&0xFF);

			// Three successive passes transform td_txt0/td_txt1 in place, and the result is both
			// this output block and the chaining value for the next block.
			encryptBlock(1);
			encryptBlock(2);
			encryptBlock(3);

			// Input reads sit outside this try, so only output-side failures map to 517/518;
			// offsets advance only after a block is fully written.
			try
			{
				outBuff[outOffset+0] = (byte)(td_txt0>>>24);
				outBuff[outOffset+1] = (byte)((td_txt0>>>16)&0xFF);
				outBuff[outOffset+2] = (byte)((td_txt0>>>8)&0xFF);
				outBuff[outOffset+3] = (byte)(td_txt0&0xFF);
				outBuff[outOffset+4] = (byte)(td_txt1>>>24);
				outBuff[outOffset+5] = (byte)((td_txt1>>>16)&0xFF);
				outBuff[outOffset+6] = (byte)((td_txt1>>>8)&0xFF);
				outBuff[outOffset+7] = (byte)(td_txt1&0xFF);
				inOffset += 8;
				outOffset += 8;
			}
			catch(NullPointerException excp)
			{
				// 517: no output buffer
				throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
			}
			catch(ArrayIndexOutOfBoundsException excp)
			{
				// 518: output buffer too short
				throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
			}

		}

		// Stored only after the loop, so if a write fails partway the chaining value from before
		// the call remains.
		ivec0 = td_txt0;
		ivec1 = td_txt1;

	}

	public final void decrypt(byte[] inBuff,
						int inOffset,
						int inBlockNum,
						byte[] outBuff,
						int outOffset) throws CoreCryptoException {

		while (inBlockNum-- > 0) {
			td_txt0 =   ((inBuff[inOffset+0]&0xFF)<<24) ^ ((inBuff[inOffset+1]&0xFF)<<16) ^
				((inBuff[inOffset+2]&0xFF)<<8) ^   (inBuff[inOffset+3]&0xFF);
			td_txt1 =   ((inBuff[inOffset+4]&0xFF)<<24) ^ ((inBuff[inOffset+5]&0xFF)<<16) ^
				((inBuff[inOffset+6]&0xFF)<<8) ^   (inBuff[inOffset+7]&0xFF);

			// The ciphertext is copied before decryptBlock overwrites td_txt0/td_txt1, because it
			// becomes the chaining value for the next block.
			int dataBuff_L = td_txt0;
			int dataBuff_R = td_txt1;

			decryptBlock(1);
			decryptBlock(2);
			decryptBlock(3);

			// XOR with the previous ciphertext (or the IV) undoes the XOR that encrypt applied
			// before its passes.
			td_txt0 ^= ivec0;
			td_txt1 ^= ivec1;

			try {
				outBuff[outOffset+0] = (byte)(td_txt0>>>24);
				outBuff[outOffset+1] = (byte)((td_txt0>>>16)&0xFF);
				outBuff[outOffset+2] = (byte)((td_txt0>>>8)&0xFF);
				outBuff[outOffset+3] = (byte)(td_txt0&0xFF);
				outBuff[outOffset+4] = (byte)(td_txt1>>>24);
				outBuff[outOffset+5] = (byte)((td_txt1>>>16)&0xFF);
				outBuff[outOffset+6] = (byte)((td_txt1>>>8)&0xFF);
				outBuff[outOffset+7] = (byte)(td_txt1&0xFF);
			} catch (NullPointerException excp) {
                throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
			} catch (ArrayIndexOutOfBoundsException excp) {
                throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
			}

			// Unlike encrypt, the chaining value advances per block, so blocks finished before a
			// failed write stay reflected in it.
			ivec0 = dataBuff_L;
			ivec1 = dataBuff_R;

			inOffset += 8;
			outOffset += 8;
		}

	}

	public short getAlgorithm() {
		return 1568;
	}

	public boolean isRequireAlgorithmSpecificParameter() {
		return true;
	}

    
    /**
     * Works only when getMode() is 1 or 2. Writes the chaining value big-endian into 8 bytes at
     * offset and returns 8, so after encrypting it holds the last ciphertext block.
     */
    public final int getAlgorithmSpecificParameter
              ( byte[] buffer, 
        	    int offset ) throws CoreCryptoException {
    
		byte cryptMode = getMode();
        if ((cryptMode != MODE_ENCRYPT) && (cryptMode != MODE_DECRYPT)) {
            throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
        }

        try {
            buffer[offset+0] = (byte)(ivec0>>>24);
            buffer[offset+1] = (byte)((ivec0>>>16)&0xFF);
            buffer[offset+2] = (byte)((ivec0>>>8)&0xFF);
            buffer[offset+3] = (byte)(ivec0&0xFF);
            buffer[offset+4] = (byte)(ivec1>>>24);
            buffer[offset+5] = (byte)((ivec1>>>16)&0xFF);
            buffer[offset+6] = (byte)((ivec1>>>8)&0xFF);
            buffer[offset+7] = (byte)(ivec1&0xFF);
        } catch (NullPointerException excp) {
            throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
        } catch (ArrayIndexOutOfBoundsException excp) {
            throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
        }
	
		return 8;

	}
   
	// Always rejected: this cipher must be initialised with an IV
	public void init(CoreKey theKey,
					 byte theMode) throws CoreCryptoException {
		throw new CoreCryptoException(CoreCryptoException.INVALID_ALGORITHM_SPECIFIC_PARAMETER);
	}
	
	public void init(CoreKey theKey, 
                        byte theMode, 
                        byte[] bArray, 
                        int bOff, 
                        int bLen ) throws CoreCryptoException {
        // super.init runs before the IV is checked, so a rejected IV still leaves the key and mode
        // set.
        super.init(theKey, theMode);
        if (bArray == null)
        {
            throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
        }
        else if (bLen!= getBlockSize())
        {
            throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
        }
            
		// The IV is read as 8 bytes from bOff, big-endian, into the two halves of the chaining
		// value.
		ivec0 =   ((bArray[bOff+0]&0xFF)<<24) ^ ((bArray[bOff+1]&0xFF)<<16) ^
			((bArray[bOff+2]&0xFF)<<8) ^   (bArray[bOff+3]&0xFF);
		ivec1 =   ((bArray[bOff+4]&0xFF)<<24) ^ ((bArray[bOff+5]&0xFF)<<16) ^
			((bArray[bOff+6]&0xFF)<<8) ^   (bArray[bOff+7]&0xFF);
	}
    public void init(CoreKey theKey, 
                        byte theMode, 
                        CoreRandomData rand, 
                        byte[] bArray, 
                        int bOff, 
                        int bLen ) throws CoreCryptoException {

		// rand is not used, and the IV comes only from bArray.
		init(theKey, theMode,
			 bArray, bOff, bLen);

	}



}
