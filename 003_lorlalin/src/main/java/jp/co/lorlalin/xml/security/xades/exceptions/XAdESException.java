/*
 * Exception raised by the XAdES classes; it passes a numeric code and a message to
 * XMLSecurityException and adds nothing else.
 */
package jp.co.lorlalin.xml.security.xades.exceptions;

import jp.co.lorlalin.xml.security.XMLSecurityException;

/**
 * XAdES用例外。
 */
public class XAdESException extends XMLSecurityException
{
	/**
	 * コンストラクタ
	 * 
	 * @param code
	 *            予め定義された例外IDを指定する。
	 * @param detailedExceptionMessage
	 *            例外に関する詳細メッセージを指定する。
	 */
	public XAdESException(int code, String detailedExceptionMessage)
	{
		super(code, detailedExceptionMessage);
	}
}
