/*
 * Represents an INTEGER as a signed byte array, most significant byte first, where the top bit of
 * byte 0 gives the sign. From decoded TLV data or an ASN1Object, the parent parses the TLV and
 * decodeInitialize checks for a primitive UNIVERSAL 2 tag before taking the content bytes. From an
 * int or byte array, redundant leading bytes are refused and the content length is set from an
 * ASN1BEREncoder. encode writes the tag, the length, then the value through encodeInteger. The
 * compareTo overloads all reduce to compareByteArray, which orders values by sign, then length,
 * then unsigned bytes.
 */
package jp.co.lorlalin.security.toolkit.asn1;

/**
 * INTEGER Object.
 */
public class ASN1Integer extends ASN1Any{
	public static final byte		TAG_NUMBER			= 2;	/** タグ番号：2 */
    
    /**
     * Four bytes is the most getInteger converts; longer values are reachable only through
     * getBytes.
     */
    private static final short      INT_LENGTH			= 4;	/** サポートする INTEGER のサイズ(int のサイズ) */
	
    
    /**
     * フィールド
     */
	private byte[]                  fByteValue          = null;     /** INTEGER のバイト値 */
	
    
    
    /**
     * コンストラクタ
     * 
     * <p>TLV データから ASN1Integerを作成します。</p>
     * 
     * @param inTLV TLVデータ
     * @param inDecoder Decoder オブジェクト
	 * 
     * @throws ASN1DecodingException データのエンコードが不正な場合
     */
	public ASN1Integer(byte[] inTLV, ASN1Decoder inDecoder) throws ASN1DecodingException{
		// The parent parses the TLV and sets the tag, flag and value that decodeInitialize checks
		// and reads.
		super(inTLV, inDecoder);
        
        // ASN1Integer オブジェクトを初期化
        decodeInitialize(inDecoder);
    }
    
    
    
    /**
     * コンストラクタ
     * 
     * <p>ASN1Objectから ASN1Integerを作成します。</p>
     * 
     * <dl>
     *     <dt><strong>inObj は ASN1Implicit オブジェクトを渡された場合:</strong></dt>
     *         <dd>タグを UNIVERSAL 2 に変更します</dd>
     * </dl>
     * 
     * @param inObj ASN1Object オブジェクト
     * @param inDecoder Decoder オブジェクト
     * 
     * @throws ASN1DecodingException データのエンコードが不正な場合
     */
	public ASN1Integer(ASN1Object inObj, ASN1Decoder inDecoder) throws ASN1DecodingException{
		super(inObj, inDecoder);
        
        // inObj が ASN1Implicit の場合、タグを UNIVERSAL 2 に変更
        if(inObj instanceof ASN1Implicit){
            // An ASN1Implicit input carries the context tag, so it is retagged to UNIVERSAL 2
            // before decodeInitialize checks the tag; the structured flag stays as it was.
            changeTagNumber(TAG_NUMBER, getStructuredFlg(), (byte) 0);
        }
        
        // ASN1Integer オブジェクトを初期化
        decodeInitialize(inDecoder);
    }
    
  
    
	
    /**
     * コンストラクタ
     * 
     * <p>INTEGER オブジェクトを構築します。</p>
     * 
     * @param inIntValue ASN1Integerの元となる値
     */
    public ASN1Integer(final int inIntValue) {
        
        // 整数値をバイト型配列に変換し、ASN1Integerを作成
        this(ASN1Util.integerToByteArray(inIntValue));
    }

    
    
	
    /**
     * コンストラクタ
     * 
     * <p>INTEGER オブジェクトを構築します。</p>
     * 
     * @param inByteValue ASN1Integerのバイト値
     */
    public ASN1Integer(final byte[] inByteValue){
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
        // ex. 0xFF8A　 最上位bitの1 が連続しているため 0xFF8Aは1バイトで表現できる
        //     0x0043　 0は値に寄与しないので 0x43と同じ
        if(inByteValue.length >= 2){
            // 先頭バイトが 0x00 の場合
            if(inByteValue[0] == 0){
                // 冗長な 0x00xxの場合
                if((inByteValue[1] & 0x80) == 0){
                    // Only the first two bytes are examined, so a single byte such as {0x00} or
                    // {0xFF} never reaches this check and is accepted.
                    throw new IllegalArgumentException("Value is redundantly");
                }
            }
            // 先頭バイトが 0xFF の場合
            else if(inByteValue[0] == (byte)0xFF){
                // 冗長な 0xFFxxの場合
                if((inByteValue[1] & 0x80) == 0x80){
                    throw new IllegalArgumentException("Value is redundantly");
                }
            }
        }
        
        // 値の設定
        fByteValue = inByteValue;
        
        // 値のサイズを設定
        ASN1BEREncoder encode = new ASN1BEREncoder();
        // The array is kept by reference as passed. Its content length is computed once and stored
        // in the parent, where getEncodedLength and encodeLength read it.
        setEncodeValueLength(encode.getEncodeLengthInteger(fByteValue));
    }



    /**
     * 整数値の取得
     * 
     * <p>ASN1Integer の整数値を取得します。</p>
     * 
     * @return 整数値
     * 
     * @throws ASN1OutOfRangeException ASN1Integerがサイズが整数の範囲を越えるの場合
     */
    public int getInteger() throws ASN1OutOfRangeException{
        
        // Objectのbyte[] バイトの長さが 内部のサポートする 整数バイトの長さ（INT_LENGTH) を越える場合
        if(fByteValue.length > INT_LENGTH){
            // More than four bytes cannot fit an int, so the value is refused instead of being
            // truncated.
            throw new ASN1OutOfRangeException("Value is too large");
        }
        
        // Objectのbyte[] を 整数型に変換
        return ASN1Util.byteArrayToInteger(fByteValue);
    }



    /**
     * ASN1Integer でのバイト値の取得
     * 
     * <p>ASN1Integer のバイト値を返します。</p>
     * 
     * @return ASN1Integer でのバイト値
     */
    public byte[] getBytes() {
        // Returns the held array itself rather than a copy; compareTo(byte[]) reads the left
        // operand through this method.
        return fByteValue;
    }
    
    
    
    
    /**
     * エンコード値長の取得
     * 
     * <p>ASN1Objectのエンコード値の長さを取得します。</p>
     * 
     * <p>親クラスの getEncodedLength() メソッドを呼び出します</p>
     * 
     * @param inEncoder ASN1Encoderオブジェクト
     * 
     * @return ASN1Objectのエンコード値の長さ
     */
	@Override
	public long getEncodedLength(ASN1Encoder inEncoder){
		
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
			// A null argument falls back to the default encoder, and this is thrown only when
			// neither exists. getEncodedLength above consults no encoder and returns the parent's
			// stored length.
			throw new IllegalArgumentException("No encode object given");
		}
		
        // tag エンコード
        rc_tag = encodeTag(outBuffer, outOffset + nOffset);
        // The tag and length counts each advance nOffset, so the content lands right after the
        // length octets.
        nOffset += rc_tag;
        
        // length エンコード
        rc_length = encodeLength(outBuffer, outOffset + nOffset);
        nOffset += rc_length;
         
		// データ値のエンコード
		long rc_data = useEncoder.encodeInteger(fByteValue, outBuffer, outOffset + nOffset);
        // The content bytes are written as held in fByteValue, directly after the length.
        nOffset += rc_data;

		// The total is tag plus length plus content, e.g. 1 + 1 + 2 = 4 for a two-byte value when
		// the tag and length take one byte each.
		return nOffset;
	}

	
	
	
	
	/**
	 * 不定の長さの許容
	 * 
	 * <p>不定長の長さを許可するかどうかを返します。</p>
	 * 
	 * <p>ASN1Integerは 不定の長さを許可していないため、falseを返します。</p>
	 * 
	 * @return 不定長の長さの許可 [true: 許可 / false: 不許可]
	 */
	@Override
	protected boolean isUndefinedLengthAllowing(){
		// Returning false tells the parent that an indefinite length is not accepted for INTEGER.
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
        // タグのチェック (UNIVERSAL 2)
        if(!equalTag(TAG_NUMBER, (byte) 0)){
            // The tag must be number 2 with class 0, or decoding fails with reason 13; this is why
            // implicitly tagged input is retagged before this check.
            throw new ASN1DecodingException((short) 13);
        }
        
        // 構造型の場合
        if(getStructuredFlg()){
            // Only the primitive form is accepted. After that the decoder extracts the content
            // bytes into fByteValue.
            throw new ASN1DecodingException((short) 14);
        }
        
        // Value バイト型配列を取得
        fByteValue = inDecoder.decodeInteger(getValue());
	}

    /**
     * object comparison(int)
     * 
     * <p>object comparison</p>
     * 
     * <dl>
     *     <dt><strong>inValue of the comparison value(int) less than when:</strong></dt>
     *     <dd>-1 returned</dd>
     *     <dt><strong>inValue if the comparison value(int) is the same:</strong></dt>
     *     <dd>Return 0</dd>
     *     <dt><strong>inValue if the comparison value(int) is larger:</strong></dt>
     *     <dd>1 is returned</dd>
     * </dl>
     * 
     * @param inValue comparison value(int)
     * 
     * @return 0 - target object value equals the comparison value<br>
     *         1 - target object value is greater than the comparison value<br>
     *         -1 - target object value is smaller than the comparison value
     */
    public int compareTo(int inValue){
        
        // compare value
        byte[] bCompValue = ASN1Util.integerToByteArray(inValue);
        
        // The int is first turned into a byte array by ASN1Util, then compared like any other
        // array.
        return compareTo(bCompValue);
    }
    
    
    
    /**
     * オブジェクトの比較(ASN1Integer)
     * 
     * <p>オブジェクトの比較(ASN1Integer の値のバイト配列)</p>
     * 
     * <dl>
     *     <dt><strong>inValue 比較値より小さい場合:</strong></dt>
     *     <dd>-1を返す</dd>
     *     <dt><strong>inValue 比較値が一緒の場合:</strong></dt>
     *     <dd>0を返す</dd>
     *     <dt><strong>inValue 比較値より大きい場合:</strong></dt>
     *     <dd>1を返す</dd>
     * </dl>
     * 
     * @param inValue 比較値(ASN1Integer)
     * 
     * @return 0 - 基にオブジェクトの比較値は比較値と同じ<br>
     *         1 - 基にオブジェクトの比較値は比較値より大きい<br>
     *         -1 - 基にオブジェクトの比較値は比較値より小さい
     */
    public int compareTo(ASN1Integer inValue){
        
        // compare value
        byte[] bCompValue = inValue.getValue();
        
        // The other object's bytes are taken from its getValue and compared with this object's
        // getBytes.
        return compareTo(bCompValue);
    }
    
    
    /**
     * オブジェクトの比較(byte配列)
     * 
     * <p>オブジェクトの比較(byte配列)</p>
     * 
     * <dl>
     *     <dt><strong>inValue 比較値(byte配列)より小さい場合:</strong></dt>
     *     <dd>-1を返す</dd>
     *     <dt><strong>inValue 比較値(byte配列)が一緒の場合:</strong></dt>
     *     <dd>0を返す</dd>
     *     <dt><strong>inValue 比較値(byte配列)より大きい場合:</strong></dt>
     *     <dd>1を返す</dd>
     * </dl>
     * 
     * @param inValue 比較値(byte型配列)
     * 
     * @return 0 - 基にオブジェクトの比較値は比較値と同じ<br>
     *         1 - 基にオブジェクトの比較値は比較値より大きい<br>
     *         -1 - 基にオブジェクトの比較値は比較値より小さい
     */
    public int compareTo(byte[] inValue){
        // This object is the left operand, so the sign of the result says where this value stands
        // relative to inValue. A null or empty inValue throws when compareByteArray reads its
        // first byte.
        byte[] compA = getBytes();
        return compareByteArray(compA, inValue);
    }




    
    /**
     * バイト配列比較
     * 
     * <p>バイト配列比較</p>
     * 
     * <dl>
     *     <dt><strong>inA 比較値(byte配列)より小さい場合:</strong></dt>
     *     <dd>-1を返す</dd>
     *     <dt><strong>inA 比較値(byte配列)が一緒の場合:</strong></dt>
     *     <dd>0を返す</dd>
     *     <dt><strong>inA 比較値(byte配列)より大きい場合:</strong></dt>
     *     <dd>1を返す</dd>
     * </dl>
     * 
     * @param inA 検査値(byte型配列)
     * @param inB 比較値(byte型配列)
     * 
     * @return 0 - 基にオブジェクトの比較値は比較値と同じ<br>
     *         1 - 基にオブジェクトの比較値は比較値より大きい<br>
     *         -1 - 基にオブジェクトの比較値は比較値より小さい
     */
    private int compareByteArray(byte[] inA, byte[] inB){
        // Orders two signed values by sign first, then by length, then byte by byte. The length
        // step assumes both arrays are in the minimal form that the byte-array constructor
        // enforces.
        boolean aIsMinus = false;
        boolean bIsMinus = false;

        // ObjectかByte配列の先頭ビットを判定
        if(inA[0] < 0){
            // A negative top bit in byte 0 marks the value as negative, e.g. 0x80 or 0xFF.
            aIsMinus = true;
        }
        if(inB[0] < 0){
            bIsMinus = true;
        }
        
        // Object値は0より小さく、Byte値は0以上の場合
        if(aIsMinus && !bIsMinus){
            // Differing signs decide at once, e.g. {0x80} against {0x01} gives -1.
            return -1;
        }
        // Object値は0以上、Byte値は0より小さい場合
        else if(!aIsMinus && bIsMinus){
            return 1;
        }
        
        // ObjectかByte配列の長さを比較
        if(inA.length < inB.length){
            // Object値は0より小さい場合
            if(aIsMinus) {
                // With the same sign and fewer bytes, a negative value is nearer zero and so
                // larger, e.g. {0xFF} (-1) against {0xFF,0x00} (-256) gives 1.
                return 1;
            }
            else{
                // With the same sign and fewer bytes, a non-negative value is smaller, e.g. {0x7F}
                // (127) against {0x00,0x80} (128) gives -1.
                return -1;
            }
        }
        else if(inA.length > inB.length){
            // Object値は0より小さい場合
            if(aIsMinus) {
                // With the same sign and more bytes, a negative value lies further from zero and
                // so is smaller.
                return -1;
            }
            else{
                return 1;
            }
        }
        // ObjectかByte配列の長さが一緒の場合
        else{
            // With equal length and equal sign, the first differing byte from the most significant
            // end decides.
            for(int i=0; i < inA.length; i++){
                int iA = inA[i];
                int iB = inB[i];
                
                // 符号なしの値として扱う  (0x?? -> 0x0???)
                if((int)inA[i] < 0){
                    // Bytes are lifted to 0..255 so that 0x80 counts above 0x7F. With matching
                    // sign and length, this unsigned order matches numeric order, e.g. {0xFF} (-1)
                    // against {0x80} (-128) gives 1.
                    iA += 0x100;
                }
                if((int)inB[i] < 0){
                    iB += 0x100;
                }

                if(iA < iB){
                    return -1;
                }
                else if(iA > iB){
                    return 1;
                }
            }
        }
        
        // Reached only when every byte matches, meaning the two arrays are equal.
        return 0;
    }
}
