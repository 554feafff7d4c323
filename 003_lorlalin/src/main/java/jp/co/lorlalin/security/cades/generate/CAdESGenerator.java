/*
 * Extends a CAdES signature to a higher form by handing each signer info to a format-specific
 * Generator after a shared verification pass. generateEST and generateESA build a CAdESTGenerator
 * or CAdESAGenerator and delegate to generate, which checks the calling sequence, parses and
 * structurally validates the signature with the (detached) content, derives a working
 * configuration, verifies every signer with verifyCommon and turns the verification results into
 * one GenerateResult per signer info, in signer-info order. Each result then drives its signer
 * info through the generator, and the whole ContentInfo is encoded into the returned results.
 * checkRequiredByMode rejects any configuration that lacks exactly one fully filled-in TSA
 * configuration by throwing CAdESConfigureException.
 */
package jp.co.lorlalin.security.cades.generate;

import java.util.Calendar;
import java.util.logging.Level;

import jp.co.lorlalin.security.cades.AbstractCAdESFunction;
import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESConfigureException;
import jp.co.lorlalin.security.cades.CAdESGeneralException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.config.CAdESTSAConfiguration;
import jp.co.lorlalin.security.cades.config.ConfigurationUtil;
import jp.co.lorlalin.security.cades.generate.core.CAdESAGenerator;
import jp.co.lorlalin.security.cades.generate.core.CAdESTGenerator;
import jp.co.lorlalin.security.cades.generate.core.Generator;
import jp.co.lorlalin.security.cades.result.GenerateResult;
import jp.co.lorlalin.security.cades.result.GenerateResultImpl;
import jp.co.lorlalin.security.cades.result.GenerateResults;
import jp.co.lorlalin.security.cades.result.GenerateResultsImpl;
import jp.co.lorlalin.security.cades.result.ResultGenerateUtil;
import jp.co.lorlalin.security.cades.result.VerifyResults;
import jp.co.lorlalin.security.cades.validate.CAdESContentInfo;
import jp.co.lorlalin.security.cades.validate.CAdESSignedData;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfos;
import jp.co.lorlalin.security.cades.verify.CAdESVerifyException;

/**
 * CAdES署名を拡張形式（CAdES-T、CAdES-A）へ拡張するためのクラスです。
 */
public final class CAdESGenerator extends AbstractCAdESFunction {

	/** CAdESTSAConfigurationが未設定です */
	private static final String EX_MSG_001 = "CAdESTSAConfigurationが未設定です";

	/** CAdESTSAConfigurationが複数設定されています（複数TSAは未サポートです） */
	private static final String EX_MSG_002 = "CAdESTSAConfigurationが複数設定されています（複数TSAは未サポートです）";

	/** TSAUrlが未設定です */
	private static final String EX_MSG_003 = "TSAUrlが未設定です";

	/** HashAlgorithmが未設定です */
	private static final String EX_MSG_004 = "HashAlgorithmが未設定です";

	/** ProxyHost/ProxyPortが未設定です */
	private static final String EX_MSG_005 = "ProxyHost/ProxyPortが未設定です";

	/** 認証情報が未設定、またはNonceが無効です（プロバイダPFUの場合は必須です） */
	private static final String EX_MSG_006 = "認証情報が未設定、またはNonceが無効です（プロバイダPFUの場合は必須です）";

	/** CAdESGeneralExceptionを検出しました */
	private static final String EX_MSG_007 = "CAdESGeneralExceptionを検出しました";

	/** CAdESVerifyExceptionを検出しました */
	private static final String EX_MSG_008 = "CAdESVerifyExceptionを検出しました";

	/** 生成に失敗しました */
	private static final String LOG_MSG_G001 = "生成に失敗しました";

	/** 生成処理で検証エラーを検出しました */
	private static final String LOG_MSG_G002 = "生成処理で検証エラーを検出しました";

	/** 生成処理でエラーを検出しました */
	private static final String LOG_MSG_G003 = "生成処理でエラーを検出しました";

	/** 動作環境設定に不備がありました */
	private static final String LOG_MSG_G004 = "動作環境設定に不備がありました";

	/** 生成結果が失敗または警告 */
	private static final String LOG_MSG_G005 = "生成結果が失敗または警告";

	/**
	 * CAdES-T形式の生成処理を行います。
	 *
	 * @param bSignature CAdES署名データ（必須）
	 * @param bContents 署名対象データ（外部署名の場合のみ指定）
	 * @return 生成結果
	 * @throws CAdESGenerateException 生成に失敗した場合
	 */
	public GenerateResults generateEST(byte[] bSignature, byte[] bContents)
			throws CAdESGenerateException {
		return this.generate(new CAdESTGenerator(), bSignature, bContents);
	}

	/**
	 * CAdES-A形式の生成処理を行います。
	 *
	 * @param bSignature CAdES署名データ（必須）
	 * @param bContents 署名対象データ（外部署名の場合のみ指定）
	 * @return 生成結果
	 * @throws CAdESGenerateException 生成に失敗した場合
	 */
	public GenerateResults generateESA(byte[] bSignature, byte[] bContents)
			throws CAdESGenerateException {
		return this.generate(new CAdESAGenerator(), bSignature, bContents);
	}

	/** {@inheritDoc} */
	@Override
	protected String toStringSub() {
		return null;
	}

	/**
	 * このクラスにはモード固有の呼び出し順序確認はありません。
	 */
	@Override
	protected void checkCallingSequenceByMode() throws CAdESCallingSequenceException {
	}

	/**
	 * 生成処理に必要なTSA設定（1件のみ）に不備がないか確認します。
	 *
	 * @param oConfig 確認対象の設定
	 * @throws CAdESConfigureException 不備がある場合
	 */
	@Override
	protected void checkRequiredByMode(CAdESConfiguration oConfig) throws CAdESConfigureException {
		int nCount = oConfig.countTSAConfiguration();
		checkConfig(nCount != 0, EX_MSG_001);
		checkConfig(nCount == 1, EX_MSG_002);
		CAdESTSAConfiguration oTSAConfig = null;
		try {
			oTSAConfig = oConfig.getTSAConfiguration(0);
		} catch (CAdESParameterException e) {
			getLogger().log(Level.WARNING, LOG_MSG_G004, e);
		}
		checkConfig(oTSAConfig != null, EX_MSG_001);
		checkConfig(isFilled(oTSAConfig.getTSAUrl()), EX_MSG_003);
		checkConfig(oTSAConfig.getHashAlgorithmForTSToken() != 0, EX_MSG_004);
		checkConfig(!oTSAConfig.isUseProxy()
				|| (isFilled(oTSAConfig.getProxyHost()) && isFilled(oTSAConfig.getProxyPort())), EX_MSG_005);
		checkConfig(oTSAConfig.getTSAProvider() != CAdESTSAConfiguration.PROVIDER_PFU
				|| (isFilled(oTSAConfig.getAuthorizationUserId())
					&& isFilled(oTSAConfig.getAuthorizationUserPassword())
					&& oTSAConfig.isUseNonceInTSRequest()), EX_MSG_006);
	}

	/**
	 * 条件が満たされない場合、CAdESConfigureExceptionを発行します。
	 */
	private void checkConfig(boolean fOK, String sErrMsg) throws CAdESConfigureException {
		if (!fOK) {
			CAdESConfigureException e = new CAdESConfigureException(sErrMsg);
			getLogger().log(Level.SEVERE, LOG_MSG_G004, e);
			throw e;
		}
	}

	/**
	 * 文字列がnullでも空でもないかを返します。
	 */
	private static boolean isFilled(String sValue) {
		return sValue != null && sValue.length() != 0;
	}

	/**
	 * 渡されたGeneratorを利用し、署名者ごとの生成処理を実行し、その結果を収集します。
	 *
	 * @param oGenerator 各形式別の生成処理実行クラス
	 * @param bSignature CAdES署名データ
	 * @param bContents 署名対象データ（外部署名の場合のみ）
	 * @return 各署名者の生成結果と生成後の署名データ
	 * @throws CAdESGenerateException 生成に失敗した場合
	 */
	private GenerateResults generate(Generator oGenerator, byte[] bSignature, byte[] bContents)
			throws CAdESGenerateException {
		if (getLogger().isLoggable(Level.FINE)) {
			getLogger().log(Level.FINE, LOG_MSG_F006);
		}
		String sErrorMsgHead = oGenerator.getGenerateMode();
		try {
			// 前提条件を確認
			checkCallingSequence();
			CAdESConfiguration oConfig = setupConfiguration();

			// 署名データの構文検証
			CAdESContentInfo oContentInfo = this.validate(bSignature, bContents, oConfig);
			CAdESSignedData oSignedData = oContentInfo.getSignedData();
			oGenerator.setConfig(oConfig);
			oGenerator.setSignedData(oSignedData);

			// 検証結果から生成結果を用意
			VerifyResults oVerifyResults = this.verifyCommon(Calendar.getInstance(), oSignedData, oConfig);
			GenerateResultsImpl oGenerateResults = ResultGenerateUtil.generateGenerateResults(oVerifyResults);

			// 署名者ごとの生成を実行（検証結果は署名者情報の順に並ぶ）
			CAdESSignerInfos oSignerInfos = oSignedData.getSignerInfos();
			for (int i = 0; i < oSignerInfos.size(); i++) {
				GenerateResultImpl oGenerateResult = (GenerateResultImpl) oGenerateResults.getGenerateResult(i);
				oGenerator.generate(oSignerInfos.get(i), oGenerateResult);
				outputLogGenerateResult(oGenerateResult);
			}
			oGenerateResults.setEncodeData(oContentInfo.encode());
			return oGenerateResults;
		} catch (CAdESGeneralException e) {
			throw wrap(e, EX_MSG_007, sErrorMsgHead + LOG_MSG_G003);
		} catch (CAdESVerifyException e) {
			throw wrap(e, EX_MSG_008, sErrorMsgHead + LOG_MSG_G002);
		} finally {
			if (getLogger().isLoggable(Level.FINE)) {
				getLogger().log(Level.FINE, LOG_MSG_F007);
			}
		}
	}

	/**
	 * 例外を記録し、CAdESGenerateExceptionに包みます。
	 */
	private CAdESGenerateException wrap(Exception e, String sErrMsg, String sLogMsg) {
		getLogger().log(Level.WARNING, sLogMsg, e);
		CAdESGenerateException ee = new CAdESGenerateException(sErrMsg);
		ee.initCause(e);
		getLogger().log(Level.SEVERE, LOG_MSG_G001, ee);
		return ee;
	}

	/**
	 * 生成結果が成功以外の場合に、その内容をログに出力します。
	 */
	private void outputLogGenerateResult(GenerateResult oGR) {
		if (oGR.getAllGenerateResult() != 0 && getLogger().isLoggable(Level.WARNING)) {
			getLogger().log(Level.WARNING, LOG_MSG_G005, oGR.toString());
		}
	}

	/**
	 * 生成処理に用いる設定を用意します。<br>
	 * CRL検証が有効な場合は現在の設定をそのまま使用し、
	 * それ以外の場合は設定を複製してCRL検証を有効にします（CAdES-Aの検証情報はCRLから作るため）。
	 *
	 * @return 生成処理に用いる設定
	 * @throws CAdESGeneralException 設定の複製に失敗した場合
	 */
	private CAdESConfiguration setupConfiguration() throws CAdESGeneralException {
		if (getConfiguration().isCRLVerify()) {
			return getConfiguration();
		}
		CAdESConfiguration oConfig = ConfigurationUtil.copyPrimitive(getConfiguration());
		oConfig.setCRLVerify(true);
		return oConfig;
	}
}
