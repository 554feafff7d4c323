/*
 * Signals that an operation was invoked before its required setup.
 * AbstractPAdESFunction.checkCallingSequence throws it when no configuration has been set, and
 * checkCallingSequenceByMode may throw it for a subclass's own ordering rules. The constructors
 * only forward to PAdESGeneralException.
 */
package jp.co.lorlalin.security.pades;

/**
 * 呼出順序不正時例外クラスです.<br>
 * <br>
 * これはPAdESGeneralExceptionのサブクラスです。<br>
 */
public class PAdESCallingSequenceException extends PAdESGeneralException
{
	/**
	 * シリアルバージョンUID.
	 */
	private static final long serialVersionUID = 20110707145300000l;

	/**
	 * 指定されたメッセージ付きの新しい例外を構築します.
	 *
	 * @param message 詳細メッセージ文字列。
	 */
	public PAdESCallingSequenceException(final String message)
	{
		super(message);
	}

	/**
	 * 例外および詳細メッセージの指定済み原因を持つ例外を構築します.
	 *
	 * @param message 詳細メッセージ文字列。
	 * @param cause 例外の発生元であるスロー可能なもの。
	 */
	public PAdESCallingSequenceException(
	    final String message, final Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * 指定された原因の例外を構築します.
	 *
	 * @param cause 例外の発生元であるスロー可能なもの。
	 */
	public PAdESCallingSequenceException(final Throwable cause)
	{
		super(cause);
	}
}
