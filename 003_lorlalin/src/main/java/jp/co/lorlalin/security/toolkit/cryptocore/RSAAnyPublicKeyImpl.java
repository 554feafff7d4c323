/*
 * Holds an RSA public key as two unsigned big-endian octet strings, the public exponent and the
 * modulus. Each setter copies its part in and each getter copies it out to a caller buffer. The
 * key counts as initialized once both setters have succeeded, in either order, and clearKey
 * empties it again. setModulus also derives the bit size that getSize reports. Getters throw when
 * their part is unset and turn copy failures into CoreCryptoException.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * RSA public key class.
 */
public class RSAAnyPublicKeyImpl implements CoreRSAPublicKey {
	private byte[] key_e; // public exponent, octet string
	private byte[] key_n; // modulus, octet string
	/**
	 * Derived only by setModulus and always a multiple of 8; it stays 0 until a modulus is set.
	 */
	private int keyLength; // key length of modulus
	/**
	 * Set true by whichever setter finds the other part already stored; cleared only by clearKey.
	 */
	private boolean initializedFlag;

	/**
	 * Constructor.
	 */
	 public RSAAnyPublicKeyImpl() {
	 	// Starts from the same empty state clearKey produces, so getSize returns 0 and
	 	// isInitialized false.
	 	clearKey();
	}

	/**
	 * Erase the key.
	 */
	public void clearKey() {
		key_e = null;
		key_n = null;
		keyLength = 0;
		initializedFlag = false;
	}

	/**
	 * Return key length. For example if key length is 1024 bit, return value is (short)1024.
	 * @return Key length. If the return value is 0, no keys have been specified.
	 */
	public short getSize() {
		return (short) keyLength;
	}

	/**
	 * Return key type (RSA public key).
	 * @return key type
	 */
	public byte getType() {
		return 64;
	}

	/**
	 * Return if the key has been set public exponent and modulus.
	 * @return if the key has been set public exponent and modulus, return true.
	 * 	If not, return false.
	 */
	public boolean isInitialized() {
		return initializedFlag;
	}

	/**
	 * Return public exponent.
	 * @param buffer The buffer to store the public exponent. Unsigned integer of octet string.
	 * @param offset Offset
	 * @return return byte length of public exponent.
	 * @throws CoreCryptoException  if stored key data is not valid.
	 */
	public int getPublicExponent(byte[] buffer, int offset)
			throws CoreCryptoException {
		// An unset exponent is reported before the buffer is touched, with the same code every
		// getter uses for an unset part.
		if (key_e == null) {
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		// The whole stored array is copied. A null buffer, or one too short for key_e.length
		// octets after offset, becomes a CoreCryptoException rather than a runtime exception.
		try {
			System.arraycopy(key_e, 0, buffer, offset, key_e.length);
		} catch (NullPointerException excp) {
			throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
		} catch (ArrayIndexOutOfBoundsException excp) {
			throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
		}
		return key_e.length;
	}

	/**
	 * Return modulus.
	 * @param buffer The buffer to store the modulus. Unsigned integer of octet string.
	 * @param offset Offset
	 * @return return byte length of modulus.
	 * @throws CoreCryptoException  if stored key data is not valid.
	 */
	public int getModulus(byte[] buffer, int offset)
			throws CoreCryptoException {
		if (key_n == null) {
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		try {
			System.arraycopy(key_n, 0, buffer, offset, key_n.length);
		} catch (NullPointerException excp) {
			throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
		} catch (ArrayIndexOutOfBoundsException excp) {
			throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
		}
		return key_n.length;
	}

	/**
	 * Set public exponent and initialize your public key.
	 * @param buffer
	 *            The buffer which consist public exponent. Unsigned integer of octet string.
	 * @param offset
	 *            Offset
	 * @param length
	 *            Data Length
	 * @throws CoreCryptoException
	 *             if the setting value of key is invalid.
	 */
	public void setPublicExponent(byte[] buffer, int offset,int length)
			throws CoreCryptoException {
		// The input is copied, so later changes to buffer do not alter the key. A bad length or
		// offset fails here, before any field changes.
		byte[] key = new byte[length];
		System.arraycopy(buffer, offset, key, 0, length);
		// Used only as a zero check. An empty or all-zero input gives 0 and is rejected, keeping
		// any previous exponent.
		int bit = bitLen(key);
		if (bit == 0) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		}
		key_e = key;

		// Completes initialization only if a modulus is already stored; otherwise setModulus does
		// it later.
		if (key_n != null) {
			initializedFlag = true;
		}
	}

	/**
	 * Set modulus and initialize your public key.
	 * @param buffer The buffer which consist modulus. Unsigned integer of octet string.
	 * @param offset Offset
	 * @param length Data Length
	 * @throws CoreCryptoException  if the setting value of key is invalid.
	 */
	public void setModulus(byte[] buffer, int offset, int length)
	throws CoreCryptoException {
		byte[] key = new byte[length];
		System.arraycopy(buffer, offset, key, 0, length);
		// bitLen counts whole octets from the first non-zero one: 129 octets with one leading zero
		// give 128 * 8 = 1024.
		int bit = bitLen(key);
		if (bit == 0) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		}
		// Rounds up to a byte boundary: 1020 gives 1020 + 8 - 4 = 1024, while an aligned 1024 is
		// kept as is.
		if (bit % 8 != 0) {
			keyLength = bit + 8 - (bit % 8); // key length is byte aligned.
		} else {
			keyLength = bit;
		}
		// Leading zero octets are stored too, so getModulusLength can exceed getSize / 8 by their
		// count.
		key_n = key;
		if (key_e != null) {
			initializedFlag = true;
		}
	}

	/**
	 * Returns the length of public exponent.
	 * @return the length of public exponent.
	 * @throws CoreCryptoException if the key is not initialized (public exponent hasn't been set).
	 */
	public int getPublicExponentLength() throws CoreCryptoException {
		if (key_e == null) {
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		return key_e.length;
	}

	/**
	 * Returns the length of modulus.
	 * @return the length of modulus.
	 * @throws CoreCryptoException if the key is not initialized (modulus hasn't been set).
	 */
	public int getModulusLength() throws CoreCryptoException {
		if (key_n == null) {
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		return key_n.length;
	}

	/**
	 * Byte-aligned bit length of an unsigned integer, counted from the first non-zero octet.
	 * Returns 0 if all octets are zero.
	 */
	private int bitLen(byte[] inBuff) {
		// Scans left to right for the first non-zero octet and counts it and all later octets as
		// full bytes. For example, {0, 0, 1, 0} gives (4 - 2) * 8 = 16, and an empty array gives
		// 0.
		int i;
		int bits = 0;
		for (i = 0; i < inBuff.length; i++) {
			if (inBuff[i] != 0) {
				bits = (inBuff.length - i) * 8;
				break;
			}
		}
		return bits;
	}
}
