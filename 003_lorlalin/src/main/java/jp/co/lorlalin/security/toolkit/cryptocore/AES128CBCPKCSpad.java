/*
 * Builds a buffered block cipher over a core cipher fetched by numeric code. It exposes a separate
 * algorithm code and a fixed demand for algorithm-specific parameters.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * AES128 CBC PKCS5/PKCS7padding cipher class.
 */
public class AES128CBCPKCSpad extends BufferedSecretKeyBlockCipher {

    /**
     * Constructor.
     * 
     * @throws CoreCryptoException
     */
    public AES128CBCPKCSpad() throws CoreCryptoException {
        // The engine is looked up once, at construction. If getInstance throws
        // CoreCryptoException, no object is created.
        super(CoreCipher.getInstance(CoreCipher.ALG_UNBUFF_AES128_CBC_PKCS));
    }

    // //////////////////
    // Public methods //
    // //////////////////
    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher#getAlgorithm()
     */
    public short getAlgorithm() {
        // This code is what the object reports about itself, and it differs from the 178 passed to
        // getInstance.
        return 34;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher#isRequireAlgorithmSpecificParameter()
     */
    public boolean isRequireAlgorithmSpecificParameter() {
        return true;
    }
}
