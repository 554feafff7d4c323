/*
 * Signals PKCS#7 decoding failures as a subtype of ASN1DecodingException, so a catch of the parent
 * type also receives it. The two-argument form builds a message such as " (Illegal version)
 * occurred at " followed by the class name of inObj, which therefore must not be null.
 */
package jp.co.lorlalin.security.toolkit.pkcs7;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;

public class PKCS7DecodingException extends ASN1DecodingException {
    public PKCS7DecodingException() {
        super();
    }

    public PKCS7DecodingException(String inMsg) {
        super(inMsg);
    }

    public PKCS7DecodingException(Object inObj, String inMsg) {
        super(" (" + inMsg + ")  occurred at " + inObj.getClass().getName());
    }
}
