/*
 * Holds a SafeContents, a sequence of SafeBag objects. It is either decoded element by element or
 * taken from a caller's Vector. Decoding wraps each element in a PKCS12SafeBag, and the Vector
 * constructor checks that every entry already is one, so getSafeBag can always cast.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;

public class PKCS12SafeContents extends ASN1SequenceOf{

    public PKCS12SafeContents(ASN1Object inObj, ASN1Decoder inAsn1Dec) 
                            throws ASN1DecodingException, UnsupportedEncodingException {
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inObj,inAsn1Dec);
        decodeInitialize(seqOf,inAsn1Dec);
    }

    public PKCS12SafeContents(byte[] inTLV, ASN1Decoder inAsn1Dec) 
                            throws ASN1DecodingException, UnsupportedEncodingException {
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inTLV,inAsn1Dec);
        decodeInitialize(seqOf,inAsn1Dec);
    }
    
    /**
     * The vector goes to the parent before its entries are checked; an empty vector passes the
     * check.
     */
    public PKCS12SafeContents(Vector vec) throws ASN1DecodingException {
        super(vec);
        for(int i = 0 ; i < vec.size() ; i++ ){
            if ( !( vec.get(i) instanceof PKCS12SafeBag ) ) {
                throw new PKCS12DecodingException("Illegal SafeContents");
            }
        }
    }

    public PKCS12SafeBag getSafeBag(int index) {
        return (PKCS12SafeBag)elementAt(index);
    }
    
    private void decodeInitialize(ASN1SequenceOf inSeqOf, ASN1Decoder inAsn1Dec) 
                        throws ASN1DecodingException, UnsupportedEncodingException{
        // The loop is bounded by size while getNextElement advances through the elements, so each
        // pass reads the next one once; a bag that fails to decode aborts the whole list.
        for(int i = 0 ; i < inSeqOf.size() ; i++ ){
            ASN1Object obj = inSeqOf.getNextElement();
            PKCS12SafeBag safeBag = new PKCS12SafeBag(obj,inAsn1Dec);
            addElement(safeBag);
        }
    }
}
