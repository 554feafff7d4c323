/*
 * Stand-in for the PDF library's parse/write exception (jp.co.mdis.mistyguard.pdf.exception).
 */
package jp.co.mdis.mistyguard.pdf.exception;

/** Thrown when a PDF cannot be read, an object is not what the caller asked for, or writing fails. */
public class PDFPaserException extends Exception {
	private static final long serialVersionUID = 1L;

	public PDFPaserException(String sMessage) {
		super(sMessage);
	}

	public PDFPaserException(String sMessage, Throwable oCause) {
		super(sMessage, oCause);
	}
}
