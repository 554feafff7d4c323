/*
 * Represents a content type as a plain object identifier and adds no behaviour of its own. The
 * three constructors decode from DER bytes, decode from an already parsed object, or build from an
 * OID string, each passing its arguments straight to ASN1ObjectIdentifier. CMSContentInfo reads it
 * back in dotted-decimal form through getOIDString.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;

// ContentType ::= ObjectIdentifier
public class CMSContentType extends ASN1ObjectIdentifier {
    /**
     * constructor for DER
     * @param inTLV DER-encoded TLV
     * @param inAsn1Dec Decoder
     * @exception ASN1DecodingException
     */
   public CMSContentType(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      super(inTLV, inAsn1Dec);
   }
   
   /**
    * constructor for ASN1Object
    * @param inObj ASN1Object for DER-encoded TLV.
    * @param inAsn1Dec ASN1 Decoder
    * @exception ASN1DecodingException
    */
   public CMSContentType(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      super(inObj, inAsn1Dec);
   }
   
   /**
    * constructor for creating new object
    * @param inContentType OID for ContentType.
    */
   public CMSContentType(String inContentType) {
      // The string is given in the dotted form also used by CMSContentInfo's constants, such as
      // OID_TYPE_DATA.
      super(inContentType);
   }
}
