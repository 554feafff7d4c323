/*
 * Signature-side key information error. It extends KeyInfoException rather than SigException, so
 * it escapes a handler that catches only SigException.
 */
package jp.co.lorlalin.xml.security.sig.exceptions;

import jp.co.lorlalin.xml.security.KeyInfoException;

/**
 * 署名用キー情報例外。
 */
public class SigKeyInfoException extends KeyInfoException
{
	/**
	 * コンストラクタ
	 * 
	 * @param code
	 *            予め定義された例外IDを指定する。
	 * @param detailedExceptionMessage
	 *            例外に関する詳細メッセージを指定する。
	 */
	public SigKeyInfoException(int code, String detailedExceptionMessage)
	{
		// Code and message pass straight to the parent, and nothing else is stored.
		super(code, detailedExceptionMessage);
	}
}
