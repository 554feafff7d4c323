/*
 * Models an EncryptedData: a two-element sequence of a version number, which must be 0, and an
 * EncryptedContentInfo. Decoding builds a generic sequence from a parsed object or raw TLV bytes.
 * decodeInitialize then checks the count, decodes and checks the version, and decodes the content
 * info, which runs its own nested checks. The encoding constructor enforces the same version and
 * non-null rules. Both paths append the version and then the content info to the inherited list,
 * so the list matches the typed fields.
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
 *     EncryptedData ::= SEQUENCE {
 *             version                 EncryptedData_Version,
 *             encryptedContentInfo    EncryptedContentInfo
 *     }
 *
 *
 * </pre>
 */

public class PKCS7EncryptedData extends ASN1Sequence {
    private PKCS7Version fVersion = null;   //has to be (the) ver."0."
    private PKCS7EncryptedContentInfo fEncryptedContentInfo = null;

    private static final String ERRMSG_NULL_PARAM = "Null parameter";
    private static final String ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS = "Illegal number of elements";
    private static final String ERRMSG_ILLEGAL_VERSION = "Illegal version";

    /**
     * The only version either path accepts; any other value, whether read or given, is rejected.
     */
    private static final int ENCRYPTEDDATA_VERSION = 0;

    /**
     * The constructor called during DER decoding
     */
    public PKCS7EncryptedData(final ASN1Object inObj, final ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        //Get sequence.
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);

        decodeInitialize(seq, inAsn1Dec);
    }

    /**
     * The constructor called during DER decoding
     */
    public PKCS7EncryptedData(final byte[] inTLV, final ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        //Get sequence.
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);

        decodeInitialize(seq, inAsn1Dec);
    }

    /**
     * The constructor called during DER encoding
     */
    public PKCS7EncryptedData(PKCS7Version inVersion, PKCS7EncryptedContentInfo inEncryptedContentInfo) {
        //Null parameter check...
        if (inVersion == null) {
            throw new IllegalArgumentException(ERRMSG_NULL_PARAM);
        }

        //Version check...
        if (inVersion.getVersion() != ENCRYPTEDDATA_VERSION) {
            // The version is checked before the content info is null-checked, so a wrong version
            // with a null content info reports the version error first. Both cases raise
            // IllegalArgumentException.
            throw new IllegalArgumentException(ERRMSG_ILLEGAL_VERSION);
        }

        //Null parameter check...
        if (inEncryptedContentInfo == null) {
            throw new IllegalArgumentException(ERRMSG_NULL_PARAM);
        }

        //Set members.
        this.fVersion = inVersion;
        this.fEncryptedContentInfo = inEncryptedContentInfo;

        //Set members into the super-Vector.
        super.addElement(this.fVersion);
        super.addElement(this.fEncryptedContentInfo);
    }

    //Member accessors...
    public PKCS7Version getVersion() {
        return this.fVersion;
    }

    public PKCS7EncryptedContentInfo getEncryptedContentInfo() {
        return this.fEncryptedContentInfo;
    }

    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        ASN1Object obj;

        //Get # of the elements.
        if (inSeq.size() != 2) {
            // Exactly two elements are required, so each of the two reads below finds an element.
            throw new PKCS7DecodingException(this, ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS);
        }
        //Get the element.
        obj = inSeq.getNextElement();

        //Construct the member...
        this.fVersion = new PKCS7Version(obj, inAsn1Dec);
        //Version check...
        if (this.fVersion.getVersion() != ENCRYPTEDDATA_VERSION) {
            // A decoded version other than 0 stops the decode before anything is added to the
            // element list.
            throw new PKCS7DecodingException(ERRMSG_ILLEGAL_VERSION);
        }

        //Set the member into the super-Vector.
        super.addElement(this.fVersion);

        //Get the element.
        obj = inSeq.getNextElement();

        //Construct the member...
        this.fEncryptedContentInfo = new PKCS7EncryptedContentInfo(obj, inAsn1Dec);

        //Set the member into the super-Vector.
        super.addElement(this.fEncryptedContentInfo);
    }
}
