/*
 * Wraps the CoreCipher obtained for identifier 4288 in BufferedSecretKeyBlockCipher. getAlgorithm
 * reports a different identifier for the wrapper. isRequireAlgorithmSpecificParameter returns
 * true, so callers must supply an IV through the init overloads that take parameter data.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Implementation of <code>MISTY1</code> blockcipher with <code>CBC</code> mode without padding.
 *
 */
public final class MISTY1CBCNopad extends BufferedSecretKeyBlockCipher {

	/**
	 * Public constructor receives no parameters. <P>
	 * This algorithm requires algorithm specific parameters (IV value).
	 * @ensures the instance of class MISTY1CBCNopad is created.
	 * @throws CoreCryptoException exception is thrown when an internal error occurred.
	 */
	public MISTY1CBCNopad() throws CoreCryptoException {
		// The identifier given to getInstance differs from the one getAlgorithm returns.
		super( CoreCipher.getInstance( CoreCipher.ALG_UNBUFF_MISTY1_CBC_NOPAD ) );
	}

	/**
	 * Returns the algorithm identifier.
	 * @return returns the identifier of the algorithm.
	 */
	public short getAlgorithm() {
		return 4128;
	}

	/**
	 * This algorithm requires algorithm specific parameters (IV value). Therefore the value returned by this method is true.
	 * @return the value is always true.
	 */
	public boolean isRequireAlgorithmSpecificParameter() {
		return true;
	}
}
