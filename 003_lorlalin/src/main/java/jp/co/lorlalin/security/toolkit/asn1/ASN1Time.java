/*
 * Base class for the ASN.1 time types. It keeps the value as a Date and derives the encoded value
 * length from that Date, the tag number and the seconds-omission flag. Tag 23 selects the UTCTime
 * length calculation and tag 24 the GeneralizedTime one. Decoding checks the tag, reduces a
 * constructed value to a primitive one, turns the bytes into a Date and recomputes the length from
 * it. Subclasses encode using getTime and getOmissionSecondFlg.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.util.Date;

/**
 * This abstract class represents a time object.<BR>
 * <P>
 * This class is used to declare definition of methods commonly<BR>
 * required for ASN.1 class to handle date information.<BR>
 * UTCTime (tag 23) and GeneralizedTime (tag 24) are handled<BR>
 * as Date objects.<BR>
 */

public abstract class ASN1Time extends ASN1Any {

    /**
     * Date type value
     */
    private Date fTime = null;

    /**
     * Flag for handling omission of UTC Time second part
     */
    private boolean fOmissionSecondFlg = false;

    /**
     * Generates an instance of class of ASN.1 time data type<BR>
     * with initial value.<BR>
     *
     * @param inTime   time value
     * @param inTagNumber tag number
     * 
     * @exception IllegalArgumentException if the time is null or the tag number is not a time type
     */
    protected ASN1Time(Date inTime, int inTagNumber){
        // The tag must be 23 or 24, otherwise the length calculation at the end of this
        // constructor throws IllegalArgumentException.
        super(inTagNumber, false, (byte) 0);
        if (inTime == null) {
            throw new IllegalArgumentException("No input data given");
        }
        fTime = inTime;
        setEncodeValueLength(fTime, inTagNumber, fOmissionSecondFlg);
    }


    /**
     * Generates an instance of ASN.1 time data type from TLV binary data.<BR>
     * 
     * @param inTLV   byte array of tag/length/value
     * @param inDecoder    decoder
     * @param inTagNumber   tag number for the time object
     *
     * @exception ASN1DecodingException   when a decoding error occurs<BR>
     * because binary data in byte array is incorrect or other factors.
     */
    protected ASN1Time(byte[] inTLV, ASN1Decoder inDecoder, int inTagNumber)
        throws ASN1DecodingException
	{
        // The superclass parses the TLV, then decodeInitialize validates the tag and builds the
        // Date.
        super(inTLV, inDecoder);
        decodeInitialize(inDecoder, inTagNumber);
    }


    /**
     * Generates an instance of ASN.1 time data type from an ASN1Object.<BR>
     * An implicitly tagged object gets the given tag number.<BR>
     * 
     * @param inObj   ASN1Object of ASN.1 time type
     * @param inDecoder    decoder
     * @param inTagNumber   tag number for the time object
     *
     * @exception ASN1DecodingException   when a decoding error occurs<BR>
     * because binary data in byte array is incorrect or other factors.
     */
    protected ASN1Time(ASN1Object inObj, ASN1Decoder inDecoder, int inTagNumber)
        throws ASN1DecodingException
	{
        super(inObj, inDecoder);
        // An ASN1Implicit input is retagged to the given time tag so the tag check in
        // decodeInitialize accepts it.
        if (inObj instanceof ASN1Implicit){
            changeTagNumber(inTagNumber, this.getStructuredFlg(), (byte) 0);
        }
        decodeInitialize(inDecoder, inTagNumber);
    }

    /**
     * Gets the date/time value.
     * 
     * @return date/time data
     */
    public Date getTime() {
        // Returns the stored Date itself; it is null only before decoding has finished.
        return fTime;
    }

    /**
     * Gets the fOmissionSecondFlg value.
     * 
     * @return fOmissionSecondFlg value
     */
    protected boolean getOmissionSecondFlg() {
        // Subclasses pass this flag to their encoder so the bytes written match the length
        // computed with the same flag.
        return fOmissionSecondFlg;
    }


    /**
     * Decodes ASN.1 time type. <BR>
     * 
     *
     * @param inDecoder     decoder 
     * @param inTagNumber Tag number of object
     *
     * @exception ASN1DecodingException   when a decoding error occurs<BR>
     * because binary data in byte array is incorrect or other factors.
     */
    private void decodeInitialize(ASN1Decoder inDecoder, int inTagNumber) throws ASN1DecodingException{
        // The tag must equal the subclass's number with class byte 0, otherwise decoding fails
        // with code 13.
        if (!equalTag(inTagNumber, (byte) 0)) {
            throw new ASN1DecodingException((short) 13);
        }
        // A constructed value is replaced by the decoder's result for this tag, and the length and
        // flag are reset, so only one primitive value reaches decodeTime.
        if (getStructuredFlg()) {
            setValue(inDecoder.decodeStructuredString(getValue(), getTagNumber()[0]));
            setLength(getValue().length);
            setStructuredFlg(false);
        }
        // The value length is recomputed from the decoded Date with the BER rules, so the length
        // used on re-encoding follows the Date and not the bytes that were read.
        fTime = (inDecoder.decodeTime(getValue(), inTagNumber));
        setEncodeValueLength(fTime, inTagNumber, fOmissionSecondFlg);
    }


    /**
     * Calculates the encoded length of the time value and sets it.<BR>
     *
     * @param inValue time type item
     * @param inTagNumber time type tag number
     * @param inOmissionSecondFlg flag whether original data does not include "Second"
	 * 
     * @exception IllegalArgumentException is thrown if the value is null or the tag number is not a time type
     */
    private void setEncodeValueLength(Date inValue, int inTagNumber, boolean inOmissionSecondFlg){
        // Both constructors reach this method, so a null Date and an unsupported tag fail the same
        // way.
        if (inValue == null) {
            throw new IllegalArgumentException("No input data given");
        }
        long nValueLength = 0;
        ASN1BEREncoder berenc = new ASN1BEREncoder();
        // 23 and 24 are the universal UTCTime and GeneralizedTime tags; each has its own length
        // rule, and both take the same seconds flag.
        if (inTagNumber == 23){
            nValueLength = berenc.getEncodeLengthUTCTime(inValue, inOmissionSecondFlg);
        } else if (inTagNumber == 24){
            nValueLength = berenc.getEncodeLengthGeneralizedTime(inValue, inOmissionSecondFlg);
        } else {
            // Any other tag is rejected with the same message that is used for a null value.
            throw new IllegalArgumentException("No input data given");
        }
        // super is needed because this private overload has a different signature and would
        // otherwise hide the inherited setter.
        super.setEncodeValueLength(nValueLength);
    }
}
