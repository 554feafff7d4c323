/*
 * Produces random HMAC-MD5 secret keys for the JCE KeyGenerator framework by driving a CoreHMACKey
 * from the cryptocore package. Every init path funnels into engineInitCore, which wraps the
 * caller's SecureRandom, builds a fresh core key object and records the size in bits in fKeySize.
 * engineGenerateKey then fills the core key with random bytes and copies them out into a
 * SecretKeySpec. The constructor already runs a default 128-bit init, so a key can be generated
 * without an explicit init call, and each later init replaces the key object and the random
 * source.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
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
 * HMAC-MD5 KeyGeneratorSpi Implementation
 */
public final class HmacMD5KeyGenerator extends KeyGeneratorSpi {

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
     * Constructor. Initilize members. Create CoreKeyBuilder.
     */
    public HmacMD5KeyGenerator() {

        fCoreBuilder = new CoreKeyBuilder();
        fCoreKey = null;
        fCoreRandom = null;
        fKeySize = 128;

        // Default init with 128 bits and a new SecureRandom, so fCoreKey and fCoreRandom are set
        // once construction succeeds.
        this.engineInitCore(null, 128, new SecureRandom());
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

        // Only non-positive sizes are rejected here; any other size passes, and whether the core
        // accepts it is left to buildKey and generateKey.
        if(keysize < 1) {
            // Bad size.
            throw new InvalidParameterException("Invalid key size");
        }

        fCoreRandom = new CoreSecureRandom(random);

        try {

            // 128 is built as a fixed-length core key of that many bits. Any other size builds a
            // key with length 0 and keeps the requested bit count in fKeySize, which
            // engineGenerateKey later turns into a byte count.
            if(keysize == 128) {
                fCoreKey = (CoreHMACKey)fCoreBuilder.buildKey(CoreKeyBuilder.TYPE_HMAC_MD5, 
                                               (short)keysize);
                fKeySize = 128;
            } else {
                fCoreKey = (CoreHMACKey)fCoreBuilder.buildKey(CoreKeyBuilder.TYPE_HMAC_MD5,
                                                CoreKeyBuilder.LEN_HMAC_MD5_ANY);
                fKeySize = keysize;
            }

        } catch (CoreCryptoException e) {
            messageDetail = e.getReason();
            // The core reason code decides the exception: 257 and 259 become
            // InvalidParameterException, and every other code, including 0, is rethrown as
            // NullPointerException carrying the code.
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
        // No key size is given here, so the default of 128 bits is used.
        this.engineInitCore(null, 128, random);
    }

    /**
     * Initialize KeyGenerator with SecureRandom instance and AlgorithmParameterSpec instance.
     * Initialize with standard parameters.
     */
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        // Any non-null params are rejected inside engineInitCore; the size is always the 128-bit
        // default.
        this.engineInitCore(params, 128, random);
    }

    /**
     * Initailize KeyGenerator with KeySize and SecureRandom instance.
     * Initialize with standard parameters.
     */
    protected void engineInit(int keysize, SecureRandom random) {
        this.engineInitCore(null, keysize, random);
    }

    /**
     * Generate Key.
     * Return HMAC-MD5 Generated Key
     * @return SecretKey
     * @exception IllegalStateException not initialized KeyGenerator
     * @exception NullPointerException Fail to generate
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
        // The output buffer holds fKeySize/8 bytes, using integer division: 128 gives 16 bytes,
        // and a size of 100 gives 12 bytes, dropping the last 4 bits.
        buffer = new byte[size / 8];

        // generate Key.
        try {
            // The 128-bit key already knows its length. A variable-length key is told how many
            // random bytes to draw, which is the same fKeySize/8 used for the buffer, so the two
            // sizes agree.
            if(fKeySize == 128) {
                fCoreKey.generateKey(fCoreRandom);
            } else {
                fCoreKey.generateKey(fCoreRandom, fKeySize / 8);
            }

        } catch (CoreCryptoException e) {
            throw new NullPointerException("Fail in generating key");
        }

        try {
			// Copies the generated key bytes into buffer from offset 0; only reason 2 becomes
			// IllegalStateException, and all other core failures surface as NullPointerException.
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
        SecretKeySpec key = new SecretKeySpec(buffer, "HmacMD5");
        // The key is returned as a SecretKeySpec tagged HmacMD5, the name HmacMD5Mac.engineInit
        // requires.
        return key;
    }
}
