/*
 * Generates random 128-bit MISTY1 secret keys as a JCE KeyGeneratorSpi. Every init path goes
 * through engineInitCore. That method accepts only a null parameter spec and a 128-bit size, wraps
 * the given SecureRandom for the core, and builds a new core key object. engineGenerateKey fills
 * that core key from the wrapped random source, copies its 16 bytes out, and returns them as a
 * MISTY1 SecretKeySpec. The constructor runs a default init, so a key can be generated before any
 * engineInit call.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreMISTY1Key;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRandomData;
import jp.co.lorlalin.security.toolkit.util.CoreSecureRandom;

public final class MISTY1KeyGenerator
        extends KeyGeneratorSpi {

    private CoreKeyBuilder fCoreBuilder = null;
    private CoreMISTY1Key fCoreKey = null;
    private CoreRandomData fCoreRandom = null;

    public MISTY1KeyGenerator()
            {
        // The builder is created once and reused by every init; fCoreKey and fCoreRandom get their
        // first values from the default init at the end of the constructor.
        fCoreBuilder = new CoreKeyBuilder();
        fCoreKey = null;
        fCoreRandom = null;
        // Sets a default random number generator and key size:
        engineInitCore(null, 128, new SecureRandom());
    }

    /**
     * Parameter and size checks run before any field changes, so a rejected call such as keysize
     * 192 or any non-null spec leaves the previous setup usable.
     */
    private void engineInitCore(AlgorithmParameterSpec params, int keysize, SecureRandom random)
        throws InvalidParameterException {
     short messageDetail = 0;
        // Default parameter values used from key generation
        if (params != null) {
            throw new InvalidParameterException("Invalid parameter");
        }
        if (keysize != 128) {
            // Only 128-bit key length is supported
            throw new InvalidParameterException("Invalid key size");
        }

        // fCoreRandom is replaced before the key is built, so if the build fails, the new random
        // source ends up paired with the previous core key object.
        fCoreRandom = new CoreSecureRandom(random);
        try {
            // Create the CoreMISTY1Key for key generation by the core key builder.
            fCoreKey = (CoreMISTY1Key)(fCoreBuilder.buildKey(CoreKeyBuilder.TYPE_MISTY1, CoreKeyBuilder.LEN_MISTY1));
        } catch (CoreCryptoException e) {
            // Builder reasons 257 and 259 become InvalidParameterException; any other reason
            // becomes NullPointerException carrying the reason code.
            messageDetail = e.getReason();
            if (messageDetail == 257) {
            throw new InvalidParameterException("Invalid key type");}
            else if (messageDetail == 259) {
            throw new InvalidParameterException("Invalid key length");}
            else if (messageDetail == 0) {
                // needs more better way to detailed description
            throw new NullPointerException("general error");}
            else {
            throw new NullPointerException("Core crypto error:"+messageDetail);
            }
        }
    }

    /**
     * Initializes this KeyGenerator. Uses a default key size of
     * 128 bits.
     *
     * @param random A source of randomness to use for key generation.
     */
    protected void engineInit(SecureRandom random)
    {
        engineInitCore(null, 128, random);
    }

    /**
     * Initializes this KeyGenerator.
     *
     * @param params The AlgorithmParameterSpec structure to use for key generation.
     * @param random A source of randomness to use for key generation.
     * @exception InvalidAlgorithmParameterException if the
     * parameters in the <code>params</code> parameter are
     * invalid or unsupported.
     */
    protected void engineInit(AlgorithmParameterSpec params,
                                 SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
            // The size is always 128 here, so whether the call succeeds depends only on params
            // being null.
            engineInitCore(params, 128, random);
    }

    /**
     * Initializes this KeyGenerator.
     *
     * @param keysize The desired keysize for the key to be generated
     * @param random A source of randomness to use for key generation.
     */
    protected void engineInit(int keysize, SecureRandom random)
    {
        // keysize is in bits, and only 128 passes engineInitCore.
        engineInitCore(null, keysize, random);
    }


    /**
     * Generates a secret key.
     *
     * @return The newly generated secret key.
     */
    protected SecretKey engineGenerateKey()
    {

        byte[] buffer = null;
        short messageDetail = 0;

        //Get the buffer size
        buffer = new byte[16];

        try {
            // Each call draws new key material into the single shared fCoreKey, so two calls give
            // independent keys drawn from the same random source.
            fCoreKey.generateKey(fCoreRandom);
        } catch (CoreCryptoException e) {
            throw new ProviderException("InternalError: Core Crypto Error");
        }
        try {
            // Copies the key out into the 16-byte buffer (128 bits); reason 2 means the core key
            // holds no key, and 517 and 518 concern the output buffer.
            fCoreKey.getKey(buffer, 0);

        } catch (CoreCryptoException e) {
            messageDetail = e.getReason();
            if (messageDetail == 2) {
            throw new IllegalStateException("Not initialized");}
            else if (messageDetail == 518) {
            throw new NullPointerException("Short out buffer");}
            else if (messageDetail == 517) {
            throw new NullPointerException("Null out buffer");}
            else {
            throw new NullPointerException("Core crypto error:"+messageDetail);
            }
        }
        // The returned key carries the algorithm name "MISTY1" and the 16 raw bytes copied from
        // the core key.
        SecretKeySpec key = new SecretKeySpec(buffer,"MISTY1");
        return key;
      }
}
