/*
 * Validates HMAC-SHA1 keys and key specs and returns each one as a new SecretKeySpec named
 * "HmacSHA1". All three methods require the algorithm name to be exactly "HmacSHA1" and the
 * encoded key to be non-empty, and each throws its own checked exception otherwise.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public final class HmacSHA1SecretKeyFactory extends SecretKeyFactorySpi {

	protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
		byte[] keyBytes = null;

		short keySize = 0;

		String algorithmName = null;

		// The spec is cast to SecretKeySpec, so only that kind of spec is handled.
		algorithmName = ((SecretKeySpec) keySpec).getAlgorithm();
		if (!algorithmName.equals("HmacSHA1")) {
			throw new InvalidKeySpecException("Inappropriate key specification");
		}

		keyBytes = ((SecretKeySpec) keySpec).getEncoded();

		// Byte.SIZE / Byte.SIZE is 1, so the only length rejected is 0 bytes.
		if (keyBytes.length < Byte.SIZE / Byte.SIZE) {
			throw new InvalidKeySpecException("Secret key has wrong size");
		}

		return new SecretKeySpec(keyBytes, "HmacSHA1");
	}

	protected KeySpec engineGetKeySpec(SecretKey key, Class keySpecCls)
				throws InvalidKeySpecException {
		byte[] keyBytes = null;

		String algorithmName = null;

		// This passes only for SecretKeySpec or one of its subclasses, because the result is
		// always a plain SecretKeySpec.
		if (!SecretKeySpec.class.isAssignableFrom(keySpecCls)) {
			throw new InvalidKeySpecException("Inappropriate key format/algorithm");
		}

		algorithmName = key.getAlgorithm();
		if (!algorithmName.equals("HmacSHA1")) {
			throw new InvalidKeySpecException("Inappropriate key specification");
		}

		keyBytes = key.getEncoded();

		if (keyBytes.length < Byte.SIZE / Byte.SIZE) {
			throw new InvalidKeySpecException();
		}

		return new SecretKeySpec(keyBytes, "HmacSHA1");
	}

	protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
		byte[] keyBytes = null;

		String algorithmName = null;

		algorithmName = key.getAlgorithm();
		if (!algorithmName.equals("HmacSHA1")) {
			throw new InvalidKeyException("Inappropriate key format/algorithm");
		}

		keyBytes = key.getEncoded();

		if (keyBytes.length < Byte.SIZE / Byte.SIZE) {
			throw new InvalidKeyException("Cannot translate key");
		}

		// The bytes are rewrapped, so the result is always a SecretKeySpec whatever the class of
		// the incoming key.
		return new SecretKeySpec(keyBytes, "HmacSHA1");
	}

}
