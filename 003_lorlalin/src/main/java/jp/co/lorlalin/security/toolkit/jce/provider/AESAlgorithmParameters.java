/*
 * Sets up AES algorithm parameters with a 16-byte block size.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

public class AESAlgorithmParameters extends SecretKeyAlgorithmParameters {

	public AESAlgorithmParameters() {

		// AES block size in bytes
		super(16);
	}
}
