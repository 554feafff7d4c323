/*
 * Models a DigestInfo: a sequence of exactly two elements, a digest algorithm identifier followed
 * by the digest bytes. Decoding builds a generic sequence from a parsed object or raw TLV bytes,
 * then decodeInitialize checks the count and decodes each element in order into its typed field.
 * The encoding constructor takes both members, and neither is optional. Both paths append the
 * members to the inherited element list in the same order, algorithm first, so the list and the
 * fields describe one value.
 */
package jp.co.lorlalin.security.toolkit.pkcs7;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * <pre>
 *
 *
 *     DigestInfo ::= SEQUENCE {
 *             digestAlgorithm         DigestAlgorithmIdentifier,
 *             digest                  Digest
 *     }
 *
 *
 * </pre>
 */

public class PKCS7DigestInfo extends ASN1Sequence {
    private PKCS7DigestAlgorithmIdentifier fDigestAlgorithm = null;
    private PKCS7Digest fDigest = null;

    private static final String ERRMSG_NULL_PARAM = "Null parameter";
    private static final String ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS = "Illegal number of elements";

    /**
     * The constructor called during DER decoding
     */
    public PKCS7DigestInfo(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        //Get sequence.
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);

        decodeInitialize(seq, inAsn1Dec);
    }

    /**
     * The constructor called during DER decoding
     */
    public PKCS7DigestInfo(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        //Get sequence.
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);

        decodeInitialize(seq, inAsn1Dec);
    }

    /**
     * The constructor called during DER encoding
     */
    public PKCS7DigestInfo(PKCS7DigestAlgorithmIdentifier inDigestAlgorithm, PKCS7Digest inDigest) {
        //Null parameter check...
        if (inDigestAlgorithm == null) {
            // Both members are mandatory, so a null in either is refused before any field or
            // element is set, leaving no half-built sequence.
            throw new IllegalArgumentException(ERRMSG_NULL_PARAM);
        }
        if (inDigest == null) {
            throw new IllegalArgumentException(ERRMSG_NULL_PARAM);
        }

        //Set members.
        this.fDigestAlgorithm = inDigestAlgorithm;
        this.fDigest = inDigest;

        //Set members into the super-Vector.
        super.addElement(this.fDigestAlgorithm);
        super.addElement(this.fDigest);
    }

    //Member accessors...
    public PKCS7DigestAlgorithmIdentifier getDigestAlgorithm() {
        // Never null after construction, because both paths set it or throw.
        return this.fDigestAlgorithm;
    }

    public PKCS7Digest getDigest() {
        return this.fDigest;
    }

    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        ASN1Object obj;

        //Get # of the elements.
        if (inSeq.size() != 2) {
            // Exactly two elements are required, so both getNextElement calls below have an
            // element to return; a sequence of one or three elements is rejected.
            throw new PKCS7DecodingException(this, ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS);
        }
        //Get the element.
        obj = inSeq.getNextElement();

        //Construct the member...
        this.fDigestAlgorithm = new PKCS7DigestAlgorithmIdentifier(obj, inAsn1Dec);

        //Set the member into the super-Vector.
        super.addElement(this.fDigestAlgorithm);

        //Get the element.
        obj = inSeq.getNextElement();

        //Construct the member...
        this.fDigest = new PKCS7Digest(obj, inAsn1Dec);

        //Set the member into the super-Vector.
        super.addElement(this.fDigest);
    }
}
