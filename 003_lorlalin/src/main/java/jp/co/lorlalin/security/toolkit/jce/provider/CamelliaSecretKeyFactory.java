/*
 * Converts Camellia keys between SecretKey objects and SecretKeySpec specs for the JCE
 * SecretKeyFactory framework. All three operations run the same checks in the same order. First,
 * the algorithm name must equal "Camellia" exactly, which is case-sensitive. Second, the encoded
 * form must be 16, 24 or 32 bytes long. Input that passes is wrapped again as a new SecretKeySpec
 * holding those bytes; input that fails raises the key-spec or key exception the method declares.
 * The class has no fields, so each call depends only on its arguments.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implementation of SecretKeyFactorySpi interface about Camellia algorithm.
 * 
 */
public final class CamelliaSecretKeyFactory extends SecretKeyFactorySpi {

    /**
     * Generate a secret key from a specification.
     * 
     * @param keySpec Key specification.
     * @return Secret key.
     * @throws InvalidKeySpecException If keySpec is invalid.
     */
    @Override
    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        byte[] buffer = null;
        short length = 0;
        SecretKeySpec sKeySpec = null;
        String algorithm = null;

        // Check whether keySpec is SecretKeySpec
        if (!(keySpec instanceof SecretKeySpec)) {
            // Only SecretKeySpec instances are accepted; any other KeySpec type is rejected before
            // its algorithm is read.
            throw new InvalidKeySpecException("Inappropriate key specification" + "Inappropriate key specification");
        }

        // Check whether algorithm matches
        algorithm = ((SecretKeySpec)keySpec).getAlgorithm();
        // The comparison is exact, so a spec named "camellia" or "CAMELLIA" is rejected.
        if (!(algorithm.equals("Camellia"))) {
            throw new InvalidKeySpecException("Inappropriate key specification");
        }
        buffer = ((SecretKeySpec)keySpec).getEncoded();

        // These lengths are the 128-, 192- and 256-bit sizes; a 20-byte key, for example, falls
        // through to the exception.
        if ((buffer.length == 16)) {
            length = 16;
        } else if ((buffer.length == 24)) {
            length = 24;
        } else if ((buffer.length == 32)) {
            length = 32;
        } else {
            throw new InvalidKeySpecException("Secret key has wrong size");
        }

        // length always equals buffer.length at this point, so the whole encoded array goes into
        // the new key.
        SecretKey key = new SecretKeySpec(buffer, 0, length, "Camellia");
        return key;
    }

    /**
     * Return the key's specification.
     * 
     * @param key Secret key.
     * @param keySpec Specification class type.
     * @return Key specification.
     * @throws InvalidKeySpecException If key and keySpec cannot be converted.
     */
    @Override
    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
        byte[] buffer = null;
        KeySpec result = null;
        short length = 0;
        String algorithm = null;

        // Check whether keySpec is SecretKeySpec
        if (!(SecretKeySpec.class.isAssignableFrom(keySpec))) {
            throw new InvalidKeySpecException("Inappropriate key format/algorithm");
        }

        // Check whether algorithm matches
        algorithm = key.getAlgorithm();
        if (!(algorithm.equals("Camellia"))) {
            throw new InvalidKeySpecException("Inappropriate key format/algorithm");
        }
        buffer = key.getEncoded();

        if ((buffer.length == 16)) {
            length = 16;
        } else if ((buffer.length == 24)) {
            length = 24;
        } else if ((buffer.length == 32)) {
            length = 32;
        } else {
            throw new InvalidKeySpecException("Secret key has wrong size");
        }
        // A new SecretKeySpec is built from the encoded bytes, even when key is already a
        // SecretKeySpec.
        KeySpec sp = new SecretKeySpec(buffer, 0, length, "Camellia");
        return sp;
    }

    /**
     * Translate a key by another factory.
     * 
     * @param key Secret key.
     * @return key SecretKeySpec object.
     * @throws InvalidKeyException if key cannot be translated.
     */
    @Override
    protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
        byte[] buffer = null;
        short length = 0;
        String algorithm = null;

        // Check whether algorithm matches
        algorithm = key.getAlgorithm();
        // The key's class is never checked, so any SecretKey implementation named "Camellia" can
        // be translated.
        if (!(algorithm.equals("Camellia"))) {
            throw new InvalidKeyException("Inappropriate key format/algorithm");
        }
        buffer = key.getEncoded();

        if ((buffer.length == 16)) {
            length = 16;
        } else if ((buffer.length == 24)) {
            length = 24;
        } else if ((buffer.length == 32)) {
            length = 32;
        } else {
            throw new InvalidKeyException("Secret key has wrong size");
        }

        // The result is always a SecretKeySpec under the same size rule as engineGenerateSecret,
        // so it is in the form this factory itself produces.
        SecretKey sKey = new SecretKeySpec(buffer, 0, length, "Camellia");
        return sKey;
    }

}
