/*
 * Exception that carries a numeric key-information error code with its message and logs the code
 * and its creation stack trace at info level when constructed.
 */
package jp.co.lorlalin.xml.security;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import jp.co.lorlalin.xml.utils.log.Logger;

public class KeyInfoException extends Exception implements Serializable {
	protected Logger logger = Logger.getLogger(XMLSecurityException.class.getName());
	public int code = 0;

	// error codes:
	public static final int ER_INVALID_KEYINFO         = 100;
	public static final int ER_INVALID_X509DATA        = 101;
	public static final int ER_INVALID_X509CERTIFICATE = 102;

	public static final int ER_NO_KEY                  = 103;

	public KeyInfoException(int code, String s) {
		super(s);
		this.code = code;

		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final PrintStream p = new PrintStream(baos, true);
		super.printStackTrace(p);
		logger.info("code = " + code + "\n" + baos.toString());

	}
}
