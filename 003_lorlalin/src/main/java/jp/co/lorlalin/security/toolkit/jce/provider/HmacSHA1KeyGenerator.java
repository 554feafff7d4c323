/*
 * Produces random HMAC-SHA1 secret keys for the JCE KeyGenerator framework by driving a
 * CoreHMACKey built with core key code 113. All init paths go through engineInitCore, which wraps
 * the SecureRandom, builds a new core key object and stores the size in bits in fKeySize.
 * engineGenerateKey then fills that key with random bytes and returns them as a SecretKeySpec. The
 * constructor performs a default 160-bit init, so generateKey works without an explicit init, and
 * every later init replaces the key object and the random source.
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
import jp.co.lorlalin.security.toolkit.cryptocore.CoreHMACKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRandomData;
import jp.co.lorlalin.security.toolkit.util.CoreSecureRandom;

/**
 * HMAC-SHA1 KeyGeneratorSpi Implementation
 */
public final class HmacSHA1KeyGenerator extends KeyGeneratorSpi {

    /**
     * CoreKeyBuilder
     */
    private CoreKeyBuilder fCoreBuilder = null;

    /**
     * CoreHMACKey
     */
    private CoreHMACKey fCoreKey = null;

    /**
     * CoreRandomData
     */
    private CoreRandomData fCoreRandom = null;

    /**
    * KeySize.
    */
    private int fKeySize = 0;

    /**
     * Constructor. Initialize members. Create CoreKeyBuilder.
     */
    public HmacSHA1KeyGenerator() {

        fCoreBuilder = new CoreKeyBuilder();
        fCoreKey = null;
        fCoreRandom = null;
        fKeySize = 160;

        // Runs the default 160-bit init with a fresh SecureRandom, leaving fCoreKey and
        // fCoreRandom set once construction succeeds.
        this.engineInitCore(null, 160, new SecureRandom());
    }

    /**
     * Create CoreKey instance.
     * @param params AlgorithmParameterSpec null only
     *        CoreSecureRandom
     *        SecureRandom instance to CoreSecureRandom that CoreRandomData instance.
     * @exception InvalidParameterException Fail to create CoreKey.
     */
    private void engineInitCore(AlgorithmParameterSpec params, int keysize,
            SecureRandom random) throws InvalidParameterException {

        /**
         * Messege detail code.
         * short
         */
        short messageDetail = 0;

        // check parameter's value.
        if(params != null) {
            // always null.
            throw new InvalidParameterException("Invalid parameter");
        }

        // Sizes below 1 are refused at once; larger sizes are passed to the core, which decides
        // whether they can be built and generated.
        if(keysize < 1) {
            // Bad size.
            throw new InvalidParameterException("Invalid key size");
        }

        // The caller's SecureRandom is wrapped as the CoreRandomData that generateKey draws from.
        fCoreRandom = new CoreSecureRandom(random);

        // create CoreHMACKey instance.
        try {
            // 160 bits builds a fixed-length core key. Any other size builds a length-0 key and
            // keeps the requested bit count; for example, 256 is kept, and engineGenerateKey turns
            // it into 32 random bytes.
            if(keysize == 160) {
                fCoreKey = (CoreHMACKey)fCoreBuilder.buildKey(CoreKeyBuilder.TYPE_HMAC_SHA1, 
                                                   (short)keysize);
                fKeySize = 160;
            }
            else {
                fCoreKey = (CoreHMACKey)fCoreBuilder.buildKey(CoreKeyBuilder.TYPE_HMAC_SHA1,
                                             CoreKeyBuilder.LEN_HMAC_SHA1_ANY);
                fKeySize = keysize;
            }
        } catch (CoreCryptoException e) {

            messageDetail = e.getReason();
            // Reasons 257 and 259 become InvalidParameterException; code 0 and all others are
            // rethrown as NullPointerException with the code in the message.
            if(messageDetail == 257) {
                // Bad Key type.
                throw new InvalidParameterException("Invalid key type");
            } else if(messageDetail == 259) {
                // Bad Key bit length.
                throw new InvalidParameterException("Invalid key length");
            } else if(messageDetail == 0) {
                // General Error.
                throw new NullPointerException("general error");
            } else {
                // Other Core Error.
                throw new NullPointerException("Core crypto error:" + messageDetail);
            }
        }
    }

    /**
     * Initialize KeyGenerator with SecureRandom instance.
     * Initialize with standard parameters.
     */
    protected void engineInit(SecureRandom random) {
        // No size is given, so the 160-bit default applies.
        engineInitCore(null, 160, random);
    }

    /**
     * Initialize KeyGenerator with SecureRandom instance and AlgorithmParameterSpec instance.
     * Initialize with standard parameters.
     */
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        // Non-null params are refused by engineInitCore; the size is always the 160-bit default.
        engineInitCore(params, 160, random);
    }

    /**
     * Initailize KeyGenerator with KeySize and SecureRandom instance.
     * Initialize with standard parameters.
     */
    protected void engineInit(int keysize, SecureRandom random) {
        engineInitCore(null, keysize, random);
    }

    /**
     * Generate Key.
     * Return HMAC-SHA1 Generated Key
     * @return SecretKey
     * @exception IllegalStateException not initialized KeyGenerator
     * @exception NullPointerException Fail to get the generated key
     * @exception ProviderException Fail to generate
     */
    protected SecretKey engineGenerateKey() {

        /**
         * SecretKey byte buffer.
         * byte[]
         */
        byte[] buffer = null;

        /**
         * byte array size.
         * int
         */
        int size = 0;

        /**
         * Messege detail code.
         * short
         */
        short messageDetail = 0;

        size = fKeySize;
        // Buffer length is fKeySize/8 by integer division: 160 gives 20 bytes, 256 gives 32, and
        // 100 gives 12.
        buffer = new byte[size / 8];

        // generate Key.
        try {
            // The fixed 160-bit key knows its own length; a variable-length key is told the same
            // fKeySize/8 byte count that sized the buffer.
            if(fKeySize == 160) {
                fCoreKey.generateKey(fCoreRandom);

            } else {
                fCoreKey.generateKey(fCoreRandom, fKeySize / 8);
            }

        } catch (CoreCryptoException e) {
            // Unlike the HMAC-MD5 generator, a failed generation is reported as ProviderException
            // whatever the core reason.
            throw new ProviderException("InternalError: Core Crypto Error");
        }

        try {
			// Reading the key out maps reason 2 to IllegalStateException; every other failure,
			// buffer problems included, surfaces as NullPointerException.
			fCoreKey.getKey(buffer, 0);

		} catch (CoreCryptoException e) {
			messageDetail = e.getReason();

			if(messageDetail == 2) {
				// Not Initialized.
				throw new IllegalStateException("Not initialized");
			} else if(messageDetail == 518) {
				// Short out buffer.
				throw new NullPointerException("Short out buffer");
			} else if(messageDetail == 517) {
				// Null out buffer.
				throw new NullPointerException("Null out buffer");
			} else {
				// Other Core Error
				throw new NullPointerException("Core crypto error:" + messageDetail);
			}
		}

        // create Key instance.
        SecretKeySpec key = new SecretKeySpec(buffer, "HmacSHA1");
        // The key bytes are returned in a SecretKeySpec tagged HmacSHA1.
        return key;
    }
}
