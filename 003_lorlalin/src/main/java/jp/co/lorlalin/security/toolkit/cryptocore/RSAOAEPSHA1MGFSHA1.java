/*
 * Adds RSAES-OAEP padding (RFC 8017, 7.1) with SHA-1, MGF1 with SHA-1 and an empty label around
 * an inner RSA CoreCipher without padding, like RSAPKCSv15 does for PKCS #1 v1.5. init tells
 * BufferedRSA the most input per block: the key length in bytes minus 2 * 20 + 2 when encrypting,
 * and the full length when decrypting. The leading zero octet of the encoded message stays
 * implicit, as in RSAPKCSv15.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

import java.security.SecureRandom;

/** RSA OAEP with SHA-1 and MGF1 with SHA-1.
 */
public class RSAOAEPSHA1MGFSHA1 extends BufferedRSA {

	private CoreCipher cipher;
	private CoreMessageDigest md;
	private CoreKey ck;
	private byte cryptMode;
	private CoreRandomData randomData;

	/**
	 * Constructor
	 * @throws CoreCryptoException
	 */
	public RSAOAEPSHA1MGFSHA1() throws CoreCryptoException {
		cipher = CoreCipher.getInstance(ALG_RSA_NOPAD);
		cipher.setBufferingMode(false);
		md = CoreMessageDigest.getInstance(CoreMessageDigest.ALG_SHA1);
	}

	public short getAlgorithm() {
		return ALG_RSA_OAEP_WITH_SHA1_AND_MGF1_WITH_SHA1;
	}

	/**
	 * The label is always empty: nothing is written.
	 */
	public int getAlgorithmSpecificParameter(byte[] pOutBuf, int pOffset) throws CoreCryptoException {
		return 0;
	}

	public int getBlockSize() {
		return cipher.getBlockSize();
	}

	public void init(CoreKey key, byte cryptMode) throws CoreCryptoException {
		cipher.init(key, cryptMode);
		ck = key;
		this.cryptMode = cryptMode;
		int keyLength = ck.getSize() / 8;
		super.init(ck, cryptMode, cryptMode == MODE_ENCRYPT ? keyLength - 2 * md.getLength() - 2 : keyLength);
	}

	/** The parameter bytes are not read. */
	public void init(CoreKey key, byte cryptMode, byte[] params, int pOffset, int pLength)
	throws CoreCryptoException {
		init(key, cryptMode);
	}

	/** The seed is drawn from randomData, or from a SecureRandom when it is null. */
	public void init(CoreKey key, byte cryptMode, CoreRandomData randomData, byte[] params, int pOffset, int pLength)
	throws CoreCryptoException {
		init(key, cryptMode);
		this.randomData = randomData;
	}

	public boolean isRequireAlgorithmSpecificParameter() {
		return false;
	}

	protected int doRSAAlgorithm(byte[] pInBytes, int pInOffset, int pLength, byte[] pOutBytes, int pOutOffset)
	throws CoreCryptoException {
		int blockSize = getBlockSize();
		int hLen = md.getLength();
		// maskedSeed || maskedDB: the encoded message without its leading zero octet
		byte[] em = new byte[blockSize - 1];
		md.reset();
		byte[] lHash = new byte[hLen];
		md.doFinal(new byte[0], 0, 0, lHash, 0);
		if (cryptMode == MODE_ENCRYPT) {
			if (pLength > blockSize - 2 * hLen - 2) {
				throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
			}
			// DB = lHash || PS || 0x01 || M
			System.arraycopy(lHash, 0, em, hLen, hLen);
			em[em.length - pLength - 1] = 0x01;
			System.arraycopy(pInBytes, pInOffset, em, em.length - pLength, pLength);
			if (randomData == null) {
				byte[] seed = new byte[hLen];
				new SecureRandom().nextBytes(seed);
				System.arraycopy(seed, 0, em, 0, hLen);
			} else {
				randomData.generateData(em, 0, hLen);
			}
			mgf1(em, 0, hLen, em, hLen, em.length - hLen);
			mgf1(em, hLen, em.length - hLen, em, 0, hLen);

			byte[] result = new byte[blockSize];
			int retLength = cipher.doFinal(em, 0, em.length, result, 0);
			byte[] out = CoreConvertData.I2OSP(result, 0, retLength, blockSize);
			try {
				System.arraycopy(out, 0, pOutBytes, pOutOffset, blockSize);
			} catch (NullPointerException p) {
				throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
			} catch (ArrayIndexOutOfBoundsException p) {
				throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
			}
			return blockSize;
		}

		if (pLength != blockSize) {
			throw new CoreCryptoException(CoreCryptoException.ILLEGAL_DATA_LENGTH);
		}
		byte[] result = new byte[blockSize];
		int bytesDone = cipher.doFinal(pInBytes, pInOffset, pLength, result, 0);
		if (bytesDone > em.length) {
			throw new CoreCryptoException(CoreCryptoException.BAD_PADDING);
		}
		em = CoreConvertData.I2OSP(result, 0, bytesDone, em.length);
		mgf1(em, hLen, em.length - hLen, em, 0, hLen);
		mgf1(em, 0, hLen, em, hLen, em.length - hLen);
		// lHash', then zero octets up to the 0x01 that precedes the message
		int bad = 0;
		for (int i = 0; i < hLen; i++) {
			bad |= em[hLen + i] ^ lHash[i];
		}
		int index = 2 * hLen;
		while (index < em.length && em[index] == 0) {
			index++;
		}
		if (bad != 0 || index == em.length || em[index] != 0x01) {
			throw new CoreCryptoException(CoreCryptoException.BAD_PADDING);
		}
		index++;
		try {
			System.arraycopy(em, index, pOutBytes, pOutOffset, em.length - index);
		} catch (NullPointerException p) {
			throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
		} catch (ArrayIndexOutOfBoundsException p) {
			throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
		}
		return em.length - index;
	}

	/**
	 * XORs MGF1 (RFC 8017, B.2.1) of seed[seedOff..seedOff+seedLen) into
	 * mask[maskOff..maskOff+maskLen).
	 */
	private void mgf1(byte[] seed, int seedOff, int seedLen, byte[] mask, int maskOff, int maskLen)
	throws CoreCryptoException {
		byte[] h = new byte[md.getLength()];
		for (int counter = 0, done = 0; done < maskLen; counter++, done += h.length) {
			byte[] c = { (byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter };
			md.reset();
			md.update(seed, seedOff, seedLen);
			md.doFinal(c, 0, 4, h, 0);
			for (int i = 0; i < h.length && done + i < maskLen; i++) {
				mask[maskOff + done + i] ^= h[i];
			}
		}
	}
}
