/*
 * Decode error type for the PKCS#9 classes; because it extends ASN1DecodingException, code that
 * catches the ASN.1 decode error also catches this one.
 */
package jp.co.lorlalin.security.toolkit.pkcs9;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;

/*
 * パッケージ内で発行されるデコードエラー例外
 */

public class PKCS9DecodingException extends ASN1DecodingException {

	/**
	 * コンストラクタ
	 * 
	 */
	public PKCS9DecodingException() {
		
	}	
	
	/**
	 * メッセージ付きコンストラクタ
	 * @param inMsg エラーメッセージ	
	 */	
	public PKCS9DecodingException(String inMsg) {
		super(inMsg);
	}	
	
	
	/**
	 * エラー発生場所付きコンストラクタ
	 * @param inObj 発生場所のオブジェクト
	 * @param inMsg エラーメッセージ	
	 */		
	public PKCS9DecodingException(Object inObj, String inMsg) {
		// Wraps the message in parentheses and appends the class name of inObj, so inObj must not
		// be null because its class is read.
		super(" (" + inMsg + ")  occurred at " + inObj.getClass().getName());
	}
	
}
