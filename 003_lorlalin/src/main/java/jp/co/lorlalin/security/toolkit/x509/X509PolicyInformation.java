/*
 * Decodes a PolicyInformation SEQUENCE made of a mandatory CertPolicyId, followed by an optional
 * PolicyQualifierInfos that is recognised by its universal SEQUENCE tag. Every constructor resets
 * the fields and the extensibility flag, builds a plain ASN1Sequence from the input, and calls
 * decodeInitialize. That method reads the elements once, in order, and adds each decoded component
 * to this object's own element list. Trailing elements are appended when extensibility is on;
 * otherwise they raise an X509DecodingException.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * The element list holds the policy identifier, the qualifier list if present, then any extension
 * elements, all untagged as in the input.
 */
public class X509PolicyInformation extends ASN1Sequence {

	/**
	 * When true, the element count has no upper bound and unknown trailing elements are kept; the
	 * flag also goes to the CertPolicyId and PolicyQualifierInfos decoders.
	 */
	private boolean						fRulesOfExtensibility;

	// ------------------------------------------------------------
	// ----- CertPolicyId
	private X509CertPolicyId		fPolicyIdentifier;
	// ----- PolicyQualifierInfos
	private X509PolicyQualifierInfos	fPolicyQualifiers;

	// ------------------------------------------------------------
	public X509PolicyInformation(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// Fields start null so that an absent qualifier list reads back as null.
		fRulesOfExtensibility = false;
		fPolicyIdentifier = null;
		fPolicyQualifiers = null;
		// Constitution
		ASN1Sequence	seq = new ASN1Sequence(inObj, inAsn1Dec);

		// Initialization
		decodeInitialize(seq,inAsn1Dec);
	}
	// ------------------------------------------------------------
	public X509PolicyInformation(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		fRulesOfExtensibility = false;
		fPolicyIdentifier = null;
		fPolicyQualifiers = null;
		// Constitution
		ASN1Sequence	seq = new ASN1Sequence(inTLV, inAsn1Dec);

		// Initialization
		decodeInitialize(seq,inAsn1Dec);
	}

	// ------------------------------------------------------------
	public X509PolicyInformation(ASN1Object inObj, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility) throws ASN1DecodingException {
		fRulesOfExtensibility = false;
		fPolicyIdentifier = null;
		fPolicyQualifiers = null;
		// Rules of extensibility
		if (true == inRulesOfExtensibility) {
			// Set before decodeInitialize, because the size check and both nested decoders depend
			// on it.
			fRulesOfExtensibility = true;
		}
		// Constitution
		ASN1Sequence	seq = new ASN1Sequence(inObj, inAsn1Dec);

		// Initialization
		decodeInitialize(seq,inAsn1Dec);
	}

	// ------------------------------------------------------------
	public X509PolicyInformation(byte[] inTLV, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility) throws ASN1DecodingException {
		fRulesOfExtensibility = false;
		fPolicyIdentifier = null;
		fPolicyQualifiers = null;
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
	public X509CertPolicyId getPolicyIdentifier() {
		// Never null after a successful construction, since a missing identifier aborts decoding.
		return fPolicyIdentifier;
	}

	// ------------------------------------------------------------
	public X509PolicyQualifierInfos getPolicyQualifiers() {
		// Null when the second element is missing or is not a universal SEQUENCE.
		return fPolicyQualifiers;
	}

	// ------------------------------------------------------------
	private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1Object		obj;

		// Check the number of elements
		int		size = inSeq.size();
		// Strict mode needs the identifier and allows one optional qualifier list, giving one or
		// two elements; extensibility keeps only the minimum of one.
		if (false == fRulesOfExtensibility) {
			if (size < 1 || size > 2) {
				throw (new X509DecodingException(this,"Illegal number of elements"));
			}
		}else {
			if (size < 1) {
				throw (new X509DecodingException(this,"Illegal number of elements"));
			}
		}

		// ------------------------------------------------------------
		// Get element
		if(true==inSeq.hasMoreElements()){
			// The first element is always taken as the identifier, with no tag test.
			obj = inSeq.getNextElement();
		}
		else {
			obj = null;
		}

		// ------------------------------------------------------------
		// policyIdentifier
		// ------------------------------------------------------------
		if (null != obj) {
			// CertPolicyId
			fPolicyIdentifier = new X509CertPolicyId(obj, inAsn1Dec, fRulesOfExtensibility);
		} else {
			// Not attached
			throw (new X509DecodingException(this,"Necessary data is not attached"));
		}

		// Add data
		addElement(fPolicyIdentifier);

		// Get next element
		if(true==inSeq.hasMoreElements()){
			// The element after the identifier is fetched before the qualifier test; null means
			// the input ended.
			obj = inSeq.getNextElement();
		}else {
			obj = null;
		}

		// ------------------------------------------------------------
		// policyQualifiers
		// ------------------------------------------------------------
		// Universal SEQUENCE (tag number 16)
		if (null != obj && obj.equalTag(16, (byte) 0)) {
			// PolicyQualifierInfos
			fPolicyQualifiers = new X509PolicyQualifierInfos(obj, inAsn1Dec, fRulesOfExtensibility);

			// Add data
			addElement(fPolicyQualifiers);

			// Get next element
			if(true==inSeq.hasMoreElements()){
				// Advances only after the qualifier list was consumed; a non-SEQUENCE second
				// element stays in obj for the extension stage.
				obj = inSeq.getNextElement();
			}else {
				obj = null;
			}

		} else {
			// Substitute with default values
			fPolicyQualifiers = null;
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
				// In strict mode a second element that is not a SEQUENCE, or any third element, is
				// rejected here.
				throw (new X509DecodingException(this,"Unnecessary data is attached"));
			}
		}
	}
}
