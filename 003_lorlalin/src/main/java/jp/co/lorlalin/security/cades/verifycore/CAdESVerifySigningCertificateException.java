/*
 * Subclass of CAdESVerifyException that only passes its message to the superclass, giving
 * signing-certificate failures their own catchable type.
 */
package jp.co.lorlalin.security.cades.verifycore;

import jp.co.lorlalin.security.cades.verify.CAdESVerifyException;

public class CAdESVerifySigningCertificateException extends CAdESVerifyException {
	private static final long serialVersionUID = 20070704152600L;

	public CAdESVerifySigningCertificateException(String sErrMsg) {
		super(sErrMsg);
	}
}
