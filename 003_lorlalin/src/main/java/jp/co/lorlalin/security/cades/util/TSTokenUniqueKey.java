/*
 * Builds a string key from a timestamp token by hashing it with SHA-256 and Base64-encoding the
 * digest, so equal token bytes always give equal keys. A null or empty token returns null without
 * hashing.
 */
package jp.co.lorlalin.security.cades.util;

/**
 * このクラスは、タイムスタンプトークンの一意性を担保するためのキーを生成するためのクラスです。<br>
 * 内部でSHA-256ハッシュを行い、その後ハッシュ値をBase64変換してキーとします。<br>
 * 
 * 
 */
public final class TSTokenUniqueKey {
	
	/**
	 * コンストラクタ。<br>
	 * このクラスはユーティリティクラスとして使用されるため、インスタンス化しません。
	 */
	private TSTokenUniqueKey() {};
	
	
	/**
	 * 指定したタイムスタンプトークンから一意性を担保するためのキーを生成します。<br>
	 * 
	 * @param bTSToken 　    タイムスタンプトークン
	 * 
	 * @return               キー(の文字列)
	 */
	public static String generate(byte[] bTSToken) {

		// ユニークキー
		String sUniqueKey = null;

		// nullまたは空の時は何もしない。
		if (!CAdESUtil.isNull(bTSToken)) {

			// タイムスタンプトークンのSHA256ハッシュを生成
			byte[] bTSTokenHash = Hash.generateSHA256(bTSToken);
			
			// ハッシュ値をBase64化してキーとする。
			sUniqueKey = Base64Util.encode(bTSTokenHash);
		}

		return sUniqueKey;
	}

}
