/*
 * Represents an ASN.1 SET as a Vector of ASN1Object elements under universal tag 17, constructed
 * form, kept in insertion or decoded order. It follows the same pattern as ASN1Sequence but calls
 * the set variants of the encoder and decoder methods, getEncodeLengthSet, encodeSet and
 * decodeSet, so any handling particular to SET lies in those methods, not here. The value length
 * in ASN1Any is computed with BER when elements are set or added and recomputed with the chosen
 * encoder before length queries and encoding. One cursor, fIndex, serves getNextElement and
 * hasMoreElements and is never rewound.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * A class that corresponds to ASN.1 SET.
 *
 */

public class ASN1Set extends ASN1Any{

    public static final byte TAG_NUMBER               = 17;

    // Structured element list
    private Vector fElements = null;

    // record position to get a element
    private int fIndex = 0;


    /**
     * An empty set encodes as just the tag and a zero length until elements are added.
     */
    public ASN1Set() {
        super(TAG_NUMBER,ASN1Tag.TAG_STRUCTURED_ON,ASN1Tag.TAG_CLASS_UNIVERSAL);
        this.fElements = new Vector();
        setEncodeValueLength(0);
    }

    /**
    * Defines an ASN1_SET with a variable-size element list.
    *
    * @param data Vector protected by its element is ASN1Object
    * @exception IllegalArgumentException No input data give.
    * 
    */
    public ASN1Set(Vector data) {
        // Each entry is checked to be an ASN1Object before the Vector is adopted; an empty Vector
        // gives an empty set. The Vector itself is kept, not copied, so the BER length computed
        // here goes stale if the caller later edits it, until encode or getEncodedLength recompute
        // it.
        super(TAG_NUMBER,ASN1Tag.TAG_STRUCTURED_ON,ASN1Tag.TAG_CLASS_UNIVERSAL);
        if(data == null) {
            throw new IllegalArgumentException("No input data given");
        }

        //Check data
        for (int i=0; i < data.size(); i++) {
            if (!(data.elementAt(i) instanceof ASN1Object)) {
                throw new IllegalArgumentException("Illegal Element In Vector");
            }
        }
        this.fElements = data;
        ASN1Encoder workEnc = new ASN1BEREncoder();
        setEncodeValueLength(workEnc.getEncodeLengthSet(this.fElements));
    }

    /**
     * Class constructor, which decodes an ASN1_Set or ASN1_SetOf contained
     * in the binary list given as the argument and reconstitures the object.<br>
     * no restrict with structured method of using universal structured type
     *
     * @param valueList Decoded binary list for SET_OF.
     * @param decoder Reference to decoder used to decode the structured type
     * @exception ASN1DecodingException ValueList does not correspond with the
     * definition of SET_OF.
     *
     */
    public ASN1Set(byte[] valueList, ASN1Decoder decoder)
                              throws ASN1DecodingException {
        // decodeInitialize depends on the tag and value the ASN1Any constructor parsed, and checks
        // both before decoding the elements.
        super(valueList, decoder);
        decodeInitialize(decoder);
    }

    /**
     * Class constructor, which decode an ASN1_Set included in the
     * ASN1Object given as the argument and reconstitute the object.
     *
     * @param aSN1Value Instance of ASN1_Set.
     * @param decoder Reference to decoder used to decode the structured type
     * @exception ASN1DecodingException the value of the ASN1Object not
     *                                      equals the specified value.
     *
     */
    public ASN1Set(ASN1Object aSN1Value, ASN1Decoder decoder)
                      throws ASN1DecodingException {
        super(aSN1Value, decoder);
        // An implicit value carries the context tag, which the universal 17 check would reject; it
        // is rewritten to universal 17 first, keeping the constructed flag as read.
        if(aSN1Value instanceof ASN1Implicit) {
            changeTagNumber(TAG_NUMBER,getStructuredFlg(),ASN1Tag.TAG_CLASS_UNIVERSAL);
        }
        decodeInitialize(decoder);
    }

    /**
     * Returns length of encoded data of the ASN1Any. When input encoder is null,
     * it encodes using BER Encoder.
     *
     * @param encoder BER or DER Encoder
     * @return Length of the encoded data.
     * @exception IllegalArgumentException The input encoder is null.
     */
    public long getEncodedLength(ASN1Encoder encoder){
        ASN1Encoder workEnc = getUseEncoder(encoder);

        // Check the argument
        if( workEnc == null ) {
            throw new IllegalArgumentException("No encode object given");
        }

        // Recomputed with the encoder actually used, because the cached value may be a BER figure
        // or older than the current elements; super.getEncodedLength adds tag and length octets to
        // it.
        setEncodeValueLength(workEnc.getEncodeLengthSet(this.fElements));

        return(super.getEncodedLength());
    }

    /**
     * Encodes the ASN1_Set and records the obtained data to the specified
     * position of the specified byte array. The number of encoded bytes is
     * returned. When no output buffer is specified, an exception will be
     * thrown. When the buffer for output is insufficient, an exception
     * will be thrown. When input encoder is null, it encodes using BER Encoder.
     *
     * @param encoder Specified encoder for encoding.
     * @param outBuffer
     * @param offset Offset value from starting point of outBuffer.
     * @return Long value of encoded data length
     * @exception ASN1EncodingException The other error.
     * @exception IllegalArgumentException There is no specified output buffer.
     * @exception IllegalArgumentException (Offset + Encoded Length) is greater
     *                  than outBuffer size.
     */
    public long encode(ASN1Encoder encoder, byte []outBuffer, int offset)
                                                 throws ASN1EncodingException {
        ASN1Encoder workEnc = getUseEncoder(encoder);
        int currentPos = 0;
        if( workEnc == null ) {
            throw new IllegalArgumentException("No encode object given");
        }
        // Setting the value length first makes the length octets agree with what encodeSet writes;
        // currentPos sums the octets of tag, length and contents and also serves as the write
        // offset.
        setEncodeValueLength(workEnc.getEncodeLengthSet(this.fElements));

        currentPos += encodeTag(outBuffer, (offset + currentPos));
        currentPos += encodeLength(outBuffer, (offset + currentPos));
        currentPos += workEnc.encodeSet(fElements, outBuffer, offset + currentPos);

        return(currentPos);
    }

    /**
     * Adds the ASN1Object specified as the argument to the tail of Set.
     *
     * @param data A ASN1Object adding
     * @exception IllegalArgumentException == null Non-permitted arguments.
     */
    public void addElement(ASN1Object data) {
        // Check the argument
        if( data == null ) {
            throw new IllegalArgumentException("No input data given");
        }

        // Appends at the tail and recomputes the length with BER; null is rejected, duplicates are
        // not.
        this.fElements.addElement(data);
        ASN1Encoder workEnc = new ASN1BEREncoder();
        setEncodeValueLength(workEnc.getEncodeLengthSet(this.fElements));
    }

    /**
     * Returns the next ASN1Object of element list.
     *
     * @return The next ASN1Object.
     * @exception NoSuchElementException There is no next object.
     */
    public ASN1Object getNextElement() {
        if (this.fIndex >= this.fElements.size()) {
            throw new NoSuchElementException("There is no following element");
        }
        // Hands out the element at the cursor and advances it; once exhausted the cursor is never
        // reset, so later reads need elementAt or getElements.
        return ( (ASN1Object) this.fElements.elementAt(this.fIndex++));
    }

    /**
     * Returns the ASN1Object specified index position of element list.
     *
     * @return The index ASN1Object.
     * @exception NoSuchElementException There is no index object.
     */
    public ASN1Object elementAt(int index) {
        // Positional read that does not move the getNextElement cursor.
        if (index >= this.fElements.size()) {
            throw new NoSuchElementException("There is no following element");
        }
        return ( (ASN1Object) this.fElements.elementAt(index));
    }

    /**
     * Returns the number of components in this Set and SetOf.
     *
     * @return The number of components (0 if ASN1_SET or ASN1_SET_OF
     *               is not yet encoded).
     */
    public int size() {
        return this.fElements.size();
    }

    /**
     * Tests if the ASN1_SET or ASN1_SET_OF has remaining elements.
     *
     * @return <code>true</code> if and only if the ASN1_SET or ASN1_SET_OF
     *        has at least one more element to provide;
     *         <code>false</code> otherwise.
     */
    public boolean hasMoreElements() {
        if (this.size() <= this.fIndex) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Return the Elements of this Set or SetOf.
     *
     * @return The vector of Elements has subclass of ASN1Object.
     */
    public Vector getElements() {
        // The live Vector is returned, so additions through it bypass the ASN1Object check and the
        // length update in addElement; encode and getEncodedLength recompute the length.
        return this.fElements;
    }

    private void decodeInitialize(ASN1Decoder decoder)
                     throws ASN1DecodingException {
        // Accepts only universal tag 17 in constructed form, with a separate error code for each
        // failure; decodeSet then turns the value octets into the element list.
        if( !equalTag(TAG_NUMBER,ASN1Tag.TAG_CLASS_UNIVERSAL) ) {
            throw new ASN1DecodingException((short) 13);
        }

        if( !getStructuredFlg() ) {
            throw new ASN1DecodingException((short) 14);
        }

        fElements = decoder.decodeSet(getValue());
    }
}
