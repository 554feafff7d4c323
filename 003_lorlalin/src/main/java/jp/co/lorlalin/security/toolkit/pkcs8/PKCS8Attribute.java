/*
 * Represents one attribute as a two-element SEQUENCE: an object identifier followed by an
 * undecoded value. The decoding constructors first parse the input into a temporary ASN1Sequence.
 * decodeInitialize then reads its two elements in order, rebuilds each as a typed object and
 * appends it to this sequence, so the fields and the element list hold the same instances. The
 * encoding constructor appends the caller's objects the same way. Encoding relies on this element
 * order: type first, value second.
 */
package jp.co.lorlalin.security.toolkit.pkcs8;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * <strong>PKCS#8 Attribute class(RFC2986)</strong><br>
 * This class encodes and decodes attribute encoded with following ASN.1 notation.<br>
 * <pre><code>
 * Attribute ::= SEQUENCE {
 *   attrType ATTRIBUTE.id({IOSet}),
 *   attrValues SET SIZE(1..MAX) OF ATTRIBUTE.Type({IOSet}{&#064;attrType})
 * }
 * </code></pre><br>
 * <strong>Example : Define an PKCS#8 Attribute.</strong>
 * <pre><code>
 * ASN1Decoder asn1Decoder = new ASN1DERDecoder();
 * ASN1Encoder asn1Encoder = new ASN1DEREncoder();
 * ASN1Object asn1Obj = asn1Decoder.decode(pkcs8.getEncoded());
 * ASN1Object asn1ObjValue = ... // TLV value
 * ASN1Object objId = new ASN1ObjectIdentifier(new int[] {4,5,6});
 * ASN1Object obj = new ASN1Any(objId);
 * PKCS8Attribute pkcs8Attr = new PKCS8Attribute((ASN1ObjectIdentifier)objId, (ASN1Any)asn1ObjValue);
 *   :
 *   :
 * </code></pre>
 * 
 * @see ASN1Sequence
 * @see ASN1Set
 * @see ASN1Object
 * @see PKCS8PrivateKeyInfo
 * @see PKCS8Attributes
 */
public class PKCS8Attribute extends ASN1Sequence {
	/**
	 * Same instance as the first element of this sequence; every constructor sets it.
	 */
	private ASN1ObjectIdentifier	fAttributeType		= null;
	/**
	 * Holds the whole attrValues SET as one ASN1Any, so this class never checks the SIZE(1..MAX)
	 * bound or the member types.
	 */
	private ASN1Any				fAttributeValue		= null;

	/**
	 * Constructor. Decode ASN1Object as PKCS#8 Attribute object. ASN1 parser calls this constructor while decoding DER-encoded byte array.<br>
	 * <pre><code>
	 * Attribute ::= SEQUENCE {
	 *   attrType ATTRIBUTE.id({IOSet}),
	 *   attrValues SET SIZE(1..MAX) OF ATTRIBUTE.Type({IOSet}{&#064;attrType})
	 * }
	 * </code></pre>
	 * 
	 * @param	inObj						entire PKCS#8 Attribute in ASN1Object
	 * @param	inAsn1Dec					ASN1 Decoder using for ASN1Sequence class
	 * @exception ASN1DecodingException		This method detects PKCS#8 Attribute format error in combination with
	 * 						ASN1 decoding error(ASN1Sequence or ASN1ObjectIdentifier or ASN1Any).
	 */
	public PKCS8Attribute(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// The temporary sequence is only read from. This object was created empty by the implicit
		// superclass constructor and receives its elements in decodeInitialize.
		ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}

	/**
	 * Constructor. Decode byte array as PKCS#8 Attribute object.
	 * <pre><code>
	 * Attribute ::= SEQUENCE {
	 *   attrType ATTRIBUTE.id({IOSet}),
	 *   attrValues SET SIZE(1..MAX) OF ATTRIBUTE.Type({IOSet}{&#064;attrType})
	 * }
	 * </code></pre>
	 * 
	 * @param	inTLV						PKCS#8 Attribute in DER-encoded byte array
	 * @param	inAsn1Dec					ASN1 Decoder using for ASN1Sequence class
	 * @exception ASN1DecodingException		This method detects PKCS#8 Attribute format error in combination with
	 * 						ASN1 decoding error(ASN1Sequence or ASN1ObjectIdentifier or ASN1Any).
	 */
	public PKCS8Attribute(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}

	/**
	 * Constructor. Encode values as PKCS#8 Attribute object.
	 * 
	 * @param	inAttributeType					PKCS#8 Attribute Type
	 * @param	inAttributeValue				PKCS#8 Attribute Values
	 * @exception IllegalArgumentException		This method checks that inputs are not null.
	 */
	public PKCS8Attribute(ASN1ObjectIdentifier inAttributeType, ASN1Any inAttributeValue) {
		if ((inAttributeType == null) || (inAttributeValue == null)) {
			throw new IllegalArgumentException("No input data given");
		}

		fAttributeType = inAttributeType;
		fAttributeValue = inAttributeValue;

		// Appending in this order produces the type-then-value layout; swapping the calls would
		// encode the fields in the wrong order.
		addElement(fAttributeType);
		addElement(fAttributeValue);
	}

	/**
	 * Get PKCS#8 Attribute Type.
	 * <pre><code>
	 * Attribute ::= SEQUENCE {
	 *   <font color=red>attrType ATTRIBUTE.id({IOSet})</font>,
	 *   attrValues SET SIZE(1..MAX) OF ATTRIBUTE.Type({IOSet}{&#064;attrType})
	 * }
	 * </code></pre>
	 * 
	 * @return		PKCS#8 Attribute Type
	 */
	public ASN1ObjectIdentifier getAttributeType() {
		return fAttributeType;
	}

	/**
	 * Get PKCS#8 Attribute Values.
	 * <pre><code>
	 * Attribute ::= SEQUENCE {
	 *   attrType ATTRIBUTE.id({IOSet}),
	 *   <font color=red>attrValues SET SIZE(1..MAX) OF ATTRIBUTE.Type({IOSet}{&#064;attrType})</font>
	 * }
	 * </code></pre>
	 * 
	 * @return		PKCS#8 Attribute Values
	 */
	public ASN1Any getAttributeValue() {
		return fAttributeValue;
	}

	private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// Exactly two elements are accepted. Any other count raises the unchecked
		// IllegalArgumentException rather than an ASN1DecodingException, so callers that catch
		// only the checked type will not catch it.
		if (inSeq.size() != 2) {
			throw new IllegalArgumentException("Illegal number of elements");
		}

		// attrType ASN1ObjectIdentifier
		ASN1Object asn1Obj = inSeq.getNextElement();
		// getNextElement advances a cursor in inSeq, so the first call returns attrType and the
		// second returns attrValues; the reads must stay in this order.
		fAttributeType = new ASN1ObjectIdentifier(asn1Obj, inAsn1Dec);
		addElement(fAttributeType);

		// attrValues SET SIZE (1..MAX) OF ANY:
		// In current implementation, the type of SET SIZE (1..MAX) OF ANY is Any.
		asn1Obj = inSeq.getNextElement();
		// The SET element is wrapped whole as ASN1Any, and this method does not look at its
		// members.
		fAttributeValue = new ASN1Any(asn1Obj, inAsn1Dec);
		addElement(fAttributeValue);
	}
}
