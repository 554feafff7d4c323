/*
 * Stand-in for the outside time-stamp library jp.co.melco.tslib (RFC 3161): only the members the
 * project calls, with the ASN.1 and CMS work done by BouncyCastle.
 */
package jp.co.melco.tslib;

/** Base of every exception thrown by the time-stamp library. */
public class TSException extends Exception {

	private static final long serialVersionUID = 1L;

	public TSException(String sMessage) {
		super(sMessage);
	}

	public TSException(String sMessage, Throwable oCause) {
		super(sMessage, oCause);
	}
}
