/*
 * Combines a block-only CoreCipher with a SecretKeyPadding, adding padding when encrypting and
 * removing it when decrypting. init sets cryptMode, where 1 encrypts and 2 decrypts; any other
 * value makes update and doFinal throw. update accepts only block-multiple input and reports every
 * chunk to pad.update, and doFinal pads or unpads the tail. When decrypting in buffering mode,
 * update always holds the last decrypted block in dataBuff, because its padding can only be
 * stripped once doFinal shows that nothing follows.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * This class encapsulates a secret key block cipher algorithm and padding class.
 */
public abstract class PaddedSecretKeyBlockCipher extends CoreCipher {
	
	/**
	 * This constructor creates the instance of the class PaddedSecretKeyBlockCipher with the inPad padding algorithm.
	 * @param inCipher instance of block cipher algorithm(underlying algorithm)
	 * @param inPad instance of padding algorithm(padding algorithm)
	 */
	public
	PaddedSecretKeyBlockCipher(CoreCipher inCipher, SecretKeyPadding inPad) {

		cipher = inCipher;
		pad = inPad;
		cryptMode = 0;
		dataBuff = null;
		// Read once from the cipher; every length check below depends on it.
		fBlockSize = inCipher.getBlockSize();
	}

	/**
	 * set the buffering mode. The default value of buffering mode is true.
	 * @param buffMode the flag of buffering mode.
	 * @throws CoreCryptoException when the cryptMode is set to the encryption or decryption. In this cases,
	 * changing buffering modes is not allowed.
	 * @modifies this.
	 */
	public void
	setBufferingMode(boolean buffMode) throws CoreCryptoException {

		// Allowed only while cryptMode is neither 1 nor 2; doFinal does not reset cryptMode, so
		// finishing an operation does not reopen it.
		if (cryptMode == MODE_ENCRYPT ||
					cryptMode == MODE_DECRYPT) {
			throw new CoreCryptoException(CoreCryptoException.GENERAL);
		}
		bufferingMode = buffMode;
	}

	/**
	 * get the current buffering mode.
	 * @return the flag of buffering mode.
	 */
	public boolean
	getBufferingMode() {

		return bufferingMode;
	}

	/**
	 * Continues a multiple-part encryption or decryption operation (depending on how this operation was
	 * initialized with init).
	 * @param inBuff
	 *				the input buffer.
	 * @param inOffset
	 *				offset in inBuff.
	 * @param inLength
	 *				the length of data in bytes to be encrypted/decrypted.
	 * @param outBuff
	 *				the output buffer for the (decrypted)result.
	 * @param outOffset
	 *				offset in outBuff.
	 * @return
	 *				the length in bytes of data placed into outBuff.
	 * @throws
	 *				CoreCryptoException if the cipher is not initialized, the input length is invalid,
	 * the output buffer is null or too small, or the underlying cipher fails.
	 * @modifies outBuff.
	 */
	public int
	update(byte[] inBuff, int inOffset, int inLength, byte[] outBuff, int outOffset)
			throws CoreCryptoException {

		int dataIndex,outLength = 0;
		if (cryptMode == MODE_ENCRYPT ||
					cryptMode == MODE_DECRYPT) {
		} else {
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		if (inLength < 0)
			throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);

		if (inLength == 0) {
			return 0;
		}

		// Partial blocks are rejected, so doFinal passes only the block-aligned part here.
		if (inLength % fBlockSize != 0) {
			throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
		}

		// Encryption output matches the input length, so outBuff must hold inLength bytes.
		if (cryptMode == MODE_ENCRYPT) {
			if (inLength > 0) {
				if (outBuff == null) { 
					throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
				}else if((outBuff.length - outOffset) < inLength){
					throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER); 
				}
			}

			outLength = cipher.update(inBuff, inOffset, inLength, outBuff, outOffset);
			// Keeps the padding remainder in step with the data already encrypted.
			pad.update(inBuff, inOffset, inLength);
		} else {
			

			if (bufferingMode) {

				// Counts the bytes written to outBuff by this call.
				dataIndex = 0;
				// A block held from an earlier call is released first, since more data now follows
				// it. With 8-byte blocks and 16 new bytes, 8 held bytes and 8 new bytes are
				// written and the last 8 are held.
				if (dataBuff != null) {

					if (inLength > 0) {
						if (outBuff == null) { 
							throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
						}else if((outBuff.length - outOffset) < inLength){
							throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER); 
						}
					}
					try{
						System.arraycopy(dataBuff, 0, outBuff, outOffset, fBlockSize);
					}
					catch(NullPointerException excp){
						throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
					}
					catch(ArrayIndexOutOfBoundsException excp){
						throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
					}	
					dataIndex = fBlockSize;
				} else {
					// On a first call nothing is held, so only inLength - fBlockSize bytes reach
					// outBuff.
					if (inLength - fBlockSize > 0){
						if (outBuff == null) { 
							throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
						}else if((outBuff.length - outOffset) < inLength - fBlockSize){
							throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER); 
						}
					}
					// From here on, a non-null dataBuff means a block is held.
					dataBuff = new byte[fBlockSize];
				}

				if (inLength > fBlockSize)
					dataIndex +=
						cipher.update(inBuff, inOffset, inLength - fBlockSize,
									outBuff, outOffset + dataIndex);

				// the last block is held back so its padding can be removed in doFinal
				cipher.update(inBuff, inOffset + inLength - fBlockSize, fBlockSize,
							dataBuff, 0);


				// The held block is not counted in the returned length.
				outLength = dataIndex;
			} else {
				// Without buffering, every decrypted byte goes to outBuff, including the padded
				// last block, which doFinal trims afterwards.
				if (inLength > 0) {
					if (outBuff == null) { 
						throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
					}else if((outBuff.length - outOffset) < inLength){
						throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER); 
					}
				}

				outLength = cipher.update(inBuff, inOffset, inLength, outBuff, outOffset);
			}
			pad.update(inBuff, inOffset, inLength);
		}
		return outLength;
	}

	/**
	 * Initializes the cipher context object. This method must be called before calling update and doFinal
	 * methods.
	 * @param theKey
	 *				the cipher model key.
	 * @param theMode
	 *				if value is 1, it specifies encryption mode, otherwise it specifies decryption mode.
	 * @throws CoreCryptoException
	 *				if the underlying cipher or the padding cannot be initialized.
	 * @modifies the internal state of this.
	 */
	public void
	init(CoreKey theKey, byte theMode) throws CoreCryptoException {

		// The cipher is initialized first, so a rejected key leaves cryptMode and the padding
		// unchanged.
		cipher.init(theKey, theMode);

		cryptMode = theMode;
		// Mode 1 adds padding; every other mode removes it.
		if (cryptMode == MODE_ENCRYPT) {
			pad.init(SecretKeyPadding.MODE_PAD, fBlockSize);
		} else {
			pad.init(SecretKeyPadding.MODE_UNPAD, fBlockSize);
		}

		// Discards any block held from an earlier decryption.
		dataBuff = null;
	}

	/**
	 * Initializes the cipher context object. This method must be called before calling update and doFinal
	 * methods.
	 * @param theKey
	 *				the cipher model key.
	 * @param theMode
	 *				if value is 1, it specifies encryption mode, otherwise it specifies decryption mode.
	 * @param parameterData
	 *				the buffer containing algorithm specific parameters.
	 * @param parameterDataOffset
	 *				offset in parameterData
	 * @param parameterDataLength
	 *				length of parameterData
	 * @throws CoreCryptoException
	 *				if the underlying cipher or the padding cannot be initialized.
	 * @modifies this.
	 */
	public void
	init(CoreKey theKey, byte theMode, byte[] parameterData, int parameterDataOffset,
			int parameterDataLength)
			throws CoreCryptoException {

		cipher.init(theKey, theMode, parameterData, parameterDataOffset, parameterDataLength);

		cryptMode = theMode;
		if (cryptMode == MODE_ENCRYPT) {
			pad.init(SecretKeyPadding.MODE_PAD, fBlockSize);
		} else {
			pad.init(SecretKeyPadding.MODE_UNPAD, fBlockSize);
		}

		dataBuff = null;
	}

	/**
	 * Initializes the cipher context object. This method must be called before calling update and doFinal
	 * methods. The random number generator is not used.
	 * @param theKey
	 *				the cipher model key.
	 * @param theMode
	 *				if value is 1, it specifies encryption mode, otherwise it specifies decryption mode.
	 * @param rand
	 *				a re-usable instance of the random number generator.
	 * @param parameterData
	 *				the buffer containing algorithm specific parameters.
	 * @param parameterDataOffset
	 *				offset in parameterData.
	 * @param parameterDataLength
	 *				length of parameterData.
	 * @throws CoreCryptoException
	 *				if the underlying cipher or the padding cannot be initialized.
	 * @modifies this.
	 */
	public void
	init(CoreKey theKey, byte theMode, CoreRandomData rand, byte[] parameterData,
			int parameterDataOffset, int parameterDataLength)
			throws CoreCryptoException {

		// rand is not passed on.
		init(theKey, theMode, parameterData, parameterDataOffset, parameterDataLength);
	}

	/**
	 * Returns block size of underlying CoreCipher algorithm implementation.
	 * @return the block size of the underlying block cipher.
	 */
	public int
	getBlockSize() {

		return fBlockSize;
	}

	/**
	 * Calculates the output length for specified input data length. Output length depends on object status
	 * up to the time this method is called, on particular implementation of the algorithm and also, on values of
	 * particular parameters which set the algorithm mode and padding etc. Call of the method does not cause
	 * object state change.
	 * @param in_len
	 *				the input data length.
	 * @return
	 *				the output data length.
	 * @throws CoreCryptoException
	 *				if the input length is negative or the cipher is not initialized.
	 */
	public int
	getOutputSize(int in_len) throws CoreCryptoException {

		int outputSize;

		if (in_len < 0) throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
		switch (this.cryptMode) {

		case MODE_ENCRYPT : 
			// In encryption, in_len plus the pad length from the padding's current remainder goes
			// to cipher.getOutputSize. With block 8, remainder 0 and in_len 5, that is 5 + 3 = 8.
			outputSize = cipher.getOutputSize(in_len + pad.getOutputSize(in_len));
			break;

		case MODE_DECRYPT : 
			outputSize = cipher.getOutputSize(in_len);
			// A held block will be released later, so it adds one block to the estimate.
			if (dataBuff != null) outputSize += fBlockSize;
			break;

		default: 
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		return outputSize;
	}

	/**
	 * returns algorithm specific parameters (IV data) of the underlying cipher. This method can be used only
	 * if the init method was called before this call. parameterData must be allocated by caller.
	 * @param parameterData
	 *				buffer where to put algorithm specific parameters (IV data).
	 * @param parameterDataOffset
	 *				offset in the buffer.
	 * @throws CoreCryptoException
	 *				if the underlying cipher fails.
	 * @modifies parameterData.
	 */
	public int
	getAlgorithmSpecificParameter(byte[] parameterData,
								int parameterDataOffset)
			throws CoreCryptoException {

		return cipher.getAlgorithmSpecificParameter(parameterData, parameterDataOffset);
	}

	/**
	 * Finishes a multiple-part encryption or decryption operation, depending on how this operation was
	 * initialized with init.
	 * @param inBuff
	 *				the input buffer.
	 * @param inOffset
	 *				offset in inBuff.
	 * @param inLength
	 *				length of data in bytes to be encrypted/decrypted.
	 * @param outBuff
	 *				the buffer for the (decrypted)result.
	 * @param outOffset
	 *				offset in outBuff.
	 * @return
	 *				the number of bytes placed into outBuff.
	 * @throws CoreCryptoException
	 *				if the cipher is not initialized, the input length is invalid, the output buffer
	 * is null or too small, the padding is illegal, or the underlying cipher fails.
	 * @modifies outBuff.
	 */
	public int
	doFinal(byte[] inBuff, int inOffset, int inLength, byte[] outBuff, int outOffset)
			throws CoreCryptoException {

		byte[] lastBlock;
		int outLength = 0,
			midDataLen = 0,
			unpadLength;

		if (this.cryptMode == MODE_ENCRYPT ||
					this.cryptMode == MODE_DECRYPT) {
		} else {
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		if (inLength < 0)
			throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);

		if (this.cryptMode == MODE_ENCRYPT) {
			if (outBuff == null) { // null check for outBuff
				throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
			}else if((outBuff.length - outOffset) < (inLength + (pad.getOutputSize(inLength)))){
				throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER); 
			}

			if (inLength >= fBlockSize) {

				// Takes the block-aligned prefix; with block 8 and inLength 13 it gives 8, leaving
				// a 5-byte tail.
				midDataLen = (inLength / fBlockSize) * fBlockSize;
				outLength += update(inBuff, inOffset, midDataLen, outBuff, outOffset);
			}

			// update has already counted the aligned part, but a block multiple leaves the
			// remainder unchanged.
			pad.update(inBuff, inOffset, inLength);

			if (pad.getOutputSize(inLength - midDataLen) > 0) {

				// With a 5-byte tail and block 8, getPad writes 3 into positions 5 to 7; an empty
				// tail becomes a full block of padding.
				lastBlock = new byte[fBlockSize];

				if (inLength - midDataLen > 0) {
					System.arraycopy(inBuff, inOffset + midDataLen,
									lastBlock, 0, inLength - midDataLen);
				}
				pad.getPad(lastBlock, inLength - midDataLen);
				// The padded block goes through cipher.doFinal, which closes the cipher operation.
				outLength += cipher.doFinal(lastBlock, 0, fBlockSize, outBuff, outOffset + outLength);
			}

			// Resets the padding counter so the next message starts from zero.
			pad.init(SecretKeyPadding.MODE_PAD, fBlockSize);
		} else {

			// The whole input goes through update, then cipher.doFinal runs with no data; its
			// return value is not added to outLength.
			outLength = update(inBuff, inOffset, inLength, outBuff, outOffset);
			cipher.doFinal(inBuff, inOffset, 0, outBuff, outOffset + outLength);
			if (bufferingMode) {
				// No held block means no ciphertext was ever supplied.
				if (dataBuff == null)
					throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);

				// The result is the number of data bytes in the held block; a block of 8 ending in
				// 03 03 03 gives 5, and only those bytes are copied.
				unpadLength = pad.getUnpad(dataBuff, 0);

				if (unpadLength > 0) {
					if (outBuff == null) { 
						throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
					}else if((outBuff.length - (outOffset + outLength)) < unpadLength){
						throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER); 
					}
					try{
					System.arraycopy(dataBuff, 0, outBuff, outOffset + outLength, unpadLength);
					outLength += unpadLength;
					}
					catch(NullPointerException excp){
						throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
					}
					catch(ArrayIndexOutOfBoundsException excp){
						throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
					}
				}
			} else {
				// The padding is looked for in the last block written by this call, so at least
				// one block must be supplied here.
				if (inLength == 0) {
					throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
				}

				// The final decrypted block starts at outOffset + outLength - fBlockSize. Cutting
				// outLength by the pad length leaves the pad bytes outside the returned range.
				unpadLength = pad.getUnpad(outBuff, outOffset + outLength - fBlockSize);
				outLength -= (fBlockSize - unpadLength);
			}
		}
		// The next update then behaves as a first call.
		dataBuff = null;

		return outLength;
	}

	private CoreCipher cipher;
	private SecretKeyPadding pad;
	/**
	 * represents the enable/disable state of buffering mode.
	 */
	protected boolean bufferingMode = true;
	/**
	 * 0 until init runs; after that, the mode passed to the latest init.
	 */
	private byte cryptMode;
	/**
	 * The held-back decrypted block, or null when nothing is held.
	 */
	private byte[] dataBuff;
	private final int fBlockSize;	
}
