/*
 * Stand-in for the CMS SignedData library's exception (jp.co.melco.security.cms.signeddata).
 */
package jp.co.melco.security.cms.signeddata;

/** Thrown when a SignedData setting is invalid or signing fails. */
public class SignedDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public SignedDataException(String sMessage) {
		super(sMessage);
	}

	public SignedDataException(String sMessage, Throwable oCause) {
		super(sMessage, oCause);
	}
}
