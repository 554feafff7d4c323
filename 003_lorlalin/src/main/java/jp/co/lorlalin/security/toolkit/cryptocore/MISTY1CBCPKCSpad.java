/*
 * Wraps the CoreCipher obtained for identifier 4289 in BufferedSecretKeyBlockCipher. getAlgorithm
 * reports its own identifier, and because an IV is required, init must receive parameter data.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Implementation of <code>MISTY1</code> blockcipher with <code>CBC</code> mode and <code>PKCS#5</code> padding mode.
 *
 */
public class MISTY1CBCPKCSpad extends BufferedSecretKeyBlockCipher {

	/**
	 * Public constructor receives no parameters. <P>
	 * This algorithm requires algorithm specific parameters (IV value).
	 * @ensures the instance of class MISTY1CBCPKCSpad is created
	 * @throws CoreCryptoException exception is thrown when an internal error occurred.
	 */
	public MISTY1CBCPKCSpad() throws CoreCryptoException {
		super( CoreCipher.getInstance( CoreCipher.ALG_UNBUFF_MISTY1_CBC_PKCS ) );

	}

	/**
	 * This identifier names the wrapper and is not the one passed to getInstance.
	 */
	public short getAlgorithm() {
		return 4129;
	}

	/**
	 * This algorithm requires algorithm specific parameters (IV value). Therefore the value returned by this method is true.
	 * @return the value is always true.
	 */	
	public boolean isRequireAlgorithmSpecificParameter() {
		return true;
	}
}
