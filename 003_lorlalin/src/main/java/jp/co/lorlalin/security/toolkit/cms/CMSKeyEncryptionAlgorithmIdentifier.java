/*
 * Gives key-encryption algorithm identifiers their own type while reusing X509AlgorithmIdentifier
 * unchanged. Each constructor forwards to the superclass, either decoding from an object or TLV
 * bytes, or building from an object identifier and parameters. CMSKEKRecipientInfo decodes its
 * third element into this type and requires a non-null one when it is built from parts.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509AlgorithmIdentifier;

//#############################################################################
//==============================================================================
// class CMSKeyEncryptionAlgorithmIdentifier
//==============================================================================
//#############################################################################
public class CMSKeyEncryptionAlgorithmIdentifier extends X509AlgorithmIdentifier
{

//=============================================================================
// constructor
//=============================================================================
  public CMSKeyEncryptionAlgorithmIdentifier(ASN1Object inObj,
                                             ASN1Decoder inAsn1Dec)
                                             throws ASN1DecodingException {
    super(inObj, inAsn1Dec);
  }

  public CMSKeyEncryptionAlgorithmIdentifier(byte[] inTLV,
                                             ASN1Decoder inAsn1Dec)
                                             throws ASN1DecodingException {
    super(inTLV, inAsn1Dec);
  }

  /**
   * Adds no checks of its own, so any rule on the identifier or the parameters, including null, is
   * left to the superclass.
   */
  public CMSKeyEncryptionAlgorithmIdentifier(ASN1ObjectIdentifier inAlgorithm,
                                             ASN1Any inParameters) {
    super(inAlgorithm, inParameters);
  }

}
