/*
 * Represents the recipient-info choice across five alternatives: a plain sequence for key
 * transport, and implicit tags 1 to 4 for the key-agreement, key-encryption-key, password and
 * other alternatives. Only key transport and key-encryption-key are decoded into typed classes;
 * the other three are kept as uninterpreted ASN1Any values. Decoding selects the alternative by
 * tag, and building selects it by class and tag. Both paths set fType, fill the one matching field
 * and pass the chosen object to setObject. CMSRecipientInfos builds each of its elements through
 * the decoding constructor.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Choice;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/** Represents RecipientInfo */
public class CMSRecipientInfo extends ASN1Choice {

	/**
	 * After construction exactly one of these five fields is non-null, the one named by fType.
	 */
	private CMSKeyTransRecipientInfo	fKtri = null;
	private ASN1Any						fKari = null;
	private CMSKEKRecipientInfo			fKekri = null;
	private ASN1Any						fPwri = null;
	private ASN1Any						fOri = null;

	/**
	 * Codes 1 to 4 equal the implicit tag numbers used by their alternatives; 0 is the untagged
	 * key-transport sequence.
	 */
	public static final short			TYPE_KTRI = 0;
	public static final short			TYPE_KARI = 1;
	public static final short			TYPE_KEKRI = 2;
	public static final short			TYPE_PWRI = 3;
	public static final short			TYPE_ORI = 4;
	
	/**
	 * Stays -1 until a constructor picks an alternative.
	 */
	private short	fType = -1;

	/**
	 * Constructs a new <code>CMSRecipientInfo</code> from <code>ASN1Object</code>.
	 * @param inObj Instance of <code>ASN1Object</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException if an invalid value is decoded.
	 */
	public CMSRecipientInfo(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		decodeInitialize(inObj, inAsn1Dec);
	}

	/**
	 * Constructs a new <code>CMSRecipientInfo</code> from <code>byte[]</code>.
	 * @param inTLV Instance of <code>byte[]</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException if an invalid value is decoded.
	 */
	public CMSRecipientInfo(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		// Raw bytes are parsed into a generic element first, so decodeInitialize can dispatch on
		// its tag.
		ASN1Any any = new ASN1Any(inTLV, inAsn1Dec);
		decodeInitialize(any, inAsn1Dec);
	}

	/**
	 * Constructs a new <code>CMSRecipientInfo</code> from <code>ASN1Object</code>.
	 * @param inObj Instance of <code>ASN1Object</code>.
	 */
	public CMSRecipientInfo(ASN1Object inObj) {

		if (inObj == null) {
			throw new NullPointerException("Null parameter");
		}
		
		// Type of the object
		if (inObj instanceof CMSKeyTransRecipientInfo) {
			// CMSKeyTransRecipientInfo
			fKtri = (CMSKeyTransRecipientInfo)inObj;
			fType = TYPE_KTRI;

		} else if (inObj instanceof ASN1Implicit) {
			// Tags 1, 3 and 4 expect the wrapper to hold an ASN1Any. Tag 2 must hold an already
			// built CMSKEKRecipientInfo, or IllegalArgumentException is thrown.
			if (inObj.equalTag(1, (byte)-128) == true) {
				// KeyAgreeRecipientInfo
				ASN1Implicit impl = (ASN1Implicit)inObj;
				ASN1Any kari = (ASN1Any)impl.getObject();
				fKari = kari;
				fType = TYPE_KARI;
			} else if (inObj.equalTag(2, (byte)-128) == true) {
				// CMSKEKRecipientInfo
				ASN1Implicit impl = (ASN1Implicit)inObj;
				ASN1Object data = impl.getObject();
				if (data instanceof CMSKEKRecipientInfo) {
					CMSKEKRecipientInfo kekri = (CMSKEKRecipientInfo)data;
					fKekri = kekri;
					fType = TYPE_KEKRI;
				} else {
					throw new IllegalArgumentException("Illegal type of data");
				}
			} else if (inObj.equalTag(3, (byte)-128) == true) {
				// PasswordRecipientInfo
				ASN1Implicit impl = (ASN1Implicit)inObj;
				ASN1Any pwri = (ASN1Any)impl.getObject();
				fPwri = pwri;
				fType = TYPE_PWRI;
			} else if (inObj.equalTag(4, (byte)-128) == true) {
				// OtherRecipientInfo
				ASN1Implicit impl = (ASN1Implicit)inObj;
				ASN1Any ori = (ASN1Any)impl.getObject();
				fOri = ori;
				fType = TYPE_ORI;
			} else {
				// Illegal Tag Number
				throw new IllegalArgumentException("Illegal Tag Number");
			}
		} else {
			// Anything that is neither a key-transport object nor an implicit wrapper is rejected,
			// for example a bare CMSKEKRecipientInfo.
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
	 * @return <code>CMSKeyTransRecipientInfo</code> object.
	 */
	public CMSKeyTransRecipientInfo getKtri() {
		return fKtri;
	}

	/**
	 * @return <code>ASN1Any</code> object holding the KeyAgreeRecipientInfo.
	 */
	public ASN1Any getKari() {
		return fKari;
	}

	/**
	 * @return <code>CMSKEKRecipientInfo</code> object.
	 */
	public CMSKEKRecipientInfo getKekri() {
		return fKekri;
	}

	/**
	 * @return <code>ASN1Any</code> object holding the PasswordRecipientInfo.
	 */
	public ASN1Any getPwri() {
		return fPwri;
	}

	/**
	 * @return <code>ASN1Any</code> object holding the OtherRecipientInfo.
	 */
	public ASN1Any getOri() {
		return fOri;
	}
	
	/**
	 * Initialize <code>CMSRecipientInfo</code> class. <br>
	 * This method is used to decode.
	 * 
	 * @param inObj Instance of <code>ASN1Object</code>.
	 * @param inAsn1Dec Instance of <code>ASN1Decoder</code>.
	 * @exception ASN1DecodingException thrown while <code>inObj</code> has invalid values.
	 */
	private void decodeInitialize(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
		
		// obj collects the form handed to setObject. For tag 16 with class byte 0 it is the
		// key-transport object itself. For tags 1 to 4 with class byte -128, checked in that
		// order, it is the decoded value wrapped again under its own tag number.
		ASN1Object obj = null;

		// Checks Tag and Type of the object
		if (inObj.equalTag(16, (byte)0) == true) {
			// CMSKeyTransRecipientInfo
			fKtri = new CMSKeyTransRecipientInfo(inObj, inAsn1Dec);
			fType = TYPE_KTRI;
			obj = fKtri;

		} else if (inObj.equalTag(1, (byte)-128) == true) {
			// KeyAgreeRecipientInfo
			ASN1Implicit impl = new ASN1Implicit(inObj, inAsn1Dec);
			// The key-agreement content is unwrapped from tag 1 and kept uninterpreted; wrapping
			// it again under tag 1 keeps the encoded form unchanged.
			ASN1Any kari = new ASN1Any(impl, inAsn1Dec);
			fKari = kari;
			fType = TYPE_KARI;
			obj = new ASN1Implicit(kari, 1);

		} else if (inObj.equalTag(2, (byte)-128) == true) {
			// CMSKEKRecipientInfo
			ASN1Implicit impl = new ASN1Implicit(inObj, inAsn1Dec);
			// This is the only tagged alternative parsed into a typed class, so its inner
			// structure is validated during decoding.
			CMSKEKRecipientInfo kekri = new CMSKEKRecipientInfo(impl, inAsn1Dec);
			fKekri = kekri;
			fType = TYPE_KEKRI;
			obj = new ASN1Implicit(kekri, 2);

		} else if (inObj.equalTag(3, (byte)-128) == true) {
			// PasswordRecipientInfo
			ASN1Implicit impl = new ASN1Implicit(inObj, inAsn1Dec);
			ASN1Any pwri = new ASN1Any(impl, inAsn1Dec);
			fPwri = pwri;
			fType = TYPE_PWRI;
			obj = new ASN1Implicit(pwri, 3);

		} else if (inObj.equalTag(4, (byte)-128) == true) {
			// OtherRecipientInfo
			ASN1Implicit impl = new ASN1Implicit(inObj, inAsn1Dec);
			ASN1Any ori = new ASN1Any(impl, inAsn1Dec);
			fOri = ori;
			fType = TYPE_ORI;
			obj = new ASN1Implicit(ori, 4);

		} else {
			// Illegal Tag Number
			throw new CMSDecodingException("Illegal Tag Number");
		}
		
		// Sets the object
		setObject(obj);
	}

}
