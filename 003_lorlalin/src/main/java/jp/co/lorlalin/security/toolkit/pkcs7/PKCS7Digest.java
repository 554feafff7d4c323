/*
 * Types a digest value as an octet string. The decoding constructors read it from a parsed object
 * or raw TLV bytes, and the encoding constructor wraps given bytes, all deferring to the parent.
 * PKCS7DigestInfo decodes its second element into this type and rejects a null one when encoding.
 */
package jp.co.lorlalin.security.toolkit.pkcs7;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;

public class PKCS7Digest extends ASN1OctetString {
    /*
     * The constructor called during DER decoding
     */
    public PKCS7Digest(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inObj, inAsn1Dec);
    }

    /*
     * The constructor called during DER decoding
     */
    public PKCS7Digest(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
    }

    /**
     * The constructor called during DER encoding
     */
    public PKCS7Digest(byte[] inDigest) {
        super(inDigest);
    }
}
