/*
 * Represents failures raised while generating a signature, as a PAdESException subtype. Each
 * constructor keeps a message, a wrapped cause, or both, so callers can tell signing errors apart
 * from other PAdES failures.
 */
package jp.co.lorlalin.security.pades.sign;

import jp.co.lorlalin.security.pades.PAdESException;

/**
 * 署名生成処理における例外.
 */
public class PAdESSignException extends PAdESException {

	private static final long serialVersionUID = 20110707145600000L;

	/**
	 * コンストラクタ.
	 *
	 * @param sMsg メッセージ
	 */
	public PAdESSignException(String sMsg) {
		super(sMsg);

		return;
	}

	/**
	 * コンストラクタ.
	 *
	 * @param sMsg メッセージ
	 * @param e デカプセル化例外
	 */
	public PAdESSignException(String sMsg, Throwable e) {
		super(sMsg, e);

		return;
	}

	/**
	 * コンストラクタ.
	 *
	 * @param e デカプセル化例外
	 */
	public PAdESSignException(Throwable e) {
		super(e);

		return;
	}

}
