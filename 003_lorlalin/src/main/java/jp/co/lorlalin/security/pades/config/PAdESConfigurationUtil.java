/*
 * Converts PAdES configuration objects into the configuration types of the CAdES and CMS
 * SignedData layers, and makes a field-by-field copy of a PAdESConfiguration. convertToCAdESConfig
 * copies the shared folder lists and offsets. It converts each TSA entry through
 * convertToCAdESTSAConfig, which maps the token hash value through
 * convertToCAdESTSAConfigHashAlgorithmForTSToken, and it writes fixed values for the CAdES-only
 * settings. convertToCMSConfig reads the PAdESSignConfiguration held by the source and builds the
 * signer-info attributes from its Basic or Enhanced type. Each converter returns null for a null
 * source and reports failures as PAdESParameterException, logging the cause before rethrowing.
 */
package jp.co.lorlalin.security.pades.config;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.security.cms.signeddata.CMSSymbols;
import jp.co.melco.security.cms.signeddata.SignedDataConfiguration;
import jp.co.melco.security.cms.signeddata.SignedDataException;
import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.config.CAdESJapanNetTSAConfiguration;
import jp.co.lorlalin.security.cades.config.CAdESPFUTSAConfiguration;
import jp.co.lorlalin.security.cades.config.CAdESTSAConfiguration;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.OID;
import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
public final class PAdESConfigurationUtil {
	// ログメッセージ
	private static final String LOG_MSG_01 = "PAdESConfigurationから" +
			"CMS SignedDataConfigurationへの変換に失敗";

	/**
	 * コンストラクタ
	 */
	private PAdESConfigurationUtil() {}

	/**
	 * フィールドのコピーを行う。
	 * @param oFrom
	 * @return PAdESConfiguration
	 * @throws PAdESParameterException
	 */
	public static PAdESConfiguration copyPrimitive(PAdESConfiguration oFrom)
		throws PAdESParameterException
	{
		PAdESConfiguration oTo = null;

		// When PAdESUtil.isNull reports the source as null, oTo stays null and null is returned.
		if (!PAdESUtil.isNull(oFrom)) {
			// The primitive settings are always copied; a setter that rejects a value throws
			// PAdESParameterException, which ends the method without returning a partial copy.
			oTo = new PAdESConfiguration();

			// プリミティブなパラメータはgetter-setterで設定を行う。
			oTo.setCRLVerify(oFrom.isCRLVerify());
			oTo.setExtensionStartDayOffset(oFrom.getExtensionStartDayOffset());
			oTo.setExtensionEndDayOffset(oFrom.getExtensionEndDayOffset());
			oTo.setVerifyRevocationMode(oFrom.getVerifyRevocationMode());
			oTo.setMultiSignatureExtensionMode(oFrom.getMultiSignatureExtensionMode());
			oTo.setContentsEntrySize(oFrom.getContentsEntrySize());
			oTo.setEnableRetrySigning(oFrom.isEnableRetrySigning());

			// フォルダパス指定のコピー
			if (oFrom.getESCertStoreFolder() != null) {
				// Reference-typed fields are set only when the source value is non-null, so a null
				// in the source leaves the new object's own default in place rather than passing
				// null to the setter.
				oTo.setESCertStoreFolder(oFrom.getESCertStoreFolder());
			}
			if (oFrom.getTrustAnchorFolder() != null) {
				oTo.setTrustAnchorFolder(oFrom.getTrustAnchorFolder());
			}
			if (oFrom.getTSACertStoreFolder() != null) {
				oTo.setTSACertStoreFolder(oFrom.getTSACertStoreFolder());
			}

			// その他のフィールドのコピー
			if (oFrom.getTSAConfiguration() != null) {
				oTo.setTSAConfiguration(oFrom.getTSAConfiguration());
			}
			if (oFrom.getSignConfiguration() != null) {
				oTo.setSignConfiguration(oFrom.getSignConfiguration());
			}
		}

		return oTo;
	}

	/**
	 * PAdESConfigurationからCAdESConfigurationへの変換
	 * @param oFrom
	 * @return CAdESConfiguration
	 * @throws PAdESParameterException
	 */
	public static CAdESConfiguration convertToCAdESConfig(PAdESConfiguration oFrom)
		throws PAdESParameterException
	{
		// NULLチェック
		if (oFrom == null) {
			return null;
		}

		// Config変換
		try {
			CAdESConfiguration oTo = new CAdESConfiguration();

			// オーバーラップ領域をコピー
			// フォルダ指定setXXXXXが例外をスローするような不正値が存在していないという
			// 事前条件下で以下を実行

			// TrustAnchor
			ArrayList<String> vTAs = oFrom.getTrustAnchorFolder();
			// Folders are added one at a time, so the target gets every entry of the source list
			// in the same order; an add method that rejects a folder throws
			// CAdESParameterException, which the catch below handles.
			int nCount = AdESUtil.getCollectionSize(vTAs);
			for (int i = 0; i < nCount; i++) {
				oTo.addTrustAnchorFolder(vTAs.get(i));
			}

			// ESCertStore
			ArrayList<String> vESs = oFrom.getESCertStoreFolder();
			nCount = AdESUtil.getCollectionSize(vESs);
			for (int i = 0; i < nCount; i++) {
				oTo.addESCertStoreFolder(vESs.get(i));
			}

			// TSACertStore
			ArrayList<String> vTSAs = oFrom.getTSACertStoreFolder();
			nCount = AdESUtil.getCollectionSize(vTSAs);
			for (int i = 0; i < nCount; i++) {
				oTo.addTSACertStoreFolder(vTSAs.get(i));
			}

			// TSAConfiguration
			ArrayList<PAdESTSAConfiguration> vTSAConfigs =
				oFrom.getTSAConfiguration();
			nCount = AdESUtil.getCollectionSize(vTSAConfigs);
			for (int i = 0; i < nCount; i++) {
				// Each TSA entry is converted separately; a PAdESParameterException from
				// convertToCAdESTSAConfig is not caught by this method and reaches the caller
				// directly.
				oTo.addTSAConfiguration(convertToCAdESTSAConfig(vTSAConfigs.get(i)));
			}

			// その他のフィールドをセット
			oTo.setExtensionStartDayOffset(oFrom.getExtensionStartDayOffset());
			oTo.setExtensionEndDayOffset(oFrom.getExtensionEndDayOffset());
			oTo.setCRLVerify(oFrom.isCRLVerify());
			oTo.setVerifyRevocationMode(oFrom.getVerifyRevocationMode());

			// CAdES固有の項目については固定で以下のとおりセット
			oTo.setExtensionFormat(CAdESConfiguration.FORMAT_RFC5126);
			oTo.setSigningTimeVerify(false);
			oTo.setCounterSignatureExtensionMode(CAdESConfiguration.CS_EXTENSION_MODE_VALID_ALL);
			oTo.setAllowedToUseExternalValidationDataOfESX(false);
			oTo.setHashAlgorithmForRefs(CAdESConfiguration.HASH_ALGORITHM_SHA512);

			return oTo;
		} catch (CAdESParameterException e) {
			// A CAdES setter failure is logged twice, the cause at WARNING and the wrapping
			// exception at SEVERE, then rethrown so callers only handle the PAdES exception type.
			PAdESParameterException ee =
				new PAdESParameterException("Configuration変換に失敗(CAdES->PAdES)", e);
			Logger oLog = PAdESLogManager.getLogger();
			oLog.log(Level.WARNING, "CAdESConfigurationの要素参照で例外発生", e);
			oLog.log(Level.SEVERE, "PAdESConfigurationからCAdESConfigurationへの変換に失敗", ee);
			throw ee;
		}
	}

	/**
	 * PAdESTSAConfigurationからCAdESTSAConfigurationへの変換
	 * @param oFrom
	 * @return CAdESTSAConfiguration
	 * @throws PAdESParameterException
	 */
	public static CAdESTSAConfiguration convertToCAdESTSAConfig(PAdESTSAConfiguration oFrom)
		throws PAdESParameterException
	{
		// NULLチェック
		if (oFrom == null) {
			return null;
		}

		// Config変換
		try {
			CAdESTSAConfiguration oTo = null;

			// The provider number picks the concrete class: 1 gives CAdESJapanNetTSAConfiguration,
			// 2 gives CAdESPFUTSAConfiguration, and any other value, such as 0 or 5, gives the
			// plain CAdESTSAConfiguration.
			int nProvider = oFrom.getTSAProvider();
			if (nProvider == PAdESTSAConfiguration.PROVIDER_JAPANNET) {
				// JapanNet
				oTo = new CAdESJapanNetTSAConfiguration();
			} else if (nProvider == PAdESTSAConfiguration.PROVIDER_PFU) {
				// PFU
				oTo = new CAdESPFUTSAConfiguration();
			} else {
				oTo = new CAdESTSAConfiguration();
			}

			// オーバーラップ領域をコピー
			// メソッドが例外をスローするような不正値が存在していないという
			// 事前条件下で以下を実行

			// TSA関連
			// すべてセットしない場合（初期値が入っている場合があるため判定が必要）
			if (oFrom.getTSAUrl() != null) {
				// Null source values are skipped so the target keeps whatever its constructor set,
				// which can differ between the provider classes chosen above.
				oTo.setTSAUrl(oFrom.getTSAUrl());
			}
			if (oFrom.getTSAPolicy() != null) {
				oTo.setTSAPolicy(oFrom.getTSAPolicy());
			}
			// The token hash value is passed through the mapping: for example 3 stays 3, while 0
			// becomes -1 and the target's hash setting is left untouched.
			int nHashAlgo = convertToCAdESTSAConfigHashAlgorithmForTSToken(
										oFrom.getHashAlgorithmForTSToken());
			if (nHashAlgo != -1) {
				// 変換できない値の場合は未セットとする
				oTo.setHashAlgorithmForTSToken(nHashAlgo);
			}
			// Nonce use, retry count and timeout are primitives and are always copied, even when
			// they hold their defaults.
			oTo.setUseNonceInTSRequest(oFrom.isUseNonceInTSRequest());

			// 認証・リトライ関係
			if (oFrom.getAuthorizationUserId() != null) {
				oTo.setAuthorizationUserId(oFrom.getAuthorizationUserId());
			}
			if (oFrom.getAuthorizationUserPassword() != null) {
				oTo.setAuthorizationUserPassword(oFrom.getAuthorizationUserPassword());
			}
			oTo.setRetryCount(oFrom.getRetryCount());

			// HTTPS関係
			if (oFrom.getSSLVersion() != null) {
				oTo.setSSLVersion(oFrom.getSSLVersion());
			}
			// The key store is set only when both path and password are present; a path without a
			// password, or the reverse, is dropped.
			if (oFrom.getKeyStorePath() != null && oFrom.getKeyStorePasswd() != null) {
				oTo.setSSLKeyStore(oFrom.getKeyStorePath(), oFrom.getKeyStorePasswd());
			}

			// HTTP関係
			oTo.setTimeOut(oFrom.getTimeOut());
			oTo.setUseProxy(oFrom.isUseProxy());
			// Host and port are copied only when proxy use is enabled; with it disabled, any host
			// or port in the source is ignored.
			if (oFrom.isUseProxy()) {
				if (oFrom.getProxyHost() != null) {
					oTo.setProxyHost(oFrom.getProxyHost());
				}

				if (oFrom.getProxyPort() != null) {
					oTo.setProxyPort(oFrom.getProxyPort());
				}
			}

			return oTo;
		} catch (CAdESParameterException e) {
			PAdESParameterException ee =
				new PAdESParameterException("TSAConfiguration変換に失敗(CAdES->PAdES)", e);
			Logger oLog = PAdESLogManager.getLogger();
			oLog.log(Level.WARNING, "CAdESTSAConfigurationの要素参照で例外発生", e);
			oLog.log(Level.SEVERE, "PAdESTSAConfigurationからCAdESTSAConfigurationへの変換に失敗", ee);
			throw ee;
		}
	}

	/**
	 * PAdES HashAlgorithmForTSTokenからCAdES Config HashAlgorithmForTSTokenへの変換
	 * @param nPAdES
	 * @return int
	 */
	public static int convertToCAdESTSAConfigHashAlgorithmForTSToken(int nPAdES) {
		// Values 1 to 4 pass through unchanged because both sides use the same numbering; every
		// other value, such as 0 or 5, returns -1, which convertToCAdESTSAConfig treats as leave
		// unset.
		int nCAdES = -1;

		if (nPAdES == PAdESTSAConfiguration.HASH_ALGORITHM_SHA1) { // 1:SHA-1
			nCAdES = CAdESTSAConfiguration.HASH_ALGORITHM_SHA1; // 1:SHA-1
		} else if (nPAdES == PAdESTSAConfiguration.HASH_ALGORITHM_SHA256) { // 2:SHA-256
			nCAdES = CAdESTSAConfiguration.HASH_ALGORITHM_SHA256; // 2:SHA-256
		} else if (nPAdES == PAdESTSAConfiguration.HASH_ALGORITHM_SHA384) { // 3:SHA-384
			nCAdES = CAdESTSAConfiguration.HASH_ALGORITHM_SHA384; // 3:SHA-384
		} else if (nPAdES == PAdESTSAConfiguration.HASH_ALGORITHM_SHA512) { // 4:SHA-512
			nCAdES = CAdESTSAConfiguration.HASH_ALGORITHM_SHA512; // 4:SHA-512
		} else { // それ以外 -> -1
			nCAdES = -1;
		}

		return nCAdES;
	}

	/**
	 * PAdESConfigurationからCMS SignedDataConfigurationへの変換
	 * @param oFrom PAdESConfiguration
	 * @return SignedDataConfiguration SignedDataConfiguration
	 * @throws PAdESParameterException PAdESParameterException
	 */
	public static SignedDataConfiguration convertToCMSConfig(PAdESConfiguration oFrom)
			throws PAdESParameterException
	{
		// NULLチェック
		if (oFrom == null) {
			return null;
		}

		// Config変換
		try {
			// 変換に最低限必要な情報のチェック
			PAdESSignConfiguration oSigConf = oFrom.getSignConfiguration();
			// A sign configuration is required because the key, certificate, algorithm and
			// signer-info attributes all come from it; without one the method throws before
			// building anything.
			if (oSigConf == null) { // PAdESSignConfiguration未設定
				PAdESParameterException ee =
						new PAdESParameterException("Configuration変換に失敗(PAdESSignConfiguration未設定)");
				Logger oLog = PAdESLogManager.getLogger();
				oLog.log(Level.SEVERE, "PAdESConfigurationからCMS SignedDataConfigurationへの変換に失敗", ee);
				throw ee;
			}
			int nType = oSigConf.getSignedDataType();
			// The XAdES type is rejected here; only the Basic and Enhanced types get attribute
			// settings below.
			if (nType == PAdESSignConfiguration.SIG_TYPE_XADES) { // XAdES
				PAdESParameterException ee =
						new PAdESParameterException("Configuration変換に失敗(予期せぬ署名タイプ:XAdES)");
				Logger oLog = PAdESLogManager.getLogger();
				oLog.log(Level.SEVERE, "PAdESConfigurationからCMS SignedDataConfigurationへの変換に失敗", ee);
				throw ee;
			}

			SignedDataConfiguration oTo = new SignedDataConfiguration();

			// 変換が必要な項目以外は変換なしでセット
			oTo.setAlgorithm(OID.convertLibToJRE(oSigConf.getSignatureAlgorithm())); // 署名アルゴリズム
			oTo.setPrivateKey(oSigConf.getPrivateKey()); // 秘密鍵
			oTo.setCertificate(oSigConf.getSignerCertificate()); // 公開鍵証明書
			oTo.setContentVersion(1); // コンテントバージョン値（固定）
			oTo.setSignerInfoVersion(1); // SignerInfoバージョン値（固定）

			// ここからはSignerInfoの属性値設定。SignedDataのタイプにより処理が変化する
			if (nType == PAdESSignConfiguration.SIG_TYPE_ENHANCED) {
				// Enhanced
				PAdESSignEnhancedConfiguration oSigEConf =
						(PAdESSignEnhancedConfiguration)oSigConf;

				// The cast above relies on the type matching the subclass; setSignedDataType is
				// private, so the type is fixed when the object is constructed.
				oTo.setEnableSigningCertificate(true); // SigningCertificateは属性に入れる

				// The hash value selects the signing-certificate attribute: NONE (-1), the default
				// when the setter was never called, throws; 1 selects version 1 with SHA-1; any
				// other value selects version 2.
				int nSCHashAlgo = oSigEConf.getSigningCertificateHashAlgorithm();
				if (nSCHashAlgo == PAdESSignEnhancedConfiguration.HASH_ALGORITHM_NONE) { // NONE入力は不正
					PAdESParameterException ee =
							new PAdESParameterException("Configuration変換に失敗(予期せぬsigningCertificateタイプ:None)");
					Logger oLog = PAdESLogManager.getLogger();
					oLog.log(Level.SEVERE, "PAdESConfigurationからCMS SignedDataConfigurationへの変換に失敗", ee);
					throw ee;
				} else if (nSCHashAlgo == PAdESSignEnhancedConfiguration.HASH_ALGORITHM_SHA1) {
					// SHA-1：SigningCertificateV1を選択、ハッシュアルゴリズムはSHA-1
					oTo.setSigningCertificateType(CMSSymbols.SIGCERT_TYPE_V1);
					oTo.setSigningCertificateHashAlgorithm(CMSSymbols.SHA_1);
				} else {
					// それ以外：SigningCertificateV2を選択。
					oTo.setSigningCertificateType(CMSSymbols.SIGCERT_TYPE_V2);
					// SHA-256の場合はハッシュアルゴリズムをセットしない
					if (nSCHashAlgo != PAdESSignEnhancedConfiguration.HASH_ALGORITHM_SHA256) {
						// Only 3 and 4 reach this point, because the setter accepts 1 to 4 and 1
						// and 2 are handled above; for example 4 goes through OID.convertLibToJRE,
						// while 2 leaves the hash algorithm unset.
						oTo.setSigningCertificateHashAlgorithm(OID.convertLibToJRE(nSCHashAlgo));
					}
				}

				oTo.setEnableSigningCertificateIssuerSerial(true); // issuerSerialにTrueをセット
			} else if (nType == PAdESSignConfiguration.SIG_TYPE_BASIC) {
				// Basic
				oTo.setEnableSigningCertificate(false);
				// Basic leaves out both signing-certificate attributes; a type of NONE (0) takes
				// neither branch and gets only the settings shared by all types.
				oTo.setEnableSigningCertificateIssuerSerial(false);
			}

			// SigningTimeはセットしない
			oTo.setEnableSigningTime(false);

			return oTo;
		} catch (SignedDataException e) {
			// A SignedDataException from any CMS setter is wrapped the same way as in the CAdES
			// conversion: cause logged at WARNING, wrapper at SEVERE, then rethrown.
			PAdESParameterException ee =
					new PAdESParameterException("Configuration変換に失敗(PAdES->CMS)", e);
			Logger oLog = PAdESLogManager.getLogger();
			oLog.log(Level.WARNING, "PAdESConfigurationの要素参照で例外発生", e);
			oLog.log(Level.SEVERE, "PAdESConfigurationからCMS SignedDataConfigurationへの変換に失敗", ee);
			throw ee;
		}
	}

}
