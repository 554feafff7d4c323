/*
 * Decodes a PolicyConstraints SEQUENCE with an optional [0] requireExplicitPolicy and an optional
 * [1] inhibitPolicyMapping, each decoded as X509SkipCerts. Every constructor resets both fields
 * and the extensibility flag, builds a plain ASN1Sequence from the input, then calls
 * decodeInitialize. That method tests elements in the fixed order [0], [1], and then either
 * appends leftovers (extensibility) or rejects them. Decoded values are re-wrapped with their tags
 * and added to this object's own element list, and an empty SEQUENCE leaves both fields null.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * The inherited element list holds the tagged requireExplicitPolicy, the tagged
 * inhibitPolicyMapping and any extension elements, in that order.
 */
public class X509PolicyConstraints extends ASN1Sequence {

	/**
	 * Context-specific tag numbers that tell the two optional SkipCerts values apart.
	 */
	private static final int INT_TAGNUMBER_REQUIRE_EXPLICIT_POLICY = 0;
	private static final int INT_TAGNUMBER_INHIBIT_POLICY_MAPPING = 1;

	// ------------------------------------------------------------
	// ----- SkipCerts
	private X509SkipCerts			fRequireExplicitPolicy;
	// ----- SkipCerts
	private X509SkipCerts			fInhibitPolicyMapping;
	/**
	 * When true, elements after inhibitPolicyMapping are kept unchecked, and the flag is passed to
	 * both SkipCerts decoders.
	 */
	private boolean						fRulesOfExtensibility;

	// ------------------------------------------------------------
	public X509PolicyConstraints(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// Both values start null and remain null when their tagged element is missing from the
		// input.
		fRequireExplicitPolicy = null;
		fInhibitPolicyMapping = null;
		fRulesOfExtensibility = false;
		// Constitution
		ASN1Sequence	seq = new ASN1Sequence(inObj, inAsn1Dec);

		// Initialization
		decodeInitialize(seq,inAsn1Dec);
	}
	// ------------------------------------------------------------
	public X509PolicyConstraints(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		fRequireExplicitPolicy = null;
		fInhibitPolicyMapping = null;
		fRulesOfExtensibility = false;
		// Constitution
		ASN1Sequence	seq = new ASN1Sequence(inTLV, inAsn1Dec);

		// Initialization
		decodeInitialize(seq,inAsn1Dec);
	}

	// ------------------------------------------------------------
	public X509PolicyConstraints(ASN1Object inObj, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility) throws ASN1DecodingException {
		fRequireExplicitPolicy = null;
		fInhibitPolicyMapping = null;
		fRulesOfExtensibility = false;
		// Rules of extensibility
		if (true == inRulesOfExtensibility) {
			// Must be set before decodeInitialize, which uses it for the size check and nested
			// decoding.
			fRulesOfExtensibility = true;
		}
		// Constitution
		ASN1Sequence	seq = new ASN1Sequence(inObj, inAsn1Dec);

		// Initialization
		decodeInitialize(seq,inAsn1Dec);
	}

	// ------------------------------------------------------------
	public X509PolicyConstraints(byte[] inTLV, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility) throws ASN1DecodingException {
		fRequireExplicitPolicy = null;
		fInhibitPolicyMapping = null;
		fRulesOfExtensibility = false;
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
	public X509SkipCerts getRequireExplicitPolicy() {
		// Null when no [0] element was present.
		return fRequireExplicitPolicy;
	}

	// ------------------------------------------------------------
	public X509SkipCerts getInhibitPolicyMapping() {
		// Null when no [1] element was present.
		return fInhibitPolicyMapping;
	}

	// ------------------------------------------------------------
	private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1Object		obj;
		ASN1Implicit	implicit;

		// Check the number of elements
		int		size = inSeq.size();
		// Strict mode allows at most the two optional elements; with extensibility any count is
		// accepted and the tag tests sort the elements out.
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
			// The first element, if any, is tested first as [0]; an element with another tag is
			// kept in obj for the [1] test.
			obj = inSeq.getNextElement();
		}
		else {
			obj = null;
		}

		// ------------------------------------------------------------
		// requireExplicitPolicy
		// ------------------------------------------------------------
		if (null != obj && obj.equalTag(INT_TAGNUMBER_REQUIRE_EXPLICIT_POLICY, (byte) -128)) {

			// Constitution
			//	- Rebuild ASN1Implicit
			implicit = new ASN1Implicit(obj, inAsn1Dec);
			// requireExplicitPolicy = SkipCerts
			fRequireExplicitPolicy = new X509SkipCerts(implicit, inAsn1Dec, fRulesOfExtensibility);

			// Add data
			implicit = new ASN1Implicit(fRequireExplicitPolicy, INT_TAGNUMBER_REQUIRE_EXPLICIT_POLICY);
			// Re-wrapped with tag [0] so that re-encoding this object keeps the implicit tag of
			// the input.
			addElement(implicit);

			// Get next element
			if(true==inSeq.hasMoreElements()){
				obj = inSeq.getNextElement();
			}else {
				// With no further input, obj is null and both later stages see nothing left.
				obj = null;
			}

		} else {
			// Substitute with default values
			fRequireExplicitPolicy = null;
		}

		// ------------------------------------------------------------
		// inhibitPolicyMapping
		// ------------------------------------------------------------
		if (null != obj && obj.equalTag(INT_TAGNUMBER_INHIBIT_POLICY_MAPPING, (byte) -128)) {

			// Constitution
			//	- Rebuild ASN1Implicit
			implicit = new ASN1Implicit(obj, inAsn1Dec);
			// inhibitPolicyMapping = SkipCerts
			fInhibitPolicyMapping = new X509SkipCerts(implicit, inAsn1Dec, fRulesOfExtensibility);

			// Add data
			implicit = new ASN1Implicit(fInhibitPolicyMapping, INT_TAGNUMBER_INHIBIT_POLICY_MAPPING);
			// Re-wrapped with tag [1] before being added to this object's elements.
			addElement(implicit);

			// Get next element
			if(true==inSeq.hasMoreElements()){
				obj = inSeq.getNextElement();
			}else {
				// For input SEQUENCE { [1] 2 }, the [0] test fails and leaves obj in place, this
				// branch decodes it, and obj ends as null here.
				obj = null;
			}

		} else {
			// Substitute with default values
			fInhibitPolicyMapping = null;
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
				// Any element that is not a leading [0] or a [1] after it ends strict decoding
				// with an error; an out-of-order [0] after [1] lands here too.
				throw (new X509DecodingException(this,"Unnecessary data is attached"));
			}
		}
	}
}
