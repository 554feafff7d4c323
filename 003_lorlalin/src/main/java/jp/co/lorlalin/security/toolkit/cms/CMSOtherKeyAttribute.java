/*
 * Models a key attribute as a one- or two-element sequence: a required object identifier and an
 * optional value of any type. The decoding constructors parse a generic sequence and pass it to
 * decodeInitialize; the building constructor takes the identifier and an optional value. In both
 * paths the identifier is appended first and the value second only when present, so the element
 * order and the null state of fKeyAttr always match.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/** Represents OtherKeyAttribute */
public class CMSOtherKeyAttribute extends ASN1Sequence {

	private ASN1ObjectIdentifier	fKeyAttrId = null;
	/**
	 * Null when the optional value is absent, and getKeyAttr then returns null.
	 */
	private ASN1Any					fKeyAttr = null;

	
	/**
	 * Constructs a new <code>CMSOtherKeyAttribute</code> from <code>ASN1Object</code>.
	 * @param inObj Instance of <code>ASN1Object</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException if an invalid value is decoded.
	 */
	public CMSOtherKeyAttribute(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}

	/**
	 * Constructs a new <code>CMSOtherKeyAttribute</code> from <code>byte[]</code>.
	 * @param inTLV Instance of <code>byte[]</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException if an invalid value is decoded.
	 */
	public CMSOtherKeyAttribute(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}

	/**
	 * Constructs a new <code>CMSOtherKeyAttribute</code> from specified objects.
	 * @param inKeyAttrId <code>ASN1ObjectIdentifier</code> object.
	 * @param inKeyAttr <code>ASN1Any</code> object.
	 */
	public CMSOtherKeyAttribute(ASN1ObjectIdentifier inKeyAttrId, ASN1Any inKeyAttr) {

		// Only the identifier is required; a null inKeyAttr just yields a one-element sequence.
		if (inKeyAttrId == null) {
			throw new NullPointerException("Null parameter");
		}
		
		// Adds elements
		fKeyAttrId = inKeyAttrId;
		addElement(fKeyAttrId);
		
		if (inKeyAttr != null) {
			fKeyAttr = inKeyAttr;
			addElement(fKeyAttr);
		}
	}
	
	/**
	 * @return <code>ASN1ObjectIdentifier</code> object.
	 */
	public ASN1ObjectIdentifier getKeyAttrId() {
		return fKeyAttrId;
	}
	
	/**
	 * @return <code>ASN1Any</code> object.
	 */
	public ASN1Any getKeyAttr() {
		return fKeyAttr;
	}

	/**
	 * Initialize <code>CMSOtherKeyAttribute</code> class. <br>
	 * This method is used to decode.
	 * 
	 * @param inSeq Instance of <code>ASN1Sequence</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException thrown while <code>inSeq</code> has invalid values.
	 */
	private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		
		ASN1Object obj = null;

		// Checks the number of elements
		if (inSeq.size() != 1 && inSeq.size() != 2) {
			// Exactly one or two elements are accepted; with two, the second is picked up by the
			// hasMoreElements branch below.
			throw new CMSDecodingException("Illegal number of elements");
		}
		
		obj = inSeq.getNextElement();
		
		// The first element must decode as an object identifier, or the identifier constructor
		// throws.
		fKeyAttrId = new ASN1ObjectIdentifier(obj, inAsn1Dec);
		addElement(fKeyAttrId);
		
		if (inSeq.hasMoreElements() == true) {
			obj = inSeq.getNextElement();
			
			// The value is kept as a generic ASN1Any and is not interpreted according to the
			// identifier.
			fKeyAttr = new ASN1Any(obj, inAsn1Dec);
			addElement(fKeyAttr);
		}
	}

}
