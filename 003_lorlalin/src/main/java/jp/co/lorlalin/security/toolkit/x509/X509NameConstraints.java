/*
 * Decodes a NameConstraints SEQUENCE holding an optional [0] list of permitted subtrees and an
 * optional [1] list of excluded subtrees, each decoded as X509GeneralSubtrees. Every constructor
 * resets the fields, builds a plain ASN1Sequence from the input and calls decodeInitialize. That
 * method consumes elements strictly in the order [0] then [1], then either appends the remaining
 * elements (extensibility) or rejects them. Decoded lists are re-wrapped with their tags and added
 * to this object's own element list; an empty SEQUENCE yields two null fields.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * The inherited element list mirrors the decoded content: a tagged permitted list, a tagged
 * excluded list, then any extension elements.
 */
public class X509NameConstraints extends ASN1Sequence {

	/**
	 * Context-specific tag numbers that identify the two optional subtree lists inside the
	 * SEQUENCE.
	 */
	private static final int INT_TAGNUMBER_PERMITTED_SUBTREES = 0;
	private static final int INT_TAGNUMBER_EXCLUDED_SUBTREES = 1;

	/**
	 * When true, trailing elements after the excluded list are kept instead of rejected, and the
	 * flag is forwarded to both GeneralSubtrees decoders.
	 */
	private boolean						fRulesOfExtensibility;

	// ------------------------------------------------------------
	// Class
	// ----- GeneralSubtrees
	private X509GeneralSubtrees		fPermittedSubtrees;
	// ----- GeneralSubtrees
	private X509GeneralSubtrees		fExcludedSubtrees;

	// ------------------------------------------------------------
	public X509NameConstraints(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// Both lists start null and stay null when their tagged element is absent.
		fRulesOfExtensibility = false;
		fPermittedSubtrees = null;
		fExcludedSubtrees = null;
		// Constitution
		ASN1Sequence	seq = new ASN1Sequence(inObj, inAsn1Dec);

		// Initialization
		decodeInitialize(seq,inAsn1Dec);
	}
	// ------------------------------------------------------------
	public X509NameConstraints(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		fRulesOfExtensibility = false;
		fPermittedSubtrees = null;
		fExcludedSubtrees = null;
		// Constitution
		ASN1Sequence	seq = new ASN1Sequence(inTLV, inAsn1Dec);

		// Initialization
		decodeInitialize(seq,inAsn1Dec);
	}

	// ------------------------------------------------------------
	public X509NameConstraints(ASN1Object inObj, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility) throws ASN1DecodingException {
		fRulesOfExtensibility = false;
		fPermittedSubtrees = null;
		fExcludedSubtrees = null;
		// Rules of extensibility
		if (true == inRulesOfExtensibility) {
			// The flag has to be set before decodeInitialize, which reads it for the size check
			// and the nested decoders.
			fRulesOfExtensibility = true;
		}
		// Constitution
		ASN1Sequence	seq = new ASN1Sequence(inObj, inAsn1Dec);

		// Initialization
		decodeInitialize(seq,inAsn1Dec);
	}

	// ------------------------------------------------------------
	public X509NameConstraints(byte[] inTLV, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility) throws ASN1DecodingException {
		fRulesOfExtensibility = false;
		fPermittedSubtrees = null;
		fExcludedSubtrees = null;
		// Rules of extensibility
		if (true == inRulesOfExtensibility) {
			fRulesOfExtensibility = true;
		}
		// Constitution
		ASN1Sequence	seq = new ASN1Sequence(inTLV, inAsn1Dec);

		// Initialization
		decodeInitialize(seq,inAsn1Dec);
	}

	// ------------------------------------------------------------
	public X509GeneralSubtrees getPermittedSubtrees() {
		// Null when the input had no [0] element.
		return fPermittedSubtrees;
	}

	// ------------------------------------------------------------
	public X509GeneralSubtrees getExcludedSubtrees() {
		// Null when the input had no [1] element.
		return fExcludedSubtrees;
	}

	// ------------------------------------------------------------
	private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1Object		obj;
		ASN1Implicit	implicit;

		// Check the number of elements
		int		size = inSeq.size();
		// Strict mode allows at most two elements, one per optional list; with extensibility any
		// count is accepted and the tag tests below decide what each element is.
		if (false == fRulesOfExtensibility) {
			if (size < 0 || size > 2) {
				throw (new X509DecodingException(this,"Illegal number of elements"));
			}
		}else {
			if (size < 0) {
				throw (new X509DecodingException(this,"Illegal number of elements"));
			}
		}

		// ------------------------------------------------------------
		// Get element
		if(true==inSeq.hasMoreElements()){
			// The first element is tested as [0] (class bits 0x80, context-specific); if it is
			// something else it stays in obj and is tested as [1] next.
			obj = inSeq.getNextElement();
		}
		else {
			obj = null;
		}

		// ------------------------------------------------------------
		// permittedSubtrees
		// ------------------------------------------------------------
		if (null != obj && obj.equalTag(INT_TAGNUMBER_PERMITTED_SUBTREES, (byte) -128)) {

			// Constitution
			//	- Rebuild ASN1Implicit
			implicit = new ASN1Implicit(obj, inAsn1Dec);
			// permittedSubtrees = GeneralSubtrees
			fPermittedSubtrees = new X509GeneralSubtrees(implicit, inAsn1Dec, fRulesOfExtensibility);

			// Add data
			implicit = new ASN1Implicit(fPermittedSubtrees, INT_TAGNUMBER_PERMITTED_SUBTREES);
			// The decoded list is wrapped again with tag [0] so this object's elements keep the
			// input's tagging for re-encoding.
			addElement(implicit);

			// Get next element
			if(true==inSeq.hasMoreElements()){
				obj = inSeq.getNextElement();
			}else {
				// End of input: obj becomes null, so the excluded test and the strict leftover
				// check both see nothing.
				obj = null;
			}

		} else {
			// Substitute with default values
			fPermittedSubtrees = null;
		}

		// ------------------------------------------------------------
		// excludedSubtrees
		// ------------------------------------------------------------
		if (null != obj && obj.equalTag(INT_TAGNUMBER_EXCLUDED_SUBTREES, (byte) -128)) {

			// Constitution
			//	- Rebuild ASN1Implicit
			implicit = new ASN1Implicit(obj, inAsn1Dec);
			// excludedSubtrees = GeneralSubtrees
			fExcludedSubtrees = new X509GeneralSubtrees(implicit, inAsn1Dec, fRulesOfExtensibility);

			// Add data
			implicit = new ASN1Implicit(fExcludedSubtrees, INT_TAGNUMBER_EXCLUDED_SUBTREES);
			// The decoded list is wrapped again with tag [1] before being added.
			addElement(implicit);

			// Get next element
			if(true==inSeq.hasMoreElements()){
				obj = inSeq.getNextElement();
			}else {
				// For input SEQUENCE { [1] a, [0] b }, [1] a is consumed here and [0] b remains in
				// obj; the strict branch then rejects it and the extensible branch appends it
				// undecoded.
				obj = null;
			}

		} else {
			// Substitute with default values
			fExcludedSubtrees = null;
		}

		// ------------------------------------------------------------
		// Upper extension
		// ------------------------------------------------------------
		if (true == fRulesOfExtensibility) {
			// Upper extension = (rules of extensibility)
			while (null != obj) {
				// Add data(It is not possible to confirm element of extension domain)
				addElement(obj);

				// Get next element
				if(true==inSeq.hasMoreElements()){
					obj = inSeq.getNextElement();
				}else {
					obj = null;
				}
			}
		} else {
			// Exceed the definition
			if (null != obj) {
				// Raised for any element that is neither a leading [0] nor a [1] following it.
				throw (new X509DecodingException(this,"Unnecessary data is attached"));
			}
		}
	}

}
