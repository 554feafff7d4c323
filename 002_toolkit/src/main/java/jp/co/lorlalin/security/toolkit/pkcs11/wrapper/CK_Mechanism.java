/*
 * Pairs a mechanism code with a parameter object, but parameters are not supported: construction
 * fails unless the parameter is null.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

public class CK_Mechanism {
	protected long fMechanism = 0;
	protected Object fParameter = null;
	
	/**
	 * コンストラクタ
	 * @param mechanism 
	 *         CKM_RSA_PKCS
	 *         CKM_SHA1_RSA_PKCS
	 * @param parameter 現在のところnull
	 * @throws PKCS11Exception parameterがnullでない場合
	 */
	public CK_Mechanism(long mechanism, Object parameter)
							throws PKCS11Exception {
		fMechanism = mechanism;
		// Any non-null parameter is rejected, and fParameter is never assigned, so getParameter
		// always returns null.
		if (parameter != null) {
			throw new PKCS11Exception(2L,
									  1L,
									  "Parameter (parameter) is invalid.");
		}
	}
	
	/**
	 * メカニズムを取得
	 * @return メカニズム
	 */
	public long getMechanism() {
		return fMechanism;
	}
	
	/**
	 * パラメータを取得
	 * @return パラメータ
	 */
	public Object getParameter(){
		return fParameter;
	}
}
