/*
 * Wraps a CRT private key obtained from CoreKeyBuilder and forwards every call to it, except that
 * getSize is fixed at 2048 and setModulus first checks the measured length of the input against
 * that size. All key material and the initialized state live in the wrapped key, so clearKey,
 * isInitialized and the length queries report its state.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public class RSA2048CRTPrivateKeyImpl implements CoreRSAPrivateCrtKey
{
	/**
	 * Created once in the constructor and never reassigned; every method here relies on it being
	 * non-null.
	 */
	private CoreRSAPrivateCrtKey fCoreKey;

	public RSA2048CRTPrivateKeyImpl() throws CoreCryptoException {
		// A CoreCryptoException from buildKey propagates out of the constructor; the cast fails at
		// runtime if the built key is not a CoreRSAPrivateCrtKey.
		fCoreKey = (CoreRSAPrivateCrtKey)CoreKeyBuilder.buildKey(
			(byte)65 , (short)0);
	}

	public void clearKey() {
		fCoreKey.clearKey();
	}

	public short getSize() {
		return 2048;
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
		// The copy is only measured; the wrapped key receives the caller's original range. A
		// negative length or a range past the buffer's end fails with a runtime exception, not
		// CoreCryptoException.
		byte[] key = new byte[length];
		int keyLength;

		System.arraycopy(buffer, offset, key, 0, length);
		keyLength = bitLen(key);

		// With 256 bytes whose first byte is non-zero the measure is 2048 and the value is
		// accepted; one leading zero byte gives 2040 and code 259.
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
		// Example: bytes 00 00 7F FF give (4 - 2) * 8 = 16; an empty or all-zero array gives 0.
		int maxLen = inBuff.length;

		for(int i = 0; i < inBuff.length; i++){
			if(inBuff[i] != 0){
				return maxLen = ((maxLen - i) * 8);
			}
		}
		return 0;
	}
}
