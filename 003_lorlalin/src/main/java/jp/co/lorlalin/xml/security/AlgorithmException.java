/*
 * Exception that carries a numeric code alongside its message and logs itself the moment it is
 * constructed. The codes form two groups, the 100 series and the 200 series, and are public
 * constants so a caller can compare code after catching.
 */
package jp.co.lorlalin.xml.security;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import jp.co.lorlalin.xml.utils.log.Logger;

public class AlgorithmException extends Exception implements Serializable {
	/**
	 * Each instance fetches its own logger, and the category name comes from XMLSecurityException,
	 * so these entries appear under that name rather than under this class.
	 */
	protected Logger logger = Logger.getLogger(XMLSecurityException.class.getName());
	/**
	 * Public and mutable; zero matches none of the constants below, and the constructor always
	 * overwrites it.
	 */
	public int code = 0;

	// error codes:
	public static final int ER_INVALID_REFERENCE       = 100;
	public static final int ER_INVALID_BASEURL         = 101;
	public static final int ER_INVALID_NODE            = 102;
	public static final int ER_INVALID_NODELIST        = 103;
	public static final int ER_INVALID_STRING          = 104;
	public static final int ER_INVALID_NODESET         = 105;
	public static final int ER_INVALID_BYTES           = 106;
	public static final int ER_UNSUPPORTED_ENCODING    = 107;
	public static final int ER_TRANSFORM               = 108;
	public static final int ER_NO_TRANSFORM_ELEMENT    = 109;
	public static final int ER_NO_XPATH_ELEMENT        = 110;
	public static final int ER_INVALID_XPATH_EXPRESSION = 111;
	public static final int ER_IO_EXCEPTION            = 112;
	public static final int ER_ENVELOPED               = 113;
	public static final int ER_INVALID_MAPPER          = 114;
	public static final int ER_UNEXPECTED              = 115;

	// error codes:
	public static final int ER_INVALID_CONFIGURATION = 200;
	public static final int ER_INVALID_ARGUMENT         = 201;
	public static final int ER_CLASS_NOT_FOUND          = 202;
	public static final int ER_NO_SUCH_METHOD           = 203;
	public static final int ER_INSTANTIATION            = 204;
	public static final int ER_ILLEGAL_ACCESS           = 205;
	public static final int ER_INVOCATION_TARGET        = 206;
	public static final int ER_NO_REFERENCE_ELEMENT     = 207;

	public AlgorithmException(int code, String s) {
		super(s);
		this.code = code;

		// The stack trace is written into an in-memory buffer through an autoflushing PrintStream,
		// so it can be logged as a single info entry together with the code; it shows where the
		// exception was created, not where it is later thrown.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final PrintStream p = new PrintStream(baos, true);
		super.printStackTrace(p);
		logger.info("code = " + code + "\n" + baos.toString());

	}
}
