/*
 * Holds the salt and iteration count for PKCS#12 password-based encryption as a two-element ASN.1
 * sequence. The two decoding constructors wrap their input in an ASN1Sequence and hand it to
 * decodeInitialize, which requires exactly two elements, decodes them in order as an octet string
 * and an integer, and adds them to this sequence. The value constructor adds two ready objects in
 * the same order. Nothing here checks the salt length or the sign of the count;
 * PKCS12DeriveKeyAndIV.init rejects a count of zero or less when the values are used.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * Class representing the PBEParams Object as specified by
 * PKCS12.
 * <br>The ASN.1 definition of this ASN.1 type is:  <br>
 * <br>
 * <br>PBEPrams SEQUENCE ::= {<br>
 * <br>&nbsp;salt OCTETSTRING,<br>
 * <br>&nbsp;iterationCount INTEGER}<br>
 * <br>
 * <br>salt <OCTETSTRING><br>
 * <br>&nbsp;the salt data
 * <br>
 * <br>iterationCount<INTEGER><br>
 * <br>&nbsp;the number of iterations
 * <br>
 */
public class PKCS12PbeParams extends ASN1Sequence {

	/**
	 * After any constructor both fields are non-null and are also this sequence's first and second
	 * elements.
	 */
	private ASN1OctetString fSalt = null;
	private ASN1Integer fIterationCount = null;

	/**
	 * These are the error texts for the element-count check in decodeInitialize and the null
	 * checks in the value constructor.
	 */
	private final String ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS = "Illegal number of elements";
	private final String ERRMSG_NO_SALT = "No SALT DATA given";
	private final String ERRMSG_NO_ITERATIONCOUNT = "No ITERATIONCOUNT DATA given";

	/**
	 * Constructor.<br>
	 * Build a PKCS12PbeParams object from the given ASN1Object Object.
	 *
	 *
	 * @param inObj <b>IN</b> an ASN1Object, the ASN.1 description of the PKCS12PbeParams.
	 * @param inAsn1Dec an ASN1Decoder object to be used later in the construction of
	 *                  an object instance which is a descendant class of this one, e.g. if
	 *                  you wish to build an DERDecoder-based PKCS12PBEParams decoder<br>
	 *
	 * @throws ASN1DecodingException if the given object is <br>
	 *                               is not syntactically correct according to the PKCS#12 defintion of PKCS12PbeParams.
	 * @throws IllegalArgumentException if inObj is null.
	 * @throws IllegalArgumentException if inAsn1Dec is null.
	 *
	 */
	public PKCS12PbeParams(ASN1Object inObj, ASN1Decoder inAsn1Dec)throws ASN1DecodingException{

		// The object is first read as a generic sequence, and decodeInitialize then types its
		// elements and fills this object.
		ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);

		decodeInitialize(seq, inAsn1Dec);
	}

	/**
	 * Constructor.<br>
	 * Build a PKCS12PbeParams object from the given DER-encoded data.<br>
	 *
	 * @param inTLV <b>IN</b> the DER-encoded data describing a PKCS12PbeParams.<br>
	 * @param inAsn1Dec <b>IN</b> an ASN1Decoder object to be used later in the construction of
	 *                  an object instance which is a descendant class of this one, e.g. if
	 *                  you wish to build an DERDecoder-based PKCS12PBEParams decoder<br>
	 *                  (e.g. <code>new ASN1DERDecoder()</code>)
	 *
	 * @throws ASN1DecodingException if the DER-encoded block is <br>
	 *                               is not syntactically correct according to the PKCS#12 defintion of PKCS12PbeParams.
	 * @throws IllegalArgumentException if inTLV is null or its length is zero.
	 * @throws IllegalArgumentException if inAsn1Dec is null.
	 *
	 */
		public PKCS12PbeParams(byte[] inTLV, ASN1Decoder inAsn1Dec)throws ASN1DecodingException{

		// construct Sequence for inTLV
		ASN1Sequence seqOf = new ASN1Sequence(inTLV, inAsn1Dec);

		// This takes the same path as the ASN1Object constructor, but starts from DER bytes.
		decodeInitialize(seqOf, inAsn1Dec);
	}

	/**
	 * Constructor. Build a PKCS12PbeParams object from the given pair of values.<br>
	 *
	 * This constructor should be used by an XXXXEncoder in the process of encoding the values into DER-encoded data.
	 *
	 * @param inSalt <b>IN</b> the ASN1OctetString Object of the salt<br>
	 *                   (e.g. <code>new ASN1OctetString()</code>)
	 *
	 *
	 * @param inIterationCount <b>IN</b> the ASN1Integer Object of the iteration count
	 * @throws IllegalArgumentException if inSalt is null.
	 * @throws IllegalArgumentException if inIterationCount is null.
	 *
	 */
	public PKCS12PbeParams(ASN1OctetString inSalt, ASN1Integer inIterationCount){

		// Both values are required because this sequence has no optional element; a null value for
		// either is rejected before any element is added.
		if (inSalt == null){
			throw new IllegalArgumentException(ERRMSG_NO_SALT);
		}
		if (inIterationCount==null){
			throw new IllegalArgumentException(ERRMSG_NO_ITERATIONCOUNT);
		}
		fSalt = inSalt;
		fIterationCount = inIterationCount;
		// The salt is added before the count, which is the order decodeInitialize expects when the
		// encoding is read back.
		addElement(fSalt);
		addElement(fIterationCount);
	}

	/**
	 * Initializes the instance of PKCS12PbeParams from the provided ASN1Sequence and ASN1DecoderObject.
	 *
	 * @param inSeq <b>IN</b> a ASN1Sequence object describing the PKCS12PbeParams.
	 * @param inAsn1Dec an ASN1Decoder object to be used later in the construction of
	 *                  an object instance which is a descendant class of this one, e.g. if
	 *                  you wish to build an DERDecoder-based PKCS12PbeParams decoder<br>
	 *
	 * @throws ASN1DecodingException if the DER-encoded <br>block
	 *                               is not syntactically correct according to the PKCS#12 defintion of PKCS12PbeParams.
	 * @throws IllegalArgumentException if inAsn1Dec is null.
	 *
	 */
	private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)throws ASN1DecodingException{

		// Unlike MacData, there is no default element here, so exactly two elements are accepted,
		// and a sequence of 1 or 3 fails with PKCS12DecodingException.
		if ((inSeq.size() != 2)){
			throw new PKCS12DecodingException(ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS);
		}

		ASN1Object obj = null;
		// salt must be present
		obj = inSeq.getNextElement();
		// Elements are read by position: the salt must come first and the iteration count second.
		fSalt = new ASN1OctetString(obj, inAsn1Dec);
		addElement(fSalt);
		// iterationCount must be present
		obj = inSeq.getNextElement();
		fIterationCount = new ASN1Integer(obj, inAsn1Dec);
		// The decoded values are re-added to this sequence so that it encodes the same two
		// elements it was built from.
		addElement(fIterationCount);
	}

	/**
	 * Get field Salt.
	 *
	 * @return the value of the <i>Salt</i> field in the PKCS12PbeParams Object.
	 */
	public ASN1OctetString getSalt(){
		// PKCS12HmacSha1Mac passes getSalt().getBytes() and getIterationCount().getInteger() to
		// key derivation, which copies the salt bytes in init.
		return fSalt;
	}

	/**
	 * Get field iterationCount.
	 *
	 * @return the value of the <i>iterationCount</i> field in the PKCS12PbeParams Object.
	 */
	public ASN1Integer getIterationCount(){
		return fIterationCount;
	}
}
