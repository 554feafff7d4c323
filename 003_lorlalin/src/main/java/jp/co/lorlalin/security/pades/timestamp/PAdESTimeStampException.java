/*
 * Checked exception for timestamp failures under PAdESGeneralException; each constructor passes
 * its message and optional cause straight to the superclass.
 */
package jp.co.lorlalin.security.pades.timestamp;

import jp.co.lorlalin.security.pades.PAdESGeneralException;

/**
 * PAdESTimestamp処理における暗号処理、
 * システムに起因する例外
 *
 */
public class PAdESTimeStampException extends PAdESGeneralException {

	/**
	 * <code>serialVersionUID</code>
	 */
	private static final long serialVersionUID = 20110707145200000L;

	/**
	 * @param message エラーメッセージ
	 */
	public PAdESTimeStampException(String message) {
		super(message);
	}

	/**
	 * @param message エラーメッセージ
	 * @param cause
	 */
	public PAdESTimeStampException(String message, Throwable cause) {
		// Used when wrapping requester or library errors, keeping them as the cause.
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public PAdESTimeStampException(Throwable cause) {
		super(cause);
	}

}
