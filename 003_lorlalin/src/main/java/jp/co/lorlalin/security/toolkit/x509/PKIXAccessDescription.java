/*
 * Decodes one access description, an object identifier naming the access method followed by a
 * general name giving its location, from either an ASN1Object or raw TLV bytes. Each constructor
 * wraps the input in a temporary ASN1Sequence and hands it to decodeInitialize. That method checks
 * the element count, decodes both parts into the fields and adds them in order as this sequence's
 * own elements. The extensibility flag decides whether extra trailing elements are kept or
 * rejected, and it is passed on to the general name.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
* Create AccessDescription object.
*
*/
public class PKIXAccessDescription extends ASN1Sequence {

    /**
     * Must be set before decodeInitialize runs, because the count check and the handling of
     * trailing elements read it.
     */
    private boolean fRulesOfExtensibility = false;
    private ASN1ObjectIdentifier fAccessMethod = null;
    private X509GeneralName fAccessLocation = null;

    public PKIXAccessDescription(ASN1Object inObj, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    public PKIXAccessDescription(byte[] inTLV, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    public PKIXAccessDescription(ASN1Object inObj, ASN1Decoder inAsn1Dec,
                        boolean inRulesOfExtensibility)
                                                throws ASN1DecodingException {
        // The flag is assigned before decoding starts, unlike the two-argument constructors, which
        // keep the false default.
        fRulesOfExtensibility = inRulesOfExtensibility;
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    public PKIXAccessDescription(byte[] inTLV, ASN1Decoder inAsn1Dec,
                        boolean inRulesOfExtensibility)
                                                throws ASN1DecodingException {
        fRulesOfExtensibility = inRulesOfExtensibility;
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    public ASN1ObjectIdentifier getAccessMethod() {
        return fAccessMethod;
    }

    public X509GeneralName getAccessLocation() {
        return fAccessLocation;
    }

    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {

        // Strict mode needs exactly two elements and extensible mode at least two. For example,
        // three elements pass only when the flag is true, and the count error is raised before any
        // element is decoded.
        int size = inSeq.size();
        if (fRulesOfExtensibility) {
            if (size < 2) {
                throw new X509DecodingException(this,
                                            "Illegal number of elements");
            }
        } else {
            if (size != 2) {
                throw new X509DecodingException(this,
                                            "Illegal number of elements");
            }
        }

        ASN1Object obj;

        if (inSeq.hasMoreElements()) {
            obj = inSeq.getNextElement();
        } else {
            obj = null;
        }
        if (obj == null) {
            throw new X509DecodingException(this,
                                "Necessary data is not attached");
        }

        fAccessMethod = new ASN1ObjectIdentifier(obj, inAsn1Dec);
        // Each part is added right after decoding, so this object's elements follow the input
        // order: method first, location second.
        addElement(fAccessMethod);

        if (inSeq.hasMoreElements()) {
            obj = inSeq.getNextElement();
        } else {
            obj = null;
        }
        if (obj == null) {
            throw new X509DecodingException(this,
                                "Necessary data is not attached");
        }

        // The flag is passed on so the general name applies the same strictness, and its
        // unknown-element failure is reported as a decoding failure of this description.
        try {
            fAccessLocation = new X509GeneralName(obj, inAsn1Dec,
                                                fRulesOfExtensibility);
        } catch (X509UnknownElementException ex) {
            throw new X509DecodingException(this, ex.getMessage());
        }

        addElement(fAccessLocation);

        if (inSeq.hasMoreElements()) {
            obj = inSeq.getNextElement();
        } else {
            obj = null;
        }
        // In extensible mode every further element is appended undecoded after the location; in
        // strict mode any further element fails the decode.
        if (fRulesOfExtensibility) {
            while (obj != null) {
                addElement(obj);

                if (inSeq.hasMoreElements()) {
                    obj = inSeq.getNextElement();
                } else {
                    obj = null;
                }
            }

        } else {
            if (obj != null) {
                throw new X509DecodingException(this,
                                    "Unnecessary data is attached");
            }
        }
    }
}
