/*
 * Represents a GeneralizedTime value with tag number 24 on top of ASN1Time, which holds the time
 * and the seconds-omission flag. The constructors pass tag 24 along with TLV data, an ASN1Object
 * or a Date. encode writes the tag, then the length, then asks the encoder to format the stored
 * time through encodeGeneralizedTime with getOmissionSecondFlg. getEncodedLength returns the
 * parent's stored length once an encoder is known to be available.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.util.Date;

/**
 * GENERALIZED_TIME Object.
 */
public class ASN1GeneralizedTime extends ASN1Time{
	/** タグ番号 */
	public static final byte		TAG_NUMBER			= 24;
	
	
	/**
	 * コンストラクタ
	 * 
	 * <p> TLVから ASN1GeneralizedTime を作成します。 </p>
	 * 
     * @param inTLV TLVのバイト値
     * @param inDecoder デコーダ
     * 
     * @throws ASN1DecodingException データのエンコードが不正な場合
	 */
	public ASN1GeneralizedTime(byte[] inTLV, ASN1Decoder inDecoder) throws ASN1DecodingException{
        super(inTLV, inDecoder, TAG_NUMBER);
    }
    
    
    
    
	/**
	 * コンストラクタ
	 * 
	 * <p> ASN1Object から ASN1GeneralizedTime を作成します。 </p>
	 * 
     * @param inObj ASN1Objectオブジェクト
     * @param inDecoder デコーダ
     * 
     * @throws ASN1DecodingException データのエンコードが不正な場合
	 */
	public ASN1GeneralizedTime(ASN1Object inObj, ASN1Decoder inDecoder) throws ASN1DecodingException{
        super(inObj, inDecoder, TAG_NUMBER);
    }
	
	
	
	
    /**
     * コンストラクタ
     * 
     * <p> Date 値から ASN1GeneralizedTime オブジェクトを作成します。 </p>
     * 
     * @param inDate Dateオブジェクト
     */
	public ASN1GeneralizedTime(Date inDate){
        // The Date and tag 24 go to ASN1Time, which keeps the time that encode later reads through
        // getTime.
        super(inDate, TAG_NUMBER);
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
			// A null argument falls back to the default encoder, and this is thrown only when
			// neither exists. The length itself comes from the parent, not from the encoder.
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
        int nOffset = 0;
        long rc_tag = 0;
        long rc_length = 0;
		long rc_data = 0;

		// デフォルトエンコーダーを持つ引数がnullの場合はデフォルトエンコーダーを使用します。
		ASN1Encoder useEncoder = getUseEncoder(inEncoder);
		// 引数がnullで、かつ、デフォルトエンコーダーがnullの場合
		if(useEncoder == null){
			throw new IllegalArgumentException("No encode object given");
		}
		
        // tag エンコード
        rc_tag = encodeTag(outBuffer, outOffset + nOffset);
        // Each count returned is added to nOffset, so the length octets follow the tag and the
        // content follows the length.
        nOffset += rc_tag;
        
        // length エンコード
        rc_length = encodeLength(outBuffer, outOffset + nOffset);
        nOffset += rc_length;

		// データ値のエンコード
        rc_data = useEncoder.encodeGeneralizedTime(getTime(), outBuffer, outOffset + nOffset, getOmissionSecondFlg());
        // The content bytes are produced only now, from getTime and getOmissionSecondFlg, so the
        // omission flag decides the form written at encode time.
        nOffset += rc_data;

		// Returns the total bytes written at outOffset: tag plus length plus content.
		return nOffset;
	}
    
}
