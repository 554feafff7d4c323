/*
 * Decodes or assembles one SignerInfo sequence, in this order: version, signer identifier, digest
 * algorithm, optional [0] signed attributes, signature algorithm, signature value and optional [1]
 * unsigned attributes. Decoding reads elements in that order from an ASN1Sequence and appends each
 * typed object with addElement, so this object's element order matches the encoding. The component
 * constructor appends in the same order. Both paths apply the same two checks: the version must
 * match the signer identifier's alternative, and signed attributes, when present, must include
 * content-type and message-digest attributes.
 */
package jp.co.lorlalin.security.toolkit.cms;

import java.util.NoSuchElementException;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * Class for SignerInfo of CMS Signed-data.
 */
public class CMSSignerInfo extends ASN1Sequence {
	private CMSVersion fVersion = null;
	private CMSSignerIdentifier fSid = null;
	private CMSDigestAlgorithmIdentifier fDigestAlgorithm = null;
	private CMSSignedAttributes fSignedAttrs = null;
	private CMSSignatureAlgorithmIdentifier fSignatureAlgorithm = null;
	private CMSSignatureValue fSignature = null;
	private CMSUnsignedAttributes fUnsignedAttrs = null;

	/**
	 * These attribute type strings are compared against each signed attribute's OID string in
	 * checkSignedAttrs.
	 */
	private final String OID_CONTENT_TYPE = "1.2.840.113549.1.9.3";
	private final String OID_MESSAGE_DIGEST = "1.2.840.113549.1.9.4";

	/**
	 * Constructor from ASN1Object.
	 * @param inObj Input data
	 * @param inAsn1Dec ASN1 Decoder class for sub objects.
	 * @exception ASN1DecodingException Decoding is failed.
	 */
	public CMSSignerInfo(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}

	/**
	 * Constructor from byte array(TLV).
	 * @param inTLV TLV(Tag-Length-Value in the ASN.1)
	 * @param inAsn1Dec ASN1 Decoder class for sub objects.
	 * @exception ASN1DecodingException Decoding is failed.
	 */
	public CMSSignerInfo(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}

	/**
	 * Constructor from each constituting data.
	 * @param inVersion	Version
	 * @param inSid SignerIdentifier
	 * @param inDigestAlgorithm DigestAlgorithmIdentifier
	 * @param inSignedAttrs	SignedAttributes
	 * @param inSignatureAlgorithm	SignatureAlgorithmIdentifier
	 * @param inSignature SignatureValue
	 * @param inUnsignedAttrs UnsignedAttributes
	 */
	public CMSSignerInfo(	CMSVersion inVersion,
							CMSSignerIdentifier inSid,
							CMSDigestAlgorithmIdentifier inDigestAlgorithm,
							CMSSignedAttributes inSignedAttrs,
							CMSSignatureAlgorithmIdentifier inSignatureAlgorithm,
							CMSSignatureValue inSignature,
							CMSUnsignedAttributes inUnsignedAttrs) {
		// Signed and unsigned attributes are optional and may be null; the other five components
		// are mandatory.
		if (	(inVersion == null) ||
				(inSid == null) ||
				(inDigestAlgorithm == null) ||
				(inSignatureAlgorithm == null) ||
				(inSignature == null)) {
			throw new NullPointerException("Null parameter");
		}

		// A mismatch between version and sid alternative is rejected, for example version 1 paired
		// with a subject-key-identifier sid.
		if (!checkVersion(inVersion, inSid)) {
			throw new IllegalArgumentException("Illegal Version");
		}
		fVersion = inVersion;
		addElement(fVersion);

		fSid = inSid;
		addElement(fSid);

		fDigestAlgorithm = inDigestAlgorithm;
		addElement(fDigestAlgorithm);

		if (inSignedAttrs != null) {
			fSignedAttrs = inSignedAttrs;
			// Kept unwrapped in the field but added as an implicit [0] element, so the encoding
			// carries the context tag while getSignedAttrs returns the plain set.
			ASN1Implicit impl = new ASN1Implicit(fSignedAttrs, 0);
			addElement(impl);
			// The check runs after the element is added, but a failure throws, so the partly built
			// sequence is never returned.
			if (!checkSignedAttrs(fSignedAttrs)) {
				throw new IllegalArgumentException("Illegal data composition");
			}
		}

		fSignatureAlgorithm = inSignatureAlgorithm;
		addElement(fSignatureAlgorithm);

		fSignature = inSignature;
		addElement(fSignature);

		if (inUnsignedAttrs != null) {
			fUnsignedAttrs = inUnsignedAttrs;
			ASN1Implicit impl = new ASN1Implicit(fUnsignedAttrs, 1);
			addElement(impl);
		}
	}

	/**
	 * Get Version.
	 * @return Version
	 */
	public CMSVersion getVersion() {
		return fVersion;
	}

	/**
	 * Get SignerIdentifier.
	 * @return SignerIdentifier
	 */
	public CMSSignerIdentifier getSid() {
		return fSid;
	}

	/**
	 * Get DigestAlgorithmIdentifier.
	 * @return DigestAlgorithmIdentifier
	 */
	public CMSDigestAlgorithmIdentifier getDigestAlgorithm() {
		return fDigestAlgorithm;
	}

	/**
	 * Get SignedAttributes.
	 * @return SignedAttributes or <BR>null(if not exist).
	 */
	public CMSSignedAttributes getSignedAttrs() {
		return fSignedAttrs;
	}

	/**
	 * Get SignatureAlgorithmIdentifier.
	 * @return SignatureAlgorithmIdentifier
	 */
	public CMSSignatureAlgorithmIdentifier getSignatureAlgorithm() {
		return fSignatureAlgorithm;
	}

	/**
	 * Get SignatureValue.
	 * @return SignatureValue
	 */
	public CMSSignatureValue getSignature() {
		return fSignature;
	}

	/**
	 * Get UnsignedAttributes.
	 * @return UnsignedAttributes or <BR>null(if not exist).
	 */
	public CMSUnsignedAttributes getUnsignedAttrs() {
		return fUnsignedAttrs;
	}

	private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {

		// Five mandatory elements plus up to two optional ones give 5 to 7 elements. A count in
		// range does not prove the layout; the tag checks below do that.
		if ((inSeq.size() < 5) || (inSeq.size() > 7)) {
			throw new CMSDecodingException("Illegal number of elements");
		}
		ASN1Object obj = null;
		obj = inSeq.getNextElement();
		fVersion = new CMSVersion(obj, inAsn1Dec);
		addElement(fVersion);

		obj = inSeq.getNextElement();
		fSid = new CMSSignerIdentifier(obj, inAsn1Dec);
		addElement(fSid);
		// Checked as soon as the sid is decoded, because the rule depends on both; for example,
		// version 3 with an issuer-and-serial sid fails here.
		if (!checkVersion(fVersion, fSid)) {
			throw new CMSDecodingException("Illegal Version");
		}

		obj = inSeq.getNextElement();
		fDigestAlgorithm = new CMSDigestAlgorithmIdentifier(obj, inAsn1Dec);
		addElement(fDigestAlgorithm);

		// Holds either the signed attributes or, when they are absent, the signature algorithm.
		// That is why the signature algorithm below is decoded from obj instead of a newly fetched
		// element.
		obj = inSeq.getNextElement();
		// optional [0] context-specific SignedAttributes
		if (obj.equalTag(0, (byte) -128)) {
			// The implicit element is unwrapped for decoding, then the decoded attributes are
			// re-wrapped as [0] so the stored element encodes with its tag.
			ASN1Implicit implSigArr = new ASN1Implicit(obj, inAsn1Dec);
			fSignedAttrs = new CMSSignedAttributes(implSigArr, inAsn1Dec);

			implSigArr = new ASN1Implicit(fSignedAttrs, 0);
			addElement(implSigArr);

			// Advances past the signed attributes so obj now holds the signature algorithm.
			obj = inSeq.getNextElement();

			if (!checkSignedAttrs(fSignedAttrs)) {
				throw new CMSDecodingException("Illegal data composition");
			}
		}

		fSignatureAlgorithm = new CMSSignatureAlgorithmIdentifier(obj, inAsn1Dec);
		addElement(fSignatureAlgorithm);

		obj = inSeq.getNextElement();
		fSignature = new CMSSignatureValue(obj, inAsn1Dec);
		addElement(fSignature);

		// Reaching the end of the sequence here, signalled by NoSuchElementException, means there
		// are no unsigned attributes and decoding is complete.
		try {
			obj = inSeq.getNextElement();
		} catch (NoSuchElementException ex) {
			return;
		}

		// optional [1] context-specific UnsignedAttributes
		if (obj.equalTag(1, (byte) -128)) {
			ASN1Implicit implUnArr = new ASN1Implicit(obj, inAsn1Dec);
			fUnsignedAttrs = new CMSUnsignedAttributes(implUnArr, inAsn1Dec);
			implUnArr = new ASN1Implicit(fUnsignedAttrs, 1);
			addElement(implUnArr);
			// Clearing obj marks the element as consumed; a leftover element that is not [1] keeps
			// obj set and is rejected below.
			obj = null;
		}

		if (obj != null) {
			throw new CMSDecodingException("Illegal Tag Number");
		}

		// Rejects trailing elements. For example, with 7 elements and no signed attributes, one
		// element still remains after the unsigned attributes.
		if (inSeq.hasMoreElements()) {
			throw new CMSDecodingException("Illegal Tag Number");
		}
	}

	/**
	 * Issuer-and-serial-number requires version 1, and a subject key identifier requires version
	 * 3. Versions 0, 2 and 4, which CMSVersion accepts, always fail here.
	 */
	private boolean checkVersion(CMSVersion inVersion, CMSSignerIdentifier inSid) {
		int version = inVersion.getVersion();
		if (inSid.getType() == CMSSignerIdentifier.TYPE_ISSUER_AND_SERIALNUMBER) {
			if (version == 1) {
				return true;
			}
		} else {
			if (version == 3) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null passes because the attributes are optional. Otherwise both the content-type and
	 * message-digest OIDs must appear at least once; duplicates and other attribute types are
	 * allowed. For example, a set with only message-digest returns false.
	 */
	private boolean checkSignedAttrs(CMSSignedAttributes inAttrs) {
		if (inAttrs == null) {
			return true;
		}
		boolean flgContentType = false;
		boolean flgMessageDigest = false;

		for (int i = 0; i < inAttrs.size(); i++) {
			CMSAttribute attr = inAttrs.getAttribute(i);
			String oid = attr.getAttrType().getOIDString();
			if (OID_CONTENT_TYPE.equals(oid)) {
				flgContentType = true;
			} else if (OID_MESSAGE_DIGEST.equals(oid)) {
				flgMessageDigest = true;
			}
		}

		if ((flgContentType) && (flgMessageDigest)) {
			return true;
		}
		return false;
	}
}
