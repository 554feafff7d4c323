/*
 * Wraps one JCA Signature for the RSA-SHA256 XML signature URI, taking both the provider and the
 * JCA algorithm name from the mapper passed in. Callers start with initSign or initVerify, pass
 * the signed bytes through update, then finish with sign or verify; the wrapped Signature keeps
 * that state between calls.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import jp.co.lorlalin.xml.security.JCAMapper;

public class SHA256RSASignature extends SignatureAlgorithmSpi {

	private Signature sig = null;

	public SHA256RSASignature(JCAMapper mapper) throws NoSuchAlgorithmException, NoSuchProviderException {
		super(mapper);

		// Both lookups use the same URI; if the resulting name or provider is unknown, getInstance
		// throws the exceptions the constructor declares.
		String provider = this.mapper.getProvider("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
		String algorithm = this.mapper.getAlgorithmName("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
		sig = Signature.getInstance(algorithm, provider);
	}

	public void initSign(Key priKey) throws InvalidKeyException {
		logger.entering(getClass().getName(), "initSign", new Object[] { priKey });
		// The cast makes a key that is not a PrivateKey fail with ClassCastException, not
		// InvalidKeyException.
		sig.initSign((PrivateKey) priKey);
	}

	public void initVerify(Key pubKey) throws InvalidKeyException {
		logger.entering(getClass().getName(), "initVerify", new Object[] { pubKey });
		sig.initVerify((PublicKey) pubKey);
	}

	public void update(byte[] input) throws SignatureException {
		logger.entering(getClass().getName(), "update", new Object[] { input });
		sig.update(input);
	}

	public byte[] sign() throws SignatureException {
		logger.entering(getClass().getName(), "sign");
		return sig.sign();
	}

	public boolean verify(byte[] signature) throws SignatureException {
		logger.entering(getClass().getName(), "verify", new Object[] { signature });
		return sig.verify(signature);
	}

}
