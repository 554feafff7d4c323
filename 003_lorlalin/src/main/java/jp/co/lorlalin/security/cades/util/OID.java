/*
 * Converts between the three ways the CAdES code names a digest or signature algorithm: the
 * library's numeric codes (1 to 4 for SHA-1, SHA-256, SHA-384 and SHA-512, 16 for rsaEncryption,
 * 17 to 20 for SHA1withRSA to SHA512withRSA), dotted OID strings, and JCA (JRE) algorithm names.
 * A value without a counterpart gives null, or -1 for a library code.
 */
package jp.co.lorlalin.security.cades.util;

/**
 * アルゴリズムの識別子（ライブラリ定数、OID、JRE名）を相互に変換するクラス。
 */
public final class OID {

	/** ライブラリ定数、OID、JRE名の対応表。 */
	private static final Object[][] TABLE = {
		{ 1, "1.3.14.3.2.26", "SHA-1" },
		{ 2, "2.16.840.1.101.3.4.2.1", "SHA-256" },
		{ 3, "2.16.840.1.101.3.4.2.2", "SHA-384" },
		{ 4, "2.16.840.1.101.3.4.2.3", "SHA-512" },
		{ 16, "1.2.840.113549.1.1.1", "RSA" },
		{ 17, "1.2.840.113549.1.1.5", "SHA1withRSA" },
		{ 18, "1.2.840.113549.1.1.11", "SHA256withRSA" },
		{ 19, "1.2.840.113549.1.1.12", "SHA384withRSA" },
		{ 20, "1.2.840.113549.1.1.13", "SHA512withRSA" },
	};

	/**
	 * ライブラリ定数をJRE名に変換する。
	 *
	 * @param nLib ライブラリ定数
	 * @return JRE名（対応なしの場合はnull）
	 */
	public static String convertLibToJRE(int nLib) {
		for (Object[] row : TABLE) {
			if (((Integer) row[0]).intValue() == nLib) {
				return (String) row[2];
			}
		}
		return null;
	}

	/**
	 * OIDをライブラリ定数に変換する。
	 *
	 * @param sOID OID文字列
	 * @return ライブラリ定数（対応なしの場合は-1）
	 */
	public static int convertOIDToLib(String sOID) {
		Object[] row = find(sOID, 1);
		return row == null ? -1 : ((Integer) row[0]).intValue();
	}

	/**
	 * OIDをJRE名に変換する。
	 *
	 * @param sOID OID文字列
	 * @return JRE名（対応なしの場合はnull）
	 */
	public static String convertOIDToJRE(String sOID) {
		Object[] row = find(sOID, 1);
		return row == null ? null : (String) row[2];
	}

	/**
	 * JRE名をOIDに変換する。"SHA"、"SHA1"もSHA-1として扱う。
	 *
	 * @param sJRE JRE名
	 * @return OID文字列（対応なしの場合はnull）
	 */
	public static String convertJREToOID(String sJRE) {
		if ("SHA".equalsIgnoreCase(sJRE) || "SHA1".equalsIgnoreCase(sJRE)) {
			sJRE = "SHA-1";
		}
		Object[] row = find(sJRE, 2);
		return row == null ? null : (String) row[1];
	}

	/**
	 * 指定列の値が一致する行を返す（大文字小文字を区別しない）。
	 */
	private static Object[] find(String sValue, int nColumn) {
		for (Object[] row : TABLE) {
			if (((String) row[nColumn]).equalsIgnoreCase(sValue)) {
				return row;
			}
		}
		return null;
	}

	/** インスタンス化を抑止する。 */
	private OID() {
	}
}
