/*
 * Models an attribute as a two-element SEQUENCE: an object identifier for the type, then a SET OF
 * values. It can be decoded from DER or built from caller-supplied parts. Both decoding
 * constructors first parse the input as a generic ASN1Sequence and pass it to decodeInitialize.
 * That method checks the element count, decodes each part and adds it again, so this object's own
 * element list matches the two fields. The getters return the stored references directly.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf;

public class CMSAttribute extends ASN1Sequence {
   /**
    * Set once by a constructor and also added as this sequence's first element, so the field and
    * the element list hold the same object.
    */
   private ASN1ObjectIdentifier fAttrType = null;
   private ASN1SetOf fAttrValues = null;
   
   /**
    * get AttrType
    * @return ASN1ObjectIdentifier
    */
   public ASN1ObjectIdentifier getAttrType() {
      return(fAttrType);
   }
   
   /**
    * get AttrValues
    * @return ASN1SetOf
    */
   public ASN1SetOf getAttrValues() {
      return(fAttrValues);
   }
   
   /**
    * constructor for DER
    * @param inTLV DER-encoded TLV
    * @param inAsn1Dec Decoder
    * @exception ASN1DecodingException
    */
   public CMSAttribute(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      // The input is parsed only as a generic sequence here; its structure is checked and typed
      // afterwards in decodeInitialize.
      ASN1Sequence  seq = new ASN1Sequence(inTLV, inAsn1Dec);
      decodeInitialize(seq, inAsn1Dec);
   }
   
   /**
    * constructor for DER
    * @param inObj ASN1Object for DER-encoded TLV.
    * @param inAsn1Dec Decoder
    * @exception ASN1DecodingException
    */
   public CMSAttribute(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
      ASN1Sequence  seq = new ASN1Sequence(inObj, inAsn1Dec);
      decodeInitialize(seq, inAsn1Dec);
   }
   
   /**
    * constructor for creating new object
    * @param inAttrType AttrType
    * @param inAttrValues AttrValues
    */
   public CMSAttribute(ASN1ObjectIdentifier inAttrType, ASN1SetOf inAttrValues) {
      if (inAttrType == null) {
         throw new NullPointerException("No AttrType DATA given");
      }
      if ( inAttrValues == null ) {
         throw new NullPointerException("No AttrValues DATA given");
      }
      fAttrType = inAttrType;
      fAttrValues = inAttrValues;
      
      // set all DATA
      addElement(fAttrType);
      addElement(fAttrValues);
   }
   
   private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)
                                                 throws ASN1DecodingException {
      // check number of elements
      if ((inSeq.size() != 2)) {
         throw new CMSDecodingException("Illegal number of elements");
      }
      
      // get next element
      ASN1Object  obj = null;
      
      // AttrType
      obj = inSeq.getNextElement();
      fAttrType = new ASN1ObjectIdentifier(obj, inAsn1Dec);
      addElement(fAttrType);
      
      // AttrValues
      obj = inSeq.getNextElement();
      ASN1SetOf  setOf = new ASN1SetOf(obj, inAsn1Dec);
      // A new set is built instead of keeping setOf, so that every stored element is a
      // CMSAttributeValue. An empty value set passes and leaves fAttrValues empty.
      fAttrValues = new ASN1SetOf();
      for (int i=0 ; i<setOf.size() ; i++) {
         CMSAttributeValue   value = new CMSAttributeValue(setOf.elementAt(i), inAsn1Dec);
         fAttrValues.addElement(value);
      }
      addElement(fAttrValues);
   }
}
