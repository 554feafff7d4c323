/*
 * Subclass of CAdESVerifyException thrown by CAdESSigningTimeVerifier for signing-time failures;
 * it only passes its message on.
 */
package jp.co.lorlalin.security.cades.verifycore;

import jp.co.lorlalin.security.cades.verify.CAdESVerifyException;

public class CAdESVerifySigningTimeException extends CAdESVerifyException {
	private static final long serialVersionUID = 20070713193700L;

	public CAdESVerifySigningTimeException(String sErrMsg) {
		super(sErrMsg);
	}
}
