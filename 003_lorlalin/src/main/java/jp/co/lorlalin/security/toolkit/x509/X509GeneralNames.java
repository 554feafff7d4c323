/*
 * Decodes a GeneralNames SEQUENCE OF into X509GeneralName elements appended to this object in
 * input order, passing the rules-of-extensibility flag to each one. Each constructor sets the flag
 * and parses the input into a temporary SEQUENCE OF. decodeInitialize then rejects an empty list
 * and decodes each entry, after which getGeneralName reads the entries by position.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;

/**
 * The DER definition of GeneralNames is used as the value of SubjectAlternativeName extension.
 */
public class X509GeneralNames extends ASN1SequenceOf {
	
	/**
	 * Field 'ERRMSG_NULL_SEQUENCE'.
	 */
	private static final String ERRMSG_NULL_SEQUENCE = "Illigal number of elements";

	/**
	 * Whether the rules of extensibility are applied.
	 */
	private boolean fRulesOfExtensibility = false;

	/**
	 * Constructer for ASN1Object data and decoder.
	 * @param inObj an X.509 certificate data ASN1Object.
	 * @param inAsn1Dec ASN1decoder is used.
	 * @throws ASN1DecodingException an ASN1 encoding failure time or encoding
	 * is used except for ones supported.
	 */
	public X509GeneralNames(ASN1Object inObj, ASN1Decoder inAsn1Dec)
			throws ASN1DecodingException {
		super();
		ASN1SequenceOf seq = new ASN1SequenceOf(inObj, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}
	/**
	 * Constructer for ASN1 encoded data and decoder.
	 * @param inTLV an X.509 certificate data byte array.
	 * @param inAsn1Dec ASN1decoder is used.
	 * @throws ASN1DecodingException an ASN1 encoding failure time or encoding
	 * is used except for ones supported.
	 */
	public X509GeneralNames(byte[] inTLV, ASN1Decoder inAsn1Dec)
		throws ASN1DecodingException {
		super();
		ASN1SequenceOf seq = new ASN1SequenceOf(inTLV, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}
	/**
	 * Constructor on applying Rules Of Extensibility.
	 */
	public X509GeneralNames(ASN1Object inObj, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility)
		throws ASN1DecodingException {
		super();
		// The flag is assigned before decodeInitialize runs, because each element is built with
		// it.
		fRulesOfExtensibility = inRulesOfExtensibility;
		ASN1SequenceOf seq = new ASN1SequenceOf(inObj, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}
	/**
	 * Constructor on applying Rules Of Extensibility.
	 */
	public X509GeneralNames(byte[] inTLV, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility)
		throws ASN1DecodingException {
		super();
		fRulesOfExtensibility = inRulesOfExtensibility;
		ASN1SequenceOf seq = new ASN1SequenceOf(inTLV, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}
	
	/**
	 * This method obtains the GeneralName indicated by an index.
	 * @param inIndex index indicated.
	 * @return GeneralName class object.
	 */
	public X509GeneralName getGeneralName(int inIndex) {
		// Every element added by decodeInitialize is an X509GeneralName, so the cast holds for
		// decoded content.
		return (X509GeneralName) elementAt(inIndex);
	}

	/**
	 * decode.
	 *
	 * @param inSeq Resolution information sequence
	 * @param inAsn1Dec ASN1decoder is used
	 * @throws ASN1DecodingException an ASN1 encoding failure time or encoding
	 * 							   is used except for ones supported.
	 */
	private void decodeInitialize(ASN1SequenceOf inSeq, ASN1Decoder inAsn1Dec)
		throws ASN1DecodingException {
		ASN1Object obj;
		/* Set GeneralName value.							*/
		X509GeneralName genralName = null;

		/* GeneralNames is SEQUENCE OF ( 1 to max ).	*/
		if (inSeq.size() == 0) {
			// An empty list fails here, before any element is added.
			throw new X509DecodingException(this, ERRMSG_NULL_SEQUENCE);
		}
		/* Decodes each element as a GeneralName and adds it.	*/
		for (int i = 0; i < inSeq.size(); ++i) {
			// getNextElement advances through inSeq, so each pass takes the following entry, and
			// the loop bound equals the entry count.
			obj = inSeq.getNextElement();
			try {
				genralName = new X509GeneralName(obj, inAsn1Dec, fRulesOfExtensibility);
			} catch (X509UnknownElementException ex) {
				// An entry with an unknown tag is turned into a decoding failure, so one bad entry
				// aborts the whole list.
				throw new X509DecodingException(ex.getMessage());
			}
			addElement((ASN1Object) genralName);
		}
	}

}
