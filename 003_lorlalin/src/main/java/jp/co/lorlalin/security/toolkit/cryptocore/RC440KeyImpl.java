/*
 * Holds a 5-byte RC4 key with no effective-bit setting. generateKey or setKey fills the bytes and
 * sets the flag that getKey requires, and clearKey only drops that flag.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public class RC440KeyImpl implements CoreRC4Key {

	private byte[] key;

	private boolean initializedFlag = false;

	public RC440KeyImpl() {
		key = new byte[5];
	}

	public void generateKey(CoreRandomData data) throws CoreCryptoException {
		data.generateData(key, 0, key.length);
		initializedFlag = true;
	}

	/**
	 * Returns 5 after copying the key to outBuff at outOffset; a null buffer or too little room
	 * (offset 1 in a 5-byte buffer) is reported as a CoreCryptoException.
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
	 * Until generateKey or setKey runs again, getKey throws NOT_INITIALIZED.
	 */
	public void clearKey() {
		initializedFlag = false;
	}

	public short getSize() {
		return 40;
	}

	public byte getType() {
		return 32;
	}

	public boolean isInitialized() {
		return initializedFlag;
	}
}
