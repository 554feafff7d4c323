/*
 * Decodes a sequence of one or more policy information entries from an ASN1Object or raw TLV
 * bytes. The constructors wrap the input in a temporary ASN1SequenceOf, and decodeInitialize turns
 * each element into an X509PolicyInformation added to this object in input order.
 * getCertificatePolicy returns an entry by position.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;

/**
* Create CertificatePolicies object.
*
*/
public class X509CertificatePolicies extends ASN1SequenceOf {

    /**
     * Passed unchanged to every X509PolicyInformation when it is decoded.
     */
    private boolean fRulesOfExtensibility = false;

    public X509CertificatePolicies(ASN1Object inObj, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inObj, inAsn1Dec);
        decodeInitialize(seqOf, inAsn1Dec);
    }

    public X509CertificatePolicies(byte[] inTLV, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inTLV, inAsn1Dec);
        decodeInitialize(seqOf, inAsn1Dec);
    }

    public X509CertificatePolicies(ASN1Object inObj, ASN1Decoder inAsn1Dec,
                                    boolean inRulesOfExtensibility)
                                                throws ASN1DecodingException {
        fRulesOfExtensibility = inRulesOfExtensibility;
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inObj, inAsn1Dec);
        decodeInitialize(seqOf, inAsn1Dec);
    }

    public X509CertificatePolicies(byte[] inTLV, ASN1Decoder inAsn1Dec,
                                    boolean inRulesOfExtensibility)
                                                throws ASN1DecodingException {
        fRulesOfExtensibility = inRulesOfExtensibility;
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inTLV, inAsn1Dec);
        decodeInitialize(seqOf, inAsn1Dec);
    }

    public X509PolicyInformation getCertificatePolicy(int inIndex) {
        // The index counts in input order; the cast holds because only X509PolicyInformation
        // elements are added.
        return (X509PolicyInformation)elementAt(inIndex);
    }

    private void decodeInitialize(ASN1SequenceOf inSeqOf, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {

        int size = inSeqOf.size();
        // An empty sequence is refused before any entry is decoded.
        if (size < 1) {
            throw new X509DecodingException(this,
                                            "Illegal number of elements");
        }

        ASN1Object obj;
        X509PolicyInformation policyInformation;

        // One entry is decoded per counted element. A failure in any entry aborts construction
        // with that entry's exception.
        for (int index = 0; index < size; index ++) {
            obj = inSeqOf.getNextElement();

            policyInformation = new X509PolicyInformation(obj, inAsn1Dec,
                                                        fRulesOfExtensibility);
            addElement(policyInformation);
        }
    }
}
