/*
 * Maps the library's algorithm numbers (PAdESSignConfiguration HASH_ALGORITHM_* and
 * SIG_ALGORITHM_*) to the JCA algorithm names that MessageDigest and Signature take. The numbers
 * are those of CAdES, so the CAdES table answers.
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
		return jp.co.lorlalin.security.cades.util.OID.convertLibToJRE(nLibAlgorithm);
	}
}
