/*
 * Base signature error under XMLSecurityException. The other Sig exceptions here extend different
 * parents, so catching this type does not catch them.
 */
package jp.co.lorlalin.xml.security.sig.exceptions;

import jp.co.lorlalin.xml.security.XMLSecurityException;

/**
 * 署名用例外。
 */
public class SigException extends XMLSecurityException
{
	/**
	 * コンストラクタ
	 * 
	 * @param code
	 *            予め定義された例外IDを指定する。
	 * @param detailedExceptionMessage
	 *            例外に関する詳細メッセージを指定する。
	 */
	public SigException(int code, String detailedExceptionMessage)
	{
		// Code and message are forwarded as given, and the class adds no fields.
		super(code, detailedExceptionMessage);
	}
}
