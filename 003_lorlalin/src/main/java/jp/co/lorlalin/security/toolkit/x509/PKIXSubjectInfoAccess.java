/*
 * Decodes a sequence of access descriptions from an ASN1Object or raw TLV bytes, requiring at
 * least one entry. The constructors wrap the input in a temporary ASN1SequenceOf, then
 * decodeInitialize converts each element into a PKIXAccessDescription and appends it here.
 * getAccessDescription returns an entry by its position.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;

/**
* Create SubjectInfoAccess object.
*
*/
public class PKIXSubjectInfoAccess extends ASN1SequenceOf {

    /**
     * Handed to every decoded access description to choose between strict and extensible decoding
     * of its elements.
     */
    private boolean fRulesOfExtensibility = false;

    public PKIXSubjectInfoAccess(ASN1Object inObj, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inObj, inAsn1Dec);
        decodeInitialize(seqOf, inAsn1Dec);
    }

    public PKIXSubjectInfoAccess(byte[] inTLV, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inTLV, inAsn1Dec);
        decodeInitialize(seqOf, inAsn1Dec);
    }

    public PKIXSubjectInfoAccess(ASN1Object inObj, ASN1Decoder inAsn1Dec,
                        boolean inRulesOfExtensibility)
                                                throws ASN1DecodingException {
        fRulesOfExtensibility = inRulesOfExtensibility;
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inObj, inAsn1Dec);
        decodeInitialize(seqOf, inAsn1Dec);
    }

    public PKIXSubjectInfoAccess(byte[] inTLV, ASN1Decoder inAsn1Dec,
                        boolean inRulesOfExtensibility)
                                                throws ASN1DecodingException {
        fRulesOfExtensibility = inRulesOfExtensibility;
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inTLV, inAsn1Dec);
        decodeInitialize(seqOf, inAsn1Dec);
    }

    public PKIXAccessDescription getAccessDescription(int inIndex) {
        // Positions follow input order; only PKIXAccessDescription elements are ever added, so the
        // cast holds.
        return (PKIXAccessDescription)elementAt(inIndex);
    }

    private void decodeInitialize(ASN1SequenceOf inSeqOf, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {

        int size = inSeqOf.size();
        // Zero elements is an error; at least one description must be present.
        if (size < 1) {
            throw new X509DecodingException(this,
                                        "Illegal number of elements");
        }

        ASN1Object obj;
        PKIXAccessDescription accessDescription;

        // Elements are consumed in sequence order. If any one fails to decode, the exception
        // propagates and construction fails as a whole.
        for (int index = 0; index < size; index ++) {
            obj = inSeqOf.getNextElement();

            accessDescription = new PKIXAccessDescription(obj, inAsn1Dec,
                                                fRulesOfExtensibility);
            addElement(accessDescription);
        }
    }
}
