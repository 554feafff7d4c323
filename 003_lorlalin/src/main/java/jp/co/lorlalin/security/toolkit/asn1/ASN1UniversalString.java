/*
 * Represents the ASN.1 UniversalString (tag 28), whose content is four bytes per character with
 * the most significant byte first. Instances come only from raw bytes or decoded TLV; the String
 * constructor always throws. getString rewrites each four-byte group as UTF-8 bytes in
 * convertUTF8String and then decodes those with Java's UTF-8 charset.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.io.UnsupportedEncodingException;

/**
 * This class represents a UniversalString type of ASN.1.<BR>
 * 
 * @see ASN1String
 */

public class ASN1UniversalString extends ASN1String {

    /**
     * Tag number of ASN.1 UniversalString type
     */
    public static final byte TAG_NUMBER = 28;

    /**
     * Generates an instance with specifying a byte array which is arranged based<BR>
     * on UniversalString.<BR>
     * 
     * @param inByteData byte array of UniversalString
     *
     * @exception IllegalArgumentException if the argument is null.
     */
    public ASN1UniversalString(byte[] inByteData){
		// The bytes are stored as given; a length that is not a multiple of 4 is accepted here and
		// only rejected by getString.
		super(inByteData, TAG_NUMBER);
    }

    /**
     * Generates an instance from TLV byte array of ASN.1 UniversalString<BR>
     * 
     * @param inTLV                  byte array composed of tag, length and value
     * @param inDecoder              decoder 
     *
     * @exception ASN1DecodingException  is thrown if the byte 
     * array is invalid.
     */
    public ASN1UniversalString(byte[] inTLV, ASN1Decoder inDecoder)
        throws ASN1DecodingException
	{
        // Accepts only tag 28, and a constructed encoding is reduced to one primitive value first.
        super(inTLV, inDecoder, TAG_NUMBER);
    }

    /**
     * Generate an instance of this class from an ASN1Object. <BR>
     * 
     * @param inObj  ASN1Object of UniversalString
     * @param inDecoder     decoder 
     * 
     * @exception ASN1DecodingException  is thrown if<BR>
     *            <LI> the tag does not match
     *            <LI> the data contains illegal encoded sequence
     */
    public ASN1UniversalString(ASN1Object inObj, ASN1Decoder inDecoder)
        throws ASN1DecodingException
	{
        // An ASN1Implicit input is retagged to 28 before the tag check.
        super(inObj, inDecoder, TAG_NUMBER);
    }

    /**
     * Constructor with a string value, which is not supported.<BR>
     * 
     * @param inStringData Java String type data of ASN.1 string type
     *
     * @exception UnsupportedEncodingException is always thrown.
     */
    public ASN1UniversalString(String inStringData) throws UnsupportedEncodingException{
        // Always ends in UnsupportedEncodingException, thrown by the ASN1String constructor.
        super(inStringData);
    }

    /**
     * Acquire a string type after converting from byte array to string type.<BR>
     * Each character is encoded in 4 bytes; the bytes are converted to UTF-8<BR>
     * and decoded to a String.
     * 
     *
     * @return Original result string of decoded byte array
     *
     * @exception UnsupportedEncodingException when string type can&#39;t be acquired
     */
    public String getString() throws java.io.UnsupportedEncodingException{
		// The stored four-byte groups are first rewritten as UTF-8 bytes, and Java's UTF-8 decoder
		// then builds the String from them.
		byte[] utf8Byte = convertUTF8String(super.getBytes());
        return new String(utf8Byte, "UTF-8");
    }

    /**
     * Converts ASN1 UniversalString bytes into UTF-8 bytes
     * 
     * @param inData byte data to be decoded
     *
     * @exception UnsupportedEncodingException is thrown if data length is not multiple of 4.
     * 
     * @return UTF-8 encoded byte data
     */
	private static byte[] convertUTF8String(byte[] inData)
		throws UnsupportedEncodingException
	{
		// Counter for storage region
		int outLen = 0;

		// Buffer for temporary use
		int[] nCompData = new int[4];
		
		// Check of data length : always 4 bytes pair
		if ((inData.length % 4) != 0){
			// For example, 6 bytes cannot form whole characters and are rejected. Empty input
			// passes, yields an empty array and so an empty String.
			throw new UnsupportedEncodingException("Convert Error");
		}

		// Get storage region
		for (int i=0; i<inData.length; i+=4){
			for (int j=0; j<4; j++){
				// The & 0xff turns Java's signed byte into 0 to 255. Without it, a byte such as
				// 0xE9 would read as negative and fail the > comparisons below.
				nCompData[j] = inData[i+j]&0xff;
			}
			// The first pass only counts output bytes, so the result array can be allocated at its
			// exact size. Its thresholds match the second pass: the top byte above 3 means 6
			// bytes, the second byte above 0x1F means 5, any second byte means 4, the third byte
			// above 7 means 3, and a non-zero third byte or a last byte above 0x7F means 2.
			if (nCompData[0] > 0x03){		// 6 bytes needed
				outLen += 6;
			} else if (nCompData[1] > 0x1F) {	// 5 bytes needed
				outLen += 5;
			} else if (nCompData[1] > 0x00) {	// 4 bytes needed
				outLen += 4;
			} else if (nCompData[2] > 0x07) {	// 3 bytes needed
				outLen += 3;
			} else if (nCompData[2] > 0x00 || nCompData[3] > 0x7F) {	// 2 bytes needed
				outLen += 2;
			} else {						// 1 byte enough
				outLen += 1;
			}
		}
		
		// Buffer for return data
		byte[] univBuf = new byte[outLen];

		// The counter is reused as the write position for the second pass, which applies the same
		// branch choices and must end exactly at the counted length.
		outLen = 0;
		for (int i=0; i<inData.length; i+=4){
			for (int j=0; j<4; j++){
				nCompData[j] = inData[i+j]&0xff;
			}
			// Each branch spreads the character's bits over a lead byte and continuation bytes of
			// the form 10xxxxxx, six bits per continuation byte, taking the bits from the most
			// significant end.
			if (nCompData[0] > 0x03){		// 6 bytes needed
				univBuf[outLen++] = (byte)(0xFC|(nCompData[0] >>6));
				univBuf[outLen++] = (byte)(0x80|(nCompData[0] & 0x3F));
				univBuf[outLen++] = (byte)(0x80|(nCompData[1] >>2));
				univBuf[outLen++] = (byte)(0x80|((nCompData[1] <<4)&0x30)|(nCompData[2]>>4));
				univBuf[outLen++] = (byte)(0x80|((nCompData[2] <<2)&0x3C)|(nCompData[3]>>6));
				univBuf[outLen++] = (byte)(0x80|(nCompData[3] & 0x3F));
			} else if (nCompData[1] > 0x1F) {	// 5 bytes needed
				// This uses the signed inData[i] instead of nCompData[0], which gives the same
				// value because this branch is reached only when the first byte is at most 3.
				univBuf[outLen++] = (byte)(0xF8|inData[i]);
				univBuf[outLen++] = (byte)(0x80|(nCompData[1] >>2));
				univBuf[outLen++] = (byte)(0x80|((nCompData[1] <<4)&0x30)|(nCompData[2]>>4));
				univBuf[outLen++] = (byte)(0x80|((nCompData[2] <<2)&0x3C)|(nCompData[3]>>6));
				univBuf[outLen++] = (byte)(0x80|(nCompData[3] & 0x3F));
			} else if (nCompData[1] > 0x00) {	// 4 bytes needed
				// Example: 00 01 F6 00 gives F0, then 0x80|0x10|0x0F = 9F, then 0x80|0x18|0 = 98,
				// then 80.
				univBuf[outLen++] = (byte)(0xF0|(nCompData[1]>>2));
				univBuf[outLen++] = (byte)(0x80|((nCompData[1] <<4)&0x30)|(nCompData[2]>>4));
				univBuf[outLen++] = (byte)(0x80|((nCompData[2] <<2)&0x3C)|(nCompData[3]>>6));
				univBuf[outLen++] = (byte)(0x80|(nCompData[3] & 0x3F));
			} else if (nCompData[2] > 0x07) {	// 3 bytes needed
				// Example: 00 00 20 AC gives E0|2 = E2, then 0x80|0|2 = 82, then 0x80|0x2C = AC.
				univBuf[outLen++] = (byte)(0xE0|(nCompData[2]>>4));
				univBuf[outLen++] = (byte)(0x80|((nCompData[2] <<2)&0x3C)|(nCompData[3]>>6));
				univBuf[outLen++] = (byte)(0x80|(nCompData[3] & 0x3F));
			} else if (nCompData[2] > 0x00 || nCompData[3] > 0x7F) {	// 2 bytes needed
				// Example: 00 00 00 E9 gives C0|0|3 = C3, then 0x80|0x29 = A9.
				univBuf[outLen++] = (byte)(0xC0|((nCompData[2] <<2)&0x3C)|(nCompData[3]>>6));
				univBuf[outLen++] = (byte)(0x80|(nCompData[3] & 0x3F));
			} else {						// 1 byte enough
				// Only values up to 0x7F reach here, so the last byte is copied as is. For
				// example, 00 00 00 41 becomes 41.
				univBuf[outLen++] = (byte)(nCompData[3]);
			}
		}
		
		return univBuf;
	}
}
