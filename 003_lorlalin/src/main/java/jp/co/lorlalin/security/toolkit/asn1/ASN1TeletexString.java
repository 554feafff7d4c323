/*
 * Represents the ASN.1 TeletexString (tag 20) and maps its content to Java text with the US-ASCII
 * charset in both directions. Raw bytes are stored unchanged, a String is converted to bytes
 * through setStringByte, and decoded TLV goes through the ASN1String checks. getString turns the
 * stored bytes back into a String with the same charset.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.io.UnsupportedEncodingException;

/**
 * This class represents a TeletexString type of ASN.1.
 * 
 * <UL>
 * <LI>Generating a TeletexString from bytes value.<BR>
 * <LI>Generating a <code>String</code> data from an instance.
 * </UL>
 */
public class ASN1TeletexString extends ASN1String {

    /**
     * Tag number of ASN.1 T61String type
     */
    public static final byte TAG_NUMBER = 20;

    /**
     * Character set of String data
     */
    public static final String CHAR_SET = "US-ASCII";

    /**
     * Generates an instance with specifying a string value by byte array.<BR>
     * 
     * @param inByteData byte array of T61String
     *
     * @exception IllegalArgumentException  is thrown if argument is null
     */
    public ASN1TeletexString(byte[] inByteData){
		// The bytes are kept as given, without any check that they are ASCII.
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
    public ASN1TeletexString(String inStringData) throws UnsupportedEncodingException{
        // The tag-only constructor runs first, then setStringByte stores the bytes and sets the
        // length. A null String throws NullPointerException from getBytes.
        super(TAG_NUMBER);
        // Java replaces characters US-ASCII cannot represent with '?', so non-ASCII text does not
        // survive the round trip.
        setStringByte(inStringData.getBytes(CHAR_SET));
    }

    /**
     * Generates an instance from TLV byte array of ASN.1 T61String<BR>
     * 
     * @param inTLV                  byte array composed of tag, length and value
     * @param inDecoder              decoder 
     *
     * @exception ASN1DecodingException  is thrown if the byte 
     * array is invalid.
     */
    public ASN1TeletexString(byte[] inTLV, ASN1Decoder inDecoder)
        throws ASN1DecodingException
	{
        // Accepts only tag 20, and a constructed encoding is reduced to one primitive value by
        // ASN1String.
        super(inTLV, inDecoder, TAG_NUMBER);
    }

    /**
     * Generate an instance of this class from an ASN1Object. <BR>
     * 
     * @param inObj  ASN1Object of TeletexString
     * @param inDecoder     decoder 
     * 
     * @exception ASN1DecodingException  is thrown if<BR>
     *            <LI> the tag does not match
     *            <LI> the data contains illegal encoded sequence
     */
    public ASN1TeletexString(ASN1Object inObj, ASN1Decoder inDecoder)
        throws ASN1DecodingException
	{
        // An ASN1Implicit input is retagged to 20 before the tag check.
        super(inObj, inDecoder, TAG_NUMBER);
    }

    /**
     * Acquire a string type after converting from byte array to string type.<BR>
     * The bytes are decoded as US-ASCII.
     *
     * @return Original result string of decoded byte array
     *
     * @exception java.io.UnsupportedEncodingException when string type can&#39;t be acquired
     * because of unsupported conversion character code.<BR>
     */
    public String getString() throws java.io.UnsupportedEncodingException{
        // Bytes that are not valid US-ASCII are decoded by Java as the replacement character, so
        // this never fails on content; it throws only if the charset name were unknown.
        return new String(getBytes(), CHAR_SET);
    }
    
}
