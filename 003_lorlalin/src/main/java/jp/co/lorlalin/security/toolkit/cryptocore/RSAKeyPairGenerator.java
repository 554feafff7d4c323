/*
 * Generates an RSA key pair whose private key holds only the modulus and the private exponent. The
 * bit length comes from init or from a supplied public key, and that key may also supply an odd
 * exponent shorter than the modulus; otherwise fix_e is used. genKey draws probable primes until
 * their product has exactly that length and e is coprime to lcm(p-1, q-1). It then stores e, n and
 * d as byte arrays in fields, and the private genKeyPair fills freshly built keys from them. p and
 * q stay local to genKey and are not kept.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * RSAKeyPair generation
 */
public class RSAKeyPairGenerator extends CoreKeyPairGenerator {

	/**
	 * Overwritten by each successful generation; the returned CoreKeyPair refers to these same
	 * objects.
	 */
	private CoreKey pubKey, priKey;
	/**
	 * Used as the modulus length; a supplied public key's size replaces the value from init.
	 */
	private short fKeyLength;
	private CoreRandomData fRand;

	/**
	 * the fixed value of e.
	 */
	private final byte[] fix_e = new byte[]{1, 0, 1} ;
	
	// variables to store the data
	private byte[] key_e = null;
	/**
	 * Set only by genKey, as signed big-endian arrays that may carry a leading zero octet.
	 */
	private byte[] key_n = null;
	private byte[] key_d = null;
	
	/**
	* Constructor.
	*/
	public RSAKeyPairGenerator() {
	}
	
	/**
	 * Set parameter. (key length, pseudorandom number generator)
	 * @param inKeyLength
	 *            Key length. The unit is bit. inKeyLength >= 384. It is good if inKeyLength is multiples of 128.
	 * @param inRand Pseudorandom number generator
	 * @throws CoreCryptoException  if inKeyLength is invalid or inRand is null
	 */
	public void init(short inKeyLength, CoreRandomData inRand)
			throws CoreCryptoException {
		// A failure on the null inRand check still leaves fKeyLength updated, since the length is
		// assigned first.
		if (inKeyLength < 384) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
		}
		fKeyLength = inKeyLength;
		if (inRand == null) {
			throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
		}
		fRand = inRand;
	}
	
	/**
	 * Generate keypair and return it.
	 * @return Generated key pair
	 * @throws CoreCryptoException  if the key pair can't be generated.
	 */
	public CoreKeyPair genKeyPair() throws CoreCryptoException {
		// The null argument selects the private overload, skipping all public-key checks.
		return genKeyPair(null);
	}
	
	/**
	 * Generate key pair and return it.
	 * @param publicKey
	 *            Your public key. Its key length and public exponent are used if they are set.
	 * @param privateKey It is not used.
	 * @return Generated keypair
	 * @throws CoreCryptoException
	 *             if the public key has a wrong type, the key length is too short
	 *             or the public exponent is invalid.
	 */
	public CoreKeyPair genKeyPair(CorePublicKey publicKey,
			CorePrivateKey privateKey) throws CoreCryptoException {
		byte[] key = null;
		
		if (publicKey != null) {
			// public key parameter check
			if (publicKey.getType() != 64) {
				throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_TYPE);
			}
			
			// The size is trusted when the key is initialized, or when only its modulus is set;
			// otherwise the length from init remains.
			if (publicKey.isInitialized()) {
				fKeyLength = publicKey.getSize();
			} else {
				try {
					((CoreRSAPublicKey) publicKey).getModulusLength();
					fKeyLength = publicKey.getSize();
				} catch (CoreCryptoException exp) {
				}
			}
			// Repeats the lower bound because a supplied key's size never passed through init.
			if (fKeyLength < 384) {
				throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
			}

			// 0 means no exponent was supplied, which leaves key null and selects fix_e.
			int e_len = 0;
			try {
				e_len = ((CoreRSAPublicKey) publicKey)
						.getPublicExponentLength();
			} catch (CoreCryptoException exp) {
				// e is not set, generate keypairs automatically.
			}
			
			if (e_len != 0) {
				// If public exponent is set
				key = new byte[e_len];
				((CoreRSAPublicKey) publicKey).getPublicExponent(key, 0);
				// An even last octet or an exponent at least as long as the modulus is rejected;
				// for example, a single octet 2 fails as even.
				if (((new BigInteger(key)).bitLength() >= fKeyLength)
						|| ((key[e_len - 1] & 1) == 0)) {
					throw new CoreCryptoException(CoreCryptoException.INVALID_PARAMETERS);
				}
			}
		}
		
		return genKeyPair(key);
	}
	
	/**
	 * Generate key pair and return it.
	 */
	private CoreKeyPair genKeyPair(byte[] inKey_e) throws CoreCryptoException {
		CoreRSAPublicKey thePublicKey = (CoreRSAPublicKey) CoreKeyBuilder
				.buildKey(CoreKeyBuilder.TYPE_RSA_PUBLIC, CoreKeyBuilder.LEN_RSA_ANY);
		// Built as the private key type that holds only a modulus and an exponent, matching the
		// two setters used below.
		CoreRSAPrivateKey thePrivateKey = (CoreRSAPrivateKey) CoreKeyBuilder
				.buildKey(CoreKeyBuilder.TYPE_RSA_PRIVATE, CoreKeyBuilder.LEN_RSA_ANY);
		
		// Runs before any key is filled, so the setters below always see values from this call.
		genKey(inKey_e);
		
		thePublicKey.setPublicExponent(key_e, 0, key_e.length);
		thePublicKey.setModulus(key_n, 0, key_n.length);
		thePrivateKey.setModulus(key_n, 0, key_n.length);
		thePrivateKey.setPrivateExponent(key_d, 0, key_d.length);

		pubKey = thePublicKey;
		priKey = thePrivateKey;

		CoreKeyPair ckp = new CoreKeyPair((CorePublicKey) pubKey,
				(CorePrivateKey) priKey);
		return ckp;
	}
	
	/**
	 * Main function to Generate RSA key.
	 */
	private void genKey(byte[] inKey_e) throws CoreCryptoException {
		BigInteger e = null;
		BigInteger n = null;
		BigInteger p = null;
		BigInteger q = null;
		BigInteger d = null;
		BigInteger lcm = null;
		
		BigInteger tmp = null;

		BigInteger pMinusOne = null;
		BigInteger qMinusOne = null;

		// Each call draws from a new SecureRandom instance.
		Random rnd = new SecureRandom();
		boolean flg = false;
		BigInteger one = BigInteger.valueOf(1L);

		if (inKey_e != null) {
			e = new BigInteger(inKey_e);
		} else {
			e = new BigInteger(1, fix_e);
		}

		// For 1024 bits this gives 512; odd targets round up, so 1025 gives 513.
		int pLength = (fKeyLength +1) /2;
		int qLength = fKeyLength - pLength;

		// repeat until primes p, q give a modulus of the requested length
		while (flg == false) {
			p = new BigInteger(pLength, 80, rnd);
			q = new BigInteger(pLength, 80, rnd);

			// Equal draws are the only way two primes share a factor, so a gcd other than 1
			// triggers a retry.
			tmp = p.gcd(q);
			if (tmp.compareTo(one) != 0) {
				continue;
			}
			pMinusOne = p.subtract(one);
			qMinusOne = q.subtract(one);
			// Uses lcm(p-1, q-1) instead of (p-1)(q-1), giving d modulo the lcm.
			lcm = (pMinusOne.multiply(qMinusOne)).divide(pMinusOne
					.gcd(qMinusOne));
			tmp = e.gcd(lcm);
			if ((tmp.compareTo(one) != 0) || (p.compareTo(q) == 0)) {
				continue;
			}
			// The product may be one bit short of 2 * pLength, so draws repeat until its bit
			// length equals fKeyLength.
			n = p.multiply(q);
			if (n.bitLength() != fKeyLength) {
				continue;
			}
			flg = true;
		}

		// Cannot throw here, because the loop exits only once e and lcm are coprime.
		d = e.modInverse(lcm);

		// convert BigInteger to byte[] and store it.
		key_e = e.toByteArray();
		key_n = n.toByteArray();
		key_d = d.toByteArray();
	}
}
