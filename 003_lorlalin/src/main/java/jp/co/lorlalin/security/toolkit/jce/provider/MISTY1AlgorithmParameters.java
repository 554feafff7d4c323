/*
 * MISTY1 parameters, which pass 8 to the shared SecretKeyAlgorithmParameters constructor.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

public class MISTY1AlgorithmParameters extends SecretKeyAlgorithmParameters {
    
    public MISTY1AlgorithmParameters() {
        super(8);
    }
}
