/*
 * Subclass of CAdESVerifyException that only passes its message to the superclass, giving format
 * failures their own type.
 */
package jp.co.lorlalin.security.cades.verifycore;

import jp.co.lorlalin.security.cades.verify.CAdESVerifyException;

public class CAdESVerifyFormatException extends CAdESVerifyException {
	private static final long serialVersionUID = 20070702132600L;

	public CAdESVerifyFormatException(String sErrMsg) {
		super(sErrMsg);
	}
}
