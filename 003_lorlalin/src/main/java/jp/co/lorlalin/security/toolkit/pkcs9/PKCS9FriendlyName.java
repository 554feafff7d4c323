/*
 * BMP string type that limits its text to 255 characters. Every constructor first lets
 * ASN1BMPString decode or build the string, then runs checkValue on the result. The decoding
 * constructors report an over-long value as ASN1DecodingException. The String constructor reports
 * it as IllegalArgumentException, since there the bad value came straight from the caller.
 */
package jp.co.lorlalin.security.toolkit.pkcs9;

import java.io.UnsupportedEncodingException;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BMPString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * PKCS#9の FriendlyName クラスの定義
 *
 */
public class PKCS9FriendlyName
	extends ASN1BMPString {

	/**
	 * 出力エラーメッセージ：データ範囲エラー
	 */
	private final String ERRMSG_OUT_OF_RANGE = "FriendlyName out of range";	

	/**
	 * コンストラクタ
	 * @param inTLV ASN.1形式の生データ
	 * @param inAsn1Dec ASN1Decoder
	 * @throws ASN1DecodingException デコードエラー、または文字列長が範囲外
	 * @throws UnsupportedEncodingException サポートしていない文字コードエラー
	 */
	public PKCS9FriendlyName (byte[] inTLV, ASN1Decoder inAsn1Dec) 
		throws ASN1DecodingException, UnsupportedEncodingException {
		super(inTLV, inAsn1Dec);
		// The check needs the decoded text, so it can only run after super() has finished; a value
		// over the limit still fails the whole construction.
		if (checkValue() != true) {
			throw new ASN1DecodingException(ERRMSG_OUT_OF_RANGE);
		}
	}

	/**
	 * コンストラクタ
	 * @param inObj ASN1Objサブクラス
	 * @param inAsn1Dec ASN1Decoder
	 * @throws ASN1DecodingException デコードエラー、または文字列長が範囲外
	 * @throws UnsupportedEncodingException サポートしていない文字コードエラー
	 */
	public PKCS9FriendlyName (ASN1Object inObj, ASN1Decoder inAsn1Dec) 
		throws ASN1DecodingException, UnsupportedEncodingException {
		super(inObj, inAsn1Dec);
		if (checkValue() != true) {
			throw new ASN1DecodingException(ERRMSG_OUT_OF_RANGE);
		}
	}
	
 
	/**
	 * コンストラクタ
	 * @param inStringData 文字列
	 * @throws UnsupportedEncodingException サポートしていない文字コードエラー
	 * @throws IllegalArgumentException コンストラクタ引数が不正
	 */
	public PKCS9FriendlyName (String inStringData) 
		throws UnsupportedEncodingException {
		super(inStringData);
		if (checkValue() != true) {
			// A caller string that is too long counts as an argument error here, not a decode
			// error.
			throw new IllegalArgumentException(ERRMSG_OUT_OF_RANGE);
		}
	}
	
	/**
	 * 前提条件のチェック (内部処理用)
	 * @return true チェックの結果OKのとき
	 * @exception UnsupportedEncodingException サポートしていない文字コードエラー	
	 */	
	private boolean checkValue()
			throws UnsupportedEncodingException {
		
		// length counts Java chars, not encoded bytes: a 255-char name passes and a 256-char name
		// fails.
		if (super.getString().length() > 255) {
			return false;
		}
		
		return true;
	}
	
}
