/*
 * Common parent of the certificate and CRL file-access exceptions, so one catch clause handles
 * both; it only passes its message on to AdESException.
 */
package jp.co.lorlalin.security.ades.util;

import jp.co.lorlalin.security.ades.AdESException;

/**
 * ファイルアクセスに対する制限例外を表す。
 */
public class FileAccessRestrictException extends AdESException
{
	/** シリアル番号 */
	private static final long serialVersionUID = 20100224000000L;

	/**
	 * コンストラクタ。
	 * 
	 * @param sErrMsg 例外検出メッセージ
	 */
	public FileAccessRestrictException(String sErrMsg)
	{
		super(sErrMsg);
	}
}
