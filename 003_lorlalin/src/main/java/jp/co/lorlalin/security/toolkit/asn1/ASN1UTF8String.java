/*
 * Represents the ASN.1 UTF8String (tag 12), mapping between Java text and the stored bytes with
 * UTF-8. Bytes can be given directly, built from a String through setStringByte, or decoded from
 * TLV through the ASN1String checks. getString decodes the stored bytes with the same charset.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.io.UnsupportedEncodingException;

/**
 * This class represents a UTF8String type of ASN.1.<BR>
 */
public class ASN1UTF8String extends ASN1String{

    /**
     * Tag number of ASN.1 UTF8String type
     */
    public static final byte TAG_NUMBER = 12;

    /**
     * Character set of String data
     */
    public static final String CHAR_SET = "UTF-8";

    /**
     * Generates an instance with specifying a string value by byte array.<BR>
     * 
     * @param inByteData byte array of UTF8String
     *
     * @exception IllegalArgumentException  is thrown if argument is null
     */
    public ASN1UTF8String(byte[] inByteData){
		// The bytes are stored as given, without checking that they form valid UTF-8.
		super(inByteData, TAG_NUMBER);
    }

    /**
     * Generates an instance with specifying a string value in String type.<BR>
     * 
     * @param inStringData Java String type data of ASN.1 string type
     *
     * @exception UnsupportedEncodingException 
     * is thrown if an unsupported encoding is used.
     */
    public ASN1UTF8String(String inStringData) throws UnsupportedEncodingException{
        // The tag-only constructor leaves the bytes unset, and setStringByte then stores the UTF-8
        // form and its length. A null String throws NullPointerException.
        super(TAG_NUMBER);
        setStringByte(inStringData.getBytes(CHAR_SET));
    }

    /**
     * Generates an instance from TLV byte array of ASN.1 UTF8String<BR>
     * 
     * @param inTLV                  byte array composed of tag, length and value
     * @param inDecoder              decoder 
     *
     * @exception ASN1DecodingException  is thrown if the byte 
     * array is invalid.
     */
    public ASN1UTF8String(byte[] inTLV, ASN1Decoder inDecoder)
        throws ASN1DecodingException
	{
        // Accepts only tag 12, and a constructed encoding is reduced to one primitive value first.
        super(inTLV, inDecoder, TAG_NUMBER);
    }

    /**
     * Generate an instance of this class from an ASN1Object. <BR>
     * 
     * @param inObj  ASN1Object of UTF8String
     * @param inDecoder     decoder 
     * 
     * @exception ASN1DecodingException  is thrown if<BR>
     *            <LI> the tag does not match
     *            <LI> the data contains illegal encoded sequence
     */
    public ASN1UTF8String(ASN1Object inObj, ASN1Decoder inDecoder)
        throws ASN1DecodingException
	{
        // An ASN1Implicit input is retagged to 12 before the tag check.
        super(inObj, inDecoder, TAG_NUMBER);
    }

    /**
     * Acquire a string type after converting from byte array to string type.<BR>
     * The bytes are decoded as UTF-8.<BR>
     * 
     *
     * @return Original result string of decoded byte array
     *
     * @exception java.io.UnsupportedEncodingException when string type can&#39;t be acquired
     * because of unsupported conversion character code.<BR>
     */
    public String getString() throws java.io.UnsupportedEncodingException{
        // Java decodes malformed UTF-8 sequences as the replacement character, so this does not
        // throw on bad content.
        return new String(getBytes(), CHAR_SET);
    }

}
