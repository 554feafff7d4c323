/*
 * Represents ASN.1 UTCTime (tag 23) on top of ASN1Time, which holds the Date and its precomputed
 * value length. The constructors fix the tag to 23. Encoding writes the header from that stored
 * length and then the time through the encoder's UTCTime routine, with the same seconds flag used
 * when the length was computed.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.util.Date;

/**
 * This class provides interface to handle UTCTime data of ASN.1.<BR>
 * 
 * @see ASN1Any
 */
public class ASN1UTCTime extends ASN1Time{

    /**
     * Tag number of ASN.1 UTCTime type
     */
    public static final byte TAG_NUMBER = 23;

    /**
     * Generates an instance with specifying a Date value as value of time.<BR>
     *
     * @param inDate    time of Date type
     * 
     * @exception IllegalArgumentException is thrown if the argument is null.
     */
    public ASN1UTCTime(Date inDate){
			// A null Date throws IllegalArgumentException in ASN1Time, and the value length is
			// computed by the UTCTime rule.
			super(inDate, TAG_NUMBER);
    }

    /**
     * Generates an instance from TLV byte array of ASN.1 UTCTime<BR>
     * 
     * @param inTLV    byte array composed of tag, length and value
     * @param inDecoder    decoder 
     *
     * @exception ASN1DecodingException  is thrown if the byte 
     * array is invalid.
     */
    public ASN1UTCTime(byte[] inTLV, ASN1Decoder inDecoder)
        throws ASN1DecodingException
	{
        // Accepts only tag 23, and the decoded Date sets the value length.
        super(inTLV, inDecoder, TAG_NUMBER);
    }

    /**
     * Generate an instance of this class from an ASN1Object. <BR>
     * 
     * @param inObj  ASN1Object of UTCTime type
     * @param inDecoder     decoder 
     * 
     * @exception ASN1DecodingException  is thrown if<BR>
     *            <LI> the tag does not match
     *            <LI> the data contains illegal encoded sequence
     */
    public ASN1UTCTime(ASN1Object inObj, ASN1Decoder inDecoder)
        throws ASN1DecodingException
	{
        // An ASN1Implicit input is retagged to 23 before the tag check.
        super(inObj, inDecoder, TAG_NUMBER);
    }

    /**
     * Gets the length of an encoded data of this instance.<BR>
     * Encoding process is same as the one of the <Code>encode</Code> method.<BR> 
     * 
     * @param inEncoder the encoder
     *
     * @return encoded length
     *
     * @exception IllegalArgumentException is thrown if no encoder is available.
     * 
     * @see ASN1DEREncoder
     * @see #encode(ASN1Encoder, byte[], int)
     */
    public long getEncodedLength(ASN1Encoder inEncoder){
        // The encoder is only checked for presence. The size comes from the length ASN1Time
        // computed with the BER rules, so the result is the same whichever encoder is passed.
        ASN1Encoder useEncoder = getUseEncoder(inEncoder);
        if (useEncoder == null) {
            throw new IllegalArgumentException("No encode object given");
        }
        return super.getEncodedLength();
    }

    /**
     * Encodes the data, and writes encoded data to the byte array beginning from offset.<BR>
     * 
     * @param inEncoder the encoder
     * @param outBuffer byte array in which the encoded binary data is written
     * @param inAt offset of outBuffer specifying the beginning position of data writting
     * 
     * @exception ASN1EncodingException  is thrown if encoding fails.<BR>
     * @exception IllegalArgumentException is thrown
     *  if no encoder is available.
     *
     * @return number of byte written in output buffer
     * 
     * @see ASN1DEREncoder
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
        // Tag, length and UTCTime content are written in sequence, and their total size is
        // returned.
        nOffset += encodeTag(outBuffer, inAt + nOffset);
        nOffset += encodeLength(outBuffer, inAt + nOffset);
        // The same seconds flag used for the stored length is passed here, so the content matches
        // the length written just before.
        nOffset += useEncoder.encodeUTCTime(getTime(), outBuffer, inAt + nOffset, getOmissionSecondFlg());
        return nOffset;
    }

}
