/*
 * Root of the PAdES exception hierarchy. Because it extends Exception it is checked, so callers
 * must catch or declare it and every subclass. Each constructor hands its message and cause
 * unchanged to Exception.
 */
package jp.co.lorlalin.security.pades;

/**
 * PAdES処理の例外のベースとなるクラスです.<br>
 * <br>
 * <ul>
 * <li> PAdESGeneralException <br>
 * <br>
 * パラメータ設定や事前処理に関わる例外の基底クラス。<br>
 * PAdESExceptionのサブクラスです。 <br>
 * <br>
 * <li> PAdESConfigureException <br>
 * <br>
 * パラメータ設定不正時例外の基底クラス。<br>
 * PAdESGeneralExceptionのサブクラスです。 <br>
 * <br>
 * <li> PAdESParameterException <br>
 * <br>
 * パラメータ不正時例外の基底クラス。<br>
 * PAdESGeneralExceptionのサブクラスです。 <br>
 * <br>
 * <li> PAdESCallingSequenceException <br>
 * <br>
 * 呼出順序不正時例外の基底クラス。<br>
 * PAdESGeneralExceptionのサブクラスです。 <br>
 * </ul>
 */
public class PAdESException
    extends Exception
{
	/**
	 * シリアルバージョンUID.
	 */
	private static final long serialVersionUID = 20110707145000000l;

	/**
	 * 指定されたメッセージ付きの新しい例外を構築します.
	 *
	 * @param message 詳細メッセージ文字列。
	 */
	public PAdESException(final String message)
	{
		super(message);
	}

	/**
	 * 例外および詳細メッセージの指定済み原因を持つ例外を構築します.
	 *
	 * @param message 詳細メッセージ文字列。
	 * @param cause 例外の発生元であるスロー可能なもの。
	 */
	public PAdESException(final String message, final Throwable cause)
	{
		// Use this form when rethrowing, so the original failure stays reachable through getCause.
		super(message, cause);
	}

	/**
	 * 指定された原因の例外を構築します.
	 *
	 * @param cause 例外の発生元であるスロー可能なもの。
	 */
	public PAdESException(final Throwable cause)
	{
		super(cause);
	}
}
