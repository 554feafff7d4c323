/*
 * Represents an OCTET STRING (universal tag 4) holding raw bytes. Built from bytes, it precomputes
 * the content length with a BER encoder so the length field is ready for encoding. Built by
 * decoding, the base class parses the TLV and decodeInitialize checks the tag. A constructed
 * encoding is then flattened into plain content with its length reset and the structured flag
 * cleared, so the object always re-encodes as primitive. Indefinite length is allowed by the
 * inherited rule, but only for a constructed encoding.
 */
package jp.co.lorlalin.security.toolkit.asn1;

/**
 * 
 * The class the represent of ASN.1 type "OCTET STRING".
 * 
 */
public class ASN1OctetString extends ASN1Any {
    
    //-------------------------------------------------------------------------
    //public constants field.
    //-------------------------------------------------------------------------
    
    /* Tag number of ASN.1 Type. */    
    public static final byte TAG_NUMBER =  0x04;
    
    //-------------------------------------------------------------------------
    //private instance field.
    //-------------------------------------------------------------------------
    
    /* For byte array. */
    private byte fByteValue[] = null;
    
    //-------------------------------------------------------------------------
    //Public instance constructor.
    //-------------------------------------------------------------------------
    
    /**
     * The constructor.
     *
     * @param  inByteData                  [IN] byte[] data.
     */
    public ASN1OctetString(byte inByteData[]) {
        
        // The tag is fixed as universal class 0, primitive.
        super(TAG_NUMBER,false, (byte) 0);

        if (inByteData == null) {
            throw new IllegalArgumentException("No input data given");
        }
        
        /* インスタンス変数に格納 */
        fByteValue = inByteData;
        
        /* Encode & LengthValueの設定。 */
        ASN1BEREncoder encoder = new ASN1BEREncoder();
        // Only the length is set here. The value field stays null, so getTLV encodes through this
        // class.
        setEncodeValueLength(encoder.getEncodeLengthString(fByteValue));
    }
    
    /**
     * The constructor.
     * 
     * @param  inTLV                      [IN] [T][L][V] data.
     * @param  inDecoder                  [IN] The instance of decoder class.
     * @throws ASN1DecodingException                    Occurs when there is an error in the decoding.
     */
    public ASN1OctetString(byte[] inTLV, ASN1Decoder inDecoder)
        throws ASN1DecodingException {

        // The base constructor parses the TLV and rejects trailing bytes.
        super(inTLV, inDecoder);

        decodeInitialize(inDecoder);
    }
    
    /**
     * The constructor.
     * 
     * @param  inObj                   [IN] The instance of ASN1Object objects.
     * @param  inDecoder               [IN] The instance of decoder class.
     * @throws ASN1DecodingException                 Occurs when there is an error in the decoding.
     */
    public ASN1OctetString(ASN1Object inObj, ASN1Decoder inDecoder)
        throws ASN1DecodingException {

        super(inObj, inDecoder);

        // For an implicitly tagged source, the tag is reset to universal 4 while keeping the
        // parsed structured flag, so the constructed-form handling below still applies.
        if (inObj instanceof ASN1Implicit) {
        	/* 構造型は現在のHEADERの値を踏襲する。 */
	        changeTagNumber(TAG_NUMBER, getStructuredFlg(), (byte) 0);
        }
        
        decodeInitialize(inDecoder);
    }

    //-------------------------------------------------------------------------
    //Public instance methods.
    //-------------------------------------------------------------------------
        
    /**
     * The function acquired to the byte data. <p/>
     *
     * @return The byte data.
     */
    public byte[] getBytes() {
        // Returns the stored array without copying.
        return fByteValue;
    }
    
    /** 
     * This is the function that obtains the length by encoding.<p/>
     *
     * @param inEncoder                     [IN] Encoder to be used for the encoding. 
     * @return The length of storage data.
     */    
    @Override
    public long getEncodedLength(ASN1Encoder inEncoder) {
        
        ASN1Encoder useEncoder = getUseEncoder(inEncoder);
        
        if (useEncoder == null) {
            throw new IllegalArgumentException("No encode object given");
        }

        // Tag field plus length field plus content length.
        return super.getEncodedLength();
    }
    
   /** 
    * This function performs encoding by Encoder of the argument.   <p/>
    *
    * @param inEncoder         [IN]    Encoder to be used for the encoding. 
    * @param outBuffer         [INOUT] Array of output buffer
    * @param outOffset         [IN]    Storage start index of output buffer Array
    * @return The encoded length.
    * @throws ASN1EncodingException            Occurs when there is an error in the encoding
    */    
    @Override
    public long encode(ASN1Encoder inEncoder, byte[] outBuffer, int outOffset)            
        throws ASN1EncodingException {
        
        ASN1Encoder useEncoder = getUseEncoder(inEncoder);
        
        if (useEncoder == null) {
            throw new IllegalArgumentException("No encode object given");
        }
        
        int nOffset = 0;

        // Writes the tag, then the stored length, then the content through the encoder, and
        // returns the total bytes written.
        nOffset += encodeTag(outBuffer, outOffset + nOffset);
        
        nOffset += encodeLength(outBuffer, outOffset + nOffset);        
        nOffset += useEncoder.encodeString(fByteValue, outBuffer, outOffset + nOffset);
        
        return nOffset;    
    }
    
    //-------------------------------------------------------------------------
    //Private methods.
    //-------------------------------------------------------------------------

    /**
     * Decode initialization. It checks the condition. <p/>
     * 
     * @param inDecoder                     [IN] The instance of decoder class.
     * @throws ASN1DecodingException                    Occurs when there is an error in the decoding
     */
    private void decodeInitialize(ASN1Decoder inDecoder) throws ASN1DecodingException {
        /* チェック */
        if (!equalTag(ASN1OctetString.TAG_NUMBER, (byte) 0)) {
            // A tag other than universal 4 raises code 13.
            throw new ASN1DecodingException((short) 13);
        }
        
        /* 構造型の場合は、VALUEを非構造型の状態に変換する。*/
        if (getStructuredFlg()) {
            /* 現在のVALUEの内容を正しい状態にして設定する */
            setValue(inDecoder.decodeStructuredString(getValue(), ASN1OctetString.TAG_NUMBER));
            
            /* レングスを再設定する */
            setLength(getValue().length);

			/* 構造型フラグを戻す */
			setStructuredFlg(false);
        }
        
        // By this point the value is always primitive content, because the constructed branch
        // flattened it and reset the length and flag. fDecodeBytes still reports the original
        // bytes consumed.
        fByteValue = inDecoder.decodeString(getValue());
    }
}
