/*
 * Stores an RSA private key for a 384-bit modulus as two byte arrays, each set by copying the
 * caller's range into a new array. The setters validate the copy before keeping it, and the flag
 * behind isInitialized turns true only once both arrays exist, whichever was set first. clearKey
 * nulls both, after which every getter throws code 2.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public class RSA384PrivateKeyImpl implements CoreRSAPrivateKey
{
	private byte[] key_d;
	private byte[] key_n;
	private boolean initializedFlag;

	public RSA384PrivateKeyImpl(){
		clearKey();
	}

	public void clearKey() {
		key_d = null;
		key_n = null;
		initializedFlag = false;
	}

	public short getSize() {
		return 384;
	}

	public byte getType() {
		return 66;
	}

	public boolean isInitialized() {
		return initializedFlag;
	}

	public int getPrivateExponent(byte[] buffer, int offset) throws CoreCryptoException {
		if(key_d == null){
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		try {
			// The caller receives a copy, so later changes to buffer do not alter the stored
			// value.
			System.arraycopy( key_d, 0, buffer, offset, key_d.length);
		} catch( NullPointerException excp ){
			throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
		} catch( ArrayIndexOutOfBoundsException excp ){
			throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
		}

		return key_d.length;
	}

	public int getModulus(byte[] buffer, int offset) throws CoreCryptoException {
		if(key_n == null){
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		try {
			System.arraycopy( key_n, 0, buffer, offset, key_n.length);
		} catch( NullPointerException excp ){
			throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
		} catch( ArrayIndexOutOfBoundsException excp ){
			throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
		}

		return key_n.length;
	}

	public void setPrivateExponent(byte[] buffer, int offset, int length) throws CoreCryptoException {
		byte[] key = new byte[length];
		int keyLength;

		System.arraycopy(buffer, offset, key, 0, length);
		keyLength = bitLen(key);

		if(keyLength == 0){
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		}
		// Replacing a stored value keeps the flag as it was, since neither array can become null
		// again except through clearKey.
		key_d = key;
		if(key_n != null){
			initializedFlag = true;
		}
	}

	public void setModulus(byte[] buffer, int offset, int length) throws CoreCryptoException {
		byte[] key = new byte[length];
		int keyLength;

		System.arraycopy(buffer, offset, key, 0, length);
		keyLength = bitLen(key);

		if(keyLength != this.getSize()){
			// Only 48 significant bytes pass: a 48-byte copy beginning non-zero measures 384,
			// while a 49-byte one with a non-zero first byte measures 392 and is rejected.
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		}
		key_n = key;
		if(key_d != null){
			initializedFlag = true;
		}
	}

	public int getPrivateExponentLength() throws CoreCryptoException {
		if(key_d == null){
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		return key_d.length;
	}

	public int getModulusLength() throws CoreCryptoException {
		if(key_n == null){
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		return key_n.length;
	}

	// Bit length counted in whole bytes from the first non-zero byte
	private int bitLen( byte[] inBuff ){
		int maxLen = inBuff.length;

		for(int i = 0; i < inBuff.length; i++){
			if(inBuff[i] != 0){
				return maxLen = ((maxLen - i) * 8);
			}
		}
		return 0;
	}
}
