/*
 * Subclass of CAdESVerifyException that only passes its message to the superclass, giving
 * message-digest failures their own type.
 */
package jp.co.lorlalin.security.cades.verifycore;

import jp.co.lorlalin.security.cades.verify.CAdESVerifyException;

public class CAdESVerifyMessageDigestException extends CAdESVerifyException {
	private static final long serialVersionUID = 20080124121000L;

	public CAdESVerifyMessageDigestException(String sErrMsg) {
		super(sErrMsg);
	}
}
