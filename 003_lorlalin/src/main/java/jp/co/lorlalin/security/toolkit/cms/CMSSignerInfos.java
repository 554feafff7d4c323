/*
 * Holds the SignerInfo set of signed data as CMSSignerInfo elements. Decoding reads a generic SET
 * OF and converts each element, in order, into a CMSSignerInfo, so one malformed signer aborts the
 * whole set. The Vector constructor adopts the given objects after the superclass takes them, then
 * checks their types. Unlike unsigned attributes, an empty set is accepted by both paths.
 */
package jp.co.lorlalin.security.toolkit.cms;

import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf;

/**
 * Class for SignerInfos(collection of SignerInfo) of CMS Signed-data.
 * This class is sub class of ASN1SetOf.
 * @see jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf
 */
public class CMSSignerInfos extends ASN1SetOf {
	/**
	 * Constructor from ASN1Object.
	 * @param inObj Input data
	 * @param inAsn1Dec ASN1 Decoder class for sub objects.
	 * @exception ASN1DecodingException Decoding is failed.
	 */
	public CMSSignerInfos(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1SetOf setOf = new ASN1SetOf(inObj, inAsn1Dec);
		decodeInitialize(setOf, inAsn1Dec);
	}

	/**
	 * Constructor from byte array(TLV).
	 * @param inTLV TLV(Tag-Length-Value in the ASN.1)
	 * @param inAsn1Dec ASN1 Decoder class for sub objects.
	 * @exception ASN1DecodingException Decoding is failed.
	 */
	public CMSSignerInfos(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1SetOf setOf = new ASN1SetOf(inTLV, inAsn1Dec);
		decodeInitialize(setOf, inAsn1Dec);
	}

	/**
	 * Constructor from CMSSignerInfo collection.
	 * @param vec SignerInfo collection
	 */
	public CMSSignerInfos(Vector vec) {
		// The vector goes to the superclass before its elements are type-checked; a wrong element
		// throws only afterwards.
		super(vec);
		for (int i = 0; i < vec.size(); i++) {
			if ((vec.get(i) instanceof CMSSignerInfo) == false) {
				throw new IllegalArgumentException("Illegal SignerInfo");
			}
		}
	}

	/**
	 * Get CMSSignerInfo.
	 * @param index index of SignerInfo.
	 * @return CMSSignerInfo
	 */
	public CMSSignerInfo getSignerInfo(int index) {
		// The cast relies on every element being a CMSSignerInfo, which both constructors require.
		return (CMSSignerInfo) elementAt(index);
	}

	private void decodeInitialize(ASN1SetOf inSetOf, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// getNextElement is called size times, so each pass consumes the next element in set
		// order.
		for (int i = 0; i < inSetOf.size(); i++) {
			ASN1Object obj = inSetOf.getNextElement();
			CMSSignerInfo info = new CMSSignerInfo(obj, inAsn1Dec); 
			addElement(info);
		}
	}
}
