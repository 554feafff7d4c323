/*
 * Converts between AES secret keys and key specifications for the JCE SecretKeyFactory engine.
 * Each method applies the same checks: the algorithm name must equal "AES" exactly, with case
 * counting, and the encoded key must be 16, 24 or 32 bytes, or an exception is thrown. Accepted
 * input is rebuilt as a new SecretKeySpec over the whole encoded array with the algorithm "AES".
 * The class keeps no state between calls.
 */
package jp.co.lorlalin.security.toolkit.jce.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public final class AESSecretKeyFactory extends SecretKeyFactorySpi {

	protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
		
		byte[] buffer = null;
		short length = 0;
		SecretKeySpec sKeySpec = null;
		String algorithm = null;
		
		if (keySpec instanceof SecretKeySpec == false) {
				
			throw new InvalidKeySpecException("Inappropriate key specificationInappropriate key specification");
		}
		
		algorithm = ((SecretKeySpec)keySpec).getAlgorithm();
		if (algorithm.equals("AES") == false) {
			throw new InvalidKeySpecException("Inappropriate key specification");
		}
		buffer = ((SecretKeySpec)keySpec).getEncoded();
		// Only the three AES key sizes pass, and the chosen length always equals buffer.length, so
		// the new spec covers the whole array; for example, 24 bytes give a 192-bit key.
		if (buffer.length == 16) {
			
			length = 16;
		}
		else if (buffer.length == 24) {
			
			length = 24;
		}
		else if (buffer.length == 32) {
			
			length = 32;
		}
		else {
				
			throw new InvalidKeySpecException("Secret key has wrong size");
		}
		
		return new SecretKeySpec(buffer, 0, length, "AES");
	}
	
	protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
		
		byte[] buffer = null;
		KeySpec result = null;
		short length = 0;
		String algorithm = null;
		
		// The requested class must be SecretKeySpec or a subclass of it, yet a plain SecretKeySpec
		// is returned in either case.
		if (SecretKeySpec.class.isAssignableFrom(keySpec) == false) {
			throw new InvalidKeySpecException("Inappropriate key format/algorithm");
		}
		algorithm = key.getAlgorithm();
		if (algorithm.equals("AES") == false) {
			throw new InvalidKeySpecException("Inappropriate key specification");
		}
		buffer = key.getEncoded();
		if (buffer.length == 16) {
			
			length = 16;
		}
		else if (buffer.length == 24) {
			
			length = 24;
		}
		else if (buffer.length == 32) {
			
			length = 32;
		}
		else {
			
			throw new InvalidKeySpecException("Secret Key has wrong size");
		}
		result = new SecretKeySpec(buffer, 0, length, "AES");
		
		return result;
	}
	
	protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
		
		byte[] buffer = null;
		short length = 0;
		String algorithm = null;
		
		algorithm = key.getAlgorithm();
		if (algorithm.equals("AES") == false) {
			throw new InvalidKeyException("Inappropriate key specification");
		}
		buffer = key.getEncoded();
		if (buffer.length == 16) {
			
			length = 16;
		}
		else if (buffer.length == 24) {
			
			length = 24;
		}
		else if (buffer.length == 32) {
			
			length = 32;
		}
		else {
			
			throw new InvalidKeyException("Cannot translate key");
		}
		return new SecretKeySpec(buffer, 0, length, "AES");
	}
}
