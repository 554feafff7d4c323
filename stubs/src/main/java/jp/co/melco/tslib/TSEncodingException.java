/*
 * Stand-in for the outside time-stamp library jp.co.melco.tslib (RFC 3161): only the members the
 * project calls, with the ASN.1 and CMS work done by BouncyCastle.
 */
package jp.co.melco.tslib;

/** Data could not be encoded. */
public class TSEncodingException extends TSException {

	private static final long serialVersionUID = 1L;

	public TSEncodingException(String sMessage) {
		super(sMessage);
	}

	public TSEncodingException(String sMessage, Throwable oCause) {
		super(sMessage, oCause);
	}
}
