/*
 * Represents an encrypted key as a plain octet string and adds no fields or checks of its own.
 * Each constructor passes straight to ASN1OctetString, either to decode an existing object or TLV
 * bytes, or to wrap key bytes that were encrypted elsewhere.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;

//#############################################################################
//==============================================================================
// class CMSEncryptedKey
//==============================================================================
//#############################################################################
public class CMSEncryptedKey extends ASN1OctetString {

//=============================================================================
// constructor
//=============================================================================
  public CMSEncryptedKey(ASN1Object inObj, ASN1Decoder inAsn1Dec)
                  throws ASN1DecodingException {
    super(inObj, inAsn1Dec);
  }

  public CMSEncryptedKey(byte[] inTLV, ASN1Decoder inAsn1Dec)
                  throws ASN1DecodingException {
    super(inTLV, inAsn1Dec);
  }

  /**
   * The bytes become the octet string content as given, with no length or null check here;
   * CMSKEKRecipientInfo takes objects of this type as its last element.
   */
  public CMSEncryptedKey(byte[] inEncryptedKeyData) {
    super(inEncryptedKeyData);
  }

}
