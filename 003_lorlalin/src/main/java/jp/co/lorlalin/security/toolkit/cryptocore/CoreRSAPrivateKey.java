/*
 * An RSA private key made of a modulus and a private exponent, each copied through caller byte
 * buffers at an offset. CoreKeyPair pairs it with a public key only when its getType() is
 * TYPE_RSA_PRIVATE or TYPE_RSA_CRT_PRIVATE. Its getSize() must also equal the public key's.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public interface CoreRSAPrivateKey extends CorePrivateKey
{
	// Parameter: theBuff - the output buffer, theBuffOffs - the offset into output buffer
	// return value: the number of bytes stored into theBuff
	public int getPrivateExponent(byte[] theBuff, int theBuffOffs) throws CoreCryptoException;
	public int getModulus(byte[] theBuff, int theBuffOffs) throws CoreCryptoException;

	// Parameter: theBuff - the input buffer, theBuffOffs - the offset into input buffer, 
	//            theLen - the length of the key component
	public void setPrivateExponent(byte[] theBuff, int theBuffOffs, int theLen) throws CoreCryptoException;
	public void setModulus(byte[] theBuff, int theBuffOffs, int theLen) throws CoreCryptoException;

	// Return value: the length of the stored key compontent value in byte
	public int getPrivateExponentLength() throws CoreCryptoException;
	public int getModulusLength() throws CoreCryptoException;
}
