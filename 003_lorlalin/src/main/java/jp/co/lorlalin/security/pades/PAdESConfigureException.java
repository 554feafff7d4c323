/*
 * Reports configuration values that are missing or unsupported, such as no trust anchor folder, a
 * revocation mode other than 1, or incomplete TSA settings. All constructors forward to
 * PAdESGeneralException.
 */
package jp.co.lorlalin.security.pades;

/**
 * 設定例外のベースとなるクラスです.<br>
 * <br>
 * これはPAdESGeneralExceptionのサブクラスです。<br>
 */
public class PAdESConfigureException
    extends PAdESGeneralException
{
	/**
	 * シリアルバージョンUID.
	 */
	private static final long serialVersionUID = 20110707154700000l;

	/**
	 * 指定されたメッセージ付きの新しい例外を構築します.
	 *
	 * @param message 詳細メッセージ文字列。
	 */
	public PAdESConfigureException(final String message)
	{
		// The message-only form leaves the cause unset, which lets checkRequiredTSAConfiguration
		// attach a cause afterwards with initCause.
		super(message);
	}

	/**
	 * 例外および詳細メッセージの指定済み原因を持つ例外を構築します.
	 *
	 * @param message 詳細メッセージ文字列。
	 * @param cause 例外の発生元であるスロー可能なもの。
	 */
	public PAdESConfigureException(final String message, final Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * 指定された原因の例外を構築します.
	 *
	 * @param cause 例外の発生元であるスロー可能なもの。
	 */
	public PAdESConfigureException(final Throwable cause)
	{
		super(cause);
	}
}
