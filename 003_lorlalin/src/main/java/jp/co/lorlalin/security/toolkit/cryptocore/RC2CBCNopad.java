/*
 * Wraps the CoreCipher obtained for identifier 8624 in BufferedSecretKeyBlockCipher. getAlgorithm
 * reports a separate identifier for the wrapper. Because isRequireAlgorithmSpecificParameter
 * returns true, an IV must come through the init overloads that take parameter data.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Implementation of <code>RC2</code> blockcipher with <code>CBC</code> mode without padding.
 *
 */
public final class RC2CBCNopad extends BufferedSecretKeyBlockCipher {

	/**
	 * Public constructor receives no parameters. <P>
	 * This algorithm requires algorithm specific parameters (IV value).
	 * @ensures the instance of class RC2CBCNopad is created.
	 * @throws CoreCryptoException when an internal error occurred.
	 */
	public RC2CBCNopad() throws CoreCryptoException {
		// The identifier given to getInstance differs from the one getAlgorithm returns.
		super( CoreCipher.getInstance( CoreCipher.ALG_UNBUFF_RC2_CBC_NOPAD ) );
	}

	/**
	 * Returns the algorithm identifier.
	 * @return returns the identifier of the algorithm.
	 */
	public short getAlgorithm() {
		return 8480;
	}

	/**
	 * This algorithm requires algorithm specific parameters (IV value). Therefore the value returned by this method is true.
	 * @return the value is always true.
	 */
	public boolean isRequireAlgorithmSpecificParameter() {
		return true;
	}
}
