/*
 * Wraps a MAC value as an octet string and adds no checks of its own: every constructor passes
 * straight to the octet-string parent, so decoding rules and the stored bytes are exactly those of
 * that parent.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;

/**
 * Represents MessageAuthenticationCode
 */
public class CMSMessageAuthenticationCode extends ASN1OctetString {
	
	/**
	 * Constructs a new <code>CMSMessageAuthenticationCode</code> from <code>ASN1Object</code>.
	 * @param inObj Instance of <code>ASN1Object</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException if an invalid value is decoded.
	 */
	public CMSMessageAuthenticationCode(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// Decodes from an already parsed element; any tag or content error is raised by the parent
		// constructor.
		super(inObj, inAsn1Dec);
	}

	/**
	 * Constructs a new <code>CMSMessageAuthenticationCode</code> from <code>byte[]</code>.
	 * @param inTLV Instance of <code>byte[]</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException if an invalid value is decoded.
	 */
	public CMSMessageAuthenticationCode(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		super(inTLV, inAsn1Dec);
	}

	/**
	 * Constructs a new <code>CMSMessageAuthenticationCode</code> from <code>byte[]</code>.
	 * @param inMessageAuthenticationCodeData Instance of <code>byte[]</code>.
	 */
	public CMSMessageAuthenticationCode(byte[] inMessageAuthenticationCodeData) {
		// Builds from raw MAC bytes for encoding; this class checks neither null nor length.
		super(inMessageAuthenticationCodeData);
	}

}
