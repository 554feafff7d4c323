/*
 * Generates RSA key pairs for the JCA KeyPairGenerator service by driving a core key-pair object
 * and copying its results into this provider's key classes. Either initialize overload stores the
 * random source and creates a CoreKeyPair for one of a fixed list of sizes. The parameter-spec
 * overload also keeps the spec, so that generateKeyPair can apply its public exponent. If neither
 * initialize ran, generateKeyPair falls back to 1024 bits with a new SecureRandom; it then reads
 * each component out of the core keys as byte arrays and wraps them in RSAPublicKeyImpl and
 * RSAPrivateCrtKeyImpl. The fields carry over between calls, and initialize(int, ...) leaves
 * fRSASpec untouched, so an exponent from an earlier spec-based call still applies.
 */
package jp.co.lorlalin.security.toolkit.jca.provider;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyBuilder;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreKeyPair;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPrivateCrtKey;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRSAPublicKey;
import jp.co.lorlalin.security.toolkit.util.CoreSecureRandom;

public class RSAKeyPairGenerator extends KeyPairGeneratorSpi {

	/**
	 * Randomness source set by initialize and wrapped in a new CoreSecureRandom on each
	 * generateKeyPair call.
	 */
	private java.security.SecureRandom fRandom = null;
	/**
	 * Null until initialize succeeds; generateKeyPair takes null as the signal to initialize
	 * itself.
	 */
	private CoreKeyPair fCoreKeyPair = null;
	/**
	 * Set only by the spec-based initialize. When its public exponent is usable, generateKeyPair
	 * pushes it into the core generator.
	 */
	private RSAKeyGenParameterSpec fRSASpec = null;

	public RSAKeyPairGenerator () {
		super();
	}

	@Override
	public void initialize (int inKeysize, java.security.SecureRandom inRandom) {

		// Both argument checks run before any field is written. A core failure below can still
		// leave fRandom updated while fCoreKeyPair keeps its old value.
		if (inRandom == null) {
			throw new IllegalArgumentException("Missing random");
		}
		// Only these seven bit lengths are accepted; for example 2048 passes, while 3072 throws
		// InvalidParameterException.
		if (inKeysize != 384 && inKeysize != 512 &&
			inKeysize != 768 && inKeysize != 1024 &&
                                inKeysize != 1536 && inKeysize != 2048 && inKeysize != 4096) {
			throw new java.security.InvalidParameterException("Key length not supported");
		}

		fRandom = inRandom;

		try {
			fCoreKeyPair = new CoreKeyPair((short) 65, (short) inKeysize);
		} catch (CoreCryptoException e) {

			// Three core reason codes are mapped to InvalidParameterException messages; any other
			// code becomes a ProviderException.
			short errorCode = e.getReason();
			if (errorCode == 257) {
				throw new java.security.InvalidParameterException("Key type not supported");
            } else if (errorCode == 3) {
				throw new java.security.InvalidParameterException("Algorithm not supported");
            } else if (errorCode == 259) {
				throw new java.security.InvalidParameterException("Key length not supported");
            } else {
				throw new java.security.ProviderException("Internal Error:Failure in processing");
			}
		}
	}

	@Override
	public void initialize (AlgorithmParameterSpec inParams, java.security.SecureRandom inRandom)
								throws java.security.InvalidAlgorithmParameterException {

		if (!(inParams instanceof RSAKeyGenParameterSpec)) {
			throw new java.security.InvalidAlgorithmParameterException("Inappropriate parameter");
		}

		// The spec is stored before it is validated, so a spec rejected below still replaces any
		// earlier one.
		fRSASpec = (RSAKeyGenParameterSpec) inParams;

		BigInteger pubEx = fRSASpec.getPublicExponent();
		if (pubEx == null) {
			throw new java.security.InvalidAlgorithmParameterException("Inappropriate parameter");
		}

		int size = fRSASpec.getKeysize();
		// Sizes below 1 fail here; other sizes outside the fixed list fail in the delegated
		// initialize.
		if (size < 1) {
			throw new java.security.InvalidAlgorithmParameterException("Inappropriate parameter");
		}
		// Delegates to the size-based initialize and rewraps its unchecked exceptions, including
		// the null-random IllegalArgumentException, because this overload declares
		// InvalidAlgorithmParameterException.
		try {
			initialize(((RSAKeyGenParameterSpec) inParams).getKeysize(), inRandom);
		} catch (java.security.InvalidParameterException ex) {
			throw new java.security.InvalidAlgorithmParameterException(ex.getMessage());
		} catch (IllegalArgumentException ex) {
			throw new java.security.InvalidAlgorithmParameterException(ex.getMessage());
		} catch (java.security.ProviderException ex) {
			throw new java.security.InvalidAlgorithmParameterException(ex.getMessage());
		}
	}

	@Override
	public KeyPair generateKeyPair () {

		// Default setup when no initialize has run: 1024 bits and a fresh SecureRandom.
		if (fCoreKeyPair == null) {
			initialize(1024, new java.security.SecureRandom());
        }
		CoreSecureRandom cRanData = new CoreSecureRandom (fRandom);
		CoreRSAPublicKey corePKey;

		try {
			// A custom exponent is used only when a spec is stored and its exponent is neither 0
			// nor 1. For example, 65537 builds a core public key carrying that exponent, while 1
			// falls through to the core's default generation.
			if (fRSASpec != null &&
				fRSASpec.getPublicExponent() != null &&
				fRSASpec.getPublicExponent().compareTo(BigInteger.ZERO) != 0  &&
				fRSASpec.getPublicExponent().compareTo(BigInteger.ONE) != 0) {

				corePKey = (CoreRSAPublicKey) CoreKeyBuilder.buildKey(CoreKeyBuilder.TYPE_RSA_PUBLIC, CoreKeyBuilder.LEN_RSA_ANY);
				// toByteArray gives the two's-complement big-endian form, which can include a
				// leading zero byte when a positive value's top bit is set.
				byte[] bBuf = fRSASpec.getPublicExponent().toByteArray();
				corePKey.setPublicExponent(bBuf, 0, bBuf.length);
				fCoreKeyPair.genKeyPair(cRanData, corePKey, null);
			} else {
				fCoreKeyPair.genKeyPair(cRanData);
			}
		} catch (CoreCryptoException ex) {

			short errorCode = ex.getReason();
			if (errorCode == 257) {
				throw new java.security.InvalidParameterException("Key type not supported");
            } else if (errorCode == 3) {
				throw new java.security.InvalidParameterException("Algorithm not supported");
            } else {
				throw new java.security.ProviderException("Internal Error:Failure in processing");
			}
		}

		// Each buffer below is sized from the length the core key reports, then filled starting at
		// offset 0.
		CoreRSAPublicKey cRSAPubKey = (CoreRSAPublicKey) fCoreKeyPair.getPublic();
		CoreRSAPrivateCrtKey cRSAPriKey = (CoreRSAPrivateCrtKey) fCoreKeyPair.getPrivate();
		byte[] pubModulus = null, pubPublicExponent = null;
		byte[] priModulus, priPrivateExponent, priPrimeP = null, priPrimeQ = null;
		byte[] priPrimeExponentP = null, priPrimeExponentQ = null, priCrtCoefficient = null;

		try {
			pubModulus = new byte[cRSAPubKey.getModulusLength()];
			pubPublicExponent = new byte[cRSAPubKey.getPublicExponentLength()];
			cRSAPubKey.getModulus(pubModulus, 0);
			cRSAPubKey.getPublicExponent(pubPublicExponent, 0);
            priModulus = priPrivateExponent = priPrimeP = priPrimeQ = null;
            priPrimeExponentP = priPrimeExponentQ = priCrtCoefficient = null;
		} catch (CoreCryptoException e) {
			short errorCode = e.getReason();
			if (errorCode == 2) {
				throw new IllegalStateException("Object not initialized");
			} else {
      			throw new java.security.ProviderException("Internal Error:Failure in processing");
      		}
		}

		try {
			priModulus = new byte[cRSAPriKey.getModulusLength()];
			priPrivateExponent = new byte[cRSAPriKey.getPrivateExponentLength()];
			priPrimeP = new byte[cRSAPriKey.getPrimePLength()];
			priPrimeQ = new byte[cRSAPriKey.getPrimeQLength()];
			priPrimeExponentP = new byte[cRSAPriKey.getPrimeExponentPLength()];
			priPrimeExponentQ = new byte[cRSAPriKey.getPrimeExponentQLength()];
			priCrtCoefficient = new byte[cRSAPriKey.getCrtCoefficientLength()];
            cRSAPubKey.getModulus(priModulus, 0);
			cRSAPriKey.getPrivateExponent(priPrivateExponent, 0);
			cRSAPriKey.getPrimeP(priPrimeP, 0);
			cRSAPriKey.getPrimeQ(priPrimeQ, 0);
			cRSAPriKey.getPrimeExponentP(priPrimeExponentP, 0);
			cRSAPriKey.getPrimeExponentQ(priPrimeExponentQ, 0);
			cRSAPriKey.getCrtCoefficient(priCrtCoefficient, 0);
		} catch (CoreCryptoException e) {
			short errorCode = e.getReason();
			if (errorCode == 2) {
				throw new IllegalStateException("Object not initialized");
			} else {
      			throw new java.security.ProviderException("Internal Error:Failure in processing");
      		}
		}
		
		// BigInteger reads each byte array as a signed big-endian two's-complement value.
		RSAPublicKeyImpl rsaPublicKey = new RSAPublicKeyImpl(new BigInteger(pubModulus),
														new BigInteger(pubPublicExponent));
		// The private key reuses the public-key exponent bytes, so both halves of the pair report
		// the same public exponent.
		RSAPrivateCrtKeyImpl rsaPrivateKey = new RSAPrivateCrtKeyImpl(new BigInteger(priModulus),
																new BigInteger(pubPublicExponent),
																new BigInteger(priPrivateExponent),
																new BigInteger(priPrimeP),
																new BigInteger(priPrimeQ),
																new BigInteger(priPrimeExponentP),
																new BigInteger(priPrimeExponentQ),
																new BigInteger(priCrtCoefficient));															
		return new KeyPair(rsaPublicKey,rsaPrivateKey);
	}
}
