/*
 * Generates random Camellia secret keys for the JCE KeyGenerator framework. Every init path
 * funnels into engineInitCore, which checks the size, wraps the caller's SecureRandom and asks the
 * core builder for a key object of that bit length. The constructor runs it at 128 bits, so
 * generation works without an explicit init. engineGenerateKey then fills that core key from the
 * wrapped random source, copies the bytes into a buffer sized from the key's bit length and wraps
 * them in a SecretKeySpec. The fCoreKey and fCoreRandom fields keep the state of the latest init
 * and are read by every later generate call.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCamelliaKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRandomData;
import jp.co.lorlalin.security.toolkit.util.CoreSecureRandom;

/**
 * Implementation of KeyGeneratorSpi interface about Camellia algorithm.
 * 
 */
public final class CamelliaKeyGenerator extends KeyGeneratorSpi {

    /**
     * Instance of builder.
     */
    private CoreKeyBuilder fCoreBuilder;

    /**
     * Instance of key module.
     */
    private CoreCamelliaKey fCoreKey;

    /**
     * Instance of random number generator.
     */
    private CoreRandomData fCoreRandom;

    /**
     * Constructor.
     */
    public CamelliaKeyGenerator() {
        fCoreBuilder = new CoreKeyBuilder();
        fCoreKey = null;
        fCoreRandom = null;
        // Default init with a fresh SecureRandom, so fCoreKey and fCoreRandom are set before
        // engineGenerateKey dereferences them, even if the caller never calls init.
        engineInitCore(null, 128, new SecureRandom());
    }

    /**
     * Engine init.
     * 
     * @param params Algorithm parameter specification.
     * @param keysize Length.
     * @param random Random number generator.
     */

    private void engineInitCore(AlgorithmParameterSpec params, int keysize, SecureRandom random) {
        short size = 0;
        short messageDetail = 0;

        // Parameter specifications are not supported
        if (params != null) {
            // Any non-null spec ends here, including calls through engineInit(params, random), so
            // that path raises this unchecked exception.
            throw new InvalidParameterException("Invalid parameter");
        }

        // Check for wrong keysize
        if (keysize == 128) {
            // Only 128, 192 and 256 bits pass; each fits in a short, so the narrowing keeps the
            // value.
            size = 128;
        } else if (keysize == 192) {
            size = 192;
        } else if (keysize == 256) {
            size = 256;
        } else {
            throw new InvalidParameterException();
        }

        // The random wrapper is replaced before the key is built, so if buildKey fails,
        // fCoreRandom already holds the new source while fCoreKey keeps its previous value.
        fCoreRandom = new CoreSecureRandom(random);

        // Create the key (key type 20 is Camellia)
        try {
            fCoreKey = (CoreCamelliaKey)fCoreBuilder.buildKey(CoreKeyBuilder.TYPE_CAMELLIA, size);
        } catch (CoreCryptoException e) {
            messageDetail = e.getReason();
            // Builder reason codes are mapped to messages: 257 and 259 become invalid type and
            // length, 0 a general error, and any other code is passed on in the message text.
            if (messageDetail == 257) {
                throw new InvalidParameterException("Invalid key type");
            } else if (messageDetail == 259) {
                throw new InvalidParameterException("Invalid key length");
            } else if (messageDetail == 0) {
                throw new NullPointerException("general error");
            } else {
                throw new NullPointerException("Core crypto error:" + messageDetail);
            }
        }
    }

    /**
     * Engine init.
     * 
     * @param random Random number generator.
     */
    @Override
    protected void engineInit(SecureRandom random) {
        engineInitCore(null, 128, random);
    }

    /**
     * Engine init.
     * 
     * @param params Parameter specification.
     * @param random Random number generator.
     * @throws InvalidAlgorithmParameterException If params has wrong settings.
     */
    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        // The key size is fixed at 128 here; params is only checked for being null.
        engineInitCore(params, 128, random);
    }

    /**
     * Engine init.
     * 
     * @param keysize Length of key.
     * @param random Random number generator.
     */
    @Override
    protected void engineInit(int keysize, SecureRandom random) {
        engineInitCore(null, keysize, random);
    }

    /**
     * Generate a key.
     * 
     * @return Secret key.
     */
    @Override
    protected SecretKey engineGenerateKey() {
        byte[] buffer = null;
        short size = 0;
        short messageDetail = 0;

        // Generate a key to a byte buffer
        size = fCoreKey.getSize();
        // Bits to bytes: 128 gives 16, 192 gives 24 and 256 gives 32.
        buffer = new byte[size / 8];
        try {
            // New key material is drawn from fCoreRandom on every call, so repeated calls after
            // one init give separate keys of the same size.
            fCoreKey.generateKey(fCoreRandom);
        } catch (CoreCryptoException e) {
            throw new NullPointerException("Fail in generating key");
        }
        try {
            // Copies the key bytes into buffer starting at offset 0; the reason codes below are
            // mapped the same way as in engineInitCore.
            fCoreKey.getKey(buffer, 0);
        } catch (CoreCryptoException e) {
            messageDetail = e.getReason();
            if (messageDetail == 2) {
                throw new IllegalStateException("Not initialized");
            } else if (messageDetail == 518) {
                throw new NullPointerException("Short out buffer");
            } else if (messageDetail == 517) {
                throw new NullPointerException("Null out buffer");
            } else {
                throw new NullPointerException("Core crypto error:" + messageDetail);
            }
        }

        // The algorithm name matches the exact "Camellia" string that CamelliaSecretKeyFactory
        // requires.
        SecretKey key = new SecretKeySpec(buffer, "Camellia");
        return key;
    }
}
