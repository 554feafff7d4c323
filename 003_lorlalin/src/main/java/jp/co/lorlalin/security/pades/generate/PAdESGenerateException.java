/*
 * Exception type for failures while generating PAdES output, extending PAdESException; its three
 * constructors only pass a message, a cause, or both through to the superclass.
 */
package jp.co.lorlalin.security.pades.generate;

import jp.co.lorlalin.security.pades.PAdESException;

/**
 * PAdES生成時に発生する例外を表す。
 */
public class PAdESGenerateException extends PAdESException {

	/**
	 * Fixed serialization version; changing it stops previously serialized instances of this
	 * exception from being read back.
	 */
	private static final long serialVersionUID = 20110707145400000L;

	/**
	 * 指定された詳細メッセージを保持する{@link PAdESGenerateException}を構築します。
	 * 
	 * @param message
	 *            詳細メッセージ
	 */
	public PAdESGenerateException(String message) {
		super(message);
	}

	/**
	 * 指定された詳細メッセージ、発生原因を保持する{@link PAdESGenerateException}を構築します。
	 * 
	 * @param message
	 *            詳細メッセージ
	 * @param cause
	 *            この例外の発生原因
	 */
	public PAdESGenerateException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * 指定された発生原因を保持する{@link PAdESGenerateException}を構築します。
	 * 
	 * @param cause
	 *            この例外の発生原因
	 */
	public PAdESGenerateException(Throwable cause) {
		super(cause);
	}
}
