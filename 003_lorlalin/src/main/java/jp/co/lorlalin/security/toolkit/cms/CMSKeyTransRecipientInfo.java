/*
 * Models the key-transport recipient entry as a four-element sequence: version, recipient
 * identifier, key-encryption algorithm and encrypted key. The two decoding constructors parse a
 * generic sequence and hand it to decodeInitialize. The building constructor takes ready-made
 * objects instead. Both paths check the version against the identifier type through checkVersion,
 * then append the four parts to this sequence in one fixed order, so the encoded form and the
 * typed fields always agree.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/** Represents KeyTransRecipientInfo */
public class CMSKeyTransRecipientInfo extends ASN1Sequence {

	/**
	 * Typed views of the four sequence elements, set once by a constructor and returned unchanged
	 * by the getters.
	 */
	private CMSVersion								fVersion = null;
	private CMSRecipientIdentifier					fRid = null;
	private CMSKeyEncryptionAlgorithmIdentifier		fKeyEncryptionAlgorithm = null;
	private CMSEncryptedKey							fEncryptedKey = null;
	
	/**
	 * Constructs a new <code>CMSKeyTransRecipientInfo</code> from <code>ASN1Object</code>.
	 * @param inObj Instance of <code>ASN1Object</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException if an invalid value is decoded.
	 */
	public CMSKeyTransRecipientInfo(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// The input is first parsed as a generic sequence so its element count and elements can be
		// checked before this object is filled.
		ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}

	/**
	 * Constructs a new <code>CMSKeyTransRecipientInfo</code> from <code>byte[]</code>.
	 * @param inTLV Instance of <code>byte[]</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException if an invalid value is decoded.
	 */
	public CMSKeyTransRecipientInfo(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}

	/**
	 * Constructs a new <code>CMSKeyTransRecipientInfo</code> from specified objects.
	 * @param inVersion <code>CMSVersion</code> object.
	 * @param inRid <code>CMSRecipientIdentifier</code> object.
	 * @param inKeyEncryptionAlgorithm <code>CMSKeyEncryptionAlgorithmIdentifier</code> object.
	 * @param inEncryptedKey <code>CMSEncryptedKey</code> object.
	 */
	public CMSKeyTransRecipientInfo(CMSVersion inVersion, CMSRecipientIdentifier inRid, CMSKeyEncryptionAlgorithmIdentifier inKeyEncryptionAlgorithm, CMSEncryptedKey inEncryptedKey) {

		// All four parts are mandatory; a null in any of them is rejected before any field is set
		// or any element is added.
		if (inVersion == null || inRid == null || inKeyEncryptionAlgorithm == null || inEncryptedKey == null) {
			throw new NullPointerException("Null parameter");
		}
		
		// Checks value
		if (checkVersion(inVersion, inRid) == false) {
			// A mismatched pair, such as version 0 with a subject key identifier, stops
			// construction here.
			throw new IllegalArgumentException("Illegal Version");
		}
		fVersion = inVersion;
		fRid = inRid;
		fKeyEncryptionAlgorithm = inKeyEncryptionAlgorithm;
		fEncryptedKey = inEncryptedKey;

		// The order of these calls fixes the encoded element order and must match the positional
		// reads in decodeInitialize.
		addElement((ASN1Object)fVersion);
		addElement((ASN1Object)fRid);
		addElement((ASN1Object)fKeyEncryptionAlgorithm);
		addElement((ASN1Object)fEncryptedKey);
	}
	
	/**
	 * @return <code>CMSVersion</code> object.
	 */
	public CMSVersion getVersion() {
		return fVersion;
	}
	
	/**
	 * @return <code>CMSRecipientIdentifier</code> object.
	 */
	public CMSRecipientIdentifier getRid() {
		return fRid;
	}

	/**
	 * @return <code>CMSKeyEncryptionAlgorithmIdentifier</code> object.
	 */
	public CMSKeyEncryptionAlgorithmIdentifier getKeyEncryptionAlgorithm() {
		return fKeyEncryptionAlgorithm;
	}
	
	/**
	 * @return <code>CMSEncryptedKey</code> object.
	 */
	public CMSEncryptedKey getEncryptedKey() {
		return fEncryptedKey;
	}

	/**
	 * Initialize <code>CMSKeyTransRecipientInfo</code> class. <br>
	 * This method is used to decode.
	 * 
	 * @param inSeq Instance of <code>ASN1Sequence</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException thrown while <code>inSeq</code> has invalid values.
	 */
	private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		
		ASN1Object obj = null;

		// Checks the number of elements
		if (inSeq.size() != 4) {
			// A sequence of 3 or 5 elements fails here before anything is read, so each
			// getNextElement below has an element to return.
			throw new CMSDecodingException("Illegal number of elements");
		}
		
		// Version
		obj = inSeq.getNextElement();
		// Elements are taken by position; each typed constructor throws ASN1DecodingException if
		// its element does not parse as that type.
		fVersion = new CMSVersion(obj, inAsn1Dec);
		
		// RecipientIdentifier
		obj = inSeq.getNextElement();
		fRid = new CMSRecipientIdentifier(obj, inAsn1Dec);
		
		// KeyEncryptionAlgorithm
		obj = inSeq.getNextElement();
		fKeyEncryptionAlgorithm = new CMSKeyEncryptionAlgorithmIdentifier(obj, inAsn1Dec);
		
		// EncryptedKey
		obj = inSeq.getNextElement();
		fEncryptedKey = new CMSEncryptedKey(obj, inAsn1Dec);
		
		// Checks value
		if (checkVersion(fVersion, fRid) == false) {
			// The version check can only run after the identifier is decoded, because it depends
			// on the identifier's type.
			throw new CMSDecodingException("Illegal Version");
		}

		// Adds elements
		addElement((ASN1Object)fVersion);
		addElement((ASN1Object)fRid);
		addElement((ASN1Object)fKeyEncryptionAlgorithm);
		addElement((ASN1Object)fEncryptedKey);
	}
	
	/**
	 * Checks the version against the type of the recipient identifier.<br>
	 * The version must be 0 for issuerAndSerialNumber, otherwise 2.
	 * 
	 * @param inVersion Instance of <code>CMSVersion</code>.
	 * @param inRid Instance of <code>CMSRecipientIdentifier</code>.
	 * @return Returns true if the version is correct.
	 */
	private boolean checkVersion(CMSVersion inVersion, CMSRecipientIdentifier inRid) {
		// Returns true only for the pairs (issuer-and-serial-number, 0) and (any other identifier
		// type, 2); for example, a subject-key identifier with version 2 passes, while the same
		// identifier with version 0 reaches the final false.
		int version = inVersion.getVersion();
		if (inRid.getType() == CMSRecipientIdentifier.TYPE_ISSUER_AND_SERIAL_NUMBER) {
			if (version == 0) {
				return true;
			}
		} else {
			if (version == 2) {
				return true;
			}
		}
		return false;
	}

}
