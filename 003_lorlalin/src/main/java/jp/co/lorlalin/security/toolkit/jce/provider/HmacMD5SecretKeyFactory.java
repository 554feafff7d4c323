/*
 * Converts HMAC-MD5 key material between SecretKeySpec and SecretKey forms for the JCE
 * SecretKeyFactory framework. Each method requires the algorithm name to be exactly "HmacMD5",
 * reads the encoded bytes and wraps them in a new SecretKeySpec. Unlike the DESede factory, no
 * fixed length is enforced. The methods keep no state.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5 SecretKey factory.
 */
public final class HmacMD5SecretKeyFactory extends SecretKeyFactorySpi {

    /**
     * Constructor
     */
    public HmacMD5SecretKeyFactory() {
    }

    /**
     * Convert SecretKeySpec instance to SecretKey instance.
     */
    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        byte[] buffer = null;
        short length = 0;

        String algorithm = null;

        // Input is read as a SecretKeySpec, and its algorithm name is compared case-sensitively
        // with "HmacMD5".
        algorithm = ((SecretKeySpec)keySpec).getAlgorithm();
        if(algorithm.equals("HmacMD5") == false) {
            // Bad SecretKeySpec.
            throw new InvalidKeySpecException("Inappropriate key specification");
        }

        buffer = ((SecretKeySpec)keySpec).getEncoded();
        // Any non-empty key is accepted whatever its length, matching HmacMD5Mac, which builds a
        // core key for any length.
        if(buffer.length < 1) {
            // Bad byte size.
            throw new InvalidKeySpecException("Secret key has wrong size");
        }

        return new SecretKeySpec(buffer, "HmacMD5");
    }

    /**
     * Convert SecretKey instance to SecretKeySpec instance.
     */
    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {

        byte[] buffer = null;
        short length = 0;

        String algorithm = null;

        // Only SecretKeySpec or a subclass of it may be requested; the class test runs before the
        // key itself is looked at.
        if(SecretKeySpec.class.isAssignableFrom(keySpec) == false) {
            // keySpec is not SecretKeySpec instance.
            throw new InvalidKeySpecException("Inappropriate key format/algorithm");
        }

        algorithm = key.getAlgorithm();
        if(algorithm.equals("HmacMD5") == false) {
            // Bad SecretKey.
            throw new InvalidKeySpecException("Inappropriate key specification");
        }

        buffer = key.getEncoded();
        if(buffer.length < 1) {
            // Bad byte size.
            throw new InvalidKeySpecException();
        }

        // The returned spec is a new SecretKeySpec over the key's encoded bytes, tagged HmacMD5
        // whatever the source key's class.
        return   new SecretKeySpec(buffer, "HmacMD5");
    }

    /**
     * Convert foreign SecretKey instance to SecretKeySpec instance.
     */
    protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {

        byte[] buffer = null;
        String algorithm = null;

        algorithm = key.getAlgorithm();
        if(algorithm.equals("HmacMD5") == false) {
            // Bad SecretKey.
            throw new InvalidKeyException("Inappropriate key specification");
        }

        buffer = key.getEncoded();
        if(buffer.length < 0) {
            // Bad byte size.
            throw new InvalidKeyException("Cannot translate key");
        }

        // Failures here use InvalidKeyException, as translateKey requires; the foreign key becomes
        // a SecretKeySpec tagged HmacMD5.
        return new SecretKeySpec(buffer, "HmacMD5");
    }
}
