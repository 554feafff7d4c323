/*
 * Represents a fixed four-part sequence: a version, a KEK identifier, a key-encryption algorithm
 * identifier and an encrypted key. Both the decoding and the building constructors require version
 * number 4 and add the four parts as children in that order, so the getters and the encoded form
 * agree. Each nested part is decoded by its own class's constructor.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

//#############################################################################
//==============================================================================
// class CMSKEKRecipientInfo
//==============================================================================
//#############################################################################
public class CMSKEKRecipientInfo extends ASN1Sequence {

  private CMSVersion fVersion = null;
  private CMSKEKIdentifier fKekid  = null;
  private CMSKeyEncryptionAlgorithmIdentifier fKeyEncryptionAlgorithm = null;
  private CMSEncryptedKey fEncryptedKey = null;



//=============================================================================
// constructor
//=============================================================================
  public CMSKEKRecipientInfo(ASN1Object inObj, ASN1Decoder inAsn1Dec)
                      throws ASN1DecodingException {
    ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }

  public CMSKEKRecipientInfo(byte[] inTLV, ASN1Decoder inAsn1Dec)
                      throws ASN1DecodingException {
    ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }

  public CMSKEKRecipientInfo(CMSVersion inVersion, CMSKEKIdentifier inKekid,
                   CMSKeyEncryptionAlgorithmIdentifier inKeyEncryptionAlgorithm,
                   CMSEncryptedKey inEncryptedKey) {

    // All four parts are mandatory.
    if (inVersion == null || inKekid == null ||
        inKeyEncryptionAlgorithm == null || inEncryptedKey == null) {
      throw new NullPointerException("Null parameter");
    }

    // Only version 4 is accepted, and any other value throws IllegalArgumentException before a
    // child is added.
    int version = inVersion.getVersion();
    if (version != 4) {
      throw new IllegalArgumentException("Illegal Version");
    }
    fVersion = inVersion;
    addElement(fVersion);

    fKekid = inKekid;
    addElement(fKekid);

    fKeyEncryptionAlgorithm = inKeyEncryptionAlgorithm;
    addElement(fKeyEncryptionAlgorithm);

    fEncryptedKey = inEncryptedKey;
    addElement(fEncryptedKey);
  }



//=============================================================================
// getVersion
//=============================================================================
  public CMSVersion getVersion() {
    return(fVersion);
  }



//=============================================================================
// getKekid
//=============================================================================
  public CMSKEKIdentifier getKekid() {
    return(fKekid);
  }



//=============================================================================
// getKeyEncryptionAlgorithm
//=============================================================================
  public CMSKeyEncryptionAlgorithmIdentifier getKeyEncryptionAlgorithm() {
    return(fKeyEncryptionAlgorithm);
  }



//=============================================================================
// getEncryptedKey
//=============================================================================
  public CMSEncryptedKey getEncryptedKey() {
    return(fEncryptedKey);
  }



//=============================================================================
// decodeInitialize
//=============================================================================
  private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {
    // Exactly four children are required because there are no optional parts.
    if (inSeq.size() != 4) {
      throw new CMSDecodingException("Illegal number of elements");

    }

    ASN1Object obj;

    obj = inSeq.getNextElement();
    fVersion = new CMSVersion(obj, inAsn1Dec);
    // The version is checked before it is added, so for example a decoded version 0 stops decoding
    // before the other parts are read.
    int version = fVersion.getVersion();
    if (version != 4) {
      throw new CMSDecodingException("Illegal Version");
    }
    addElement(fVersion);

    obj = inSeq.getNextElement();
    // CMSKEKIdentifier's own decoder checks its layout of one to three elements.
    fKekid = new CMSKEKIdentifier(obj, inAsn1Dec);
    addElement(fKekid);

    obj = inSeq.getNextElement();
    fKeyEncryptionAlgorithm = new CMSKeyEncryptionAlgorithmIdentifier(obj,
                                                                      inAsn1Dec);
    addElement(fKeyEncryptionAlgorithm);

    obj = inSeq.getNextElement();
    // Decoded as a plain octet string through CMSEncryptedKey.
    fEncryptedKey = new CMSEncryptedKey(obj, inAsn1Dec);
    addElement(fEncryptedKey);
  }

}
