/*
 * Represents the ASN.1 NULL type, tag 5, primitive, with an empty value. Encoding writes only the
 * tag and a zero length. Both decode paths, from raw TLV bytes or from an already parsed
 * ASN1Object, run the same checks on the tag, the structured flag and the length.
 */
package jp.co.lorlalin.security.toolkit.asn1;

/**
 * <DL>	
 * <DT><B>[Tag属性]</B></DT>
 * <DD>　• 	TAG_NUMBER 	: Null</DD>
 * <DD>	 	• 	STRUCTURED_FLG 	: false</DD>
 * </DL>
 *       <BR>
 * <DL>
 * <DT><B>[デコード時の動作]</B></DT>
 * <DD>(1)デコードエラーを検出する。</DD>
 * </DL>
 * <BR>
 * <DL>
 * <DT><B>[その他仕様]</B></DT>
 * <DD>　1) Null型はデータを持たないため、Value部の長さは常に0である。</DD>
 * </DL>
 */
public class ASN1Null extends ASN1Any {
	/** ASN1 Null型を表すTag値 */
	public static final byte TAG_NUMBER = 5;
	
	/**
	 * [コンストラクタ]	エンコード用
	 */
	public ASN1Null() {
		// Tag number 5, primitive, with class byte 0.
		super(TAG_NUMBER, false, (byte)0);
		// The value length is fixed at 0 before any encoding, so the length octet written later is
		// a single zero byte.
		setEncodeValueLength(0);
	}
	
	/**
	 * [コンストラクタ]	デコード用
	 * 
	 * @param	inTLV		[IN/OPT]TLV形式データ
	 * @param	inDecoder	[IN/OPT]コンテント情報を含むデコーダ(冗長長さチェック時に使用)
	 * 
	 * @exception	ASN1DecodingException	デコード時にエラーが発生した場合の情報通知
	 */
	public ASN1Null(byte[] inTLV, ASN1Decoder inDecoder) throws ASN1DecodingException {
		super(inTLV, inDecoder);
		
		// The checks run after the superclass has parsed the tag and length, since they read those
		// parsed values.
		decodeInitialize(inDecoder);
	}
   
	/**
	 * [コンストラクタ] アップキャスト
	 * 
	 * @param	inObj		[IN/OPT]ASN1Objectのアップキャスト元となるオブジェクト
	 * @param	inDecoder	[Tag取得用]デコーダ
	 * 
	 * @exception	ASN1DecodingException	:タグ値または構造化フラグが不正な場合
	 * @exception	IllegalArgumentException:Value部の長さが0以外の場合
	 */
    public ASN1Null(ASN1Object inObj, ASN1Decoder inDecoder) throws ASN1DecodingException {
    	super(inObj, inDecoder);
    	
    	// 暗黙的タグの場合はNullのタグ番号に置き換える
    	if(inObj instanceof ASN1Implicit) {
    		// An implicit tag replaces the tag number, so the NULL number is put back first.
    		// Without this the tag check in decodeInitialize would fail with error 13.
    		changeTagNumber(TAG_NUMBER, getStructuredFlg(), (byte)0);
    	}
    	decodeInitialize(inDecoder);
    }
   
    /**
	 * [エンコード長取得]	Null型のエンコード後長さを返す。</BR>
	 * 
	 * @param inEncoder		[IN/OPT]エンコーダ
	 * 
	 * @return	エンコード後長さ
	 */
	public long getEncodedLength(ASN1Encoder inEncoder) {
		ASN1Encoder useEncoder = getUseEncoder(inEncoder);
		if (useEncoder == null) {
		    throw new IllegalArgumentException("No encode object given");
		}
		
		// The encoder is resolved only to require one. The size comes from the superclass, and for
		// NULL it is the tag bytes plus one length byte.
		return super.getEncodedLength();
	}
	
	
	/**
	 * [バイト配列化]	Null型のバイト配列化処理を実施する。Tag部とLength部のみを出力する。</BR>
	 * 
	 * </DT>
	 * 
	 * @param	inEncoder			[IN/OPT]コンテント情報を含むエンコーダ(Encode方式選択時に使用)
	 * @param	outBuffer			[IN]格納バイト配列
	 * @param	outOffset			[IN]格納オフセット位置
	 * 
	 * @return	エンコードされたデータ長 （格納バイト配列の追加設定バイト数）
	 * 
	 * @exception IllegalArgumentException	引数が不正
	 * @exception ASN1EncodingException		エンコード時にエラーが発生した場合
	 */
	public long encode(ASN1Encoder inEncoder, byte[] outBuffer, int outOffset) throws ASN1EncodingException {
		ASN1Encoder useEncoder = getUseEncoder(inEncoder);
		if (useEncoder == null) {
		    throw new IllegalArgumentException("No encode object given");
		}
	    int nOffset = 0;
	    
	    nOffset += encodeTag(outBuffer, outOffset + nOffset);
	    // The length starts right after the tag bytes; no value bytes follow, so the return value
	    // is tag size plus length size.
	    nOffset += encodeLength(outBuffer, outOffset + nOffset);

		return (long)nOffset;
	}
	
	/**
	 * [不定長許可判定（エンコードレールモード用）] Null型は不定長を許可しない。
	 * </DT>
	 * 
	 * @return	false
	 */
    protected boolean isUndefinedLengthAllowing() {
		// NULL has no contents, so the indefinite form is never chosen for it.
		return false;
	}
	
	/**
	 * [デコード初期処理]　ASN1Nullオブジェクトの各種ルールチェック処理を行う。
	 * 
	 * @param	inDecoder	[IN/STUB]デコーダ（スタブ）
	 * 
	 * @exception	ASN1DecodingException	デコード時にエラーが発生した場合の情報通知
	 */
	private void decodeInitialize(ASN1Decoder inDecoder) throws ASN1DecodingException  {
		// タグ値チェック
		if(!equalTag(TAG_NUMBER, (byte)0)) {
			// Any tag other than number 5 with class byte 0 is decode error 13.
			throw new ASN1DecodingException((short)13);
		}
		
		// 構造化型チェック
		if(getStructuredFlg()) {
			// A NULL marked as structured is decode error 14.
			throw new ASN1DecodingException((short)14);
		}
		
		// A non-zero length raises IllegalArgumentException, not an ASN1DecodingException.
		if(getLength() != 0) {
			throw new IllegalArgumentException("Illegal Value field");
		}
	}
}
