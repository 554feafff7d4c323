/*
 * Turns three-key DESede key material into SecretKey objects and back for the JCE SecretKeyFactory
 * framework. Each method reads raw bytes from the supplied spec or key. It requires the algorithm
 * name to be exactly "DESede" and the byte count to be exactly 24, then wraps the bytes in a new
 * SecretKeySpec or DESedeKeySpec. No state is kept between calls, so the methods can be called in
 * any order.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES SecretKey factory.
 */
public final class DESedeSecretKeyFactory extends SecretKeyFactorySpi {

    /**
     * Constructor
     */
    public DESedeSecretKeyFactory() {
    }

    /**
     * Convert SecretKeySpec instance to SecretKey instance.
     */
    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        byte[] buffer = new byte[24];
        SecretKeySpec sKeySpec = null;
        String algorithm = null;

        // DESedeKeySpec input needs no algorithm check; its getKey supplies the 24 key bytes.
        if(keySpec instanceof DESedeKeySpec) {
            buffer = ((DESedeKeySpec)keySpec).getKey();
        } else if(keySpec instanceof SecretKeySpec) {

            algorithm = ((SecretKeySpec)keySpec).getAlgorithm();
            // A SecretKeySpec is accepted only when its algorithm name matches "DESede" exactly,
            // case included, because String.equals is used.
            if(algorithm.equals("DESede") == false) {
                // Bad SecretKeySpec.
                throw new InvalidKeySpecException("Inappropriate key specification");
            }

            buffer = ((SecretKeySpec)keySpec).getEncoded();
        } else {
            throw new InvalidKeySpecException("Inappropriate key specification");
        }

        // Both accepted spec types must yield exactly 24 bytes, which is three 8-byte DES keys;
        // the bytes are wrapped as they are, with no parity change.
        if(buffer.length != 24) {
            // Wrong Key size
            throw new InvalidKeySpecException("Wrong size");
        }

        sKeySpec = new SecretKeySpec(buffer, "DESede");
        
        return sKeySpec;
    }

    /**
     * Convert SecretKey instance to SecretKeySpec instance.
     */
    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
        byte[] buffer = new byte[24];

        KeySpec result = null;
        String algorithm = null;

        // The two empty branches only let DESedeKeySpec and SecretKeySpec (or their subclasses)
        // through; every other requested class is rejected before the key is examined.
        if(DESedeKeySpec.class.isAssignableFrom(keySpec)) {

        } else if(SecretKeySpec.class.isAssignableFrom(keySpec)) {

        } else {
            throw new InvalidKeySpecException();
        }

        algorithm = key.getAlgorithm();

        if(algorithm.equals("DESede") == false) {
            // Bad Key instance.
            throw new InvalidKeySpecException("Inappropriate key format/algorithm");
        }

        buffer = key.getEncoded();
        if(buffer.length != 24) {
            // Wrong Key size
            throw new InvalidKeySpecException("Wrong size");
        }

        // The requested class picks the output type. The DESedeKeySpec constructor declares
        // InvalidKeyException, which is turned into InvalidKeySpecException to fit this method's
        // signature.
        if(DESedeKeySpec.class.isAssignableFrom(keySpec)) {

            try {
                result = new DESedeKeySpec(buffer);
            } catch (InvalidKeyException e) {
                throw new InvalidKeySpecException();
            }

        } else {
            
            result = new SecretKeySpec(buffer, "DESede");
        }

        return result;
    }

    /**
     * Convert foreign SecretKey instance to SecretKeySpec instance.
     */
    protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
        byte[] buffer = new byte[24];
        String algorithm = null;

        algorithm = key.getAlgorithm();
        if(algorithm.equals("DESede") == false) {
            // Bad Key instance.
            throw new InvalidKeyException("Inappropriate key format/algorithm");
        }

        buffer = key.getEncoded();
        if(buffer.length != 24) {
            // Wrong Key size
            throw new InvalidKeyException("Cannot translate key");
        }

        // Unlike the other methods, failures here raise InvalidKeyException, as translateKey
        // requires; the result holds bytes 0 to 23 of the foreign key's encoding.
        return new SecretKeySpec(buffer, 0, 24, "DESede");
    }
}
