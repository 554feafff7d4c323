/*
 * Exception for a failed XAdES form verification. It carries only a message passed to
 * XAdESVerifyException and adds no fields or behaviour.
 */
package jp.co.lorlalin.security.xades.verifycore;

import jp.co.lorlalin.security.xades.verify.XAdESVerifyException;

/**
 *　XAdES形式の検証に失敗した場合に送出されます。
 */
public class XAdESVerifyFormException extends XAdESVerifyException {

	/**
	 * シリアルバージョン
	 */
	private static final long serialVersionUID = 20070702132600L;

	/**
	 * コンストラクタ
	 * @param sErrMsg
	 *            エラーメッセージ
	 */
	public XAdESVerifyFormException(String sErrMsg) {
		super(sErrMsg);
	}
}
