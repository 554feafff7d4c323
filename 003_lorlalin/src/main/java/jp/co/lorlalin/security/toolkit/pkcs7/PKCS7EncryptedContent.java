/*
 * Types the encrypted content as an octet string with no checks of its own. It is decoded from a
 * parsed object or raw TLV bytes, or built from given encrypted bytes for encoding.
 * PKCS7EncryptedContentInfo stores it under implicit context tag 0, which in ASN.1 replaces the
 * octet string's own tag on the wire.
 */
package jp.co.lorlalin.security.toolkit.pkcs7;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;

/**
 * <pre>
 *
 *     EncryptedContent ::= OCTET STRING
 *
 *
 * </pre>
 */

public class PKCS7EncryptedContent extends ASN1OctetString {
    /*
     * The constructor called during DER decoding
     */
    public PKCS7EncryptedContent(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inObj, inAsn1Dec);
    }

    /*
     * The constructor called during DER decoding
     */
    public PKCS7EncryptedContent(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
    }

    public PKCS7EncryptedContent(byte[] inEncryptedContent) {
        super(inEncryptedContent);
    }
}
