/*
 * Converts RSA keys and key specs by deferring to the parent RSAKeyFactory for everything except
 * translation. Translation returns this provider's RSAPrivateCrtKeyImpl untouched. It rebuilds any
 * other RSA CRT private key by exporting an RSAPrivateCrtKeySpec and generating a new key from it,
 * and it hands all other keys to the parent.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.provider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;

/**
 * RSAの鍵に関わる実装を親クラスのRSAKeyFactoryにまかせる
 */
public class RSAKeyFactory extends
		jp.co.lorlalin.security.toolkit.jca.provider.RSAKeyFactory {
	protected PublicKey engineGeneratePublic(KeySpec keySpec)
			throws InvalidKeySpecException {
		return super.engineGeneratePublic(keySpec);
	}

	protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
			throws InvalidKeySpecException {
		return super.engineGeneratePrivate(keySpec);
	}

	protected KeySpec engineGetKeySpec(Key key, Class keySpec)
			throws InvalidKeySpecException {
		return super.engineGetKeySpec(key, keySpec);
	}

	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
		try {
			if (key instanceof RSAPrivateCrtKey) {
				if (key instanceof RSAPrivateCrtKeyImpl) {
					// The same object is returned, because RSACipher decrypts only with this type.
					return key;
				}

				RSAPrivateCrtKeySpec rsaPrivCrtKeySpec = (RSAPrivateCrtKeySpec) engineGetKeySpec(
						key, RSAPrivateCrtKeySpec.class);
				return engineGeneratePrivate(rsaPrivCrtKeySpec);
			}
		} catch (InvalidKeySpecException e) {
			// A spec failure is reported as InvalidKeyException, the checked exception this method
			// declares, and the cause's message is kept.
			throw new InvalidKeyException("Cannot translate key: "
					+ e.getMessage());
		}
		return super.engineTranslateKey(key);
	}
}
