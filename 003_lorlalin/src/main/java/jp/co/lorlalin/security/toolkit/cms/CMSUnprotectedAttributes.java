/*
 * The CMS UnprotectedAttributes (RFC 5652 6.1) of EnvelopedData and EncryptedData: a SET SIZE
 * (1..MAX) OF Attribute, the same syntax as the unsigned attributes of a SignerInfo, so
 * CMSUnsignedAttributes does the decoding and provides getAttribute.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * Class for UnprotectedAttributes(collection of Attributes) of CMS Enveloped-data and
 * Encrypted-data.
 */
public class CMSUnprotectedAttributes extends CMSUnsignedAttributes {
	/**
	 * Constructor from ASN1Object.
	 * @param inObj Input data
	 * @param inAsn1Dec ASN1 Decoder class for sub objects.
	 * @exception ASN1DecodingException Decoding is failed.
	 */
	public CMSUnprotectedAttributes(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		super(inObj, inAsn1Dec);
	}
}
