/*
 * Sets up Camellia algorithm parameters with a 16-byte block size.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

public class CamelliaAlgorithmParameters extends SecretKeyAlgorithmParameters {

	public CamelliaAlgorithmParameters() {

		// Camellia block size in bytes
		super(16);
	}
}
