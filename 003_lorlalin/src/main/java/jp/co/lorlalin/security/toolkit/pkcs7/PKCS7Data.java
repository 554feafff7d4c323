/*
 * Types PKCS#7 data content as an octet string with no added rules. One constructor decodes from a
 * parsed object, one from raw TLV bytes, and one wraps given bytes for encoding, each deferring
 * fully to the parent.
 */
package jp.co.lorlalin.security.toolkit.pkcs7;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;

public class PKCS7Data extends ASN1OctetString {
    /*
     * The constructor called during DER decoding
     */
    public PKCS7Data(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inObj, inAsn1Dec);
    }

    public PKCS7Data(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
    }

    public PKCS7Data(byte[] inData) {
        super(inData);
    }
}
