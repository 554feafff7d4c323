/*
 * Decodes a sequence of one or more access descriptions from an ASN1Object or raw TLV bytes. Each
 * constructor wraps the input in a temporary ASN1SequenceOf, and decodeInitialize turns every
 * element into a PKIXAccessDescription added to this object. getAccessDescription then reads them
 * back by position.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;

/**
* Create AuthorityInfoAccess object.
*
*/
public class PKIXAuthorityInfoAccess extends ASN1SequenceOf {

    /**
     * Passed unchanged to each access description, where it decides whether extra trailing
     * elements are allowed.
     */
    private boolean fRulesOfExtensibility = false;

    public PKIXAuthorityInfoAccess(ASN1Object inObj, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inObj, inAsn1Dec);
        decodeInitialize(seqOf, inAsn1Dec);
    }

    public PKIXAuthorityInfoAccess(byte[] inTLV, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inTLV, inAsn1Dec);
        decodeInitialize(seqOf, inAsn1Dec);
    }

    public PKIXAuthorityInfoAccess(ASN1Object inObj, ASN1Decoder inAsn1Dec,
                        boolean inRulesOfExtensibility)
                                                throws ASN1DecodingException {
        fRulesOfExtensibility = inRulesOfExtensibility;
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inObj, inAsn1Dec);
        decodeInitialize(seqOf, inAsn1Dec);
    }

    public PKIXAuthorityInfoAccess(byte[] inTLV, ASN1Decoder inAsn1Dec,
                        boolean inRulesOfExtensibility)
                                                throws ASN1DecodingException {
        fRulesOfExtensibility = inRulesOfExtensibility;
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inTLV, inAsn1Dec);
        decodeInitialize(seqOf, inAsn1Dec);
    }

    public PKIXAccessDescription getAccessDescription(int inIndex) {
        // The index is a position in decode order; the cast holds because decodeInitialize adds
        // only PKIXAccessDescription elements.
        return (PKIXAccessDescription)elementAt(inIndex);
    }

    private void decodeInitialize(ASN1SequenceOf inSeqOf, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {

        int size = inSeqOf.size();
        // An empty sequence is refused before anything is decoded.
        if (size < 1) {
            throw new X509DecodingException(this,
                                        "Illegal number of elements");
        }

        ASN1Object obj;
        PKIXAccessDescription accessDescription;

        // One element is read per counted entry, in order. A failure in any description aborts the
        // whole decode with that description's exception, so no partial object is returned.
        for (int index = 0; index < size; index ++) {
            obj = inSeqOf.getNextElement();

            accessDescription = new PKIXAccessDescription(obj, inAsn1Dec,
                                                fRulesOfExtensibility);
            addElement(accessDescription);
        }
    }
}
