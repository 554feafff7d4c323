/*
 * Stand-in for the outside time-stamp library jp.co.melco.tslib (RFC 3161): only the members the
 * project calls, with the ASN.1 and CMS work done by BouncyCastle.
 */
package jp.co.melco.tslib;

/** A parameter is null, empty or out of range. */
public class TSInvalidParameterException extends TSException {

	private static final long serialVersionUID = 1L;

	public TSInvalidParameterException(String sMessage) {
		super(sMessage);
	}

	public TSInvalidParameterException(String sMessage, Throwable oCause) {
		super(sMessage, oCause);
	}
}
