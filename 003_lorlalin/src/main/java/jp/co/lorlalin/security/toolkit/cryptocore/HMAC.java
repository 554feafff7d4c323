/*
 * Computes an HMAC tag over a CoreMessageDigest and checks a given tag against it. init fixes the
 * mode and key, shortening an over-long key to its digest, and reset builds the outer pad and
 * starts the inner hash with the inner pad. update streams message data into that inner hash. sign
 * or verify takes a last chunk, closes the inner hash through outerHash, and calls reset so the
 * same key is ready for the next message. Calls made before a successful init fail because
 * signatureMode stays 0.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public abstract class HMAC extends CoreSignature {

	private int blockSize;
	protected CoreMessageDigest md;
	protected byte signatureMode;
	protected byte[] hmacKey;
	protected byte[] oPad;

	public HMAC(CoreMessageDigest md, int blockSize) {
		this.md = md;
		this.blockSize = blockSize;
		this.signatureMode = 0;
		this.oPad = null;
		this.hmacKey = null;
	}

	/**
	 * Valid only after init has set a sign or verify mode; the tag length equals the digest output
	 * length.
	 */
	public int getLength() throws CoreCryptoException {
		if (this.signatureMode != MODE_SIGN && this.signatureMode != MODE_VERIFY)
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		return this.md.getLength();
	}

	public void init(CoreKey key, byte signatureMode) throws CoreCryptoException {
		if (!key.isInitialized()) throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_DATA);
		short algorithm = this.md.getAlgorithm();
		byte type = key.getType();
		// digest algorithm 100 needs key type 113, algorithm 98 needs key type 112
		if (algorithm == 100
				&& type != 113)
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_TYPE);
		if (algorithm == 98
				&& type != 112)
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_TYPE);
		// 3 = sign, 4 = verify
		if (signatureMode != MODE_SIGN
				&& signatureMode != MODE_VERIFY) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
		}

		this.signatureMode = signatureMode;

		// Key size is reported in bits, so a 160-bit key gives a 20-byte buffer.
		int keyLength = key.getSize() / 8;
		byte[] tempkey = new byte[keyLength];
		((CoreHMACKey) key).getKey(tempkey, 0);

		// A key longer than the block is replaced by its digest, written over the start of
		// tempkey; doFinal returns the digest length, so for a 100-byte key and a 20-byte digest
		// only the first 20 bytes become hmacKey.
		if (tempkey.length > this.blockSize) {
			this.md.reset();
			keyLength = this.md.doFinal(tempkey, 0, tempkey.length,
					tempkey, 0);
		}
		this.hmacKey = new byte[keyLength];
		System.arraycopy(tempkey, 0, this.hmacKey, 0, this.hmacKey.length);

		reset();
	}

	private void reset() throws CoreCryptoException {
		// New arrays are zero-filled, so a key shorter than blockSize is padded with zeros before
		// the HMAC inner (0x36) and outer (0x5C) XOR; hmacKey must be no longer than blockSize for
		// these copies to fit.
		byte[] pad = new byte[this.blockSize];
		this.oPad = new byte[this.blockSize];
		System.arraycopy(this.hmacKey, 0, pad, 0, this.hmacKey.length);
		System.arraycopy(this.hmacKey, 0, this.oPad, 0, this.hmacKey.length);
		for (int i = 0; i < this.blockSize; i++) {
			pad[i] = (byte) (pad[i] ^ 0x36);
			this.oPad[i] = (byte) (this.oPad[i] ^ 0x5C);
		}

		this.md.reset();

		this.md.update(pad, 0, pad.length);
	}

	public void init(CoreKey key, byte signatureMode, byte[] arc, int arcStart,
			int arcLength) throws CoreCryptoException {
		init(key, signatureMode);
	}

	public void init(CoreKey key, byte signatureMode, CoreRandomData rng,
			byte[] arc, int arcStart, int arcLength) throws CoreCryptoException {
		init(key, signatureMode);
	}

	public int sign(byte[] inBuff, int inOffset, int inLength, byte[] signBuff,
			int signOffset) throws CoreCryptoException {
		if (this.signatureMode != MODE_SIGN) {
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		int resultLength = outerHash(inBuff, inOffset, inLength, signBuff,
				signOffset);

		// Re-arms the inner hash with the same key, so the next message can be signed without
		// calling init again.
		reset();

		return resultLength;
	}

	public void update(byte[] inBuff, int inOffset, int inLength)
			throws CoreCryptoException {
		if (this.signatureMode != MODE_SIGN
				&& this.signatureMode != MODE_VERIFY) {
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		this.md.update(inBuff, inOffset, inLength);
	}

	public boolean verify(byte[] inBuff, int inOffset, int inLength,
			byte[] signBuff, int signOffset, int signLength)
			throws CoreCryptoException {
		if (this.signatureMode != MODE_VERIFY)
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);

		byte[] calcMD = new byte[this.md.getLength()];
		// A tag of the wrong length fails early, but reset still runs so the data already streamed
		// is not carried into the next check.
		if (signLength != calcMD.length) {
			reset();
			return false;
		}
		outerHash(inBuff, inOffset, inLength, calcMD, 0);

		reset();

		for (int i = 0; i < calcMD.length; i++) {
			if (calcMD[i] != signBuff[signOffset + i])
				return false;
		}
		return true;
	}

	/**
	 * Finishes the inner hash over all updated data plus this last chunk, then hashes oPad
	 * followed by that inner digest into signBuff.
	 */
	private int outerHash(byte[] inBuff, int inOffset, int inLength,
			byte[] signBuff, int signOffset) throws CoreCryptoException {
		byte[] calcMD = new byte[this.md.getLength()];
		this.md.doFinal(inBuff, inOffset, inLength, calcMD, 0);

		this.md.reset();

		this.md.update(this.oPad, 0, this.oPad.length);

		int resultLength = this.md.doFinal(calcMD, 0, calcMD.length, signBuff,
				signOffset);

		return resultLength;
	}
}
