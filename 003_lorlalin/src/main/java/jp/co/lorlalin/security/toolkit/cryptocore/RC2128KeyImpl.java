/*
 * Holds a 16-byte RC2 key and an effective-bit count that starts at 128. The key bytes come from a
 * random source through generateKey or from caller bytes through setKey, and either path sets the
 * flag that getKey checks before copying the bytes out.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public class RC2128KeyImpl implements CoreRC2Key {

	private byte[] key;

	private boolean initializedFlag = false;

	private int effectiveKeylength;

	public RC2128KeyImpl() {
		key = new byte[16];
		effectiveKeylength = 128;
	}

	public void generateKey(CoreRandomData data) throws CoreCryptoException {
		data.generateData(key, 0, key.length);
		initializedFlag = true;
	}

	/**
	 * Copies all 16 bytes to outBuff at outOffset and returns 16; a null buffer, or too little
	 * room after the offset (offset 10 in a 20-byte buffer), becomes a CoreCryptoException.
	 */
	public int getKey(byte[] outBuff, int outOffset) throws CoreCryptoException {
		if (!initializedFlag) {
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		
		try {
			System.arraycopy(key, 0, outBuff, outOffset, key.length);
		} catch (NullPointerException e) {
			throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
		}
		
		return key.length;
	}

	public void setKey(byte[] keyBuff, int keyOffset, int keyLength) throws CoreCryptoException {
		//Keylength Check
		if(keyLength != getSize()/8){
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		}

		System.arraycopy(keyBuff, keyOffset, key, 0, key.length);
		initializedFlag = true;
	}

	/**
	 * Resets the effective bits to the 128 default and drops the flag, so getKey throws
	 * NOT_INITIALIZED until generateKey or setKey runs again.
	 */
	public void clearKey() {
		initializedFlag = false;
		effectiveKeylength = 128;
	}

	public short getSize() {
		return 128;
	}

	public byte getType() {
		return 33;
	}

	public boolean isInitialized() {
		return initializedFlag;
	}

	public void setEffectiveKeyBits(int keyBits) throws CoreCryptoException {
		// Any positive value is stored; nothing compares it with getSize().
		if (keyBits <= 0) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		}
		this.effectiveKeylength = keyBits;
	}

	public int getEffectiveKeyBits() {
		return effectiveKeylength;
	}
}
