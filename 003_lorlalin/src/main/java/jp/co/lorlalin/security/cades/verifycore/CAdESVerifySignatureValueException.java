/*
 * Subclass of CAdESVerifyException that only passes its message to the superclass, giving
 * signature-value failures their own type.
 */
package jp.co.lorlalin.security.cades.verifycore;

import jp.co.lorlalin.security.cades.verify.CAdESVerifyException;

public class CAdESVerifySignatureValueException extends CAdESVerifyException {
	private static final long serialVersionUID = 20070704132600L;

	public CAdESVerifySignatureValueException(String sErrMsg) {
		super(sErrMsg);
	}
}
