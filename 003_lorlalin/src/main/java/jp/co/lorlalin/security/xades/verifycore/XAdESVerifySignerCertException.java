/*
 * Exception for a failed signer certificate verification. It carries only an error message passed
 * to the XAdESVerifyException constructor and adds no state.
 */
package jp.co.lorlalin.security.xades.verifycore;

import jp.co.lorlalin.security.xades.verify.XAdESVerifyException;

/**
 * 署名者証明書の検証に失敗した場合に送出されます。
 */
public class XAdESVerifySignerCertException extends XAdESVerifyException {

	/**
	 * シリアルバージョン
	 */
	private static final long serialVersionUID = 20070704152600L;

	/**
	 * コンストラクタ
	 * @param sErrMsg
	 *            エラーメッセージ
	 */
	public XAdESVerifySignerCertException(String sErrMsg) {
		super(sErrMsg);
	}
}
