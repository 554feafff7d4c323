/*
 * Holds an ASN.1 SEQUENCE of a version, an encrypted content info and optional unprotected
 * attributes, built either by decoding an existing sequence or from parts the caller supplies.
 * Both paths fill the same fields and add the same children in the same order, with the attributes
 * wrapped in implicit tag 1, so the getters and the encoding agree whichever constructor ran.
 * checkVersion ties the version number to whether attributes are present. A failed check throws
 * CMSDecodingException when decoding and IllegalArgumentException when building.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

//#############################################################################
//==============================================================================
// class CMSEncryptedData
//==============================================================================
//#############################################################################
public class CMSEncryptedData extends ASN1Sequence {

  private CMSVersion fVersion = null;
  private CMSEncryptedContentInfo fEncryptedContentInfo = null;
  /**
   * Null when the sequence has only two elements, and getUnprotectedAttrs then returns null.
   */
  private CMSUnprotectedAttributes fUnprotectedAttrs = null;



//=============================================================================
// constructor
//=============================================================================
  public CMSEncryptedData(ASN1Object inObj, ASN1Decoder inAsn1Dec)
                   throws ASN1DecodingException {
    // Reads the input as a generic sequence so decodeInitialize can walk its children in order and
    // add decoded copies to this object.
    ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }

  public CMSEncryptedData(byte[] inTLV, ASN1Decoder inAsn1Dec)
                   throws ASN1DecodingException {
    ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }

  public CMSEncryptedData(CMSVersion inVersion,
                          CMSEncryptedContentInfo inEncryptedContentInfo,
                          CMSUnprotectedAttributes inUnprotectedAttrs) {

    // Attributes are optional, so only the version and the content info are checked for null.
    if (inVersion == null || inEncryptedContentInfo == null) {
      throw new NullPointerException("Null parameter");
    }

    // Runs before any element is added, so for example version 2 with null attributes is rejected
    // before the object holds any children.
    if (checkVersion(inVersion, inUnprotectedAttrs) == false) {
      throw new IllegalArgumentException("Illegal Version");
    }
    fVersion = inVersion;
    fEncryptedContentInfo = inEncryptedContentInfo;
    addElement(fVersion);
    addElement(fEncryptedContentInfo);
    if (inUnprotectedAttrs != null) {
      fUnprotectedAttrs = inUnprotectedAttrs;
      // The sequence gets the attributes wrapped in context tag 1, while the field keeps the
      // unwrapped object that getUnprotectedAttrs returns.
      ASN1Implicit impl = new ASN1Implicit(inUnprotectedAttrs, 1);
      addElement(impl);
    }
  }



//=============================================================================
// getVersion
//=============================================================================
  public CMSVersion getVersion() {
    return(fVersion);
  }



//=============================================================================
// getEncryptedContentInfo
//=============================================================================
  public CMSEncryptedContentInfo getEncryptedContentInfo() {
    return(fEncryptedContentInfo);
  }



//=============================================================================
// getUnprotectedAttrs
//=============================================================================
  public CMSUnprotectedAttributes getUnprotectedAttrs() {
    return(fUnprotectedAttrs);
  }



//=============================================================================
// decodeInitialize
//=============================================================================
  private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {
    // Exactly two or three children are accepted, and a third child can only be the tagged
    // attributes.
    if (inSeq.size() != 2 && inSeq.size() != 3) {
      throw new CMSDecodingException("Illegal number of elements");
    }

    ASN1Object obj;
    ASN1Implicit impl;

    obj = inSeq.getNextElement();
    fVersion = new CMSVersion(obj, inAsn1Dec);
    addElement(fVersion);

    obj = inSeq.getNextElement();
    fEncryptedContentInfo = new CMSEncryptedContentInfo(obj, inAsn1Dec);
    addElement(fEncryptedContentInfo);

    if (inSeq.hasMoreElements()) {
      obj = inSeq.getNextElement();
      // Strips the context tag from the third element before decoding it as attributes, then wraps
      // the decoded attributes in tag 1 again so the stored child matches what the building
      // constructor adds; the tag number itself is not checked.
      impl = new ASN1Implicit(obj, inAsn1Dec);
      fUnprotectedAttrs = new CMSUnprotectedAttributes(impl, inAsn1Dec);
      impl = new ASN1Implicit(fUnprotectedAttrs, 1);
      addElement(impl);
    }

    // Runs last because the allowed version depends on whether attributes were found.
    if (checkVersion(fVersion, fUnprotectedAttrs) == false) {
      throw new CMSDecodingException("Illegal Version");
    }
  }



//=============================================================================
// checkVersion
//=============================================================================
  private boolean checkVersion(CMSVersion inVersion,
                               CMSUnprotectedAttributes inUnprotectedAttrs) {
    // Returns true only for version 0 without attributes or version 2 with them; for example
    // version 2 with null attributes gives false, and version 1 is refused in both cases.
    int version = inVersion.getVersion();

    if (inUnprotectedAttrs == null) {
      if (version == 0) {
        return(true);
      }
      else {
        return(false);
      }
    }
    else {
      if (version == 2) {
        return(true);
      }
      else {
        return(false);
      }
    }
  }

}
