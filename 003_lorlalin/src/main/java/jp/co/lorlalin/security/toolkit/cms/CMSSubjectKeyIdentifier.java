/*
 * Gives the subject-key-identifier alternative of SignerIdentifier its own type by passing every
 * constructor's arguments unchanged to CMSKeyIdentifier. CMSSignerIdentifier tests for this class
 * with instanceof, so an implicit [0] wrapper around any other object is rejected there. Decoding
 * from an object, decoding from TLV bytes and building from raw identifier bytes all behave as the
 * superclass defines them.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * Class for SubjectKeyIdentifier of CMS Signed-data.<br>
 * ASN.1 sequence is below.<br>
 * SubjectKeyIdentifier ::= OCTET STRING
 */
public class CMSSubjectKeyIdentifier extends CMSKeyIdentifier {
	/**
	 * Constructor from ASN1Object.
	 * @param inObj Input data
	 * @param inAsn1Dec ASN1 Decoder class for sub objects.
	 * @exception ASN1DecodingException Decoding is failed.
	 */
	public CMSSubjectKeyIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		super(inObj, inAsn1Dec);
	}

	/**
	 * Constructor from byte array(TLV).
	 * @param inTLV TLV(Tag-Length-Value in the ASN.1)
	 * @param inAsn1Dec ASN1 Decoder class for sub objects.
	 * @exception ASN1DecodingException Decoding is failed.
	 */
	public CMSSubjectKeyIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		super(inTLV, inAsn1Dec);
	}

	/**
	 * Constructor from SubjectKeyIdentifier binary data.
	 * @param inSubjectKeyIdentifierData SubjectKeyIdentifier parameter
	 */
	public CMSSubjectKeyIdentifier(byte[] inSubjectKeyIdentifierData) {
		super(inSubjectKeyIdentifierData);
	}
}
