/*
 * Obtains timestamp tokens for XAdES signatures and their counter-signatures, verifies them,
 * embeds them, refreshes tokens already embedded, and condenses every per-signature outcome into
 * one overall result code. A caller first stores exactly one TSA configuration with setConfig,
 * then calls generate. generate validates its inputs, hands each signature to the subclass through
 * generateIndividual, and ends with judgeAllGenerateResult. Subclasses call generateTSToken to
 * fetch, verify and insert a new token, and updateSTSAll or updateSTSForCertificate to rewrite
 * embedded tokens with current certificates and CRLs. Failures during generation are recorded in
 * SignatureGenerateResultImpl as a status plus a reason code; only invalid arguments and a missing
 * configuration are thrown.
 */
package jp.co.lorlalin.security.xades.generate.core;

import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.Collection;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.config.XAdESConfiguration;
import jp.co.lorlalin.security.xades.config.XAdESTSAConfiguration;
import jp.co.lorlalin.security.xades.generate.XAdESGenerateException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.result.GenerateResultImpl;
import jp.co.lorlalin.security.xades.result.SignatureGenerateResult;
import jp.co.lorlalin.security.xades.result.SignatureGenerateResultImpl;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResultImpl;
import jp.co.lorlalin.security.xades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.xades.result.TimeStampTokenVerifyResultImpl;
import jp.co.lorlalin.security.xades.timestamp.TSAClient;
import jp.co.lorlalin.security.xades.timestamp.XAdESTimeStampException;
import jp.co.lorlalin.security.xades.timestamp.XAdESTimeStampTokenVerifier;
import jp.co.lorlalin.security.xades.timestamp.XAdESTimeStampValidationDataUpdator;
import jp.co.lorlalin.security.xades.util.TSTokenUniqueKey;
import jp.co.lorlalin.security.xades.util.XAdESCertsCrlsFileReader;
import jp.co.lorlalin.security.xades.validate.IAbstractXAdESSignature;
import jp.co.lorlalin.security.xades.validate.XAdESEncapsulatedTimeStamp;
import jp.co.lorlalin.security.xades.validate.XAdESSignature;
import jp.co.lorlalin.security.xades.validate.XAdESTimeStamp;
import jp.co.lorlalin.security.xades.validate.XAdESTimeStampList;
import jp.co.lorlalin.xml.security.sig.XMLSignatureValue;

/**
 * 署名生成クラスの動作詳細を定義する基底クラス
 *
 */
public abstract class AbstractGenerator implements Generator {
	/**
	 * 生成状態：成功
	 */
	protected static final int GEN_STATUS_SUCCESS = 0;
	/**
	 * 生成状態：失敗
	 */
	protected static final int GEN_STATUS_FAILURE = 3;
	/**
	 * 生成状態：未実行
	 */
	protected static final int GEN_STATUS_UNEXECUTION = 4;

	/**
	 * 動作モード制御:すべての署名を対象とする
	 */
	protected static final int CS_ALL = 1;
	/**
	 * 動作モード制御:格納可能な署名を対象とする
	 */
	protected static final int CS_POSSIBLE = 2;

	/**
	 * 時刻認証パターン制御:署名単位
	 */
	protected static final int TYPE_SIGNATURE = 0;
	/**
	 * 時刻認証パターン制御:カウンタ署名単位
	 */
	protected static final int TYPE_COUNTER_SIGNATURE = 1;
	/**
	 * 結果：成功
	 */
	protected static final int RESULT_SUCCESS = 0;
	/**
	 * 結果：異常
	 */
	protected static final int RESULT_FAILURE = 1;
	/**
	 * 結果：警告
	 */
	protected static final int RESULT_WARNING = 2;

	/**
	 * タイムスタンプトークン更新モード：証明書
	 */
	protected static final int UPDATE_TYPE_CERTIFICATE = 1;

	/**
	 * タイムスタンプトークン更新モード：CRL
	 */
	protected static final int UPDATE_TYPE_CRL = 1 << 4;

	/**
	 * 検証状態：正常
	 */
	protected static final int VRY_STATUS_SUCCESS = 0;
	/**
	 * 検証状態：修正違反有り
	 */
	protected static final int VRY_STATUS_MOD = 1;
	/**
	 * 検証状態：警告有り
	 */
	protected static final int VRY_STATUS_WARNING = 2;
	/**
	 * 検証状態：異常有り
	 */
	protected static final int VRY_STATUS_FAILURE = 3;

	/**
	* エラーメッセージ
	*/
	private static final String ERR_MSG_001 = "XAdESConfigurationが設定されていません";
	/**
	 * setConfig raises this when the configuration holds more than one TSA entry; together with
	 * the zero-entry check in checkParamXAdESConfiguration, a stored configuration always has
	 * exactly one.
	 */
	private static final String ERR_MSG_002 = "XAdESTSAConfigurationが複数設定されています";
	/**
	 * Raised when the counter-signature mode is neither CS_ALL nor CS_POSSIBLE.
	 */
	private static final String ERR_MSG_003 = "未サポートのカウンタ署名処理モードが指定されました";
	private static final String ERR_MSG_004 = "GenerateResultが指定されていません";
	private static final String ERR_MSG_005 = "SignatureGenerateResultが指定されていません";
	private static final String ERR_MSG_006 = "SignatureVerifyResultが指定されていません";
	private static final String ERR_MSG_007 = "タイムスタンプトークンデータが指定されていません";
	private static final String ERR_MSG_008 = "XAdESSignatureが指定されていません";
	private static final String ERR_MSG_009 = "XMLSignatureValueが指定されていません";
	private static final String ERR_MSG_010 = "XAdESConfigurationが指定されていません";
	private static final String ERR_MSG_011 = "XAdESTSAConfigurationが指定されていません";
	/**
	 * Not thrown: updateSTS passes it as the log parameter when a signature has no
	 * SignatureTimeStamp results, and then records failure reason REASON_FAIL_NO_STS_IN_SIGNATURE.
	 */
	private static final String ERR_MSG_012 = "更新するタイムスタンプトークンが存在しません";
	private static final String ERR_MSG_013 = "TimeStampTokenVerifyResultが設定されていません";
	private static final String ERR_MSG_014 = "XAdESTimeStampListが設定されていません";
	private static final String ERR_MSG_015 = "タイムスタンプ対象データが指定されていません";
	/**
	 * Carried by the XAdESTimeStampException from findEncapTSToken when no embedded token matches
	 * the unique key; updateSTS catches it and records reason REASON_FAIL_UPDATE_STS.
	 */
	private static final String ERR_MSG_016 = "指定されたユニークキーに該当するタイムスタンプトークンデータは存在しません";

	/**
	* ログメッセージ
	*/
	private static final String LOG_MSG_001 = "パラメータが不正です";
	/**
	 * Logged only for XAdESCallingSequenceException, which means generate was called before a
	 * configuration was stored.
	 */
	private static final String LOG_MSG_002 = "呼び出し順序が不正です";
	private static final String LOG_MSG_003 = "タイムスタンプの取得に失敗しました";
	private static final String LOG_MSG_004 = "タイムスタンプトークンの更新に失敗しました";
	private static final String LOG_MSG_005 = "タイムスタンプトークン検証結果が設定されていません";
	private static final String LOG_MSG_006 = "タイムスタンプトークンデータの特定に失敗しました";

	/** Configurator */
	private XAdESConfiguration m_oConfig = null;
	/** ロガー */
	private Logger m_oLogger = null;

	/**
	 * コンストラクタ。デフォルトのロガーを取得します。
	 *
	 * @see jp.co.lorlalin.security.xades.log.XAdESLogManager#getLogger()
	 */
	public AbstractGenerator() {
		// Every check method logs through this logger before it throws, so the logger has to be
		// set here before any other member is used.
		this.setLogger(XAdESLogManager.getLogger());
	}

	/**
	 * 署名ファイルおよびカウンタ署名の時刻認証・検証をします。
	 *
	 * @param nCounterSigExtMode        指定された全カウンタ署名に対して処理を実行するか否かを示すモード
	 * @param oXAdESSignature        時刻認証をおこなうXAdES署名ファイル
	 * @param oGenerateResult        時刻認証・検証の結果を設定するオブジェクト
	 * @throws XAdESCallingSequenceException
	 * @throws XAdESParameterException
	 * @throws XAdESGenerateException
	 */
	public final void generate(int nCounterSigExtMode, XAdESSignature oXAdESSignature,
			GenerateResultImpl oGenerateResult) throws XAdESParameterException, XAdESCallingSequenceException, XAdESGenerateException {

		// The argument checks run before the configuration check, so a null argument is reported
		// as XAdESParameterException even when setConfig was never called.
		checkParamXAdESSignature(oXAdESSignature);
		checkParamGenerateResult(oGenerateResult);
		checkParamCounterSignatureMode(nCounterSigExtMode);
		checkSequenceXAdESConfiguration();

		SignatureGenerateResultImpl oSigGenRes = null;
		// The signature generate result has to be a SignatureGenerateResultImpl, because the
		// failure and status setters used later exist only on that class.
		oSigGenRes = (SignatureGenerateResultImpl) oGenerateResult.getSignatureGenerateResult();
		checkParamSignatureGenerateResult(oSigGenRes);

		/**
		 * 署名ファイルの検証結果に修正違反がある場合、署名ファイルの時刻認証は実行しない
		 */
		int nAllVerifyResult = oGenerateResult.getAllVerifyResult();
		// A file whose verification found a modification violation gets failure reason REASON_FAIL_VERIFY_SIGNATURE, and
		// generateIndividual is skipped entirely; the summary below is still computed from
		// whatever statuses the result already holds.
		if (nAllVerifyResult == VRY_STATUS_MOD) {
			setFailStatus(oSigGenRes, SignatureGenerateResult.REASON_FAIL_VERIFY_SIGNATURE);
		} else {
			/**
			 * 各署名に対して署名の生成処理・カウンタ署名の生成処理を処理
			 */
			generateIndividual(nCounterSigExtMode, oXAdESSignature, oGenerateResult);
		}

		/**
		 * サマリを生成
		 */
		int nSigGenStatus = oSigGenRes.getStatus();
		// These three counts come from the result object's own status tally. Together with the
		// counter-signature count they drive the summary only when counter-signatures exist.
		int nSuccessCount = oGenerateResult.countResultArrayByStatus(GEN_STATUS_SUCCESS);
		int nFailureCount = oGenerateResult.countResultArrayByStatus(GEN_STATUS_FAILURE);
		int nUnexecutionCount = oGenerateResult.countResultArrayByStatus(GEN_STATUS_UNEXECUTION);
		int nCounterSignature = oGenerateResult.countCounterSignatureGenerateResult();
		// true only for CS_ALL; with CS_POSSIBLE the subclass's judgeAllGenerateResultWithCS
		// receives false.
		boolean fCSAllMode = nCounterSigExtMode == CS_ALL;
		// Example: with no counter-signatures, signature status GEN_STATUS_SUCCESS and verify
		// result VRY_STATUS_SUCCESS, the summary is RESULT_SUCCESS.
		int nAllGenerateStatus = judgeAllGenerateResult(nSigGenStatus, nAllVerifyResult, nSuccessCount, nFailureCount,
				nUnexecutionCount, nCounterSignature, fCSAllMode);

		// The summary is stored on every path that reaches this point, including the one where
		// generation was skipped.
		oGenerateResult.setAllGenerateResult(nAllGenerateStatus);
	}

	/**
	 * 時刻認証モードを返す
	 * @return String
	 */
	public abstract String getGenerateMode();

	/**
	 * コンフィグレータを設定する
	 * @param oConfig
	 * @throws XAdESParameterException
	 */
	public final void setConfig(XAdESConfiguration oConfig) throws XAdESParameterException {
		// Rejects a null configuration and one with no TSA entries before the count is read below.
		checkParamXAdESConfiguration(oConfig);

		// More than one TSA entry is refused, because generateTSToken is handed one TSA
		// configuration at a time.
		if (oConfig.countTSAConfiguration() > 1) {
			XAdESParameterException e = new XAdESParameterException(ERR_MSG_002);
			this.getLogger().log(Level.SEVERE, LOG_MSG_001, e);
			throw e;
		}

		// Assigned only after both checks pass, so a rejected call leaves any previously stored
		// configuration in place.
		m_oConfig = oConfig;
	}

	/**
	 * XAdESSignatureにタイムスタンプを格納する
	 * @param oXAdESSig
	 * @param bTSToken
	 * @return String
	 * @throws XAdESParameterException
	 * @throws XAdESCallingSequenceException
	 */
	protected abstract String addTSTokenToXAdESSignature(IAbstractXAdESSignature oXAdESSig, byte[] bTSToken)
			throws XAdESParameterException, XAdESCallingSequenceException;

	/**
	 * タイムスタンプトークン検証結果をSignatureVerifyResultに設定する
	 * @param oSigVerifyRes
	 * @param oTSTokenVerifyRes
	 * @throws XAdESParameterException
	 */
	protected abstract void addTSTokenVerifyResultToSignatureVerifyResult(SignatureVerifyResultImpl oSigVerifyRes,
			TimeStampTokenVerifyResultImpl oTSTokenVerifyRes) throws XAdESParameterException;

	/**
	 * 引数チェック
	 *
	 * @param nCounterSigExtMode        指定された全カウンタ署名に対して処理を実行するか否かを示すモード
	 * @throws XAdESParameterException
	 */
	protected final void checkParamCounterSignatureMode(int nCounterSigExtMode) throws XAdESParameterException {
		// Only the two mode constants are accepted; any other int, such as 0, is thrown as a
		// parameter error.
		if (!(nCounterSigExtMode == CS_ALL || nCounterSigExtMode == CS_POSSIBLE)) {
			XAdESParameterException e = new XAdESParameterException(ERR_MSG_003);
			this.getLogger().log(Level.SEVERE, LOG_MSG_001, e);
			throw e;
		}
	}

	/**
	 * 引数チェック
	 *
	 * @param oGenerateResult        時刻認証・検証の結果を設定するオブジェクト
	 * @throws XAdESParameterException
	 */
	protected final void checkParamGenerateResult(GenerateResultImpl oGenerateResult)
			throws XAdESParameterException {
		// Like every checkParam wrapper, this only tests for null and uses its own message;
		// logging and throwing live in checkParamObject.
		this.checkParamObject(oGenerateResult, ERR_MSG_004);
	}

	/**
	 * 引数チェック
	 *
	 * @param oSigGenRes        時刻認証・検証の結果を設定するオブジェクト
	 * @throws XAdESParameterException
	 */
	protected final void checkParamSignatureGenerateResult(SignatureGenerateResultImpl oSigGenRes)
			throws XAdESParameterException {
		this.checkParamObject(oSigGenRes, ERR_MSG_005);
	}

	/**
	 * 引数チェック
	 *
	 * @param oSigVerifyRes        XAdES署名の検証結果
	 * @throws XAdESParameterException
	 */
	protected final void checkParamSignatureVerifyResult(SignatureVerifyResult oSigVerifyRes)
			throws XAdESParameterException {
		this.checkParamObject(oSigVerifyRes, ERR_MSG_006);
	}

	/**
	 * 引数チェック
	 *
	 * @param oTSTokenVerifyRes        タイムスタンプトークンの検証結果
	 * @throws XAdESParameterException
	 */
	protected final void checkParamTimeStampTokenVerifyResult(TimeStampTokenVerifyResult oTSTokenVerifyRes)
			throws XAdESParameterException {
		this.checkParamObject(oTSTokenVerifyRes, ERR_MSG_013);
	}

	/**
	 * 引数チェック
	 *
	 * @param bTSToken        タイムスタンプトークンデータ
	 * @throws XAdESParameterException
	 */
	protected final void checkParamTSToken(byte[] bTSToken)
			throws XAdESParameterException {
		// Goes through checkParamBytes, so an empty token array is rejected just like null.
		this.checkParamBytes(bTSToken, ERR_MSG_007);
	}

	/**
	 * 引数チェック
	 *
	 * @param oXAdESSignature        XAdESSignatureクラス
	 * @throws XAdESParameterException
	 */
	protected final void checkParamXAdESSignature(IAbstractXAdESSignature oXAdESSignature)
			throws XAdESParameterException {
		this.checkParamObject(oXAdESSignature, ERR_MSG_008);
	}

	/**
	 * 引数チェック
	 *
	 * @param oXAdESTimeStampList        XAdESTimeStampListクラス
	 * @throws XAdESParameterException
	 */
	protected final void checkParamXAdESTimeStampList(XAdESTimeStampList oXAdESTimeStampList)
			throws XAdESParameterException {
		this.checkParamObject(oXAdESTimeStampList, ERR_MSG_014);
	}

	/**
	 * 引数チェック
	 *
	 * @param oXMLSignatureValue        XMLSignatureValueクラス
	 * @throws XAdESParameterException
	 */
	protected final void checkParamXMLSignatureValue(XMLSignatureValue oXMLSignatureValue)
			throws XAdESParameterException {
		this.checkParamObject(oXMLSignatureValue, ERR_MSG_009);
	}

	/**
	 * XAdESConfiguration設定済みか否かを確認する。
	 *
	 * @throws XAdESCallingSequenceException
	 */
	protected final void checkSequenceXAdESConfiguration() throws XAdESCallingSequenceException {
		// Called by generate after the argument checks; the only sequence rule enforced here is
		// that setConfig succeeded beforehand.
		if (getConfig() == null) {
			XAdESCallingSequenceException e = new XAdESCallingSequenceException(ERR_MSG_001);
			this.getLogger().log(Level.SEVERE, LOG_MSG_002, e);
			throw e;
		}
	}

	/**
	 * 各署名に対して時刻認証処理を実行する
	 *
	 * @param nCounterSigExtMode        CS_ALL = 1, CS_POSSIBLE = 2
	 * @param oXAdESSignature        時刻認証をおこなうXAdES署名ファイル
	 * @param oGenerateResult        時刻認証結果を設定するオブジェクト
	 * @throws XAdESParameterException
	 * @throws XAdESCallingSequenceException
	 * @throws XAdESGenerateException
	 */
	protected abstract void generateIndividual(int nCounterSigExtMode, XAdESSignature oXAdESSignature,
			GenerateResultImpl oGenerateResult) throws XAdESParameterException, XAdESCallingSequenceException,
			XAdESGenerateException;

	/**
	 * タイムスタンプトークンを取得し、XAdES署名に挿入する
	 *
	 * @param bTargetToken    タイムスタンプ対象データ
	 * @param oTSAConfig      TSAの設定情報
	 * @param oXAdESSignature オブジェクト
	 * @param oSigGenRes      XAdES署名生成結果オブジェクト
	 * @return timestamp generate result
	 * @throws XAdESParameterException
	 * @throws XAdESCallingSequenceException
	 */
	protected final boolean generateTSToken(byte[] bTargetToken, XAdESTSAConfiguration oTSAConfig,
			IAbstractXAdESSignature oXAdESSignature, SignatureGenerateResultImpl oSigGenRes)
			throws XAdESParameterException, XAdESCallingSequenceException {

		// The data to timestamp must be non-empty; all four checks finish before any network
		// request is made.
		checkParamBytes(bTargetToken, ERR_MSG_015);
		checkParamXAdESTSAConfiguration(oTSAConfig);
		checkParamXAdESSignature(oXAdESSignature);
		checkParamSignatureGenerateResult(oSigGenRes);

		byte[] bTSToken = null;
		try {
			/**
			 * Get TimeStamp Token
			 */
			bTSToken = getTimeStampToken(oTSAConfig, bTargetToken);

			/**
			 * TimeStampToken Verification
			 */
			TimeStampTokenVerifyResultImpl oTSTokenVerifyRes = verifyTimeStampToken(bTSToken,
					bTargetToken);
			// The verification result attached to the generate result must be a
			// SignatureVerifyResultImpl for the subclass hook to accept it.
			SignatureVerifyResultImpl oSigVerifyRes = (SignatureVerifyResultImpl)
					oSigGenRes.getSignatureVerifyResult();
			// The token verification result is attached before its outcome is inspected, so failed
			// verifications are recorded in the signature's verify result too.
			addTSTokenVerifyResultToSignatureVerifyResult(oSigVerifyRes, oTSTokenVerifyRes);

			int nTSTokenVerifyResultCode = oTSTokenVerifyRes.getResult();
			// When the verifier returns this result code, the status becomes failure with the
			// subclass's verify-failure reason, the rejected token is kept on the verify result,
			// and nothing is inserted into the signature.
			if (nTSTokenVerifyResultCode == VerifyResult.FAILURE) {
				setFailStatus(oSigGenRes, getTSTokenVerifyFailureReason());
				oTSTokenVerifyRes.setFailureTimeStampToken(bTSToken);
				/**
				 * 異常の場合SignatureTimeStamp要素の追加は無視する
				 */
				return false;
			}

			/**
			 * Add Certificates Value
			 * */
			byte[] bUpdateTSToken = addCertificateToTimeStampToken(bTSToken, oTSTokenVerifyRes);

			/**
			 * Add SignatureTimeStamp to XAdES-ES Signature
			 */
			String sNewId = addTSTokenToXAdESSignature(oXAdESSignature, bUpdateTSToken);

			/**
			 * set newID and Unique Key to TimeStampTokenVerifyResult
			 */
			oTSTokenVerifyRes.setXAdESTimeStampId(sNewId);
			// The key is derived from the certificate-updated token, the same bytes that were
			// inserted, so updateSTS can later find the embedded token through findEncapTSToken.
			oTSTokenVerifyRes.setUniqueKey(TSTokenUniqueKey.generate(bUpdateTSToken));

			// Success is set only after insertion and key assignment have both completed.
			oSigGenRes.setStatus(GEN_STATUS_SUCCESS);
			return true;
		} catch (XAdESTimeStampException e) {
			// Only XAdESTimeStampException, from the TSA request, verification or certificate
			// update, becomes a recorded failure with the subclass's reason; parameter and
			// calling-sequence exceptions pass through to the caller.
			this.getLogger().log(Level.WARNING, LOG_MSG_003, e);
			/**
			 * set FailReason
			 */
			setFailStatus(oSigGenRes, getTSTokenFailureReason());
			return false;
		}
	}

	/**
	 * コンフィグレータを返す
	 * @return XAdESConfiguration
	 */
	protected final XAdESConfiguration getConfig() {
		// null until setConfig succeeds; checkSequenceXAdESConfiguration relies on that.
		return m_oConfig;
	}

	/**
	 * ロガーを返す
	 * @return Logger
	 */
	protected final Logger getLogger() {
		return m_oLogger;
	}

	/**
	 * タイムスタンプ発行失敗に指定する失敗理由を設定する
	 * @return タイムスタンプ発行エラーに対して指定する失敗理由
	 */
	protected abstract int getTSTokenFailureReason();

	/**
	 * タイムスタンプトークン検証結果が失敗の時に指定する失敗理由を設定する
	 *
	 * @return タイムスタンプトークン検証結果が失敗に対して指定する失敗理由
	 */
	protected abstract int getTSTokenVerifyFailureReason();

	/**
	 * サマリを集計する
	 * @param nSigGenRes
	 * @param nAllVerifyResult
	 * @param nSuccessCount
	 * @param nFailureCount
	 * @param nUnExecutionCount
	 * @param nCounterSignatureSize
	 * @param fCSModeAll
	 * @return int
	 */
	protected final int judgeAllGenerateResult(int nSigGenRes, int nAllVerifyResult, int nSuccessCount,
			int nFailureCount, int nUnExecutionCount, int nCounterSignatureSize, boolean fCSModeAll) {

		// Any combination not matched below stays RESULT_WARNING. Example: no counter-signatures,
		// GEN_STATUS_SUCCESS and VRY_STATUS_WARNING lead to a warning.
		int nAllStatus = RESULT_WARNING;

		/**
		 * カウンタ署名がない場合
		 */
		if (nCounterSignatureSize == 0) {
			/**
			 * 署名ファイルの時刻認証が異常の時は、『異常』
			 */
			if (nSigGenRes == GEN_STATUS_FAILURE) {
				// A failed file timestamp is reported as failure whatever the verify result was.
				nAllStatus = RESULT_FAILURE;

				/**
				 * 署名ファイルの時刻認証が成功の時は、以下の条件とする
				 */
			} else if (nSigGenRes == GEN_STATUS_SUCCESS) {
				/**
				 * 署名ファイルの検証結果が正常だった時は、『正常』とする
				 */
				if (nAllVerifyResult == VRY_STATUS_SUCCESS) {
					// Only a fully clean verification together with a successful timestamp
					// produces RESULT_SUCCESS.
					nAllStatus = RESULT_SUCCESS;
					/**
					 * 署名ファイルの検証結果が修正違反があった時は、『異常』とする
					 */
				} else if (nAllVerifyResult == VRY_STATUS_MOD) {
					// A modification violation outranks a successful timestamp.
					nAllStatus = RESULT_FAILURE;
				}
				/**
				 * 署名ファイルの時刻認証が未実行の時は、以下の条件とする
				 */
			} else if (nSigGenRes == GEN_STATUS_UNEXECUTION) {
				/**
				 * 署名ファイルの検証結果が修正違反があった時は、『異常』とする
				 */
				if (nAllVerifyResult == VRY_STATUS_MOD) {
					// If the timestamp was not executed, a modification violation still gives
					// failure; any other verify status leaves the default warning.
					nAllStatus = RESULT_FAILURE;
				}
			}
			/**
			 * カウンタ署名があるの時は、以下の条件とする
			 */
		} else {
			// Once any counter-signature is present, the subclass alone decides, using the counts
			// and the mode flag; the branch above is not consulted.
			nAllStatus = judgeAllGenerateResultWithCS(nSigGenRes, nAllVerifyResult, nSuccessCount, nFailureCount,
					nUnExecutionCount, fCSModeAll);
		}

		return nAllStatus;
	}

	/**
	 * カウンタ署名結果からサマリを集計する
	 *
	 * @param nSigGenRes
	 * @param nAllVerifyResult
	 * @param nSuccessCount
	 * @param nFailureCount
	 * @param nUnExecutionCount
	 * @param fCSModeAll
	 * @return
	 */
	protected abstract int judgeAllGenerateResultWithCS(int nSigGenRes, int nAllVerifyResult,
			int nSuccessCount, int nFailureCount, int nUnExecutionCount, boolean fCSModeAll);

	/**
	 * 全ての署名タイムスタンプのタイムスタンプトークンを更新する
	 *
	 * @param oXAdESSignature XAdES署名ファイルのXAdESSignatureオブジェクト
	 * @param oSigGenRes      XAdES署名生成結果オブジェクト
	 * @return 処理結果。true ⇒ 正常、false ⇒異常
	 * @throws XAdESParameterException
	 * @throws XAdESCallingSequenceException
	 */
	protected final boolean updateSTSAll(IAbstractXAdESSignature oXAdESSignature,
			SignatureGenerateResultImpl oSigGenRes) throws XAdESParameterException, XAdESCallingSequenceException {
		// The two update flags are separate bits (1 and 16), so OR-ing them gives 17, and both bit
		// tests in updateTSToken pass.
		int nTSTokenChange = UPDATE_TYPE_CERTIFICATE | UPDATE_TYPE_CRL;
		return updateSTS(nTSTokenChange, oXAdESSignature, oSigGenRes);
	}

	/**
	 * 全ての署名タイムスタンプのタイムスタンプトークンの証明書値を更新する
	 *
	 * @param oXAdESSignature XAdES署名ファイルのXAdESSignatureオブジェクト
	 * @param oSigGenRes      XAdES署名生成結果オブジェクト
	 * @return
	 * @throws XAdESParameterException
	 * @throws XAdESCallingSequenceException
	 */
	protected final boolean updateSTSForCertificate(IAbstractXAdESSignature oXAdESSignature,
			SignatureGenerateResultImpl oSigGenRes) throws XAdESParameterException, XAdESCallingSequenceException {
		// Only the certificate bit is set, so updateTSToken skips the CRL step.
		int nTSTokenChange = UPDATE_TYPE_CERTIFICATE;
		return updateSTS(nTSTokenChange, oXAdESSignature, oSigGenRes);
	}

	/**
	 * タイムスタンプトークンを更新する
	 *
	 * @param nType タイムスタンプトークン変更状態を取得する
	 * @param oTSTokenVerifyRes タイムスタンプトークン検証結果
	 * @param bTSToken          更新対象のタイムスタンプトークン
	 * @return 更新後のタイムスタンプトークン。変更されていない場合、nullを返す
	 * @throws XAdESParameterException
	 * @throws XAdESTimeStampException
	 */
	protected final byte[] updateTSToken(int nType, TimeStampTokenVerifyResultImpl oTSTokenVerifyRes,
			byte[] bTSToken) throws XAdESParameterException, XAdESTimeStampException {
		// Both inputs are checked before any update, so a null result or an empty token fails as a
		// parameter error.
		checkParamTimeStampTokenVerifyResult(oTSTokenVerifyRes);
		checkParamTSToken(bTSToken);

		/**
		 * 証明書の設定
		 */
		byte[] bUpdateTSToken = null;
		// The working copy starts as the input token, so the CRL step works on the original bytes
		// when no certificate update took place.
		byte[] bWorkTSToksn = bTSToken;
		// Bit test against the mask; other bits in nType are ignored.
		if ((nType & UPDATE_TYPE_CERTIFICATE) == UPDATE_TYPE_CERTIFICATE) {
			bUpdateTSToken = addCertificateToTimeStampToken(bWorkTSToksn, oTSTokenVerifyRes);
		}

		/**
		 * 更新されている場合は、TSTokenの更新値を作業用領域に設定する
		 */
		if (bUpdateTSToken != null) {
			// The CRL update is applied on top of the certificate-updated token rather than the
			// original, so with both flags the returned token carries both changes.
			bWorkTSToksn = bUpdateTSToken;
		}

		/**
		 * CRLの設定
		 */
		if ((nType & UPDATE_TYPE_CRL) == UPDATE_TYPE_CRL) {
			// When this runs, its result replaces the certificate result as the return value, and
			// it was built from that result.
			bUpdateTSToken = addCRLToTimeStampToken(bWorkTSToksn, oTSTokenVerifyRes);
		}

		// If neither flag bit is set, null is returned, and updateSTS would pass that null on to
		// the embedded token and the key generator.
		return bUpdateTSToken;
	}

	/**
	 * タイムスタンプトークンに証明書を追加・更新する
	 *
	 * @param bTSToken    更新対象のタイムスタンプトークン
	 * @param oTSTokenVerifyRes タイムスタンプトークン検証結果
	 * @return 更新後のタイムスタンプトークン
	 * @throws XAdESTimeStampException
	 * @throws XAdESParameterException
	 */
	private byte[] addCertificateToTimeStampToken(byte[] bTSToken,
			TimeStampTokenVerifyResultImpl oTSTokenVerifyRes) throws XAdESParameterException, XAdESTimeStampException {
		/**
		 * 証明書の設定
		 */
		Vector<Certificate> vCertificate = new Vector<Certificate>();
		// Certificates are copied in index order from the verification result, so the token
		// receives exactly the chain the verifier reported.
		int nCount = oTSTokenVerifyRes.countCertificate();
		for (int i = 0; i < nCount; i++) {
			vCertificate.add(oTSTokenVerifyRes.getCertificate(i));
		}

		// The updator returns the rewritten token bytes; any failure arrives as
		// XAdESTimeStampException.
		return XAdESTimeStampValidationDataUpdator.updateCerts(bTSToken, vCertificate);
	}

	/**
	 * タイムスタンプトークンにCRLを追加・更新する
	 *
	 * @param bTSToken    更新対象のタイムスタンプトークン
	 * @param oTSTokenVerifyRes タイムスタンプトークン検証結果
	 * @return 更新後のタイムスタンプトークン
	 * @throws XAdESTimeStampException
	 * @throws XAdESParameterException
	 */
	private byte[] addCRLToTimeStampToken(byte[] bTSToken, TimeStampTokenVerifyResultImpl oTSTokenVerifyRes)
			throws XAdESParameterException, XAdESTimeStampException {
		/**
		 * CRLの設定
		 */
		Vector<CRL> vCrl = new Vector<CRL>();
		// Same pattern as the certificate copy, applied to the CRLs the verifier collected.
		int nCount = oTSTokenVerifyRes.countCRL();
		for (int i = 0; i < nCount; i++) {
			vCrl.add(oTSTokenVerifyRes.getCRL(i));
		}

		// The returned bytes become updateTSToken's result whenever the CRL flag is set.
		return XAdESTimeStampValidationDataUpdator.updateCrls(bTSToken, vCrl);
	}

	/**
	 * 引数チェック（byte型）
	 *
	 * @param bData  チェックするバイト列
	 * @param sErrMsg 正当性チェックの結果、異常な場合に[XAdESParameterException]に設定されるエラーメッセージ
	 * @throws XAdESParameterException
	 */
	private void checkParamBytes(byte[] bData, String sErrMsg) throws XAdESParameterException {
		// Both null and a zero-length array are refused with the caller's message.
		if (bData == null || bData.length == 0) {
			XAdESParameterException e = new XAdESParameterException(sErrMsg);
			this.getLogger().log(Level.SEVERE, LOG_MSG_001, e);
			throw e;
		}
	}

	/**
	 * 引数チェック（Object型）
	 *
	 * @param oTarget チェック対象のオブジェクト
	 * @param sErrMsg 正当性チェックの結果、異常な場合に[XAdESParameterException]に設定されるエラーメッセージ
	 * @throws XAdESParameterException
	 */
	private void checkParamObject(Object oTarget, String sErrMsg) throws XAdESParameterException {
		// Shared by all object checks: logs at SEVERE with the generic parameter message, then
		// throws with the specific one.
		if (oTarget == null) {
			XAdESParameterException e = new XAdESParameterException(sErrMsg);
			this.getLogger().log(Level.SEVERE, LOG_MSG_001, e);
			throw e;
		}
	}

	/**
	 * 引数チェック
	 *
	 * @param oConfig        XAdESConfiguration
	 * @throws XAdESParameterException
	 */
	private void checkParamXAdESConfiguration(XAdESConfiguration oConfig) throws XAdESParameterException {
		// The null check has to come first, otherwise countTSAConfiguration would be called on
		// null.
		this.checkParamObject(oConfig, ERR_MSG_010);
		if (oConfig.countTSAConfiguration() == 0) {
			XAdESParameterException e = new XAdESParameterException(ERR_MSG_011);
			this.getLogger().log(Level.SEVERE, LOG_MSG_001, e);
			throw e;
		}
	}

	/**
	 * 引数チェック
	 *
	 * @param oTSAConfig        XAdESTSAConfiguration
	 * @throws XAdESParameterException
	 */
	private void checkParamXAdESTSAConfiguration(XAdESTSAConfiguration oTSAConfig) throws XAdESParameterException {
		// Only null is refused; the content of the TSA configuration is not inspected here.
		this.checkParamObject(oTSAConfig, ERR_MSG_011);
	}

	/**
	 * ユニークキーからXAdESEncapsulatedTimeStampを取得する
	 * @param oXAdESTSList
	 * @param sTokenUniqueKey
	 * @return
	 * @throws XAdESParameterException
	 * @throws XAdESTimeStampException
	 */
	private XAdESEncapsulatedTimeStamp findEncapTSToken(XAdESTimeStampList oXAdESTSList, String sTokenUniqueKey)
			throws XAdESParameterException, XAdESTimeStampException {
		XAdESEncapsulatedTimeStamp oEncapTSToken = null;

		/**
		 * ユニークキーに対応するXAdESEncapTimeStamp情報を取得する
		 */
		int nSTSListCount = oXAdESTSList.countXAdESTimeStamp();
		// Reused across iterations; only the encapsulated token found inside it is kept.
		XAdESTimeStamp oSTSToken = null;
		// Lists are searched in order, and the search stops at the first list that holds the key,
		// so with duplicate keys the earliest match wins.
		for (int i = 0; i < nSTSListCount; i++) {
			oSTSToken = oXAdESTSList.getXAdESTimeStamp(i);
			// Returns null when this timestamp element has no encapsulated token with the given
			// key, which makes the loop move on.
			oEncapTSToken = oSTSToken.getXAdESEncapTimeStampFromId(sTokenUniqueKey);
			if (oEncapTSToken != null) {
				break;
			}
		}

		/**
		 * TSTokensのユニークキーに対応するXAdESEncapTimeStamp要素が存在しない
		 */
		if (oEncapTSToken == null) {
			// Reaching here means no list held the key, including the case of an empty list.
			XAdESTimeStampException e = new XAdESTimeStampException(ERR_MSG_016);
			this.getLogger().log(Level.SEVERE, LOG_MSG_006, e);
			throw e;
		}

		return oEncapTSToken;
	}

	/**
	 * タイムスタンプトークンの取得をします。<br>
	 * タイムスタンプトークンの取得に失敗した場合は異常終了します。
	 *
	 * @param oTSAConfig         TSAの設定情報
	 * @param bTargetToken タイムスタンプの対象データ
	 * @return bTSToken            取得したタイムスタンプトークン
	 * @throws XAdESTimeStampException 　　    タイムスタンプの取得に失敗した場合
	 * @throws XAdESCallingSequenceException
	 * @throws XAdESParameterException
	 */
	private byte[] getTimeStampToken(XAdESTSAConfiguration oTSAConfig, byte[] bTargetToken)
			throws XAdESCallingSequenceException, XAdESTimeStampException, XAdESParameterException {
		// A fresh client per request, so no request state is carried over between tokens.
		TSAClient oTSAClient = new TSAClient();
		// init must come before getTimeStampToken; it supplies the TSA settings and the data to be
		// timestamped.
		oTSAClient.init(oTSAConfig, bTargetToken);
		return oTSAClient.getTimeStampToken();
	}

	/**
	 * ロガーを設定する
	 * @param oLogger
	 */
	private void setLogger(Logger oLogger) {
		// Called only from the constructor.
		m_oLogger = oLogger;
	}


	/**
	 * 全ての署名タイムスタンプのタイムスタンプトークンを更新する
	 *
	 * @param nType        タイムスタンプトークン変更状態を取得する
	 * @param oXAdESSignature XAdES署名ファイルのXAdESSignatureオブジェクト
	 * @param oSigGenRes      XAdES署名生成結果オブジェクト
	 * @return 処理結果。true ⇒ 正常、false ⇒異常
	 * @throws XAdESParameterException
	 * @throws XAdESCallingSequenceException
	 */
	private boolean updateSTS(int nType, IAbstractXAdESSignature oXAdESSignature,
			SignatureGenerateResultImpl oSigGenRes) throws XAdESParameterException, XAdESCallingSequenceException {
		// Both arguments are checked before the verify result is read from oSigGenRes.
		checkParamXAdESSignature(oXAdESSignature);
		checkParamSignatureGenerateResult(oSigGenRes);

		/**
		 * 処理中作業用ワーク用変数の宣言
		 */
		TimeStampTokenVerifyResultImpl oTSTokenVerifyRes = null;
		XAdESTimeStampList oSTSList = null;
		XAdESEncapsulatedTimeStamp oEncapTSToken = null;

		/**
		 * タイムスタンプ要素(SignatureTimeStamp)の要素数が0件の場合
		 */
		SignatureVerifyResult oSigVerifyRes = oSigGenRes.getSignatureVerifyResult();
		// A missing verify result is thrown as a parameter error, while an empty one is recorded
		// below as a failure.
		checkParamSignatureVerifyResult(oSigVerifyRes);
		// With zero SignatureTimeStamp results, failure reason REASON_FAIL_NO_STS_IN_SIGNATURE is recorded and false is
		// returned without throwing.
		int nSTSCount = oSigVerifyRes.countSTSVerifyResult();
		if (nSTSCount == 0) {
			this.getLogger().log(Level.SEVERE, LOG_MSG_005, ERR_MSG_012);
			setFailStatus(oSigGenRes, SignatureGenerateResult.REASON_FAIL_NO_STS_IN_SIGNATURE);
			return false;
		}

		/**
		 * タイムスタンプトークン要素毎ループ
		 */
		try {
			// Tokens are updated one by one in verify-result order. If a later token fails, the
			// tokens already rewritten in this loop stay rewritten.
			for (int i = 0; i < nSTSCount; i++) {

				/**
				 * SignatureTimeStampの検証結果が異常の場合
				 */
				oTSTokenVerifyRes = (TimeStampTokenVerifyResultImpl)oSigVerifyRes.getSTSVerifyResult(i);
				// Any SignatureTimeStamp whose verification returned this result code stops the
				// whole update with failure reason REASON_FAIL_VERIFY_STS.
				if (oTSTokenVerifyRes.getResult() == VerifyResult.FAILURE) {
					setFailStatus(oSigGenRes, SignatureGenerateResult.REASON_FAIL_VERIFY_STS);
					return false;
				}

				/**
				 * SignatureTimeStamp要素の検証結果から、SignatureTimeStampへアクセスするための
				 * ユニークキーを取得する
				 */
				String sTSTokenUniqueKey = oTSTokenVerifyRes.getUniqueKey();

				/**
				 * 対象となるSignatureTSTokenを取得する
				 */
				oSTSList = oXAdESSignature.getSignatureTimeStampList();
				// The list is fetched and checked on every iteration; a null list is a parameter
				// error, not a recorded failure.
				checkParamXAdESTimeStampList(oSTSList);
				// Throws XAdESTimeStampException when the key matches nothing, which the catch
				// below turns into reason REASON_FAIL_UPDATE_STS.
				oEncapTSToken = findEncapTSToken(oSTSList, sTSTokenUniqueKey);

				byte[] bTSToken = oEncapTSToken.getTSToken();
				// nType decides whether certificates, CRLs or both are rewritten into the token.
				byte[] bUpdateTSToken = updateTSToken(nType, oTSTokenVerifyRes, bTSToken);

				/**
				 * Update SignatureTimeStamp
				 */
				oEncapTSToken.updateTSToken(bUpdateTSToken);

				/**
				 * ユニークキーを更新
				 */
				oTSTokenVerifyRes.setUniqueKey(TSTokenUniqueKey.generate(bUpdateTSToken));
			}

		} catch (XAdESTimeStampException e) {
			// Failed lookups and failed certificate or CRL rewrites all end here as failure reason
			// REASON_FAIL_UPDATE_STS.
			this.getLogger().log(Level.WARNING, LOG_MSG_004, e);
			/**
			 * set FailReason
			 */
			setFailStatus(oSigGenRes, SignatureGenerateResult.REASON_FAIL_UPDATE_STS);
			return false;
		}

		// Success only after every SignatureTimeStamp has been rewritten.
		oSigGenRes.setStatus(GEN_STATUS_SUCCESS);
		return true;
	}

	/**
	 * タイムスタンプトークンの正当性チェック
	 *
	 * @param bTSToken     検証対象タイムスタンプトークンデータ
	 * @param bTargetToken 検証対象データ
	 * @return 検証結果
	 * @throws XAdESParameterException
	 * @throws XAdESTimeStampException
	 */
	private TimeStampTokenVerifyResultImpl verifyTimeStampToken(byte[] bTSToken, byte[] bTargetToken)
			throws XAdESParameterException, XAdESTimeStampException {
		// The trust data is read from the stored configuration on every verification, so changes
		// to it apply to the next token.
		XAdESCertsCrlsFileReader oCCReader = new XAdESCertsCrlsFileReader(getConfig());

		/**
		 * 証明書、失効リストを設定情報より取得
		 */
		Collection oTSACollection = oCCReader.readTSACertsAndCrlsByX509Object();
		// The TSA's certificates and CRLs and the trust anchors are loaded separately and passed
		// to the verifier as different arguments.
		Collection oTPCollection = oCCReader.readTrustAnchorCertsByX509Object();
		// The token is verified against the current clock time.
		Calendar oCurrentDate = Calendar.getInstance();
		/**
		 * CRLの更新は必須としない
		 */
		boolean fCRLMustBeUpdated = false;
		// The verifier's result must be a TimeStampTokenVerifyResultImpl, because generateTSToken
		// later sets the id, the unique key and the failure token on it.
		return (TimeStampTokenVerifyResultImpl) XAdESTimeStampTokenVerifier.verify(bTSToken, bTargetToken, oTPCollection,
				oCurrentDate, fCRLMustBeUpdated, getConfig(), oTSACollection);
	}

	/**
	 * SignatureGenerateResultに異常を設定する
	 * @param oSigGenRes
	 * @param nFailureReason
	 * @throws XAdESParameterException
	 */
	protected final void setFailStatus(SignatureGenerateResultImpl oSigGenRes, int nFailureReason)
			throws XAdESParameterException {
		// Status and reason are always set together; a null result throws before either is
		// written.
		checkParamSignatureGenerateResult(oSigGenRes);
		oSigGenRes.setStatus(GEN_STATUS_FAILURE);
		setReason(oSigGenRes, nFailureReason);
	}

	/**
	 * SignatureGenerateResultの異常理由を設定する
	 * @param oSigGenRes
	 * @param nFailureReason
	 * @throws XAdESParameterException
	 */
	protected final void setReason(SignatureGenerateResultImpl oSigGenRes, int nFailureReason)
			throws XAdESParameterException {
		// Writes only the reason and leaves the status untouched; setFailStatus is what also marks
		// the result as failed.
		oSigGenRes.setFailureReason(nFailureReason);
	}

	/**
	 * ログに出力
	 * @param nSigGenRes
	 * @param nAllVerifyResultStatus
	 * @param nSuccessCount
	 * @param nFailureCount
	 * @param nUnExecutionCount
	 */
	protected final void printParamFinerLog(int nSigGenRes, int nAllVerifyResultStatus, int nSuccessCount,
			int nFailureCount, int nUnExecutionCount) {
		// The guard skips the five string concatenations when FINER logging is off.
		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().log(Level.FINER, "SigGenRes = " + nSigGenRes);
			getLogger().log(Level.FINER, "AllVerifyResultStatus = " + nAllVerifyResultStatus);
			getLogger().log(Level.FINER, "SuccessCount = " + nSuccessCount);
			getLogger().log(Level.FINER, "FailureCount = " + nFailureCount);
			getLogger().log(Level.FINER, "UnExecutionCount = " + nUnExecutionCount);
		}
	}
}
