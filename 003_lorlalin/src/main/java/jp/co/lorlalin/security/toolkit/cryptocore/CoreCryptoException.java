/*
 * A checked exception that carries a short reason code beside its message. Code throws it with one
 * of the constants below, and catch sites read the code back through getReason. The codes fall
 * into bands: 0 to 4 for general failures, 257 to 259 for key problems, and 513 to 520 for data,
 * padding, buffer and parameter problems.
 */
package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * Cryptographic exception class<br><br>
 *
 * <p>
 * Cryptographic exception reasons and the general-purpose reason are notified
 * through the exception reason code.
 */
public class CoreCryptoException extends Exception {
	/** generic error */
	public static final short GENERAL				= 0;
	/** invalid parameters error */
	public static final short INVALID_PARAMETERS	= 1;
	/** not initialized error */
	public static final short NOT_INITIALIZED		= 2;
	/** invalid algorithm error */
	public static final short NO_SUCH_ALG			= 3;
	/** clone not supported error */
	public static final short CLONE_NOT_SUPPORTED		= 4;
	/** invalid key type error */
	public static final short INVALID_KEY_TYPE		= 257;
	/** invalid key data error */
	public static final short INVALID_KEY_DATA		= 258;
	/** invalid key length error */
	public static final short INVALID_KEY_LENGTH	= 259;
	/** invalid digest info error */
	public static final short INVALID_DIGEST_INFO	= 513;
	/** different digest algorithm error */
	public static final short DIFFERENT_DIGEST_ALGORITHM	= 514;
	/** bad padding error */
	public static final short BAD_PADDING			= 515;
	/** illegal data length error */
	public static final short ILLEGAL_DATA_LENGTH	= 516;
	/** null out buffer error */
	public static final short NULL_OUT_BUFFER		= 517;
	/** short out buffer error */
	public static final short SHORT_OUT_BUFFER		= 518;
	/** invalid algorithm specific parameter */
	public static final short INVALID_ALGORITHM_SPECIFIC_PARAMETER	= 519;
	/** unsupported operation */
	public static final short UNSUPPORTED_OPERATION					= 520;

	/** reason */
	private short errorCode;

	/**
	Constructs a CoreCryptoException with no detail message. A detailed message is a
	String that describes this particular exception.
	<p>
	 */
	public CoreCryptoException() {
		// Both the no-argument constructor and the message-only constructor report GENERAL, so
		// getReason cannot tell them apart from an explicit GENERAL.
		errorCode = GENERAL;
	}

	/**
	Constructs a CoreCryptoException with the specified detail message. A detailed message is a
	String that describes this particular exception.<br>
	@param msg the detail message.
	<p>
	 */
	public CoreCryptoException(String msg) {
		super(msg);
		errorCode = GENERAL;
	}

	/**
	Constructs a CoreCryptoException with the specified reason.<br>
	@param reason the reason for the exception.<br>
	<p>
	 */
	public CoreCryptoException(short reason) {
		// The message is built from the numeric code alone. For example, INVALID_KEY_LENGTH yields
		// the message "error:259". The same code is kept for getReason.
		super("error:" + new Short(reason).toString());
		errorCode = reason;
	}

	/**
	Returns the reason.<br>
	@return the reason for the exception.<br>
	<p>
	 */
	public short getReason() {
		// Returns the code fixed at construction; it cannot change later because nothing assigns
		// errorCode afterwards.
		return this.errorCode;
	}
}
