/*
 * Gives the content-encryption algorithm identifier its own type while reusing every rule of
 * PKCS7AlgorithmIdentifier. Each constructor passes straight to the matching parent constructor,
 * so decoding checks the one-or-two element count, and encoding rejects a null identifier but
 * permits null parameters. PKCS7EncryptedContentInfo declares its second member with this type, so
 * only an identifier built as a content-encryption algorithm fits there.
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
 *     ContentEncryptionAlgorithmIdentifier ::= AlgorithmIdentifier
 *
 *
 * </pre>
 */
public class PKCS7ContentEncryptionAlgorithmIdentifier extends PKCS7AlgorithmIdentifier {
    /*
     * The constructor called during DER decoding
     */
    public PKCS7ContentEncryptionAlgorithmIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inObj, inAsn1Dec);
    }

    /**
     * The constructor called during DER decoding
     */
    public PKCS7ContentEncryptionAlgorithmIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
    }

    /**
     * The constructor called during DER encoding
     */
    public PKCS7ContentEncryptionAlgorithmIdentifier(ASN1ObjectIdentifier inAlgorithm, ASN1Any inParameters) {
        super(inAlgorithm, inParameters);
    }
}
