/*
 * Holds a SET OF certificate choices, each typed as CMSCertificateChoices. The decoding
 * constructors parse the input as a generic ASN1SetOf and convert each element in
 * decodeInitialize. The Vector constructor gives the vector to the superclass and then checks each
 * element's type. Unlike CMSCertificateRevocationLists, an empty set is allowed on both paths.
 */
package jp.co.lorlalin.security.toolkit.cms;

import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf;

/**
 * CMSCertificateSet.java
 */
public class CMSCertificateSet extends ASN1SetOf {
   /**
    * constructor for ASN1Object for DER-encoded TLV
    * @param inObj ASN1Object for DER-encoded TLV.
    * @param inAsn1Dec Decoder
    * @exception ASN1DecodingException
    */
   public CMSCertificateSet(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      ASN1SetOf  setOf = new ASN1SetOf(inObj, inAsn1Dec);
      decodeInitialize(setOf, inAsn1Dec);
   }
   
   /**
    * constructor for DER
    * @param inTLV DER-encoded TLV
    * @param inAsn1Dec Decoder
    * @exception ASN1DecodingException
    */
   public CMSCertificateSet(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      ASN1SetOf  setOf = new ASN1SetOf(inTLV, inAsn1Dec);
      decodeInitialize(setOf, inAsn1Dec);
   }
   
   /**
    * constructor for creating new object
    * @param inCertificateChoices vector for CertificateChoices
    */
   public CMSCertificateSet(Vector inCertificateChoices) {
      // No size check is made, so an empty vector yields an empty set.
      super(inCertificateChoices);
      
      //check elements
      for (int i=0 ; i<inCertificateChoices.size() ; i++) {
         // Each element must already be a CMSCertificateChoices; raw certificates have to be
         // wrapped by the caller first.
         if (!(inCertificateChoices.get(i) instanceof CMSCertificateChoices)) {
            throw new IllegalArgumentException("Illegal CertificateChoices");
         }
      }
   }
   
   public CMSCertificateChoices getCertificateChoices(int inIndex) {
      // The cast holds because both construction paths admit only CMSCertificateChoices elements.
      return((CMSCertificateChoices)elementAt(inIndex));
   }
   
   private void decodeInitialize(ASN1SetOf inSetOf, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      //analyze objects
      ASN1Object  obj = null;
      for (int i=0 ; i<inSetOf.size() ; i++) {
         obj = inSetOf.getNextElement();
         // Each element goes through the tag dispatch in CMSCertificateChoices, so an element with
         // an unsupported tag aborts the whole set with CMSDecodingException.
         CMSCertificateChoices   certificateChoices = new CMSCertificateChoices(obj, inAsn1Dec);
         addElement(certificateChoices);
      }
   }
}
