/*
 * Stand-in for the outside time-stamp library jp.co.melco.tslib (RFC 3161): only the members the
 * project calls, with the ASN.1 and CMS work done by BouncyCastle.
 */
package jp.co.melco.tslib;

/** A method was called before the data it needs was set or decoded. */
public class TSCallingSequenceException extends TSException {

	private static final long serialVersionUID = 1L;

	public TSCallingSequenceException(String sMessage) {
		super(sMessage);
	}

	public TSCallingSequenceException(String sMessage, Throwable oCause) {
		super(sMessage, oCause);
	}
}
