/*
 * Applies raw RSA exponentiation, with no padding, through the protected hook doRSAAlgorithm. init
 * validates the key and mode, passes the key's byte size to the superclass, and stores the key in
 * ck, which every later call reads. The operation is chosen by key type alone. A public key
 * computes m^e mod n, a plain private key computes c^d mod n, and a CRT private key combines two
 * exponentiations modulo p and q. Each path reads the key parts into BigIntegers, converts the
 * input with OS2IP, and copies the I2OSP form of the result into the caller's buffer.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

import java.math.BigInteger;

/**
 * RSANopad class <br>
 * this class executes only RSA algorithm.
 */
public class RSANopad extends BufferedRSA {
	/**
	 * Null until init succeeds; getBlockSize returns 0 while it is.
	 */
	private CoreKey ck = null;

	/**
	 * Constructor.
	 */
	public RSANopad() {
	}

	/**
	 * Return the algorithm id of RSA without padding.
	 * @return NOPAD
	 */
	public short getAlgorithm() {
		return 16384;
	}

	/**
	 * return the key length in bytes.
	 * @return the key length in bytes.
	 */
	public int getBlockSize() {
		// A 1024-bit key gives 128.
		return (ck == null) ? 0 : ck.getSize() / 8;
	}

	/**
	 * do nothing.
	 */
	public int getAlgorithmSpecificParameter(byte[] buffer, int offset)
			throws CoreCryptoException {
		return 0;
	}

	/**
	* Initialize valiables and specifies the key and operation mode to use for
	* this process.
	* @param theKey
	*            key. RSA Public key, RSA Private key, and Crt key can be used.
	* @param theMode
	*            operation mode, encrypt (1) or decrypt (2)
	* @throws CoreCryptoException
	*            <ul>
	*            <li>theKey has not been initialized.
	*            <li>key type was wrong
	*            <li>mode error
	*            </ul>
	*/
	public void init(CoreKey theKey, byte theMode) throws CoreCryptoException {
		// The key is checked before the mode, and ck is assigned only after every check and
		// super.init have returned, so a rejected call keeps any earlier key.
		if (theKey.isInitialized() == false) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_DATA);
		}
		if (theKey.getType() != 64
				&& theKey.getType() != 66
				&& theKey.getType() != 65) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_TYPE);
		}
		if ((theMode != MODE_ENCRYPT)
				&& (theMode != MODE_DECRYPT)) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
		}

		// The block size handed to the superclass is the key size in bytes, truncated for sizes
		// not divisible by 8.
		super.init(theKey, theMode, theKey.getSize() / 8);
		ck = theKey;
	}

	/**
	 * Same as {@link #init(CoreKey, byte)}; the extra parameters are ignored.
	 * @throws CoreCryptoException if the key or mode is invalid.
	 */
	public void init(CoreKey theKey, byte theMode, byte[] bArray, int bOff,
			int bLen) throws CoreCryptoException {
		// The extra arguments are dropped because unpadded RSA takes no parameters, as
		// getAlgorithmSpecificParameter writing nothing shows.
		init(theKey, theMode);
	}

	/**
	* Same as {@link #init(CoreKey, byte)}; the extra parameters are ignored.
	* @throws CoreCryptoException if the key or mode is invalid.
	*/
	public void init(CoreKey theKey, byte theMode, CoreRandomData rand,
			byte[] bArray, int bOff, int bLen) throws CoreCryptoException {
		init(theKey, theMode);
	}
    
	/**
	 * Encrypt or decrypt data. <br>
	 */
	protected int doRSAAlgorithm(byte[] inBuff, int inOffset, int inLength,
			byte[] outBuff, int outOffset) throws CoreCryptoException {
		int outLength = 0;

		// nothing to process for empty input
		if (inLength == 0) {
			return 0;
		}

		// The mode given to init plays no part here. Any type other than these three leaves
		// outLength at 0, though init never accepts one.
		switch (ck.getType()) {
		case 64:
			outLength = encryptRSA(inBuff, inOffset, inLength, outBuff,
					outOffset);
			break;
		case 65:
			outLength = decryptRSACRT(inBuff, inOffset, inLength, outBuff,
					outOffset);
			break;
		case 66:
			outLength = decryptRSA(inBuff, inOffset, inLength, outBuff,
					outOffset);
			break;
		}

		return outLength;
	}
	
	private int encryptRSA(byte[] inBuff, int inOffset, int inLength,
			byte[] outBuff, int outOffset) throws CoreCryptoException {
		// set n, e.
		byte[] key = new byte[ck.getSize() / 8 + 1];
		// key is one octet longer than the modulus size, for example 129 octets for 1024 bits,
		// leaving room for a leading zero. The exponent reuses the same buffer, and each read uses
		// only the length returned.
		int outLength = ((CoreRSAPublicKey) ck).getModulus(key, 0);
		BigInteger n = toBigInteger(key, 0, outLength);
		outLength = ((CoreRSAPublicKey) ck).getPublicExponent(key, 0);
		BigInteger e = toBigInteger(key, 0, outLength);

		// m = inBuff
		byte[] tmp_m = CoreConvertData.OS2IP(inBuff, inOffset, inLength);
		BigInteger m;
		// A zero input, whether OS2IP yields an empty array or a single zero octet, becomes
		// BigInteger zero directly. toBigInteger would throw on an empty array.
		if ((tmp_m.length == 1 && tmp_m[0] == 0) || (tmp_m.length == 0)) {
			m = BigInteger.valueOf(0L);
		} else {
			m = toBigInteger(tmp_m, 0, tmp_m.length);
		}

		// c = m^e mod n
		BigInteger c = m.modPow(e, n);

		// I2OSP
		byte[] tmp_c = c.toByteArray();
		// The length returned is that of I2OSP's output, telling the caller how many octets were
		// written.
		byte[] out = CoreConvertData.I2OSP(tmp_c, 0, tmp_c.length);

		try {
			// output the out
			System.arraycopy(out, 0, outBuff, outOffset, out.length);
		} catch (NullPointerException excp) {
			throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
		} catch (ArrayIndexOutOfBoundsException excp) {
			throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
		}

		return out.length;
	}

	private int decryptRSA(byte[] inBuff, int inOffset, int inLength,
			byte[] outBuff, int outOffset) throws CoreCryptoException {
		// set n, d.
		byte[] key = new byte[ck.getSize() / 8 + 1];
		// Same sequence as encryptRSA but with the private exponent. After d is read, the buffer
		// still holds stale modulus octets beyond d's length.
		int outLength = ((CoreRSAPrivateKey) ck).getModulus(key, 0);
		BigInteger n = toBigInteger(key, 0, outLength);
		outLength = ((CoreRSAPrivateKey) ck).getPrivateExponent(key, 0);
		BigInteger d = toBigInteger(key, 0, outLength);

		// c = OS2IP
		byte[] tmp_c = CoreConvertData.OS2IP(inBuff, inOffset, inLength);
		BigInteger c;
		if ((tmp_c.length == 1 && tmp_c[0] == 0) || (tmp_c.length == 0)) {
			c = BigInteger.valueOf(0L);
		} else {
			c = toBigInteger(tmp_c, 0, tmp_c.length);
		}

		// m = c^d mod n
		BigInteger m = c.modPow(d, n);

		// I2OSP
		byte[] tmp_m = m.toByteArray();
		byte[] out = CoreConvertData.I2OSP(tmp_m, 0, tmp_m.length);

		try {
			// output the out
			System.arraycopy(out, 0, outBuff, outOffset, out.length);
		} catch (NullPointerException excp) {
			throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
		} catch (ArrayIndexOutOfBoundsException excp) {
			throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
		}

		return out.length;
	}

	private int decryptRSACRT(byte[] inBuff, int inOffset, int inLength,
			byte[] outBuff, int outOffset) throws CoreCryptoException {
		// set p, q, dp1, dq1, pq
		byte[] key = new byte[ck.getSize() / 8 + 1];
		// Five CRT values pass through one shared buffer; each is converted before the next read
		// overwrites it.
		int outLength = ((CoreRSAPrivateCrtKey) ck).getPrimeP(key, 0);
		BigInteger p = toBigInteger(key, 0, outLength);
		outLength = ((CoreRSAPrivateCrtKey) ck).getPrimeQ(key, 0);
		BigInteger q = toBigInteger(key, 0, outLength);
		outLength = ((CoreRSAPrivateCrtKey) ck).getPrimeExponentP(key, 0);
		BigInteger dp1 = toBigInteger(key, 0, outLength);
		outLength = ((CoreRSAPrivateCrtKey) ck).getPrimeExponentQ(key, 0);
		BigInteger dq1 = toBigInteger(key, 0, outLength);
		outLength = ((CoreRSAPrivateCrtKey) ck).getCrtCoefficient(key, 0);
		BigInteger pq = toBigInteger(key, 0, outLength);

		// c = OS2IP(inBuff)
		byte[] tmp_c = CoreConvertData.OS2IP(inBuff, inOffset, inLength);
		BigInteger c;
		if ((tmp_c.length == 1 && tmp_c[0] == 0) || (tmp_c.length == 0)) {
			c = BigInteger.valueOf(0L);
		} else {
			c = toBigInteger(tmp_c, 0, tmp_c.length);
		}

		// m = c^d mod n, computed with the CRT parameters.
		BigInteger m1, m2, h, m;
		// m1 and m2 are the message modulo p and q, and m = m2 + ((m1 - m2) * pq mod p) * q. With
		// p=5, q=3, pq=2, m1=2 and m2=1, h = 2 and m = 1 + 6 = 7, which is 2 mod 5 and 1 mod 3.
		m1 = c.modPow(dp1, p);
		m2 = c.modPow(dq1, q);
		h = ((m1.subtract(m2)).multiply(pq)).remainder(p);
		// remainder keeps the dividend's sign, so m1 < m2 gives a negative h. With m1=1 and m2=2
		// above, h = -2 and then 3, which keeps m within 0..n-1.
		if (h.compareTo(BigInteger.valueOf(0L)) < 0) {
			h = h.add(p);
		}
		m = m2.add(h.multiply(q));

		// I2OSP
		byte[] tmp_m = m.toByteArray();
		byte[] out = CoreConvertData.I2OSP(tmp_m, 0, tmp_m.length);

		try {
			// output m
			System.arraycopy(out, 0, outBuff, outOffset, out.length);
		} catch (NullPointerException excp) {
			throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
		} catch (ArrayIndexOutOfBoundsException excp) {
			throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
		}

		return out.length;
	}

	/**
	 * Create BigInteger object from byte array.
	 */
	private BigInteger toBigInteger(byte[] inBuff, int inOff, int inLength) {
		// The octets are read as a signed big-endian value, so a positive value whose top bit is
		// set needs a leading zero octet.
		byte[] buff = new byte[inLength];
		System.arraycopy(inBuff, inOff, buff, 0, buff.length);
		return new BigInteger(buff);
	}

	/**
	 * doNothing.
	 * @return Always returns false because this method is doNothing.
	 */
	public boolean isRequireAlgorithmSpecificParameter() {
		// Matches the init overloads, which ignore any parameter bytes.
		return false;
	}
}
