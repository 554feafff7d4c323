/*
 * Signals a structural error in CMS input, such as a wrong element count, an empty set or an
 * unexpected tag. Because it extends ASN1DecodingException, code that catches that type also
 * catches this one.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;

/**
 * CMSDecodingException.java
 */
public class CMSDecodingException extends ASN1DecodingException {
   
    /**
     * header only constructor
     */
   public CMSDecodingException() {
      super();
   }
   
   /**
    * constructor
    * @param msg Message
    */
   public CMSDecodingException(String msg) {
      super(msg);
   }
}
