/*
 * Base class for the ASN.1 string types: it holds the raw content bytes and leaves the conversion
 * to a Java String to subclasses through getString. The value comes from a byte array, from
 * setStringByte after a tag-only constructor, or from decoding, where decodeInitialize checks the
 * tag, reduces a constructed encoding to one primitive value and extracts the bytes. Encoding
 * writes tag, length and the stored bytes; the length used is the value length set when the bytes
 * were stored or decoded.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.io.UnsupportedEncodingException;

/**
 * This class implements internal interface to handle <Code>ASN.1 String</Code>
 * object types.
 * 
 * <P>
 * An instance of a subclass of this class can be generated from a byte array<BR>
 * of the string value or from TLV encoded data.<BR>
 * Subclasses override getString to convert the byte value to a String.<BR>
 */

public abstract class ASN1String extends ASN1Any {

    /**
     * Standard character set name in JVM 
     */
    public static final String CHAR_SET = "US-ASCII";

    /**
     * byte type value
     */
    private byte[] fByteValue = null;

    /**
     * Generates an instance without a value with specifying the tag number.<BR>
     * This constructor is used by constructors of subclasses.
     * 
     * @param inTagNumber tag number
     */
    protected ASN1String(int inTagNumber){
        // Tag-only construction leaves fByteValue null. Subclasses that accept a String call
        // setStringByte right after this to set both the bytes and the length.
        super(inTagNumber, false, (byte) 0);
    }

    /**
     * Generates an instance with specifying a value by byte array and tag number<BR>
     * of  universal tag.<BR>
     * 
     * @param inByteData byte array of ASN.1 string data
     * @param inTagNumber tag number
     *
     * @exception IllegalArgumentException  is thrown if argument is null
     */
    protected ASN1String(byte[] inByteData, int inTagNumber){
        super(inTagNumber, false, (byte) 0);
        if (inByteData == null) {
            throw new IllegalArgumentException("No input data given");
        }
        // The array is stored by reference, not copied, and its BER string length becomes the
        // value length used later by encodeLength.
        fByteValue = inByteData;
        ASN1BEREncoder encoder = new ASN1BEREncoder();
        setEncodeValueLength(encoder.getEncodeLengthString(fByteValue));
    }


    /**
     * Generates an instance from TLV byte array of ASN.1 string type with tag number information.<BR>
     * 
     * @param inTLV                  byte array composed of tag, length and value
     * @param inDecoder              decoder 
     * @param inTagNumber            tag number for string type
     *
     * @exception ASN1DecodingException  is thrown if the byte array <BR>
     *            is invalid.
     */
    protected ASN1String(byte[] inTLV, ASN1Decoder inDecoder, int inTagNumber)
        throws ASN1DecodingException
	{
        // The superclass parses the TLV, then decodeInitialize checks the tag against the
        // subclass's number and extracts the content bytes.
        super(inTLV, inDecoder);
        decodeInitialize(inDecoder, inTagNumber);
    }


    /**
     * Generate an instance of this class from an ASN1Object. <BR>
     * An implicitly tagged object gets the given tag number.<BR>
     * 
     * @param inObj  ASN1Object of String
     * @param inDecoder     decoder 
     * @param inTagNumber tag number
     *
     * @exception ASN1DecodingException  is thrown if<BR>
     *            <LI> the tag number of the data does not match the argument
     *            <LI> the data contains illegal encoded sequence
     */
    protected ASN1String(ASN1Object inObj, ASN1Decoder inDecoder, int inTagNumber)
        throws ASN1DecodingException
	{
        super(inObj, inDecoder);
        // An implicitly tagged input is retagged to the subclass's universal number first, so the
        // tag check in decodeInitialize accepts it.
        if (inObj instanceof ASN1Implicit){
            changeTagNumber(inTagNumber, this.getStructuredFlg(), (byte) 0);
        }
        decodeInitialize(inDecoder, inTagNumber);
    }


    /**
     * Constructor with a string value, which is not supported by this class.
     * 
     * @param inStringData java String type data of ASN.1 string type
     *
     * @exception UnsupportedEncodingException is always thrown.
     */
    protected ASN1String(String inStringData) throws UnsupportedEncodingException{
        // Always throws. Subclasses without a character mapping, such as ASN1UniversalString,
        // route their String constructor here.
        throw new UnsupportedEncodingException("UnSupported");
    }

    /**
     * Gets byte array of byte type value.
     * 
     * @return value byte array of given byte type value
     */
    public byte[] getBytes(){
        // Returns the stored array itself, not a copy. It is null for an instance built only with
        // a tag number whose bytes were never set.
        return fByteValue;
    }


    /**
     * Acquire a string type after converting from byte array to string type. 
     * This class does not support the conversion.<BR>
     * Override process is required in subclass.
     * 
     * @return string type acquired from byte type
     * 
     * @exception java.io.UnsupportedEncodingException is always thrown by this class.  
     */
    public String getString() throws java.io.UnsupportedEncodingException{
        // The default always throws, so getNumberOfCharacters works only in subclasses that
        // override this.
        throw new UnsupportedEncodingException("UnSupported");
    }

    /**
     * Gets the length of an encoded data of this instance.<BR>
     * Encoding process is same as the one of the <Code>encode</Code> method. <BR>
     * 
     * @param inEncoder the encoder
     *
     * @return encoded length
     *
     * @exception IllegalArgumentException is thrown if no encoder is available. 
     * 
     * @see ASN1Encoder
     * @see ASN1BEREncoder
     * @see #encode(ASN1Encoder, byte[], int)
     */
    public long getEncodedLength(ASN1Encoder inEncoder){
		// The encoder is only checked for presence. The length comes from the value length set
		// when the bytes were stored or decoded, so it is the same whichever encoder is passed.
		ASN1Encoder useEncoder = getUseEncoder(inEncoder);
		if (useEncoder == null) {
			throw new IllegalArgumentException("No encode object given");
		}
        return super.getEncodedLength();
    }

    /**
     * Encodes the data, and writes encoded data to the byte array from of offset.<BR>
     * 
     * @param inEncoder the encoder
     * @param outBuffer byte array in which the encoded binary data is written
     * @param inAt offset of outBuffer specifying the beginning position of data writting
     * 
     * @exception ASN1EncodingException is thrown if encoding fails.
     * @exception IllegalArgumentException is thrown
     *  if no encoder is available.
     * 
     * @return number of byte written in output buffer
     * @see #getEncodedLength(ASN1Encoder)
     */
    public long encode(ASN1Encoder inEncoder, byte[] outBuffer, int inAt)
        throws ASN1EncodingException
    {
		ASN1Encoder useEncoder = getUseEncoder(inEncoder);
		if (useEncoder == null) {
			throw new IllegalArgumentException("No encode object given");
		}

        int nOffset = 0;
        // Tag, length and content bytes are written one after another, and the sum of their sizes
        // is returned.
        nOffset += encodeTag(outBuffer, inAt + nOffset);
        nOffset += encodeLength(outBuffer, inAt + nOffset);
        nOffset += useEncoder.encodeString(fByteValue, outBuffer, inAt + nOffset);
        return nOffset;
    }    


    /**
     * Acquires the number of character of ASN.1 string.
     * 
     * @return number of character of ASN1String
     * 
     * @exception java.io.UnsupportedEncodingException is thrown if the conversion fails.  
     */
    public int getNumberOfCharacters() throws java.io.UnsupportedEncodingException{
        // Counts the Java chars of the decoded text, not the bytes. For example, the UTF-8 bytes
        // C3 A9 decode to one char while the content is two bytes long.
        return getString().length();
    }


    /**
     * Sets the string type data of ASN.1 with byte type.
     * 
     * @param inValue byte value of the string data
     * 
     * @exception IllegalArgumentException  is thrown if inValue is null.
     */
    protected void setStringByte(byte[] inValue){
        if (inValue == null) {
            throw new IllegalArgumentException("No input data given");
        }
        // Replaces the bytes by reference and recomputes the BER value length, so a later encode
        // writes a header that matches the new content.
        fByteValue = inValue;
        ASN1BEREncoder encoder = new ASN1BEREncoder();
        setEncodeValueLength(encoder.getEncodeLengthString(fByteValue));    
    }

    
    /**
     * Decode TLV 
     * 
     * @param inDecoder the decoder
     * @param inTagNumber tag number for string type
     *
     * @exception ASN1DecodingException  if the tag does not match or decoding fails
     */
    private void decodeInitialize(ASN1Decoder inDecoder, int inTagNumber) throws ASN1DecodingException{
        // The tag must equal the subclass's number with class byte 0, otherwise decoding fails
        // with code 13.
        if (!equalTag(inTagNumber, (byte) 0)) {
            throw new ASN1DecodingException((short) 13);
        }
        // A constructed encoding is replaced by the decoder's result for this tag. The length and
        // structured flag are then reset to describe that single primitive value, so re-encoding
        // writes a primitive TLV.
        if (getStructuredFlg()) {
            setValue(inDecoder.decodeStructuredString(getValue(), getTagNumber()[0]));
            setLength(getValue().length);
            setStructuredFlg(false);
        }
        // Runs for both forms, after any constructed value has already been reduced to one
        // primitive value.
        fByteValue = inDecoder.decodeString(getValue());
    }
}
