/*
 * An RSA public key made of a modulus and a public exponent, each copied through caller byte
 * buffers at an offset. CoreKeyPair requires its getType() to be TYPE_RSA_PUBLIC and its getSize()
 * to equal that of the private key.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public interface CoreRSAPublicKey extends CorePublicKey
{
	// Parameter: theBuff - the output buffer, theBuffOffs - the offset into output buffer
	// return value: the number of bytes stored into theBuff
	public int getPublicExponent(byte[] theBuff, int theBuffOffs) throws CoreCryptoException;
	public int getModulus(byte[] theBuff, int theBuffOffs) throws CoreCryptoException;

	// Parameter: theBuff - the input buffer, theBuffOffs - the offset into input buffer, 
	//            theLen - the length of the key component
	public void setPublicExponent(byte[] theBuff, int theBuffOffs, int theLen) throws CoreCryptoException;
	public void setModulus(byte[] theBuff, int theBuffOffs, int theLen) throws CoreCryptoException;

	// Return value: the length of the stored key compontent value in byte
	public int getPublicExponentLength() throws CoreCryptoException;
	public int getModulusLength() throws CoreCryptoException;
}
