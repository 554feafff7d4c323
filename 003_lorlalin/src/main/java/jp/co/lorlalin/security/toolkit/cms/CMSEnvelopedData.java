/*
 * Models a sequence of a version, optional originator info under context tag 0, recipient infos,
 * an encrypted content info, and optional unprotected attributes under context tag 1. A decoding
 * constructor walks a generic sequence and rebuilds each child, while a building constructor takes
 * the parts and adds them in the same order, so the getters and the encoding match on both paths.
 * checkVersion works out which version number is allowed from what is present: certificate
 * choices, recipient types, originator info, attributes and each recipient's own version. A failed
 * check throws CMSDecodingException when decoding and IllegalArgumentException when building.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

//#############################################################################
//==============================================================================
// class CMSEnvelopedData
//==============================================================================
//#############################################################################
public class CMSEnvelopedData extends ASN1Sequence {

  private CMSVersion fVersion = null;
  private CMSOriginatorInfo fOriginatorInfo = null;
  private CMSRecipientInfos fRecipientInfos = null;
  private CMSEncryptedContentInfo fEncryptedContentInfo = null;
  private CMSUnprotectedAttributes fUnprotectedAttrs = null;



//=============================================================================
// constructor
//=============================================================================
  public CMSEnvelopedData(ASN1Object inObj, ASN1Decoder inAsn1Dec)
                   throws ASN1DecodingException {
    ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }

  public CMSEnvelopedData(byte[] inTLV, ASN1Decoder inAsn1Dec)
                   throws ASN1DecodingException {
    ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }

  public CMSEnvelopedData(CMSVersion inVersion,
                          CMSOriginatorInfo inOriginatorInfo,
                          CMSRecipientInfos inRecipientInfos,
                          CMSEncryptedContentInfo inEncryptedContentInfo,
                          CMSUnprotectedAttributes inUnprotectedAttrs) {

    // Originator info and attributes are optional, and the other three parts must be non-null.
    if (inVersion == null || inRecipientInfos == null ||
      inEncryptedContentInfo == null) {
      throw new NullPointerException("Null parameter");
    }

    if (checkVersion(inVersion, inOriginatorInfo, inRecipientInfos,
                     inUnprotectedAttrs) == false) {
      throw new IllegalArgumentException("Illegal Version");
    }

    fVersion = inVersion;
    addElement(fVersion);

    ASN1Implicit impl;

    // Optional parts are wrapped in their context tags (0 here, 1 for the attributes below) before
    // being added, while the fields keep the unwrapped objects that the getters return.
    if (inOriginatorInfo != null) {
      fOriginatorInfo = inOriginatorInfo;
      impl = new ASN1Implicit(fOriginatorInfo, 0);
      addElement(impl);
    }

    fRecipientInfos = inRecipientInfos;
    addElement(fRecipientInfos);

    fEncryptedContentInfo = inEncryptedContentInfo;
    addElement(fEncryptedContentInfo);

    if (inUnprotectedAttrs != null) {
      fUnprotectedAttrs = inUnprotectedAttrs;
      impl = new ASN1Implicit(fUnprotectedAttrs, 1);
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
// getOriginatorInfo
//=============================================================================
  public CMSOriginatorInfo getOriginatorInfo() {
    return(fOriginatorInfo);
  }



//=============================================================================
// getRecipientInfos
//=============================================================================
  public CMSRecipientInfos getRecipientInfos() {
    return(fRecipientInfos);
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
    // Three children is the minimum (version, recipients, content) and five the maximum, reached
    // when both optional parts are present.
    if (inSeq.size() < 3 || inSeq.size() > 5) {
      throw new CMSDecodingException("Illegal number of elements");
    }

    ASN1Object obj;
    ASN1Implicit impl;

    obj = inSeq.getNextElement();
    fVersion = new CMSVersion(obj, inAsn1Dec);
    addElement(fVersion);

    obj = inSeq.getNextElement();
    // Only the second child can be originator info, recognised by its tag (number 0, byte 0x80);
    // any other second child is decoded as recipient infos.
    if (obj.equalTag(0, (byte)0x80)) {
      impl = new ASN1Implicit(obj, inAsn1Dec);
      fOriginatorInfo = new CMSOriginatorInfo(impl, inAsn1Dec);
      impl = new ASN1Implicit(fOriginatorInfo, 0);
      addElement(impl);

      // Moves past the originator so that obj always holds the recipient infos in the next step.
      obj = inSeq.getNextElement();
    }
    fRecipientInfos = new CMSRecipientInfos(obj, inAsn1Dec);
    addElement(fRecipientInfos);

    obj = inSeq.getNextElement();
    fEncryptedContentInfo = new CMSEncryptedContentInfo(obj, inAsn1Dec);
    addElement(fEncryptedContentInfo);

    if (inSeq.hasMoreElements() == false) {
      if (checkVersion(fVersion, fOriginatorInfo, fRecipientInfos, null)
                                                          == false) {
        throw new CMSDecodingException("Illegal Version");
      }
    }
    else {
      // The remaining child is taken as the attributes without checking its tag number.
      obj = inSeq.getNextElement();
      impl = new ASN1Implicit(obj, inAsn1Dec);
      fUnprotectedAttrs = new CMSUnprotectedAttributes(impl, inAsn1Dec);
      impl = new ASN1Implicit(fUnprotectedAttrs, 1);
      addElement(impl);

      // For example, five children without originator info leave one element after the attributes,
      // and that is refused here.
      if (inSeq.hasMoreElements() == true) {
      	throw new CMSDecodingException("Illegal Tag Number");
      }

      if (checkVersion(fVersion, fOriginatorInfo, fRecipientInfos,
                       fUnprotectedAttrs) == false) {
        throw new CMSDecodingException("Illegal Version");
      }
    }
  }



//=============================================================================
// checkVersion
//=============================================================================
  private boolean checkVersion(CMSVersion inVersion,
                               CMSOriginatorInfo inOriginatorInfo,
                               CMSRecipientInfos inRecipientInfos,
                               CMSUnprotectedAttributes inUnprotectedAttrs) {
    // Returns at the first rule that applies, so the order of rules matters. A type-3 certificate
    // choice or a recipient of type 3 or 4 requires version 3. Otherwise originator info or
    // attributes require version 2. Otherwise only 0 or 2 can pass, and the recipients' own
    // versions decide between them.
    int version = inVersion.getVersion();
    int tag;
    int size;
    int i;
    CMSRecipientInfo recipient;
    CMSKEKRecipientInfo kekri;
    CMSKeyTransRecipientInfo ktri;

    // The first certificate choice of type 3 decides the result; a set with no such entry falls
    // through to the later rules.
    if (inOriginatorInfo != null) {
      CMSCertificateSet set = inOriginatorInfo.getCerts();
      if (set != null) {
        size = set.size();
        for (i=0;i<size;i++) {
          CMSCertificateChoices ce = set.getCertificateChoices(i);
          tag = ce.getType();
          // certificate choice type 3 requires version 3
          if (tag == 3) {
            if (version == 3) {
              return(true);
            }
            else {
              return(false);
            }
          }
        }
      }
    }

    if (inRecipientInfos != null) {
      size = inRecipientInfos.size();

      for (i=0;i<size;i++) {
        recipient = inRecipientInfos.getRecipientInfo(i);
        tag = recipient.getType();

        // recipient info types 3 and 4 require version 3
        if (tag == 3 || tag == 4) {
          if (version == 3) {
            return(true);
          }
          else {
            return(false);
          }
        }
      }
    }

    // Reached only when there is no type-3 certificate and no type-3 or type-4 recipient, so for
    // example originator info with version 3 fails here.
    if (inOriginatorInfo != null) {
      if (version == 2) {
        return(true);
      }
      else {
        return(false);
      }
    }

    if (inUnprotectedAttrs != null) {
      if (version == 2) {
        return(true);
      }
      else {
        return(false);
      }
    }

    // From here on, both originator info and attributes are absent.
    if (version != 2 && version != 0) {
      return(false);
    }

    if (inRecipientInfos != null) {
      size = inRecipientInfos.size();

      for (i=0;i<size;i++) {
        recipient = inRecipientInfos.getRecipientInfo(i);
        int objVersion = -1;
        tag = recipient.getType();

        // Type 1 ends the scan with true at once, so later recipients are not inspected; type
        // numbers without a case leave objVersion at -1 and are skipped.
        switch (tag) {
        case 0:
          ktri = recipient.getKtri();
          objVersion = ktri.getVersion().getVersion();
          break;
        case 2:
          kekri = recipient.getKekri();
          objVersion = kekri.getVersion().getVersion();
          break;
        case 1:
          return(true);
        case 3:
          return(true);
        case 4:
          return(true);
        }

        if (objVersion == -1) {
          continue;
        }

        // For example, a type-0 recipient whose own version is 2 allows only version 2, while its
        // own version 0 moves the scan on to the next recipient.
        if (objVersion != 0) {
          if (version == 2) {
            return(true);
          }
          else {
            return(false);
          }
        }
      }
    }

    // Every inspected recipient had its own version 0, or none was inspected, so only version 0
    // passes; version 2 with none of the conditions above fails here.
    if (version == 0) {
      return(true);
    }
    else {
      return(false);
    }
  }

}
