/*
 * Stand-in for the outside time-stamp library jp.co.melco.tslib (RFC 3161): only the members the
 * project calls, with the ASN.1 and CMS work done by BouncyCastle.
 */
package jp.co.melco.tslib;

/** A hash or signature algorithm is not supported. */
public class TSUnsupportedAlgorithmException extends TSException {

	private static final long serialVersionUID = 1L;

	public TSUnsupportedAlgorithmException(String sMessage) {
		super(sMessage);
	}

	public TSUnsupportedAlgorithmException(String sMessage, Throwable oCause) {
		super(sMessage, oCause);
	}
}
