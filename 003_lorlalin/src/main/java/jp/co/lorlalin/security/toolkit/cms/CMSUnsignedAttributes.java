/*
 * Holds the unsigned attributes of a SignerInfo as CMSAttribute elements and, unlike
 * CMSSignerInfos, requires at least one. Decoding converts each element of a generic SET OF into a
 * CMSAttribute, in order. The Vector constructor adopts the given objects and then checks their
 * count and types. CMSSignerInfo keeps this set unwrapped in its field and adds it to its own
 * sequence inside an implicit [1] tag.
 */
package jp.co.lorlalin.security.toolkit.cms;

import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf;

/**
 * Class for UnsignedAttributes(collection of Attributes) of CMS Signed-data.
 * This class is sub class of ASN1SetOf.
 * @see jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf
 */
public class CMSUnsignedAttributes extends ASN1SetOf {
	/**
	 * Constructor from ASN1Object.
	 * @param inObj Input data
	 * @param inAsn1Dec ASN1 Decoder class for sub objects.
	 * @exception ASN1DecodingException Decoding is failed.
	 */
	public CMSUnsignedAttributes(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1SetOf setOf = new ASN1SetOf(inObj, inAsn1Dec);
		decodeInitialize(setOf, inAsn1Dec);
	}

	/**
	 * Constructor from byte array(TLV).
	 * @param inTLV TLV(Tag-Length-Value in the ASN.1)
	 * @param inAsn1Dec ASN1 Decoder class for sub objects.
	 * @exception ASN1DecodingException Decoding is failed.
	 */
	public CMSUnsignedAttributes(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1SetOf setOf = new ASN1SetOf(inTLV, inAsn1Dec);
		decodeInitialize(setOf, inAsn1Dec);
	}

	/**
	 * Constructor from CMSAttribute collection.
	 * @param vec Attribute collection.
	 */
	public CMSUnsignedAttributes(Vector vec) {
		super(vec);
		// Checked after super(vec) has already taken the vector; an empty vector throws
		// regardless.
		if (vec.size() == 0) {
			throw new IllegalArgumentException("Illegal number of elements");
		}
		for (int i = 0; i < vec.size(); i++) {
			// Each entry must be a CMSAttribute so that the cast in getAttribute holds.
			if ((vec.get(i) instanceof CMSAttribute) == false) {
				throw new IllegalArgumentException("Illegal Attribute");
			}
		}
	}

	/**
	 * Get CMSAttribute.
	 * @param index index of Attribute.
	 * @return CMSAttribute
	 */
	public CMSAttribute getAttribute(int index) {
		return (CMSAttribute) elementAt(index);
	}

	private void decodeInitialize(ASN1SetOf inSetOf, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// An empty set is a decoding error, so a present [1] element holding zero attributes makes
		// the whole SignerInfo fail.
		if (inSetOf.size() == 0) {
			throw new CMSDecodingException("Illegal number of elements");
		}
		for (int i = 0; i < inSetOf.size(); i++) {
			ASN1Object obj = inSetOf.getNextElement();
			CMSAttribute attribute = new CMSAttribute(obj, inAsn1Dec); 
			addElement(attribute);
		}
	}
}
