/*
 * Models a content-info SEQUENCE: a content-type OID followed by the content inside an explicit
 * [0] tag. Decoding and building both accept only the six OIDs in the constants below, using
 * checkContentType. Decoding checks for two elements, decodes and validates the type, then unwraps
 * the tagged element into an ASN1Any and adds a new explicit [0] wrapper around it. getContent
 * returns the unwrapped ASN1Any, not the tagged element.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

public class CMSContentInfo extends ASN1Sequence {
   private CMSContentType   fContentType = null;
   /**
    * The content without its [0] tag; the tagged form exists only as this sequence's second
    * element.
    */
   private ASN1Any fContent = null;
   
   
   /**
    * get ContentType
    * @return CMSContentType
    */
   public CMSContentType getContentType() {
      return(fContentType);
   }
   
   /**
    * get Content
    * @return ASN1Any
    */
   public ASN1Any getContent() {
      return(fContent);
   }
   
   /**
    * constructor for DER
    * @param inTLV DER-encoded TLV
    * @param inAsn1Dec Decoder
    * @exception ASN1DecodingException
    */
   public CMSContentInfo(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      ASN1Sequence  seq = new ASN1Sequence(inTLV, inAsn1Dec);
      decodeInitialize(seq, inAsn1Dec);
   }
   
   /**
    * constructor for ASN1Object
    * @param inObj ASN1Object for DER-encoded TLV.
    * @param inAsn1Dec Decoder
    * @exception ASN1DecodingException
    */
   public CMSContentInfo(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      ASN1Sequence  seq = new ASN1Sequence(inObj, inAsn1Dec);
      decodeInitialize(seq, inAsn1Dec);
   }
   
   /**
    * constructor for creating new object
    * @param inContentType ContentType
    * @param inContent     Content(ASN1Any). It is wrapped in an explicit [0] tag.
    */
   public CMSContentInfo(CMSContentType inContentType, ASN1Any inContent) {
      if (( inContentType == null ) || ( inContent == null )) {
         throw new NullPointerException("Null parameter");
      }
      fContentType = inContentType;
      
      // Here the type is added before it is checked; if the check fails the constructor throws and
      // no object is returned. The decoding path checks first and adds afterwards.
      addElement(fContentType);
      if (!checkContentType(fContentType)) {
         throw new IllegalArgumentException("Illegal type of contentInfo");
      }
      fContent = inContent;
      // The content is wrapped in explicit tag 0 before being added, so the element list always
      // holds the type first and then the tagged content.
      ASN1Explicit  expl = new ASN1Explicit(fContent, 0);
      addElement(expl);
   }
   
   private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      //check number of elements
      if (inSeq.size() != 2) {
         // Exactly two elements are required; a ContentInfo with its content missing fails here.
         throw new CMSDecodingException("Illegal number of elements");
      }
      
      //get next element
      ASN1Object  obj = inSeq.getNextElement();
      fContentType = new CMSContentType(obj, inAsn1Dec);
      if (!checkContentType(fContentType)) {
         throw new CMSDecodingException("Illegal type of contentInfo");
      }
      addElement(fContentType);
      
      obj = inSeq.getNextElement();
      // The second element is parsed as an explicitly tagged wrapper, and its inner content
      // becomes fContent.
      ASN1Explicit  expl = new ASN1Explicit(obj, inAsn1Dec);
      fContent = new ASN1Any(expl, inAsn1Dec);
      // The element added is a new explicit wrapper with tag 0 around fContent, the same layout
      // the building constructor produces.
      expl = new ASN1Explicit(fContent, 0);
      addElement(expl);
   }
   
   private boolean checkContentType(CMSContentType inType) {
      // The type is compared as a dotted-decimal string, so matching is exact text equality. For
      // example, "1.2.840.113549.1.7.2" equals OID_TYPE_SIGNED_DATA and returns true, while any
      // OID not listed falls through to false.
      String   type = inType.getOIDString();
      
      //check Data type
      if (type.equals(OID_TYPE_DATA)) {
         return(true);
      }
      
      //check Authentication type
      if (type.equals(OID_TYPE_AUTHENTICATED_DATA)) {
         return(true);
      }
      
      //check Digest type
      if (type.equals(OID_TYPE_DIGESTED_DATA)) {
         return(true);
      }
      
      //check Encryption type
      if (type.equals(OID_TYPE_ENCRYPTED_DATA)) {
         return(true);
      }
      
      //check Enveloping type
      if (type.equals(OID_TYPE_ENVELOPED_DATA)) {
         return(true);
      }

      //check Signature type
      if (type.equals(OID_TYPE_SIGNED_DATA)) {
         return(true);
      }
      
      return(false);
   }
   
   //content type
   public static final String   OID_TYPE_DATA =             "1.2.840.113549.1.7.1";
   public static final String   OID_TYPE_SIGNED_DATA =      "1.2.840.113549.1.7.2";
   public static final String   OID_TYPE_ENVELOPED_DATA =   "1.2.840.113549.1.7.3";
   public static final String   OID_TYPE_DIGESTED_DATA =    "1.2.840.113549.1.7.5";
   public static final String   OID_TYPE_ENCRYPTED_DATA =   "1.2.840.113549.1.7.6";
   public static final String   OID_TYPE_AUTHENTICATED_DATA = "1.2.840.113549.1.9.16.2";
}
