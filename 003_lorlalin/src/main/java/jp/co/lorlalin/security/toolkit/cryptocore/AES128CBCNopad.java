/*
 * Wraps a core cipher, chosen by numeric code, in BufferedSecretKeyBlockCipher. It reports its own
 * algorithm code and always says it needs algorithm-specific parameters.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * AES128 CBC Nopadding cipher class.
 */
public final class AES128CBCNopad extends BufferedSecretKeyBlockCipher {

    /**
     * Constructor.
     * 
     * @throws CoreCryptoException
     */
    public AES128CBCNopad() throws CoreCryptoException {
        // The getInstance code picks the underlying engine. A failure there comes out of this
        // constructor as CoreCryptoException.
        super(CoreCipher.getInstance(CoreCipher.ALG_UNBUFF_AES128_CBC_NOPAD));
    }

    // //////////////////
    // Public methods //
    // //////////////////
    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher#getAlgorithm()
     */
    public short getAlgorithm() {
        // This is the identifier reported to callers, and it is not the code given to getInstance
        // above, so the two are not interchangeable.
        return 32;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher#isRequireAlgorithmSpecificParameter()
     */
    public boolean isRequireAlgorithmSpecificParameter() {
        return true;
    }
}
