/*
 * Decodes an integer from an ASN1Object or raw TLV bytes and refuses it if it is negative. Each
 * constructor lets the superclass decode first and then calls checkValue, so a negative value
 * never yields an object.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
* Create NameConstraints's BaseDistance object.
*
*/
public class X509BaseDistance extends ASN1Integer {

    private boolean fRulesOfExtensibility = false;

    public X509BaseDistance(ASN1Object inObj, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {
        super(inObj, inAsn1Dec);

        // Runs after the superclass has decoded, so the value is available to compare.
        checkValue();
    }

    public X509BaseDistance(byte[] inTLV, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);

        checkValue();
    }

    public X509BaseDistance(ASN1Object inObj, ASN1Decoder inAsn1Dec,
                        boolean inRulesOfExtensibility)
                                                throws ASN1DecodingException {
        super(inObj, inAsn1Dec);
        fRulesOfExtensibility = inRulesOfExtensibility;

        checkValue();
    }

    public X509BaseDistance(byte[] inTLV, ASN1Decoder inAsn1Dec,
                        boolean inRulesOfExtensibility)
                                                throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
        fRulesOfExtensibility = inRulesOfExtensibility;

        checkValue();
    }

    private void checkValue() throws X509DecodingException {

        // Only a result of -1 is refused, so zero and positive values pass.
        if (compareTo(0) == -1) {
            throw new X509DecodingException(this, "Specified of negative number");
        }
    }
}
