/*
 * Implements PKCS#5-style padding, in which every pad byte holds the pad length. It tracks the
 * bytes processed modulo the block size and uses that count to build or check the padding. init
 * must run first and fixes the direction: mode 1 allows getPad, mode 2 allows getUnpad, and m_mode
 * 0 means uninitialized, which every method rejects. update only advances the running remainder,
 * so callers feed each processed chunk before asking for padding.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * This class adds padding and removes padding in accordance with <code>PKCS#5</code> standard in secret key algorithms (block ciphers).
 *
 */
public final class PKCSPadding extends SecretKeyPadding {

	/**
	 * Constructor. The padding class has no parameters. <P>
	 */
	public PKCSPadding() {
		super((short) 32);
	}

	/**
	 * Returns the block size of the given padding algorithm. <P>
	 * @return block size of the given padding algorithm.
	 */
	public final int getBlockSize() {
		return m_blockSize;
	}

	/**
	 * Calculates the output length of padded input data. <P>
	 * @param  fullSize input data length concatenated with the existing
	 * overflow data.
	 * @return adequate output data length.
	 * @throws CoreCryptoException if the padding class has not been
	 * initialized yet or if the input data length is < 0.
	 */
	public int getOutputSize(int fullSize) throws CoreCryptoException {
		if (m_mode == MODE_NONE)
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		if (fullSize < 0)
			throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
		// With block size 8, totalLength 3 and fullSize 2, the remainder is 5, giving 3. A
		// remainder of 0 gives a full block of 8, so the result is never 0.
		int res = (totalLength + fullSize) % m_blockSize;
		return (res == 0) ? m_blockSize : (m_blockSize - res);
	}

	/**
	 * Initializes the padding class. Must be called once before usage. <P>
	 * @param  mode   specifies whether the padding class should add padding
	 * (1, for encryption routines) or remove padding (2, for decryption).
	 * @param  blockSize    block size for the underlying block cipher algorithm.
	 * @throws CoreCryptoException if the provided input parameters are invalid.
	 */
	public void init(byte mode, int blockSize) throws CoreCryptoException {
		if ((mode != MODE_PAD &&
			mode != MODE_UNPAD) || blockSize <= 0)
			throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
		m_mode = mode;
		m_blockSize = blockSize;
		// Resetting the count makes a re-init start a fresh message.
		totalLength = 0;
	}

	/**
	 * Initializes the padding class. Must be called once before usage. <P>
	 * @param  mode   specifies whether the padding class should add padding
	 * (1, for encryption routines) or remove padding (2, for decryption).
	 * @param  blockSize    block size for the underlying block cipher algorithm.
	 * @param  rand    the random number generator.
	 * @throws CoreCryptoException if the provided input parameters are invalid.
	 */
	public void init(byte mode, int blockSize, CoreRandomData rand) throws CoreCryptoException {
		if ((mode != MODE_PAD &&
			mode != MODE_UNPAD) || blockSize <= 0)
			throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
		m_mode = mode;
		m_blockSize = blockSize;
		// Behaves like the two-argument init; rand is not read.
		totalLength = 0;
	}

	/**
	 * Adds padding to the given data buffer, starting at given offset. <P>
	 * The size of the padding to be added will be such that after adding the
	 * padding, the padded data length will be multiple of the block size. <P>
	 * If the length of input data is already multiple of the block size,
	 * an additional block will be added having only padding data.<P>
	 * @param  buffer     data input buffer.
	 * @param  dataOffset input data buffer offset.
	 * @return the length of padding that was added.
	 * @throws CoreCryptoException if the padding class has not been
	 * initialized or was initialized for 'unpad' operation.
	 */
	public int getPad(byte[] buffer, int dataOffset) throws CoreCryptoException {
		if (m_mode == MODE_NONE)
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		if (m_mode != MODE_PAD)
			throw new CoreCryptoException(CoreCryptoException.GENERAL);
		//this is only for calling exception process of "buffer"
		buffer[dataOffset] += 0;
		// The pad length comes only from the tracked remainder, so update must already include the
		// trailing bytes. With block 8 and remainder 5, three bytes of value 3 are written.
		int res = totalLength % m_blockSize;
		res = (res == 0) ? m_blockSize : (m_blockSize - res);
		for (int i = res-1; i >= 0; i--)
			buffer[dataOffset + i] = (byte)res;
		return res;
	}

	/**
	 * Removes padding from the given data buffer, starting at given offset. <P>
	 * @param  buffer     data input buffer.
	 * @param  dataOffset input data buffer offset.
	 * @return the length of the stripped block.
	 * @throws CoreCryptoException if the padding class has not been
	 * initialized or was initialized for 'pad' operation, if the buffer
	 * holds less than a block or if the padding is illegal.
	 */
	public int getUnpad(byte[] buffer, int dataOffset) throws CoreCryptoException {
		if (m_mode == MODE_NONE)
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		if (m_mode != MODE_UNPAD)
			throw new CoreCryptoException(CoreCryptoException.GENERAL);
		//this is only for calling exception process of "buffer"
		buffer[dataOffset] += 0;
		// Only the one block that starts at dataOffset is examined.
		if (buffer.length - dataOffset < m_blockSize)
			throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
		// The last byte of that block gives the pad length, which must lie in 1..m_blockSize. A
		// byte above 127 reads as negative and is rejected.
		int pad = buffer[dataOffset + m_blockSize - 1];
		if (pad <= 0 || pad > m_blockSize)
			throw new CoreCryptoException(CoreCryptoException.BAD_PADDING);
		// Each of the last pad bytes must equal pad. For example, a block of 8 ending in 03 03 03
		// passes and returns 5.
		for (int i=pad; i > 0; i--)
			if (buffer[dataOffset + m_blockSize - i] != pad)
				throw new CoreCryptoException(CoreCryptoException.BAD_PADDING);
		return m_blockSize - pad;
	}

	/**
	 * Information about internal state of paddings is updated.
	 * @param  inBuff   input data buffer.
	 * @param  inOffset offset in the input buffer.
	 * @param  inLength length of data, which will be added to content of the input buffer.
	 * @throws CoreCryptoException in case the init method was not called
	 * before the use or if the input length is < 0.
	 */
	public void update(byte[] inBuff, int inOffset, int inLength)
			throws CoreCryptoException {
		if (m_mode == MODE_NONE)
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		if (inLength < 0)
			throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
		// Only the remainder is kept, so totalLength stays below m_blockSize however long the
		// stream is.
		totalLength = (totalLength + inLength) % m_blockSize;
	}

	private int totalLength;

	protected int m_blockSize = 0;
	
	protected byte m_mode = 0;

}
