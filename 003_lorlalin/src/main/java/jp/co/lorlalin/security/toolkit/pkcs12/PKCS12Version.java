/*
 * Wraps a version integer and adds a minimum-value check to the parent ASN1Integer. Decoded values
 * are read back with getInteger and cached in fVersion, while the int constructor checks its
 * argument before storing it. Either way a value below 3 is refused. Building throws
 * IllegalArgumentException, and decoding throws PKCS12DecodingException.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OutOfRangeException;

public class PKCS12Version extends ASN1Integer{
    private final String ERRMSG_ILLEGAL_VERSION = "Illegal version";
    
    /**
     * Cached copy of the checked value, so getVersion does not re-read the ASN.1 integer.
     */
    private int fVersion = 0;

    /**
     * Constructor
     * @param inObj Object to be passed in
     * @param inAsn1Dec The ASN1Decoder
     */    
    public PKCS12Version(ASN1Object inObj, ASN1Decoder inAsn1Dec)
                        throws ASN1DecodingException {
        super(inObj,inAsn1Dec);
        decodeInitialize();
    }
    
    /**
     * Constructor
     * @param inTLV The byte-array to be passed in
     * @param inAsn1Dec The ASN1Decoder
     */        
    public PKCS12Version(byte[] inTLV , ASN1Decoder inAsn1Dec)
                throws ASN1DecodingException {
        super(inTLV,inAsn1Dec);
        decodeInitialize();
    }
    
    /**
     * Constructor
     * @param inValue value to Set
     */        
    public PKCS12Version(int inValue) {
        // super(inValue) must run first, so the parent integer is built before the check can
        // throw.
        super(inValue);
        if (!checkValue(inValue)){
            throw new IllegalArgumentException(ERRMSG_ILLEGAL_VERSION);
        }
        fVersion = inValue;
    }
    
    /**
     * Get Version Value.
     * @return Version Value in the member-variable. 
     */        
    public int getVersion(){
        return fVersion;
    }
    
    private void decodeInitialize() throws PKCS12DecodingException {
        try {
            // getInteger throws when the encoded integer does not fit in an int, and that case is
            // reported as an illegal version too.
            fVersion = getInteger();
        } catch (ASN1OutOfRangeException ex) {
            throw new PKCS12DecodingException(ERRMSG_ILLEGAL_VERSION);
        }
        if (!checkValue(fVersion)){
            throw new PKCS12DecodingException(ERRMSG_ILLEGAL_VERSION);
        }        
    }

    /**
     * Example: 3 or any larger int passes, while 2, 0 and negative values fail.
     */
    private boolean checkValue(int inVersion) {
        if (inVersion < 3) { //versions below 3 are rejected
            return false;
        }
        return true;
    }
}
