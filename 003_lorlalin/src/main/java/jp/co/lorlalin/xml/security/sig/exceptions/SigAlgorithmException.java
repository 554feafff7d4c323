/*
 * Signature-side algorithm error. It extends AlgorithmException, not SigException, so a handler
 * that catches only SigException will not catch it.
 */
package jp.co.lorlalin.xml.security.sig.exceptions;

import jp.co.lorlalin.xml.security.AlgorithmException;

/**
 * 署名用アルゴリズム例外。
 */
public class SigAlgorithmException extends AlgorithmException
{
	/**
	 * コンストラクタ
	 * 
	 * @param code
	 *            予め定義された例外IDを指定する。
	 * @param detailedExceptionMessage
	 *            例外に関する詳細メッセージを指定する。
	 */
	public SigAlgorithmException(int code, String detailedExceptionMessage)
	{
		// The predefined code and the message go to the parent unchanged, and no state is added
		// here.
		super(code, detailedExceptionMessage);
	}
}
