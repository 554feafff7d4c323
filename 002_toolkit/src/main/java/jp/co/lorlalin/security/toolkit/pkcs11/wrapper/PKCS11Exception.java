/*
 * Carries a failure from the PKCS#11 wrapper as a checked IOException, tagged with a numeric error
 * type and an error code. The code constants come in two sets, PKCS#11 return values and the
 * wrapper's own errors, and the same number can mean different things in each (1 is both
 * CKR_CANCEL and INVALID_PARAMETER). The error type, chosen from the three *_ERROR_TYPE constants,
 * tells a reader which set the code belongs to. Both numbers are also written into the exception
 * message in decimal.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

import java.io.IOException;

public class PKCS11Exception extends IOException {

	/**
	 * Fixed so that serialized instances stay readable after recompiling; change it only if the
	 * serialized fields change.
	 */
	private static final long serialVersionUID = 5722158690165453194L;
	/* PKCS#11 RV */
	public static final long CKR_OK = 0x00000000l;

	/**
	 * These codes only make sense next to an error type of PKCS11_ERROR_TYPE, because the wrapper
	 * codes further down reuse the same small numbers; values skipped between groups are simply
	 * not defined here.
	 */
	public static final long CKR_CANCEL = 0x00000001l;
	public static final long CKR_HOST_MEMORY = 0x00000002l;
	public static final long CKR_SLOT_ID_INVALID = 0x00000003l;

	public static final long CKR_GENERAL_ERROR = 0x00000005l;
	public static final long CKR_FUNCTION_FAILED = 0x00000006l;
	public static final long CKR_ARGUMENTS_BAD = 0x00000007l;
	public static final long CKR_NEED_TO_CREAETE_THREADS = 0x00000009l;
	public static final long CKR_CANT_LOCK = 0x0000000al;

	public static final long CKR_ATTRIBUTE_READ_ONLY = 0x00000010l;
	public static final long CKR_ATTRIBUTE_SENSITIVE = 0x00000011l;
	public static final long CKR_ATTRIBUTE_TYPE_INVALID = 0x00000012l;
	public static final long CKR_ATTRIBUTE_VALUE_INVALID = 0x00000013l;

	public static final long CKR_DATA_INVALID = 0x00000020l;
	public static final long CKR_DATA_LEN_RANGE = 0x00000021l;

	public static final long CKR_DEVICE_ERROR = 0x00000030l;
	public static final long CKR_DEVICE_MEMORY = 0x00000031l;
	public static final long CKR_DEVICE_REMOVED = 0x00000032l;

	public static final long CKR_ENCRYPTED_DATA_INVALID = 0x00000040l;
	public static final long CKR_ENCRYPTED_DATA_LEN_RANGE = 0x00000041l;

	public static final long CKR_FUNCTION_CANCELED = 0x00000050l;
	public static final long CKR_FUNCTON_NOT_SUPPORTED = 0x00000054l;

	public static final long CKR_KEY_HANDLE_INVALID = 0x00000060l;
	public static final long CKR_KEY_SIZE_RANGE = 0x00000062l;
	public static final long CKR_KEY_TYPE_INCONSISTENT = 0x00000063l;

	public static final long CKR_KEY_FUNCTION_NOT_PERMITTED = 0x00000068l;

	public static final long CKR_MECHANISM_INVLAID = 0x00000070l;
	public static final long CKR_MECHANISM_PARAM_INVALID = 0x00000071l;

	public static final long CKR_OBJECT_HANDLE_INVALID = 0x00000082l;

	public static final long CKR_OPERATION_ACTIVE = 0x00000090l;
	public static final long CKR_OPERATION_NOT_INITIALIZED = 0x00000091l;

	public static final long CKR_PIN_INCORRECT = 0x000000a0l;
	public static final long CKR_PIN_INVALID = 0x000000a1l;
	public static final long CKR_PIN_LEN_RANGE = 0x000000a2l;
	public static final long CKR_PIN_EXPIRED = 0x000000a3l;
	public static final long CKR_PIN_LOCKED = 0x000000a4l;

	public static final long CKR_SESSION_CLOSED = 0x000000b0l;
	public static final long CKR_SESSION_COUNT = 0x000000b1l;
	public static final long CKR_SESSION_HANDLE_INVALID = 0x000000b3l;
	public static final long CKR_SESSION_PARALLEL_NOT_SUPPORTED = 0x000000b4l;
	public static final long CKR_SESSION_READ_ONLY = 0x000000b5l;
	public static final long CKR_SESSION_READ_ONLY_EXISTS = 0x000000b7l;
	public static final long CKR_SESSION_READ_WRITE_SO_EXISTS = 0x000000b8l;

	public static final long CKR_TEMPLATE_INCOMPLETE = 0x000000d0l;
	public static final long CKR_TEMPLATE_INCONSISTENT = 0x000000d1l;

	public static final long CKR_TOKEN_NOT_PRESENT = 0x000000e0l;
	public static final long CKR_TOKEN_NOT_RECOGNIZED = 0x000000e1l;
	public static final long CKR_TOKEN_WRITE_PROTECTED = 0x000000e2l;

	public static final long CKR_USER_ALREADY_LOGGED_IN = 0x00000100l;
	public static final long CKR_USER_NOT_LOGGED_IN = 0x00000101l;
	public static final long CKR_USER_PIN_NOT_INITIALIZED = 0x00000102l;
	public static final long CKR_USER_TYPE_INVALID = 0x00000103l;
	public static final long CKR_USER_ANOTHER_ALREADY_LOGGED_IN = 0x00000104l;
	public static final long CKR_USER_TOO_MANY_TYPES = 0x00000105l;

	public static final long CKR_RANDOM_SEED_NOT_SUPPORTED = 0x00000120l;
	public static final long CKR_RANDOM_NO_RNG = 0x00000121l;

	public static final long CKR_DOMAIN_PARAMS_INVALID = 0x00000130l;

	public static final long CKR_BUFFER_TOO_SMALL = 0x00000150l;

	public static final long CKR_CRYPTOKI_NOT_INITIALIZED = 0x00000190l;
	public static final long CKR_CRYPTOKI_ALREADY_INITIALIZED = 0x00000191l;

	public static final long CKR_MUTEX_BAD = 0x000001a0l;
	public static final long CKR_MUTEX_NOT_LOCKED = 0x000001a1l;

	/**
	 * Written as a 64-bit literal with the upper 32 bits set, so as a Java long this value is
	 * negative.
	 */
	public static final long CKR_VENDOR_DEFINED = 0xffffffff80000000l;

	/* PKCS#11 wrapper error */
	public static final long GENERAL = 0x00000000l;
	/**
	 * Wrapper codes share their numeric range with the CKR_ values above: GENERAL equals CKR_OK
	 * and INVALID_PARAMETER equals CKR_CANCEL, so a code alone cannot identify an error.
	 */
	public static final long INVALID_PARAMETER = 0x00000001l;
	public static final long FAILIURE_TO_LOAD_LIBRARY = 0x00000011l;
	public static final long FAILURE_TO_GET_ADDRESS_OF_FUNCTION = 0x00000012l;
	public static final long OUT_OF_MEMORY = 0x00000101l;
	public static final long LIBRARY_ALREADY_INITIALIZED = 0x00000201l;
	public static final long LIBRARY_NOT_INITIALIZED = 0x00000202l;

	/**
	 * GENERAL_ERROR_TYPE is 0, which is also what fErrorType holds after the no-argument or
	 * message-only constructor.
	 */
	public static final long GENERAL_ERROR_TYPE = 0x00000000l;
	public static final long PKCS11_ERROR_TYPE = 0x00000001l;
	public static final long SYSTEM_ERROR_TYPE = 0x00000002l;

	/**
	 * Both stay 0 unless a numeric constructor sets them, so a message-only exception reports
	 * GENERAL_ERROR_TYPE with code GENERAL.
	 */
	private long fErrorCode = 0;
	private long fErrorType = 0;

	public PKCS11Exception() {
		super();
	}

	public PKCS11Exception(String message) {
		super(message);
	}

	/**
	 * Builds the message from the two numbers in decimal, e.g. (PKCS11_ERROR_TYPE,
	 * CKR_PIN_INCORRECT) gives "error:1:160" because 0xa0 is 160.
	 */
	public PKCS11Exception(long errorType, long errorCode) {
		super("error:" + new Long(errorType).toString() + ":"
				+ new Long(errorCode).toString());
		fErrorType = errorType;
		fErrorCode = errorCode;
	}

	/**
	 * Inserts the caller's text between the prefix and the numbers, e.g. message "login" with type
	 * 1 and code 0xa0 gives "error:login:1:160"; a null message is concatenated as the text null.
	 */
	public PKCS11Exception(long errorType, long errorCode, String message) {
		super("error:" + message + ":" + new Long(errorType).toString() + ":"
				+ new Long(errorCode).toString());
		fErrorType = errorType;
		fErrorCode = errorCode;
	}

	/**
	 * Returns the value passed to a numeric constructor, or 0 otherwise; check it before reading
	 * getErrorCode() as either a CKR_ value or a wrapper code.
	 */
	public long getErrorType() {
		return fErrorType;
	}

	public long getErrorCode() {

		return fErrorCode;
	}
}
