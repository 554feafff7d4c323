/*
 * Represents an ENUMERATED value held as a signed byte array, most significant byte first, with
 * the top bit of byte 0 as the sign. There are two ways to build it. From decoded TLV data or
 * another ASN1Object, the parent parses the TLV and decodeInitialize then checks for a primitive
 * UNIVERSAL 10 tag and takes the content bytes through the decoder. From an int or byte array,
 * redundant leading bytes are refused and the content length is recorded from an ASN1BEREncoder.
 * encode writes the tag, then the length, then the integer bytes.
 */
package jp.co.lorlalin.security.toolkit.asn1;

/**
 * ENUMERATED Object.
 */
public class ASN1Enumerated extends ASN1Any{
	public static final byte		TAG_NUMBER			= 10;	/** タグ番号：10 */
    
    /**
     * Four bytes is the largest value getInteger will convert to an int; longer values are
     * reachable only through getBytes.
     */
    private static final short      INT_LENGTH			= 4;	/** サポートする ENUMERATED のサイズ(int のサイズ) */
	
    
    /**
     * フィールド
     */
	private byte[]                  fByteValue          = null;     /** ENUMERATED のバイト値 */
	
    
    
    /**
     * コンストラクタ
     * 
     * <p>TLV データから ASN1Enumeratedを作成します。</p>
     * 
     * @param inTLV TLVデータ
     * @param inDecoder Decoder オブジェクト
     * 
     * @throws ASN1DecodingException データのエンコードが不正な場合
     */
	public ASN1Enumerated(byte[] inTLV, ASN1Decoder inDecoder) throws ASN1DecodingException{
		// The parent parses the TLV first; decodeInitialize relies on the tag, structured flag and
		// value it sets.
		super(inTLV, inDecoder);
        
        // ASN1Enumerated オブジェクトを初期化
        decodeInitialize(inDecoder);
    }
    
    
    
    /**
     * コンストラクタ
     * 
     * <p>ASN1Objectから ASN1Enumeratedを作成します。</p>
     * 
     * <dl>
     *     <dt><strong>inObj は ASN1Implicit オブジェクトを渡された場合:</strong></dt>
     *         <dd>タグを UNIVERSAL 10 に変更します</dd>
     * </dl>
     * 
     * @param inObj ASN1Object オブジェクト
     * @param inDecoder Decoder オブジェクト
     * 
     * @throws ASN1DecodingException データのエンコードが不正な場合
     */
	public ASN1Enumerated(ASN1Object inObj, ASN1Decoder inDecoder) throws ASN1DecodingException{
		super(inObj, inDecoder);

        // inObj が ASN1Implicit の場合 (タグクラス UNIVERSAL)
        if(inObj instanceof ASN1Implicit){
            // An implicitly tagged input carries the context tag, so it is retagged to UNIVERSAL
            // 10 with the structured flag unchanged. Without this, the tag check in
            // decodeInitialize would reject it.
            changeTagNumber(TAG_NUMBER, getStructuredFlg(), (byte) 0);
        }
        
        // ASN1Enumerated オブジェクトを初期化
        decodeInitialize(inDecoder);
    }
    
  
    
	
    /**
     * コンストラクタ
     * 
     * <p>ASN1Enumerated オブジェクトを構築します。</p>
     * 
     * @param inIntValue ASN1Enumeratedの元となる値
     */
    public ASN1Enumerated(final int inIntValue) {
        
        // 整数値をバイト型配列に変換し、ASN1Enumeratedを作成
        this(ASN1Util.integerToByteArray(inIntValue));
    }

    
    
	
    /**
     * コンストラクタ
     * 
     * <p>ASN1Enumerated オブジェクトを構築します。</p>
     * 
     * @param inByteValue ASN1Enumeratedのバイト値
     */
    public ASN1Enumerated(final byte[] inByteValue){
        // タグクラス UNIVERSAL
        super(TAG_NUMBER, false, (byte) 0);
        
        // Null or empty input is refused because at least one content byte is required.
        if(inByteValue == null){
            throw new IllegalArgumentException("No input data given");
        }
        if(inByteValue.length == 0){
            throw new IllegalArgumentException("Illegal data length");
        }
        
        // 先頭バイトが0b00000000 または 0b11111111で、
        // 連続する先頭バイトが 最上位bit(符号bit)が同じ場合は エラー
        if(inByteValue.length >= 2){
            // A leading 0x00 is allowed only when the next byte has its top bit set, e.g.
            // {0x00,0x80} is kept but {0x00,0x43} is refused because it equals {0x43}. Single-byte
            // arrays such as {0x00} or {0xFF} skip both checks.
            if(inByteValue[0] == 0){
                if((inByteValue[1] & 0x80) == 0){
                    throw new IllegalArgumentException("Value is redundantly");
                }
            }
            else if(inByteValue[0] == (byte)0xFF){
                // A leading 0xFF is allowed only when the next byte has its top bit clear, e.g.
                // {0xFF,0x7F} is kept but {0xFF,0x8A} is refused because {0x8A} holds the same
                // value.
                if((inByteValue[1] & 0x80) == 0x80){
                    throw new IllegalArgumentException("Value is redundantly");
                }
            }
        }
        
        // 値の設定
        fByteValue = inByteValue;
        
        // 値のサイズを設定
        ASN1BEREncoder encode = new ASN1BEREncoder();
        // The array is kept by reference as passed. Its content length is computed once here and
        // stored in the parent, where getEncodedLength and encodeLength read it back.
        setEncodeValueLength(encode.getEncodeLengthInteger(fByteValue));
    }



    /**
     * 整数値の取得
     * 
     * <p>ASN1Enumerated の整数値を取得します。</p>
     * 
     * @return 整数値
     * 
     * @throws ASN1OutOfRangeException ASN1Enumerated がサイズが整数の範囲を越えるの場合
     */
    public int getInteger() throws ASN1OutOfRangeException{
        
        // Objectのbyte[] バイトの長さが 内部のサポートする 整数バイトの長さ（INT_LENGTH) を越える場合
        if(fByteValue.length > INT_LENGTH){
            // A value longer than four bytes cannot fit an int, so it is refused rather than
            // truncated; four bytes or fewer go to ASN1Util.byteArrayToInteger.
            throw new ASN1OutOfRangeException("Value is too large");
        }
        
        // Objectのbyte[] を 整数型に変換
        return ASN1Util.byteArrayToInteger(fByteValue);
    }



    /**
     * ASN1Enumerated でのバイト値の取得
     * 
     * <p>ASN1Enumerated のバイト値を返します。</p>
     * 
     * @return ASN1Enumerated でのバイト値
     */
    public byte[] getBytes() {
        // Returns the held array itself, so the caller shares it with this object.
        return fByteValue;
    }
    
    
    
    
    
    
    /**
     * エンコード値長の取得
     * 
     * <p>ASN1Objectのエンコード値の長さを取得します。</p>
     * 
     * <p>親クラスの getEncodedLength() メソッドを呼び出します</p>
     * 
     * <dl>
     *     <dt><strong>デフォルトエンコーダーを持つ引数がnullの場合:</strong></dt>
     *     <dd>デフォルトエンコーダーを使用します</dd>
     *     <dt><strong>引数がnullで、かつ、デフォルトエンコーダーがnullの場合:</strong></dt>
     *     <dd>IllegalArgumentException を投げます</dd>
     * </dl>
     * 
     * @param inEncoder ASN1Encoderオブジェクト
     * 
     * @return ASN1Objectのエンコード値の長さ
     */
	@Override
	public long getEncodedLength(ASN1Encoder inEncoder){

		// デフォルトエンコーダーを持つ引数がnullの場合はデフォルトエンコーダーを使用します。
		ASN1Encoder useEncoder = getUseEncoder(inEncoder);
		// 引数がnullで、かつ、デフォルトエンコーダーがnullの場合
		if(useEncoder == null){
			// A null argument falls back to the object's default encoder, and this is thrown only
			// when both are missing. The length returned is the parent's stored value length; the
			// encoder is checked only for presence.
			throw new IllegalArgumentException("No encode object given");
		}
		
		// プリミティブ型の Objectの場合 (親の getEncodedLength() を呼び出します）
		return super.getEncodedLength();
	}
    

    
    
    /**
     * エンコード
     * 
     * <p>データをASN.1形式でエンコードします。</p>
     * 
     *  <dl>
     *      <dt><strong>デフォルトエンコーダーを持つ inEncoder が null の場合:</strong></dt>
     *          <dd>デフォルトエンコーダを使用します</dd>
     *      <dt><strong>inEncoder 有効のエンコーダが指定される場合:</strong></dt>
     *          <dd>指定のエンコーダを使用します</dd>
     *  </dl>
     * 
     * @param inEncoder inEncoder ASN1Encoderのオブジェクト
     * @param outBuffer 出力バッファ
     * @param outOffset 出力データを置くoutBufferオフセット
     * 
     * @return 出力データの長さ
     * 
     * @throws ASN1EncodingException	encode 異常
     */
	@Override
	public long encode(ASN1Encoder inEncoder, byte[] outBuffer, int outOffset) throws ASN1EncodingException{
        long rc_tag = 0;
        long rc_length = 0;
		int nOffset = 0;
        
		// デフォルトエンコーダーを持つ引数がnullの場合はデフォルトエンコーダーを使用します。
		ASN1Encoder useEncoder = getUseEncoder(inEncoder);
		// 引数がnullで、かつ、デフォルトエンコーダーがnullの場合
		if(useEncoder == null){
			throw new IllegalArgumentException("No encode object given");
		}
		
        // tag エンコード
        rc_tag = encodeTag(outBuffer, outOffset + nOffset);
        // The tag and length counts each advance nOffset, so the content bytes start right after
        // the length octets.
        nOffset += rc_tag;
        
        // length エンコード
        rc_length = encodeLength(outBuffer, outOffset + nOffset);
        nOffset += rc_length;
         
		// データ値のエンコード
		long rc_data = useEncoder.encodeInteger(fByteValue, outBuffer, outOffset + nOffset);
        // The total is tag plus length plus content, e.g. 1 + 1 + 2 = 4 for a two-byte value when
        // the tag and length take one byte each.
        nOffset += rc_data;

		return nOffset;
	}

	
	
	
	
	/**
	 * 不定の長さの許容
	 * 
	 * <p>不定長の長さを許可するかどうかを返します。</p>
	 * 
	 * <p>ASN1Enumerated は 不定の長さを許可していないため、falseを返します。</p>
	 * 
	 * @return 不定長の長さの許可 [true: 許可 / false: 不許可]
	 */
	@Override
	protected boolean isUndefinedLengthAllowing(){
		// Returning false tells the parent that an indefinite length is not accepted for this
		// type.
		return false;
	}
    
    
	
	/**
	 * Decoder 用のオブジェクトの初期化
	 * 
     * @param inDecoder	デコーダ
	 * 
	 * @throws ASN1DecodingException 			decode 異常
	 */
	private void decodeInitialize(ASN1Decoder inDecoder) throws ASN1DecodingException{
        // タグのチェック (UNIVERSAL 10)
        if(!equalTag(TAG_NUMBER, (byte) 0)){
            // The tag must be number 10 with class 0; any other tag fails decoding with reason 13.
            throw new ASN1DecodingException((short) 13);
        }
        
        // 構造型の場合
        if(getStructuredFlg()){
            // A constructed encoding is refused. Only the primitive form goes on to the decoder,
            // which returns the content bytes kept as fByteValue.
            throw new ASN1DecodingException((short) 14);
        }
        
        // Value バイト型配列を取得
        fByteValue = inDecoder.decodeInteger(getValue());
	}
}
