/*
 * Exception for a failed signature value verification. It carries only an error message passed to
 * the XAdESVerifyException constructor and adds no state.
 */
package jp.co.lorlalin.security.xades.verifycore;

import jp.co.lorlalin.security.xades.verify.XAdESVerifyException;

/**
 *　署名値の検証に失敗した場合に送出されます。
 */
public class XAdESVerifySignatureValueException extends XAdESVerifyException {

	/**
	 * シリアルバージョン
	 */
	private static final long serialVersionUID = 20070704132600L;

	/**
	 * コンストラクタ
	 * @param sErrMsg
	 *            エラーメッセージ
	 */
	public XAdESVerifySignatureValueException(String sErrMsg) {
		super(sErrMsg);
	}
}
