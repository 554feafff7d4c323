/*
 * Computes SHA-1, SHA-256, SHA-384 or SHA-512 digests through java.security.MessageDigest. Each
 * public method passes a fixed algorithm name to generateHash, which feeds the input in chunks of
 * at most 1024 bytes and returns the digest. Null or empty input and an unavailable algorithm both
 * yield null rather than an exception, so callers must check the result. The LENGTH_VALUE
 * constants give the digest sizes in bytes.
 */
package jp.co.lorlalin.security.cades.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.log.CAdESLogManager;

/**
 * ハッシュ編集用クラス。
 * 
 * 
 */
public final class Hash {

	/**
	 * SHA1のハッシュ値長
	 */
	public static final int LENGTH_VALUE_SHA1   = 20;

	/**
	 * SHA256のハッシュ値長
	 */
	public static final int LENGTH_VALUE_SHA256 = 32;

	/**
	 * SHA384のハッシュ値長
	 */
	public static final int LENGTH_VALUE_SHA384 = 48;

	/**
	 * SHA512のハッシュ値長
	 */
	public static final int LENGTH_VALUE_SHA512 = 64;

	// 例外メッセージ
	private static final String EX_MSG_001            = "不正なアルゴリズムを指定しました。";

	// ハッシュのアルゴリズム
	private static final String DIGEST_ALGORITHM_SHA1 = "SHA";
	/**
	 * Standard MessageDigest algorithm names; "SHA" above is the Java alias for SHA-1.
	 */
	private static final String DIGEST_ALGORITHM_SHA256 = "SHA-256";
	private static final String DIGEST_ALGORITHM_SHA384 = "SHA-384";
	private static final String DIGEST_ALGORITHM_SHA512 = "SHA-512";

	// 1度にハッシュの対象とするデータ長(1024固定)
	private static final int UPDATE_SIZE  = 1024;

	/**
	 * コンストラクタ<br>
	 */
	private Hash() {

		super();
	}

	/**
	 * SHA-1のハッシュ値を生成する。
	 * 
	 * @param bTarget                対象データ
	 * 
	 * @return SHA-1のハッシュ値
	 * 
	 */
	public static byte[] generateSHA1(byte[] bTarget) {
		return generateHash(DIGEST_ALGORITHM_SHA1, bTarget);
	}

	/**
	 * SHA-256のハッシュ値を生成する。
	 * 
	 * @param bTarget                対象データ
	 * 
	 * @return SHA-256のハッシュ値
	 * 
	 */
	public static byte[] generateSHA256(byte[] bTarget) {
		return generateHash(DIGEST_ALGORITHM_SHA256, bTarget);
	}

	/**
	 * SHA-384のハッシュ値を生成する。
	 * 
	 * @param bTarget                対象データ
	 * 
	 * @return SHA-384のハッシュ値
	 * 
	 */
	public static byte[] generateSHA384(byte[] bTarget) {
		return generateHash(DIGEST_ALGORITHM_SHA384, bTarget);
	}

	/**
	 * SHA-512のハッシュ値を生成する。
	 * 
	 * @param bTarget                対象データ
	 * 
	 * @return SHA-512のハッシュ値
	 * 
	 */
	public static byte[] generateSHA512(byte[] bTarget) {
		return generateHash(DIGEST_ALGORITHM_SHA512, bTarget);
	}

	/**
	 * 指定されたダイジェストアルゴリズムにてハッシュ値を生成する。
	 * 
	 * @param bTarget              対象データ
	 * @param sAlgorithm           使用するダイジェストアルゴリズム
	 * 
	 * @return ハッシュ値
	 * 
	 */
	static byte[] generateHash(String sAlgorithm, byte[] bTarget) {

		// ハッシュ値を格納する領域
		byte[] bHash = (byte [])null;

		// 引数のチェック
		if (bTarget != null && bTarget.length > 0) {
			// Null or empty input skips hashing entirely and returns null, not the digest of empty
			// data.
			try {
				// ハッシュ値を生成するためのインスタンスを取得する。
				MessageDigest md = MessageDigest.getInstance(sAlgorithm);

				// 対象の長さ
				int nTargetLength = bTarget.length;

				// 切り出しのインデックス位置
				int pos = 0;

				// 切り出しの長さ
				int nLength = 0;

				// 対象データをUPDATE_SIZEごとに分割してハッシュを更新する
				while (pos < nTargetLength) {
					// Example: 2500 bytes give updates of 1024, 1024 and 452; pos then reaches
					// 3072 and the loop ends. Chunking yields the same digest as a single update.
					if ((nTargetLength - pos) > UPDATE_SIZE) {
						// 残りのデータ長がUPDATE_SIZEより長い
						nLength = UPDATE_SIZE;
					} else {
						// 現在のインデックス位置から対象の端までの長さ
						nLength = nTargetLength - pos;
					}

					// 対象データへハッシュ更新
					md.update(bTarget, pos, nLength);

					// インデックス位置をUPDATE_SIZE分進める
					pos += UPDATE_SIZE;
				}

				bHash = md.digest();

			} catch (NoSuchAlgorithmException e) {
				// 不正なアルゴリズムの場合実行されるブロック
				Logger oLog = CAdESLogManager.getLogger();

				// The exception is only logged, so the caller receives null.
				oLog.log(Level.WARNING, EX_MSG_001, e);
			}
		}

		return bHash;
	}

}
