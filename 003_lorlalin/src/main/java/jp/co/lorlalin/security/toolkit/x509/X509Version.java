/*
 * Holds an X.509 version INTEGER as a subclass of ASN1Integer and limits its stored value to 0, 1
 * or 2 whether it is built from decoded data or from an int. getVersion reports the stored value
 * plus one, so callers see 1 to 3. Decoding constructors throw X509DecodingException for
 * out-of-range or oversized values, and the int constructor throws IllegalArgumentException.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;

/**
 * The version identifies the version of CRL.
 */

public class X509Version extends ASN1Integer
{

    //----------------------------
    // constants
    //----------------------------
    private final static String ERRMSG_VERSION = "Illegal version";

    //----------------------------
    // instance fields
    //----------------------------
    private int fVersion = 0;

    //----------------------------
    // constructors and finalizer
    //----------------------------
    public X509Version(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException
    {
        // The superclass decodes the INTEGER first, and then decodeInitialize reads and checks it.
        super(inObj, inAsn1Dec);
        decodeInitialize();
    }


    public X509Version(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException
    {
        super(inTLV, inAsn1Dec);
        decodeInitialize();
    }

    /**
     * The value is range-checked after super has stored it, so a bad int throws before fVersion is
     * set.
     */
    public X509Version(int inValue) {
        super(inValue);
        if (!checkValue(inValue)) {
            throw new IllegalArgumentException(ERRMSG_VERSION);
        }
        fVersion = inValue;
    }

    
    //----------------------------
    // public methods
    //----------------------------
    public int getVersion()
    {
        // Stored 0 gives 1, 1 gives 2 and 2 gives 3; the CRL checks compare this 1-based value
        // with 2.
        return fVersion + 1;
    }

    
    /**
     * An INTEGER too large for an int, which shows up as ASN1OutOfRangeException, is reported with
     * the same illegal-version message as an out-of-range value.
     */
    private void decodeInitialize() throws X509DecodingException {
        int nVersion = 0;
        try {
            nVersion = getInteger();
        } catch (ASN1OutOfRangeException ex) {
            throw new X509DecodingException(ERRMSG_VERSION);
        }
        if (!checkValue(nVersion)) {
            throw new X509DecodingException(ERRMSG_VERSION);
        }
        fVersion = nVersion;
    }

    
    private boolean checkValue(int inVersion) {
        if ((inVersion != 0) &&
            (inVersion != 1) &&
            (inVersion != 2)) {
            return false;
        } else {
            return true;
        }
    }
}
