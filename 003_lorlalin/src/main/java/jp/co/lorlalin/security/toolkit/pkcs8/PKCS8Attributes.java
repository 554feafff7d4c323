/*
 * Represents a SET of PKCS8Attribute objects. The decoding constructors parse the input into a
 * temporary ASN1Set, then decodeInitialize turns each member into a PKCS8Attribute and appends it
 * to this set. The Vector constructor hands the given elements to ASN1Set unchanged.
 */
package jp.co.lorlalin.security.toolkit.pkcs8;

import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Set;

/**
 * <strong>PKCS#8 Attributes class(RFC2986)</strong><br>
 * This class Encodes and decodes attributes encoded with following ASN.1 notation.<br>
 * <pre><code>
 * Attributes ::= SET SIZE(1..MAX) OF Attribute
 * </code></pre><br>
 * <strong>Example : Define an PKCS8Attributes.</strong>
 * <pre><code>
 * ASN1Decoder asn1Decoder = new ASN1DERDecoder();
 * byte[] tlv = ...    // TLV value
 * PKCS8Attributes pkcs8Attributes = new PKCS8Attributes(tlv, asn1Decoder);
 *   :
 *   :
 * </code></pre>
 * 
 * @see ASN1Set
 * @see PKCS8Attribute
 * 
 */
public class PKCS8Attributes extends ASN1Set {

	/**
	 * Constructor. Decode ASN1Object as PKCS#8 Attributes object. ASN1 parser calls this constructor while decoding DER-encoded byte array.<br>
	 * <pre><code>
	 * Attributes ::= SET SIZE(1..MAX) OF Attribute
	 * </code></pre>
	 * 
	 * @param	inObj						entire Attributes in ASN1Object
	 * @param	inAsn1Dec					ASN1 Decoder using for ASN1Set class
	 * @exception ASN1DecodingException		This method detects PKCS#8 Attributes format error in combination with
	 * 						ASN1 decoding error(ASN1Set or PKCS8Attribute parser).
	 */
	public PKCS8Attributes(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// This object starts empty through the implicit superclass constructor; the temporary set
		// is only read from.
		ASN1Set set = new ASN1Set(inObj, inAsn1Dec);
		decodeInitialize(set, inAsn1Dec);
	}

	/**
	 * Constructor. Decode byte array as PKCS#8 Attributes object.
	 * <pre><code>
	 * Attributes ::= SET SIZE(1..MAX) OF Attribute
	 * </code></pre>
	 * 
	 * @param	inTLV						PKCS#8 Attributes in DER-encoded byte array
	 * @param	inAsn1Dec					ASN1 Decoder using for ASN1Set class
	 * @exception ASN1DecodingException		This method detects PKCS#8 Attributes format error in combination with
	 * 						ASN1 decoding error(ASN1Set or PKCS8Attribute decode).
	 */
	public PKCS8Attributes(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1Set set = new ASN1Set(inTLV, inAsn1Dec);
		decodeInitialize(set, inAsn1Dec);
	}

	/**
	 * Constructor. Encode vector shown in a following ASN1 notation.<br>
	 * <pre><code>
	 * Attributes ::= SET SIZE(1..MAX) OF Attribute
	 * </code></pre>
	 * 
	 * @param	inVec						PKCS#8 Attributes
	 */
	public PKCS8Attributes(Vector inVec) {
		// The Vector's elements are neither checked nor converted to PKCS8Attribute here.
		super(inVec);
	}

	private void decodeInitialize(ASN1Set inSet, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// The loop calls getNextElement once per member and relies on the cursor starting at the
		// first element. An empty SET yields an object with no elements.
		for (int i = 0; i < inSet.size(); i++) {
			ASN1Object obj = inSet.getNextElement();
			// Each member becomes a fully decoded PKCS8Attribute. A member whose SEQUENCE does not
			// have exactly two elements raises IllegalArgumentException from there, and decoding
			// stops.
			PKCS8Attribute attribute = new PKCS8Attribute(obj, inAsn1Dec);
			addElement(attribute);
		}
	}

}
