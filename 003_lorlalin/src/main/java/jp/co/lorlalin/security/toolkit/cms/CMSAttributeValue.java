/*
 * Wraps one attribute value as an untyped ASN.1 ANY, so any element of an attribute's value set is
 * kept without further interpretation. One constructor takes an already parsed object, the other
 * raw DER bytes, and both pass straight to ASN1Any.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

// AttributeValue ::= ANY
public class CMSAttributeValue extends ASN1Any {
   
    /**
     * constructor for ASN1Object
     * @param inObj ASN1Object for DER-encoded TLV.
     * @param inAsn1Dec ASN1 Decoder
     * @exception ASN1DecodingException
     */
   public CMSAttributeValue(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      // CMSAttribute calls this once for each element of a decoded value set.
      super(inObj, inAsn1Dec);
   }
   
   /**
    * constructor for DER
    * @param inTLV DER-encoded TLV
    * @param inAsn1Dec ASN1 Decoder
    * @exception ASN1DecodingException
    */
   public CMSAttributeValue(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      super(inTLV, inAsn1Dec);
   }
}
