/*
 * Exception thrown by XAdESSigningTimeVerifier, either for a time-stamp count mismatch or wrapping
 * any failure during the SigningTime check.
 */
package jp.co.lorlalin.security.xades.verifycore;

import jp.co.lorlalin.security.xades.verify.XAdESVerifyException;

/**
 * SigningTimeの検証に失敗した場合に送出されます。
 */
public class XAdESVerifySigningTimeException extends XAdESVerifyException {

	/**
	 * シリアルバージョン
	 */
	private static final long serialVersionUID = 20070713193700L;

	/**
	 * コンストラクタ
	 * @param sErrMsg
	 *            エラーメッセージ
	 */
	public XAdESVerifySigningTimeException(String sErrMsg) {
		super(sErrMsg);
	}
}
