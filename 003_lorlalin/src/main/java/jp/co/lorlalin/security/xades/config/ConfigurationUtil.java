/*
 * Builds a new XAdESConfiguration by passing each getter's value from the source to the matching
 * setter on a fresh instance. Object-valued settings are handed over as the getters return them;
 * nothing is cloned here. Settings that may be unset are guarded by null checks, so the target
 * keeps its constructor defaults for them. Any setter's XAdESParameterException ends the copy and
 * propagates.
 */
package jp.co.lorlalin.security.xades.config;

import jp.co.lorlalin.security.xades.XAdESParameterException;

/**
 * コンフィグレーションに設定された属性値を扱うユーティリティを定義したクラス。
 *
 */
public final class ConfigurationUtil {
	/**
	 * 与えられたコンフィグレーション属性を複製して返す。
	 *
	 * @param oFrom 複製元となるコンフィグレーション属性。
	 * @return 複製したコンフィグレーション属性。パラメータがnullの場合null。
	 * @throws XAdESParameterException
	 * ・複製先への属性値の設定に失敗した場合。<br>
	 */
	public static XAdESConfiguration copyPrimitive(XAdESConfiguration oFrom)
			throws XAdESParameterException {
		// A null source gives a null result.
		XAdESConfiguration oTo = null;

		if (oFrom != null) {
			oTo = new XAdESConfiguration();

			oTo.setCRLVerifyForSigner(oFrom.isCRLVerifyForSigner());
			oTo.setCRLVerifyForTS(oFrom.isCRLVerifyForTS());
			oTo.setEnableCRLDownloader(oFrom.isEnableCRLDownloader());
			oTo.setGenerateCompleteRefs(oFrom.isGenerateCompleteRefs());
			oTo.setExtensionEndDayOffset(oFrom.getExtensionEndDayOffset());
			oTo.setExtensionStartDayOffset(oFrom.getExtensionStartDayOffset());
			oTo.setExtensionFormat(oFrom.getExtensionFormat());
			oTo.setVerifyRevocationMode(oFrom.getVerifyRevocationMode());
			oTo.setCounterSignatureExtensionMode(oFrom
					.getCounterSignatureExtensionMode());
			oTo.setSignatureFormat(oFrom.getSignatureFormat());
			oTo.setAllowedToUseExternalValidationDataOfESX(oFrom.isAllowedToUseExternalValidationDataOfESX());

			// CRLダウンロードコンフィグレーションは指定されていなければnull。
			if (oFrom.getRetrieveCRLConfiguration() != null) {
				// The CRL download flag is copied only together with a retrieval configuration;
				// without one, the target keeps its default flag.
				oTo.setCRLDownload(oFrom.isCRLDownload());
				oTo.setRetrieveCRLConfiguration(oFrom
						.getRetrieveCRLConfiguration());
			}

			// 設定されていないものもあるので、nullでない場合のみ設定。
			if (oFrom.getESCertStoreFolder() != null) {
				// Each guarded setter is skipped on null, so it never receives null.
				oTo.setESCertStoreFolder(oFrom.getESCertStoreFolder());
			}
			if (oFrom.getTrustAnchorFolder() != null) {
				oTo.setTrustAnchorFolder(oFrom.getTrustAnchorFolder());
			}

			if (oFrom.getTSACertStoreFolder() != null) {
				oTo.setTSACertStoreFolder(oFrom.getTSACertStoreFolder());
			}

			if (oFrom.getTSAConfiguration() != null) {
				oTo.setTSAConfiguration(oFrom.getTSAConfiguration());
			}

			if (oFrom.getSignerCertPolicyIdentifiersPrv() != null) {
				oTo.setSignerCertPolicyIdentifiersPrv(oFrom.getSignerCertPolicyIdentifiersPrv());
			}
			if (oFrom.getTSACertPolicyIdentifiersPrv() != null) {
				oTo.setTSACertPolicyIdentifiersPrv(oFrom.getTSACertPolicyIdentifiersPrv());
			}
		}

		// The returned object is always a new instance, never oFrom.
		return oTo;
	}

	/**
	 * 内部処理用のコンストラクタ。
	 * 外部からは呼ばれないことを想定。
	 */
	private ConfigurationUtil() {
	}
}
