/*
 * Subclass of CAdESVerifyException that only passes its message to the superclass, giving
 * certificate-path failures their own type.
 */
package jp.co.lorlalin.security.cades.verifycore;

import jp.co.lorlalin.security.cades.verify.CAdESVerifyException;

public class CAdESVerifyCertPathException extends CAdESVerifyException {

	private static final long serialVersionUID = 20070611155100L;

	public CAdESVerifyCertPathException(String sErrMsg) {
		super(sErrMsg);
	}
}
