/*
 * Subclass of CAdESVerifyException that only passes its message to the superclass, giving
 * validation-data-reference failures their own catchable type.
 */
package jp.co.lorlalin.security.cades.verifycore;

import jp.co.lorlalin.security.cades.verify.CAdESVerifyException;

public class CAdESVerifyValidationDataRefsException extends CAdESVerifyException {
	private static final long serialVersionUID = 20070710114300L;

	public CAdESVerifyValidationDataRefsException(String sErrMsg) {
		super(sErrMsg);
	}
}
