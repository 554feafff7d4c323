/*
 * A checked exception for failures while parsing or editing a PAdESDocument. Its three
 * constructors only forward the message, the cause, or both to PAdESGeneralException.
 */
package jp.co.lorlalin.security.pades.parse;

import jp.co.lorlalin.security.pades.PAdESGeneralException;

/**
 * PAdESDocumentに対する解析・操作処理中に発生した例外を示す汎用例外。<br>
 */
public class PAdESParseException extends PAdESGeneralException
{
	/** 直列化ID */
	private static final long serialVersionUID = 20110707145700000L;
	
	
	/**
	 * メッセージを利用したインスタンスを構築する。<br>
	 * @param message 例外のメッセージ文字列
	 * @see PAdESParseException#PAdESParseException(String, Throwable)
	 */
	public PAdESParseException(String message) {
		super(message);
	}
	
	/**
	 * Throwableおよびメッセージを利用したインスタンスを構築する。<br>
	 * @param message 例外のメッセージ文字列
	 * @param cause 例外の原因を示すThrowable
	 * @see PAdESParseException#PAdESParseException(String)
	 */
	public PAdESParseException(String message, Throwable cause)
	{
		super(message, cause);
		
		return;
	}
	
	/**
	 * Throwableを利用したインスタンスを構築する。<br>
	 * @param cause 例外の原因を示すThrowable
	 */
	public PAdESParseException(Throwable cause)
	{
		super(cause);
		
		return;
	}
}
