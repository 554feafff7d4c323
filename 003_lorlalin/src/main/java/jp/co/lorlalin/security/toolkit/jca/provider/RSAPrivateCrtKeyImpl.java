/*
 * Holds an RSA private key with all CRT components as BigInteger values and exposes them through
 * the standard RSAPrivateCrtKey interface. A key is built either from the eight components
 * directly or from a PKCS#8 encoding. The encoding is unwrapped to its inner PKCS#1 RSAPrivateKey,
 * read field by field, and any PKCS#8 attributes are kept. getEncoded reverses that path on every
 * call: it builds the PKCS#1 structure from the fields, wraps it with an RSA algorithm identifier
 * and the stored attributes, and BER-encodes the PKCS#8 result. No method writes the fields after
 * construction.
 */
package jp.co.lorlalin.security.toolkit.jca.provider;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateCrtKey;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Null;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.pkcs1.PKCS1RSAPrivateKey;
import jp.co.lorlalin.security.toolkit.pkcs8.PKCS8Attributes;
import jp.co.lorlalin.security.toolkit.pkcs8.PKCS8PrivateKeyInfo;
import jp.co.lorlalin.security.toolkit.x509.X509AlgorithmIdentifier;

public final class RSAPrivateCrtKeyImpl
				implements RSAPrivateCrtKey, java.io.Serializable {

	/**
	 * Fixed serialization id; changing it breaks deserialization of keys serialized earlier.
	 */
	private static final long serialVersionUID = 5187144804936595022L;
	/**
	 * Version taken from the PKCS#1 structure; the component constructor sets it to 0.
	 */
	private BigInteger fVersion = null;
	private BigInteger fModulus = null;
	private BigInteger fPublicExponent = null;
	private BigInteger fPrivateExponent = null;
	private BigInteger fPrimeP = null;
	private BigInteger fPrimeQ = null;
	private BigInteger fPrimeExponentP = null;
	private BigInteger fPrimeExponentQ = null;
    private BigInteger fCrtCoefficient = null;
	/**
	 * Object identifier that getEncoded writes into the AlgorithmIdentifier.
	 */
	private static final String fOId = "1.2.840.113549.1.1.1";
	/**
	 * Optional PKCS#8 attributes. They stay null for keys built from components, and getEncoded
	 * passes the stored reference back into the encoding.
	 */
	private PKCS8Attributes fAttributes = null; 

	public RSAPrivateCrtKeyImpl(BigInteger inModulus, BigInteger inPublicExponent, BigInteger inPrivateExponent,
								BigInteger inPrimeP, BigInteger inPrimeQ, BigInteger inPrimeExponentP,
								BigInteger inPrimeExponentQ, BigInteger inCrtCoefficient) {

		// All eight components are required; none is range-checked or checked against the others.
		if ((inModulus == null) || (inPublicExponent == null) || (inPrivateExponent == null) ||
				(inPrimeP == null) || (inPrimeQ == null) ||
					(inPrimeExponentP == null) || (inPrimeExponentQ == null) ||
                         			(inCrtCoefficient == null)) {
			throw new IllegalArgumentException("Missing parameter");
		}

		fModulus = inModulus;
		fPublicExponent = inPublicExponent;
		fPrivateExponent = inPrivateExponent;
		fPrimeP = inPrimeP;
		fPrimeQ = inPrimeQ;
		fPrimeExponentP = inPrimeExponentP;
		fPrimeExponentQ = inPrimeExponentQ;
		fCrtCoefficient = inCrtCoefficient;
		fVersion = new BigInteger(String.valueOf(0));
	}

	/**
	 * The whole input must decode. Any ASN.1 decoding error becomes InvalidKeyException, while a
	 * null array gives IllegalArgumentException.
	 */
	public RSAPrivateCrtKeyImpl(byte[] inEncoded) throws InvalidKeyException {

		if (inEncoded == null) {
			throw new IllegalArgumentException("Missing parameter");
        }

		try {
			PKCS8PrivateKeyInfo pkcs8 = new PKCS8PrivateKeyInfo(inEncoded);
			// The PKCS#8 privateKey octet string holds an encoded PKCS#1 RSAPrivateKey, which is
			// decoded in a second step.
			byte[] bWork = pkcs8.getPrivateKey().getBytes();
			PKCS1RSAPrivateKey privatekey = new PKCS1RSAPrivateKey(bWork);

			fVersion = new BigInteger(privatekey.getVersion());
			fModulus = new BigInteger(privatekey.getModulus());
			fPublicExponent = new BigInteger(privatekey.getPublicExponent());
			fPrivateExponent = new BigInteger(privatekey.getPrivateExponent());
			// PKCS#1 prime1/prime2 and exponent1/exponent2 map onto P/Q and their prime exponents,
			// in that order.
			fPrimeP = new BigInteger(privatekey.getPrime1());
			fPrimeQ = new BigInteger(privatekey.getPrime2());
			fPrimeExponentP = new BigInteger(privatekey.getExponent1());
			fPrimeExponentQ = new BigInteger(privatekey.getExponent2());
			fCrtCoefficient = new BigInteger(privatekey.getCoefficient());
			fAttributes = pkcs8.getAttributes();
		} catch (ASN1DecodingException e) {
			throw new InvalidKeyException("RSAPrivateCrtKeyImpl decoding error");
		}
	}

	@Override
	public String getAlgorithm() {
		return "RSA";
	}

	@Override
	public String getFormat() {
		// Matches the output of getEncoded, which RSAKeyFactory wraps in a PKCS8EncodedKeySpec.
		return "PKCS#8";
	}

	@Override
	public byte[] getEncoded() {
		try {
			// toByteArray gives minimal two's-complement bytes, so a positive component with its
			// top bit set carries a leading zero byte into its PKCS#1 integer.
			PKCS1RSAPrivateKey privatekey = new PKCS1RSAPrivateKey(fModulus.toByteArray(),
															fPublicExponent.toByteArray(),
															fPrivateExponent.toByteArray(),
															fPrimeP.toByteArray(),
															fPrimeQ.toByteArray(),
															fPrimeExponentP.toByteArray(),
															fPrimeExponentQ.toByteArray(),
                                        fCrtCoefficient.toByteArray());
			ASN1ObjectIdentifier inOID = new ASN1ObjectIdentifier(fOId);
			// RSA algorithm identifier with explicit NULL parameters.
			X509AlgorithmIdentifier x509alg = new X509AlgorithmIdentifier(inOID, new ASN1Null());
            		ASN1OctetString ans1O = new ASN1OctetString(privatekey.getEncoded());
			PKCS8PrivateKeyInfo pkcs8 = new PKCS8PrivateKeyInfo(x509alg, ans1O, fAttributes);
			return pkcs8.encode(new ASN1BEREncoder());
		} catch (ASN1EncodingException e) {
			// Encoding failures surface as an unchecked IllegalStateException because
			// Key.getEncoded declares no checked exceptions.
			throw new IllegalStateException("RSAPrivateCrtKeyImpl encoding error");
		}
	}

	@Override
	public BigInteger getModulus() {
		// Each getter returns the stored BigInteger object; BigInteger is immutable, so callers
		// cannot change the key through it.
		return fModulus;
	}

	@Override
	public BigInteger getPrivateExponent() {
		return fPrivateExponent;
	}

	@Override
	public BigInteger getPublicExponent() {
		return fPublicExponent;
	}

	@Override
	public BigInteger getPrimeP() {
		return fPrimeP;
	}

	@Override
	public BigInteger getPrimeQ() {
		return fPrimeQ;
	}

	@Override
	public BigInteger getPrimeExponentP() {
		return fPrimeExponentP;
	}

	@Override
	public BigInteger getPrimeExponentQ() {
		return fPrimeExponentQ;
	}

	@Override
	public BigInteger getCrtCoefficient() {
        return fCrtCoefficient;
	}
}
