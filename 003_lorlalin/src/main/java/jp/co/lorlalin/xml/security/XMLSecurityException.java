/*
 * Checked exception for errors in this package, carrying a numeric code from the ER_ constants, or
 * 0 when built with no arguments. Every construction writes its own stack trace to the logger at
 * info level, so the error is recorded even when the caller catches the exception.
 */
package jp.co.lorlalin.xml.security;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import jp.co.lorlalin.xml.utils.log.Logger;

/**
 ***************************************************************************
 * @if ENGLISH
 * 
 *      XMLSecurityException is the exception class of this package.<br>
 * 
 ***************************************************************************
 */
public class XMLSecurityException extends Exception implements Serializable {
    // Logger
    protected Logger logger = Logger
            .getLogger(XMLSecurityException.class.getName());

    // Error code
    public int code = 0;

    /**
     * Codes 100 to 104 are raised by the XMLElementType constructors when the prefix, document,
     * namespace table, ancestor or element is null or of the wrong type.
     */
    public static final int ER_INVALID_PREFIX = 100;

    public static final int ER_INVALID_DOCUMENT = 101;

    public static final int ER_INVALID_NAMESPACES = 102;

    public static final int ER_INVALID_ANCESTOR = 103;

    public static final int ER_INVALID_ELEMENT = 104;

    public static final int ER_INVALID_PARAMETER = 105;

    public static final int ER_INVALID_ARGUMENT = 200;
    
    public static final int ER_UNSUPPORTED_FUNCTION = 300;

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Creates a new instancer of XMLSecurityException.
     * 
     ***********************************************************************
     */
    public XMLSecurityException() {
        super();
        // The stack trace is printed into an in-memory stream so that it can be logged as one
        // string. The string is decoded with the platform default charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(baos, true);
        super.printStackTrace(printStream);

        logger.info(baos.toString());
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Constructs an exception with the error code and the specified detail
     *      and logs the stack trace.
     * 
     * @param code
     *            a representing the exception error code value.
     * @param s
     *            A stirng representing detail string.
     * 
     ***********************************************************************
     */
    public XMLSecurityException(int code, String s) {
        super(s);
        this.code = code;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(baos, true);
        super.printStackTrace(printStream);

        // The code is logged on the first line, followed by the captured stack trace.
        logger.info("code = " + code + "\n" + baos.toString());
    }
}
