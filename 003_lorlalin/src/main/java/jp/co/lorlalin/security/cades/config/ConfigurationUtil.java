/*
 * Builds a new CAdESConfiguration from an existing one by copying its settings through the public
 * getters and setters. Any CAdESParameterException a setter throws is passed to the caller.
 */
package jp.co.lorlalin.security.cades.config;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.util.CAdESUtil;

/**
 * CAdESConfiguration に関するユーティリティメソッドを提供します。
 *
 */
public final class ConfigurationUtil {

    /**
     * CAdESConfiguration にある基礎情報のみをコピーします。
     *
     * @param oFrom CAdESConfiguration
     * @return コピーされたインスタンス
     * @throws CAdESParameterException 無効なパラメーターが渡された場合
     */
    public static CAdESConfiguration copyPrimitive(final CAdESConfiguration oFrom)
            throws CAdESParameterException {

        // Stays null when CAdESUtil.isNull reports oFrom, so the method returns null instead of
        // throwing for that input.
        CAdESConfiguration oTo = null;

        if (!CAdESUtil.isNull(oFrom)) {
            // 基本情報のみコピー
            oTo = new CAdESConfiguration();
            // These ten settings are copied unconditionally, so the copy matches the source on
            // each of them.
            oTo.setCRLVerify(oFrom.isCRLVerify());
            oTo.setExtensionEndDayOffset(oFrom.getExtensionEndDayOffset());
            oTo.setExtensionStartDayOffset(oFrom.getExtensionStartDayOffset());
            oTo.setExtensionFormat(oFrom.getExtensionFormat());
            oTo.setVerifyRevocationMode(oFrom.getVerifyRevocationMode());
            oTo.setCounterSignatureExtensionMode(oFrom.getCounterSignatureExtensionMode());
            oTo.setSignedDataFormat(oFrom.getSignedDataFormat());
            oTo.setSigningTimeVerify(oFrom.isSigningTimeVerify());
            oTo.setHashAlgorithmForRefs(oFrom.getHashAlgorithmForRefs());
            oTo.setAllowedToUseExternalValidationDataOfESX(oFrom.isAllowedToUseExternalValidationDataOfESX());
   
            // The CRL download flag is copied only together with a non-null retrieval
            // configuration; otherwise the new instance keeps its own default for both.
            if (oFrom.getRetrieveCRLConfiguration() != null) {
                oTo.setCRLDownload(oFrom.isCRLDownload());
                oTo.setRetrieveCRLConfiguration(oFrom.getRetrieveCRLConfiguration());
            }

            // Each folder and the TSA configuration are copied only when non-null, so null values
            // never reach those setters and the copy keeps its defaults instead.
            if (oFrom.getESCertStoreFolder() != null) {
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
        }

        return oTo;
    }

    /**
     * デフォルトコンストラクタ（インスタンス化を抑止）。
     */
    private ConfigurationUtil() {
        super();
    }
}
