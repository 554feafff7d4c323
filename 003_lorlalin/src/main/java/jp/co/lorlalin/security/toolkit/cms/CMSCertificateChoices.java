/*
 * Represents one certificate-set entry as a CHOICE between a plain certificate and three
 * context-specific tagged alternatives, [0], [1] and [2]. Decoding picks the branch from the tag
 * of the incoming object. A universal SEQUENCE becomes an X509CertificateInfo. Each tagged form
 * becomes an ASN1Any, which is then wrapped again in a new ASN1Implicit with the same tag number.
 * fType records the branch taken, only the matching field is set while the other three stay null,
 * and setObject stores the chosen object as the choice's content.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Choice;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.x509.X509CertificateInfo;

public class CMSCertificateChoices extends ASN1Choice {
   //for decoding
   private X509CertificateInfo fCertificate = null;
   private ASN1Any fExtendedCertificate = null;
   private ASN1Any fV1AttrCert = null;
   private ASN1Any fV2AttrCert = null;
   
   public  static  final short  TYPE_CERT          = 0;
   public  static  final short  TYPE_EXTENDED_CERT = 1;
   public  static  final short  TYPE_V1_ATTRCERT   = 2;
   public  static  final short  TYPE_V2_ATTRCERT   = 3;
   /**
    * -1 means no branch has been chosen. Every constructor that returns normally leaves it at one
    * of TYPE_CERT through TYPE_V2_ATTRCERT.
    */
   private short fType = -1;
   
   /**
    * get Type
    * @return short
    */
   public short getType() {
      return(fType);
   }
   
   /**
    * get Certificate
    * @return X509CertificateInfo
    */
   public X509CertificateInfo getCertificate() {
      return(fCertificate);
   }
   
   /**
    * get Extended Certificate
    * @return ASN1Any
    */
   public ASN1Any getExtendedCertificate() {
      return(fExtendedCertificate);
   }
   
   /**
    * get V1 AttrCert
    * @return ASN1Any
    */
   public ASN1Any getV1AttrCert() {
      return(fV1AttrCert);
   }
   
   /**
    * get V2 AttrCert
    * @return ASN1Any
    */
   public ASN1Any getV2AttrCert() {
      return(fV2AttrCert);
   }
   
   /**
    * constructor for DER
    * @param inTLV DER-encoded TLV
    * @param inAsn1Dec Decoder
    * @exception ASN1DecodingException
    */
   public CMSCertificateChoices(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      // The bytes are first parsed as an ASN1Any so that decodeInitialize can read their tag. The
      // ASN1Object constructor below passes its object through unchanged.
      ASN1Any  any = new ASN1Any(inTLV, inAsn1Dec);
      decodeInitialize(any, inAsn1Dec);
   }
   
   /**
    * constructor for object
    * @param inObj DER-encoded TLV object
    * @param inAsn1Dec Decoder
    * @exception ASN1DecodingException
    */
   public CMSCertificateChoices(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      decodeInitialize(inObj, inAsn1Dec);
   }
   
   /**
    * constructor for creating new object
    * @param inObj ASN1Object, only Certificate or Implicit tagged Any is acceptable.
    *              Implicit type is set objects for value name of <code>ExtendedCertificate</code>,
    *              <code>V1AttrCert</code>, <code>V2AttrCert</code>.
    *              Tag number of Implicit object must be '0' for ExtendedCertificate,
    *              '1' for V1AttrCert, '2' for V2AttrCert.
    *              And both tag modes of outer tagged and inner tagged must be specified
    *              as 'ContextSpecific'.
    */
   public CMSCertificateChoices(ASN1Object inObj) {
      if (inObj == null) {
         throw new NullPointerException("Null parameter");
      }
      
      ASN1Object   obj = null;

      // A certificate is recognised by its Java type. Any other object must be an ASN1Implicit
      // carrying tag 0, 1 or 2.
      if ( inObj instanceof X509CertificateInfo ) {
         fCertificate = (X509CertificateInfo)inObj;
         fType = TYPE_CERT;
      } else if ( inObj instanceof ASN1Implicit ){
         // context-specific tags [0], [1], [2]
         if ( inObj.equalTag(0, (byte) -128) ) {
            ASN1Implicit implicit = (ASN1Implicit)inObj;
            // The cast requires the implicit wrapper to hold an ASN1Any; any other content type
            // throws ClassCastException here.
            fExtendedCertificate = (ASN1Any)implicit.getObject();
            fType = TYPE_EXTENDED_CERT;
         } else if ( inObj.equalTag(1, (byte) -128) ) {
            ASN1Implicit implicit = (ASN1Implicit)inObj;
            fV1AttrCert = (ASN1Any)implicit.getObject();
            fType = TYPE_V1_ATTRCERT;
         } else if ( inObj.equalTag(2, (byte) -128) ) {
            ASN1Implicit implicit = (ASN1Implicit)inObj;
            fV2AttrCert = (ASN1Any)implicit.getObject();
            fType = TYPE_V2_ATTRCERT;
         } else {
            // An implicit object with a tag outside 0 to 2, for example [3], is rejected.
            throw new IllegalArgumentException("Illegal Tag Number");
         }
      } else {
         throw new IllegalArgumentException("Illegal type of data");
      }
      
      // The caller's object is stored as given, whereas the decoding path stores a newly built
      // wrapper.
      setObject(inObj);
   }
   
   private void decodeInitialize(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      //for making Set-object
      ASN1Object   obj = null;
      
      // extract element
      if (inObj.equalTag(16, (byte) 0)) {
         // Certificate (universal SEQUENCE)
         fCertificate = new X509CertificateInfo(inObj, inAsn1Dec);
         obj = fCertificate;
         fType = TYPE_CERT;
      } else if (inObj.equalTag(0, (byte) -128)) {
         // CMSExtendedCertificate
         ASN1Implicit  implicit = new ASN1Implicit(inObj, inAsn1Dec);
         // The tagged element is parsed as an ASN1Implicit and its content is then taken as an
         // ASN1Any, which is what getExtendedCertificate returns.
         ASN1Any  extended = new ASN1Any(implicit, inAsn1Dec);
         fExtendedCertificate = extended;
         fType = TYPE_EXTENDED_CERT;

         //create object
         obj = new ASN1Implicit(extended, 0);
      } else if (inObj.equalTag(1, (byte) -128)) {
         // V1AttrCert
         ASN1Implicit  implicit = new ASN1Implicit(inObj, inAsn1Dec);
         ASN1Any  v1AttrCert = new ASN1Any(implicit, inAsn1Dec);
         fV1AttrCert = v1AttrCert;
         fType = TYPE_V1_ATTRCERT;

         //create object
         obj = new ASN1Implicit(v1AttrCert, 1);
      } else if (inObj.equalTag(2, (byte) -128)) {
         // V2AttrCert
         ASN1Implicit  implicit = new ASN1Implicit(inObj, inAsn1Dec);
         ASN1Any  v2AttrCert = new ASN1Any(implicit, inAsn1Dec);
         fV2AttrCert = v2AttrCert;
         fType = TYPE_V2_ATTRCERT;

         //create object
         obj = new ASN1Implicit(v2AttrCert, 2);
      } else {
         // Every other tag is rejected, including universal types other than SEQUENCE.
         throw new CMSDecodingException("Illegal Tag Number");
      }
      setObject(obj);
   }
}
