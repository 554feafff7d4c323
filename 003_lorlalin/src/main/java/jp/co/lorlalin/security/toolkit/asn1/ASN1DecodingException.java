/*
 * Signals that decoding input does not follow ASN.1 syntax, carrying a short reason code alongside
 * the message. Building it with a code looks up a fixed English text through getErrMsg and keeps
 * the code for getReason. The message-only and no-argument constructors record GENERAL instead.
 * Decoders such as the DER one raise it with the constant for the rule that failed, so callers can
 * branch on getReason rather than parse the message text.
 */
package jp.co.lorlalin.security.toolkit.asn1;

/**
 * 解析時不正データ例外
 * 
 * <br>
 * <br>
 * 
 * ASN.1としての構文にあっていないデータをDecodeのための入力に指示した際にthrowされる。 <br>
 * 理由を表すエラーコードの定数を定義する。 <br>
 */

public class ASN1DecodingException extends Exception {
	/**
	 * Reason codes run from 0 to 27 without gaps; each has a matching message constant below and
	 * its own case in getErrMsg, so a new code needs both.
	 */
	public static final short GENERAL = 0;
	public static final short INVALID_IN_DATA = 1;
	public static final short INVALID_IN_OFFSET = 2;
	public static final short INVALID_TAG_FIELD = 3;
	public static final short INVALID_LENGTH_FIELD = 4;
	public static final short LENGTH_FIELD_REDUNDANTLY = 5;
	public static final short LENGTH_FIELD_UNDEFINED = 6;
	public static final short INVALID_UNUSED_BIT = 7;
	public static final short UNUSED_BIT_USED = 8;
	public static final short STRUCTURED_DATA_INVALID_TAGNO = 9;
	public static final short INVALID_OID_FORMAT = 10;
	public static final short STRUCTURED_DATA_NOT_PERMITTED = 11;
	public static final short NOT_SORT_DATA = 12;
	public static final short MISMATCHED_TAG = 13;
	public static final short ILLEGAL_STRUCTURED_FLAG = 14;
	public static final short ILLEGAL_BOOLEAN_DATA = 15;
	public static final short NOT_ALLOW_GTIME_FORMAT = 16;
	public static final short NOT_ALLOW_GTIME_DECIMAL_POINT = 17;
	public static final short LAST_DECIMAL_PART_ZERO = 18;
	public static final short UNDEFINED_LENGTH_NOT_ALLOWING = 19;
	public static final short INTEGER_VALUE_REDUNDANTLY = 20;
	public static final short UNDEFINED_LENGTH_NOT_STRUCTURED = 21;
	public static final short UNDEFINED_LENGTH_NO_TERMINATION = 22;
	public static final short ILLEGAL_DECIMAL_POINT = 23;
	public static final short HOUR24_NOT_ALLOWING = 24;
	public static final short TAG_FIELD_REDUNDANTLY = 25;
	public static final short LENGTH_FIELD_SUPPORT_RANGE_OUTSIDE = 26;
	public static final short OBJECTIDENTIFIER_VALUE_REDUNDANTLY = 27;
	
	
	/**
	 * Fixed texts returned by getErrMsg for the matching codes; they become the exception message
	 * seen by callers.
	 */
	private static final String STR_GENERAL = "General error";
	private static final String STR_INVALID_IN_DATA = "Invalid in data";
	private static final String STR_INVALID_IN_OFFSET = "Invalid in Offset";
	private static final String STR_INVALID_TAG_FIELD = "Invalid Tag Field";
	private static final String STR_INVALID_LENGTH_FIELD = "Invalid Length Field";
	private static final String STR_LENGTH_FIELD_REDUNDANTLY =
		"Length Field Redundantly";
	private static final String STR_LENGTH_FIELD_UNDEFINED =
		"Length Field Undefined";
	private static final String STR_INVALID_UNUSED_BIT = "Invalid Unused Bit";
	private static final String STR_UNUSED_BIT_USED = "Unused Bit Used";
	private static final String STR_STRUCTURED_DATA_INVALID_TAGNO =
		"Structured Data Invalid Tag Number";
	private static final String STR_INVALID_OID_FORMAT =
		"Invalid ObjectIdentifier Format";
	private static final String STR_STRUCTURED_DATA_NOT_PERMITTED =
		"Structured Data Not Permitted";
	private static final String STR_NOT_SORT_DATA = "Not Sort Data";
	private static final String STR_MISMATCHED_TAG = "Mismatched Tag";
	private static final String STR_ILLEGAL_STRUCTURED_FLAG =
		"Illegal Structured Flag";
	private static final String STR_ILLEGAL_BOOLEAN_DATA =
		"Not Arrowed Boolean Data in DER ";
	private static final String STR_NOT_ALLOW_GTIME_FORMAT =
		"Not Arrowed GeneralizedTime Format in DER ";
	private static final String STR_NOT_ALLOW_GTIME_DECIMAL_POINT =
		"Not Arrowed GeneralizedTime Decimal Point in DER ";
	private static final String STR_LAST_DECIMAL_PART_ZERO =
		"Not Arrowed GeneralizedTime Last Decimal Part 0 in DER ";
	private static final String STR_UNDEFINED_LENGTH_NOT_ALLOWING =
		"Undefined Length Not Arrowed Type";
	private static final String STR_INTEGER_VALUE_REDUNDANTLY =
		"Integer Value Redundantly";
	private static final String STR_UNDEFINED_LENGTH_NOT_STRUCTURED =
		"Undefined Length But No Structured";
	private static final String STR_UNDEFINED_LENGTH_NO_TERMINATION =
		"Undefined Length No Termination";
	private static final String STR_ILLEGAL_DECIMAL_POINT =
		"Illegal Decimal Point";
	private static final String STR_HOUR24_NOT_ALLOWING =
		"Hour24 Not Allowing";
	private static final String STR_TAG_FIELD_REDUNDANTLY =
		"Tag Field Redundantly";
	private static final String STR_LENGTH_FIELD_SUPPORT_RANGE_OUTSIDE =
		"The value of the length field is the support range outside";
	private static final String STR_OBJECTIDENTIFIER_VALUE_REDUNDANTLY =
		"ObjectIdentifier Value Redundantly";
	
	/**
	 * ASN1DecodingException を生成する。<br>
	 *
	 * @param  inMsg  エラーメッセージを指定する。
	 */
	public ASN1DecodingException(String inMsg) {
		// A caller-supplied message names no specific reason, so the code falls back to GENERAL.
		super(inMsg);
		fErrorCode = GENERAL;
	}

	public ASN1DecodingException() {
		super();
		// With neither message nor code given, the reason is GENERAL and no message text is set by
		// this constructor.
		fErrorCode = GENERAL;
	}
	
	/**
	 * ASN1DecodingException を生成する。<br>
	 * 
	 * @param  inErrorCode  エラーコードを指定する。
	 *                      <ul type="square">
	 *                       <li> エラーコードの定数は、本クラスのメンバ変数を参照すること。
	 *                      </ul>
	 */
	public ASN1DecodingException(short inErrorCode) {
		// The message is looked up from the code before it is stored, so even an unknown code gets
		// a message text.
		super(getErrMsg(inErrorCode));
		fErrorCode = inErrorCode;
	}


	/**
	 * エラーコードを取得する。<br>
	 * 
	 * 
	 * @return  エラーコード。
	 */
	public short getReason() {
		// Returns the code given at construction, or GENERAL for the message-only and no-argument
		// constructors.
		return fErrorCode;
	}

	/**
	 * エラー内容を表す文字列を取得する。<br>
	 * 
	 * @param  inErrorCode  エラーコード<br>
	 *                        未定義のコードの場合は "error:" にコード値を付けた文字列を返す
	 */
	private static String getErrMsg(short inErrorCode) {
		// The code is widened to int for the switch; the cases are not in numeric order, e.g. 22
		// is listed before 21, but each code still maps to its own text.
		switch ((int) inErrorCode) {
			case GENERAL :
				return STR_GENERAL;
			case INVALID_IN_DATA :
				return STR_INVALID_IN_DATA;
			case INVALID_IN_OFFSET :
				return STR_INVALID_IN_OFFSET;
			case INVALID_TAG_FIELD :
				return STR_INVALID_TAG_FIELD;
			case INVALID_LENGTH_FIELD :
				return STR_INVALID_LENGTH_FIELD;
			case LENGTH_FIELD_REDUNDANTLY :
				return STR_LENGTH_FIELD_REDUNDANTLY;
			case LENGTH_FIELD_UNDEFINED :
				return STR_LENGTH_FIELD_UNDEFINED;
			case INVALID_UNUSED_BIT :
				return STR_INVALID_UNUSED_BIT;
			case UNUSED_BIT_USED :
				return STR_UNUSED_BIT_USED;
			case STRUCTURED_DATA_INVALID_TAGNO :
				return STR_STRUCTURED_DATA_INVALID_TAGNO;
			case INVALID_OID_FORMAT :
				return STR_INVALID_OID_FORMAT;
			case STRUCTURED_DATA_NOT_PERMITTED :
				return STR_STRUCTURED_DATA_NOT_PERMITTED;
			case NOT_SORT_DATA :
				return STR_NOT_SORT_DATA;
			case MISMATCHED_TAG :
				return STR_MISMATCHED_TAG;
			case ILLEGAL_STRUCTURED_FLAG :
				return STR_ILLEGAL_STRUCTURED_FLAG;
			case ILLEGAL_BOOLEAN_DATA :
				return STR_ILLEGAL_BOOLEAN_DATA;
			case NOT_ALLOW_GTIME_FORMAT :
				return STR_NOT_ALLOW_GTIME_FORMAT;
			case NOT_ALLOW_GTIME_DECIMAL_POINT :
				return STR_NOT_ALLOW_GTIME_DECIMAL_POINT;
			case LAST_DECIMAL_PART_ZERO :
				return STR_LAST_DECIMAL_PART_ZERO;
			case UNDEFINED_LENGTH_NOT_ALLOWING :
				return STR_UNDEFINED_LENGTH_NOT_ALLOWING;
			case UNDEFINED_LENGTH_NO_TERMINATION :
				return STR_UNDEFINED_LENGTH_NO_TERMINATION;
			case UNDEFINED_LENGTH_NOT_STRUCTURED :
				return STR_UNDEFINED_LENGTH_NOT_STRUCTURED;
			case INTEGER_VALUE_REDUNDANTLY :
				return STR_INTEGER_VALUE_REDUNDANTLY;
			case ILLEGAL_DECIMAL_POINT :
				return STR_ILLEGAL_DECIMAL_POINT;
			case HOUR24_NOT_ALLOWING :
				return STR_HOUR24_NOT_ALLOWING;
			case TAG_FIELD_REDUNDANTLY :
				return STR_TAG_FIELD_REDUNDANTLY;
			case LENGTH_FIELD_SUPPORT_RANGE_OUTSIDE :
				return STR_LENGTH_FIELD_SUPPORT_RANGE_OUTSIDE;
			case OBJECTIDENTIFIER_VALUE_REDUNDANTLY :
				return STR_OBJECTIDENTIFIER_VALUE_REDUNDANTLY;
			default :
				// Codes outside 0 to 27 fall here; e.g. 99 gives error:99, and a negative code
				// such as -1 gives error:-1.
				return "error:" + (new Short(inErrorCode).toString());
		}
	}

	/**
	 * Set once in every constructor and not changed afterwards.
	 */
	private short fErrorCode;
}
