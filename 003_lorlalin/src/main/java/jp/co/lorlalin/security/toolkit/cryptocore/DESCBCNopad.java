/*
 * Places BufferedSecretKeyBlockCipher over a core cipher obtained by numeric code. It returns its
 * own algorithm code and always signals a need for algorithm-specific parameters.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * DES CBC Nopadding cipher class.
 */
public final class DESCBCNopad extends BufferedSecretKeyBlockCipher {

    /**
     * Constructor.
     * 
     * @throws CoreCryptoException
     */
    public DESCBCNopad() throws CoreCryptoException {
        // Code 1200 picks the engine. A CoreCryptoException from getInstance stops construction.
        super(CoreCipher.getInstance(CoreCipher.ALG_UNBUFF_DES_CBC_NOPAD));
    }

    // ///////////////////
    // Public methods //
    // ///////////////////
    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher#getAlgorithm()
     */
    public short getAlgorithm() {
        // This reported code differs from the engine code. PBEPKCSv20NONEHmacSHA1AndDES in this
        // package looks up an engine by 1057, which is the value DESCBCPKCSpad reports.
        return 1056;
    }

    /**
     * @see jp.co.lorlalin.security.toolkit.cryptocore.CoreCipher#isRequireAlgorithmSpecificParameter()
     */
    public boolean isRequireAlgorithmSpecificParameter() {
        return true;
    }
}
