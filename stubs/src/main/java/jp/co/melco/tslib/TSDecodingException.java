/*
 * Stand-in for the outside time-stamp library jp.co.melco.tslib (RFC 3161): only the members the
 * project calls, with the ASN.1 and CMS work done by BouncyCastle.
 */
package jp.co.melco.tslib;

/** Input could not be decoded. */
public class TSDecodingException extends TSException {

	private static final long serialVersionUID = 1L;

	public TSDecodingException(String sMessage) {
		super(sMessage);
	}

	public TSDecodingException(String sMessage, Throwable oCause) {
		super(sMessage, oCause);
	}
}
