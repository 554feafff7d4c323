/*
 * Decodes a certificate serial number as a plain ASN.1 INTEGER: every constructor passes its input
 * straight to ASN1Integer, which does all the parsing. The three-argument constructors also record
 * an extensibility flag; the two-argument ones leave it false.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * This class analyzes the implied CertificateSerialNumber.<br>
 * <br>
 * Its format is as below. <br>
 * CertificateSerialNumber ::= INTEGER <br>
 */
public class X509CertificateSerialNumber extends ASN1Integer{
	/**
	 * Stays false unless a constructor taking inRulesOfExtensibility sets it, which happens only
	 * after the INTEGER has already been decoded.
	 */
	private boolean fRulesOfExtensibility = false;
	
	/**
	 * Constructor
	 * 
	 * @param  inObj CertificateSerialNumber of one ASN.1 element.
	 * @param  inAsn1Dec ASN.1 decoder
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	public X509CertificateSerialNumber(ASN1Object inObj, ASN1Decoder inAsn1Dec)
	throws ASN1DecodingException {
		// Decoding errors from ASN1Integer propagate unchanged; no X.509-specific check is added.
		super(inObj, inAsn1Dec);
	}
	
	/**
	 * Constructor
	 * 
	 * @param  inTLV CertificateSerialNumber of one ASN.1 element with T, L, V
	 * structure
	 * @param  inAsn1Dec ASN.1 decoder
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	public X509CertificateSerialNumber(byte[] inTLV, ASN1Decoder inAsn1Dec)
	throws ASN1DecodingException {
		super(inTLV, inAsn1Dec);
	}

	/**
	 * Constructor
	 * 
	 * @param  inObj CertificateSerialNumber of one ASN.1 element.
	 * @param  inAsn1Dec ASN.1 decoder
	 * @param  inRulesOfExtensibility Rule of extensibility
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	public X509CertificateSerialNumber(ASN1Object inObj, ASN1Decoder inAsn1Dec,
			boolean inRulesOfExtensibility)
	throws ASN1DecodingException {
		super(inObj, inAsn1Dec);
		// The flag is stored after super has decoded, so it cannot influence how the INTEGER
		// itself is parsed.
		fRulesOfExtensibility = inRulesOfExtensibility;
	}

	/**
	 * Constructor
	 * 
	 * @param  inTLV CertificateSerialNumber of one ASN.1 element with T, L, V
	 * structure
	 * @param  inAsn1Dec ASN.1 decoder
	 * @param  inRulesOfExtensibility Rule of extensibility
	 * @throws ASN1DecodingException Analysis failure of ASN.1
	 */
	public X509CertificateSerialNumber(byte[] inTLV, ASN1Decoder inAsn1Dec,
			boolean inRulesOfExtensibility)
	throws ASN1DecodingException {
		super(inTLV, inAsn1Dec);
		// As in the object-based variant, the flag is recorded only once the TLV has been decoded.
		fRulesOfExtensibility = inRulesOfExtensibility;
	}
}
