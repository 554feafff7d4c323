/*
 * Represents a GeneralString with tag number 27 by passing that tag to ASN1String, which holds the
 * bytes and does the decoding and encoding. The four constructors mirror the parent's forms for
 * raw bytes, a Java string, TLV data and an existing ASN1Object.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.io.UnsupportedEncodingException;

/**
 * GENERALSTRING Object.
 */
public class ASN1GeneralString extends ASN1String{	
	/**
	 * フィールド
	 */
	/** タグ番号 */
	public static final byte 		TAG_NUMBER			= 27;

	
	/**
	 * コンストラクタ
	 * 
	 * <p>バイト型データから ASN1GeneralString オブジェクトを作成します。</p>
	 * 
	 * @param inByteData GeneralStringのバイトデータ
	 */
	public ASN1GeneralString(byte[] inByteData){
		// The byte array goes to ASN1String together with tag 27; the bytes are not converted
		// here.
		super(inByteData, TAG_NUMBER);
	}


	/**
	 * コンストラクタ
	 * 
	 * <p>String から ASN1GeneralString オブジェクトを作成します。</p>
	 * 
	 * @param inStringData 文字列データ
	 * 
	 * @throws UnsupportedEncodingException エンコード異常
	 */
	public ASN1GeneralString(String inStringData) throws UnsupportedEncodingException{
		super(inStringData);
	}


	/**
	 * コンストラクタ
	 * 
	 * <p>TLVデータからASN1GeneralString オブジェクトを作成します。</p>
	 * 
	 * @param inTLV				TLV
	 * @param inDecoder 		Decoderのオブジェクト
	 * 
	 * @throws ASN1DecodingException データのエンコードが不正な場合
	 */
	public ASN1GeneralString(byte[] inTLV, ASN1Decoder inDecoder) throws ASN1DecodingException{
		// The decoding forms hand the decoder and tag 27 to ASN1String, which parses the TLV or
		// object.
		super(inTLV, inDecoder, TAG_NUMBER);
	}


	/**
	 * コンストラクタ
	 * 
	 * <p>ASN1Object から ASN1GeneralString オブジェクトを作成します。</p>
	 * 
	 * @param inObj ASN1Object
	 * @param inDecoder Decoderのオブジェクト
	 * 
	 * @throws ASN1DecodingException データのエンコードが不正な場合
	 */
	public ASN1GeneralString(ASN1Object inObj, ASN1Decoder inDecoder) throws ASN1DecodingException{
		super(inObj, inDecoder, TAG_NUMBER);
	}
}
