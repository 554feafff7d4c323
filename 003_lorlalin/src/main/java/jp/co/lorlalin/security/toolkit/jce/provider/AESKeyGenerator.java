/*
 * Produces random AES secret keys through the core key layer. Every engineInit overload goes
 * through engineInitCore, which checks the bit size, wraps the SecureRandom in a CoreSecureRandom
 * and builds an empty core AES key of that size. engineGenerateKey then fills that same core key
 * with fresh random data and copies its bytes into a SecretKeySpec. The constructor runs a 128-bit
 * initialization, so keys can be generated without an explicit init.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreAESKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRandomData;
import jp.co.lorlalin.security.toolkit.util.CoreSecureRandom;

/**
 * This class represents the implementation for Java of the AES key generator.
 */

public final class AESKeyGenerator extends KeyGeneratorSpi
{
	private CoreKeyBuilder fCoreBuilder = null;
	/**
	 * Reused by every engineGenerateKey call. Its size, set by the latest engineInitCore, fixes
	 * the generated key length.
	 */
	private CoreAESKey fCoreKey = null;
	/**
	 * Wraps the SecureRandom from the latest init and is the source passed to generateKey.
	 */
	private CoreRandomData fCoreRandom = null;

	/**
	 * Standard constructor. Initializes the generator for 128-bit keys with a new SecureRandom.
	 */

	public AESKeyGenerator()
	{
		fCoreBuilder = new CoreKeyBuilder();
		fCoreKey = null;
		fCoreRandom = null;

		// 128-bit key size is the default
		engineInitCore(null, 128, new SecureRandom());
	}

	/**
	 * Accepts only null params and a size of exactly 128, 192 or 256 bits. For example, 64 or 512
	 * throws InvalidParameterException before the random source or the key are replaced. Core
	 * reasons 257 and 259 become InvalidParameterException; any other core failure is thrown as
	 * NullPointerException carrying the reason.
	 */
	private void engineInitCore(AlgorithmParameterSpec params, int keysize, SecureRandom random) throws
			InvalidParameterException
	{
		short size = 0;
		short messageDetail = 0;
		if (params != null)
		{
			throw new InvalidParameterException("Invalid parameter");
		}

		// Accepted AES key sizes: 128, 192 and 256 bits
		if (keysize == 128)
		{
			size = 128; //128 bits
		}
		else
		{
			if (keysize == 192)
			{
				size = 192; //192 bits
			}
			else
			{
				if (keysize == 256)
				{
					size = 256; //256 bits
				}
				else
				{
					throw new InvalidParameterException("Invalid key size");
				}
			}
		}

		fCoreRandom = new CoreSecureRandom(random);

		// Build core AES key of length
		try
		{
			fCoreKey = (CoreAESKey)CoreKeyBuilder.buildKey(
					(byte) 0,
					size);
		}
		catch (CoreCryptoException e)
		{
			messageDetail = e.getReason();
			if (messageDetail == 257)
			{
				throw new InvalidParameterException("Invalid key type");
			}
			else
			{
				if (messageDetail == 259)
				{
					throw new InvalidParameterException("Invalid key length");
				}
				else
				{
					if (messageDetail == 0)
					{
						throw new NullPointerException("general error");
					}
					else
					{
						throw new NullPointerException("Core crypto error:" + messageDetail);
					}
				}
			}
		}
	}

	/**
	 * Initializes the generator for the default key size with the given randomness source.
	 *
	 * @param random source of randomness for generating keys
	 */

	protected void engineInit(SecureRandom random)
	{
		// 128 bits is the default key size
		engineInitCore(null, 128, random);
	}

	/**
	 * Initializes the generator with algorithm parameters and a randomness source. Parameters
	 * are not supported.
	 *
	 * @param  params algorithm parameter spec
	 * @param  random source of randomness
	 *
	 * @exception InvalidParameterException if params is not null
	 */
	protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
																		throws InvalidAlgorithmParameterException
	{
		// Parameters are not supported
		engineInitCore(params, 128, random);
	}

	/**
	 * Initializes the generator for the given key size.
	 *
	 * @param  keysize key bit length
	 * @param  random source of randomness
	 */

	protected void engineInit(int keysize, SecureRandom random)
	{
		engineInitCore(null, keysize, random);
	}

	/**
	 * Generate a random AES key.
	 *
	 * @return a Secretkey with AES encoded key
	 */

	protected SecretKey engineGenerateKey()
	{
		byte[] buffer = null;
		short size = 0;
		short messageDetail = 0;
		size = fCoreKey.getSize();
		// Bits to bytes, for example 192 becomes 24. The buffer is sized from the core key itself,
		// so it matches what getKey writes.
		buffer = new byte[size / 8];

		try
		{
			// Overwrites the shared core key with new random material from fCoreRandom, so each
			// call yields a new key.
			fCoreKey.generateKey(fCoreRandom);
		}
		catch (CoreCryptoException e)
		{
			throw new NullPointerException("Fail in generating key");
		}

		try
		{
			fCoreKey.getKey(buffer, 0);
		}
		catch (CoreCryptoException e)
		{
			messageDetail = e.getReason();
			if (messageDetail == 2)
			{
				throw new IllegalStateException("Not initialized");
			}
			else
			{
				if (messageDetail == 518)
				{
					throw new NullPointerException("Short out buffer");
				}
				else
				{
					if (messageDetail == 517)
					{
						throw new NullPointerException("Null out buffer");
					}
					else
					{
						throw new NullPointerException("Core crypto error:" + messageDetail);
					}
				}
			}
		}

		SecretKey key = new SecretKeySpec(buffer, "AES");
		return key;
	}
}
