/*
 * Combines the buffered block-cipher base with a core cipher fetched by numeric code. It reports a
 * distinct algorithm code and a fixed need for algorithm-specific parameters.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * DES CBC PKCS5/PKCS7padding cipher class.
 */
public class DESCBCPKCSpad extends BufferedSecretKeyBlockCipher {

    /**
     * Constructor.
     * 
     * @throws CoreCryptoException
     */
    public DESCBCPKCSpad() throws CoreCryptoException {
        // The engine code is 1201. Lookup errors come out of the constructor as
        // CoreCryptoException.
        super(CoreCipher.getInstance(CoreCipher.ALG_UNBUFF_DES_CBC_PKCS));
    }

    // //////////////////
    // Public methods //
    // //////////////////
    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher#getAlgorithm()
     */
    public short getAlgorithm() {
        // This reported value, 1057, is the same code that PBEPKCSv20NONEHmacSHA1AndDES passes to
        // CoreCipher.getInstance.
        return 1057;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher#isRequireAlgorithmSpecificParameter()
     */
    public boolean isRequireAlgorithmSpecificParameter() {
        return true;
    }
}
