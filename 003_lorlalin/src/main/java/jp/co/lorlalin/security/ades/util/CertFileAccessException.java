/*
 * Signals a failed certificate file read, decode or write, separate from the CRL variant.
 */
package jp.co.lorlalin.security.ades.util;

/**
 * 証明書のファイルアクセスに対する制限例外を表す。
 */
public class CertFileAccessException extends FileAccessRestrictException
{
	/** シリアル番号 */
	private static final long serialVersionUID = 20100224000001L;

	/**
	 * コンストラクタ。
	 * 
	 * @param sErrMsg 例外検出メッセージ
	 */
	public CertFileAccessException(String sErrMsg)
	{
		super(sErrMsg);
	}
}
