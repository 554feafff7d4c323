/*
 * Represents one SafeBag as an ASN.1 sequence: bag id, bag value under explicit tag 0, and
 * optional attributes. It can be built from objects or decoded. Both paths fill the fields and add
 * the sequence's own elements in the same order, so a built bag matches a decoded one. When
 * decoding, the bag id's OID string decides which bag class parses the value, and unknown ids are
 * kept as a generic ASN1Any. The getters return the stored objects themselves.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import java.io.UnsupportedEncodingException;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

public class PKCS12SafeBag extends ASN1Sequence{
    private ASN1ObjectIdentifier fBagId = null ;
    private ASN1Any fBagValue = null ;
    private PKCS12BagAttributes fBagAttributes = null ;

    /**
     * These OID strings are compared with getOIDString() during decoding; a bag whose id matches
     * none of them is still accepted there.
     */
    public final String OID_BAGID_KEYBAG = "1.2.840.113549.1.12.10.1.1" ;
    public final String OID_BAGID_PKCS8_SHROUDED_KEYBAG 
                                = "1.2.840.113549.1.12.10.1.2" ;
    public final String OID_BAGID_CERTBAG = "1.2.840.113549.1.12.10.1.3" ;
    public final String OID_BAGID_CRLBAG = "1.2.840.113549.1.12.10.1.4" ;

    private final String ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS = 
                                        "Illegal number of elements" ;
    private final String ERRMSG_NO_BAGID = "No BagId Data given";
	private final String ERRMSG_NO_BAGVALUE = "No BagValue Data given";
	private final String ERRMSG_OUT_OF_SUPPORT = "Out of support type";
    
    public PKCS12SafeBag(ASN1ObjectIdentifier inBagId 
                , ASN1Any inBagValue 
                , PKCS12BagAttributes inBagAttributes) throws ASN1DecodingException {
        if (inBagId == null) {
            throw new IllegalArgumentException(ERRMSG_NO_BAGID);
        }
        if (inBagValue == null) {
            throw new IllegalArgumentException(ERRMSG_NO_BAGVALUE);
        }
        // When building, only the four known bag classes are accepted, and a plain ASN1Any value
        // is rejected; decoding, by contrast, allows one.
        if (inBagValue instanceof PKCS12KeyBag 
                    || inBagValue instanceof PKCS12PKCS8ShroudedKeyBag
                    || inBagValue instanceof PKCS12CertBag
                    || inBagValue instanceof PKCS12CRLBag) {
            //ok
        }
        else {
            throw new PKCS12DecodingException(ERRMSG_OUT_OF_SUPPORT);
        }
        
        // The bag id is not compared with the value's class, so any OID can be paired with any
        // supported bag.
        fBagId = inBagId ;
        fBagValue = inBagValue ;
        
        //addElement
        addElement(fBagId);
        // The value is wrapped in explicit tag 0 only inside the sequence; fBagValue keeps the
        // unwrapped object.
        ASN1Explicit exp = new ASN1Explicit(inBagValue, 0);
        addElement(exp);
        
        // Attributes are optional; when null the sequence has two elements and getBagAttributes
        // returns null.
        if ( inBagAttributes != null ){
            fBagAttributes = inBagAttributes;
            addElement(fBagAttributes);
        }

    }
    
    public PKCS12SafeBag(byte[] inTLV, ASN1Decoder inAsn1Dec) 
                throws ASN1DecodingException, UnsupportedEncodingException {
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        decodeInitialize(seq,inAsn1Dec);
    }
    
    public PKCS12SafeBag(ASN1Object inObj, ASN1Decoder inAsn1Dec) 
                throws ASN1DecodingException, UnsupportedEncodingException {
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        decodeInitialize(seq,inAsn1Dec);        
    }

    /**
     * Elements are read in order with getNextElement, so the id must come first and the value
     * second; the size check allows only two or three elements.
     */
    private void decodeInitialize(ASN1Sequence inSeq,ASN1Decoder inAsn1Dec) 
                throws ASN1DecodingException, UnsupportedEncodingException {
       //check size
       if (inSeq.size() != 2 && inSeq.size() != 3){
           throw new PKCS12DecodingException(ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS);
       }

       ASN1Object asn1Obj = null ;
       //BagId
       asn1Obj = inSeq.getNextElement();
       fBagId = new ASN1ObjectIdentifier(asn1Obj,inAsn1Dec);
        //addElement
       addElement(fBagId);

       //BagValue
       asn1Obj = inSeq.getNextElement();
       String bagId = fBagId.getOIDString();
       // The value arrives under an explicit tag, and each branch below parses it from this tagged
       // object.
       ASN1Explicit exp = new ASN1Explicit(asn1Obj,inAsn1Dec);
       // Key bags and shrouded key bags are parsed through an inner ASN1Sequence, while cert and
       // CRL bags take the tagged object and decoder directly.
       if ( bagId.equals(OID_BAGID_KEYBAG) ){
           ASN1Sequence seq = new ASN1Sequence(exp,inAsn1Dec);
           PKCS12KeyBag keyBag = new PKCS12KeyBag(seq);
           fBagValue = keyBag ;
       }
       else if (bagId.equals(OID_BAGID_PKCS8_SHROUDED_KEYBAG)) {
           ASN1Sequence seq = new ASN1Sequence(exp,inAsn1Dec);
           PKCS12PKCS8ShroudedKeyBag pkcs8ShroudedKeyBag = 
                        new PKCS12PKCS8ShroudedKeyBag(seq);
           fBagValue = pkcs8ShroudedKeyBag ;
       }
       else if (bagId.equals(OID_BAGID_CERTBAG)) {
           PKCS12CertBag certBag = new PKCS12CertBag(exp,inAsn1Dec) ;
           exp = new ASN1Explicit(certBag,0);
           fBagValue = certBag ;
       }
       else if (bagId.equals(OID_BAGID_CRLBAG)) {
           PKCS12CRLBag crlBag = new PKCS12CRLBag(exp,inAsn1Dec) ;
           fBagValue = crlBag ;
       }
       else {
           // Values of unknown bag types are kept undecoded, so such a bag is still read and added
           // to the sequence.
           ASN1Any any = new ASN1Any(exp,inAsn1Dec);
           fBagValue = any ;
       }
       //addElement
       exp = new ASN1Explicit(fBagValue,0);
       addElement(exp);

       //Bagattributes
       if (inSeq.hasMoreElements()) {
           asn1Obj = inSeq.getNextElement();
           fBagAttributes = new PKCS12BagAttributes(asn1Obj,inAsn1Dec);
           addElement(fBagAttributes);
        }
    }
   
    public ASN1ObjectIdentifier getBagId() {
        return fBagId ;
    }

    public ASN1Any getBagValue() {
        return fBagValue ;
    }

    public PKCS12BagAttributes getBagAttributes() {
        return fBagAttributes ;
    }
}
