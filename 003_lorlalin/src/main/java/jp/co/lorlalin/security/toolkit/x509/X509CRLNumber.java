/*
 * Decodes a CRLNumber as an INTEGER and then restricts it to a non-negative value of at most four
 * content bytes. Each constructor lets the ASN1Integer superclass decode first and calls
 * checkValue afterwards, so a failed check throws after the integer has been fully parsed.
 * toString renders the value bytes as lowercase hex in groups of four bytes.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
* CRLNumber.<BR>
* <pre>
*
*              Schema Definition
*
* CRLNumber ::= INTEGER (0..MAX)
*
*</pre>
 */
public class X509CRLNumber extends ASN1Integer {

    /**
    * Extension Name.
    */
    private static final String EXTEN_NAME = "CRLNumber";

    /**
    * The message when length is invalide.
    */
    private static final String ERRMSG_LENGTH_CRLNUMBER = "Illegal length of elements";

    /**
    * The message when negative number is specified.
    */
    private static final String ERRMSG_NEGATIVE_NUMBER = "Specified of negative number";
    
    /**
    * Rules of Extensibility.
    */
    private boolean fRulesOfExtensibility = false;

    /**
    * Constructor.<BR>
    *
    * @param inObj [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception IllegalArgumentException if the inObj or inAsn1Dec is null.
     */
    public X509CRLNumber(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {

        super(inObj, inAsn1Dec);
        checkValue();
    }

    /**
    * Constructor.<BR>
    *
    * @param inTLV [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception IllegalArgumentException if inTLV is empty data
     *(empty the byte array, null), or inAsn1Dec is null.
     */
    public X509CRLNumber(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {

        super(inTLV, inAsn1Dec);
        checkValue();
        
    }
    
    /**
    * Constructor.<BR>
    *
    * Support of rule of extensibility.
    * 
    * @param inObj [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @param inRulesOfExtensibility [in] Rules of Extensibility required at PKIX certificate parsing process.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception IllegalArgumentException if the inObj or inAsn1Dec is null.
     */
    
    public X509CRLNumber(ASN1Object inObj, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility)throws ASN1DecodingException {
        
        super(inObj, inAsn1Dec);
        // The flag is stored after super returns, and the range checks below apply whatever its
        // value.
        fRulesOfExtensibility= inRulesOfExtensibility;
        checkValue();
    }
    
    /**
    * Constructor.<BR>
    *
    * Support of rule of extensibility.
    * 
    * @param inTLV [in] a data object.
    * @param inAsn1Dec [in] a ASN1 Decoder used for decoding process.
    * @param inRulesOfExtensibility [in] Rules of Extensibility required at PKIX certificate parsing process.
    * @exception ASN1DecodingException a decoding may fail.
    * @exception IllegalArgumentException if inTLV is empty data
     *(empty the byte array, null), or inAsn1Dec is null.
     */
    public X509CRLNumber(byte[] inTLV, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility)throws ASN1DecodingException {
        
        super(inTLV, inAsn1Dec);
        fRulesOfExtensibility= inRulesOfExtensibility;
        checkValue();
    }

    /**
    * Gets a string representation of CRLNumber object.<BR>
    *
    * @return String of CRLNumber object.
     */
    @Override
    public String toString() {

        StringBuffer oBuf = new StringBuffer();

        // The printed bytes come from getValue; a zero-length array yields an empty string.
        byte[] strBuf = getValue();
        int nSize= strBuf.length;
        
        for (int i = 0; i < nSize; i++) {
            oBuf.append(X509Util.byteToHexString(strBuf[i]).toLowerCase());
            // A space follows every fourth byte except the last. Six bytes therefore give a group
            // of four bytes, a space, then two bytes, while exactly four bytes give no space.
            if ((i + 1) % 4 == 0 && i + 1 != nSize) {
                oBuf.append(" ");
            }
        }

        return oBuf.toString();
    }

    /**
    * Check of values.<BR>
    * @exception X509DecodingException when value is wrong.
     */
    private void checkValue() throws X509DecodingException {
        

        // INTEGERのlengthは4バイトまで
        byte[] inValue = getBytes();
        // Four bytes is the limit, so a five-byte value such as 0x0100000000 (2^32) is rejected
        // even though it is positive.
        if (inValue.length > 4) {
            throw new X509DecodingException(this, ERRMSG_LENGTH_CRLNUMBER);
        } else if (this.compareTo(0) == -1) {
            throw new X509DecodingException(ERRMSG_NEGATIVE_NUMBER);
        }

    }
}
