/*
 * Wraps an ASN1Object under an implicit context tag, which takes the place of the inner object's
 * own tag, so only one tag and length precede the inner content. When decoding, the parent parses
 * the TLV and decodeInitialize checks for the context class, then parses the whole TLV again as an
 * ASN1Any. When built from an object and a tag number, the constructed flag is copied from the
 * inner object and the content length comes from getEncodeLengthImplicit. getEncodedLength and
 * encode recompute that length with the encoder in use.
 */
package jp.co.lorlalin.security.toolkit.asn1;

/**
 * ASN1Implicit Object.
 */
public class ASN1Implicit extends ASN1Any{
    
    
    /**
     * フィールド
     */
    private ASN1Object              fASN1Obj           = null;     /** ASN1Object */
    
    
    /**
     * コンストラクタ
     * 
     * <p>TLVデータからASN1Implicitを作成します</p>
     * 
     * @param  inTLV 					TLV
     * @param  inDecoder 				Decoderオブジェクト
     * 
     * @throws ASN1DecodingException 	データのエンコードが不正な場合
     */
    public ASN1Implicit(final byte[] inTLV, final ASN1Decoder inDecoder) throws ASN1DecodingException{
        // The parent parses the TLV; decodeInitialize then checks the class and keeps an ASN1Any
        // over the same TLV.
        super(inTLV, inDecoder);
        
        // ASN1Implicitオブジェクト の初期化
        decodeInitialize(inDecoder);
    }
    
    
    
    /**
     * コンストラクタ
     * 
     * <p>ASN1ObjectからASN1Implicitを作成します。</p>
     * 
     * @param  inObj 					ASN1Objectオブジェクト
     * @param  inDecoder 				Decoderオブジェクト
     * 
     * @throws ASN1DecodingException 	データのエンコードが不正な場合
     */
    public ASN1Implicit(final ASN1Object inObj, ASN1Decoder inDecoder) throws ASN1DecodingException{
        super(inObj, inDecoder);
        
        // ASN1Implicit オブジェクトの初期化
        decodeInitialize(inDecoder);
    }
    
    
    
    /**
     * コンストラクタ.
     * 
     * <p>ASN1Object から　ASN1Implicit オブジェクトを構築します。</p>
     * <p>tag class -> tagging-Context / Structured Flg -> inObj と同じ</p>
     * 
     * @param  inObj 					ASN1Object オブジェクト
     * @param  inTagNumber 				タグ番号
     *
     */
    public ASN1Implicit(final ASN1Object inObj, final byte[] inTagNumber){
        // タグクラス CONTEXT
        super(inTagNumber, false, (byte) -128);
        
        // The inner object is required. Its structured flag is copied next because the parent was
        // given false, and an implicit tag must keep the inner object's primitive or constructed
        // form.
        if(inObj == null){
            throw new IllegalArgumentException("No input data given");
        }
        
        // 内側のObjectからフラグ設置をコピーします
        setStructuredFlg(inObj.getStructuredFlg());
        
        // 設定値の設置
        fASN1Obj = inObj;
        
        // エンコード値長のセットアップ
        ASN1BEREncoder encode = new ASN1BEREncoder();
        // The initial content length comes from a new ASN1BEREncoder; getEncodedLength and encode
        // replace it with their own encoder's result.
        setEncodeValueLength(encode.getEncodeLengthImplicit(fASN1Obj));
    }
    
    
    
    /**
     * コンストラクタ.
     * 
     * <p>ASN1Object から　ASN1Implicit オブジェクトを構築します。</p>
     * <p>tag class -> tagging-Context / Structured Flg -> inObj と同じ</p>
     * 
     * @param  inObj 					ASN1Object オブジェクト
     * @param  inTagNumber 				タグ番号
     *
     */
    public ASN1Implicit(final ASN1Object inObj, final int inTagNumber){
        // タグクラス CONTEXT
        super(inTagNumber, false, (byte) -128);
        
        if(inObj == null){
            throw new IllegalArgumentException("No input data given");
        }
        
        // 内側のObjectからフラグ設置をコピーします
        setStructuredFlg(inObj.getStructuredFlg());
        
        // 設定値の設置
        fASN1Obj = inObj;
        
        // エンコード値長のセットアップ
        ASN1BEREncoder encode = new ASN1BEREncoder();
        // The setup is the same as in the byte-array tag form, including the copied structured
        // flag.
        setEncodeValueLength(encode.getEncodeLengthImplicit(fASN1Obj));
    }
    
    
    
    /**
     * ASN1Object の取得
     * 
     * <p>保持している ASN1Object オブジェクトを返します。</p>
     * 
     * @return  ASN1Object オブジェクト
     */
    public ASN1Object getObject(){
        // For decoded data this is an ASN1Any over the whole TLV, which still carries the context
        // tag.
        return fASN1Obj;
    }
    
    
    
    /**
     * エンコード値長の取得
     * 
     * <p>ASN1Objectのエンコード値の長さを取得します。</p>
     * 
     * <p>内側のObjectのエンコーダーを使い getEncodeLengthImplicit() で値長を算出し、親クラスの getEncodedLength() を呼び出します</p>
     * 
     * <dl>
     *     <dt><strong>内側のObjectのエンコーダーが取得できない場合:</strong></dt>
     *     <dd>IllegalArgumentException を投げます</dd>
     * </dl>
     * 
     * @param inEncoder ASN1Encoderオブジェクト
     * 
     * @return ASN1Objectのエンコード値の長さ
     */
    @Override
    public long getEncodedLength(ASN1Encoder inEncoder){
        
        // 内側のObjectから使用するエンコーダーを取得します。
        ASN1Encoder useEncoder = fASN1Obj.getUseEncoder(inEncoder);
        // エンコーダーが取得できない場合
        if(useEncoder == null){
            // Unlike encode, the fallback comes from the inner object's getUseEncoder, so the
            // inner object's default applies when inEncoder is null. This requires fASN1Obj to be
            // set.
            throw new IllegalArgumentException("No encode object given");
        }
        
        // エンコード値長の算出
        setEncodeValueLength(useEncoder.getEncodeLengthImplicit(fASN1Obj));
        // The parent adds the tag and length octets to the content length just stored.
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
            // Here the fallback is this wrapper's own default encoder, not the inner object's.
            throw new IllegalArgumentException("No encode object given");
        }
        
        // 値の長さのセットアップ
        setEncodeValueLength(useEncoder.getEncodeLengthImplicit(fASN1Obj));
        
        // tag エンコード
        nOffset += encodeTag(outBuffer, outOffset + nOffset);
        
        // length エンコード
        nOffset += encodeLength(outBuffer, outOffset + nOffset);
        
        // データ値のエンコード
        nOffset += useEncoder.encodeImplicit(fASN1Obj, outBuffer, outOffset + nOffset);
        
        // The total is the tag, the length and the inner content written by encodeImplicit.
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
            // Only the class is checked, so primitive and constructed forms are both accepted. The
            // whole TLV, not just its value, is then parsed again into fASN1Obj, so the inner
            // object keeps the context tag.
            throw new ASN1DecodingException((short) 13);
        }
        
        // TLV から ASN1オブジェクトを作成
        fASN1Obj = new ASN1Any(getTLV(), inDecoder);
        
    }
}
