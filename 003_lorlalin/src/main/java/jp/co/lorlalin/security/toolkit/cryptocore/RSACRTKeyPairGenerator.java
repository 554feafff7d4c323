/*
 * Generates an RSA key pair whose private key carries the Chinese Remainder Theorem values. The
 * target bit length comes from init or, when a public key is passed in, from that key. That key
 * may also supply a public exponent, which is checked here. genKey searches for two random primes
 * whose product has exactly the target length and whose lcm(p-1, q-1) is coprime to e. It then
 * derives d, the two prime exponents and the coefficient and leaves them all as byte arrays in
 * fields. The private genKeyPair copies these into newly built public and CRT private keys and
 * returns them as a CoreKeyPair.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * RSAKeyPair generation (CRT)
 */
public class RSACRTKeyPairGenerator extends CoreKeyPairGenerator {

	/**
	 * Replaced on every successful generation and read only to build the returned pair.
	 */
	private CoreKey pubKey, priKey;
	/**
	 * Target modulus bit length, set by init and overwritten by genKeyPair when a supplied public
	 * key has a size.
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
	 * Filled by genKey from BigInteger.toByteArray, so a value whose top bit is set carries an
	 * extra leading zero octet.
	 */
	private byte[] key_n = null;
	private byte[] key_d = null;
	private byte[] key_p = null;
	private byte[] key_q = null;
	private byte[] key_dp1 = null;
	private byte[] key_dq1 = null;
	private byte[] key_pq = null;

	/**
	* Constructor.
	*/
	public RSACRTKeyPairGenerator() {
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
		// fKeyLength is stored before the null check on inRand, so a call that fails on inRand
		// still leaves the new length in place.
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
		// Resolves to the private overload with no exponent, so generation uses fix_e and the
		// length from init.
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

			// An initialized key's size always wins. For an uninitialized key the size is used
			// only if a modulus is present, which getModulusLength shows by not throwing.
			if (publicKey.isInitialized()) {
				fKeyLength = publicKey.getSize();
			} else {
				try {
					((CoreRSAPublicKey) publicKey).getModulusLength();
					fKeyLength = publicKey.getSize();
				} catch (CoreCryptoException exp) {
				}
			}
			// Checked again because a supplied key's size bypasses the minimum that init enforces.
			if (fKeyLength < 384) {
				throw new CoreCryptoException(CoreCryptoException.INVALID_KEY_LENGTH);
			}

			// Stays 0 when the key has no exponent, which leaves key null so genKey falls back to
			// fix_e.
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
				// The exponent must be odd, judged by its last octet, and shorter in bits than the
				// modulus. For example, a single octet 3 has bit length 2 and passes for any
				// allowed length.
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
		// Both keys are built empty and filled only after genKey has stored every value, so a
		// failure in genKey leaves the previous pubKey and priKey unchanged.
		CoreRSAPublicKey thePublicKey = (CoreRSAPublicKey) CoreKeyBuilder
				.buildKey(CoreKeyBuilder.TYPE_RSA_PUBLIC, CoreKeyBuilder.LEN_RSA_ANY);
		CoreRSAPrivateCrtKey thePrivateKey = (CoreRSAPrivateCrtKey) CoreKeyBuilder
				.buildKey(CoreKeyBuilder.TYPE_RSA_CRT_PRIVATE, CoreKeyBuilder.LEN_RSA_ANY);

		genKey(inKey_e);

		thePublicKey.setPublicExponent(key_e, 0, key_e.length);
		thePublicKey.setModulus(key_n, 0, key_n.length);
		thePrivateKey.setModulus(key_n, 0, key_n.length);
		thePrivateKey.setPrivateExponent(key_d, 0, key_d.length);
		thePrivateKey.setPrimeP(key_p, 0, key_p.length);
		thePrivateKey.setPrimeQ(key_q, 0, key_q.length);
		thePrivateKey.setPrimeExponentP(key_dp1, 0, key_dp1.length);
		thePrivateKey.setPrimeExponentQ(key_dq1, 0, key_dq1.length);
		thePrivateKey.setCrtCoefficient(key_pq, 0, key_pq.length);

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
		BigInteger dp1 = null;
		BigInteger dq1 = null;
		BigInteger pq = null;

		BigInteger tmp = null;

		BigInteger pMinusOne = null;
		BigInteger qMinusOne = null;

		// Primes come from a fresh SecureRandom created on each call.
		Random rnd = new SecureRandom();
		boolean flg = false;
		BigInteger one = BigInteger.valueOf(1L);

		// A caller's exponent is read as a signed big-endian value, while fix_e is read as a
		// positive magnitude.
		if (inKey_e != null) {
			e = new BigInteger(inKey_e);
		} else {
			e = new BigInteger(1, fix_e);
		}

		// Half the target, rounded up: 1025 bits give 513.
		int pLength = (fKeyLength +1) /2;
		int qLength = fKeyLength - pLength;

		// repeat until primes p, q give a modulus of the requested length
		while (flg == false) {
			// With certainty 80, each number is composite with probability at most 2^-80.
			p = new BigInteger(pLength, 80, rnd);
			q = new BigInteger(pLength, 80, rnd);

			// Two distinct primes always have gcd 1, so any other result means the draw repeated
			// and the pair is discarded.
			tmp = p.gcd(q);
			if (tmp.compareTo(one) != 0) {
				continue;
			}
			pMinusOne = p.subtract(one);
			qMinusOne = q.subtract(one);
			// lcm(p-1, q-1) = (p-1)(q-1) / gcd(p-1, q-1). e must be coprime to it or modInverse
			// below would throw.
			lcm = (pMinusOne.multiply(qMinusOne)).divide(pMinusOne
					.gcd(qMinusOne));
			tmp = e.gcd(lcm);
			if ((tmp.compareTo(one) != 0) || (p.compareTo(q) == 0)) {
				continue;
			}
			// Two pLength-bit primes give a product of 2*pLength - 1 or 2*pLength bits, so pairs
			// are redrawn until it equals fKeyLength exactly.
			n = p.multiply(q);
			if (n.bitLength() != fKeyLength) {
				continue;
			}
			flg = true;
		}

		// d inverts e modulo the lcm. dp1 and dq1 reduce d modulo p-1 and q-1, and pq is q^-1 mod
		// p, which RSANopad's CRT path combines.
		d = e.modInverse(lcm);
		dp1 = d.remainder(pMinusOne);
		dq1 = d.remainder(qMinusOne);
		pq = q.modInverse(p);

		// convert BigInteger to byte[] and store it.
		key_e = e.toByteArray();
		key_n = n.toByteArray();
		key_d = d.toByteArray();
		key_p = p.toByteArray();
		key_q = q.toByteArray();
		key_dp1 = dp1.toByteArray();
		key_dq1 = dq1.toByteArray();
		key_pq = pq.toByteArray();
	}
}
