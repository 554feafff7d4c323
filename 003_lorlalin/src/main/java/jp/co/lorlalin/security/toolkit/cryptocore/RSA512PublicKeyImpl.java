/*
 * Holds an RSA public exponent and modulus as private copies of caller bytes, and counts as
 * initialized once both have been accepted, in either order. Each setter validates a fresh copy
 * and stores it only if it passes; each getter copies the stored bytes out into a caller buffer
 * and returns how many were written. clearKey, which the constructor also runs, drops both values
 * and the initialized state together.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Key for the RSA algorithm.
 * <p>
 * Public key made of the public exponent e and the modulus n, both held
 * as big-endian byte arrays.
 */
public class RSA512PublicKeyImpl implements CoreRSAPublicKey {

	/**
	 * Null until a valid exponent is set and again after clearKey; while null, the exponent
	 * getters throw code 2.
	 */
	private byte[] key_e;
	private byte[] key_n;
	/**
	 * Becomes true only when key_e and key_n are both non-null; the setters never reset it, only
	 * clearKey does.
	 */
	private boolean initializedFlag;

	public RSA512PublicKeyImpl() {
		clearKey();
	}

	// Key interface ======================================================
	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#clearKey()
	 */
	public void clearKey() {
		key_e = null;
		key_n = null;
		initializedFlag = false;
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#getSize()
	 */
	public short getSize() {return (short)512;}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#getType()
	 */
	public byte getType() {return (byte) 64;}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreKey#isInitialized()
	 */
	public boolean isInitialized() {return initializedFlag;}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPublicKey#getPublicExponent(byte[], int)
	 */
	public int getPublicExponent(byte[] publicExponent, int offset)
			throws CoreCryptoException {
		// A missing value gives code 2, a null destination is mapped to 517, and a destination
		// with fewer than key_e.length bytes after offset is mapped to 518.
		if(key_e == null) throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		try{
			System.arraycopy(key_e, 0, publicExponent, offset, key_e.length);
		}
		catch(NullPointerException excp) {throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);}
		catch(ArrayIndexOutOfBoundsException excp) {throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);}
		// The stored length, including any leading zero bytes, so a three-byte exponent stored as
		// {0x00, 0x01, 0x01} reports 3.
		return key_e.length;
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPublicKey#getModulus(byte[], int)
	 */
	public int getModulus(byte[] modulus, int offset)
			throws CoreCryptoException {
		if(key_n == null) throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		try{
			System.arraycopy(key_n, 0, modulus, offset, key_n.length);
		}
		catch(NullPointerException excp) {throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);}
		catch(ArrayIndexOutOfBoundsException excp) {throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);}
		return key_n.length;
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPublicKey#setPublicExponent(byte[], int, int)
	 */
	public void setPublicExponent(byte[] publicExponent, int offset, int length)
			throws CoreCryptoException {
		// The copy keeps later changes to the caller's array from altering the stored key.
		byte[] tmp = new byte[length];
		System.arraycopy(publicExponent, offset, tmp, 0, length);
		int bl = bitLen(tmp);
		// Only an empty or all-zero exponent is refused, with code 259; any other length is
		// accepted, and after a refusal the earlier key_e is kept.
		if(bl == 0) throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		key_e = tmp;
		// Whichever of the two setters succeeds second is the one that turns the flag on.
		if(key_n != null) initializedFlag = true;
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPublicKey#setModulus(byte[], int, int)
	 */
	public void setModulus(byte[] modulus, int offset, int length)
			throws CoreCryptoException {
		byte[] tmp = new byte[length];
		System.arraycopy(modulus, offset, tmp, 0, length);
		int bl = bitLen(tmp);
		// Example: 64 bytes with a non-zero first byte give 512 and are stored; 64 bytes starting
		// with 0x00 give 504 and are refused with code 259.
		if(bl != this.getSize()) throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		key_n = tmp;
		if(key_e != null) initializedFlag = true;
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPublicKey#getPublicExponentLength()
	 */
	public int getPublicExponentLength() throws CoreCryptoException {
		if(key_e == null) throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		return key_e.length;
	}

	/* (Non Javadoc)
	 * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPublicKey#getModulusLength()
	 */
	public int getModulusLength() throws CoreCryptoException {
		if(key_n == null) throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		return key_n.length;
	}


	// Bit length counted from the first non-zero byte, in whole bytes
	private int bitLen(byte[] inBuff) {
		int ret = 0; 
		for(int i=0; i<inBuff.length; i++) {
			if(inBuff[i] != (byte)0x00) {
				// For {0x00, 0x01, 0x00, 0x01}, i stops at 1 and the result is (4-1)*8 = 24; an
				// empty or all-zero array returns 0.
				ret = (inBuff.length - i)*0x08;
				break;
			}
		}
		return ret;
	}

}
