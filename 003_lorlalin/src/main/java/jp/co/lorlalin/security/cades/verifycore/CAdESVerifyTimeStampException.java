/*
 * Subclass of CAdESVerifyException that only passes its message to the superclass, giving
 * time-stamp failures their own type.
 */
package jp.co.lorlalin.security.cades.verifycore;

import jp.co.lorlalin.security.cades.verify.CAdESVerifyException;

public class CAdESVerifyTimeStampException extends CAdESVerifyException {

	private static final long serialVersionUID = 20070606132600L;

	public CAdESVerifyTimeStampException(String sErrMsg) {
		super(sErrMsg);
	}
}
