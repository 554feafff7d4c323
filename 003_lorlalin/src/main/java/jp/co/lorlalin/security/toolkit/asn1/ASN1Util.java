/*
 * Static helpers for the ASN.1 types. They convert between ints and big-endian two's-complement or
 * unsigned byte arrays, and size values in groups of 1 to 8 bits. They also split strings on a
 * literal token, pack boolean flags into bytes, compare and sort byte arrays as unsigned
 * sequences, and classify UTCTime and GeneralizedTime strings by length and punctuation. The class
 * holds no mutable state, so every method works on its arguments alone. Integer encoding is sized
 * by getIntegerUseByteLength, which builds on the integer pow and log helpers, and quickSort
 * orders its list through compare and compareByte; bad input is reported as
 * IllegalArgumentException with the shared message constants.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.util.List;

/**
 * <p>
 * ASN.1のタイプ構造体の operation を行うためのユーティリティクラスです。<br>
 * </p>
 */
public class ASN1Util {

	/** compareメソッドの戻り値が等しい場合のdefined定数  */
	public static final short COMPARE_EQUAL = 0;

	/** compareメソッドの戻り値が大きい場合のdefined定数 */
	public static final short COMPARE_BIG = 1;

	/** compareメソッドの戻り値が小さい場合のdefined定数  */
	public static final short COMPARE_SMALL = 2;

	/** バイト数をbit数に変換する時のdefined定数  */
	public static final short BIT_NUM = 8;

	/** int型で使用するバイト数  */
	public static final short INT_LENGTH = 4;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMSZ   */
	public static final short UTIME_YMDHMSZ = 0x01;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMS-HHMM       */
	public static final short UTIME_YMDHMS_HHMM = 0x02;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMZ             */
	public static final short UTIME_YMDHMZ = 0x03;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHM-HHMM         */
	public static final short UTIME_YMDHM_HHMM = 0x04;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHM            */
	public static final short GTIME_YMDHM = 0x05;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMS          */
	public static final short GTIME_YMDHMS = 0x06;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMS.s        */
	public static final short GTIME_YMDHMS_S = 0x07;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMZ         */
	public static final short GTIME_YMDHMZ = 0x08;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMSZ       */
	public static final short GTIME_YMDHMSZ = 0x09;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMS.sZ      */
	public static final short GTIME_YMDHMS_SZ = 0x0a;

	/**  const: getTypeTimeFormat のタイムフォーマット判別用, YMDHM-HHMM     */
	public static final short GTIME_YMDHM_HM = 0x0b;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMS-HHMM     */
	public static final short GTIME_YMDHMS_HM = 0x0c;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMS.s-HHMM   */
	public static final short GTIME_YMDHMS_S_HM = 0x0d;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMSZの最短データ長 */
	public static final short UTIME_YMDHMSZ_LENGTH = 13;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMS-HHMMの最短データ長 */
	public static final short UTIME_YMDHMS_HHMM_LENGTH = 17;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMZの最短データ長 */
	public static final short UTIME_YMDHMZ_LENGTH = 11;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHM-HHMMの最短データ長 */
	public static final short UTIME_YMDHM_HHMM_LENGTH = 15;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMの最短データ長 */
	public static final short GTIME_YMDHM_LENGTH = 12;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMSの最短データ長 */
	public static final short GTIME_YMDHMS_LENGTH = 14;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMS.sの最短データ長 */
	public static final short GTIME_YMDHMS_S_MIN_LENGTH = 16;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMZの最短データ長 */
	public static final short GTIME_YMDHMZ_LENGTH = 13;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMSZの最短データ長 */
	public static final short GTIME_YMDHMSZ_LENGTH = 15;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMS.sZの最短データ長 */
	public static final short GTIME_YMDHMS_SZ_MIN_LENGTH = 17;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHM-HHMMの最短データ長  */
	public static final short GTIME_YMDHM_HM_LENGTH = 17;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMS-HHMMの最短データ長 */
	public static final short GTIME_YMDHMS_HM_LENGTH = 19;

	/** const: getTypeTimeFormat のタイムフォーマット判別用, YMDHMS.s-HHMMの最短データ長 */
	public static final short GTIME_YMDHMS_S_HM_MIN_LENGTH = 21;

	/**  GeneralizedTime のエンコードタイプ省略なし */
	public static final short ENCODE_TIME_OPT_NO_OMITTED = 0x00;

	/**  GeneralizedTime のエンコードタイプ秒省略   */
	public static final short ENCODE_TIME_OPT_OMITTED_SECOND = 0x01;

	/**  GeneralizedTime のエンコードタイプミリ秒省略 */
	public static final short ENCODE_TIME_OPT_OMITTED_MILI_SECOND = 0x02;

	/** [ 1000 0000 ] */
	public static final short FIRST_BIT = 0x80;

	/** [ 0000 0001 ] */
	public static final short LAST_BIT = 0x01;

	/** bit の ON */
	public static final short BIT_ON = 0x01;

	/** bit の OFF */
	public static final short BIT_OFF = 0x00;

	/** ErrorMessage:Illegal data length   */
	public static final String ERRMSG_ILLEGAL_DATA_LENGTH = "Illegal data length";

	/** ErrorMessage:Illegal data   */
	public static final String ERRMSG_ILLEGAL_DATA = "Illegal data";

	/** ERRMSG: 入力データがNULL     */
	public static final String ERRMSG_NULL_IN_DATA = "No input data given";

	/** Error Message : out buffer:null      */
	public static final String ERRMSG_NULL_OUT_BUFFER = "No output buffer given";

	/** Error Message : 範囲不正    */
	public static final String ERRMSG_SHORT_OUT_BUFFER = "Output buffer too small for" + " specified offset and length";

	/** Error Message : no encode object get.   */
	public static final String ERRMSG_NO_NULL_ENCODE_OBJECT = "No encode object given";

	/** Error Message : encoding error.     */
	public static final String ERRMSG_UNSUPPORTED_ENCODING = "Unsupported encoding";

	/** Error Message : 扱えないサイズ  */
	public static final String ERRMSG_SIZE_LARGE = "Value is too large";

	/** Error Message : 不正な長さ   */
	public static final String ERRMSG_INTEGER_VALUE_REDUNDANTLY = "Value is redundantly";


	/**
	 * 2の補数表現で表現されたバイト配列を、int型へ変換して戻します。
	 * @param inByteValue 2の補数表現で表されたバイト配列
	 * @return バイト配列を変換したint値
	 */
	public static int byteArrayToInteger(final byte[] inByteValue) {
		/** 2の補数符号判定 */
		int nMinusFlg = 1;
		/** データ長 */
		int nLength = 0;
		/**
		 * 引数チェック
		 */
		if (inByteValue == null) {
			// Null is rejected before the length is read, so the caller gets
			// IllegalArgumentException rather than NullPointerException.
			throw new IllegalArgumentException(ERRMSG_NULL_IN_DATA);
		}
		/**
		 * 引数データ長'0'の場合
		 */
		nLength = inByteValue.length;
		// An empty array is rejected rather than read as zero, and more than four bytes cannot fit
		// an int.
		if (nLength == 0) {
			throw new IllegalArgumentException(ERRMSG_ILLEGAL_DATA_LENGTH);
		}
		/**
		 * 引数データ長'4'より大きい場合
		 */
		if (nLength > INT_LENGTH) {
			throw new IllegalArgumentException(ERRMSG_SIZE_LARGE);
		}
		/**
		 * ワークメモリにコピー
		 */
		byte[] bTemp = new byte[nLength];
		// The copy is the array that gets inverted below, so this method never modifies the
		// caller's array.
		System.arraycopy(inByteValue, 0, bTemp, 0, nLength);

		/**
		 * 負の値の場合
		 */
		if ((inByteValue[0] & 0x80) == 0x80) {
			// The sign comes from the top bit of the first byte, and the magnitude is rebuilt as
			// ~bytes + 1. For example {0xFF} inverts to {0x00}, giving 0 + 1 = 1, which is negated
			// to -1. For {0x80,0x00,0x00,0x00} the inverted value is 0x7FFFFFFF; the +1 wraps to
			// Integer.MIN_VALUE and negating leaves it there, which is the intended value.
			nMinusFlg = -1;
			/**
			 * ビット反転
			 */
			for (int i = 0; i < bTemp.length; i++) {
				bTemp[i] = (byte) ~bTemp[i];
			}
			// The inverted bytes always have a clear top bit, so the unsigned conversion accepts
			// them even at four bytes.
			return ((byteArrayToUnsignedInteger(bTemp) + 1) * nMinusFlg);
			/**
			 * 正の値の場合
			 */
		} else {

			// Non-negative input of one to four bytes has a clear top bit, so it passes the
			// unsigned checks unchanged.
			return byteArrayToUnsignedInteger(bTemp);
		}
	}


	/**
	 * バイト配列をint型へ変換して戻します。
	 * @param inByteValue 符号なし表現で表されたバイト配列
	 * @return バイト配列を変換したint値
	 */
	public static int byteArrayToUnsignedInteger(final byte[] inByteValue) {
		/** シフトする対象バイト値 */
		int nTemp = 0;
		/**
		 * 引数チェック
		 */
		if (inByteValue == null) {
			throw new IllegalArgumentException(ERRMSG_NULL_IN_DATA);
		}
		/**
		 * 引数データ長'0'の場合
		 */
		if (inByteValue.length == 0) {
			throw new IllegalArgumentException(ERRMSG_ILLEGAL_DATA_LENGTH);
		}
		/**
		 * 引数データ長毎のチェック
		 */
		switch (inByteValue.length) {
			// Four bytes fit only when the top bit is clear, because the result must stay a
			// non-negative int; one to three bytes always fit.
			case INT_LENGTH:
				/**
				 * 上位バイトの最上位ビットが1の場合は値が大きすぎるので
				 * 例外
				 */
				if ((inByteValue[0] & 0x80) == 0x80) {
					throw new IllegalArgumentException(ERRMSG_SIZE_LARGE);
				}
				break;
			case 3:
				break;
			case 2:
				break;
			case 1:
				break;
			default:
				// Reached only for lengths above four, since zero was already rejected.
				throw new IllegalArgumentException(ERRMSG_SIZE_LARGE);
		}
		/**
		 * 引数を戻り値へ格納
		 */
		int nRet = 0;
		for (int i = 0; i < inByteValue.length; i++) {
			// Java bytes are signed, so 0x80-0xFF arrive as -128..-1 and are lifted to 128..255
			// before being shifted in big-endian order. For example {0x01,0x02} gives (1 << 8) + 2
			// = 258.
			nTemp = inByteValue[i];
			if (nTemp < 0) {
				nTemp += 256;
			}
			nRet = nRet << BIT_NUM;
			nRet += nTemp;
		}

		return nRet;
	}


	/**
	 * 整数値を2の補数表現のバイト配列へ変換して戻します。
	 * @param inValue 変換対象整数値
	 * @return バイト配列に変換された値
	 */
	public static byte[] integerToByteArray(final int inValue) {
		/** バイト単位のデータ長 */
		int nLength = getIntegerUseByteLength(inValue);
		// The array gets exactly the minimal two's-complement length. For example 128 needs 2
		// bytes, {0x00,0x80}, to keep the sign bit clear, while -128 fits in the single byte
		// {0x80}.
		byte[] ret = new byte[nLength];
		integerToByteArray(inValue, ret, 0, nLength);
		return ret;
	}


	/**
	 * 整数値を2の補数表現でバイト配列に変換して返します。
	 * @param inValue 変換対象整数値
	 * @param outBuffer 格納先配列
	 * @param outOffset 格納先起点オフセット値
	 */
	public static void integerToByteArray(final int inValue,
			final byte[] outBuffer,
			final int outOffset) {
		/**
		 * 引数チェック
		 */

		if (outBuffer == null) {
			// Only null is checked here; whether the value fits at outOffset is checked in the
			// private overload.
			throw new IllegalArgumentException(ERRMSG_NULL_OUT_BUFFER);
		}
		/** バイト単位のデータ長 */
		int outLength = getIntegerUseByteLength(inValue);
		/**
		 * 整数値を2の補数表現でバイト配列に変換
		 */
		integerToByteArray(inValue, outBuffer, outOffset, outLength);
	}


	/**
	 * 整数値を2の補数表現でバイト配列に変換して返します。
	 * @param inValue 変換対象整数値
	 * @param outBuffer 格納先配列
	 * @param outOffset 格納先起点オフセット値
	 * @param outLength 格納先領域バイト単位長さ
	 */
	private static void integerToByteArray(final int inValue,
			final byte[] outBuffer,
			final int outOffset,
			final int outLength) {
		/**
		 * 引数チェック
		 */
		if ((outLength + outOffset) > outBuffer.length) {
			// Only the upper end is checked: offset plus length must not run past the end of the
			// buffer.
			throw new IllegalArgumentException(ERRMSG_SHORT_OUT_BUFFER);
		}
		/**
		 * 整数値を2の補数表現でバイト配列に変換
		 */
		int nTemp = outLength - 1 + outOffset;
		// Writes big-endian from the last slot backwards. Byte i takes bits 8i..8i+7 of the value,
		// and the cast keeps the low eight. The shift is arithmetic, so negative values fill the
		// leading bytes with 0xFF, e.g. -129 in two bytes becomes {0xFF,0x7F}.
		for (int i = 0; i < outLength; i++) {
			outBuffer[nTemp - i] = (byte) (inValue >> (BIT_NUM * i));
		}
	}


	/**
	 * 正の整数値の最大右インデックス値を基準とした値を取得します。
	 * @param inValue 整数値
	 * @return 最大右インデックス値を基準とした値
	 */
	public static int getUnsignedIntegerUseByteLength(final int inValue) {
		// Counts 8-bit groups, which is the number of unsigned bytes the value needs.
		return getUnsignedIntegerUseByteLength(inValue, BIT_NUM);
	}


	/**
	 * 正の整数値を定数値のノード数単位で区切った箇所の最大右インデックス値を基準とした値を取得します。
	 * (bit単位のノード数)
	 * @param inValue 整数値
	 * @param inBitNum 一区切りにあたる数値
	 * @return 最大右インデックス値を基準とした値
	 */
	public static int getUnsignedIntegerUseByteLength(final int inValue, final int inBitNum) {
		/**
		 * 引数チェック
		 */
		if (inValue < 0) {
			// Only non-negative values are measured here; signed values go through
			// getIntegerUseByteLength.
			throw new IllegalArgumentException(ERRMSG_ILLEGAL_DATA);
		}
		if ((inBitNum < 1) || (inBitNum > BIT_NUM)) {
			throw new IllegalArgumentException(ERRMSG_ILLEGAL_DATA);
		}
		/**
		 * 値が0の場合
		 */
		if (inValue == 0) {
			// Zero still occupies one group, and returning early keeps it away from log, which
			// rejects zero.
			return 1;
		}
		/**
		 * bit単位のノード数
		 */
		long nTei = 0;

		// The group base is 2^inBitNum: widths 7 and 8 use literal bases and other widths go
		// through pow. The result is floor(log base value) + 1. With width 8, 255 gives 1 and 256
		// gives 2; with width 7, 127 gives 1 and 128 gives 2.
		if (inBitNum == (BIT_NUM - 1)) {
			nTei = 0x80;
		} else if (inBitNum == BIT_NUM) {
			nTei = 0x100;
		} else {
			nTei = pow(2, inBitNum);
		}
		/**
		 * 取得
		 */
		return ((int) (log(nTei, inValue) + 1));
	}


	/**
	 * 符号付き整数値の最大右インデックス値を基準とした値を取得します。
	 * @param inValue 整数値
	 * @return 最大右インデックス値を基準とした値
	 */
	public static int getIntegerUseByteLength(final int inValue) {
		// Byte count of the minimal two's-complement encoding, which integerToByteArray uses to
		// size its output.
		return getIntegerUseByteLength(inValue, BIT_NUM);
	}


	/**
	 * 符号付き整数値を定数値のノード数単位で区切った箇所の最大右インデックス値を基準とした値を取得します。
	 * @param inValue 整数値
	 * @param inBitNum 一区切りにあたる数値
	 * @return 最大右インデックス値を基準とした値
	 */
	public static int getIntegerUseByteLength(final int inValue, final int inBitNum) {
		/**
		 * 引数チェック
		 */
		if ((inBitNum < 1) || (inBitNum > BIT_NUM)) {
			// The group width must lie between 1 and 8 bits.
			throw new IllegalArgumentException(ERRMSG_ILLEGAL_DATA);
		}
		// Widening to long means negating Integer.MIN_VALUE and doubling Integer.MAX_VALUE below
		// cannot overflow.
		long nValue = inValue;
		/**
		 * 負の値の場合
		 */
		if (nValue < 0) {
			// A negative v is measured as -v - 1, the magnitude of its bit-inverted form: -1
			// becomes 0, -128 becomes 127, -129 becomes 128. The value is later doubled to reserve
			// a sign bit, so 127 becomes 254 and fits one byte, while 128 becomes 256 and needs
			// two.
			nValue *= -1;
			nValue -= 1;
		}
		/**
		 * 値が0の場合
		 */
		if (nValue == 0) {
			// Both 0 and -1 fit in a single byte, and returning here keeps log away from zero.
			return 1;
		}
		/**
		 * 符号ビット分
		 */
		nValue *= 2;
		/**
		 * bit単位のノード数
		 */
		long nTei = pow(2, inBitNum);
		/**
		 * 取得
		 */
		return ((int) (log(nTei, nValue) + 1));
	}


	/**
	 * 特定文字列で文字列配列を分割します。
	 * @param inString 分割元となる文字列
	 * @param inToken 区切り文字
	 * @return 区切り文字で分割された文字列の配列
	 * @exception IllegalArgumentException 引数がNULL
	 * @exception IllegalArgumentException 引数データ長が0
	 */
	public static String[] divideString(final String inString,
			final String inToken) {
		/**
		 * 引数チェック
		 */
		if ((inString == null) || (inToken == null)) {
			throw new IllegalArgumentException(ERRMSG_NULL_IN_DATA);
		}
		// An empty token is rejected because indexOf would match it at every index without
		// advancing, and the counting loop would never end.
		if ((inString.length() == 0) || (inToken.length() == 0)) {
			throw new IllegalArgumentException(ERRMSG_ILLEGAL_DATA_LENGTH);
		}
		/**
		 * インデックス
		 */
		int nStartIndex = 0;

		/**
		 * インデックス
		 */
		int nEndIndex = 0;
		/**
		 * 文字列の個数
		 */
		int nCnt = 0;

		/**
		 * 文字列の個数を取得
		 */
		while (true) {
			// The first pass counts non-overlapping matches, resuming just after each one; n
			// matches give n + 1 pieces.
			nStartIndex = inString.indexOf(inToken, nStartIndex);
			if (nStartIndex == -1) {
				break;
			}
			nStartIndex += inToken.length();
			nCnt++;
		}
		/**
		 * 最後の1個
		 */
		nCnt++;
		/**
		 * 分割
		 */
		nStartIndex = 0;
		/**
		 * 戻り値
		 */
		String[] strRet = new String[nCnt];
		// The second pass cuts the pieces. The token is matched literally, not as a regular
		// expression, and empty pieces are kept, so "a,,b," split on "," gives "a", "", "b", "".
		for (int i = 0; i < nCnt; i++) {
			nEndIndex = inString.indexOf(inToken, nStartIndex);
			if (nEndIndex != -1) {
				strRet[i] = inString.substring(nStartIndex, nEndIndex);
				nStartIndex = nEndIndex + inToken.length();
			} else {
				// The last piece takes the rest of the string, which is empty when the input ends
				// with the token.
				strRet[i] = inString.substring(nStartIndex);
			}
		}
		return strRet;
	}


	/**
	 * ブールデータをバイト配列に変換
	 * @param inBoolValue ブール値
	 * @return バイト配列
	 */
	public static byte[] booleanArrayToByteArray(final boolean[] inBoolValue) {
		/** 配列のサイズ */
		int nSize = 0;
		/**
		 * 引数チェック
		 */
		if (inBoolValue == null) {
			throw new IllegalArgumentException(ERRMSG_NULL_IN_DATA);
		}
		// An empty array gives zero bytes, so the loop below never runs.
		nSize = inBoolValue.length;
		/**
		 * バイト数取得
		 */
		int size = getByteCountToBit(nSize);
		/**
		 * 変換
		 */
		byte[] ret = new byte[size];
		// Flags are packed most significant bit first: flag i*8+j sets 0x80 >> j in byte i, so
		// {true,false,true} gives 0xA0. Each bit is added at most once, so addition acts as OR,
		// and the compound assignment truncates back to byte.
		for (int i = 0; i < size; i++) {
			/** i * 8 + j  */
			for (int j = 0; j < BIT_NUM; j++) {
				if (inBoolValue[i * BIT_NUM + j]) {
					ret[i] += (FIRST_BIT >> j);
				}
				// Stops after the last flag, so when the length is not a multiple of 8 nothing is
				// read past the array and the unused low bits of the last byte stay 0.
				if ((i * BIT_NUM + j) >= (nSize - 1)) {
					break;
				}
			}
		}
		return ret;
	}


	/**
	 * Bit数をバイト数に変換
	 * @param inBitNum bit数
	 * @return バイト数
	 */
	public static int getByteCountToBit(final int inBitNum) {
		/**
		 * 引数チェック
		 */
		if (inBitNum < 0) {
			throw new IllegalArgumentException(ERRMSG_ILLEGAL_DATA);
		}
		/** 格納先変数 */
		int nRet = inBitNum / BIT_NUM;
		/** 割り算のあまり */
		int nOdd = inBitNum % BIT_NUM;
		// Rounds up to whole bytes: 9 bits need 2, 8 need 1 and 0 need 0.
		if (nOdd != 0) {
			nRet++;
		}
		return nRet;
	}


	/**
	 * byte型配列の比較計算(1文字ずつ)<br>
	 * (ASCIIコードと考えて大小を計算。)
	 * @param inData1 比較値1
	 * @param inData2 比較値2
	 * @return 比較結果(比較値1が 大:1　等:0　小:2)
	 */
	public static short compare(final byte[] inData1,
			final byte[] inData2) {
		/** 検索する最小byte数 */
		int nMinLen = 0;
		/**
		 * 引数チェック
		 */
		if ((inData1 == null) || (inData2 == null)) {
			throw new IllegalArgumentException(ERRMSG_NULL_IN_DATA);
		}
		// Empty arrays are rejected as well, so quickSort also throws when the list holds an empty
		// element.
		if ((inData1.length == 0) || (inData2.length == 0)) {
			throw new IllegalArgumentException(ERRMSG_ILLEGAL_DATA_LENGTH);
		}
		/**
		 * 配列の短い方に合わせる
		 */
		if (inData1.length <= inData2.length) {
			nMinLen = inData1.length;
		} else {
			nMinLen = inData2.length;
		}
		/**
		 * 比較
		 */
		short comp = 0;
		// Lexicographic unsigned comparison in which the first differing byte decides, so {0x80}
		// is BIG against {0x7F}. Callers must test for COMPARE_SMALL (2), since the result is
		// never negative.
		for (int i = 0; i < nMinLen; i++) {
			comp = compareByte(inData1[i], inData2[i]);
			/**
			 * 等しくない場合は結果を返す
			 */
			if (comp != ASN1Util.COMPARE_EQUAL) {
				return comp;
			}
		}
		/**
		 * 相手の桁数を考慮
		 */
		if (inData1.length == inData2.length) { /** 両方の桁数が等しいので等しい */
			return ASN1Util.COMPARE_EQUAL;
		}
		// All shared bytes are equal, so the longer array sorts after its prefix: {0x01} is SMALL
		// against {0x01,0x00}.
		if (inData1.length > inData2.length) { /** 1の方が2より後ろなので大きい */
			return ASN1Util.COMPARE_BIG;
		} else {
			return ASN1Util.COMPARE_SMALL;
		}
	}


	/**
	 * pow関数<br>
	 * @param inA 底
	 * @param inB 乗
	 * @return ret
	 */
	public static long pow(final long inA,
			final long inB) {
		/**
		 * 数学関数：a^b
		 */
		/**
		 * retを初期化
		 */
		long ret = 0;
		/**
		 * 指数が0の場合は必ず1
		 */
		if (inB == 0) {
			// An exponent of 0 gives 1 for any base, including 0.
			ret = 1;
		} else if (inB > 0) {
			/**
			 * 底数案分
			 */
			ret = inA;
			// A positive exponent multiplies the base in repeatedly, so the loop runs inB - 1
			// times; 2^8 gives 256.
			for (int i = 1; i < inB; i++) {
				ret = ret * inA;
			}
		} else {
			throw new IllegalArgumentException("exponent is negative value");
		}
		return ret;
	}


	/**
	 * log関数<br>
	 * 引数が小数になることは無さそうと想定。
	 * nLn(inTei, inValue)
	 * @param inTei 底
	 * @param inValue 真数
	 * @return ret
	 */
	public static long log(final long inTei,
			long inValue) {
		/**
		 * 底と真数のチェック
		 */
		if ((inTei <= 1) || (inValue <= 0)) {
			// A base of 1 or less would never shrink the value, and a value of zero or less has no
			// logarithm.
			throw new IllegalArgumentException(ERRMSG_ILLEGAL_DATA);
		}
		/** lnの結果 */
		long nAns = 0;
		/**
		 * 計算
		 */
		long lTemp = 0;
		// Integer floor logarithm by repeated division: it counts how many divisions by the base
		// leave a value above zero. With base 256 and value 65535, one division gives 255 and the
		// next gives 0, so the result is 1; any value below the base gives 0.
		while ((lTemp = (inValue / inTei)) > 0) {
			/** 代入 */
			inValue = lTemp;
			nAns++;
		}
		return nAns;

	}


	/**
	 * byte比較用ルーチン
	 * @param inByte1 比較値1
	 * @param inByte2 比較値2
	 * @return 比較結果
	 */
	private static short compareByte(final byte inByte1,
			final byte inByte2) {
		/** 比較作業用変数 */
		int n1 = inByte1;
		int n2 = inByte2;
		// Signed bytes are lifted to 0..255, so 0x80-0xFF order above 0x00-0x7F.
		if (n1 < 0) {
			n1 += 256;
		}
		if (n2 < 0) {
			n2 += 256;
		}
		if (n1 == n2) {
			return ASN1Util.COMPARE_EQUAL;
		} else if (n1 > n2) {
			return ASN1Util.COMPARE_BIG;
		} else {
			return ASN1Util.COMPARE_SMALL;
		}
	}


	/**
	 * クイックソート<br>
	 * 期待値以外のデータが来た場合、IllegalArgumentException を投げます。
	 * @param inData 変換対象配列
	 * @param inStart 引数チェック用始点
	 * @param inEnd 引数チェック用終点
	 */
	public static void quickSort(final List inData,
			final int inStart,
			final int inEnd) {
		/** クイックソートで使う基準値 */
		int nBaseNumber = 0;
		/** 基準値バイト */
		byte[] bBaseBytes = null;
		/** カウンタ値 */
		int nCounter = 0;
		/** 比較対象byte配列 */
		byte[] bCompBytes = null;
		/** 作業用stringbyte配列 */
		byte[] bTempBytes = null;
		/**
		 * 引数チェック
		 */
		if (inData == null) {
			throw new IllegalArgumentException(ERRMSG_NULL_IN_DATA);
		}
		// Every element must be a byte[]. The scan covers the whole list on each call, recursive
		// ones included, before the range is looked at.
		for (int i = 0; i < inData.size(); i++) {
			if (!(inData.get(i) instanceof byte[])) {
				throw new IllegalArgumentException(ERRMSG_ILLEGAL_DATA);
			}
		}
		// Ranges of one or no elements return before the bounds checks, so recursive calls such as
		// (0, -1) are accepted; both ends are inclusive indexes.
		if (inStart >= inEnd) {
			return;
		}

		if ((inStart < 0) || (inStart >= inData.size())) { // 始点
			throw new IllegalArgumentException(ERRMSG_ILLEGAL_DATA);
		}
		if ((inEnd < 0) || (inEnd >= inData.size())) { // 終点
			throw new IllegalArgumentException(ERRMSG_ILLEGAL_DATA);
		}
		/**
		 * 基準値の取得と入れ替え<br>
		 * 左、真中、右の値の真中を基準値とする
		 */
		nBaseNumber = (inStart + inEnd) / 2;
		// The median of the start, middle and end elements is used as the pivot, which keeps input
		// that is already sorted from degrading to quadratic time.
		nBaseNumber = getBaseNum(inData, inStart, nBaseNumber, inEnd);

		bBaseBytes = (byte[]) inData.get(nBaseNumber); // 基準値の取得
		// The pivot stays in bBaseBytes and its slot receives the start element, so the start slot
		// becomes scratch space that the loop never reads.
		inData.set(nBaseNumber, inData.get(inStart)); // クイックソートの定石(swap)
		nCounter = inStart;
		// Lomuto partition over start+1..end: elements strictly SMALL than the pivot are swapped
		// down to nCounter, and elements equal to it stay on the right.
		for (int i = inStart + 1; i <= inEnd; i++) {
			bCompBytes = (byte[]) inData.get(i);
			if (compare(bCompBytes, bBaseBytes) == ASN1Util.COMPARE_SMALL) { // 基準値より小さい
				nCounter++;
				inData.set(i, inData.get(nCounter)); // クイックソートの定石(swap)
				inData.set(nCounter, bCompBytes); // クイックソートの定石(swap)
			}
		}
		// The last small element moves into the free start slot and the pivot lands at nCounter,
		// its final position; each side is then sorted recursively.
		inData.set(inStart, inData.get(nCounter)); // クイックソートの定石(swap)
		inData.set(nCounter, bBaseBytes); // クイックソートの定石(swap)
		quickSort(inData, inStart, nCounter - 1); // 再帰
		quickSort(inData, nCounter + 1, inEnd); // 再帰
	}


	/**
	 * 基準値取得(クイックソート用)<br>
	 * @param inData 配列
	 * @param inStart 左インデックス
	 * @param inMiddle 真中インデックス
	 * @param inEnd 右インデックス
	 * @return 基準値
	 */
	private static int getBaseNum(final List inData,
			final int inStart,
			final int inMiddle,
			final int inEnd) {
		/** 左インデックスの値 */
		byte[] bStart = null;
		/** 真中インデックスの値 */
		byte[] bMid = null;
		/** 右インデックスの値 */
		byte[] bEnd = null;
		// The median is picked through compare. Ties fall to the middle or start index, so three
		// equal values return the middle, and values ordered 3, 1, 2 return the end.
		bStart = (byte[]) inData.get(inStart);
		bMid = (byte[]) inData.get(inMiddle);
		bEnd = (byte[]) inData.get(inEnd);
		if (compare(bStart, bMid) == ASN1Util.COMPARE_BIG) { // start ==> middle(start > middle)
			if (compare(bStart, bEnd) == ASN1Util.COMPARE_BIG) { // start ==> end(start > end)
				if (compare(bMid, bEnd) == ASN1Util.COMPARE_BIG) { // middle ==> end
					return inMiddle;
				}
				return inEnd;
			}
			return inStart;
		}
		if (compare(bStart, bEnd) == ASN1Util.COMPARE_BIG) { // start ==> end(start > end)
			return inStart;
		}
		if (compare(bMid, bEnd) == ASN1Util.COMPARE_BIG) { // middle ==> end
			return inEnd;
		}
		return inMiddle;
	}


	/**
	 * 文字列データから判別した Time タイムフォーマットを取得します。
	 * @param inStrData 文字列データ
	 * @param inTagNumber タグ番号(UTCTimeかGeneralizedTimeかの判断情報)
	 * @return 判別結果
	 */
	public static short getTypeTimeFormat(final String inStrData,
			final int inTagNumber) {
		/** const:string 長さ */
		int nLen = inStrData.length();
		/**
		 * UTCTime
		 */
		if (inTagNumber == 23) {
			// Tag 23 is UTCTime, which allows no fractional seconds, so any '.' or ',' is
			// rejected.
			if ((inStrData.indexOf(".") != (-1))
				|| (inStrData.indexOf(",") != (-1))) {
				throw new IllegalArgumentException("Illegal Type Is UTCTime");
			}

			// Only the length is matched. With a trailing Z, 13 characters include seconds and 11
			// omit them. Without Z, 17 and 15 are the same forms with a 5-character offset in
			// place of the Z, but the offset characters themselves are not checked.
			if (inStrData.endsWith("Z")) {
				if (nLen == UTIME_YMDHMSZ_LENGTH) {
					return UTIME_YMDHMSZ;
				}

				if (nLen == UTIME_YMDHMZ_LENGTH) {
					return UTIME_YMDHMZ;
				}
			} else {
				if (nLen == UTIME_YMDHM_HHMM_LENGTH) {
					return UTIME_YMDHM_HHMM;
				}

				if (nLen == UTIME_YMDHMS_HHMM_LENGTH) {
					return UTIME_YMDHMS_HHMM;
				}
			}
			// Reached by any other length, including an offset-length string that ends in Z.
			throw new IllegalArgumentException("Illegal Type Is UTCTime");
			/**
			 * GeneralizedTime
			 */
		} else if (inTagNumber == 24) {
			// Tag 24 is GeneralizedTime. A fraction has no fixed size, so these lengths are
			// minimums only: the Z form needs at least 17 characters, a form with any '+' or '-'
			// at least 21, and a bare fraction at least 16.
			if ((inStrData.indexOf(".") != (-1))
				|| (inStrData.indexOf(",") != (-1))) {
				if (inStrData.endsWith("Z")) {
					if (nLen >= GTIME_YMDHMS_SZ_MIN_LENGTH) {
						return GTIME_YMDHMS_SZ;
					}
				} else {
					if ((inStrData.indexOf("+") != (-1))
						|| (inStrData.indexOf("-") != (-1))) {
						if (nLen >= GTIME_YMDHMS_S_HM_MIN_LENGTH) {
							return GTIME_YMDHMS_S_HM;
						}
					} else {
						if (nLen >= GTIME_YMDHMS_S_MIN_LENGTH) {
							return GTIME_YMDHMS_S;
						}
					}
				}
			} else {
				// Without a fraction, exact lengths decide. With Z, 13 means minutes and 15 means
				// seconds. Without Z, 12 and 14 are the local forms, and 17 and 19 are those forms
				// plus a 5-character offset whose sign is not checked.
				if (inStrData.endsWith("Z")) {
					switch (nLen) {
						case GTIME_YMDHMZ_LENGTH:
							return GTIME_YMDHMZ;
						case GTIME_YMDHMSZ_LENGTH:
							return GTIME_YMDHMSZ;
						default:
							break;
					}
				} else {
					switch (nLen) {
						case GTIME_YMDHM_LENGTH:
							return GTIME_YMDHM;
						case GTIME_YMDHMS_LENGTH:
							return GTIME_YMDHMS;
						case GTIME_YMDHM_HM_LENGTH:
							return GTIME_YMDHM_HM;
						case GTIME_YMDHMS_HM_LENGTH:
							return GTIME_YMDHMS_HM;
						default:
							break;
					}
				}
			}

			throw new IllegalArgumentException("Illegal Type Is GeneralizedTime");
		} else {
			// Any tag other than 23 or 24 is rejected; a null string has already thrown
			// NullPointerException at length().
			throw new IllegalArgumentException("Illegal Tag Number");
		}
	}


	/**
	 * byte配列のdeep copy.
	 * @param src 元
	 * @return 新byte配列
	 */
	public static byte[] arraycopy(final byte[] src) {
		// Null passes through as null. Otherwise the new array is independent of src, so later
		// writes to either one leave the other unchanged.
		if (src == null) {
			return null;
		}

		int nSize = src.length;
		byte[] bNew = new byte[nSize];
		System.arraycopy(src, 0, bNew, 0, nSize);
		return bNew;

	}


}
