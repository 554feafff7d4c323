/*
 * Stand-in for the outside time-stamp library jp.co.melco.tslib (RFC 3161): only the members the
 * project calls, with the ASN.1 and CMS work done by BouncyCastle.
 */
package jp.co.melco.tslib;

/** The data is of a kind the library does not handle. */
public class TSUnsupportedDataException extends TSException {

	private static final long serialVersionUID = 1L;

	public TSUnsupportedDataException(String sMessage) {
		super(sMessage);
	}

	public TSUnsupportedDataException(String sMessage, Throwable oCause) {
		super(sMessage, oCause);
	}
}
