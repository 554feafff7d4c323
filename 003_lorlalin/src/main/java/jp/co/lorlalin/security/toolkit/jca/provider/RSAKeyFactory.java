/*
 * Converts between RSA key objects and key specifications for the JCA KeyFactory service. The
 * generate methods build this provider's RSAPublicKeyImpl, RSAPrivateKeyImpl or
 * RSAPrivateCrtKeyImpl from either component specs or X.509/PKCS#8 encodings, and engineGetKeySpec
 * goes the other way. engineTranslateKey ties the two together: it returns keys that are already
 * of the provider's types unchanged, and rebuilds any other RSA key by extracting a component spec
 * and generating a new key from it. The class has no fields, so its methods can be called in any
 * order. Every unsupported spec or key type ends in an InvalidKeySpecException, which translation
 * rewraps as InvalidKeyException.
 */
package jp.co.lorlalin.security.toolkit.jca.provider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RSAKeyFactory extends KeyFactorySpi {

	public RSAKeyFactory () {
		super();
	}

	@Override
	protected PublicKey engineGeneratePublic(KeySpec inKeySpec) throws InvalidKeySpecException {

		// For a component spec, the modulus and public exponent go straight into the new key with
		// no range checks here.
		if (inKeySpec instanceof java.security.spec.RSAPublicKeySpec) {
			java.security.spec.RSAPublicKeySpec rsaPubKeySpec =
					                (java.security.spec.RSAPublicKeySpec) inKeySpec;
			return new RSAPublicKeyImpl(rsaPubKeySpec.getModulus(), rsaPubKeySpec.getPublicExponent());
		}

		// RSAPublicKeyImpl parses the encoded form. A parse failure is reported as
		// InvalidKeySpecException, so callers only ever see the exception type the SPI declares.
		if (inKeySpec instanceof X509EncodedKeySpec) {
			X509EncodedKeySpec x509KeySpec = (X509EncodedKeySpec) inKeySpec;

			try {
				return new RSAPublicKeyImpl(x509KeySpec.getEncoded());
			} catch (InvalidKeyException ex) {
				throw new InvalidKeySpecException("Inappropriate key specification");
			}
		}
		throw new InvalidKeySpecException("Inappropriate key specification");
	}

	@Override
	protected PrivateKey engineGeneratePrivate(KeySpec inKeySpec) throws InvalidKeySpecException {

		// The CRT spec must be tested before RSAPrivateKeySpec because RSAPrivateCrtKeySpec
		// extends it. With the order reversed, a CRT spec would lose its CRT values and produce a
		// plain RSAPrivateKeyImpl.
		if (inKeySpec instanceof RSAPrivateCrtKeySpec) {
			RSAPrivateCrtKeySpec rsaPrivKeySpec = (RSAPrivateCrtKeySpec) inKeySpec;
			return new RSAPrivateCrtKeyImpl(rsaPrivKeySpec.getModulus(), rsaPrivKeySpec.getPublicExponent(),
														rsaPrivKeySpec.getPrivateExponent(),
														rsaPrivKeySpec.getPrimeP(),
                                                        rsaPrivKeySpec.getPrimeQ(),
                                                        rsaPrivKeySpec.getPrimeExponentP(),
                                                        rsaPrivKeySpec.getPrimeExponentQ(),
                                                        rsaPrivKeySpec.getCrtCoefficient());
		}
		if (inKeySpec instanceof RSAPrivateKeySpec) {
			RSAPrivateKeySpec rsaPrivKeySpec = (RSAPrivateKeySpec) inKeySpec;
			return new RSAPrivateKeyImpl(rsaPrivKeySpec.getModulus(), rsaPrivKeySpec.getPrivateExponent());
		}

		// PKCS#8 input always yields a CRT key, because the RSAPrivateCrtKeyImpl decoder reads all
		// eight components.
		if (inKeySpec instanceof PKCS8EncodedKeySpec) {
			PKCS8EncodedKeySpec pkcs8KeySpec = (PKCS8EncodedKeySpec) inKeySpec;
			try {
				return new RSAPrivateCrtKeyImpl(pkcs8KeySpec.getEncoded());
			} catch (InvalidKeyException ex) {
				throw new InvalidKeySpecException("Inappropriate key specification");
			}
		}
		throw new InvalidKeySpecException("Inappropriate key specification");
	}

	@Override
	protected KeySpec engineGetKeySpec(Key inKey, Class inKeySpec) throws InvalidKeySpecException {

		try {
			// The requested spec class is matched with isAssignableFrom, so a subclass of a
			// supported spec also selects that branch. The spec classes are looked up by name, and
			// a failed lookup lands in the ClassNotFoundException handler below.
			if (inKey instanceof RSAPublicKey) {
				RSAPublicKey rsaPubKey = (RSAPublicKey) inKey;
				Class rsaPubKeySpec = Class.forName("java.security.spec.RSAPublicKeySpec");
				Class x509EncodedKeySpec = Class.forName("java.security.spec.X509EncodedKeySpec");

				if (rsaPubKeySpec.isAssignableFrom(inKeySpec)) {
					return new java.security.spec.RSAPublicKeySpec(rsaPubKey.getModulus(), rsaPubKey.getPublicExponent());
			  	}
				if (x509EncodedKeySpec.isAssignableFrom(inKeySpec)) {
					return new X509EncodedKeySpec(rsaPubKey.getEncoded());
				}
				throw new InvalidKeySpecException("Inappropriate key specification");
			}

			// CRT keys are checked before plain RSAPrivateKey because RSAPrivateCrtKey extends it.
			// RSAPrivateKeySpec.isAssignableFrom(RSAPrivateCrtKeySpec.class) is true, so the CRT
			// request must be tested first; otherwise it would get a plain spec and the cast in
			// engineTranslateKey would fail.
			if (inKey instanceof RSAPrivateCrtKey) {
				RSAPrivateCrtKey rsaPrivCrtKey = (RSAPrivateCrtKey) inKey;
				Class rsaPrivCrtKeySpec = Class.forName("java.security.spec.RSAPrivateCrtKeySpec");
				Class pkcs8EncodedKeySpec = Class.forName("java.security.spec.PKCS8EncodedKeySpec");
				Class rsaPrivKeySpec = Class.forName("java.security.spec.RSAPrivateKeySpec");

				if (rsaPrivCrtKeySpec.isAssignableFrom(inKeySpec)) {
					return new RSAPrivateCrtKeySpec(rsaPrivCrtKey.getModulus(), rsaPrivCrtKey.getPublicExponent(),
													rsaPrivCrtKey.getPrivateExponent(),
													rsaPrivCrtKey.getPrimeP(), rsaPrivCrtKey.getPrimeQ(),
													rsaPrivCrtKey.getPrimeExponentP(), rsaPrivCrtKey.getPrimeExponentQ(),
													rsaPrivCrtKey.getCrtCoefficient());
				}
				if (pkcs8EncodedKeySpec.isAssignableFrom(inKeySpec)) {
                    return new PKCS8EncodedKeySpec(rsaPrivCrtKey.getEncoded());
				}
				// This is reached only after the CRT test has failed, so it returns the modulus
				// and private exponent alone.
				if (rsaPrivKeySpec.isAssignableFrom(inKeySpec)) {
					return new RSAPrivateKeySpec(rsaPrivCrtKey.getModulus(), rsaPrivCrtKey.getPrivateExponent());
				}
				throw new InvalidKeySpecException("Inappropriate key specification");
			}

			if (inKey instanceof RSAPrivateKey) {
				Class rsaPrivKeySpec = Class.forName("java.security.spec.RSAPrivateKeySpec");
				Class superClass = inKeySpec.getSuperclass();

				// RSAPrivateKeySpec itself passes because its superclass is Object. A class whose
				// direct superclass is RSAPrivateKeySpec, such as RSAPrivateCrtKeySpec, is
				// refused, since a plain RSAPrivateKey has no CRT values to supply.
				if (rsaPrivKeySpec.isAssignableFrom(inKeySpec) && !(superClass.equals(rsaPrivKeySpec))) {
						RSAPrivateKey rsaPrivKey = (RSAPrivateKey) inKey;
						return new RSAPrivateKeySpec(rsaPrivKey.getModulus(), rsaPrivKey.getPrivateExponent());
				}
				throw new InvalidKeySpecException("Inappropriate key specification");
			}
		} catch (ClassNotFoundException e) {
			throw new InvalidKeySpecException("Unsupported key specification: " + e.getMessage());
		}
		// Keys that are not RSA keys at all end here.
		throw new InvalidKeySpecException("Inappropriate key type");
	}

	@Override
	protected Key engineTranslateKey (Key inKey) throws InvalidKeyException {
		try {
			if (inKey instanceof RSAPublicKey) {

				// A key that is already a provider key is returned as the same object, not
				// rebuilt.
				if (inKey instanceof RSAPublicKeyImpl) {
					return inKey;
				} 
				// Any other RSAPublicKey is round-tripped through its modulus and exponent. The
				// cast holds because engineGetKeySpec returns exactly an RSAPublicKeySpec for this
				// request.
				RSAPublicKeySpec rsaPubKeySpec = (RSAPublicKeySpec)
													engineGetKeySpec(inKey, RSAPublicKeySpec.class);
				return engineGeneratePublic(rsaPubKeySpec);
            }

			if (inKey instanceof RSAPrivateCrtKey) {

				if (inKey instanceof RSAPrivateCrtKeyImpl) {
					return inKey;
				} else {
					// The key goes through the full CRT spec so that the rebuilt key keeps all
					// eight components.
					RSAPrivateCrtKeySpec rsaPrivCrtKeySpec = (RSAPrivateCrtKeySpec)
						         engineGetKeySpec(inKey, RSAPrivateCrtKeySpec.class);
					return engineGeneratePrivate(rsaPrivCrtKeySpec);
				}
			}

			if (inKey instanceof RSAPrivateKey) {

				if (inKey instanceof RSAPrivateKeyImpl) {
					return inKey;
				} else {
					// Plain private keys go through the two-value spec, which
					// engineGeneratePrivate turns into an RSAPrivateKeyImpl.
					RSAPrivateKeySpec rsaPrivKeySpec = (RSAPrivateKeySpec)
							engineGetKeySpec(inKey, RSAPrivateKeySpec.class);
					return engineGeneratePrivate(rsaPrivKeySpec);
                }
			}
			throw new InvalidKeyException("Inappropriate key specification");
		} catch (InvalidKeySpecException e) {
			// Spec failures from the helpers above are reported under the exception type that
			// translateKey declares.
			throw new InvalidKeyException("Cannot translate key: " + e.getMessage());
		}
	}
}
