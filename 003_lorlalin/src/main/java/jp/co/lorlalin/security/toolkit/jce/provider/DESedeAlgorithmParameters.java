package jp.co.lorlalin.security.toolkit.jce.provider;

/**
 * Implementation of AlgorithmParametersSpi interface about 3-DES algorithm.
 * 
 */
public class DESedeAlgorithmParameters extends SecretKeyAlgorithmParameters {

    /**
     * Constructor.
     */
    public DESedeAlgorithmParameters() {
        // 3-DES block size in bytes
        super(8);
    }

}
