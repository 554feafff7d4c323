/*
 * Decodes an object identifier used as a certificate policy identifier, from an ASN1Object or raw
 * TLV bytes, and tells whether it is the anyPolicy identifier. The superclass does all the
 * decoding, and isAnyPolicy compares the dotted string form.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;

/**
* Create CertPolicyId object.
*
*/
public class X509CertPolicyId extends ASN1ObjectIdentifier {

    /**
     * Stored by the flag-taking constructors; the other constructors leave it false.
     */
    private boolean fRulesOfExtensibility = false;

    public X509CertPolicyId(ASN1Object inObj, ASN1Decoder inAsn1Dec)
                                                    throws ASN1DecodingException {
        super(inObj, inAsn1Dec);
    }

    public X509CertPolicyId(byte[] inTLV, ASN1Decoder inAsn1Dec)
                                                    throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
    }

    public X509CertPolicyId(ASN1Object inObj, ASN1Decoder inAsn1Dec,
                                    boolean inRulesOfExtensibility)
                                                    throws ASN1DecodingException {
        super(inObj, inAsn1Dec);
        fRulesOfExtensibility = inRulesOfExtensibility;
    }

    public X509CertPolicyId(byte[] inTLV, ASN1Decoder inAsn1Dec,
                                    boolean inRulesOfExtensibility)
                                                    throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
        fRulesOfExtensibility = inRulesOfExtensibility;
    }

    public boolean isAnyPolicy() {
        String string = getOIDString();

        // anyPolicy OID
        int result = string.compareTo("2.5.29.32.0");
        // Only an exact string match counts, so a longer identifier such as 2.5.29.32.0.1 returns
        // false.
        if (result == 0) {
            return true;
        }

        return false;
    }
}
