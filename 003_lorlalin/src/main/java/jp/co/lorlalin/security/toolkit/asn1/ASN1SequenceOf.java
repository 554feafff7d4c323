/*
 * Gives SEQUENCE OF its own type while reusing ASN1Sequence completely: it uses the same tag
 * number, and every constructor hands its arguments straight to the matching ASN1Sequence
 * constructor. Decoding, iteration, element access and encoding therefore behave exactly as for a
 * SEQUENCE, and nothing here checks that the elements share one type.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.util.Vector;

/**
 * This class provides interface to handle SEQUENCE OF  type of ASN.1 data.<BR>
 * 
 * An instance of ASN1SequenceOf can be generated from a byte array of TLV format.<BR>
 * Tag number of the TLV data must be 16 (SEQUENCE).<BR>
 * <BR>
 * The constructors behave the same as the ones of ASN1Sequence.<BR>
 * 
 * @see ASN1Sequence
 */
public class ASN1SequenceOf extends ASN1Sequence{
    /**
     * Tag number of ASN.1 SEQUENCE OF type
     */
    public static final byte TAG_NUMBER = 16;

    /**
     * Generates an instance of this class with empty content.<BR>
     * Tag number is set to 16 (SEQUENCE).
     */
    public ASN1SequenceOf(){
    }

    /**
     * Generates an instance of this class from a Vector.<BR>
     * Every element of this vector needs to be set as a instance<BR>
     * of a subclass of <Code>ASN1Object</Code>.
     * 
     * @param  inVec the Vector of sequence element to be set.<BR>
     * each element needs to be a class of ASN1Object.
     * 
     * @exception <Code>IllegalArgumentException</Code> is thrown<BR>
     * if argument is null or not an instance of ASN1Object.
     */
    public ASN1SequenceOf(Vector inVec){
        // Same checks as the ASN1Sequence Vector constructor: a null Vector or any non-ASN1Object
        // element throws IllegalArgumentException, and the Vector is kept by reference.
        super(inVec);
    }

    /**
     * Generates an instance of this class from TLV byte array.<BR>
     * The tag number of TLV of the byte data is 16 (SEQUENCE).
     * 
     * @param inTLV                  byte array composed of tag, length and value
     * @param inDecoder              decoder 
     * 
     * @exception ASN1DecodingException  is thrown if<BR>
     *            <LI> the tag number of TLV byte array is not SEQUENCE
     *            <LI> tag of TLV byte array is not a structured type 
     *            <LI> byte array contains illegal encoded sequence
     */
    public ASN1SequenceOf(byte[] inTLV, ASN1Decoder inDecoder)
        throws ASN1DecodingException
	{
        // The inherited decode check accepts only tag 16 in constructed form, so SEQUENCE OF data
        // is read the same way a SEQUENCE is.
        super(inTLV, inDecoder);
    }

    /**
     * Generate an instance of this class from an ASN1Object. <BR>
     * The tag number of the data is 16 (SEQUENCE).
     *
     * @param inObj    ASN1Object of Sequence
     * @param inDecoder     decoder 
     *
     * @exception ASN1DecodingException  is thrown if<BR>
     *            <LI> the tag number of the data is not SEQUENCE
     *            <LI> the data is not a structured type 
     *            <LI> the data contains illegal encoded sequence
     */
    public ASN1SequenceOf(ASN1Object inObj, ASN1Decoder inDecoder)
        throws ASN1DecodingException
	{
        // An ASN1Implicit input is retagged to 16 by the superclass before its tag check, as for
        // ASN1Sequence.
        super(inObj, inDecoder);
    }
}
