/*
 * Represents the ASN.1 NumericString type, tag 18, whose contents are stored as bytes and read as
 * US-ASCII. One constructor takes raw bytes unchanged, another converts a Java string to US-ASCII,
 * and two decode from a TLV or a parsed object through ASN1String with this tag.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.io.UnsupportedEncodingException;

/**
 * <DL>
 * <DD>　• 　ASN.1文字列型の数値列型Numeric Stringに対応するクラスである。</DD>
 * <DD>　• 　Numeric String型はASCIIとしてエンコードされる。</DD>
 * <DD>　• 　Tag Value： 18</DD>
 * </DL>
 */
public class ASN1NumericString extends ASN1String {
	
	/** ASN1数値文字列型を表すTag値 */
	public static final byte TAG_NUMBER = 18;
	
	/**
	 * [コンストラクタ]　Numeric Stringに変換の必要の無いbyte配列を転送する。
	 * 
	 * @param	inByteData		[IN/OPT]変換対象バイト列
	 */
	public ASN1NumericString(byte[] inByteData){
		// The bytes are passed on as they are, with no character conversion.
		super(inByteData, TAG_NUMBER);
	}
	/**
	 * [コンストラクタ]　Numeric String型エンコード処理。
	 * 
	 * @param	inStringData	[IN/OPT]変換対象String文字列
	 * 
	 * @exception	UnsupportedEncodingException	文字エンコーディングがサポートされていない場合
	 */
    public ASN1NumericString(String inStringData) throws UnsupportedEncodingException{
    	super(TAG_NUMBER);
    	// US-ASCII is a charset every Java platform must support. getBytes replaces characters it
    	// cannot map instead of throwing.
    	setStringByte(inStringData.getBytes("US-ASCII"));
    }
		  
	/**
	 * [コンストラクタ] デコード処理
	 * 
	 * @param	inTLV 		[IN/OPT]TLV形式データ
	 * @param	inDecoder 	[IN/OPT]コンテント情報を含むデコーダ(冗長長さチェック時に使用)
	 * 
	 * @exception	ASN1DecodingException	デコード時にエラーが発生した場合の情報通知
	 */
	public ASN1NumericString(byte[] inTLV, ASN1Decoder inDecoder) throws ASN1DecodingException {
		super(inTLV, inDecoder, TAG_NUMBER);
	}
	
	/**
	 * [コンストラクタ] アップキャスト
	 * 
	 * @param	inObj			[IN/OPT]ASN1Objectのアップキャスト元となるオブジェクト
	 * @param	inDecoder		[Tag取得用]デコーダ
	 * 
	 * @exception	ASN1DecodingException	デコード時にエラーが発生した場合の情報通知
	 */
	public ASN1NumericString(ASN1Object inObj, ASN1Decoder inDecoder) throws ASN1DecodingException {
		super(inObj, inDecoder, TAG_NUMBER);
	}
	/**
	 * [文字列Byte列情報取得処理]　
	 * 
	 * @return	当該オブジェクトの内容をStringオブジェクトとして返す。
	 * @exception UnsupportedEncodingException 文字エンコーディングがサポートされていない場合のエラー通知 
	 */
	public String getString() throws UnsupportedEncodingException{
		// Each stored byte becomes one character, so the result mirrors the contents decoded from
		// US-ASCII.
		return new String(getBytes(), "US-ASCII");
	}
}
