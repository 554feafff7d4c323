/*
 * Decodes or builds the SignerIdentifier choice, which holds exactly one of an
 * issuer-and-serial-number value or a subject key identifier and records which one in a type code.
 * Both decoding constructors go through decodeInitialize, which picks the alternative from the
 * outer tag. The object constructor instead picks it from the Java type of its argument. Every
 * path ends with setObject, so the choice carries the element that gets encoded. The unused
 * alternative's field stays null, so callers check getType before reading either getter.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Choice;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * Class for SignerIdentifier of CMS Signed-data.
 */
public class CMSSignerIdentifier extends ASN1Choice {
	/**
	 * Filled only for the issuer-and-serial-number alternative and null otherwise.
	 */
	private CMSIssuerAndSerialNumber fIssuerAndSerialNumber = null;
	private CMSSubjectKeyIdentifier fSubjectKeyIdentifier = null;

	/**
	 * Indicate it is IssuerAndSerialNumber type.
	 */
	static public final short TYPE_ISSUER_AND_SERIALNUMBER = 0;
	/**
	 * Indicate it is SubjectKeyIdentifier type.
	 */
	static public final short TYPE_SUBJECT_KEY_IDENTIFIER = 1;
	/**
	 * Stays -1 until an alternative is chosen; every constructor that returns normally has set it
	 * to 0 or 1.
	 */
	private short fType = -1;

	/**
	 * Constructor from ASN1Object.
	 * @param inObj Input data
	 * @param inAsn1Dec ASN1 Decoder class for sub objects.
	 * @exception ASN1DecodingException Decoding is failed.
	 */
	public CMSSignerIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		decodeInitialize(inObj, inAsn1Dec);
	}

	/**
	 * Constructor from byte array(TLV).
	 * @param inTLV TLV(Tag-Length-Value in the ASN.1)
	 * @param inAsn1Dec ASN1 Decoder class for sub objects.
	 * @exception ASN1DecodingException Decoding is failed.
	 */
	public CMSSignerIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// Wraps the raw bytes in ASN1Any so their tag can be inspected before deciding which
		// alternative to decode.
		ASN1Any any = new ASN1Any(inTLV, inAsn1Dec);
		decodeInitialize(any, inAsn1Dec);
	}

	/**
	 * Constructor from CMSIssuerAndSerialNumber or implicitly tagged CMSSubjectKeyIdentifier.
	 * @param inObj Object for SignerIdentifier.
	 */
	public CMSSignerIdentifier(ASN1Object inObj) {
		if (inObj == null) {
			throw new NullPointerException("Null parameter");
		}

		if (inObj instanceof CMSIssuerAndSerialNumber) {
			fIssuerAndSerialNumber = (CMSIssuerAndSerialNumber) inObj;
			fType = TYPE_ISSUER_AND_SERIALNUMBER;
		} else if (inObj instanceof ASN1Implicit) {
			// Only an implicit wrapper with tag number 0 and context-specific class is accepted;
			// for example, an [1] wrapper throws here before its content is examined.
			if (!inObj.equalTag(0, (byte) -128)) {
				throw new IllegalArgumentException("Illegal Tag Number");
			}

			ASN1Implicit impl = (ASN1Implicit) inObj;
			ASN1Object data = impl.getObject();
			if ((data instanceof CMSSubjectKeyIdentifier) == false) {
				throw new IllegalArgumentException("Illegal type of data");
			}
			CMSSubjectKeyIdentifier subjectKeyIdentifier = (CMSSubjectKeyIdentifier) data;
			fSubjectKeyIdentifier = subjectKeyIdentifier;
			fType = TYPE_SUBJECT_KEY_IDENTIFIER;
		} else {
			throw new IllegalArgumentException("Illegal type of data");
		}
		// The argument itself, not the unwrapped identifier, becomes the chosen element, so the
		// [0] wrapper is kept for encoding.
		setObject(inObj);
	}

	/**
	 * Get type of SignerIdentifier.<br>
	 * Following constants are used.<br>
	 * TYPE_ISSUER_AND_SERIALNUMBER<br>
	 * TYPE_SUBJECT_KEY_IDENTIFIER
	 * @return  Type of SignerIdentifier
	 */
	public short getType() {
		return fType;
	}

	/**
	 * Get IssuerAndSerialNumber.
	 * @return IssuerAndSerialNumber or <BR>null(if SignerIdentifier is SubjectKeyIdentifier).
	 * @see #getType()
	 */
	public CMSIssuerAndSerialNumber getIssuerAndSerialNumber() {
		return fIssuerAndSerialNumber;
	}

	/**
	 * Get SubjectKeyIdentifier.
	 * @return SubjectKeyIdentifier or <BR>null(if SignerIdentifier is IssuerAndSerialNumber).
	 * @see #getType()
	 */
	public CMSSubjectKeyIdentifier getSubjectKeyIdentifier() {
		return fSubjectKeyIdentifier;
	}

	private void decodeInitialize(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1Object obj = null;
		// SEQUENCE (tag 16, universal) is IssuerAndSerialNumber; [0] context-specific is SubjectKeyIdentifier
		if (inObj.equalTag(16, (byte) 0)) {
			fIssuerAndSerialNumber = new CMSIssuerAndSerialNumber(inObj, inAsn1Dec);
			obj = fIssuerAndSerialNumber;
			fType = TYPE_ISSUER_AND_SERIALNUMBER;
		} else if (inObj.equalTag(0, (byte) -128)) {
			// The implicit element is unwrapped and its content decoded as the key identifier,
			// then a fresh [0] wrapper is built around the decoded object so the chosen element
			// still encodes with its tag.
			ASN1Implicit impl = new ASN1Implicit(inObj, inAsn1Dec);
			CMSSubjectKeyIdentifier subjectKeyIdentifier = new CMSSubjectKeyIdentifier(impl, inAsn1Dec);
			fSubjectKeyIdentifier = subjectKeyIdentifier;
			fType = TYPE_SUBJECT_KEY_IDENTIFIER;
			obj = new ASN1Implicit(fSubjectKeyIdentifier, 0);
		} else {
			// Any other tag, for example [2] or a SET, is rejected with the CMS decoding
			// exception.
			throw new CMSDecodingException("Illegal Tag Number");
		}

		setObject(obj);
	}
}
