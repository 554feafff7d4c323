package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * TripleDES encryption CBC mode without padding Cipher. <br>
 * This classes instantiates {@link CoreCipher} by TripleDES algorithm,
 * CBC operation mode, and no padding; thus, the input data length is 
 * required to be multiple numbers of block size, and no padding will be
 * applied.  
 */
public final class TDES3CBCNopad extends BufferedSecretKeyBlockCipher {

    /**
     * This is the constructor for TDES3CBCNopad class. <br>
     */
    public TDES3CBCNopad() throws CoreCryptoException {
	super
	(CoreCipher.getInstance(CoreCipher.ALG_UNBUFF_DES_EDE3_CBC_NOPAD));
    }

    public short getAlgorithm() {
	return 1568;
    }
    
    public boolean isRequireAlgorithmSpecificParameter() {
	return true;
    }
}
