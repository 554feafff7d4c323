/*
 * Thrown when a method argument itself is unusable, for example a null configuration passed to
 * setConfiguration, or a null PDF, document, date or configuration passed to parse or
 * verifyCommon. The constructors only forward to PAdESGeneralException.
 */
package jp.co.lorlalin.security.pades;

/**
 * パラメータ不正などを検出した際に発生する例外のクラスです.<br>
 * <br>
 * これはPAdESGeneralExceptionのサブクラスです。<br>
 */
public class PAdESParameterException
    extends PAdESGeneralException
{
	/**
	 * シリアルバージョンUID.
	 */
	private static final long serialVersionUID = 20110707145200000l;

	/**
	 * 指定されたメッセージ付きの新しい例外を構築します.
	 *
	 * @param message 詳細メッセージ文字列。
	 */
	public PAdESParameterException(final String message)
	{
		super(message);
	}

	/**
	 * 例外および詳細メッセージの指定済み原因を持つ例外を構築します.
	 *
	 * @param message 詳細メッセージ文字列。
	 * @param cause 例外の発生元であるスロー可能なもの。
	 */
	public PAdESParameterException(final String message,
	    final Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * 指定された原因の例外を構築します.
	 *
	 * @param cause 例外の発生元であるスロー可能なもの。
	 */
	public PAdESParameterException(final Throwable cause)
	{
		super(cause);
	}
}
