/*
 * Computes SHA-family digests of byte arrays using the standard MessageDigest API. Each public
 * generateSHA method passes a fixed algorithm name to generateHash, which does all the work.
 * generateHash returns null for null or empty input. Otherwise it feeds the data to a new digest
 * in 1024-byte slices and returns the finished digest. An unavailable algorithm is logged as a
 * warning and also yields null, so callers must test the result for null rather than catch an
 * exception.
 */
package jp.co.lorlalin.security.pades.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;

import jp.co.lorlalin.security.pades.log.PAdESLogManager;

/**
* ハッシュ値計算用のクラスです。
*/
public final class Hash {

	/** SHA-1ハッシュ値の長さ */
	public static final int LENGTH_VALUE_SHA1 = 160 / 8;

	/** SHA-256ハッシュ値の長さ */
	public static final int LENGTH_VALUE_SHA256 = 256 / 8;

	/** SHA-384ハッシュ値の長さ */
	public static final int LENGTH_VALUE_SHA384 = 384 / 8;

	/** SHA-512ハッシュ値の長さ */
	public static final int LENGTH_VALUE_SHA512 = 512 / 8;

	/** 例外用メッセージ */
	private static final String EX_MSG_001 //
			= "不正なアルゴリズムを指定しました。";

	/** 更新時のバイト数 */
	private static final int UPDATE_SIZE = 1024;

	/**
	 * 隠蔽コンストラクタです。
	 */
	private Hash() {
		// ここに処理はない。
	}

	/**
	 * バイト配列に対する、SHA-1ハッシュ値の計算を行います。
	 * <p>
	 * このメソッドにより、以下の引数と戻り値の関係が成立します。
	 * </p>
	 * <table border=1>
	 * <tr>
	 * <th>引数（bTarget）
	 * <th>戻り値
	 * <tr>
	 * <td>不正な場合<br />
	 * （nullの場合、長さが0の場合）
	 * <td>null
	 * <tr>
	 * <td>正常な場合
	 * <td>20バイトの配列
	 * </table>
	 *
	 * @param bTarget ハッシュ値を取得する対象のデータを格納したバイト配列。
	 * @return 該当のハッシュ値。
	 */
	public static byte[] generateSHA1(final byte[] bTarget) {
		// "SHA" is the standard alias for SHA-1, so a successful result is 20 bytes, matching
		// LENGTH_VALUE_SHA1.
		return Hash.generateHash("SHA", bTarget);
	}

	/**
	 * バイト配列に対する、SHA-256ハッシュ値の計算を行います。
	 * <p>
	 * このメソッドにより、以下の引数と戻り値の関係が成立します。
	 * </p>
	 * <table border=1>
	 * <tr>
	 * <th>引数（bTarget）
	 * <th>戻り値
	 * <tr>
	 * <td>不正な場合<br />
	 * （nullの場合、長さが0の場合）
	 * <td>null
	 * <tr>
	 * <td>正常な場合
	 * <td>32バイトの配列
	 * </table>
	 *
	 * @param bTarget ハッシュ値を取得する対象のデータを格納したバイト配列。
	 * @return 該当のハッシュ値。
	 */
	public static byte[] generateSHA256(final byte[] bTarget) {
		return Hash.generateHash("SHA-256", bTarget);
	}

	/**
	 * バイト配列に対する、SHA-384ハッシュ値の計算を行います。
	 * <p>
	 * このメソッドにより、以下の引数と戻り値の関係が成立します。
	 * </p>
	 * <table border=1>
	 * <tr>
	 * <th>引数（bTarget）
	 * <th>戻り値
	 * <tr>
	 * <td>不正な場合<br />
	 * （nullの場合、長さが0の場合）
	 * <td>null
	 * <tr>
	 * <td>正常な場合
	 * <td>48バイトの配列
	 * </table>
	 *
	 * @param bTarget ハッシュ値を取得する対象のデータを格納したバイト配列。
	 * @return 該当のハッシュ値。
	 */
	public static byte[] generateSHA384(final byte[] bTarget) {
		return Hash.generateHash("SHA-384", bTarget);
	}

	/**
	 * バイト配列に対する、SHA-512ハッシュ値の計算を行います。
	 * <p>
	 * このメソッドにより、以下の引数と戻り値の関係が成立します。
	 * </p>
	 * <table border=1>
	 * <tr>
	 * <th>引数（bTarget）
	 * <th>戻り値
	 * <tr>
	 * <td>不正な場合<br />
	 * （nullの場合、長さが0の場合）
	 * <td>null
	 * <tr>
	 * <td>正常な場合
	 * <td>64バイトの配列
	 * </table>
	 *
	 * @param bTarget ハッシュ値を取得する対象のデータを格納したバイト配列。
	 * @return 該当のハッシュ値。
	 */
	public static byte[] generateSHA512(final byte[] bTarget) {
		return Hash.generateHash("SHA-512", bTarget);
	}

	/**
	 * 指定のアルゴリズムでハッシュ値の計算を行います。
	 * <p>
	 * 引数sAlgorithmは、{@link MessageDigest}で指定可能なアルゴリズム名です。
	 * </p>
	 *
	 * @param sAlgorithm 計算に使用するアルゴリズム。
	 * @param bTarget ハッシュ値を取得する対象のデータを格納したバイト配列。
	 * @return 該当のハッシュ値。
	 */
	static byte[] generateHash(final String sAlgorithm, final byte[] bTarget) {
		// Stays null unless the digest completes, which makes null the result both for empty input
		// and for an unavailable algorithm.
		MessageDigest md = null;
		int nTargetLength = 0;
		byte[] bHash = null;

		// A zero-length array is rejected rather than hashed, so the digest of no data is never
		// returned.
		if (bTarget != null && bTarget.length > 0) {
			try {
				// A fresh MessageDigest is obtained on every call, so calls share no digest state.
				md = MessageDigest.getInstance(sAlgorithm);

				int pos = 0;
				nTargetLength = bTarget.length;
				int nLength = 0;

				// Slices the input so each update covers at most UPDATE_SIZE bytes. For 2500 bytes
				// the updates start at offsets 0, 1024 and 2048 with lengths 1024, 1024 and 452.
				// The digest equals that of one update over the whole array.
				for (pos = 0; pos < nTargetLength; pos += UPDATE_SIZE) {
					if (nTargetLength - pos > UPDATE_SIZE) {
						nLength = UPDATE_SIZE;
					} else {
						nLength = nTargetLength - pos;
					}

					md.update(bTarget, pos, nLength);
				}

				bHash = md.digest();
			} catch (NoSuchAlgorithmException e) {
				// The exception is only logged, not rethrown, so bHash remains null.
				PAdESLogManager.getLogger().log( //
						Level.WARNING,
						Hash.EX_MSG_001,
						e);
			}
		}

		return bHash;
	}
}
