/*
 * Holds a key identifier octet string, then an optional generalized time, then an optional
 * other-key attribute sequence. Decoding tells the optional parts apart by their universal tags,
 * 24 for the time and 16 for the sequence, and accepts them only in that order. The building
 * constructor adds whichever optional parts are non-null, in the same order. Getters return null
 * for absent parts.
 */
package jp.co.lorlalin.security.toolkit.cms;

import java.util.NoSuchElementException;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1GeneralizedTime;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

//#############################################################################
//==============================================================================
// class CMSKEKIdentifier
//==============================================================================
//#############################################################################
public class CMSKEKIdentifier extends ASN1Sequence {

  private ASN1OctetString fKeyIdentifier = null;
  private ASN1GeneralizedTime fDate = null;
  private CMSOtherKeyAttribute fOther = null;



//=============================================================================
// constructor
//=============================================================================
  public CMSKEKIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec)
                   throws ASN1DecodingException {
    ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }

  public CMSKEKIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec)
                   throws ASN1DecodingException {
    ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
    decodeInitialize(seq, inAsn1Dec);
  }

  public CMSKEKIdentifier(ASN1OctetString inKeyIdentifier,
                          ASN1GeneralizedTime inDate,
                          CMSOtherKeyAttribute inOther) {

    // Only the key identifier is required.
    if (inKeyIdentifier == null) {
      throw new NullPointerException("Null parameter");
    }

    fKeyIdentifier = inKeyIdentifier;
    addElement(fKeyIdentifier);

    if (inDate != null) {
      fDate = inDate;
      addElement(fDate);
    }

    if (inOther != null) {
      fOther = inOther;
      addElement(fOther);
    }
  }



//=============================================================================
// getKeyIdentifier
//=============================================================================
  public ASN1OctetString getKeyIdentifier() {
    return(fKeyIdentifier);
  }



//=============================================================================
// getDate
//=============================================================================
  public ASN1GeneralizedTime getDate() {
    return(fDate);
  }



//=============================================================================
// getOther
//=============================================================================
  public CMSOtherKeyAttribute getOther() {
    return(fOther);
  }



//=============================================================================
// decodeInitialize
//=============================================================================
  private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {
    // Accepts one to three children: the identifier and up to two optional parts.
    if (inSeq.size() < 1 || inSeq.size() > 3) {
      throw new CMSDecodingException("Illegal number of elements");
    }

    ASN1Object obj;

    obj = inSeq.getNextElement();
    fKeyIdentifier = new ASN1OctetString(obj, inAsn1Dec);
    addElement(fKeyIdentifier);

    // A NoSuchElementException from getNextElement is treated as the end of the sequence, so a
    // one-element input returns normally here.
    try {
      obj = inSeq.getNextElement();
    }
    catch (NoSuchElementException ex) {
      return;
    }

    // The date is optional, so a second element that is not a time is passed on to be tried as the
    // other attribute.
    if (obj.equalTag(24, (byte)0)) {
      fDate = new ASN1GeneralizedTime(obj, inAsn1Dec);
      addElement(fDate);

      try {
        obj = inSeq.getNextElement();
      }
      catch (NoSuchElementException ex) {
        return;
      }
    }

    // Any element reaching this point that is not tag 16 is rejected; for example [id, date, date]
    // fails here.
    if (obj.equalTag(16, (byte)0)) {
      fOther = new CMSOtherKeyAttribute(obj, inAsn1Dec);
      addElement(fOther);

      // The other attribute must come last; for example [id, other, date] fails here.
      if (inSeq.hasMoreElements()) {
        throw new CMSDecodingException("Illegal Tag Number");
      }
    }
    else {
      throw new CMSDecodingException("Illegal Tag Number");
    }
  }

}
