/*
 * Adds the CRT components of an RSA private key to the modulus and exponent that CoreRSAPrivateKey
 * already exposes. Each component is read into or written from a caller buffer at an offset, in
 * the same way as the parent's modulus and exponent accessors. The matching Length methods let a
 * caller size the output buffer before reading a component. CoreKeyBuilder builds this kind of key
 * for TYPE_RSA_CRT_PRIVATE, and CoreKeyPair maps that type to ALG_RSA_CRT.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public interface CoreRSAPrivateCrtKey extends CoreRSAPrivateKey
{
	// Get methods
	public int getPrimeExponentP(byte[] theBuff, int theBuffOffs) throws CoreCryptoException;
	public int getPrimeExponentQ(byte[] theBuff, int theBuffOffs) throws CoreCryptoException;
	public int getPrimeP(byte[] theBuff, int theBuffOffs) throws CoreCryptoException;
	public int getCrtCoefficient(byte[] theBuff, int theBuffOffs) throws CoreCryptoException;
	public int getPrimeQ(byte[] theBuff, int theBuffOffs) throws CoreCryptoException;

	// Set methods
	public void setPrimeExponentP(byte[] theBuff, int theBuffOffs, int theLen) throws CoreCryptoException;
	public void setPrimeExponentQ(byte[] theBuff, int theBuffOffs, int theLen) throws CoreCryptoException;
	public void setPrimeP(byte[] theBuff, int theBuffOffs, int theLen) throws CoreCryptoException;
	public void setPrimeQ(byte[] theBuff, int theBuffOffs, int theLen) throws CoreCryptoException;
	public void setCrtCoefficient(byte[] theBuff, int theBuffOffs, int theLen) throws CoreCryptoException;

	// Get the length of the stored key compontent values
	public int getPrimeExponentPLength() throws CoreCryptoException;
	public int getPrimeExponentQLength() throws CoreCryptoException;
	public int getPrimePLength() throws CoreCryptoException;
	public int getPrimeQLength() throws CoreCryptoException;
	public int getCrtCoefficientLength() throws CoreCryptoException;
}
