/*
 * Stores an RSA public key for a 384-bit modulus as two independent byte arrays set through
 * setPublicExponent and setModulus. Each setter copies the caller's range, validates the copy and
 * only then stores it; isInitialized reports true once both are present. The getters and length
 * queries throw code 2 for a value that is absent.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public class RSA384PublicKeyImpl implements CoreRSAPublicKey
{
	private byte[] key_e;
	private byte[] key_n;
	private boolean initializedFlag;

	public RSA384PublicKeyImpl(){
		clearKey();
	}

	public void clearKey() {
		key_e = null;
		key_n = null;
		initializedFlag = false;
	}

	public short getSize(){
		return 384;
	}

	public byte getType(){
		return 64;
	}

	public boolean isInitialized(){
		return initializedFlag;
	}

	public int getPublicExponent(byte[] buffer, int offset) throws CoreCryptoException {
		if(key_e == null){
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		try {
			// Copies the whole stored value starting at offset and returns its length, so a caller
			// can size buffer from getPublicExponentLength first.
			System.arraycopy( key_e, 0, buffer, offset, key_e.length);
		} catch( NullPointerException excp ){
			throw new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER);
		} catch( ArrayIndexOutOfBoundsException excp ){
			throw new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER);
		}

		return key_e.length;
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

	public void setPublicExponent(byte[] buffer, int offset, int length) throws CoreCryptoException {
		byte[] key = new byte[length];
		int keyLength;

		System.arraycopy(buffer, offset, key, 0, length);
		keyLength = bitLen(key);

		// A zero-length range allocates an empty array, which bitLen measures as 0, so it is
		// rejected like an all-zero value.
		if(keyLength == 0){
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		}
		key_e = key;
		if(key_n != null){
			initializedFlag = true;
		}
	}

	public void setModulus(byte[] buffer, int offset, int length) throws CoreCryptoException {
		byte[] key = new byte[length];
		int keyLength;

		System.arraycopy(buffer, offset, key, 0, length);
		keyLength = bitLen(key);

		// A failed check throws before key_n is touched, so an earlier valid modulus and the flag
		// stay as they were.
		if(keyLength != this.getSize()){
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		}
		key_n = key;
		if(key_e != null){
			initializedFlag = true;
		}
	}

	public int getPublicExponentLength() throws CoreCryptoException {
		if(key_e == null){
			throw new CoreCryptoException(CoreCryptoException.NOT_INITIALIZED);
		}
		return key_e.length;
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
