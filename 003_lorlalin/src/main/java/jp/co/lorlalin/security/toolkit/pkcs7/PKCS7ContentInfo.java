/*
 * Models a ContentInfo: a sequence of a content-type object identifier followed by an optional
 * content value wrapped in explicit context tag 0. Decoding goes from a parsed object or raw TLV
 * bytes, through a generic sequence, into decodeInitialize. That method checks the element count,
 * reads the type, then reads and unwraps the tagged content if present. The encoding constructor
 * builds the same layout from given members. Either way the content sits unwrapped in its field
 * but wrapped in the explicit tag inside the inherited list.
 */
package jp.co.lorlalin.security.toolkit.pkcs7;

import java.util.NoSuchElementException;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * <pre>
 *
 *
 *     ContentInfo ::= SEQUENCE {
 *             contentType             ContentType,
 *             content                 [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL
 *     }
 *
 *
 * </pre>
 */
public class PKCS7ContentInfo extends ASN1Sequence {
    private PKCS7ContentType fContentType = null;
    /**
     * Holds the content without its tag-0 wrapper, and is null when the sequence has only the
     * content type.
     */
    private ASN1Any fContent = null;

    private static final String ERRMSG_NULL_PARAM = "Null parameter";
    private static final String ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS = "Illegal number of elements";

    /**
     * The constructor called during DER decoding
     */
    public PKCS7ContentInfo(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        //Get sequence.
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);

        decodeInitialize(seq, inAsn1Dec);
    }

    /**
     * The constructor called during DER decoding
     */
    public PKCS7ContentInfo(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        //Get sequence.
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);

        decodeInitialize(seq, inAsn1Dec);
    }

    /**
     * The constructor called during DER encoding
     */
    public PKCS7ContentInfo(PKCS7ContentType inContentType, ASN1Any inContent) {
        //Null parameter check...
        if (inContentType == null) {
            throw new IllegalArgumentException(ERRMSG_NULL_PARAM);
        }

        //Set members.
        this.fContentType = inContentType;
        this.fContent = inContent; //Permit null.

        //Set members into the super-Vector.
        super.addElement(this.fContentType);
        if (this.fContent != null) {
            // Wraps the content so it is written under explicit context tag 0, as the structure
            // above requires.
            ASN1Explicit expl = new ASN1Explicit(this.fContent, 0);

            super.addElement(expl);
        }
    }

    //Member accessors...
    public PKCS7ContentType getContentType() {
        return this.fContentType;
    }

    /**
     * Returns the unwrapped content, or null when the sequence had only a content type.
     */
    public ASN1Any getContent() {
        ASN1Any content = null;

        if (this.fContent != null) {
            content = this.fContent;
        }

        return content;
    }

    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        ASN1Object obj;

        //Get # of the elements.
        if (inSeq.size() != 1 && inSeq.size() != 2) {
            // Since only one or two elements are allowed, the later read of a second element can
            // fail only when that element is absent.
            throw new PKCS7DecodingException(this, ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS);
        }
        //Get the element.
        obj = inSeq.getNextElement();

        //Construct the member...
        this.fContentType = new PKCS7ContentType(obj, inAsn1Dec);

        //Set the member into the super-Vector.
        super.addElement(this.fContentType);

        //Get the element.
        try {
            // Reaching the end here means the optional content is absent, so the method returns
            // with fContent still null.
            obj = inSeq.getNextElement();
        } catch (NoSuchElementException e) {
            //Skip if this is an optional field.
            return;
        }

        //Check the tag: [0], context-specific class. (Mandatory after the "content type")
        if (obj.equalTag(0, (byte) -128)) {
            // Reached only when the second element has tag number 0 in the context-specific class,
            // which (byte) -128 gives as the 0x80 class bits. The explicit wrapper is removed and
            // its inner value kept as the content.
            ASN1Explicit expl = new ASN1Explicit(obj, inAsn1Dec);

            this.fContent = new ASN1Any(expl, inAsn1Dec);

            //Set the member into the super-Vector.
            expl = new ASN1Explicit(this.fContent, 0);
            // The list gets a freshly built tag-0 wrapper around the decoded content, matching
            // what the encoding constructor stores.
            super.addElement(expl);
            obj = null;
        } else { //Illegal tag.
            // A second element with any other tag fails the whole decode.
            throw new PKCS7DecodingException(this, "Illegal Tag Number");
        }
    }
}
