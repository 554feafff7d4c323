/*
 * Signing settings for the Basic type, which convertToCMSConfig turns into SignedData without
 * signing-certificate attributes. Besides the shared key, certificate and algorithm, it holds an
 * optional list of CRLs for the VRI.
 */
package jp.co.lorlalin.security.pades.config;

import java.security.cert.X509CRL;
import java.util.ArrayList;

/**
 * Basic署名の設定クラス
 */
public final class PAdESSignBasicConfiguration extends PAdESSignConfiguration {

	/** VRIに付与するCRLS **/
	private ArrayList<X509CRL> m_vCrls;

	/**
	 * コンストラクタ
	 */
	public PAdESSignBasicConfiguration() {
		super(SIG_TYPE_BASIC);

		// PAdES固有変数のデフォルト値設定
		m_vCrls = null;
	}

	/* ***オプション固有変数；ここから*** */
	/**
	 * VRIに付与するCRLSの設定
	 * @param vCRLs CRLのコレクション
	 */
	public void setCRLsOfRevocationInfoArchival(ArrayList<X509CRL> vCRLs) {
		// 再セット（誤って前回値に追加しないように）
		if (vCRLs != null) {
			// The list is copied, so later changes to the caller's list do not reach this object,
			// and null clears the setting instead of keeping the old list.
			m_vCrls = new ArrayList<X509CRL>(vCRLs);
		} else {
			m_vCrls = null;
		}
	}

	/**
	 * VRIに付与するCRLSの取得
	 * @return CRLのコレクション
	 */
	public ArrayList<X509CRL> getCRLsOfRevocationInfoArchival() {
		return m_vCrls;
	}
	/* ***オプション固有変数；ここまで*** */

	//ToString
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("[PAdESSignBasicConfiguration:");

		// オプション
		buffer.append(" m_vCrls: ");
		buffer.append(m_vCrls);
		buffer.append(super.toString());

		buffer.append("]");
		return buffer.toString();
	}

}
