/*
 * Stand-in for the outside class jp.co.mdis.commonlib.xml.CRLDownloadException: the failure of a
 * CRLDownload setting or download.
 */
package jp.co.mdis.commonlib.xml;

public class CRLDownloadException extends Exception {

	private static final long serialVersionUID = 1L;

	public CRLDownloadException(String message) {
		super(message);
	}

	public CRLDownloadException(String message, Throwable cause) {
		super(message, cause);
	}
}
