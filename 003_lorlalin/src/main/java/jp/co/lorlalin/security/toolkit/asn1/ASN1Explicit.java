/*
 * Wraps one inner ASN1Object under an explicit context tag, so the encoding is the outer tag and
 * length followed by the complete inner TLV. When decoding, the parent parses the outer TLV and
 * decodeInitialize checks the class and the constructed flag, then parses the outer value as a new
 * ASN1Any. When built from an object and a tag number, the tag is marked structured with class
 * -128 and the content length comes from getEncodeLengthExplicit. getEncodedLength and encode both
 * recompute that length with the encoder in use before relying on it.
 */
package jp.co.lorlalin.security.toolkit.asn1;

/**
 * ASN1Explicit Object.
 */
public class ASN1Explicit extends ASN1Any{
    
    
    /**
     * フィールド
     */
    private ASN1Object              fASN1Obj           = null;     /** ASN1Object */
    
    
    /**
     * コンストラクタ
     * 
     * <p>TLVデータから ASN1Explicitを作成します</p>
     * 
     * @param  inTLV 					TLV
     * @param  inDecoder 				Decoderオブジェクト
     * 
     * @throws ASN1DecodingException 	データのエンコードが不正な場合
     */
    public ASN1Explicit(final byte[] inTLV, final ASN1Decoder inDecoder) throws ASN1DecodingException{
        // This parses the outer TLV; decodeInitialize then reads the inner object out of its
        // value.
        super(inTLV, inDecoder);
        
        // ASN1Explicitオブジェクト の初期化
        decodeInitialize(inDecoder);
    }
    
    
    
    /**
     * コンストラクタ
     * 
     * <p>ASN1ObjectからASN1Explicitを作成します。</p>
     * 
     * @param  inObj 					ASN1Objectオブジェクト
     * @param  inDecoder 				Decoderオブジェクト
     * 
     * @throws ASN1DecodingException 	データのエンコードが不正な場合
     */
    public ASN1Explicit(final ASN1Object inObj, ASN1Decoder inDecoder) throws ASN1DecodingException{
        // The parent builds from an already parsed object, then the same class and constructed
        // checks apply and the inner object is parsed from the value.
        super(inObj, inDecoder);
        
        // ASN1Explicitオブジェクトの初期化
        decodeInitialize(inDecoder);
    }
    
    
    
    /**
     * コンストラクタ.
     * 
     * <p>ASN1Object から　ASN1Explicit オブジェクトを構築します。</p>
     * <p>tag class -> tagging-Context / Structured Flg -> true</p>
     * 
     * @param  inObj 					ASN1Object オブジェクト
     * @param  inTagNumber 				タグ番号
     *
     */
    public ASN1Explicit(final ASN1Object inObj, final byte[] inTagNumber){
        // タグクラス CONTEXT
        super(inTagNumber, true, (byte) -128);
        
        // The inner object is required, since every length and encode call hands it to the
        // encoder.
        if(inObj == null){
            throw new IllegalArgumentException("No input data given");
        }
        
        // 設定値の設置
        fASN1Obj = inObj;
        
        // エンコード値長のセットアップ
        ASN1BEREncoder encode = new ASN1BEREncoder();
        // The initial content length comes from a new ASN1BEREncoder; getEncodedLength and encode
        // overwrite it with their own encoder's result.
        setEncodeValueLength(encode.getEncodeLengthExplicit(fASN1Obj));
    }
    
    
    
    /**
     * コンストラクタ.
     * 
     * <p>ASN1Object から　ASN1Explicit オブジェクトを構築します。</p>
     * <p>tag class -> tagging-Context / Structured Flg -> true</p>
     * 
     * @param  inObj 					ASN1Object オブジェクト
     * @param  inTagNumber 				タグ番号
     *
     */
    public ASN1Explicit(final ASN1Object inObj, final int inTagNumber){
        // タグクラス CONTEXT
        super(inTagNumber, true, (byte) -128);
        
        if(inObj == null){
            throw new IllegalArgumentException("No input data given");
        }
        
        // 設定値の設置
        fASN1Obj = inObj;
        
        // エンコード値長のセットアップ
        ASN1BEREncoder encode = new ASN1BEREncoder();
        // The setup is the same as in the byte-array tag constructor; only the form of the tag
        // number differs.
        setEncodeValueLength(encode.getEncodeLengthExplicit(fASN1Obj));
    }
    
    
    
    
    /**
     * ASN1Object の取得
     * 
     * <p>保持している ASN1Object オブジェクトを返します。</p>
     * 
     * @return  ASN1Object オブジェクト
     */
    public ASN1Object getObject(){
        // Returns the held object itself; for decoded data this is the ASN1Any built from the
        // outer value, not a specific type.
        return fASN1Obj;
    }
    
    
    
    /**
     * エンコード値長の取得
     * 
     * <p>ASN1Objectのエンコード値の長さを取得します。</p>
     * 
     * <p>親クラスの setEncodeValueLength() を設定して、getEncodedLength() を呼び出します</p>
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
            // A null argument falls back to the default encoder, and this is thrown only when
            // neither exists.
            throw new IllegalArgumentException("No encode object given");
        }
        
        // エンコード値長の算出
        setEncodeValueLength(useEncoder.getEncodeLengthExplicit(fASN1Obj));
        // The stored content length is replaced by the chosen encoder's result before the parent
        // adds the tag and length octets, so the figure matches the encoder in use.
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
        int nOffset = 0;
        
        // デフォルトエンコーダーを持つ引数がnullの場合はデフォルトエンコーダーを使用します。
        ASN1Encoder useEncoder = getUseEncoder(inEncoder);
        // 引数がnullで、かつ、デフォルトエンコーダーがnullの場合
        if(useEncoder == null){
            // The content length is set before encodeLength runs, because encodeLength takes no
            // length argument and works from the stored value.
            throw new IllegalArgumentException("No encode object given");
        }
        
        // 値の長さのセットアップ
        setEncodeValueLength(useEncoder.getEncodeLengthExplicit(fASN1Obj));
        
        // tag エンコード
        nOffset += encodeTag(outBuffer, outOffset + nOffset);
        
        // length エンコード
        nOffset += encodeLength(outBuffer, outOffset + nOffset);
        
        // データ値のエンコード
        nOffset += useEncoder.encodeExplicit(fASN1Obj, outBuffer, outOffset + nOffset);
        
        // The result is the tag, length and inner TLV bytes summed, e.g. 1 + 1 + 3 = 5 when the
        // inner object takes three bytes and the tag and length one byte each.
        return nOffset;
    }


    
    
    /**
     * Decoder 用のオブジェクトの初期化
     * 
     * @param inDecoder	デコーダ
     * 
     * @throws ASN1DecodingException 			decode 異常
     */
    private void decodeInitialize(ASN1Decoder inDecoder) throws ASN1DecodingException{
        // タグクラスのチェック (CONTEXT)
        if(getTagClass() != -128){
            // Only the tag class this code uses for CONTEXT (-128) is accepted; any other class
            // fails with reason 13.
            throw new ASN1DecodingException((short) 13);
        }
        
        // 構造型でない場合
        if(!getStructuredFlg()){
            // An explicit tag wraps a full inner TLV, so a primitive outer encoding is refused.
            // The value is then parsed as its own TLV into an ASN1Any.
            throw new ASN1DecodingException((short) 14);
        }
        
        // Value から内側の ASN1オブジェクトを作成
        fASN1Obj = new ASN1Any(getValue(), inDecoder);
        
    }
}
