/*
 * Exception for a failed certificate path verification. It carries only an error message, which it
 * hands to the XAdESVerifyException constructor, and adds no state.
 */
package jp.co.lorlalin.security.xades.verifycore;

import jp.co.lorlalin.security.xades.verify.XAdESVerifyException;

/**
 * 証明書パスの検証に失敗した場合に送出されます。
 */
public class XAdESVerifyCertPathException extends XAdESVerifyException {

	/**
	 * シリアルバージョン
	 */
	private static final long serialVersionUID = 20070611155100L;

	/**
	 * コンストラクタ
	 * @param sErrMsg
	 *            エラーメッセージ
	 */
	public XAdESVerifyCertPathException(String sErrMsg) {
		super(sErrMsg);
	}
}
