/*
 * Holds the set of recipient entries as a SET OF whose members are all CMSRecipientInfo. Decoding
 * parses a generic set, and decodeInitialize turns each element into a CMSRecipientInfo, which
 * dispatches on that element's tag. The building constructor takes a Vector and checks its
 * contents. Both paths refuse an empty set.
 */
package jp.co.lorlalin.security.toolkit.cms;

import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf;

/**
 * Represents RecipientInfos
 */
public class CMSRecipientInfos extends ASN1SetOf {
	
	/**
	 * Constructs a new <code>CMSRecipientInfos</code> from <code>ASN1Object</code>.
	 * @param inObj Instance of <code>ASN1Object</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException if an invalid value is decoded.
	 */
	public CMSRecipientInfos(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1SetOf setOf = new ASN1SetOf(inObj, inAsn1Dec);
		decodeInitialize(setOf, inAsn1Dec);
	}

	/**
	 * Constructs a new <code>CMSRecipientInfos</code> from <code>byte[]</code>.
	 * @param inTLV Instance of <code>byte[]</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException if an invalid value is decoded.
	 */
	public CMSRecipientInfos(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1SetOf setOf = new ASN1SetOf(inTLV, inAsn1Dec);
		decodeInitialize(setOf, inAsn1Dec);
	}

	/**
	 * Constructs a new <code>CMSRecipientInfos</code> from <code>Vector</code>.
	 * @param vec Instance of <code>Vector</code>.
	 */
	public CMSRecipientInfos(Vector vec) {
		
		// super(vec) must come first in Java; the checks below then throw on bad input, so no
		// invalid instance is ever returned.
		super(vec);
		
		// Checks value
		if (vec.size() == 0) {
			// An empty vector is rejected, and a single element that is not a CMSRecipientInfo, at
			// any index, rejects the whole vector.
			throw new IllegalArgumentException("Illegal number of elements");
		}
		for (int i = 0; i < vec.size(); i++) {
			if ((vec.get(i) instanceof CMSRecipientInfo) == false) {
				throw new IllegalArgumentException("Illegal RecipientInfo");
			}
		}
	}
	
	/**
	 * Gets recipientInfo at location <code>index</code>.
	 * @param index index of element.
	 * @return recipientInfo selected.
	 */
	public CMSRecipientInfo getRecipientInfo(int index) {
		// The cast matches what both constructors store, since each accepts or creates only
		// CMSRecipientInfo elements.
		return (CMSRecipientInfo)elementAt(index);
	}

	/**
	 * Initialize <code>CMSRecipientInfos</code> class. <br>
	 * This method is used to decode.
	 * 
	 * @param inSetOf Instance of <code>ASN1SetOf</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException thrown while <code>inSetOf</code> has invalid values.
	 */
	private void decodeInitialize(ASN1SetOf inSetOf, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		
		ASN1Object obj = null;

		// Checks the number of elements
		if (inSetOf.size() == 0) {
			// At least one recipient is required; an empty set fails before the loop starts.
			throw new CMSDecodingException("Illegal number of elements");
		}
		
		// Adds each CMSRecipientInfo
		for (int i = 0; i < inSetOf.size(); i++) {
			// Reads exactly size() elements; an element with an unknown tag makes CMSRecipientInfo
			// throw, which aborts the whole decode.
			obj = inSetOf.getNextElement();
			CMSRecipientInfo info = new CMSRecipientInfo(obj, inAsn1Dec);
			addElement(info);
		}
	}
}
