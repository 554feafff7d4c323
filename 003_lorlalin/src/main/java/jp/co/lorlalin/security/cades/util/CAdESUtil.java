/*
 * Static helpers shared by the CAdES code: null-tolerant string concatenation, byte array copying,
 * null, empty, sign and range tests, and classification of integer CAdES form codes. The form
 * predicates all read the same code space, where 1 and 2 are BES and EPES and isSupportedCAdESForm
 * accepts 1 through 12. Each other predicate is a fixed switch or comparison over those codes, so
 * adding a form code means revisiting every one of them. The private constructor keeps the class
 * from being instantiated.
 */
package jp.co.lorlalin.security.cades.util;

/**
 * CAdESシリーズで使用するユーティリティメソッド<br>
 * 
 * 
 */
public final class CAdESUtil {

	/**
	 * コンストラクタ<br>
	 * (オブジェクトは生成しない)
	 */
	private CAdESUtil() {

		// Empty statement; the private constructor exists only to prevent instantiation.
		;
	}

	/**
	 * 2つの文字列を連結する。null文字列に対応<br>
	 * (いずれかの文字列がnullの場合、nullでない方の文字列を返す。
	 *  両方nullの場合、nullを返す。)<br>
	 * 
	 * @param sMsg1        文字列の連結　前
	 * @param sMsg2        文字列の連結　後ろ
	 * 
	 * @return 連結した文字列
	 */
	public static String concatenate(String sMsg1, String sMsg2) {

		// nullの場合の処理
		if (sMsg1 == null && sMsg2 == null) {
			// Null is treated as absent text, so concatenate(null, "x") gives "x" and never
			// "nullx".
			return null;
		}
		if (sMsg1 == null) {
			return sMsg2;
		}
		if (sMsg2 == null) {
			return sMsg1;
		}

		// 文字列を連結
		StringBuilder oBuilder = new StringBuilder(sMsg1.length() + sMsg2.length());
		oBuilder.append(sMsg1);
		oBuilder.append(sMsg2);

		return oBuilder.toString();
	}


	/**
	 * バイト配列をコピーする。
	 * @param bFrom 入力バイト配列
	 * @return 出力バイト配列
	 */
	public static byte[] copyByteArray(byte[] bFrom) {
		// 出力バイト配列
		byte[] bTo = (byte[])null;

		// Null input returns null; a zero-length input returns a new empty array, not the same
		// instance.
		if (bFrom != null) {
			// 長さを取得
			int len = bFrom.length;

			// バイト配列を作成
			bTo = new byte[len];

			// コピーする
			System.arraycopy(bFrom, 0, bTo, 0, len);
		}

		// 戻り値を返す
		return bTo;
	}

	/**
	 * CAdES-T以降の規格か否かを判断する<br>
	 * @param nCAdESForm        検査するCAdESのフォーム
	 * 
	 * @return boolean<br>
	 *                         <li>true     ：CAdES-T以降の規格である。(true)</li>
	 *                         <li>false    ：CAdESBES,CAdESEPESである。(false)</li>
	 */
	public static boolean isAndOverCAdEST(int nCAdESForm) {
		// Every code other than 1 and 2 returns true, including codes such as 0 or 13 that
		// isSupportedCAdESForm rejects.
		switch (nCAdESForm) {
			case 1 :                        // CAdESBES
			case 2 :                        // CAdESEPES
				return false;

			default :
				return true;
		}
	}

	/**
	 * CAdES拡張形式が長期署名書における形式か否かを判断する<br>
	 * @param nCAdESForm        検査するCAdESのフォーム
	 * 
	 * @return boolean<br>
	 *                         <li>true     ：CAdESが長期署名書の形式である(true)</li>
	 *                         <li>false    ：CAdESが長期署名書の形式でない(false)</li>
	 */
	public static boolean isCAdESXLong(int nCAdESForm) {
		// True only for codes 6, 8, 9 and 12.
		switch (nCAdESForm) {
			case 6 :
			case 8 :
			case 9 :
			case 12 :
				return true;

			default :
				return false;
		}
	}

	/**
	 * CAdESBESまたは、CAdESEPESか否かを判断する<br>
	 * @param nCAdESForm        検査するCAdESのフォーム
	 * 
	 * @return boolean<br>
	 *                         <li>true     ：CAdESBES,CAdESEPESである(true)</li>
	 *                         <li>false    ：CAdESBES,CAdESEPESでない(false)</li>
	 */
	public static boolean isES(int nCAdESForm) {
		// For every int this returns exactly the opposite of isAndOverCAdEST.
		if (nCAdESForm == 1 || nCAdESForm == 2) {
			return true;
		}
		return false;
	}

	/**
	 * 指定データが負数か否かを判断する<br>
	 * @param nParam 検査するデータ
	 * 
	 * @return boolean<br>
	 *                         <li>true  ：nParamが負数である</li>
	 *                         <li>false ：nParamが負数ではない</li>
	 */
	public static boolean isMinus(long nParam) {
		// Takes a long, so int arguments are widened and tested the same way.
		if (nParam < 0) {
			return true;
		}
		return false;
	}

	/**
	 * 指定データがnullか否かを判断する<br>
	 * @param oParam 検査するデータ
	 * 
	 * @return boolean<br>
	 *                         <li>true  ：oParamがnullである</li>
	 *                         <li>false ：oParamがnullではない</li>
	 */
	public static boolean isNull(Object oParam) {
		if (oParam == null) {
			return true;
		}
		return false;
	}

	public static boolean isNull(String sParam) {
		// Casting to Object selects the Object overload instead of recursing into this one; an
		// empty string also counts as null here.
		if (isNull((Object)sParam) || sParam.length() == 0) {
			return true;
		}
		return false;
	}

	public static boolean isNull(byte[] bParam) {
		// Zero-length arrays count as null, so callers cannot tell an empty array from a missing
		// one.
		if (bParam == null || bParam.length == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 対応するCAdESのフォーム値か否かを判断する<br>
	 * @param nForm             検査するCAdESのフォーム
	 * 
	 * @return boolean<br>
	 *                         <li>true  ：対応するフォーム値である</li>
	 *                         <li>false ：対応しないフォーム値(CAdESの範囲外)である</li>
	 */
	public static boolean isSupportedCAdESForm(int nForm) {
		// Accepts exactly the codes 1 through 12.
		switch (nForm) {
			case 1 :                           // CAdESBES
			case 2 :                           // CAdESEPES
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			case 8 :
			case 9 :
			case 10 :
			case 11 :
			case 12 :
				return true;

			default :
				return false;
		}
	}

	/**
	 * CAdES-X未満の形式か否かを判断する<br>
	 * @param nCAdESForm        検査するCAdESのフォーム
	 * 
	 * @return boolean<br>
	 *                         <li>true     ：CAdES-X未満の形式である</li>
	 *                         <li>false    ：CAdES-X未満の形式でない</li>
	 */
	public static boolean isUnderCAdESX(int nCAdESForm) {
		// False for 5 through 12, true for everything else, including 1 to 4 and out-of-range
		// codes such as 0 or 13.
		switch (nCAdESForm) {
			case 5 :
			case 6 :
			case 7 :
			case 8 :
			case 9 :
			case 10 :
			case 11 :
			case 12 :
				return false;
		}
		return true;
	}

	/**
	 * CAdES-X-Long未満の形式か否かを判断する<br>
	 * 
	 * @param nCAdESForm        検査するCAdESのフォーム
	 * 
	 * @return boolean<br>
	 *                         <li>true     ：CAdES-X-Long未満の形式である</li>
	 *                         <li>false    ：CAdES-X-Long未満の形式でない</li>
	 */
	public static boolean isUnderCAdESXLong(int nCAdESForm) {
		// False for 6, 8, 9, 10 and 12; these are the isCAdESXLong codes plus 10, so for 10 both
		// isCAdESXLong and this method return false.
		switch (nCAdESForm) {
			case 6 :
			case 8 :
			case 9 :
			case 10 :
			case 12 :
				return false;

			default :
				return true;
		}
	}

	/**
	 * 指定データが指定範囲内か否かを判断する<br>
	 * @param nParam  検査するデータ
	 * @param nX 　　 範囲の下限
	 * @param nY      範囲の上限
	 * 
	 * @return boolean<br>
	 *                         <li>true  ：nParamがnXより小さい、またはnYより大きい</li>
	 *                         <li>false ：nParamが指定された範囲内である</li>
	 */
	public static boolean isUnderXOverY(long nParam, long nX, long nY) {
		// Bounds are inclusive: with nX = 1 and nY = 12, values 1 and 12 give false, while 0 and
		// 13 give true.
		if (nParam < nX || nParam > nY) {
			return true;
		}
		return false;
	}

}
