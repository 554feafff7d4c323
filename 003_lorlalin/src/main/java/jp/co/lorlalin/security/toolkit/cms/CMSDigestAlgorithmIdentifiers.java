/*
 * Holds a SET OF digest algorithm identifiers, each typed as CMSDigestAlgorithmIdentifier. The
 * decoding constructors parse the input as a generic ASN1SetOf and convert each element in
 * decodeInitialize. The Vector constructor gives the vector to the superclass and then checks each
 * element's type. An empty set is accepted on both paths, and getDigestAlgorithmIdentifier casts a
 * stored element back to the specific type.
 */
package jp.co.lorlalin.security.toolkit.cms;

import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf;

/**
 * CMSDigestAlgorithmIdentifiers.java
 */
public class CMSDigestAlgorithmIdentifiers extends ASN1SetOf {
   
   /**
    * constructor for ASN1Object for DER-encoded TLV
    * @param inObj ASN1Object for DER-encoded TLV.
    * @param inAsn1Dec Decoder
    * @exception ASN1DecodingException
    */
   public CMSDigestAlgorithmIdentifiers(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      ASN1SetOf  setOf = new ASN1SetOf(inObj, inAsn1Dec);
      decodeInitialize(setOf, inAsn1Dec);
   }
   
   /**
    * constructor for DER
    * @param inTLV DER-encoded TLV
    * @param inAsn1Dec Decoder
    * @exception ASN1DecodingException
    */
   public CMSDigestAlgorithmIdentifiers(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      ASN1SetOf  setOf = new ASN1SetOf(inTLV, inAsn1Dec);
      decodeInitialize(setOf, inAsn1Dec);
   }
   
   /**
    * constructor for creating new object
    * @param inDigestAlgorithmIdentifiers vector for DigestAlgorithmIdentifiers
    */
   public CMSDigestAlgorithmIdentifiers(Vector inDigestAlgorithmIdentifiers) {
      // The type checks below run only after the superclass has received the vector, and no size
      // check is made, so an empty vector gives an empty set.
      super(inDigestAlgorithmIdentifiers);
      
      //check elements
      for (int i=0 ; i<inDigestAlgorithmIdentifiers.size() ; i++) {
         // A plain X509AlgorithmIdentifier is rejected, so callers must construct the
         // CMSDigestAlgorithmIdentifier subclass.
         if (!(inDigestAlgorithmIdentifiers.get(i) instanceof CMSDigestAlgorithmIdentifier)) {
            throw new IllegalArgumentException("Illegal DigestAlgorithmIdentifier");
         }
      }
   }
   
   public CMSDigestAlgorithmIdentifier getDigestAlgorithmIdentifier(int inIndex) {
      // The cast holds because both construction paths admit only CMSDigestAlgorithmIdentifier
      // elements.
      return((CMSDigestAlgorithmIdentifier)elementAt(inIndex));
   }
   
   private void decodeInitialize(ASN1SetOf inSetOf, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      //analyze objects
      ASN1Object  obj = null;
      // Each element is decoded through X509AlgorithmIdentifier's parsing, and a malformed one
      // aborts the whole set with its decoding exception.
      for (int i=0 ; i<inSetOf.size() ; i++) {
         obj = inSetOf.getNextElement();
         CMSDigestAlgorithmIdentifier   digestAlgorithmIdentifier = new CMSDigestAlgorithmIdentifier(obj, inAsn1Dec);
         addElement(digestAlgorithmIdentifier);
      }
   }
}
