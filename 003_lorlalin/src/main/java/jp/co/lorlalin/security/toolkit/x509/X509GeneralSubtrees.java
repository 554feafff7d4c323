/*
 * Decodes a non-empty SEQUENCE OF GeneralSubtree, given as a parsed object or raw TLV bytes. Each
 * constructor sets the extensibility flag, builds a plain ASN1SequenceOf from the input and passes
 * it to decodeInitialize. That method decodes every element as an X509GeneralSubtree with the same
 * decoder and flag, and adds it to this object's element list. getGeneralSubtree then reads the
 * decoded entries back in input order.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;

public class X509GeneralSubtrees extends ASN1SequenceOf {

	/**
	 * Passed unchanged to each X509GeneralSubtree, so one extensibility choice applies to every
	 * entry of the list.
	 */
	private boolean				fRulesOfExtensibility;

	// ------------------------------------------------------------
	public X509GeneralSubtrees(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// Cleared before decoding, so the two-argument constructors always decode each subtree in
		// strict mode.
		fRulesOfExtensibility = false;
		// Constitution
		ASN1SequenceOf	seqOf = new ASN1SequenceOf(inObj, inAsn1Dec);

		// Initialization
		decodeInitialize(seqOf,inAsn1Dec);
	}
	// ------------------------------------------------------------
	public X509GeneralSubtrees(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		fRulesOfExtensibility = false;
		// Constitution
		ASN1SequenceOf	seqOf = new ASN1SequenceOf(inTLV, inAsn1Dec);

		// Initialization
		decodeInitialize(seqOf,inAsn1Dec);
	}

	// ------------------------------------------------------------
	public X509GeneralSubtrees(ASN1Object inObj, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility) throws ASN1DecodingException {
		fRulesOfExtensibility = false;
		// Rules of extensibility
		if (true == inRulesOfExtensibility) {
			// Must be set before decodeInitialize, which forwards it to every nested subtree.
			fRulesOfExtensibility = true;
		}
		// Constitution
		ASN1SequenceOf	seqOf = new ASN1SequenceOf(inObj, inAsn1Dec);

		// Initialization
		decodeInitialize(seqOf,inAsn1Dec);
	}

	// ------------------------------------------------------------
	public X509GeneralSubtrees(byte[] inTLV, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility) throws ASN1DecodingException {
		fRulesOfExtensibility = false;
		// Rules of extensibility
		if (true == inRulesOfExtensibility) {
			fRulesOfExtensibility = true;
		}
		// Constitution
		ASN1SequenceOf	seqOf = new ASN1SequenceOf(inTLV, inAsn1Dec);

		// Initialization
		decodeInitialize(seqOf,inAsn1Dec);
	}

	// ------------------------------------------------------------
	public X509GeneralSubtree getGeneralSubtree(int inIndex) {
		// The cast holds because decodeInitialize adds only X509GeneralSubtree objects; index 0 is
		// the first subtree of the input.
		return (X509GeneralSubtree)elementAt(inIndex);
	}

	// ------------------------------------------------------------
	private void decodeInitialize(ASN1SequenceOf inSeqOf, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1Object			obj;
		X509GeneralSubtree	generalSubtree;

		// Check the number of elements
		int		size = inSeqOf.size();
		// An empty list is rejected whatever the flag, so a decoded object always holds at least
		// one subtree; a failure in any single subtree aborts the whole list.
		if (size < 1) {
			throw (new X509DecodingException(this,"Illegal number of elements"));
		}

		// ------------------------------------------------------------
		// GeneralSubtrees
		// ------------------------------------------------------------
		for (int index = 0; index < size; index++) {
			// Get element
			obj = inSeqOf.getNextElement();

			// GeneralSubtree
			generalSubtree = new X509GeneralSubtree(obj, inAsn1Dec, fRulesOfExtensibility);

			// Add data
			addElement(generalSubtree);
		}
	}
}
