/*
 * Holds a non-empty SET OF certificate revocation lists, each typed as X509CertificateList. The
 * decoding constructors parse the input as a generic ASN1SetOf, and decodeInitialize rebuilds this
 * set one element at a time. The Vector constructor gives the vector to the superclass and only
 * then validates it. Both paths leave only X509CertificateList elements, which is what the cast in
 * getCertificateList relies on.
 */
package jp.co.lorlalin.security.toolkit.cms;

import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf;
import jp.co.lorlalin.security.toolkit.x509.X509CertificateList;

/**
 * CMSCertificateRevocationLists.java
 */
public class CMSCertificateRevocationLists extends ASN1SetOf {
   /**
    * constructor for ASN1Object
    * @param inObj ASN1Object for DER-encoded TLV.
    * @param inAsn1Dec ASN1 Decoder
    * @exception ASN1DecodingException
    */
   public CMSCertificateRevocationLists(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      ASN1SetOf  setOf = new ASN1SetOf(inObj, inAsn1Dec);
      decodeInitialize(setOf, inAsn1Dec);
   }
   
   /**
    * constructor for DER
    * @param inTLV DER-encoded TLV
    * @param inAsn1Dec ASN1 Decoder
    * @exception ASN1DecodingException
    */
   public CMSCertificateRevocationLists(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      ASN1SetOf  setOf = new ASN1SetOf(inTLV, inAsn1Dec);
      decodeInitialize(setOf, inAsn1Dec);
   }
   
   /**
    * constructor for creating new object
    * @param inCertificateLists vector for CertificateLists
    */
   public CMSCertificateRevocationLists(Vector inCertificateLists) {
      // Java requires super to run first, so the size and type checks below run after the
      // superclass has received the vector.
      super(inCertificateLists);
      
      //check number of elements
      if (inCertificateLists.size() == 0) {
         // An empty vector is rejected, matching the empty-set rule used when decoding.
         throw new IllegalArgumentException("Illegal number of elements");
      }
      
      //check elements
      for (int i=0 ; i<inCertificateLists.size() ; i++) {
         // Every element must be an X509CertificateList. For example, a vector holding a list
         // followed by some other object fails at index 1.
         if (!(inCertificateLists.get(i) instanceof X509CertificateList)) {
            throw new IllegalArgumentException("Illegal CertificateList");
         }
      }
   }

   public X509CertificateList getCertificateList(int inIndex) {
      // The cast holds because both construction paths admit only X509CertificateList elements.
      return((X509CertificateList)elementAt(inIndex));
   }
   
   private void decodeInitialize(ASN1SetOf inSetOf, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      //check number of elements
      if (inSetOf.size() == 0) {
         // Unlike CMSCertificateSet, an empty set is a decoding error here.
         throw new CMSDecodingException("Illegal number of elements");
      }
      
      //analyze objects
      ASN1Object  obj = null;
      // size() sets the count while getNextElement yields successive elements, so each decoded
      // element is converted exactly once.
      for (int i=0 ; i<inSetOf.size() ; i++) {
         obj = inSetOf.getNextElement();
         X509CertificateList   certificateList = new X509CertificateList(obj, inAsn1Dec);
         addElement(certificateList);
      }
   }
}
