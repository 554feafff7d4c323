/*
 * Stores only an RSA modulus and private exponent as an RSAPrivateKey that has no encoded form:
 * getFormat and getEncoded both return null, so the key cannot be exported through the Key
 * encoding methods.
 */
package jp.co.lorlalin.security.toolkit.jca.provider;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;

/**
 * The RSA private key for the cryptographic provider
 */
public final class RSAPrivateKeyImpl implements RSAPrivateKey, Serializable
{
	/**
 	* serial version uid
	*/
	private static final long serialVersionUID = 5187144804936595022L;

	/**
	* The RSA private KEY modulus
	*/
	private BigInteger fModulus = null;
	/**
	* The RSA private KEY private exponent
	*/
	private BigInteger fPrivateExponent = null;

	/**
	* Creates an RSA private KEY from the given components
	*
	* @param modulus RSA modulus
     * @param privateExponent RSA private exponent
	 */
	public RSAPrivateKeyImpl(BigInteger modulus, BigInteger privateExponent)
	{
		// Both components are mandatory; the fields are set only after this check passes.
		if(modulus==null || privateExponent==null)
			throw new IllegalArgumentException("Missing parameter");

		fModulus = modulus;
		fPrivateExponent = privateExponent;
	}

	/**
	* Gets the algorithm name (RSA)
	*
	* @return The algorithm name
	*/
	public String getAlgorithm()
	{
		return "RSA";
	}

	/**
	* Gets the format (no encoding is supported)
	*
	* @return null
	*/
	public String getFormat()
	{
		// Under the Key interface, a null format means the key has no encoding, which matches
		// getEncoded returning null as well.
		return null;
	}

		/**
	* Gets the encoded key (no encoding is supported)
	*
	* @return null
	*/
	public byte[] getEncoded()
	{
		return null;
	}

	/**
	* Gets the RSA modulus
	*
	* @return The RSA modulus
	*/
	public BigInteger getModulus()
	{
		return fModulus;
	}

	/**
	* Gets the RSA private exponent
	*
	* @return The RSA private exponent
	*/
	public BigInteger getPrivateExponent()
	{
		return fPrivateExponent;
	}
}
