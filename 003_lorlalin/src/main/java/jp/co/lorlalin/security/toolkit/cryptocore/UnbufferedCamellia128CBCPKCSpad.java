/*
 * Provides Camellia-128 CBC with padding through the parent class, which combines a CoreCipher
 * instance with a SecretKeyPadding instance.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

public class UnbufferedCamellia128CBCPKCSpad extends PaddedSecretKeyBlockCipher {
	public UnbufferedCamellia128CBCPKCSpad() throws CoreCryptoException{
		super(CoreCipher.getInstance(CoreCipher.ALG_UNBUFF_CAMELLIA128_CBC_NOPAD),
			  SecretKeyPadding.getInstance((short)32));
	}
	
	/**
	 * This returns its own identifier, not the one passed to CoreCipher.getInstance.
	 */
	public short getAlgorithm(){ 
		return 5154;
	}
	
	public boolean isRequireAlgorithmSpecificParameter() {
		return true;
	}
}
