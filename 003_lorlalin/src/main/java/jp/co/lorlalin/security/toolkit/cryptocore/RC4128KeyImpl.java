package jp.co.lorlalin.security.toolkit.cryptocore;

public class RC4128KeyImpl implements CoreRC4Key {

	private byte[] key;

	private boolean initializedFlag = false;

	public RC4128KeyImpl() {
		key = new byte[16];
	}

	public void generateKey(CoreRandomData data) throws CoreCryptoException {
		data.generateData(key, 0, key.length);
		initializedFlag = true;
	}

	public int getKey(byte[] outBuff, int outOffset) throws CoreCryptoException {
		if (!initializedFlag) {
			throw new CoreCryptoException((short) 2);
		}

		try {
			System.arraycopy(key, 0, outBuff, outOffset, key.length);
		} catch (NullPointerException e) {
			throw new CoreCryptoException((short) 517);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new CoreCryptoException((short) 518);
		}

		return key.length;
	}

	public void setKey(byte[] keyBuff, int keyOffset, int keyLength) throws CoreCryptoException {
		//Keylength Check
		if(keyLength != getSize()/8){
			throw new CoreCryptoException((short) 259);
		}

		System.arraycopy(keyBuff, keyOffset, key, 0, key.length);
		initializedFlag = true;
	}

	public void clearKey() {
		initializedFlag = false;
	}

	public short getSize() {
		return 128;
	}

	public byte getType() {
		return 32;
	}

	public boolean isInitialized() {
		return initializedFlag;
	}
}
