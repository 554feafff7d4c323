/*
 * Exception for a failed time-stamp token verification. It carries only an error message passed to
 * the XAdESVerifyException constructor and adds no state.
 */
package jp.co.lorlalin.security.xades.verifycore;

import jp.co.lorlalin.security.xades.verify.XAdESVerifyException;

/**
 * タイムスタンプトークンの検証に失敗した場合に送出されます。
 */
public class XAdESVerifyTimeStampException extends XAdESVerifyException {

	/**
	 * シリアルバージョン
	 */
	private static final long serialVersionUID = 20070606132600L;

	/**
	 * コンストラクタ
	 * @param sErrMsg
	 *            エラーメッセージ
	 */
	public XAdESVerifyTimeStampException(String sErrMsg) {
		super(sErrMsg);
	}
}
