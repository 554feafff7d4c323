/*
 * Maps the library's algorithm numbers (PAdESSignConfiguration HASH_ALGORITHM_* and
 * SIG_ALGORITHM_*) to the JCA algorithm names that MessageDigest and Signature take.
 */
package jp.co.lorlalin.security.pades.util;

/**
 * アルゴリズム識別子の変換クラスです。
 */
public final class OID {

	private OID() {
	}

	/**
	 * ライブラリのアルゴリズム番号をJREのアルゴリズム名に変換します。
	 * @param nLibAlgorithm ハッシュアルゴリズム(1～4)または署名アルゴリズム(17～20)
	 * @return JREのアルゴリズム名。未サポートの場合はnull
	 */
	public static String convertLibToJRE(int nLibAlgorithm) {
		switch (nLibAlgorithm) {
		case 1:
			return "SHA-1";
		case 2:
			return "SHA-256";
		case 3:
			return "SHA-384";
		case 4:
			return "SHA-512";
		case 17:
			return "SHA1withRSA";
		case 18:
			return "SHA256withRSA";
		case 19:
			return "SHA384withRSA";
		case 20:
			return "SHA512withRSA";
		default:
			return null;
		}
	}
}
