/*
 * Decodes the FreshestCRL extension value by reusing the X509CRLDistributionPoints decoding
 * unchanged, since every constructor only forwards its arguments to the matching superclass
 * constructor. The one behavioural difference is toString, which wraps the inherited text in a
 * labelled bracket.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * FreshestCRL extension class
 */
public class X509FreshestCRL extends X509CRLDistributionPoints {
	/**
	 * Field 'EXTEN_NAME'.
	 */
	private static final String EXTEN_NAME = "FreshestCRL";

	/**
	 * Constructer for ASN1Object data and decoder.
	 * @param inObj an X.509 certificate data ASN1Object.
	 * @param inAsn1Dec ASN1decoder is used.
	 * @throws ASN1DecodingException an ASN1 encoding failure time or encoding
	 * is used except for ones supported.
	 */
	public X509FreshestCRL (ASN1Object inObj, ASN1Decoder inAsn1Dec)
			throws ASN1DecodingException {
		super(inObj, inAsn1Dec);
	}
	/**
	 * Constructer for ASN1 encoded data and decoder.
	 * @param inTLV an X.509 certificate data byte array.
	 * @param inAsn1Dec ASN1decoder is used.
	 * @throws ASN1DecodingException an ASN1 encoding failure time or encoding
	 * is used except for ones supported.
	 */
	public X509FreshestCRL (byte[] inTLV, ASN1Decoder inAsn1Dec)
			throws ASN1DecodingException {
		super(inTLV, inAsn1Dec);
	}
	/**
	 * Constructor on applying Rules Of Extensibility.
	 */
	public X509FreshestCRL (ASN1Object inObj,
							  ASN1Decoder inAsn1Dec,
							  boolean inRulesOfExtensibility)
					throws ASN1DecodingException {
		// The rules-of-extensibility flag is passed straight to the superclass, which decides how
		// it affects decoding.
		super(inObj, inAsn1Dec, inRulesOfExtensibility);
	}
	/**
	 * Constructer for ASN1 encoded data and decoder on applying Rules Of Extensibility.
	 * @param inTLV an X.509 certificate data byte array.
	 * @param inAsn1Dec ASN1decoder is used.
	 * @throws ASN1DecodingException an ASN1 encoding failure time or encoding
	 * is used except for ones supported.
	 */
	public X509FreshestCRL (byte[] inTLV,
			  ASN1Decoder inAsn1Dec,
			  boolean inRulesOfExtensibility)
	throws ASN1DecodingException {
		// Same forwarding as above, starting from encoded bytes.
		super(inTLV, inAsn1Dec, inRulesOfExtensibility);
	}
	
	/**
	 * Method to convert FreshestCRL to String. Override CRLDistributionPoints.
	 */
	@Override
	public String toString(){
		StringBuffer oBuf = new StringBuffer();

		// wraps the CRLDistributionPoints representation
		oBuf.append("CRLDistributionPoints");

		oBuf.append(" ");
		oBuf.append("[");
		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
		// The result has the form "CRLDistributionPoints [", a line separator, the inherited text,
		// a line separator, "]" and a final line separator.
		oBuf.append(super.toString());
		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
		oBuf.append("]");
		oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);

		return oBuf.toString();
	}

}
