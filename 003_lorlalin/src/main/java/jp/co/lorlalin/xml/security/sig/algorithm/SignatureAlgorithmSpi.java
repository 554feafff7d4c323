package jp.co.lorlalin.xml.security.sig.algorithm;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import jp.co.lorlalin.xml.security.Init;
import jp.co.lorlalin.xml.security.JCAMapper;
import jp.co.lorlalin.xml.security.sig.XMLSignatureMethod;
import jp.co.lorlalin.xml.utils.log.Logger;

/**
 * <b>SignatureAlgorithmSpi</b> plugin interface for signature method algorithms.
 */
public abstract class SignatureAlgorithmSpi {
	static {
		Init.init();
	}

	protected JCAMapper mapper = null;
	protected Logger logger = Logger.getLogger(getClass().getName());

	public SignatureAlgorithmSpi(JCAMapper mapper) throws NoSuchAlgorithmException, NoSuchProviderException {
		if (mapper != null) {
			this.mapper = mapper;
		} else {
			throw new IllegalArgumentException("missing jca mapper");
		}
	}

	/**
	 * Sets the parameters for the algorithm.
	 * 
	 * @param sigMethod Signature method.
	 * @throws InvalidAlgorithmParameterException Parameter is illegal.
	 */
	public void setParameter(XMLSignatureMethod sigMethod) throws InvalidAlgorithmParameterException {
		return;
	}

	/**
	 * Initializes the Signature object.
	 * 
	 * @param key Signer Key.
	 * @throws InvalidKeyException Invalid Key is detected.
	 */
	abstract public void initSign(Key key) throws InvalidKeyException;

	/**
	 * Initializes the Signature object.
	 * 
	 * @param key Verifier Key.
	 * @throws InvalidKeyException Invalid Key is detected.
	 */
	abstract public void initVerify(Key key) throws InvalidKeyException;

	/**
	 * Updates the data to be signed by the Signature object.
	 * 
	 * @param bytes The data to be signed.
	 * @throws SignatureException SignatureException This exception is re-thrown from java.security.Signature.
	 */
	abstract public void update(byte[] bytes) throws SignatureException;

	/**
	 * Generates a signature.
	 * 
	 * @return Signature value.
	 * @throws SignatureException SignatureException This exception is re-thrown from java.security.Signature.
	 */
	abstract public byte[] sign() throws SignatureException;

	/**
	 * Verifies the signature by the Signature object.
	 * 
	 * @param sigValue Signature value.
	 * @return true for a valid signature.
	 * @throws SignatureException SignatureException This exception is re-thrown from java.security.Signature.
	 */
	abstract public boolean verify(byte[] sigValue) throws SignatureException;

}
