/*
 * Error type for XML transform failures during signing. It shares the AlgorithmException parent
 * with SigAlgorithmException, so a handler for AlgorithmException catches both.
 */
package jp.co.lorlalin.xml.security.sig.exceptions;

import jp.co.lorlalin.xml.security.AlgorithmException;

/**
 * 署名用XML変換例外。
 */
public class SigTransformException extends AlgorithmException
{
	/**
	 * コンストラクタ
	 * 
	 * @param code
	 *            予め定義された例外IDを指定する。
	 * @param detailedExceptionMessage
	 *            例外に関する詳細メッセージを指定する。
	 */
	public SigTransformException(int code, String detailedExceptionMessage)
	{
		// The predefined code and the message are handed to AlgorithmException unchanged.
		super(code, detailedExceptionMessage);
	}
}
