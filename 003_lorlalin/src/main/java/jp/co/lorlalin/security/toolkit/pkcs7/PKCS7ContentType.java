/*
 * Types the content-type field of the PKCS#7 structures as an object identifier of its own, adding
 * no checks. The two decoding constructors pass a parsed object or raw TLV bytes to the parent,
 * and the third builds one from a string identifier. PKCS7ContentInfo and
 * PKCS7EncryptedContentInfo decode their first element into this type.
 */
package jp.co.lorlalin.security.toolkit.pkcs7;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;

/**
 *
 * <pre>
 *
 *
 *     ContentType ::= OBJECT IDENTIFIER
 *
 *
 * </pre>
 */
public class PKCS7ContentType extends ASN1ObjectIdentifier {
    /*
     * The constructor called during DER decoding
     */
    public PKCS7ContentType(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inObj, inAsn1Dec);
    }

    /**
     * The constructor called during DER decoding
     */
    public PKCS7ContentType(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
    }

    /**
     * The constructor called when creating an instance.
     */
    public PKCS7ContentType(String inContentType) {
        super(inContentType);
    }
}
