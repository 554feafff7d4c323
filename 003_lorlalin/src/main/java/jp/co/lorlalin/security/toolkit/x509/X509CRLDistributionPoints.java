/*
 * Decodes a CRLDistributionPoints value, a non-empty SEQUENCE OF DistributionPoint, into a list of
 * X509DistributionPoint children. Each constructor parses its input into a generic ASN1SequenceOf.
 * decodeInitialize then wraps every element as an X509DistributionPoint and adds it to this
 * object. The extensibility flag is stored before decoding so that it is passed down to each
 * distribution point. toString and getDistributionPoint read the children back in decode order.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;

/**
* Distribution Point.<BR>
* <pre>
*
*              Schema Definition
*
* CRLDistributionPoints ::= SEQUENCE SIZE (1..MAX) OF DistributionPoint
*
*</pre>
 */
public class X509CRLDistributionPoints extends ASN1SequenceOf {


    private static final String ERRMSG_NUMBER_OF_ELEMENTS = "Illegal number of elements";
    /**
    * Rules of extensibility.
    */
    private boolean fRulesOfExtensibility = false;

    /**
    * [Constructor]<BR>
    *
    * @param inObj [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception ASN1OutOfRangeException if the length or content is illegal.
    * @exception IllegalArgumentException if the inObj or inAsn1Dec is null.
     */
    public X509CRLDistributionPoints(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {


        ASN1SequenceOf seq = new ASN1SequenceOf(inObj, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /**
    * [Constructor]<BR>
    *
    * @param inTLV [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception ASN1OutOfRangeException if the length or content is illegal.
    * @exception IllegalArgumentException if the inTLV is empty data \\(empty byte array,null\\),
    * or inAsn1Dec is null.
     */
    public X509CRLDistributionPoints(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {

        ASN1SequenceOf seq = new ASN1SequenceOf(inTLV, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /**
    * [Constructor]<BR>
    *
    * Support of rule of extensibility.
    * @param inObj [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @param inRulesOfExtensibility [in] Rules of Extensibility required at PKIX certificate parsing process.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception ASN1OutOfRangeException if the length or content is illegal.
    * @exception IllegalArgumentException if the inObj or inAsn1Dec is null
     */
    public X509CRLDistributionPoints(ASN1Object inObj, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility) throws ASN1DecodingException {
        
        // Set before decodeInitialize, which hands the flag to every X509DistributionPoint it
        // builds.
        fRulesOfExtensibility = inRulesOfExtensibility;
        ASN1SequenceOf seq = new ASN1SequenceOf(inObj, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /**
    * [Constructor]<BR>
    *
    * Support of rule of extensibility.
    * @param inTLV [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @param inRulesOfExtensibility [in] Rules of Extensibility required at PKIX certificate parsing process.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception ASN1OutOfRangeException if the length or content is illegal.
    * @exception IllegalArgumentException if the inTLV is empty data \\(empty byte array,null\\),
    * or inAsn1Dec is null.
     */
    public X509CRLDistributionPoints(byte[] inTLV, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility) throws ASN1DecodingException {

        // Same ordering requirement as the other constructor that takes the flag.
        fRulesOfExtensibility = inRulesOfExtensibility;
        ASN1SequenceOf seq = new ASN1SequenceOf(inTLV, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /**
    * Returns a distribution points data of the number of specified index.<BR>
    *
    * @param inIndex [in] number of index.
    * @return a distribution points data of the number of specified index.
     */
    public X509DistributionPoint getDistributionPoint(int inIndex) {

        // For a decoded instance the cast holds, because decodeInitialize adds only
        // X509DistributionPoint objects.
        return (X509DistributionPoint) elementAt(inIndex);
    }

    /**
    * Gets a string representation of CRLDistributionPoints object.<BR>
    *
    * @return String of CRLDistributionPoints object.
     */
    @Override
    public String toString() {

        StringBuffer oBuf = new StringBuffer();
        
        // Each point gets its own "DistributionPoint [" ... "]" block with the point's own text
        // between the brackets, so two points give two consecutive blocks.
        int nSize = size();

        for (int k = 0; k < nSize; k++) {

            oBuf.append("DistributionPoint");
            oBuf.append(" ");
            oBuf.append("[");
            oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);

            X509DistributionPoint point = getDistributionPoint(k);
            oBuf.append(point.toString());

            oBuf.append("]");
            oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
        }
        return oBuf.toString();
    }

    /**
    * Decoding.
    *
    * @param inSeq [in] SequenceOf.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @exception X509DecodingException when decoding is fail.
     */
    private void decodeInitialize(ASN1SequenceOf inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {

        // SIZE (1..MAX)
        if (inSeq.size() == 0) {
            // An empty sequence violates SIZE (1..MAX) and fails here, before any element is read.
            throw new X509DecodingException(this, ERRMSG_NUMBER_OF_ELEMENTS);
        }

        // getNextElement is called once per iteration, so size() calls consume inSeq in order. A
        // failure while decoding any single point aborts the whole constructor.
        for (int i = 0; i < inSeq.size(); i++) {
            // a DistributionPoint
            ASN1Object obj = inSeq.getNextElement();
            // The DistributionPoint constructor does the per-element checks; this class enforces
            // only the element count.
            X509DistributionPoint point = new X509DistributionPoint(obj, inAsn1Dec, fRulesOfExtensibility);
            addElement(point);
        }
    }
}
