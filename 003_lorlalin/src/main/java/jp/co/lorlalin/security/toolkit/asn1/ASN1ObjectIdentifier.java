/*
 * Represents an OBJECT IDENTIFIER (universal tag 6, always primitive) held as a dotted string. The
 * string constructor validates the arcs and precomputes the content length with a BER encoder, so
 * the length field exists before any encode call. The decoding constructors let the base class
 * parse the TLV, then decodeInitialize checks the tag and the primitive form and turns the value
 * into the dotted string through the decoder. Encoding writes the tag, the stored length and then
 * the encoder's OID content, and indefinite length is rejected during decoding.
 */
package jp.co.lorlalin.security.toolkit.asn1;

/**
 * The class the represent of ASN.1 type "OBJECT IDENTIFIER".
 */
public class ASN1ObjectIdentifier extends ASN1Any {
	
    //-------------------------------------------------------------------------
    //public constants field.
    //-------------------------------------------------------------------------
    
    /* Tag number of ASN.1 Type. */
    public static final byte TAG_NUMBER =  0x06;
    
	//-------------------------------------------------------------------------
    //private instance field.
    //-------------------------------------------------------------------------
    
    /* String type variable of value */
    private String fStingOIDValue = null;
	
	//-------------------------------------------------------------------------
    //Public instance constructor.
    //-------------------------------------------------------------------------
    
    /**
     * The constructor.
     *
     * @param  inStringOID                  [IN] String type variable of value
     */
    public ASN1ObjectIdentifier(String inStringOID) {
        
        // The tag is fixed as universal class 0, primitive. The argument checks can only follow
        // because super must come first.
        super(TAG_NUMBER,false, (byte) 0);

        if (inStringOID == null) {
            throw new IllegalArgumentException("No input data given");
        }
        
        if (inStringOID.length() == 0) {
            throw new IllegalArgumentException("Illegal data length");
        }        
        
        if (!checkOIDFormat(inStringOID)) {
            throw new IllegalArgumentException("Illegal OID format");
        }
        
        fStingOIDValue = inStringOID;
		
		/* Encode & LengthValueの設定。 */
        ASN1BEREncoder encoder = new ASN1BEREncoder();
        // The content length is computed with BER whatever encoder is used later, and
        // setEncodeValueLength creates the length object.
        setEncodeValueLength(encoder.getEncodeLengthObjectIdentifier(fStingOIDValue));
    }
    
    /**
     * The constructor.
     *
     * @param  inTLV                      [IN] [T][L][V] data.
     * @param  inDecoder                  [IN] The instance of decoder class.
     * @throws ASN1DecodingException                    Occurs when there is an error in the decoding.
     */
    public ASN1ObjectIdentifier(byte[] inTLV, ASN1Decoder inDecoder)
        throws ASN1DecodingException {

        // The base constructor already rejects trailing bytes after the element.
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
    public ASN1ObjectIdentifier(ASN1Object inObj, ASN1Decoder inDecoder)
        throws ASN1DecodingException {

        super(inObj, inDecoder);


        // For an implicitly tagged source, the parsed tag is replaced by universal tag 6 while
        // keeping the parsed structured flag, so decodeInitialize still rejects a constructed
        // form.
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
     * The function acquired to the string type character string. <p/>
     *
     * @return The string type character string.
     */
    public String getOIDString() {        
        // Set from the constructor argument, or from the decoder's result when decoding.
        return fStingOIDValue;       
    }
    
    /**
     * This is the function that obtains the length by encoding.<p/>
     *
     * @param inEncoder                     [IN] Encoder to be used for the encoding. 
     * @return The length of storage data.
     */
    @Override
    public long getEncodedLength(ASN1Encoder inEncoder) {
        
        // The encoder is only checked for null here; the length comes from the stored fields and
        // is not recomputed per encoder.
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
        
        // Writes the tag, then the stored length, then the OID content. The return value is the
        // total bytes written from outOffset.
        nOffset += encodeTag(outBuffer, outOffset + nOffset);
        
        nOffset += encodeLength(outBuffer, outOffset + nOffset);      
        nOffset += useEncoder.encodeObjectIdentifier(fStingOIDValue, outBuffer, outOffset + nOffset);
        
        return nOffset;      
    }
    
	//-------------------------------------------------------------------------
    //Protected and private methods.
    //-------------------------------------------------------------------------
    
    /**
     * The Override method. <p/>
     *
     * The ASN.1 constraint check.<br/>
     * It return 'false' in this class, because undefined length is not allowed.<p/>
     *
     * @return true If undefined length is allowed. Otherwise false.
     */
    @Override
    protected boolean isUndefinedLengthAllowing() {
    
        // Makes checkUndefineLength reject an 0x80 length with code 6 during decoding.
        return false;
    }
    
    /**
     * Decode initialization. It checks the condition. <p/>
     * 
     * @param inDecoder                     [IN] The instance of decoder class.
     * @throws ASN1DecodingException                    Occurs when there is an error in the decoding
     */
    private void decodeInitialize(ASN1Decoder inDecoder) throws ASN1DecodingException {

        /* チェック */
        if (!equalTag(ASN1ObjectIdentifier.TAG_NUMBER, (byte) 0)) {
            // A tag other than universal 6 raises code 13, and a constructed encoding raises code
            // 14.
            throw new ASN1DecodingException((short) 13);
        }
        
        if (getStructuredFlg()) {
            throw new ASN1DecodingException((short) 14);
        }     

         /* VALUEを文字列に変換する。*/
        fStingOIDValue = inDecoder.decodeObjectIdentifier(getValue());
    }

    /**
     * Format check of OID, which should  be passed to the constructor as an input.<p/>
     *
     * @param inStr      The OID data should be checked.
     * @return true That is ok. Otherwise false.
     */
    private boolean checkOIDFormat(String inStr) {
        
        // The string is split on "." and every part must parse as an int. For example, "1.2.840"
        // passes and "1.a" fails.
        String[] divideString = ASN1Util.divideString(inStr, ".");
        
        int i;
        
        for (i = 0; i < divideString.length; i++) {
            
            try {
                /* Check all the string individually */
                Integer.parseInt(divideString[i]);
                
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        
        int firstNumber = Integer.parseInt(divideString[0]);
        // The first arc must be 0, 1 or 2. When it is 0 or 1, the second arc must not exceed 39,
        // so "1.39" passes, "1.40" fails and "2.999" passes.
        if ((0 <= firstNumber) && (firstNumber <= 2)) {
            
            if ((firstNumber == 0) || (firstNumber == 1)) {
                
                int secondNumber = Integer.parseInt(divideString[1]);
                if (secondNumber > 39) {
                    return false;
                }
            }
        } else {
            return false;
        }
        
        return true;
    }
}
