/*
 * Models an ASN.1 AlgorithmIdentifier as a sequence holding an object identifier and, optionally,
 * one parameters value of any type. The two decoding constructors first build a generic sequence
 * from a parsed object or from raw TLV bytes. They then hand it to decodeInitialize, which checks
 * the element count and fills the typed fields. The encoding constructor takes the members
 * directly. In both paths the fields and the inherited element list stay in step: the identifier
 * is always element zero and the parameters, when present, element one.
 */
package jp.co.lorlalin.security.toolkit.pkcs7;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * <pre>
 *
 *
 *     AlgorithmIdentifier ::= SEQUENCE {
 *             algorithm               OBJECT IDENTIFIER,
 *             parameters              ANY DEFINED BY algorithm OPTIONAL
 *     }
 *
 *
 * </pre>
 */
public class PKCS7AlgorithmIdentifier extends ASN1Sequence {
    /**
     * Never null once a constructor returns, because both paths set it or throw before anything
     * else.
     */
    private ASN1ObjectIdentifier fAlgorithm = null;
    /**
     * Null when the parameters element is absent, and then the inherited element list holds only
     * the identifier.
     */
    private ASN1Any fParameters = null;

    private static final String ERRMSG_NULL_PARAM = "Null parameter";
    private static final String ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS = "Illegal number of elements";

    /**
     * The constructor called during DER decoding
     */
    public PKCS7AlgorithmIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        //Get sequence.
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);

        decodeInitialize(seq, inAsn1Dec);
    }

    /**
     * The constructor called during DER decoding
     */
    public PKCS7AlgorithmIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        //Get sequence.
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);

        decodeInitialize(seq, inAsn1Dec);
    }

    /**
     * The constructor called during DER encoding
     */
    public PKCS7AlgorithmIdentifier(ASN1ObjectIdentifier inAlgorithm, ASN1Any inParameters) {
        //Null parameter check...
        if (inAlgorithm == null) {
            throw new IllegalArgumentException(ERRMSG_NULL_PARAM);
        }

        //Set members.
        this.fAlgorithm = inAlgorithm;
        // A null here leaves the parameters out of the sequence entirely, so the sequence has one
        // element.
        this.fParameters = inParameters; //Permit null.

        //Set members into the super-Vector.
        super.addElement(this.fAlgorithm);
        if (this.fParameters != null) {
            super.addElement(this.fParameters);
        }
    }

    //Member accessors...
    public ASN1ObjectIdentifier getAlgorithm() {
        return this.fAlgorithm;
    }

    public ASN1Any getParameters() {
        return this.fParameters;
    }

    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        ASN1Object obj;

        //Get # of the elements.
        if (inSeq.size() != 1 && inSeq.size() != 2) {
            // Only one or two elements are accepted, so an empty sequence or one with three
            // elements is rejected before any member is read.
            throw new PKCS7DecodingException(this, ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS);
        }
        //Get the element.
        obj = inSeq.getNextElement();

        //Construct the member...
        this.fAlgorithm = new ASN1ObjectIdentifier(obj, inAsn1Dec);

        //Set the member into the super-Vector.
        super.addElement(this.fAlgorithm);

        //Get the element.
        if (inSeq.hasMoreElements()) {
            // Any second element is wrapped as ASN1Any with no tag check here.
            obj = inSeq.getNextElement();

            //Construct the member...
            this.fParameters = new ASN1Any(obj, inAsn1Dec);

            //Set the member into the super-Vector.
            super.addElement(this.fParameters);
        }
    }
}
