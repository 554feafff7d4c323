/*
 * Gives the digest algorithm identifier its own type over PKCS7AlgorithmIdentifier, with each
 * constructor passing straight to the matching parent constructor. Decoding therefore still
 * accepts one or two elements, and encoding still requires a non-null identifier with optional
 * parameters. PKCS7DigestInfo declares its first member with this type, so only an identifier
 * built as a digest algorithm fits there.
 */
package jp.co.lorlalin.security.toolkit.pkcs7;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;

/**
 * <pre>
 *
 *
 *     DigestAlgorithmIdentifier ::= AlgorithmIdentifier
 *
 *
 * </pre>
 */

public class PKCS7DigestAlgorithmIdentifier extends PKCS7AlgorithmIdentifier {
    /*
     * The constructor called during DER decoding
     */
    public PKCS7DigestAlgorithmIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inObj, inAsn1Dec);
    }

    /*
     * The constructor called during DER decoding
     */
    public PKCS7DigestAlgorithmIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
    }

    /*
     * The constructor called during DER encoding
     */
    public PKCS7DigestAlgorithmIdentifier(ASN1ObjectIdentifier inAlgorithm, ASN1Any inParameters) {
        super(inAlgorithm, inParameters);
    }
}
