/*
 * Holds the MAC part of a PKCS#12 structure as an ASN.1 sequence of a digest info, a salt and an
 * optional iteration count. Both decoding constructors wrap their input in an ASN1Sequence and
 * pass it to decodeInitialize, which checks the element count, decodes each field in order and
 * re-adds it to this sequence. The third constructor builds the same sequence from ready values.
 * On every path the iteration count is added as an element only when it differs from 1, and
 * fIterations is never left null.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.pkcs7.PKCS7DigestInfo;

/**
 * Class representing the MacData object as specified by
 * PKCS#12.
 *
 * <br>The ASN.1 definition of this ASN.1 type is:  <br>
 * <br>
 * <br>MacData ::= SEQUENCE {<br>
 * <br>&nbsp;mac DigestInfo,<br>
 * <br>&nbsp;macSalt OCTET STRING,<br>
 * <br>&nbsp;iterations INTEGER  default 1}<br>
 * <br>
 * <br>mac DigestInfo<br>
 * <br>&nbsp;The digest info holding the mac value.<br>
 * <br>
 * <br>macSalt OCTET STRING<br>
 * <br>&nbsp;The salt for the mac.<br>
 * <br>
 * <br>iterations INTERGER<br>
 * <br>&nbsp;The number of iterations applied to the password to generate the key.<br>
 * <br>
 */
public class PKCS12MacData extends ASN1Sequence {

	/**
	 * These are typed views of the sequence's elements: after any constructor, fMac and fMacSalt
	 * are non-null, and fIterations holds either the given count or a new ASN1Integer of 1.
	 */
	private PKCS7DigestInfo fMac = null;
	private ASN1OctetString fMacSalt = null;
	private ASN1Integer fIterations = null;

	/** iterations default value. */
	public static final int  DEFALUT_ITERATIONS = 1;

	private final String ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS = "Illegal number of elements";
	private final String ERRMSG_NO_MAC = "No Mac Data given";
	private final String ERRMSG_NO_MACSALT = "No MacSalt Data given";
	private final String ERRMSG_ILLEGAL_ITERATIONS = "Iteratios is over the range of int";

	/**
	 *
	 * Constructor. Build a MacData object from the given DER-encoded data.
	 *
	 * @param inTLV <b>IN</b> the DER-encoded data describing a PKCS12MacData.
	 * @param inAsn1Dec <b>IN</b> an ASN1Decoder object to be used later in the construction of
	 *                  an object instance which is a descendant class of this one, e.g. if
	 *                  you wish to build an DERDecoder-based PKCS12MacData decoder<br>
	 *                  (e.g. <code>new ASN1DERDecoder()</code>)
	 *
	 *
	 * @throws ASN1DecodingException if the DER-encoded <br>block
	 *                               is not syntactically correct according to the PKCS#12 defintion of PKCS12MacData.
	 * @throws IllegalArgumentException if inTLV is null or its length is zero.
	 * @throws IllegalArgumentException if inAsn1Dec is null.
	 *
	 */
	public PKCS12MacData(byte[] inTLV, ASN1Decoder inAsn1Dec)throws ASN1DecodingException{

		/* Construct ASN1Sequence for TLV block. */
		ASN1Sequence seq = new ASN1Sequence(inTLV,inAsn1Dec);

		// decodeInitialize both validates the decoded sequence and fills this object's own
		// elements; without it the object would stay an empty sequence.
		decodeInitialize(seq, inAsn1Dec);
	}

	/**
	 * Constructor. Build a MacData object from the given ASN1Object Object.
	 *
	 *
	 * @param inObj <b>IN</b> the object describing a PKCS12MacData.
	 * @param inAsn1Dec <b>IN</b> an ASN1Decoder object to be used later in the construction of
	 *                  an object instance which is a descendant class of this one, e.g. if
	 *                  you wish to build an DERDecoder-based PKCS12MacData decoder<br>
	 *                  (e.g. <code>new ASN1DERDecoder()</code>)
	 *
	 *
	 * @throws ASN1DecodingException if the given object <br>
	 *                               is not syntactically correct according to the PKCS#12 defintion of PKCS12MacData.
	 * @throws IllegalArgumentException if inObj is null.
	 * @throws IllegalArgumentException if inAsn1Dec is null.
	 *
	 */
	public PKCS12MacData(ASN1Object inObj, ASN1Decoder inAsn1Dec)throws ASN1DecodingException{

		/* Construct ASN1Sequence for the given object. */
		ASN1Sequence seq = new ASN1Sequence(inObj,inAsn1Dec);

		decodeInitialize(seq, inAsn1Dec);
	}

	/**
	 * Constructor. Build a MacData object from the given triple of values.
	 *
	 * This constructor should be used by an XXXXEncoder in the process of encoding the values into DER-encoded data.
	 *
	 * @param inMac <b>IN</b> the digestInfo of mac.
	 * @param inMacSalt <b>IN</b> the octet string of macSalt
	 * @param inIterations <b>IN</b> the integer of iterations
	 *
	 *
	 * @throws IllegalArgumentException if inMac is null.
	 * @throws IllegalArgumentException if inMaclSalt is null.
	 */
	public PKCS12MacData(PKCS7DigestInfo inMac, ASN1OctetString inMacSalt, ASN1Integer inIterations){

		if (inMac == null){
			throw new IllegalArgumentException(ERRMSG_NO_MAC);
		}
		if (inMacSalt==null){
			throw new IllegalArgumentException(ERRMSG_NO_MACSALT);
		}

		// mac must be present
		fMac = inMac;
		// macSalt must be present
		fMacSalt = inMacSalt;
		// Elements are added in the order mac, macSalt, iterations, which matches the MacData
		// definition and the order decodeInitialize reads back.
		addElement(fMac);
		addElement(fMacSalt);

		// inIterations may be present
		if (inIterations != null){
			fIterations = inIterations;
			try{
				// A count equal to 1 is kept in fIterations but not added as an element, so the
				// encoding omits the default, while a count of 5 is added as a third element;
				// values outside int range become IllegalArgumentException.
				if (fIterations.getInteger() != DEFALUT_ITERATIONS){
					addElement(fIterations);
				}
			}catch(ASN1OutOfRangeException ex){
					throw new IllegalArgumentException(ERRMSG_ILLEGAL_ITERATIONS);
			}
		}
		else{
			//set default value
			fIterations = new ASN1Integer(DEFALUT_ITERATIONS);
		}
	}

	/**
	 * Initializes the instance of PKCS12MacData from the provided ASN1Sequence and ASN1DecoderObject.
	 *
	 * @param inSeq <b>IN</b> a ASN1Sequence object describing the PKCS12MacData.
	 * @param inAsn1Dec an ASN1Decoder object to be used later in the construction of
	 *                  an object instance which is a descendant class of this one, e.g. if
	 *                  you wish to build an DERDecoder-based PKCS12MacData decoder<br>
	 *
	 * @throws ASN1DecodingException if the DER-encoded <br>block
	 *                               is not syntactically correct according to the PKCS#12 defintion of PKCS12MacData.
	 * @throws IllegalArgumentException if inAsn1Dec is null.
	 *
	 */
	private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)throws ASN1DecodingException{

		// Two elements means iterations was omitted and three means it was present; any other
		// count, such as 0 or 4, fails decoding.
		if ((inSeq.size() != 2) && (inSeq.size() != 3)){
			throw new PKCS12DecodingException(ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS);
		}

		ASN1Object obj = null;
		// mac must be present
		obj = inSeq.getNextElement();
		// Fields are read by position: the first element is decoded as a digest info and the
		// second as an octet string.
		fMac = new PKCS7DigestInfo(obj, inAsn1Dec);
		addElement(fMac);
		// macSalt must be present
		obj = inSeq.getNextElement();
		fMacSalt = new ASN1OctetString(obj, inAsn1Dec);
		addElement(fMacSalt);

		// inIterations may be present
		if (inSeq.hasMoreElements()){
			obj = inSeq.getNextElement();
			fIterations = new ASN1Integer(obj, inAsn1Dec);
			try{
		 		// A decoded count of 1 is rejected only under a DER decoder, since DER forbids
		 		// encoding a default value; other decoders accept it and simply do not re-add it,
		 		// while a count of 2048 is always added.
		 		if (fIterations.getInteger() != DEFALUT_ITERATIONS){
					addElement(fIterations);
				}
				else{
					/* when obj ,TLV block, is DER format and equal DEFAULT value decode error occurs */
					if(inAsn1Dec instanceof ASN1DERDecoder){
						throw new PKCS12DecodingException("DEFAULT value must not be set in DERDecoding");
					}
				}
			}catch(ASN1OutOfRangeException ex){
				// A count beyond int range is reported as IllegalArgumentException, not as a
				// decoding error.
				throw new IllegalArgumentException(ERRMSG_ILLEGAL_ITERATIONS);
			}
		}
		else{
			/* when obj ,TLV block was not set, set default value */
			fIterations = new ASN1Integer(DEFALUT_ITERATIONS);
		}
	}

	/**
	 * Get field digestInfo.
	 *
	 *
	 * @return the value of the <i>Mac</i> field in the PKCS12MacData object on which the method is called.
	 */
	public PKCS7DigestInfo getMac(){
		return fMac;
	}

	/**
	 * Get field octetString.
	 *
	 *
	 * @return the value of the <i>macSalt</i> field in the PKCS12MacData object on which the method is called.
	 */
	public ASN1OctetString getMacSalt(){
		return fMacSalt;
	}

	/**
	 * Get field INTEGER.
	 *
	 *
	 * @return the value of the <i>iterations</i> field in the PKCS12MacData object on which the method is called.
	 */
	public ASN1Integer getIterations(){
		return fIterations;
	}
}
