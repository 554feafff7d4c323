/*
 * Gives digest algorithm identifiers their own type while leaving all parsing and encoding to
 * X509AlgorithmIdentifier; every constructor forwards its arguments unchanged. The separate type
 * lets CMSDigestAlgorithmIdentifiers use instanceof to check that each element of its vector is a
 * digest algorithm identifier and not a general one. The decoding constructors serve the set's
 * decodeInitialize; the last one builds a new identifier from an OID and parameters.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509AlgorithmIdentifier;

/**
 * CMSDigestAlgorithmIdentifier.java
 */
public class CMSDigestAlgorithmIdentifier extends X509AlgorithmIdentifier {
   /**
    * constructor for DER
    * @param inTLV DER-encoded TLV
    * @param inAsn1Dec ASN1 Decoder
    * @exception ASN1DecodingException
    */
   public CMSDigestAlgorithmIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      super(inTLV, inAsn1Dec);
   }
   
   /**
    * constructor for ASN1Object
    * @param inObj ASN1Object for DER-encoded TLV.
    * @param inAsn1Dec ASN1 Decoder
    * @exception ASN1DecodingException
    */
   public CMSDigestAlgorithmIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      super(inObj, inAsn1Dec);
   }
   
   /**
    * constructor for creating new object
    * @param inAlgorithm   algorithm used
    * @param inParameters  parameter information
    */
   public CMSDigestAlgorithmIdentifier(ASN1ObjectIdentifier inAlgorithm, ASN1Any inParameters) {
      // The algorithm OID and parameters are passed to the superclass as given, with no checks
      // here.
      super(inAlgorithm, inParameters);
   }
}
