/*
 * Exception for a failed verification of the validation data references. It carries only an error
 * message passed to the XAdESVerifyException constructor and adds no state.
 */
package jp.co.lorlalin.security.xades.verifycore;

import jp.co.lorlalin.security.xades.verify.XAdESVerifyException;

/**
 * 確認データの参照の検証に失敗した場合に送出されます。
 */
public class XAdESVerifyValidationDataRefsException extends XAdESVerifyException {

	/**
	 * シリアルバージョン
	 */
	private static final long serialVersionUID = 20070710114300L;

	/**
	 * コンストラクタ
	 * @param sErrMsg
	 *            エラーメッセージ
	 */
	public XAdESVerifyValidationDataRefsException(String sErrMsg) {
		super(sErrMsg);
	}
}
