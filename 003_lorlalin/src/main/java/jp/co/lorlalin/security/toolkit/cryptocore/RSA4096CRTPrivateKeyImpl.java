/*
 * Wraps a CRT private key obtained from CoreKeyBuilder and forwards almost every call to it, so
 * all key material and the initialized state live in that delegate rather than here. The wrapper
 * adds two things of its own: getSize always reports 4096 whatever the delegate holds, and
 * setModulus rejects a modulus whose byte-counted length is not 4096 bits before passing it on.
 * Every other setter and getter goes straight through, so their checks, return values and errors
 * are the delegate's. The components are set one call at a time, and any order or completeness the
 * delegate needs before isInitialized turns true is enforced there, not here.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public class RSA4096CRTPrivateKeyImpl implements CoreRSAPrivateCrtKey {
	/**
	 * The only state of this class; it is assigned once in the constructor and never replaced, so
	 * clearKey empties this same delegate in place instead of creating a new one.
	 */
	private CoreRSAPrivateCrtKey fCoreKey;
	public RSA4096CRTPrivateKeyImpl() throws CoreCryptoException {
		// Type 65 and size 0 are passed to the builder as they stand; a CoreCryptoException from
		// the builder escapes the constructor, so no wrapper exists without a delegate, and if the
		// returned object is not a CoreRSAPrivateCrtKey the cast throws ClassCastException.
		fCoreKey = (CoreRSAPrivateCrtKey)CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_RSA_CRT_PRIVATE, CoreKeyBuilder.LEN_RSA_ANY);
	}

	// Key interface ======================================================
	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#clearKey()
	 */
	public void clearKey() {fCoreKey.clearKey();}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#getSize()
	 */
	public short getSize() {return (short)4096;}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#getType()
	 */
	public byte getType() {return fCoreKey.getType();}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#isInitialized()
	 */
	public boolean isInitialized() {return fCoreKey.isInitialized();}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#getPrimeExponentP(byte[], int)
	 */
	public int getPrimeExponentP(byte[] primeExponentP,
			int offset) throws CoreCryptoException {
		// No buffer or offset checks happen here; a null or too-short destination is handled, or
		// not, by the delegate, and the returned count is whatever it reports.
		return fCoreKey.getPrimeExponentP(primeExponentP, offset);
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#getPrimeExponentQ(byte[], int)
	 */
	public int getPrimeExponentQ(byte[] primeExponentQ,
			int offset) throws CoreCryptoException {
		return fCoreKey.getPrimeExponentQ(primeExponentQ, offset);
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#getPrimeP(byte[], int)
	 */
	public int getPrimeP(byte[] primeP, int offset)
			throws CoreCryptoException {
		return fCoreKey.getPrimeP(primeP, offset);
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#getPrimeQ(byte[], int)
	 */
	public int getPrimeQ(byte[] primeQ, int offset)
			throws CoreCryptoException {
		return fCoreKey.getPrimeQ(primeQ, offset);
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#getCrtCoefficient(byte[], int)
	 */
	public int getCrtCoefficient(byte[] crtCoefficient,
			int offset) throws CoreCryptoException {
		return fCoreKey.getCrtCoefficient(crtCoefficient, offset);
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#getPrivateExponent(byte[], int)
	 */
	public int getPrivateExponent(byte[] privateExponent, int offset)
			throws CoreCryptoException {
		return fCoreKey.getPrivateExponent(privateExponent, offset);
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#getModulus(byte[], int)
	 */
	public int getModulus(byte[] modulus, int offset)
			throws CoreCryptoException {
		return fCoreKey.getModulus(modulus, offset);
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#setPrimeExponentP(byte[], int, int)
	 */
	public void setPrimeExponentP(byte[] primeExponentP, int offset, int length)
			throws CoreCryptoException {
		// Forwarded unchanged with no length or value check, unlike setModulus; the delegate alone
		// decides which exponents it accepts.
		fCoreKey.setPrimeExponentP(primeExponentP, offset, length);
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#setPrimeExponentQ(byte[], int, int)
	 */
	public void setPrimeExponentQ(byte[] primeExponentQ, int offset, int length)
			throws CoreCryptoException {
		fCoreKey.setPrimeExponentQ(primeExponentQ, offset, length);
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#setPrimeP(byte[], int, int)
	 */
	public void setPrimeP(byte[] primeP, int offset, int length)
			throws CoreCryptoException {
		fCoreKey.setPrimeP(primeP, offset, length);
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#setPrimeQ(byte[], int, int)
	 */
	public void setPrimeQ(byte[] primeQ, int offset, int length)
			throws CoreCryptoException {
		fCoreKey.setPrimeQ(primeQ, offset, length);
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#setCrtCoefficient(byte[], int, int)
	 */
	public void setCrtCoefficient(byte[] crtCoefficient, int offset, int length)
			throws CoreCryptoException {
		fCoreKey.setCrtCoefficient(crtCoefficient, offset, length);
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#setPrivateExponent(byte[], int, int)
	 */
	public void setPrivateExponent(byte[] privateExponent, int offset,
			int length) throws CoreCryptoException {
		fCoreKey.setPrivateExponent(privateExponent, offset, length);
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#setModulus(byte[], int, int)
	 */
	public void setModulus(byte[] modulus, int offset, int length)
			throws CoreCryptoException {
		// The copy exists only so bitLen sees exactly the length bytes starting at offset; a
		// negative length throws NegativeArraySizeException and a bad offset makes arraycopy
		// throw, and neither is turned into a CoreCryptoException.
		byte[] tmp = new byte[length];
		System.arraycopy(modulus, offset, tmp, 0, length);
		// With getSize at 4096, a 512-byte modulus with a non-zero first byte gives (512-0)*8 =
		// 4096 and passes; a 513-byte array with one leading zero byte gives (513-1)*8 = 4096 and
		// also passes; a 512-byte array starting with 0x00 gives 4088 and fails.
		int bl = bitLen(tmp);
		// On a mismatch code 259 is thrown before the delegate is touched, so any modulus it
		// already holds stays as it was.
		if(bl != this.getSize()) throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		// The caller's original array and range are forwarded, not tmp, so any leading zero bytes
		// reach the delegate exactly as supplied.
		fCoreKey.setModulus(modulus, offset, length);
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#getPrimeExponentPLength()
	 */
	public int getPrimeExponentPLength() throws CoreCryptoException {
		// All length queries are forwarded; whether an unset component throws or returns something
		// is the delegate's rule.
		return fCoreKey.getPrimeExponentPLength();
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#getPrimeExponentQLength()
	 */
	public int getPrimeExponentQLength() throws CoreCryptoException {
		return fCoreKey.getPrimeExponentQLength();
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#getPrimePLength()
	 */
	public int getPrimePLength() throws CoreCryptoException {
		return fCoreKey.getPrimePLength();
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#getPrimeQLength()
	 */
	public int getPrimeQLength() throws CoreCryptoException {
		return fCoreKey.getPrimeQLength();
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#getCrtCoefficientLength()
	 */
	public int getCrtCoefficientLength() throws CoreCryptoException {
		return fCoreKey.getCrtCoefficientLength();
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#getPrivateExponentLength()
	 */
	public int getPrivateExponentLength() throws CoreCryptoException {
		return fCoreKey.getPrivateExponentLength();
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey#getModulusLength()
	 */
	public int getModulusLength() throws CoreCryptoException {
		return fCoreKey.getModulusLength();
	}

	// Bit length counted from the first non-zero byte, in whole bytes
	private int bitLen(byte[] inBuff) {
		// Stays 0 when the loop finds no non-zero byte, so an empty or all-zero array counts as
		// zero bits.
		int ret = 0; 
		for(int i=0; i<inBuff.length; i++) {
			if(inBuff[i] != (byte)0x00) {
				// Only whole bytes are counted, so a leading byte of 0x01 counts the same as 0xFF;
				// for {0x00, 0x00, 0x80, 0x01}, i stops at 2 and the result is (4-2)*8 = 16.
				ret = (inBuff.length - i)*0x08;
				break;
			}
		}
		return ret;
	}
}
