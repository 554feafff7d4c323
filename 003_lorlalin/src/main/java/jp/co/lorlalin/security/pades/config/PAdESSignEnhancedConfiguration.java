/*
 * Signing settings for the Enhanced type, adding the hash algorithm that convertToCMSConfig uses
 * to choose between SigningCertificate version 1 and version 2. The value starts at
 * HASH_ALGORITHM_NONE and the setter accepts only 1 to 4. It must therefore be set before
 * conversion and cannot be reset to NONE afterwards.
 */
package jp.co.lorlalin.security.pades.config;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;

/**
 * Enhanced署名の設定クラス
 */
public final class PAdESSignEnhancedConfiguration extends PAdESSignConfiguration {

	// エラーメッセージ
	private static final String EX_MSG_E001 =
		"SigningCertificateV1/V2用ハッシュアルゴリズムパラメータが不正です。";

	/**  Signing-Certificate(V1/V2)用ハッシュアルゴリズムを保持する
	 * デフォルトは、-1（HASH_ALGORITHM_NONE）
	 *  */
	private int m_nSigningCertificateHashAlgorithm;

	/**
	 * コンストラクタ
	 */
	public PAdESSignEnhancedConfiguration() {
		super(SIG_TYPE_ENHANCED);

		// PAdES固有変数のデフォルト値設定
		m_nSigningCertificateHashAlgorithm = HASH_ALGORITHM_NONE; // -1
	}

	/* ***オプション固有変数；ここから*** */
	/**
	 * Signing-Certificate(V2)のハッシュアルゴリズム取得
	 * @return int return ハッシュアルゴリズム（HASH_ALGORITHM_NONE = -1）
	 */
	public int getSigningCertificateHashAlgorithm() {
		// Returns -1 until the setter has been called, and convertToCMSConfig rejects that value
		// with an exception.
		return m_nSigningCertificateHashAlgorithm;
	}

	/**
	 * Signing-Certificate(V2)のハッシュアルゴリズム設定
	 * @param nAlgo ハッシュアルゴリズム
	 * @throws PAdESParameterException 設定パラメータエラー
	 */
	public void setSigningCertificateHashAlgorithm(int nAlgo)
			throws PAdESParameterException
		{
			// 許可アルゴリズム以外ならエラー、という制御
			if (nAlgo != HASH_ALGORITHM_SHA1 &&
				nAlgo != HASH_ALGORITHM_SHA256 &&
				nAlgo != HASH_ALGORITHM_SHA384 &&
				nAlgo != HASH_ALGORITHM_SHA512)
			{
				// Values such as 0, -1 or 5 are logged at SEVERE and rejected, keeping the
				// previously stored algorithm.
				PAdESParameterException e = new PAdESParameterException(EX_MSG_E001);
				Logger oLog	= PAdESLogManager.getLogger();
				oLog.log(Level.SEVERE, EX_MSG_E001, e);
				throw e;
			}

			m_nSigningCertificateHashAlgorithm = nAlgo;
		}
	/* ***オプション固有変数；ここまで*** */

	//ToString
	@Override
	public String toString() {
		// This class's field is written first, followed by the base class dump nested inside these
		// brackets.
		StringBuilder buffer = new StringBuilder();
		buffer.append("[PAdESSignEnhancedConfiguration:");

		// オプション
		buffer.append(" m_nSigningCertificateHashAlgorithm: ");
		buffer.append(m_nSigningCertificateHashAlgorithm);
		buffer.append(super.toString());

		buffer.append("]");
		return buffer.toString();
	}
}
