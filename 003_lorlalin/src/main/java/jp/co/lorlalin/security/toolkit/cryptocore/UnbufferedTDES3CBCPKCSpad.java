/*
 * Combines core cipher 1712 with padding scheme 32 through PaddedSecretKeyBlockCipher, reports
 * algorithm code 1569, and requires an algorithm-specific parameter at init.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
	Triple DES in CBC mode with PKCS padding.
*/
public class UnbufferedTDES3CBCPKCSpad extends PaddedSecretKeyBlockCipher {

	public UnbufferedTDES3CBCPKCSpad() throws CoreCryptoException {
		super(
			CoreCipher.getInstance(CoreCipher.ALG_UNBUFF_DES_EDE3_CBC_NOPAD),
			SecretKeyPadding.getInstance((short) 32));
	}

	public short getAlgorithm() {
		return 1569;
	}

	/**
	Whether an algorithm-specific parameter must be supplied at init.
	*/
	public boolean isRequireAlgorithmSpecificParameter() {
		return true;
	}
}
