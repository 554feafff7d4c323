/*
 * Layers the buffered block-cipher logic over a core cipher fetched by numeric code. It reports a
 * separate algorithm code and always asks for algorithm-specific parameters.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Camellia128 CBC PKCS5/PKCS7padding cipher class.
 */
public class Camellia128CBCPKCSpad extends BufferedSecretKeyBlockCipher {

    /**
     * Constructor.
     * 
     * @throws CoreCryptoException
     */
    public Camellia128CBCPKCSpad() throws CoreCryptoException {
        // Looks up the engine once with code 5298. A lookup failure aborts construction with
        // CoreCryptoException.
        super(CoreCipher.getInstance(CoreCipher.ALG_UNBUFF_CAMELLIA128_CBC_PKCS));
    }

    // //////////////////
    // Public methods //
    // //////////////////
    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher#getAlgorithm()
     */
    public short getAlgorithm() {
        // The reported algorithm code, 5154, is not the same number as the engine code handed to
        // getInstance.
        return 5154;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher#isRequireAlgorithmSpecificParameter ()
     */
    public boolean isRequireAlgorithmSpecificParameter() {
        return true;
    }
}
