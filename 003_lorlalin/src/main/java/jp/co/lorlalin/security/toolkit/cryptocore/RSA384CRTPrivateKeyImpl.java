/*
 * Wraps a CRT private key obtained from CoreKeyBuilder, fixing the reported size at 384 and
 * passing every other call straight through. Its own logic is confined to setModulus, which
 * measures a copy of the input with bitLen and rejects any value not measuring 384 before the
 * wrapped key sees it; all state, including isInitialized, comes from the wrapped key.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public class RSA384CRTPrivateKeyImpl implements CoreRSAPrivateCrtKey
{
	/**
	 * Assigned only in the constructor and never null afterwards, so every delegated call reaches
	 * it.
	 */
	private CoreRSAPrivateCrtKey fCoreKey;

	public RSA384CRTPrivateKeyImpl() throws CoreCryptoException {
		// Failure in buildKey surfaces as CoreCryptoException from this constructor; the cast
		// throws at runtime if the built key has another type.
		fCoreKey = (CoreRSAPrivateCrtKey)CoreKeyBuilder.buildKey(
			(byte)65 , (short)0);
	}

	public void clearKey() {
		fCoreKey.clearKey();
	}

	public short getSize() {
		// Used only by setModulus here; the other setters pass any length to the wrapped key
		// unchecked.
		return 384;
	}

	public byte getType() {
		return fCoreKey.getType();
	}

	public boolean isInitialized() {
		return fCoreKey.isInitialized();
	}

	public int getPrimeExponentP(byte[] buffer, int offset) throws CoreCryptoException {
		return fCoreKey.getPrimeExponentP(buffer, offset);
	}

	public int getPrimeExponentQ(byte[] buffer, int offset) throws CoreCryptoException {
		return fCoreKey.getPrimeExponentQ(buffer, offset);
	}

	public int getPrimeP(byte[] buffer, int offset) throws CoreCryptoException {
		return fCoreKey.getPrimeP(buffer, offset);
	}

	public int getPrimeQ(byte[] buffer, int offset) throws CoreCryptoException {
		return fCoreKey.getPrimeQ(buffer, offset);
	}

	public int getCrtCoefficient(byte[] buffer, int offset) throws CoreCryptoException {
		return fCoreKey.getCrtCoefficient(buffer, offset);
	}

	public int getPrivateExponent(byte[] buffer, int offset) throws CoreCryptoException {
		return fCoreKey.getPrivateExponent(buffer, offset);
	}

	public int getModulus(byte[] buffer, int offset) throws CoreCryptoException {
		return fCoreKey.getModulus(buffer, offset);
	}

	public void setPrimeExponentP(byte[] buffer, int offset, int length) throws CoreCryptoException {
		fCoreKey.setPrimeExponentP(buffer, offset, length);
	}

	public void setPrimeExponentQ(byte[] buffer, int offset, int length) throws CoreCryptoException {
		fCoreKey.setPrimeExponentQ(buffer, offset, length);
	}

	public void setPrimeP(byte[] buffer, int offset, int length) throws CoreCryptoException {
		fCoreKey.setPrimeP(buffer, offset, length);
	}

	public void setPrimeQ(byte[] buffer, int offset, int length) throws CoreCryptoException {
		fCoreKey.setPrimeQ(buffer, offset, length);
	}

	public void setCrtCoefficient(byte[] buffer, int offset, int length) throws CoreCryptoException {
		fCoreKey.setCrtCoefficient(buffer, offset, length);
	}

	public void setPrivateExponent(byte[] buffer, int offset, int length) throws CoreCryptoException {
		fCoreKey.setPrivateExponent(buffer, offset, length);
	}

	public void setModulus(byte[] buffer, int offset, int length) throws CoreCryptoException {
		// The copy serves only bitLen; on success the caller's original buffer range is what the
		// wrapped key stores or rejects.
		byte[] key = new byte[length];
		int keyLength;

		System.arraycopy(buffer, offset, key, 0, length);
		keyLength = bitLen(key);

		// 384 bits means exactly 48 bytes after leading zero bytes: 48 bytes starting non-zero
		// pass, while 47 significant bytes give 376 and code 259.
		if(keyLength != this.getSize()){
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		}
		fCoreKey.setModulus(buffer, offset, length);
	}

	public int getPrimeExponentPLength() throws CoreCryptoException {
		return fCoreKey.getPrimeExponentPLength();
	}

	public int getPrimeExponentQLength() throws CoreCryptoException {
		return fCoreKey.getPrimeExponentQLength();
	}

	public int getPrimePLength() throws CoreCryptoException {
		return fCoreKey.getPrimePLength();
	}

	public int getPrimeQLength() throws CoreCryptoException {
		return fCoreKey.getPrimeQLength();
	}

	public int getCrtCoefficientLength() throws CoreCryptoException {
		return fCoreKey.getCrtCoefficientLength();
	}

	public int getPrivateExponentLength() throws CoreCryptoException {
		return fCoreKey.getPrivateExponentLength();
	}

	public int getModulusLength() throws CoreCryptoException {
		return fCoreKey.getModulusLength();
	}

	// Bit length counted in whole bytes from the first non-zero byte
	private int bitLen( byte[] inBuff ){
		// Example: for 50 bytes whose first non-zero byte is at index 2, the result is (50 - 2) *
		// 8 = 384.
		int maxLen = inBuff.length;

		for(int i = 0; i < inBuff.length; i++){
			if(inBuff[i] != 0){
				return maxLen = ((maxLen - i) * 8);
			}
		}
		return 0;
	}
}
