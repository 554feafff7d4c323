/*
 * Holds a key bag as a PKCS8PrivateKeyInfo and adds nothing of its own. Each constructor passes
 * its arguments straight to the matching superclass constructor, so decoding, encoding and the
 * accessors all come from PKCS8PrivateKeyInfo.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.pkcs8.PKCS8Attributes;
import jp.co.lorlalin.security.toolkit.pkcs8.PKCS8PrivateKeyInfo;
import jp.co.lorlalin.security.toolkit.x509.X509AlgorithmIdentifier;

/**
 * PKCS12KeyBag
 */

public class PKCS12KeyBag extends PKCS8PrivateKeyInfo {

    //=== constructor =======================================

    /**
     * Default decode constructor
     *
     * @param decoder The ASN1Object to decode.
     *
     * @exception  ASN1DecodingException  Error decoding
     */
    public PKCS12KeyBag(ASN1Object decoder) throws ASN1DecodingException {
        // Decoding errors from the superclass propagate unchanged.
        super(decoder);
    }

    /**
     * Alternate decode constructor
     *
     * @param itsCodedValue The coded value bytes to decode
     *
     * @exception ASN1DecodingException Error decoding
     */
    public PKCS12KeyBag(byte[] itsCodedValue) throws ASN1DecodingException {
        super(itsCodedValue);
    }

    /**
     * Construction and initialization
     *
     * @param   itsAlgId Algorithm Identifier
     * @param   itsEncryptedData Private key data
     * @param   itsAttr Attributes
     */
    public PKCS12KeyBag(X509AlgorithmIdentifier itsAlgId, ASN1OctetString itsEncryptedData, PKCS8Attributes itsAttr) {
        // The arguments reach the superclass as given; this class adds no checks of its own.
        super(itsAlgId, itsEncryptedData, itsAttr);
    }

}
