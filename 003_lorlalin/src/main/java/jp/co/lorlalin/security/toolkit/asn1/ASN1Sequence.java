/*
 * Holds an ASN.1 SEQUENCE as a Vector of ASN1Object elements and moves it between that form and
 * TLV bytes. A sequence is built empty and filled with addElement, wrapped around a caller's
 * Vector, or decoded from TLV bytes or an existing ASN1Object through decodeInitialize, which
 * checks the tag and splits the content into elements. getEncodedLength and encode both recompute
 * the content length from the current elements with the chosen encoder, so the length they report
 * and the bytes encode writes agree. Reading uses a cursor shared by getNextElement and
 * hasMoreElements, while elementAt and size give random access without moving it.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class provides interface to handle SEQUENCE type of ASN.1 data.<BR>
 * <BR>
 * An instance of ASN1Sequence can be generated empty, from a Vector of<BR>
 * ASN1Object elements, or from a byte array of a single SEQUENCE type of<BR>
 * TLV encoded data.<BR>
 * <BR>
 * Elements of a decoded SEQUENCE can be read in order by calling<BR>
 * getNextElement until hasMoreElements returns false.<BR>
 * 
 * @see ASN1Any
 */
public class ASN1Sequence extends ASN1Any{

    /**
     * Tag number of ASN.1 SEQUENCE type
     */
    public static final byte TAG_NUMBER = 16;
    
    /**
     * Encoder of this ASN1Sequence class
     */
    private static final ASN1BEREncoder BERENC = new ASN1BEREncoder();
    
    /**
     * Elements of sequence
     */
    private Vector fElements = null;

    /**
     * Index of the next element returned by getNextElement()
     */
    private int fIndex = 0;


    /**
     * Generates an instance of this class with empty content.<BR>
     * Tag number is set to 16 (SEQUENCE).
     */
    public ASN1Sequence(){
        // The structured flag is true and the class byte is 0, and the value length is set to
        // zero, so an empty sequence measures as having no content until addElement raises it.
        super(TAG_NUMBER, true, (byte) 0);
        fElements = new Vector();
        setEncodeValueLength(0);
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
    public ASN1Sequence(Vector inVec){
        super(TAG_NUMBER, true, (byte) 0);
        if (inVec == null){
            throw new IllegalArgumentException("No input data given");
        }
        // Every element is checked before anything is stored, so a rejected Vector leaves the
        // object without elements rather than half-initialized.
        for (int i = 0; i < inVec.size(); i++) {
            if (!(inVec.elementAt(i) instanceof ASN1Object)){
                throw new IllegalArgumentException("Illegal Element In Vector");
            }
        }
        // The caller's Vector is kept by reference, not copied, so later changes the caller makes
        // to it, or appends made by addElement, show up on both sides.
        fElements = inVec;
        // The initial value length always comes from the shared BER encoder; encode and
        // getEncodedLength replace it with their own encoder's figure.
        setEncodeValueLength(BERENC.getEncodeLengthSequence(fElements));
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
    public ASN1Sequence(byte[] inTLV, ASN1Decoder inDecoder)
        throws ASN1DecodingException
	{
        // The superclass parses the TLV first, and decodeInitialize then rejects it unless the tag
        // is SEQUENCE and the form is constructed.
        super(inTLV, inDecoder);
        decodeInitialize(inDecoder);
    }


    /**
     * Generate an instance of this class from an ASN1Object. <BR>
     * The tag number of the data is 16 (SEQUENCE).<BR>
     * An implicitly tagged object gets the SEQUENCE tag.
     *
     * @param inObj  ASN1Object of Sequence
     * @param inDecoder     decoder 
     *
     * @exception ASN1DecodingException  is thrown if<BR>
     *            <LI> the tag number of the data is not SEQUENCE
     *            <LI> the data is not a structured type 
     *            <LI> the data contains illegal encoded sequence
     */
    public ASN1Sequence(ASN1Object inObj, ASN1Decoder inDecoder)
        throws ASN1DecodingException
	{
        super(inObj, inDecoder);
        // An implicitly tagged input carries the context tag, so it is switched to SEQUENCE here,
        // before the tag check in decodeInitialize would fail on it.
        if (inObj instanceof ASN1Implicit){
            changeTagNumber(TAG_NUMBER, this.getStructuredFlg(), (byte) 0);
        }
        decodeInitialize(inDecoder);
    }


    /**
     * Gets the length of an encoded data of this instance.<BR>
     * Encoding process is same as the one of the method <Code>encode</Code>.<BR>
     * 
     * @param inEncoder the encoder
     * 
     * @return encoded length
     * 
     * @exception IllegalArgumentException is thrown
     *  if no encoder is available.
     * 
     * @see ASN1Encoder
     * @see ASN1BEREncoder
     * @see #encode(ASN1Encoder, byte[], int)
     */
    public long getEncodedLength(ASN1Encoder inEncoder){
		ASN1Encoder useEncoder = getUseEncoder(inEncoder);
		if (useEncoder == null) {
			throw new IllegalArgumentException("No encode object given");
		}
        // The stored value length is recomputed from the current elements with the encoder
        // actually in use, overriding the running total kept by addElement, so this result matches
        // what encode writes for the same encoder.
        setEncodeValueLength(useEncoder.getEncodeLengthSequence(fElements));
        return super.getEncodedLength();
    }


    /**
     * Encodes the data, and writes encoded data to the byte array beginning from offset.<BR>
     * 
     * @param inEncoder the encoder
     * @param outBuffer byte array in which the encoded binary data is written
     * @param inAt offset of outBuffer specifying the beginning position of data writting
     * 
     * @exception ASN1EncodingException  is thrown if 
     *            encoding is failed.<BR>
     * @exception IllegalArgumentException is thrown
     *  if no encoder is available.
     * 
     * @return number of byte written in output buffer
     * 
     * @see ASN1Encoder
     * @see ASN1BEREncoder
     * @see #getEncodedLength(ASN1Encoder)
     */
    public long encode(ASN1Encoder inEncoder, byte[] outBuffer, int inAt)
        throws ASN1EncodingException 
	{
		ASN1Encoder useEncoder = getUseEncoder(inEncoder);
		if (useEncoder == null) {
			throw new IllegalArgumentException("No encode object given");
		}

        // encodeLength below writes the stored value length, so that length must be refreshed for
        // this encoder before the header is written.
        setEncodeValueLength(useEncoder.getEncodeLengthSequence(fElements));

        int nOffset = 0;
        // Tag, length and content go one after another, each starting where the last ended. If the
        // tag takes 1 byte, the length 1 and the elements 10, the method returns 12. outBuffer
        // must hold getEncodedLength bytes from inAt.
        nOffset += (int) encodeTag(outBuffer, inAt + nOffset);
        nOffset += (int) encodeLength(outBuffer, inAt + nOffset);
        nOffset += (int) useEncoder.encodeSequence (fElements, outBuffer, inAt + nOffset);
        return nOffset;		
    }


    /**
     * Adds an element to the last position.<BR>
     * The length is increased by the BER encoded length of the element.<BR>
     * 
     * @param   inASN1Object  An object to be an element.<BR>
     * it must be an instance of a subclass of <Code>ASN1Object</Code><BR>
     * 
     * @exception IllegalArgumentException  is thrown if the given argument is null
     * 
     * @see ASN1Object
     */
    public void addElement(ASN1Object inASN1Object){
        if (inASN1Object == null) {
            throw new IllegalArgumentException("No input data given");        
        }
        fElements.addElement(inASN1Object);
        // The current length is read before it is raised, and if none is set yet the count starts
        // from 0. For example, a length of 6 plus an element whose BER encoding is 5 bytes gives
        // 11.
        ASN1Length asn1Len = getASN1Length();
        long nLen = 0;
        if (asn1Len != null){
            nLen = asn1Len.getLengthValue(); 
        }
        // The element is always measured with the BER encoder here, whatever encoder is later
        // passed to encode.
        nLen += inASN1Object.getEncodedLength(BERENC);
        setLength(nLen);
    }



    /**
     * Gets the next element of this sequence with invoking from the top.<BR>
     * This method raises an NoSuchElementException if there is no relative<BR>
     * sequence element.<BR>
     * 
     * @return the next ASN.1 sequence element as an ASN1Object
     * 
     * @exception <Code>NoSuchElementException</Code> is thrown<BR>
     * if there is no relative element.<BR>
     * 
     * @see ASN1Object
     */
    public ASN1Object getNextElement(){
        // fIndex advances on each call and nothing in this class resets it, so a second pass over
        // the elements has to use elementAt and size.
        if (fIndex >= fElements.size()) {
            throw new NoSuchElementException("There is no following element");
        }
        return (ASN1Object) fElements.elementAt(fIndex++);
    }


    /**
     * Gets the i-th element of this sequence.<BR>
     * This method raises an NoSuchElementException if there is no i-th<BR>
     * sequence element.<BR>
     * 
     * @param inIndex index of the element
     * 
     * @return the i-th ASN.1 sequence element as an ASN1Object
     * 
     * @exception <Code>NoSuchElementException</Code> is thrown<BR>
     * if there is no relative element.<BR>
     * 
     * @see ASN1Object
     */
    public ASN1Object elementAt(int inIndex){
        // Only the upper bound is checked here; a negative index reaches Vector.elementAt, which
        // throws ArrayIndexOutOfBoundsException instead.
        if (inIndex >= fElements.size()) {
            throw new NoSuchElementException("There is no following element");
        }
        return (ASN1Object) fElements.elementAt(inIndex);
    }


    /**
     * Gets the number of element in the SEQUENCE
     * 
     * @return the number of elements
     */
    public int size(){
        return fElements.size();
    }

    /**
     * Returns whether or not the next element of sequence exists.
     * 
     * @return true if the sequence has more elements, false if not.
     */
    public boolean hasMoreElements(){
        // Compares the shared cursor with the current size, so adding elements after the end was
        // reached makes this true again.
        if (size() <= fIndex){
            return false;
        } else {
            return true;
        }
    }


    /**
     * Gets an vector of ASN.1 sequence elements.<BR>
     * 
     * @return the vector of sequence elements.<BR>
     * Each element of this vector must be a instance<BR>
     * of a subclass of <Code>ASN1Object</Code>.<BR>
     * 
     */
    public Vector getElements(){
        // The live internal Vector is returned, so changes made through it alter this sequence
        // without updating its stored length.
        return fElements;
    }

    
    /**
     * Decode TLV 
     * 
     * @param inDecoder the decoder
	*
     * @exception ASN1DecodingException  if illegal tag or invalid structured type
     */
    private void decodeInitialize(ASN1Decoder inDecoder) throws ASN1DecodingException{
        // The tag must be number 16 with class byte 0, otherwise decoding fails with code 13. A
        // primitive encoding fails with code 14.
        if (!equalTag(TAG_NUMBER, (byte) 0)) {
            throw new ASN1DecodingException((short) 13);
        }
        if (!getStructuredFlg()) {
            throw new ASN1DecodingException((short) 14);
        }
        // The value bytes are split into element objects by the decoder, and the read cursor stays
        // at 0, so iteration starts from the first decoded element.
        fElements = inDecoder.decodeSequence(getValue());
    }
}
