/*
 * Groups setup and argument failures under a single type. verifyCommon declares it so that its
 * null-argument PAdESParameterException is covered by one clause. The constructors only forward to
 * PAdESException.
 */
package jp.co.lorlalin.security.pades;

/**
 * パラメータ設定や事前処理に関わる例外クラスです.<br>
 * <br>
 * これはPAdESExceptionのサブクラスです。<br>
 */
public class PAdESGeneralException
    extends PAdESException
{
	/**
	 * シリアルバージョンUID.
	 */
	private static final long serialVersionUID = 20110707145100000l;

	/**
	 * 指定されたメッセージ付きの新しい例外を構築します.
	 *
	 * @param message 詳細メッセージ文字列。
	 */
	public PAdESGeneralException(final String message)
	{
		super(message);
	}

	/**
	 * 例外および詳細メッセージの指定済み原因を持つ例外を構築します.
	 *
	 * @param message 詳細メッセージ文字列。
	 * @param cause 例外の発生元であるスロー可能なもの。
	 */
	public PAdESGeneralException(
	    final String message, final Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * 指定された原因の例外を構築します.
	 *
	 * @param cause 例外の発生元であるスロー可能なもの。
	 */
	public PAdESGeneralException(final Throwable cause)
	{
		super(cause);
	}
}
