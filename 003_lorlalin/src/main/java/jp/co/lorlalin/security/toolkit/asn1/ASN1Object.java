/*
 * Holds one ASN.1 tag-length-value element as an ASN1Tag, an ASN1Length and the raw value bytes,
 * and supplies the decoding and TLV assembly that the typed subclasses build on. Decoding runs
 * analyze, then checkUndefineLength, then ASN1Length, then valueAnalyze, and counts the source
 * bytes it consumes in fDecodeBytes. The whole-array constructor checks that count against the
 * input length, and the indefinite-length loop uses it to step over nested elements. Encoding is
 * left to subclasses: encode(ASN1Encoder) sizes a buffer with getEncodedLength(ASN1Encoder) and
 * fills it through encode(encoder, buffer, offset), and both of these only throw here. Subclasses
 * set the length with setEncodeValueLength or setLength and then write the header with encodeTag
 * and encodeLength. A default encoder set with setEncoder takes precedence over the encoder passed
 * to each call.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base class of the ASN.1 objects.<p/>
 * It should not be used by itself. (Because 'encode' is not implemented here)<p/>
 * The data acquired by the 'getValue' function etc may be
 * different from the data that was decoded.<p/>
 * After decoding once, the data contents may become different.
 */
public class ASN1Object {
	
    //-------------------------------------------------------------------------
    //private instance field.
    //-------------------------------------------------------------------------
    
    /* The tag fields. */
    private ASN1Tag fTag = null;
    
    /* The length field. */
    private ASN1Length fLength = null;
    
    /* The Value field. */
    private byte[] fValue = null;
    
    /* The default encoder.*/
    private ASN1Encoder fDefalutEncoder = null;
    
    /* Length to decode.*/
    private long fDecodeBytes = 0;
        
    /* For Decoder. */
    private static final ASN1BEREncoder BERENC = new ASN1BEREncoder();
    
    /* When the acquisition of fTag is a failure. */
    private static final String ERRMSG_NULL_TAG_FIELD = "Tag Field is null";
    
    /* When the acquisition of fLength is a failure. */
    private static final String ERRMSG_NULL_LENGTH_FIELD = "Length Field is null";
    
    /* Used, when null is passed. */
    private static final String ERRMSG_NULL_DECODER = "Decoder is null";
    
    //-------------------------------------------------------------------------
    //protected instance constructor.
    //-------------------------------------------------------------------------
    
    /**
     * The default constructor. <p/>
     */
    protected ASN1Object(){
    }
    
    /**
     * The constructor.<p/>
     * You can use it only if you are inherits ASN1Object.
     * It create the object that has the specified Tag information.<br/>
     * If only Tag field was constructed, the various functions cannot 
     * use it unless it appended the data.
     *
     * @param inTagNumber                   [IN] The value of TagField (Byte).
     * @param inStructuredFlag              [IN] Structured Flag.
     * @param inClassId                     [IN] The class ID of setting object/tag.
     */
    protected ASN1Object(byte[] inTagNumber, boolean inStructuredFlag, byte inClassId){
        super();
        
        // Only the tag is set here, so fLength and fValue stay null, and getLength throws until a
        // subclass supplies a length. For the same reason getTLV takes its encode fallback instead
        // of assembling the TLV from the fields.
        fTag = new ASN1Tag(inTagNumber, inStructuredFlag, inClassId);
    }
    
    /** 
     * The constructor.<p/>
     * You can use it only if you are inherits ASN1Object. 
     * It create the object that has the specified Tag information.<br/>
     * If only Tag field was constructed, the various functions cannot 
     * use it unless it appended the data.
     *
     * @param inTagNumber                   [IN] The value of TagField (int).
     * @param inStructuredFlag              [IN] Structured Flag.
     * @param inClassId                     [IN] The class ID of setting object/tag.
     */
    protected ASN1Object(int inTagNumber, boolean inStructuredFlag, byte inClassId){
        super();
        
        /* 
         * Note:
         * If the value for the most significant byte (MSB) is '0' it has to remove first '0'.
         * exp) TagNumber = '2' -> {0x00, 0x02} -> it has to remove first '0'.
         */
        byte[] bTemp = ASN1Util.integerToByteArray(inTagNumber);
        // Holds the tag number bytes given to ASN1Tag, either the trimmed copy or the original
        // array.
        byte[] bTagNumber = null;
        
        // At most one leading zero byte is removed. A one-byte array is kept as is, so tag number
        // 0 still passes the single byte {0x00}.
        if((bTemp[0] == 0x00) && (bTemp.length != 1)){
            /* Copy from the second byte. */
            bTagNumber = new byte[bTemp.length -1];
            
            System.arraycopy(bTemp, 1, bTagNumber, 0, bTagNumber.length);
        }else{
            bTagNumber = bTemp;
        }
        
        fTag = new ASN1Tag(bTagNumber, inStructuredFlag, inClassId);
    }
    
    /**
     * The constructor.<p/>
     * You can use it only if you are inherits ASN1Object. 
     * 
     * @param inTLV                         [IN] Under the data structure for [T] [L] [V] code.
     * @param inDecoder                     [IN] Decode class.
     * @throws ASN1DecodingException                    Occurs when there is an error in the decoding.    
     */
    protected ASN1Object(byte[] inTLV, ASN1Decoder inDecoder)
        throws ASN1DecodingException{
        // Parsing starts at offset 0, and analyze sets fDecodeBytes to the full size of the first
        // element found.
        this(inTLV,0,inDecoder);

        // レングス長とデコード長が同じでない場合は、不要なデータが指定された場合とする。
        if (this.getDecodedLength() != inTLV.length) {
	        // For example, a 5-byte element followed by 1 extra byte gives a decoded length of 5
	        // against an array length of 6, which is rejected with code 4. Code 4 is also the code
	        // analyze uses for truncated input.
	        throw new ASN1DecodingException((short) 4);
        }
        
    }
    
    /**
     * The constructor.<p/>
     * You can use it only if you are inherits ASN1Object. 
     * 
     * @param inTLV                         [IN] Under the data structure for [T] [L] [V] code.
     * @param inOffset                      [IN] Start Index of analyze object.
     * @param inDecoder                     [IN] Decode class.
     * @throws ASN1DecodingException                    Occurs when there is an error in the decoding
     */
    protected ASN1Object(byte[] inTLV, int inOffset, ASN1Decoder inDecoder)
    	throws ASN1DecodingException {
        super();
        // analyze fills fTag, fLength, fValue and fDecodeBytes, and throws before the object is
        // usable if any of these steps fails.
        analyze(inTLV, inOffset, inDecoder);
    }

     /** The constructor.<p/>
     * 
     * <br> ・In the case of ASN1Explicit or ASN1Implicit, it takes the contained object,
     * encodes it and initializes this object from the obtained encoding data. <br>
     *
     * <br> ・Otherwise it encodes the given object and initializes this object from that data. <p/>
     * 
     * You can use it only if you are inherits ASN1Object.
     * @param inObj                         [IN] ASN1Object object.
     * @param inDecoder                     [IN] Decode class.
     * @throws ASN1DecodingException                    Occurs when there is an error in the decoding
     */
    protected ASN1Object(ASN1Object inObj, ASN1Decoder inDecoder)
        throws ASN1DecodingException{
        // The source object is re-encoded and parsed from offset 0 of its own encoding.
        this(inObj,0,inDecoder);            
    }
    
    /** The constructor.<p/>
     * 
     * <br> ・In the case of ASN1Explicit or ASN1Implicit, it takes the contained object,
     * encodes it and initializes this object from the obtained encoding data. <br>
     *
     * <br> ・Otherwise it encodes the given object and initializes this object from that data. <p/>
     * 
     * You can use it only if you are inherits ASN1Object.
     * @param inObj                         [IN] ASN1Object object.
     * @param inOffset                      [IN] Start Index of analyze object.
     * @param inDecoder                     [IN] Decode class.
     * @throws ASN1DecodingException                    Occurs when there is an error in the decoding
     */
    protected ASN1Object(ASN1Object inObj,int inOffset, ASN1Decoder inDecoder)
    	throws ASN1DecodingException {
        super();

        // Rejected before encoding, so a null source never reaches the encoder.
        if (inObj == null) {
            throw new NullPointerException("No input data given");
        }
        
        // The source is always re-encoded with the shared BER encoder. inDecoder only governs how
        // the resulting bytes are parsed.
        ASN1BEREncoder berEnc = BERENC;        
        byte[] args;

        // ASN1Explicitインスタンスの場合は、encode()メソッドを呼び出さず、
        // ゲットしたオブジェクトにencode()メソッドを行う。構造型フラグは変更しない。
        if (inObj instanceof ASN1Explicit) {
            
            // For an explicit wrapper, only the wrapped object is encoded, so the parsed tag is
            // the inner object's tag and the wrapper's own tag is not part of the bytes.
            ASN1Explicit exp = (ASN1Explicit) inObj;

            try {
                args = exp.getObject().encode(berEnc);
                analyze(args, inOffset, inDecoder);
            } catch(ASN1EncodingException ex) {
                ASN1DecodingException ee = 
                	new ASN1DecodingException("Acquisition of Encoding data went wrong");

                // The encoding failure is chained as the cause, so callers handle one decoding
                // exception type while keeping the original error.
                ee.initCause(ex);
                throw ee;
            }
        // ASN1Implicitインスタンスの場合も、ゲットしたオブジェクトにencode()メソッドを行う。
        } else if (inObj instanceof ASN1Implicit) {
            // As with the explicit case, the contained object is encoded. Subclasses such as
            // ASN1OctetString then overwrite the resulting tag when the source was implicit.
            ASN1Implicit imp = (ASN1Implicit) inObj;
            
            try {
                args = imp.getObject().encode(berEnc);
                analyze(args, inOffset, inDecoder);
            } catch(ASN1EncodingException ex) {
                ASN1DecodingException ee = 
                	new ASN1DecodingException("Acquisition of Encoding data went wrong");

                ee.initCause(ex);
                throw ee;
            }
        } else {
            try {
                // Plain objects go through their own (virtual) encode(ASN1Encoder), so the
                // subclass decides the bytes that get parsed.
                args = inObj.encode(berEnc);
                analyze(args, inOffset, inDecoder);
            } catch(ASN1EncodingException ex) {
                ASN1DecodingException ee = 
                	new ASN1DecodingException("Acquisition of Encoding data went wrong");

                ee.initCause(ex);
                throw ee;
            }
        }                
    }
    
   /** It is configured to allow the changes in the tag number.<p/>
    *
    * @param inTagNumber                    [IN] The value of TagField (Byte).
    * @param inStructuredFlag              [IN] Structured Flag.
    * @param inClassId                     [IN] The class ID of setting object/tag.
    */
    protected void changeTagNumber(byte[] inTagNumber, boolean inStructuredFlag, byte inClassId){
        
        // Replaces the whole tag. The length and value are left untouched.
        fTag = new ASN1Tag(inTagNumber, inStructuredFlag, inClassId);
    }
    
   /** It is configured to allow the changes in the tag number.<p/>
    *
    * @param inTagNumber                    [IN] The value of TagField (int).
    * @param inStructuredFlag              [IN] Structured Flag.
    * @param inClassId                     [IN] The class ID of setting object/tag.
    */
    protected void changeTagNumber(int inTagNumber, boolean inStructuredFlag, byte inClassId){
        
        // The integerToByteArray result is passed to ASN1Tag as is, without the leading-zero
        // trimming done in the int constructor.
        fTag = new ASN1Tag(ASN1Util.integerToByteArray(inTagNumber), inStructuredFlag, inClassId);
    }
    
    
    /** It is configured to allow the changes in the value field.<p/>
	 * 
     * @param inValue                   [IN] The Value field.
     */
    protected void setValue(byte[] inValue) {
        // A null value is rejected with IllegalStateException, not IllegalArgumentException.
        if (inValue == null) {
            throw new IllegalStateException("No input data given");
        }
        // The array is stored by reference and the length is not updated, so callers that change
        // the value size must also call setLength (ASN1OctetString does this).
        fValue = inValue;
    }
    
	/**
	 * Sets the structured flag of the object. </p>
	 *
	 * @param inStructuredFlg   [IN] structured flag.
	 */

	protected void setStructuredFlg(boolean inStructuredFlg){

		// Changes the flag on the existing tag in place, so a tag must already exist.
		if (fTag == null) {
			throw new IllegalStateException(ERRMSG_NULL_TAG_FIELD);
		}
		fTag.setStructuredFlg(inStructuredFlg);
	}
    /**
     * The reference Tag number to the object. <p/>
     *
     * @return The tagNumber.
     */
    public byte[] getTagNumber(){
        
        // All tag accessors throw IllegalStateException while no tag has been set, for example
        // after the default constructor.
        if (fTag == null) {
            throw new IllegalStateException(ERRMSG_NULL_TAG_FIELD);
        }
        
        return fTag.getTagNumber();
    }

    /**
     * The reference Length value to the object. <p/>
     *
     * @return The lengthValue.
     */
    public long getLength() {
        // The length stays null until decoding, setLength or setEncodeValueLength creates it.
        if (fLength == null) {
            throw new IllegalStateException(ERRMSG_NULL_LENGTH_FIELD);
        }
        return fLength.getLengthValue();
    }
    
    /**
     * The reference Value to the object. <p/>
     *
     * @return The Value.
     */
    public byte[] getValue(){
        
        // Returns the internal array without copying. It is null for an object that was only given
        // a tag.
        return fValue;
    }

    /**
     * The reference T[L][V] Data to the object. <p/>
     *
     * If Length or Value is not set, the object is encoded with BER.
     *
     * @return The value.
     */
    public byte[] getTLV(){
        if (fTag == null) {
            throw new IllegalStateException(ERRMSG_NULL_TAG_FIELD);
        }
        
        // Objects built from plain values usually have a length but no stored value. For them the
        // TLV comes from BER-encoding through the subclass's encode, and an encoding failure
        // becomes an IllegalStateException.
        if (fLength == null || fValue == null) {
        	try {
				return encode(BERENC);
			} catch (ASN1EncodingException ex) {
				IllegalStateException ee = new IllegalStateException("Can not encoding");
				ee.initCause(ex);
				throw ee;
			}
        }
        
        // Otherwise the stored fields are concatenated as tag bytes, length bytes and value bytes.
        // For example, a 1-byte tag, a 1-byte length field and a 3-byte value give a 5-byte array.
        int nTagLength = (int)fTag.getTagFieldLength();
        int nLenLength = (int)fLength.getLengthFieldLength();
        
        byte[] ret = new byte[nTagLength + nLenLength + fValue.length];
        
        int nOffset = 0;
    
        System.arraycopy(fTag.getTagFieldByte(), 0, ret, nOffset, nTagLength);
        nOffset += nTagLength;

        System.arraycopy(fLength.getLengthFieldByte(), 0, ret, nOffset, nLenLength);
        nOffset += nLenLength;
        
        if (fValue != null) {           
            System.arraycopy(fValue, 0, ret, nOffset, fValue.length);
        }
        
        return ret;
    }

    
    /**
     * The reference structured to the object. <p/>
     *
     * @return The judgment of referenced structured.
     */
    public boolean getStructuredFlg(){
        
        if (fTag == null) {
            throw new IllegalStateException(ERRMSG_NULL_TAG_FIELD);
        }
        return fTag.getStructuredFlg();
    }
    
    /**
     * The reference Tag class to the object. <p/>
     *
     * @return The Tag Class.
     */
    public byte getTagClass() {
        
        if (fTag == null) {
            throw new IllegalStateException(ERRMSG_NULL_TAG_FIELD);
        }

        return fTag.getClassId();
    }
    
    /**
     * The function of equal tag.<p/>
     *
     * @param inTagNumber     [IN] The value of TagField (Int).
     * @param inTagClass      [IN] The class ID.
     * @return true:equal, false:not equal.
     */
    public boolean equalTag(int inTagNumber, byte inTagClass) {
        
        // The comparison rule, including how class and number are matched, is that of
        // ASN1Tag.equalTag.
        if (fTag == null) {
            throw new IllegalStateException(ERRMSG_NULL_TAG_FIELD);
        }
        
        return fTag.equalTag(inTagNumber, inTagClass);
    }
    
    /**
     * The function of equal tag.<p/>
     *
     * @param inTagNumber     [IN] The value of TagField (Byte).
     * @param inTagClass      [IN] The class ID.
     * @return true:equal, false:not equal.
     */    
    public boolean equalTag(byte[] inTagNumber, byte inTagClass) {
        
        if (fTag == null) {
            throw new IllegalStateException(ERRMSG_NULL_TAG_FIELD);
        }
        
        return fTag.equalTag(inTagNumber, inTagClass);
    }
    
    /**
     * The function of equal TagNumber.<p/>
     *
     * @param inTagNumber       [IN] Tag number.(Int)
     * @return true:equal, false:not equal.
     */    
    public boolean equalTagNumber(int inTagNumber){
        
        // Compares only the tag number and ignores the class.
        if (fTag == null) {
            throw new IllegalStateException(ERRMSG_NULL_TAG_FIELD);
        }
        
        return fTag.equalTagNumber(inTagNumber);
    }
    
    /**
     * The function of equal TagNumber.<p/>
     *
     * @param inTagNumber       [IN] Tag number.(Byte)
     * @return true:equal, false:not equal.
     */    
    public boolean equalTagNumber(byte[] inTagNumber){
        
        if (fTag == null) {
            throw new IllegalStateException(ERRMSG_NULL_TAG_FIELD);
        }
        
        return fTag.equalTagNumber(inTagNumber);
    }
    
    /** 
     * The function that is encoded by the Encoder of argument. <p/>
     *
     * @param inEncoder     [IN] It is used for the Encoding. 
     * @return The new byte array value.
     * @throws ASN1EncodingException Occurs when there is an error in the encoding.
     */    
    public byte[] encode(ASN1Encoder inEncoder) throws ASN1EncodingException {
        
        // When a default encoder is set, it replaces inEncoder.
        ASN1Encoder useEncoder = getUseEncoder(inEncoder);
        
        // This happens only when both the default encoder and inEncoder are null.
        if (useEncoder == null) {
            throw new IllegalArgumentException("No encode object given");
        }
        
        // The buffer size comes from getEncodedLength(inEncoder), which subclasses override. For
        // example, ASN1OctetString with 3 value bytes reports 1 + 1 + 3 = 5.
        byte[] ret = new byte[(int)(getEncodedLength(inEncoder))];
        
        // The byte count returned by the fill call is not checked, so the buffer is returned as
        // sized above.
        encode(useEncoder, ret, 0);

        return ret;
    }
    
    /**
     * The function performs encoding. Not supported in this class.
     * 
     * @param inEncoder           [IN]    Encoder (BER, DER, CER)
     * @param outBuffer           [INOUT] Output buffer Array
     * @param outOffset           [IN]    Storage start index of output buffer Array
     * @return  The length of storage data.
     * @throws ASN1EncodingException            Always, in this class.
     */
    public long encode(ASN1Encoder inEncoder, byte[] outBuffer, int outOffset)
    	throws ASN1EncodingException {
        
        // Every concrete subclass must override both this method and getEncodedLength(ASN1Encoder)
        // before encode(ASN1Encoder) can work.
        throw new ASN1EncodingException("UnSupported");
    }

    /**
     * The function that the length is acquired in which the decoding was done in the InputStream.<p/>
     *
     * The values mark this time in the inStream.<br> 
     * The mark location used after calculation went back again.
     *
     * @param inStream      [IN] InputStream (data to calculate the length to decode. 
     * @return The length to decode from the inStream.
     * @throws IOException Occurs when there is an error in reading the stream.
     */
    public static int getDecodedLength(InputStream inStream)
        throws IOException{
        
        // mark move and to analyze can be done.
        if (inStream.markSupported()) {
            
            /* Mark with the maximum read limit. */
            inStream.mark(Integer.MAX_VALUE);
            
            /* Because long form can be constructed, it sets to int. */
            int bTemp = 0x00;
            // Second byte of the pair checked for the 0x00,0x00 end-of-contents marker.
            int bTempLast = 0x00;
            // nRet is the result. nReadCnt counts the header bytes read and, in indefinite form,
            // also the sizes of the nested elements measured so far.
            int nRet = 0x00;
            int nReadCnt = 0x00;
            byte[] buffer;
            
            /* Read the first byte (TAGNUMBER) */
            bTemp = (byte)inStream.read();
            // Counts the first tag byte.
            nReadCnt++;
            
            /* Error(-1) Check*/
            if(bTemp == -1){
                return -1;
            }
            
            /* Reading other data, when TagNumber is long form. */
            if((bTemp&0x1f) == 0x1f){
                /* Loop while the byte has bit [0x80] set.*/
                do{
                    // Low five bits all set means the tag number continues in following bytes
                    // while bit 0x80 is set. For example, 0x1F 0x81 0x05 reads two more bytes and
                    // leaves nReadCnt at 3.
                    bTemp = (byte)inStream.read();
                    
                    /* Error(-1) Check*/
                    if(bTemp == -1){
                        return -1;
                    }
                    nReadCnt++;
                }while((bTemp&0x80) == 0x80);
            }
            
            /* Read the length. */
            bTemp = (byte)inStream.read();
            
            /* Error(-1) Check*/
            if(bTemp == -1){
                return -1;
            }
            // nReadCnt now covers the tag bytes plus the first length byte. In short form the
            // result is that byte plus nReadCnt, so 0x04 0x03 gives 3 + 2 = 5.
            nReadCnt++;
            
            /* Is [1000 0000b]? */
            if ((bTemp & 0x80) != 0x80) {
                /*
                 * If it use NOT long format. 
                 * Then intValue to be saved will be 0 or more, it proceeds in simple addition.
                 */
                nRet=bTemp+nReadCnt;
                
                /* Error(-1) Check*/
                if(bTemp == -1){
                    return -1;
                }
                
            } else {
                
                /* 
                 * Value to mask the most significant bit. 
                 */        
                bTemp &= 0x7f;
                
                /* Undefined length: the elements are measured one by one until 0x00,0x00 appears. */
                if (bTemp == 0x0) {
                    // Each pass rewinds to the mark, skips everything counted so far, copies the
                    // rest into memory and measures the next nested element. The end-of-contents
                    // pair is measured too, as tag 0x00 with length 0, giving 2. For example, 0x30
                    // 0x80 | 0x04 0x01 0xAA | 0x00 0x00 gives 2 + 3 + 2 = 7.
                    do {
                        // The mark was set on entry, so reset always returns to the start of this
                        // element before skipping.
                        inStream.reset();
                        /*After reading the tag and length, it proceeds to the analysis of the following data.*/
                        inStream.skip(nReadCnt);
                        
                        // 2048 is only the chunk size for copying; the whole remainder of the
                        // stream is copied on every pass.
                        int nReadByte = 2048;
                        int j = 0;
                        buffer = new byte[nReadByte];
                        
                        /* As there is a possibility in recursively, it use Array of Byte. */
                        ByteArrayOutputStream baos = new ByteArrayOutputStream(nReadByte);
                        while((j = inStream.read(buffer, 0, buffer.length)) != -1){
                            baos.write(buffer, 0, j);
                        }
                        
                        ByteArrayInputStream changeInStream = 
                                    new ByteArrayInputStream(baos.toByteArray());
                        
                        // The recursion measures one element from the start of the copy and resets
                        // the copy to its start. Nested indefinite-length elements are handled the
                        // same way.
                        long elementSize = getDecodedLength(changeInStream);
                        
                        /* Error(-1) Check */
                        if (elementSize <= 0) {
                            // A non-positive size, including a -1 from the recursion, ends the
                            // measurement with -1.
                            return -1;
                        }
                        
                        // The sum is done in long so that a total above Integer.MAX_VALUE returns
                        // -1 instead of wrapping.
                        long lReadCnt = (long) nReadCnt + elementSize;
                        if (lReadCnt > Integer.MAX_VALUE) {
                            return -1;
                        }
                        nReadCnt = (int) lReadCnt;
                        
                        // Peeks at the first two bytes of the element just measured, then resets
                        // the copy. The loop ends once that element was the 0x00,0x00 pair.
                        changeInStream.mark(2);
                        
                        bTemp = (byte)changeInStream.read();
                        if(bTemp == -1){
                            return -1;
                        }
                        
                        bTempLast = (byte)changeInStream.read();
                        if(bTempLast == -1){
                            return -1;
                        }
                        changeInStream.reset();
                        
                        /* 
						 * When 0x00,0x00 tagfield appears in a row, 
						 * this field was the final data. */                
                    }while (!(bTemp == 0x00 && bTempLast == 0x00));
                    // Covers the header, every nested element and the end-of-contents pair.
                    nRet = nReadCnt;
                } else {
                    
                    /*
                     * In the definite long form, 
                     * the following bytes hold the length value.
                     */
                    
                    byte[] lenByte = new byte[bTemp];
                    
                    // In long definite form, the low seven bits give how many length bytes follow.
                    // For example, 0x04 0x82 0x01 0x00 gives nReadCnt 4 and length 256, for a
                    // total of 260.
                    int i;   /* For Loop */
                    for(i = 0; i < lenByte.length; i++){
                        // The length bytes are read one at a time, and a short read returns -1.
                        int nRead = inStream.read(lenByte, i, 1);
                        
                        /* Error(-1) Check*/
                        if (nRead != 1) {
                            return -1;
                        }
                        nReadCnt += nRead;
                    }
                    
                    // Computed in long so that a length plus header beyond int range returns -1.
                    long lTotal = ASN1Util.byteArrayToUnsignedInteger(lenByte) + (long) nReadCnt;
                    if ((lTotal < 0) || (lTotal > Integer.MAX_VALUE)) {
                        return -1;
                    }
                    nRet = (int) lTotal;
                }
            }
            
            if(nRet < 0){
                return -1;
            }
            
            /* Return it to the beginning again */
            inStream.reset();
            
            // The stream has been reset to the mark, so it is positioned where it was on entry.
            return nRet;
        }
        
        // Mark is not supported: the available bytes are returned.
        return inStream.available();
    }
    
    /**
     * The equality method of the object.<p/>
     *
     * Both objects are encoded with DER and the byte arrays are compared.
     *
     * @param inObject      [IN]  The object to compare.
     * @return true If the comparison is equal. Otherwise false.
     */
    public boolean equals(ASN1Object inObject) {
        
        // Equivalence is the encoding data
        if (inObject == null) {
            // A null argument throws instead of returning false.
            throw new IllegalArgumentException("No input data given");
        }
        
        // DER is used so that two objects compare equal exactly when their canonical encodings
        // match, however each was built or decoded.
        ASN1DEREncoder derenc = new ASN1DEREncoder();
        
        try {
            byte[] bMyEncData = this.encode(derenc);
            byte[] bParamEncData = inObject.encode(derenc);
            
            // Any nonzero result from ASN1Util.compare counts as a difference.
            if (ASN1Util.compare(bMyEncData, bParamEncData) != 0) {
                return false;
            }
        } catch (ASN1EncodingException ex) {
            // An object that cannot be encoded makes the comparison throw
            // IllegalArgumentException.
            IllegalArgumentException ee =
                new IllegalArgumentException("Not Encoding");
            
            ee.initCause(ex);
            throw ee;
        }
        
        // The parameter type is ASN1Object, so this overloads rather than overrides Object.equals.
        // Calls through an Object reference use the inherited identity check.
        return true;
    }
    
    /**
     * The function that to decode the [T] [L] [V].<p/>
	 * 
	 * If there is a decoding error, ASN1DecodingException is issued.
	 *
     * @param inSrc         [IN] Position value of field to read.
     * @param inOffset      [IN] Start Index of analyze object inSrc Array.
     * @param inDecoder     [IN] decoder.
     * @throws ASN1DecodingException Occurs when there is an error in the decoding.
     */
    private void analyze(byte[] inSrc, int inOffset, ASN1Decoder inDecoder)
    	throws ASN1DecodingException {
        
        // The checks run in this order: null source, empty source, null decoder, then offset
        // range.
        if (inSrc == null) {
            throw new NullPointerException("No input data given");
        }
        
        if (inSrc.length == 0) {
            throw new ASN1DecodingException("Illegal data length");
        }
        
        if (inDecoder == null) {
            throw new NullPointerException(ERRMSG_NULL_DECODER);
        }

        if ((inOffset >= inSrc.length) || (inOffset < 0)) {
            throw new IllegalArgumentException("Illegal data length");
        }
                
        // nOffset tracks the read position in inSrc, while fDecodeBytes counts the bytes consumed
        // from inOffset.
        int nOffset = inOffset;
        
        /* tag オブジェクトの作成 */
        fTag = new ASN1Tag(inSrc, inOffset);
        
        // After the tag, the consumed count equals the tag field length. For example, it is 1 for
        // 0x04 and 2 for 0x1F 0x21.
        fDecodeBytes = fTag.getTagFieldLength();
        nOffset += fDecodeBytes;
        
        /* Check [Tag] [Length] */
        if (nOffset >= inSrc.length) {
            // At least one byte must follow the tag for the length field, otherwise code 4 is
            // raised.
            throw new ASN1DecodingException((short) 4);
        }
        
        /* 
		 * Check not decoder analysis's exception
		 * (In the case of DER, undefinedLength can not be used).
		 */
        checkUndefineLength(inSrc, nOffset, inDecoder, fTag.getStructuredFlg());
        
        /* レングスオブジェクトの作成 */
        fLength = new ASN1Length(inSrc, nOffset, inDecoder);
        
        /* パースデータ長とレングスフィールド長の増減加算。*/
        if (fLength.getUndefinedLength()) {
            /* 
             * In the case of undefined length, 
             * only the first length byte [0x80] is read. 
             */
            fDecodeBytes += 1L;
            // An indefinite length occupies only the single 0x80 byte.
            nOffset++;
        } else {
            fDecodeBytes += fLength.getLengthFieldLength();
            // A definite length advances by its full field size, for example 3 for 0x82 0x01 0x00.
            nOffset += fLength.getLengthFieldLength();
        }
        
        /*
         * Note:
         * When the length has a redundant byte, 
         * Avoid exceptions ArrayIndexOutOfBoundsException.
         */
        fDecodeBytes += fLength.getRedundancyLengthByteNum();
        // Extra length bytes reported by ASN1Length are skipped so that the value starts at the
        // right position.
        nOffset += fLength.getRedundancyLengthByteNum();
        
        // The value must fit in the source. For example, a value starting at index 2 with length 3
        // needs at least 5 bytes, otherwise code 4 is raised.
        if ((fLength.getLengthValue() + nOffset) > inSrc.length) {
            throw new ASN1DecodingException((short) 4);
        }
        
        /* Vオブジェクトの作成 */
        fValue = valueAnalyze(inSrc, nOffset, inDecoder);
    }
    
    /**
     * This is the function for the value acquisition.
     * 
     * 
     * @param inSrc         [IN] Array of byte.
     * @param inOffset      [IN] Start Index of analyze object inSrc Array.
     * @param inDecoder     [IN] Decode class.
     * @return The value of byte array.
     * @throws ASN1DecodingException            Occurs when there is an error in the decoding
     */
    private byte[] valueAnalyze(byte[] inSrc, int inOffset, ASN1Decoder inDecoder)
        throws ASN1DecodingException {
        
        // The buffer is sized from the length object. In indefinite form, the nested TLVs are
        // copied into it, so its size relies on the value ASN1Length reports.
        int nLenValue = (int)fLength.getLengthValue();
        int outOffSet = 0;
        byte[] valueByteArray = new byte[nLenValue];
        
        /* 
		 * Note:
		 * The decoded length is counted in a local variable
		 * and 'fDecodeBytes' is updated once at the end.
		 */
        long lDecodeBytes = fDecodeBytes;
        
        // Undefinedになった場合は、[VALUE]が構造型になるためそれを解析していく。
        if (fLength.getUndefinedLength()) {
            /* Undefinedの場合を処理。 */
            int nOffset = inOffset;
            
            // Each pass parses one nested element at nOffset with a recursive ASN1Object, until
            // the 0x00,0x00 pair.
            while (true) {
                
                // The end-of-contents pair adds 2 to the consumed count but is not copied into the
                // value.
                if (inSrc[nOffset] == 0x00 && inSrc[1 + nOffset] == 0x00) {
                    lDecodeBytes += 2L;
                    break;
                }
                
                // オブジェクトを生成し、解析。
                ASN1Object obj = new ASN1Object(inSrc, nOffset, inDecoder);
                
                // The nested element's TLV is rebuilt from its fields and appended to the value.
                byte[] valueArrayTemp = obj.getTLV(); 
                System.arraycopy(valueArrayTemp, 0, valueByteArray, outOffSet, valueArrayTemp.length);
                
                outOffSet += valueArrayTemp.length;
                
                // オフセット値を取得する。
                nOffset += (int)obj.getDecodedLength();
                lDecodeBytes += obj.getDecodedLength();
            }
        } else {
            // Definite form: the consumed count grows by the value length and the bytes are copied
            // directly.
            lDecodeBytes += nLenValue;
            System.arraycopy(inSrc, inOffset, valueByteArray, 0, nLenValue);
        }
        
        // After this, fDecodeBytes is the full size of the element in the source, which the
        // whole-array constructor compares with the input length.
        fDecodeBytes = lDecodeBytes;
        
        return valueByteArray;
    }
    
    /**
     * This is the function that checks whether undefined-length format is correct. <p/>
     * 
     * @param inSrc                         [IN] The data byte.
     * @param inOffset                      [IN] Start Index of analyze object inSrc Array.
     * @param inDecoder                     [IN] The instance of decoder class
     * @param inStructuredFlg               [IN] Structured flag.
     * @throws ASN1DecodingException                    
     *                                              Occurs when the undefined-length is not allowed.
     */
    private void checkUndefineLength(byte[] inSrc, int inOffset, ASN1Decoder inDecoder, boolean inStructuredFlg)
        throws ASN1DecodingException {
        
        /* 固定長の形式なら処理を抜ける */
        int bLenFirstByte = inSrc[inOffset];            
        // Short definite form needs no check.
        if ((bLenFirstByte & 0x80) != 0x80) {
            return;
        }
        
        /* 最上位ビットを除いてマスク */
        bLenFirstByte &= (byte) 0x7f;        
        
        // Long definite form (0x81 to 0xFF) also needs no check.
        if (bLenFirstByte != 0x00) {
            return;
        }
        
        /* Check structured?*/
        if (!inStructuredFlg) {
           // Indefinite length is accepted only for a constructed encoding, otherwise code 21 is
           // raised.
           throw new ASN1DecodingException((short) 21);
        }
        
        /* ASN.1 constraint check. */
        if (!isUndefinedLengthAllowing()) {
            // Subclasses can forbid indefinite length (code 6). Only after both checks does the
            // decoder get its own say, so DER rejection comes last.
            throw new ASN1DecodingException((short) 6);
        }
        
        /* DER （受け付けないので例外とする） */
        inDecoder.checkUndefineLength();
    }

    /**
     * Check if it should handle undefinedLength.<p/>
     * 
     * undefinedLength is always allowed in this class.
     *
     * @return true fixed.
     */
    protected boolean isUndefinedLengthAllowing() {
    
        // This runs from analyze during the base constructor, so an override runs before the
        // subclass's own fields are initialised. Overrides here return constants.
        return true;
    }

	/**
	 *
	 * Acquires the ASN1Length object.
	 *
	 * @return ASN1Length
	 */

	protected ASN1Length getASN1Length(){

		// Returns the internal length object, which may be null.
		return fLength;
	}

    /**
     * This is the function that obtains the length by encoding.<p/>
     *
     * @param inEncoder                     [IN] Encoder.
     * @return The length of storage data.
     * @throws IllegalStateException                    Always, in this class.
     */
    protected long getEncodedLength(ASN1Encoder inEncoder) {
        // Subclasses must override this; encode(ASN1Encoder) depends on it for the buffer size.
        throw new IllegalStateException("UnSupported");
    }
    
    /**
     * This is the function that obtains the length by encoding.<p/>
     *
     * @return The length of storage data.
     * @throws IllegalStateException                    Tag or Length is undefined.
     */
    protected long getEncodedLength(){
        
        if (fTag == null) {
            throw new IllegalStateException(ERRMSG_NULL_TAG_FIELD);
        }
        if (fLength == null) {
            throw new IllegalStateException(ERRMSG_NULL_LENGTH_FIELD);
        }
        // Sums the tag field size, the length field size and the value length. For example, a
        // 3-byte OCTET STRING gives 1 + 1 + 3 = 5.
        return fTag.getEncodedLength() + fLength.getEncodedLength() +
                        fLength.getLengthValue();
    }
    
    /**
     * This is the function that obtains the length that did decode.<p/>
     *
     * @return The length that did decode.
     */
    protected long getDecodedLength(){
        
        // This is 0 for objects that were not built by decoding.
        return fDecodeBytes;
    }
    
    /**
     * This is the function that to set the Length value using by the inheriting class.<p/>
     *
     * @param inLength      [IN] length.
     */
    protected void setLength(long inLength) {
        
        // Always replaces the length object, even when the value is unchanged.
        fLength = new ASN1Length(inLength);
    }

    /*
     * This is the getEncoder method having used it in 'encodeXXX'.
     *
     * @param inEncoder         [IN] Encoder object.
     * @return The usable encoder object.
     */
    protected ASN1Encoder getUseEncoder(ASN1Encoder inEncoder){
        
        // The default encoder takes precedence over the per-call encoder.
        if(fDefalutEncoder == null){
            return inEncoder;
        }else{
            return fDefalutEncoder;
        }
    }
    
    /**
     * Set Length Value.
     * 
     * @param inEncodeValueLength   [IN] encode value length.
     */
    protected void setEncodeValueLength(long inEncodeValueLength) {
        
        // Lengthオブジェクトがないか値が異なれば、新しく生成し付加する。
        if (fLength == null || fLength.getLengthValue() != inEncodeValueLength) {
            // An existing length object with the same value is kept, so a decoded length field is
            // reused. A new one is created only when the value changes.
            fLength = new ASN1Length(inEncodeValueLength);
        }
    }

    /**
     * The setEncoder method.<p/>
     *
     * @param inEncoder 	[IN] Encoder object.
     */
    public void setEncoder(ASN1Encoder inEncoder){
        
        // Setting null restores the use of the encoder passed to each call.
        fDefalutEncoder = inEncoder;
    }
    
    /**
     * This is the getEncoder method.<p/>
     *
     * @return The default encoder object.
     */
    public ASN1Encoder getEncoder(){
     
        return fDefalutEncoder;
    }
    
    /**
     * This function encodes the Tag data.<p/>
     *
     * @param outBuffer     [INOUT] Array of output buffer
     * @param outOffset     [IN]    Storage start index of output buffer Array
     * @return The encoded length.
     * @throws ASN1EncodingException            Occurs when there is an error in the encoding
     */
    protected long encodeTag(byte[] outBuffer, int outOffset)
        throws ASN1EncodingException {

        if (fTag == null) {
            throw new IllegalStateException(ERRMSG_NULL_TAG_FIELD);
        }
        
        // Returns the number of tag bytes written, which subclass encode methods add to their
        // running offset.
        return fTag.encode(outBuffer, outOffset);
    }
    
     /**
     * This function encodes the Length data.<p/>
     *
     * @param outBuffer            [INOUT] Array of output buffer
     * @param outOffset            [IN]    Storage start index of output buffer Array
     * @return The encoded length.
     */
    protected long encodeLength(byte[] outBuffer, int outOffset) {
        
        if (fLength == null) {
            throw new IllegalStateException(ERRMSG_NULL_LENGTH_FIELD);
        }
        
        // Returns the number of length bytes written, for the same offset arithmetic.
        return fLength.encode(outBuffer, outOffset);
    }
    
}
