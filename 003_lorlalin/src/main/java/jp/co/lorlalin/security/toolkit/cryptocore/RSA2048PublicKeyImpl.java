/*
 * Holds an RSA public key as two byte arrays filled by setPublicExponent and setModulus, each
 * stored as a fresh copy of the caller's range. Both must be set, in either order, before
 * isInitialized returns true; clearKey drops both and the flag. Getters copy the stored bytes into
 * a caller buffer at offset and return how many were written.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public class RSA2048PublicKeyImpl implements CoreRSAPublicKey
{
	private byte[] key_e;
	private byte[] key_n;
	private boolean initializedFlag;

	public RSA2048PublicKeyImpl(){
		clearKey();
	}

	public void clearKey() {
		key_e = null;
		key_n = null;
		initializedFlag = false;
	}

	public short getSize(){
		return 2048;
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
			// The caller's buffer needs room for getPublicExponentLength bytes from offset; a null
			// buffer maps to code 517 and too little room to 518.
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

		// Any non-zero value of any length is accepted, even a single byte such as 03; empty or
		// all-zero input gives code 259.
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

		// Example: a 257-byte copy whose first byte is zero measures (257 - 1) * 8 = 2048 and is
		// stored with that leading zero kept.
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
