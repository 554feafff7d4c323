/*
 * Puts a core cipher, looked up by numeric code, behind BufferedSecretKeyBlockCipher. It answers
 * with a separate algorithm code and a constant requirement for algorithm-specific parameters.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Camellia128 CBC Nopadding cipher class.
 */
public final class Camellia128CBCNopad extends BufferedSecretKeyBlockCipher {

    /**
     * Constructor.
     * 
     * @throws CoreCryptoException
     */
    public Camellia128CBCNopad() throws CoreCryptoException {
        // The code 5296 selects the engine that does the block work. CoreCryptoException from the
        // lookup is passed straight on.
        super(CoreCipher.getInstance(CoreCipher.ALG_UNBUFF_CAMELLIA128_CBC_NOPAD));
    }

    // ///////////////////
    // Public methods //
    // ///////////////////
    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher#getAlgorithm()
     */
    public short getAlgorithm() {
        // This self-reported identifier is deliberately distinct from the getInstance code, so
        // code that compares algorithms must use this value.
        return 5152;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher#isRequireAlgorithmSpecificParameter()
     */
    public boolean isRequireAlgorithmSpecificParameter() {
        return true;
    }
}
