/*
 * Models an EncryptedContentInfo: a sequence of a content type, a content-encryption algorithm
 * identifier, and optional encrypted bytes under implicit context tag 0. Decoding turns a parsed
 * object or raw TLV bytes into a generic sequence. decodeInitialize then reads the first two
 * elements in fixed order and the tagged third if present. The encoding constructor requires the
 * first two members and builds the same layout. The typed fields hold the plain members, while the
 * inherited element list holds the third wrapped in its implicit tag.
 */
package jp.co.lorlalin.security.toolkit.pkcs7;

import java.util.NoSuchElementException;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * <pre>
 *
 *
 *     EncryptedContentInfo ::= SEQUENCE {
 *             contentType             ContentType,
 *             contentEncryptionAlgorithm ContentEncryptionAlgorithmIdentifier,
 *             encryptedContent        [0] IMPLICIT EncryptedContent OPTIONAL
 *     }
 *
 *
 * </pre>
 */

public class PKCS7EncryptedContentInfo extends ASN1Sequence {
    private PKCS7ContentType fContentType = null;
    private PKCS7ContentEncryptionAlgorithmIdentifier fContentEncryptionAlgorithm = null;
    /**
     * Null when the sequence has only two elements; otherwise holds the octet string with its
     * tag-0 wrapper removed.
     */
    private PKCS7EncryptedContent fEncryptedContent = null;

    private static final String ERRMSG_NULL_PARAM = "Null parameter";
    private static final String ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS = "Illegal number of elements";

    /**
     * The constructor called during DER decoding
     */
    public PKCS7EncryptedContentInfo(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        //Get sequence.
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);

        decodeInitialize(seq, inAsn1Dec);
    }

    /**
     * The constructor called during DER decoding
     */
    public PKCS7EncryptedContentInfo(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        //Get sequence.
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);

        decodeInitialize(seq, inAsn1Dec);
    }

    /**
     * The constructor called during DER encoding
     */
    public PKCS7EncryptedContentInfo(PKCS7ContentType inContentType, PKCS7ContentEncryptionAlgorithmIdentifier inContentEncryptionAlgorithm, PKCS7EncryptedContent inEncryptedContent) {
        //Null parameter check...
        if (inContentType == null) {
            throw new IllegalArgumentException(ERRMSG_NULL_PARAM);
        }
        if (inContentEncryptionAlgorithm == null) {
            throw new IllegalArgumentException(ERRMSG_NULL_PARAM);
        }

        //Set members.
        this.fContentType = inContentType;
        this.fContentEncryptionAlgorithm = inContentEncryptionAlgorithm;
        // A null leaves the sequence at two elements, with nothing written for the optional part.
        this.fEncryptedContent = inEncryptedContent;    //Permit null.

        //Set members into the super-Vector.
        super.addElement(this.fContentType);
        super.addElement(this.fContentEncryptionAlgorithm);
        if (this.fEncryptedContent != null) {
            // Implicit tagging puts tag [0] in place of the octet string's own tag, as the
            // structure above requires.
            ASN1Implicit impl = new ASN1Implicit(this.fEncryptedContent, 0);

            super.addElement(impl);
        }
    }

    //Member accessors...
    public PKCS7ContentType getContentType() {
        return this.fContentType;
    }

    public PKCS7ContentEncryptionAlgorithmIdentifier getContentEncryptionAlgorithm() {
        return this.fContentEncryptionAlgorithm;
    }

    /**
     * Returns the stored encrypted content, or null when the sequence had none.
     */
    public PKCS7EncryptedContent getEncryptedContent() {
        PKCS7EncryptedContent encryptedContent = null;

        if (this.fEncryptedContent != null) {
            encryptedContent = this.fEncryptedContent;
        }
        return encryptedContent;
    }

    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        ASN1Object obj;

        //Get # of the elements.
        if (inSeq.size() != 2 && inSeq.size() != 3) {
            // Two or three elements are allowed, so the first two reads always succeed and only
            // the third may find nothing.
            throw new PKCS7DecodingException(this, ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS);
        }
        //Get the element.
        obj = inSeq.getNextElement();

        //Construct the member...
        this.fContentType = new PKCS7ContentType(obj, inAsn1Dec);

        //Set the member into the super-Vector.
        super.addElement(this.fContentType);

        //Get the element.
        obj = inSeq.getNextElement();

        //Construct the member...
        this.fContentEncryptionAlgorithm = new PKCS7ContentEncryptionAlgorithmIdentifier(obj, inAsn1Dec);

        //Set the member into the super-Vector.
        super.addElement(this.fContentEncryptionAlgorithm);

        //Get the element.
        try {
            // Running out of elements here means the optional encrypted content is absent, so the
            // method returns with that field null.
            obj = inSeq.getNextElement();
        } catch (NoSuchElementException e) {
            //Skip if this is an optional field.
            return;
        }

        //Check the tag: [0], context-specific class. (Mandatory after the "Content Encryption Algorithm")
        if (obj.equalTag(0, (byte) -128)) {
            // Reached only when the third element has tag number 0 in the context-specific class,
            // which (byte) -128 gives as the 0x80 class bits. The implicit wrapper is read and its
            // contents decoded as an encrypted octet string.
            ASN1Implicit impl = new ASN1Implicit(obj, inAsn1Dec);

            this.fEncryptedContent = new PKCS7EncryptedContent(impl, inAsn1Dec);

            //Set the member into the super-Vector.
            impl = new ASN1Implicit(this.fEncryptedContent, 0);
            // A new tag-0 wrapper is built around the decoded content, so the element list matches
            // what the encoding constructor stores.
            super.addElement(impl);
            obj = null;
        } else { //Illegal tag.
            // Any other tag in third position fails the decode rather than being skipped.
            throw new PKCS7DecodingException(this, "Illegal Tag Number");
        }
    }
}
