/*
 * Signals a failed CRL file read, parse or write, so callers can catch it separately from
 * certificate failures.
 */
package jp.co.lorlalin.security.ades.util;

/**
 * CRLのファイルアクセスに対する制限例外を表す。
 */
public class CRLFileAccessException extends FileAccessRestrictException
{
	/** シリアル番号 */
	private static final long serialVersionUID = 20100224000002L;

	/**
	 * コンストラクタ。
	 * 
	 * @param sErrMsg 例外検出メッセージ
	 */
	public CRLFileAccessException(String sErrMsg)
	{
		super(sErrMsg);
	}
}
