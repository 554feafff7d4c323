/*
 * Represents the recipient-identifier choice: an issuer-and-serial-number sequence, or a subject
 * key identifier under implicit tag 0. Decoding picks the alternative by the element's tag, and
 * building picks it by the object's class. Both paths record the choice in fType and the matching
 * typed field, then hand the chosen object to setObject. CMSKeyTransRecipientInfo reads getType to
 * decide which version number is legal.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Choice;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/** Represents RecipientIdentifier */
public class CMSRecipientIdentifier extends ASN1Choice {

	/**
	 * Only the field matching fType is non-null; the other stays null.
	 */
	private CMSIssuerAndSerialNumber	fIssuerAndSerialNumber = null;
	private CMSSubjectKeyIdentifier		fSubjectKeyIdentifier = null;

	public static final short			TYPE_ISSUER_AND_SERIAL_NUMBER = 0;
	public static final short			TYPE_SUBJECT_KEY_IDENTIFIER = 1;
	
	/**
	 * Stays -1 until a constructor picks an alternative; every successful path sets it to 0 or 1.
	 */
	private short	fType = -1;

	/**
	 * Constructs a new <code>CMSRecipientIdentifier</code> from <code>ASN1Object</code>.
	 * @param inObj Instance of <code>ASN1Object</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException if an invalid value is decoded.
	 */
	public CMSRecipientIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		decodeInitialize(inObj, inAsn1Dec);
	}

	/**
	 * Constructs a new <code>CMSRecipientIdentifier</code> from <code>byte[]</code>.
	 * @param inTLV Instance of <code>byte[]</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException if an invalid value is decoded.
	 */
	public CMSRecipientIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// Raw bytes are parsed into a generic element first, so its tag can be inspected before an
		// alternative is chosen.
		ASN1Any any = new ASN1Any(inTLV, inAsn1Dec);
		decodeInitialize(any, inAsn1Dec);
	}

	/**
	 * Constructs a new <code>CMSRecipientIdentifier</code> from <code>ASN1Object</code>.
	 * @param inObj Instance of <code>ASN1Object</code>.
	 */
	public CMSRecipientIdentifier(ASN1Object inObj) {

		if (inObj == null) {
			throw new NullPointerException("Null parameter");
		}
		
		// Type of the object
		if (inObj instanceof CMSIssuerAndSerialNumber) {
			// CMSIssuerAndSerialNumber
			fIssuerAndSerialNumber = (CMSIssuerAndSerialNumber)inObj;
			fType = TYPE_ISSUER_AND_SERIAL_NUMBER;

		} else if (inObj instanceof ASN1Implicit) {
			// Checks tag number
			if (inObj.equalTag(0, (byte)-128) == false) {
				throw new IllegalArgumentException("Illegal Tag Number");
			}
			// CMSSubjectKeyIdentifier
			ASN1Implicit impl = (ASN1Implicit)inObj;
			// The tag-0 wrapper must hold an already built CMSSubjectKeyIdentifier; a wrapper
			// around any other object is rejected with IllegalArgumentException.
			ASN1Object data = impl.getObject();
			if (data instanceof CMSSubjectKeyIdentifier) {
				fSubjectKeyIdentifier = (CMSSubjectKeyIdentifier)data;
				fType = TYPE_SUBJECT_KEY_IDENTIFIER;
			} else {
				throw new IllegalArgumentException("Illegal type of data");
			}

		} else {
			// Any other class is rejected, including a bare CMSSubjectKeyIdentifier that is not
			// wrapped under tag 0.
			throw new IllegalArgumentException("Illegal type of data");
		}
		
		// Sets the object
		setObject(inObj);
	}
	
	/**
	 * @return type of this object.
	 */
	public short getType() {
		return fType;
	}
	
	/**
	 * @return <code>CMSIssuerAndSerialNumber</code> object.
	 */
	public CMSIssuerAndSerialNumber getIssuerAndSerialNumber() {
		return fIssuerAndSerialNumber;
	}
	
	/**
	 * @return <code>CMSSubjectKeyIdentifier</code> object.
	 */
	public CMSSubjectKeyIdentifier getSubjectKeyIdentifier() {
		return fSubjectKeyIdentifier;
	}

	/**
	 * Initialize <code>CMSRecipientIdentifier</code> class. <br>
	 * This method is used to decode.
	 * 
	 * @param inObj Instance of <code>ASN1Object</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException thrown while <code>inObj</code> has invalid values.
	 */
	private void decodeInitialize(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		
		ASN1Object obj = null;
		
		// Tag 16 with class byte 0 is a plain sequence and is taken as issuer-and-serial-number;
		// tag 0 with class byte -128 is the subject key identifier; any other tag throws.
		if (inObj.equalTag(16, (byte)0) == true) {
			// CMSIssuerAndSerialNumber
			fIssuerAndSerialNumber = new CMSIssuerAndSerialNumber(inObj, inAsn1Dec);
			fType = TYPE_ISSUER_AND_SERIAL_NUMBER;
			obj = fIssuerAndSerialNumber;

		} else if (inObj.equalTag(0, (byte)-128) == true) {
			// CMSSubjectKeyIdentifier
			ASN1Implicit impl = new ASN1Implicit(inObj, inAsn1Dec);
			CMSSubjectKeyIdentifier kri = new CMSSubjectKeyIdentifier(impl, inAsn1Dec);
			fSubjectKeyIdentifier = kri;
			fType = TYPE_SUBJECT_KEY_IDENTIFIER;
			// The decoded identifier is wrapped again under tag 0, so the stored choice has the
			// same shape as one given to the building constructor.
			obj = new ASN1Implicit(kri, 0);

		} else {
			// Illegal Tag Number
			throw new CMSDecodingException("Illegal Tag Number");
		}
		
		// Sets the object
		setObject(obj);
	}

}
