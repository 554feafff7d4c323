/*
 * Decodes an InhibitAnyPolicy value by handing all decoding to X509SkipCerts, from either a parsed
 * object or raw TLV bytes. The extensibility argument is recorded in this class only after the
 * superclass constructor has returned. The superclass is always called with just the input and the
 * decoder.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

public class X509InhibitAnyPolicy extends X509SkipCerts {

	/**
	 * Set only after super(...) returns, so it plays no part in the decoding done by the
	 * superclass.
	 */
	private boolean				fRulesOfExtensibility;

	// ------------------------------------------------------------
	public X509InhibitAnyPolicy(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		super(inObj,inAsn1Dec);
		fRulesOfExtensibility = false;
	}
	// ------------------------------------------------------------
	public X509InhibitAnyPolicy(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		super(inTLV,inAsn1Dec);
		fRulesOfExtensibility = false;
	}

	// ------------------------------------------------------------
	public X509InhibitAnyPolicy(ASN1Object inObj, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility) throws ASN1DecodingException {
		super(inObj,inAsn1Dec);
		fRulesOfExtensibility = false;
		// Rules of extensibility
		if (true == inRulesOfExtensibility) {
			// Only a true argument changes the field from its false reset value.
			fRulesOfExtensibility = true;
		}
	}

	// ------------------------------------------------------------
	public X509InhibitAnyPolicy(byte[] inTLV, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility) throws ASN1DecodingException {
		super(inTLV,inAsn1Dec);
		fRulesOfExtensibility = false;
		// Rules of extensibility
		if (true == inRulesOfExtensibility) {
			fRulesOfExtensibility = true;
		}
	}

}
