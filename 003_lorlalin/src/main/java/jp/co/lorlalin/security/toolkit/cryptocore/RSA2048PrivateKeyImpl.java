/*
 * Holds an RSA private key as two byte arrays filled by setPrivateExponent and setModulus, each of
 * which copies the caller's range into a fresh array before validating it. isInitialized becomes
 * true once both are stored, in either order, and clearKey resets everything. Getters copy a
 * stored array out into the caller's buffer and report its byte count.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public class RSA2048PrivateKeyImpl implements CoreRSAPrivateKey
{
	private byte[] key_d;
	private byte[] key_n;
	private boolean initializedFlag;

	public RSA2048PrivateKeyImpl(){
		clearKey();
	}

	public void clearKey() {
		key_d = null;
		key_n = null;
		initializedFlag = false;
	}

	public short getSize() {
		return 2048;
	}

	public byte getType() {
		return 66;
	}

	public boolean isInitialized() {
		return initializedFlag;
	}

	public int getPrivateExponent(byte[] buffer, int offset) throws CoreCryptoException {
		// Code 2 covers a value that was never set or was cleared; a null or too small buffer is
		// reported as 517 or 518 instead.
		if(key_d == null){
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		try {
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

		// Only an empty or all-zero value is rejected here; a rejected value leaves the previously
		// stored one in place.
		if(keyLength == 0){
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		}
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

		// The modulus must measure exactly getSize bits, so its copy must have exactly 256 bytes
		// once leading zero bytes are dropped.
		if(keyLength != this.getSize()){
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
