/*
 * Decodes one GeneralSubtree from an ASN.1 SEQUENCE, given either as an already parsed object or
 * as raw TLV bytes, into a base GeneralName, a minimum BaseDistance and an optional maximum
 * BaseDistance. Every constructor resets the fields and the extensibility flag, builds a plain
 * ASN1Sequence from the input, then hands it to decodeInitialize. That method walks the elements
 * once, in order, and tests each against the expected tag. Decoded components are added back to
 * this object's own element list, so the object holds the re-encodable form; a minimum equal to
 * the default 0 is left out of that list.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * The element list inherited from ASN1Sequence is filled only by decodeInitialize, in the order
 * base, minimum, maximum, then any extension elements.
 */
public class X509GeneralSubtree extends ASN1Sequence {

	/**
	 * Context-specific tag numbers: [0] marks minimum and [1] marks maximum, both inside the
	 * SEQUENCE.
	 */
	private static final int INT_TAGNUMBER_MINIMUM = 0;
	private static final int INT_TAGNUMBER_MAXIMUM = 1;

	// ------------------------------------------------------------
	// Mini, Maxi
	// ------------------------------------------------------------
	private static final int INT_DEFAULT_MINIMUM = 0;

	/**
	 * When true, the element count has no upper bound and trailing unknown elements are kept
	 * instead of rejected; the same value is passed to the nested GeneralName and BaseDistance
	 * decoders.
	 */
	private boolean				fRulesOfExtensibility;

	// ------------------------------------------------------------
	// Class
	// ----- GeneralName
	private X509GeneralName		fBase;
	// ----- BaseDistance
	private X509BaseDistance	fMinimum;
	// ----- BaseDistance
	private X509BaseDistance	fMaximum;

	// ------------------------------------------------------------
	public X509GeneralSubtree(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// Fields are reset before decoding because decodeInitialize fills them as it goes and
		// leaves fMaximum null when no [1] element is present.
		fRulesOfExtensibility = false;
		fBase = null;
		fMinimum = null;
		fMaximum = null;
		// Constitution
		ASN1Sequence	seq = new ASN1Sequence(inObj, inAsn1Dec);

		// Initialization
		decodeInitialize(seq,inAsn1Dec);
	}
	// ------------------------------------------------------------
	public X509GeneralSubtree(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		fRulesOfExtensibility = false;
		fBase = null;
		fMinimum = null;
		fMaximum = null;
		// Constitution
		ASN1Sequence	seq = new ASN1Sequence(inTLV, inAsn1Dec);

		// Initialization
		decodeInitialize(seq,inAsn1Dec);
	}

	// ------------------------------------------------------------
	public X509GeneralSubtree(ASN1Object inObj, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility) throws ASN1DecodingException {
		fRulesOfExtensibility = false;
		fBase = null;
		fMinimum = null;
		fMaximum = null;
		// Rules of extensibility
		if (true == inRulesOfExtensibility) {
			// The flag must be set before decodeInitialize runs, since the size check and every
			// nested decoder read it.
			fRulesOfExtensibility = true;
		}
		// Constitution
		ASN1Sequence	seq = new ASN1Sequence(inObj, inAsn1Dec);

		// Initialization
		decodeInitialize(seq,inAsn1Dec);
	}

	// ------------------------------------------------------------
	public X509GeneralSubtree(byte[] inTLV, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility) throws ASN1DecodingException {
		fRulesOfExtensibility = false;
		fBase = null;
		fMinimum = null;
		fMaximum = null;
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
	public X509GeneralName getBase() {
		return fBase;
	}

	// ------------------------------------------------------------
	public X509BaseDistance getMinimum() {
		// Never null after construction: an absent minimum is replaced by a BaseDistance built
		// from the integer 0.
		return fMinimum;
	}
	// ------------------------------------------------------------
	public X509BaseDistance getMaximum() {
		// Null when the input carried no [1] element.
		return fMaximum;
	}

	// ------------------------------------------------------------
	private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		boolean			fgDefault;

		ASN1Object		obj;
		ASN1Implicit	implicit;

		// Check the number of elements
		int		size = inSeq.size();
		// A strict GeneralSubtree has one to three elements (base plus optional minimum and
		// maximum); with extensibility only the lower bound of one applies.
		if (false == fRulesOfExtensibility) {
			if (size < 1 || size > 3) {
				throw (new X509DecodingException(this,"Illegal number of elements"));
			}
		}else {
			if (size < 1) {
				throw (new X509DecodingException(this,"Illegal number of elements"));
			}
		}

		// ------------------------------------------------------------
		// Base
		// ------------------------------------------------------------
		// Get element
		if(true==inSeq.hasMoreElements()){
			obj = inSeq.getNextElement();
		}
		else {
			obj = null;
		}

		// The base is mandatory and is always the first element, so no tag test is made before
		// decoding it as a GeneralName.
		if (null != obj) {
			try {
				// GeneralName
				fBase = new X509GeneralName(obj, inAsn1Dec, fRulesOfExtensibility);
			} catch (X509UnknownElementException ex) {
				// An unknown GeneralName choice is reported as a decoding error of this structure,
				// keeping the original message.
				throw (new X509DecodingException(this,ex.getMessage()));
			}
		}else {
			// Not attached
			throw (new X509DecodingException(this,"Necessary data is not attached"));
		}

		// Add data
		addElement(fBase);

		// ------------------------------------------------------------
		// minimum
		// ------------------------------------------------------------
		// Get element
		if(true==inSeq.hasMoreElements()){
			obj = inSeq.getNextElement();
		}
		else {
			obj = null;
		}

		// (byte) -128 is 0x80, the context-specific class bits of an identifier octet. If the next
		// element is not [0], obj is kept for the maximum test below; for example, with SEQUENCE {
		// name, [1] 5 } the [1] element fails this test, the minimum is defaulted, and the same
		// obj then matches as maximum.
		if (null != obj && obj.equalTag(INT_TAGNUMBER_MINIMUM, (byte) -128)) {

			// Constitution
			//	- Rebuild ASN1Implicit
			implicit = new ASN1Implicit(obj, inAsn1Dec);
			// minimum = BaseDistance	(0..MAX) DEFAULT 0
			fMinimum = new X509BaseDistance(implicit, inAsn1Dec, fRulesOfExtensibility);

			// DEFAULT - Check
			if (0 == fMinimum.compareTo(INT_DEFAULT_MINIMUM)) {
				fgDefault = true;
			} else {
				fgDefault = false;
			}

			// Check if it is encoded with DER rules
			if (inAsn1Dec instanceof ASN1DERDecoder) {
				// DEFAULT values shall not be encoded
				if (true == fgDefault) {
					// Under DER, a DEFAULT value must be omitted, so an explicit minimum of 0 is
					// rejected only when the decoder is an ASN1DERDecoder; other decoders accept
					// it.
					throw (new X509DecodingException(this, "Illegal data"));
				}
			}

			// Add data
			if (false == fgDefault) {
				// The minimum is re-wrapped with tag [0] only when it differs from 0, so
				// re-encoding this object omits a default minimum.
				implicit = new ASN1Implicit(fMinimum, INT_TAGNUMBER_MINIMUM);
				addElement(implicit);
			}

			// Get next element
			if (true == inSeq.hasMoreElements()) {
				// The sequence is advanced only after a [0] element was consumed; otherwise the
				// unconsumed obj is carried over.
				obj = inSeq.getNextElement();
			} else {
				obj = null;
			}

		} else {
			// Substitute with default values
			ASN1Integer	value = new ASN1Integer(INT_DEFAULT_MINIMUM);
			// A fresh DER decoder is used for the synthetic default value because it does not come
			// from the input stream.
			ASN1DERDecoder	der = new ASN1DERDecoder();
			fMinimum = new X509BaseDistance(value, der, fRulesOfExtensibility);
		}

		// ------------------------------------------------------------
		// maximum
		// ------------------------------------------------------------
		if (null != obj && obj.equalTag(INT_TAGNUMBER_MAXIMUM, (byte) -128)) {

			// Constitution
			//	- Rebuild ASN1Implicit
			implicit = new ASN1Implicit(obj, inAsn1Dec);
			// maximum = BaseDistance
			fMaximum = new X509BaseDistance(implicit, inAsn1Dec, fRulesOfExtensibility);

			// Add data
			implicit = new ASN1Implicit(fMaximum, INT_TAGNUMBER_MAXIMUM);
			// The maximum is re-wrapped with tag [1] so this object's element list keeps the same
			// tagging as the input.
			addElement(implicit);

			// Get next element
			if(true==inSeq.hasMoreElements()){
				obj = inSeq.getNextElement();
			}else {
				obj = null;
			}

		} else {
			// Substitute with default values
			fMaximum = null;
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
					// Every remaining element is appended unchecked until the sequence is
					// exhausted, so extension data survives re-encoding.
					obj = inSeq.getNextElement();
				}else {
					obj = null;
				}
			}
		} else {
			// Exceed the definition
			if (null != obj) {
				// In strict mode any element left over after maximum is an error, including a [0]
				// that appears after a [1].
				throw (new X509DecodingException(this,"Unnecessary data is attached"));
			}
		}
	}
}
