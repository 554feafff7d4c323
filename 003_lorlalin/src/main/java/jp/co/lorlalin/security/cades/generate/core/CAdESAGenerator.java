/*
 * Extends a CAdES signature to the CAdES-A form, either by adding ArchiveTimeStamp attributes to a
 * signature in a T/C/X form or by updating and re-stamping an existing A form. generateIndividual
 * reads the signer's verify result and hands it to extendSignatureToESA, which picks a path from
 * the verified CAdES form. For T/C/X forms, isExtendESTCX decides whether to extend, then the STS
 * is updated, the old validation attributes are replaced and an ATS is requested. For A forms,
 * isExtendESA decides, then updateATS renews the newest ATS and setupATS adds a new one. All date
 * checks share the clock from getCurrentDate, which setCurrentDate can override.
 */
package jp.co.lorlalin.security.cades.generate.core;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESGeneralException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.config.CAdESTSAConfiguration;
import jp.co.lorlalin.security.cades.result.CertPathVerifyResult;
import jp.co.lorlalin.security.cades.result.GenerateResultImpl;
import jp.co.lorlalin.security.cades.result.SignerInfoGenerateResultImpl;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResultImpl;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResultImpl;
import jp.co.lorlalin.security.cades.timestamp.CAdESTimeStampException;
import jp.co.lorlalin.security.cades.util.ATSSortUtil;
import jp.co.lorlalin.security.cades.util.ATSTargetUtil;
import jp.co.lorlalin.security.cades.util.TSTokenUniqueKey;
import jp.co.lorlalin.security.cades.validate.AbstractCAdESSignerInfo;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;
import jp.co.lorlalin.security.cades.validate.CAdESCertificateValues;
import jp.co.lorlalin.security.cades.validate.CAdESRevocationValues;
import jp.co.lorlalin.security.cades.validate.CAdESSignedData;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfo;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfoInterface;
import jp.co.lorlalin.security.cades.validate.CAdESUnsignedAttributes;
import jp.co.lorlalin.security.cades.validate.CAdESValidateUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;

/**
 * CAdES-A形式の署名データを生成するクラスです。
 */
public final class CAdESAGenerator extends AbstractGenerator {

	/** 生成モード */
	private static final String GENERATE_MODE = "CAdES-A";
	/** ロギングメッセージ。*/
	private static final String LOG_MSG_A001 = "CompleteValidationReference/ExtendedValidationDataの作成でエラーが発生しました";
	private static final String LOG_MSG_A002 = "UnsignedAttributesが存在しません";
	private static final String LOG_MSG_A003 = "CAdES-A延長実施判定でエラーが発生しました";
	private static final String LOG_MSG_A004 = "CAdES-T/C/Xの延長実施判定でエラーが発生しました";
	private static final String LOG_MSG_A005 = "ATS対象データ取得処理でエラーが発生しました";
	private static final String LOG_MSG_A006 = "更新対象ATS検証結果が設定されていません";
	private static final String LOG_MSG_A007 = "タイムスタンプトークン更新に失敗しました";
	private static final String LOG_MSG_A008 = "更新対象ATSが存在しません";
	/** エラーメッセージ。*/
	private static final String ERR_MSG_A003 = "ArchiveTimeStampの検証結果にCRLが設定されていません";
	private static final String ERR_MSG_A004 = "署名者の検証結果にCRLが設定されていません";
	/** 現在日時*/
	private Calendar m_oCurrentDate = null;

	/**
	 * コンストラクタ
	 */
	public CAdESAGenerator(){
		super();
	}

	@Override
	public String getGenerateMode(){
		return GENERATE_MODE;
	}

	// タイムスタンプトークンを CAdES署名符号化データに付加する
	@Override
	protected void addTSTokenToCAdESSignerInfo( AbstractCAdESSignerInfo oCAdESSignerInfo, byte[] bTSToken)
		throws CAdESParameterException, CAdESValidateException, CAdESCallingSequenceException {

		// Parameters and configuration are checked first, because getConfig() is read below to
		// choose the attribute OID.
		checkParamCAdESSignerInfo(oCAdESSignerInfo);
		checkParamTSToken(bTSToken);
		checkSequenceCAdESConfiguration();

		CAdESUnsignedAttributes oUnsignedAttrs = oCAdESSignerInfo.getUnsignedAttrs();
		// UnsignedAttributes が存在しない(エラー)
		if ( oUnsignedAttrs == null ){
			// A signer with no UnsignedAttributes is logged and rejected, and no attribute is
			// added to it.
			CAdESParameterException e =
				new CAdESParameterException( LOG_MSG_A002 );
			getLogger().log( Level.SEVERE, LOG_MSG_A002, e );
			throw e;}

		// ATS属性のOIDを取得
		String sATSOid = "1.2.840.113549.1.9.16.2.48";
		// Extension format FORMAT_RFC3126 stores the token under the OID ending .27. Every other format value,
		// including FORMAT_RFC5126, keeps the OID ending .48.
		if (getConfig().getExtensionFormat() == CAdESConfiguration.FORMAT_RFC3126) {
			sATSOid = "1.2.840.113549.1.9.16.2.27";
		}
		// ATS属性の生成
		CAdESAttribute oAttribute = new CAdESAttribute(sATSOid);
		// The token bytes are parsed with a DER decoder into a single attribute value. New ATS
		// tokens therefore enter through this method one at a time.
		oAttribute.addAttrValue(bTSToken, new ASN1DERDecoder());
		// ATS属性をUnsignedAttributesに追加
		oUnsignedAttrs.add(oAttribute);
		// 署名符号化データにUnsignedAttributesをセットする
		oCAdESSignerInfo.setUnsignedAttrs(oUnsignedAttrs);
	}

	// タイムスタンプトークンの検証結果を署名検証結果(下位)に設定する
	@Override
	protected void addTSTokenVerifyResultToSignerInfoVerifyResult(
		SignerInfoVerifyResultImpl oSVRes, TimeStampTokenVerifyResultImpl oTSTokenVRes) throws CAdESParameterException, CAdESCallingSequenceException
	{
		checkParamSignerInfoVerifyResult(oSVRes);
		checkParamTimeStampTokenVerifyResult(oTSTokenVRes);
		checkSequenceCAdESConfiguration();

		// ATS属性のOIDを取得
		String sOID = null;
		// Here only format FORMAT_RFC5126 maps to the OID ending .48, and every other value maps to .27. The
		// OID is stored on the verify result before it is appended to the signer's ATS results.
		if( getConfig().getExtensionFormat() == CAdESConfiguration.FORMAT_RFC5126 ) {
			sOID = "1.2.840.113549.1.9.16.2.48";
		} else {
			sOID = "1.2.840.113549.1.9.16.2.27";
		}
		oTSTokenVRes.setTimeStampAttributeOID(sOID);
		oSVRes.addATSVerifyResult(oTSTokenVRes);
	}

	/**
	 * 署名生成を行う(署名者個別）
	 */
	@Override
	protected void generateIndividual(CAdESSignerInfo oCAdESSignerInfo, GenerateResultImpl oGenerateResult)
		throws CAdESParameterException, CAdESCallingSequenceException {

		// 引数チェック
		checkParamGenerateResult(oGenerateResult);
		// The counter-signature extension mode is read from the configuration and the signature
		// type is fixed at TYPE_SIGNATURE. Because the type is TYPE_SIGNATURE, the T/C/X path in extendESTCXToESA also ends
		// with setupATS.
		checkSequenceCAdESConfiguration();

		// 対象判定用拡張モード取得
		int nCSExtMode = getConfig().getCounterSignatureExtensionMode();

		// 署名種別
		int nSigType = TYPE_SIGNATURE;
		// CAdES-A形式への延長
		extendSignatureToESA(nSigType, nCSExtMode, oCAdESSignerInfo, oGenerateResult);
	}

	/**
	 *  タイムスタンプブランチでの検証異常コードを返す
	 */
	@Override
	protected int getVerifySignatureFailReason(){
		// The same constant is passed directly to setFailStatus in extendSignatureToESA when the
		// signer's verify status is VRY_STATUS_FAILURE.
		return FailureReasons.REASON_FAIL_ESA_VERIFY_SIGNATURE;
	}

	/**
	 *  タイムスタンプ生成異常コードを返す
	 */
	@Override
	protected int getTSTokenFailureReason(){
		return FailureReasons.REASON_FAIL_ESA_ACQUIRE_TSTOKEN;
	}

	/**
	 *  タイムスタンプ検証異常コードを返す
	 */
	@Override
	protected int getTSTokenVerifyFailureReason(){
		return FailureReasons.REASON_FAIL_ESA_VERIFY_TSTOKEN;
	}

	/**
	 *  タイムスタンプ更新異常コードを返す
	 */
	@Override
	protected int getTSTokenUpdateFailureReason(){
		return FailureReasons.REASON_FAIL_ESA_UPDATE_TSTOKEN;
	}

	/**
	 * 全体の生成異常ステータスを判定する （CS対象がある場合）
	 * @param int nSigGenRes 署名ブランチでの生成結果ステータス
	 * @param int nAllVerifyResult タイムスタンプブランチで検証した時の検証結果ステータスをANDした最終結果
	 * @param int nSuccessCount CS対象だった署名の生成成功件数
	 * @param int nFailureCount CS対象だった署名の生成失敗件数
	 * @param int nUnExecutionCount CS対象だった署名で生成未実施だった件数
	 * @param boolean fCSModeAll すべてが好ましい 生成モード
	 * @return int 異常ステータス
	 */
	@Override
	protected int judgeAllGenerateResultWithCS(int nSigGenRes, int nAllVerifyResult,
		int nSuccessCount, int nFailureCount, int nUnExecutionCount, boolean fCSModeAll ){

		// 異常ステータスの初期化
		int nAllStatus = RESULT_WARNING;

		// すべて正常の場合
		if ((nSigGenRes == GEN_STATUS_SUCCESS) &&
			(nAllVerifyResult != RESULT_FAILURE) &&
			(nFailureCount == 0) && (nUnExecutionCount == 0)) {

			// Only a fully clean run gives RESULT_SUCCESS. For example, sig result GEN_STATUS_SUCCESS, verify result RESULT_SUCCESS, zero
			// failures and zero unexecuted give RESULT_SUCCESS. Verify result RESULT_FAILURE or a single failure falls
			// through to the mode-specific judges, which return only RESULT_FAILURE or RESULT_WARNING.
			nAllStatus = RESULT_SUCCESS;
		} else {
			// For the "all" mode, any signature result other than GEN_STATUS_SUCCESS gives RESULT_FAILURE. For the "possible" mode,
			// RESULT_FAILURE needs a signature result of GEN_STATUS_FAILURE together with a verify result of RESULT_FAILURE. Every other case
			// stays RESULT_WARNING.
			if (fCSModeAll) {
				// CS生成モードが すべてが好ましい の場合
				nAllStatus = judgeAllGenerateResultWithCSByAll(nSigGenRes, nAllVerifyResult,
					nSuccessCount, nFailureCount, nUnExecutionCount);

			} else {
				// CS生成モードが可能なら の場合
				nAllStatus = judgeAllGenerateResultWithCSByPossible(nSigGenRes, nAllVerifyResult,
					nSuccessCount, nFailureCount, nUnExecutionCount);
			}
		}
		return nAllStatus;
	}

	/** ES-A形式からの延長を行う */
	boolean extendESAToESA(
		CAdESSignerInfo oCAdESSignerInfo, SignerInfoGenerateResultImpl oSGRes )
		throws CAdESParameterException, CAdESCallingSequenceException {

		checkParamCAdESSignerInfo(oCAdESSignerInfo);
		checkParamSignerInfoGenerateResult(oSGRes);
		checkSequenceCAdESConfiguration();
		checkSequenceCAdESSignedData();

		// The existing newest ATS is updated with type UPDATE_TYPE_CERTIFICATE | UPDATE_TYPE_CRL first, and a new ATS is added only if
		// that update succeeded. The new ATS's hash is computed after the update, so it covers the
		// renewed tokens.
		boolean fResult = updateATS(
			UPDATE_TYPE_CERTIFICATE | UPDATE_TYPE_CRL, oCAdESSignerInfo, oSGRes);
		if ( fResult ) {
			fResult = setupATS(oCAdESSignerInfo, oSGRes);
		}
		return fResult;
	}

	//現在日時セッター
	void setCurrentDate(Calendar m_oCurrentDate) {
		// While this is set, every date check uses it instead of the system clock. Setting it to
		// null restores the live clock.
		this.m_oCurrentDate = m_oCurrentDate;
	}

	/** ES-T/C/X形式からの延長を行う */
	boolean extendESTCXToESA(
		int nForm, int nType, AbstractCAdESSignerInfo oCAdESSignerInfo, SignerInfoGenerateResultImpl oSGRes)
		throws CAdESParameterException, CAdESCallingSequenceException {

		checkParamCAdESSignerInfo(oCAdESSignerInfo);
		checkParamSignerInfoGenerateResult(oSGRes);
		checkSequenceCAdESConfiguration();
		checkSequenceCAdESSignedData();

		boolean fResult = false;
		// The steps run in order and stop at the first failure. Old reference, value and C/X
		// timestamp attributes are removed before fresh references and values are added, so each
		// of those attributes appears only once.
		fResult = updateSTSAll(oCAdESSignerInfo, oSGRes);
		if ( fResult ) {
			fResult = removeUnnecessaryAttribute(oCAdESSignerInfo);
		}
		if ( fResult ) {
			fResult = setupValidationDataRefsAndValues(oCAdESSignerInfo, oSGRes );
		}
		// An ATS is added only for type TYPE_SIGNATURE. The cast to CAdESSignerInfo assumes the caller passed
		// that subclass.
		if ( fResult && (nType == TYPE_SIGNATURE ) ){
			fResult = setupATS((CAdESSignerInfo)oCAdESSignerInfo, oSGRes);
		}
		return fResult;
	}

	/** 署名の延長(ESA) */
	private boolean extendSignatureToESA(int nType, int nCSExtMode, CAdESSignerInfo oCAdESSignerInfo, GenerateResultImpl oGenerateResult)
		throws CAdESParameterException, CAdESCallingSequenceException {
		boolean fResult = true;

		// 署名ブランチでの下位結果取り出し
		SignerInfoGenerateResultImpl oSigGenRes = null;
		// The result must hold a SignerInfoGenerateResultImpl that carries a verify result. Both
		// are checked before any status is read from them.
		oSigGenRes = (SignerInfoGenerateResultImpl)oGenerateResult.getSignerInfoGenerateResult();
		checkParamSignerInfoGenerateResult(oSigGenRes);

		// 署名検証での下位結果取り出し
		SignerInfoVerifyResult oSigVerifyRes = oSigGenRes.getSignerInfoVerifyResult();
		checkParamSignerInfoVerifyResult(oSigVerifyRes);


		// 署名検証結果が異常の場合
		if (oSigVerifyRes.getStatus() == VRY_STATUS_FAILURE) {
			// A verify status of VRY_STATUS_FAILURE sets the failure code and stops with no extension attempted.
			setFailStatus(oSigGenRes, FailureReasons.REASON_FAIL_ESA_VERIFY_SIGNATURE);
			return false;
		}

		// 最も古い無効化日時を取得
		Calendar oEarliestDate = oGenerateResult.getEarliestInvalidationDate();

		// 延長実施判定
		int nForm = oSigVerifyRes.getCAdESForm();
		// The verified CAdES form decides the path: the T, C and X forms listed below take the T/C/X path,
		// and form FORM_ES_A takes the A path.
		switch (nForm) {
		case SignerInfoVerifyResult.FORM_ES_T:
		case SignerInfoVerifyResult.FORM_ES_C:
		case SignerInfoVerifyResult.FORM_ES_X_TYPE1:
		case SignerInfoVerifyResult.FORM_ES_X_TYPE1_LONG:
		case SignerInfoVerifyResult.FORM_ES_X_TYPE2:
		case SignerInfoVerifyResult.FORM_ES_X_TYPE2_LONG:
		case SignerInfoVerifyResult.FORM_ES_X_LONG:
		case SignerInfoVerifyResult.FORM_ES_X_TYPE1_TYPE2:
		case SignerInfoVerifyResult.FORM_ES_X_TYPE1_TYPE2_LONG:

			// When isExtendESTCX returns false it has already recorded a reason code, and fResult
			// keeps its value of true.
			if (isExtendESTCX(oEarliestDate, oSigVerifyRes, oSigGenRes) && (fResult || (nCSExtMode == CAdESConfiguration.CS_EXTENSION_MODE_VALID_POSSIBLE))) {
				// 延長処理実施
				fResult = extendESTCXToESA( nForm, nType, oCAdESSignerInfo, oSigGenRes );
			}
			break;
		// The existing A form is re-archived only when isExtendESA allows it. Otherwise true is
		// returned unchanged, with the reason already set by that check.
		case SignerInfoVerifyResult.FORM_ES_A:
			// 延長処理実施判定（CAdES-A延長実施判定フロー）
			if (isExtendESA(oEarliestDate, oSigVerifyRes, oSigGenRes)) {
				// 延長処理実施
				fResult = extendESAToESA( oCAdESSignerInfo, oSigGenRes );
			}
			break;
		// Any unlisted form, such as FORM_ES_BES, FORM_ES_EPES or 13, is marked as a failure with a fixed code and
		// returns false.
		default:
			setFailStatus(oSigGenRes, FailureReasons.REASON_FAIL_ESA_UNSUPPORTED_TYPE);
			fResult = false;
			break;
		}
		return fResult;
	}

	/** Date からCalendar を生成する */
	private Calendar generateCalendar(Date oInitialize)
	{
		// The calendar uses the default zone. The before checks that use it compare instants, so
		// the zone does not change their results.
		Calendar oNewInstance = Calendar.getInstance();
		oNewInstance.setTime(oInitialize);
		return oNewInstance;
	}

	/**  指定されたタイムスタンプトークンの検証結果を取り出す */
	private TimeStampTokenVerifyResult getATSVerifyResultByValidationDate(SignerInfoVerifyResult oSigVerifyRes, Calendar oValidationDate)
	{
		SignerInfoVerifyResultImpl oSVRImpl = (SignerInfoVerifyResultImpl)oSigVerifyRes;

		TimeStampTokenVerifyResult[] oTSTokenResults
			= oSVRImpl.getCurrentATSVerifyResults();

		TimeStampTokenVerifyResult oTSTokenResult
			= null;
		int nCurrentATSResultCount = oTSTokenResults.length;
		// Returns the first current ATS result whose generation time equals the given calendar
		// exactly. When nothing matches, the result is null.
		for (int i = 0; i < nCurrentATSResultCount; i++) {
			if (0 == oValidationDate.compareTo(oTSTokenResults[i].getGenTime())) {
				oTSTokenResult = oTSTokenResults[i];
				break;
			}
		}
		return oTSTokenResult;
	}

	/** 現時刻を取得する */
	private Calendar getCurrentDate()
	{
		// Without an override, a fresh calendar is built on each call, so two calls within one
		// check can differ slightly.
		if (null == m_oCurrentDate) {
			// 現時刻
			return Calendar.getInstance();
		}
		return m_oCurrentDate;
	}

	/** 検証ステータスが正常である STS の生成時刻を取り出す */
	private Calendar getSTSGenTimeByOldest(SignerInfoVerifyResult oSigVerifyRes)
		throws CAdESParameterException        {
		Calendar oSTSGenTime = null;
		int nCount = oSigVerifyRes.countSTSVerifyResult();
		for(int i = 0; i < nCount || null == oSTSGenTime; i++) {
			TimeStampTokenVerifyResult oTSTokenVerifyRes = oSigVerifyRes.getSTSVerifyResult(i);
			// Only results with status VerifyResult.SUCCESS contribute a time. A later matching index overwrites an
			// earlier one.
			if(VerifyResult.SUCCESS == oTSTokenVerifyRes.getResult()) {
				oSTSGenTime = oTSTokenVerifyRes.getGenTime();
			}
		}
		return oSTSGenTime;
	}

	/** 更新ATSを検証した時点を取得する */
	private Calendar getValidationDateByLast(SignerInfoVerifyResult oSigVerifyRes)
		throws CAdESParameterException        {
		Calendar oValidationDate = null;
		int nATSGeneration = ((SignerInfoVerifyResultImpl)oSigVerifyRes).getCurrentATSGeneration();
		// Generation 1 means the STS served as the last timestamp, so the validation date comes
		// from the first STS result.
		if (1 == nATSGeneration ) {
			// 検証にSTSを使っていた場合
			oValidationDate = oSigVerifyRes.getSTSVerifyResult(0).getValidationDate();
			return oValidationDate;
		}

		int nATSCount = oSigVerifyRes.countATSVerifyResult();
		int nGeneration = 0;
		// Otherwise the validation date comes from the first ATS result whose generation matches
		// the current one. When no result matches, the method returns null.
		for(int i = 0; i < nATSCount; i++) {
			nGeneration = oSigVerifyRes.getATSVerifyResult(i).getGeneration();
			if (nGeneration == nATSGeneration){
				oValidationDate = oSigVerifyRes.getATSVerifyResult(i).getValidationDate();
				return oValidationDate;
			}
		}

		return oValidationDate;
	}

	/** タイムスタンプトークンのCRLのthis_updateがATS生成時刻よりも前かチェック
	 *
	 * @param oCRL
	 * @return タイムスタンプトークンのCRLのthis_updateがATS生成時刻よりも前のとき true
	 */
	private boolean isATSCRLThisUpdateBeforeATSGenTime(Calendar oATSGenTime, X509CRL oCRL)
	{
		// The comparison is strict, so a CRL thisUpdate equal to the ATS time gives false here and
		// also false in the reverse check.
		return generateCalendar(oCRL.getThisUpdate()).before(oATSGenTime);
	}

	/** ATS生成時刻がタイムスタンプトークン中のCRLのthis_updateよりも前かチェック
	 *
	 * @param oCRL
	 * @return ATS生成時刻がタイムスタンプトークン中のCRLのthis_updateよりも前のとき　true
	 */
	private boolean isATSGenTimeBeforeATSCRLThisUpdate(Calendar oATSGenTime, X509CRL oCRL)
	{
		Calendar oCRLThisUpdate = generateCalendar(oCRL.getThisUpdate());

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().log(Level.FINER, "CRLThisUpdate = " + oCRLThisUpdate.getTime().toString());
			getLogger().log(Level.FINER, "ATSGenTime = " + oATSGenTime.getTime().toString());
		}

		// True means a CRL issued after the ATS was made is already available. isExtendESA uses
		// this for its first shortcut.
		return oATSGenTime.before(oCRLThisUpdate);
	}

	/** 終了日時がCRLのnext_updateより前かチェックする */
	private boolean isEndDateBeforeATSCRLNextUpdate(Calendar oEarliestDate, int nEndOffset, X509CRL oCRL)
	{
		// The end day offset is subtracted from the earliest invalidation date. For example, with
		// the earliest date 60 days ahead and an offset of 10, the end point is 50 days ahead. It
		// must fall before the CRL's nextUpdate.
		Calendar oExtendEndData = Calendar.getInstance();
		oExtendEndData.setTime(oEarliestDate.getTime());
		oExtendEndData.add(Calendar.DAY_OF_MONTH, -nEndOffset);
		return oExtendEndData.before(generateCalendar(oCRL.getNextUpdate()));
	}

	/**
	 * CAdES-A延長実施判定
	 * @param oEarliestDate 最も古い無効化日時
	 * @param oSigVerifyRes 検証時の署名検証結果(下位)
	 * @param oSigGenRes 生成時の署名検証結果(下位)
	 * @return 延長可能または延長不要のとき　true
	 */
	private boolean isExtendESA(Calendar oEarliestDate, SignerInfoVerifyResult oSigVerifyRes,
		SignerInfoGenerateResultImpl oSigGenRes) throws CAdESParameterException {

		// 延長オフセットがゼロのとき
		if (getConfig().getExtensionStartDayOffset() == 0) {
			// A start offset of 0 turns off every date check and always allows the extension.
			return true;
		}
		Calendar oCurrentDate = getCurrentDate();

		//(1)開始日時が現在時刻より前かチェック
		boolean fStartDateCheck
			= isStartDateBeforeCurrentTime(oEarliestDate, getConfig().getExtensionStartDayOffset(), oCurrentDate);

		//(2)ATS生成時刻とタイムスタンプトークンのCRLのthis_updateの関係を検査
		//(2)-(s1)更新対象最新ATS取得
		TimeStampTokenVerifyResult oTSTokenResult = getATSVerifyResultByValidationDate(
			oSigVerifyRes, getValidationDateByLast(oSigVerifyRes));
		//(2)-(s2) ATS生成時刻取り出し
		Calendar oATSGenTime = oTSTokenResult.getGenTime();
		//(2)-(s3)タイムスタンプトークンの"源泉"CRLが存在しない場合例外
		if (0 == oTSTokenResult.countCRL()) {
			// The ATS checks need at least one CRL on the selected ATS result. Without one, the
			// check fails with an exception instead of returning false.
			CAdESParameterException e = new CAdESParameterException(ERR_MSG_A003);
			getLogger().log(Level.SEVERE, LOG_MSG_A003, e);
			throw e;
		}
		//(2)-(s4)ATS生成時刻がタイムスタンプトークンの"源泉"CRLのthis_updateよりも前かチェック
		X509CRL oCRL = (X509CRL)oTSTokenResult.getCRL(0);
		// Only the first CRL of the ATS result is used in all of the following comparisons.
		boolean fGenTimeCheck
			= isATSGenTimeBeforeATSCRLThisUpdate(oATSGenTime, oCRL);

		// First rule: the start date has passed and the CRL was issued after the ATS time.
		if (fStartDateCheck && fGenTimeCheck) {
			return true;
		}

		//(3-1)タイムスタンプトークンに対する"源泉"CRLThisUpdateがATS生成時刻より前かチェック
		boolean fThisUpdateCheck
			= isATSCRLThisUpdateBeforeATSGenTime(oATSGenTime, oCRL);
		//(3-2)終了日時がATS用CRLのNext_Updateより前かチェック
		boolean fEndDateCheck
			= isEndDateBeforeATSCRLNextUpdate(oEarliestDate, getConfig().getExtensionEndDayOffset(), oCRL);

		// 延長実施可能
		if (fStartDateCheck && fThisUpdateCheck && fEndDateCheck) {
			// Second rule: the start date has passed, the CRL predates the ATS, and the end date
			// still falls within the CRL's nextUpdate.
			return true;
		}
		// 延長不可として延長判定理由を設定
		setReason(oSigGenRes, FailureReasons.REASON_WARNING_ESA_NOT_FIXED_DATE);
		// The reason code records why the extension was refused. The caller then leaves the
		// signature as it is and keeps its own result of true.
		return false;
	}

	/**
	 * CAdES-T/C/Xからの延長実施判定
	 * @param oEarliestDate 最も古い無効化日時
	 * @param oSigVerifyRes 検証時の署名検証結果(下位)
	 * @param oSigGenRes 生成時の署名検証結果(下位)
	 * @return 延長可能または延長不要のとき　true
	 */
	private boolean isExtendESTCX(Calendar oEarliestDate,
		SignerInfoVerifyResult oSigVerifyRes, SignerInfoGenerateResultImpl oSigGenRes)
		throws CAdESParameterException {


		// 延長オフセットがゼロのとき
		if (getConfig().getExtensionStartDayOffset() == 0) {
			// As in isExtendESA, a zero start offset allows the extension without any date
			// comparison.
			return true;
		}
		Calendar oCurrentDate = getCurrentDate();

		//(1)STS生成時刻と署名者のCRLのthis_updateの関係を検査
		//(1)-(s1)検証におけるSTS生成日時取り出し
		Calendar oSTSGenTime = getSTSGenTimeByOldest(oSigVerifyRes);

		//(1)-(s2)署名者の"源泉"CRLが存在しない場合例外
		Calendar oCRLThisUpdate = null;
		CertPathVerifyResult oCPVR = oSigVerifyRes.getCertPathVerifyResult();
		// A missing cert path result or a result with no CRLs is treated as a parameter error.
		if (null == oCPVR || 0 == oCPVR.countAllCRL()) {
			CAdESParameterException e = new CAdESParameterException(ERR_MSG_A004);
			getLogger().log(Level.SEVERE, LOG_MSG_A004, e);
			throw e;
		}

		//(1)-(s3)STS生成時刻 < CRLのthis_update < 現在時刻 であるときクリア
		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().log(Level.FINER, "CurrentDate = " + oCurrentDate.getTime().toString());
			getLogger().log(Level.FINER, "STSGenTime = " + oSTSGenTime.getTime().toString());
		}

		// Only the first CRL is compared. If it has no thisUpdate, step (1) is skipped and only
		// the start-date rule remains.
		X509CRL oCRL = oCPVR.getCRL(0);
		if (null != oCRL.getThisUpdate()) {
			oCRLThisUpdate = Calendar.getInstance();
			oCRLThisUpdate.setTime(oCRL.getThisUpdate());

			if (getLogger().isLoggable(Level.FINER)) {
				getLogger().log(Level.FINER, "CRLThisUpdate = " + oCRLThisUpdate.getTime().toString());
			}

			// Both comparisons are strict. The CRL must be issued after the STS time and before
			// now.
			if (oSTSGenTime.before(oCRLThisUpdate) && oCRLThisUpdate.before(oCurrentDate)) {
				// 延長実施可能
				return true;
			}
		}

		//(2)開始日時が現在時刻より前かチェック
		boolean fStartDateCheck
			= isStartDateBeforeCurrentTime(oEarliestDate, getConfig().getExtensionStartDayOffset(), oCurrentDate);

		// 延長実施可能
		if (fStartDateCheck) {
			// Otherwise the extension is allowed once the start date, the earliest invalidation
			// date minus the start offset, has passed.
			return true;
		}
		// CAdES-T/C/Xからの延長の場合解析不可として延長判定理由を設定
		setReason(oSigGenRes, FailureReasons.REASON_WARNING_ESA_NOT_FIXED_DATE);
		// The same reason code as in isExtendESA is set before refusing.
		return false;
	}

	/** 開始日時が現在時刻より前かチェックする */
	private boolean isStartDateBeforeCurrentTime(
		Calendar oEarliestDate, int nStartDayOffset, Calendar oCurrentDate)
	{
		// For example, with the earliest invalidation date 100 days ahead and an offset of 30, the
		// start lies 70 days ahead. The check stays false until those 70 days have passed.
		Calendar oExtendStartData = Calendar.getInstance();
		oExtendStartData.setTime(oEarliestDate.getTime());
		oExtendStartData.add(Calendar.DAY_OF_MONTH, -nStartDayOffset);

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().log(Level.FINER, "EarliestDate = " + oEarliestDate.getTime().toString());
			getLogger().log(Level.FINER, "ExtendStartData = " + oExtendStartData.getTime().toString());
		}

		return oExtendStartData.before(oCurrentDate);
	}

	/** すべてが好ましいの場合の全体の生成異常ステータスを判定する（CS対象がある場合） */
	private int judgeAllGenerateResultWithCSByAll(int nSigGenRes, int nAllVerifyResultStatus,
		int nSuccessCount, int nFailureCount, int nUnExecutionCount){

		// 異常ステータスの初期化
		int nAllGenerateStatus = RESULT_WARNING;

		// finerログ出力
		printParamFinerLog(nSigGenRes, nAllVerifyResultStatus,
			nSuccessCount, nFailureCount, nUnExecutionCount);

		//署名ブランチの生成結果がGEN_STATUS_SUCCESS以外の場合は、ステータスをRESULT_FAILUREとする
		if (nSigGenRes != GEN_STATUS_SUCCESS) {
			// Only the signature-branch result matters here. The counts are passed on only to the
			// FINER log.
			nAllGenerateStatus = RESULT_FAILURE;
		}
		return nAllGenerateStatus;
	}

	/** 可能ならの場合の全体の生成異常ステータスを判定する（CS対象がある場合） */
	private int judgeAllGenerateResultWithCSByPossible(int nSigGenRes, int nAllVerifyResultStatus,
		int nSuccessCount, int nFailureCount, int nUnExecutionCount){

		// 異常ステータスの初期化
		int nAllGenerateStatus = RESULT_WARNING;

		// finerログ出力
		printParamFinerLog(nSigGenRes, nAllVerifyResultStatus,
			nSuccessCount, nFailureCount, nUnExecutionCount);

		//署名ブランチの生成結果がGEN_STATUS_FAILUREかつタイムスタンプブランチの検証結果がRESULT_FAILUREの場合は、ステータスをRESULT_FAILUREとする
		if (nSigGenRes == GEN_STATUS_FAILURE &&
			nAllVerifyResultStatus == RESULT_FAILURE){

			// Every other combination, including failure counts above zero, yields RESULT_WARNING.
			nAllGenerateStatus = RESULT_FAILURE;
		}
		return nAllGenerateStatus;
	}

	/**不要属性の削除*/
	private boolean removeUnnecessaryAttribute(AbstractCAdESSignerInfo oSignerInfo) throws CAdESParameterException{
		// The unsigned attributes are assumed to exist. All values under each OID are removed,
		// which clears old references, values and the timestamps over them.
		CAdESUnsignedAttributes oUSA = oSignerInfo.getUnsignedAttrs();

		//Complete Certificate References属性削除
		oUSA.removeAttributes("1.2.840.113549.1.9.16.2.21");
		//Complete Revocation References属性削除
		oUSA.removeAttributes("1.2.840.113549.1.9.16.2.22");
		//Certificate Values属性削除
		oUSA.removeAttributes("1.2.840.113549.1.9.16.2.23");
		//Revocation Values属性削除
		oUSA.removeAttributes("1.2.840.113549.1.9.16.2.24");
		//CertCRLTimestamp属性削除
		oUSA.removeAttributes("1.2.840.113549.1.9.16.2.26");
		//ESCTimeStamp属性削除
		oUSA.removeAttributes("1.2.840.113549.1.9.16.2.25");
		return true;
	}

	/** ATS対象データを取得し、UnsignedAttributesにCAdES-A交換形式ATS属性を設定する */
	private boolean setupATS( CAdESSignerInfo oCAdESSignerInfo, SignerInfoGenerateResultImpl oSGRes)
		throws CAdESParameterException, CAdESCallingSequenceException {

		boolean fResult = false;
		CAdESTSAConfiguration oTSAConfig = null;
		int nHashAlgorithm = 0;
		byte[] bHash = null;
		try {
			int nTSAConfigCount = getConfig().countTSAConfiguration();
			int nATSGeneration
				= ((SignerInfoVerifyResultImpl)oSGRes.getSignerInfoVerifyResult()).getCurrentATSGeneration();
			// A generation of -1 is treated as 0 before the target hash is built.
			if ( nATSGeneration == -1 ) {
				nATSGeneration = 0;
			}
			int nExtForm = getConfig().getExtensionFormat();
			CAdESSignedData oSignedData = getSignedData();
			// One ATS is requested per TSA configuration, each hashed with that configuration's
			// own algorithm. The returned flag is the outcome of the last request.
			for( int i = 0; i < nTSAConfigCount; i++ ) {
				oTSAConfig = getConfig().getTSAConfiguration(i);
				nHashAlgorithm = oTSAConfig.getHashAlgorithmForTSToken();
				// Format FORMAT_RFC5126 hashes the target under the RFC 5126 rules and every other format under
				// the RFC 3126 rules. This matches the OID choice in
				// addTSTokenVerifyResultToSignerInfoVerifyResult.
				if ( nExtForm == CAdESConfiguration.FORMAT_RFC5126 ) {
					bHash = ATSTargetUtil.generateTargetHashOfRFC5126FormatATS(
						nATSGeneration, nHashAlgorithm, oSignedData, oCAdESSignerInfo );
				} else {
					bHash = ATSTargetUtil.generateTargetHashOfRFC3126FormatATS(
						nATSGeneration, nHashAlgorithm, oSignedData, oCAdESSignerInfo );
				}

				fResult = generateTSToken( bHash, oTSAConfig, oCAdESSignerInfo, oSGRes );
			}
		} catch (CAdESValidateException e) {
			getLogger().log(Level.WARNING, LOG_MSG_A005, e);
			// A failure while collecting the target data is recorded with its own code, and the
			// method returns false.
			setFailStatus(oSGRes, FailureReasons.REASON_FAIL_ESA_GET_ATS_TARGET_DATA);
			fResult = false;
		}

		return fResult;
	}

	/** CompleteValidationReference/ExtendedValidationDataを生成しUnsignedAttributesに設定する */
	private boolean setupValidationDataRefsAndValues( AbstractCAdESSignerInfo oSignerInfo, SignerInfoGenerateResultImpl oSGRes)
		throws CAdESParameterException {

		try {
			// When the signer has no signing-certificate attribute, the generator is told so
			// through the negated flag.
			boolean fExistSigningCert = CAdESValidateUtil.existSigningCertificate( oSignerInfo );
			SignerInfoVerifyResultImpl oSVRes = (SignerInfoVerifyResultImpl)oSGRes.getSignerInfoVerifyResult();
			CertPathVerifyResult oCPVR = oSVRes.getCertPathVerifyResult();

			// Only the signer's chain and CRLs feed the references. Certificates and CRLs of other
			// parties are added later to the value attributes only.
			ArrayList<X509Certificate> oCertChain = oCPVR.getCertificatesOfSigner();
			ArrayList<X509CRL> oCRLList = oCPVR.getCRLsOfSigner();

			CAdESValidationDataGenerator oGen = new CAdESValidationDataGenerator();
			oGen.generate( oCertChain, oCRLList, !fExistSigningCert, getConfig() );

			CAdESCertificateValues  oCV = oGen.getCertificateValues();
			ArrayList<X509Certificate> oOtherCerts = oCPVR.getCertificatesOfOther();
			int nCVSize = AdESUtil.getCollectionSize(oOtherCerts);
			// Both loops run for the size that AdESUtil.getCollectionSize reports for each list.
			for ( int i=0; i < nCVSize; i++ ) {
				oCV.add( oOtherCerts.get(i) );
			}

			CAdESRevocationValues oRV = oGen.getRevocationValues();
			ArrayList<X509CRL> oOtherCRLs = oCPVR.getCRLsOfOther();
			int nRVSize = AdESUtil.getCollectionSize(oOtherCRLs);
			for ( int i=0; i < nRVSize; i++ ) {
				oRV.addCRL( oOtherCRLs.get(i) );
			}
			//UnsignedAttributesにオブジェクトを設定
			CAdESUnsignedAttributes oUSA = oSignerInfo.getUnsignedAttrs();
			//Add Complete Certificate References
			oUSA.add(newAttribute("1.2.840.113549.1.9.16.2.21", oGen.getCompleteCertificateRefs().encode()));
			//Add Complete Revocation References
			oUSA.add(newAttribute("1.2.840.113549.1.9.16.2.22", oGen.getCompleteRevocationRefs().encode()));
			//Add Certificate Values
			oUSA.add(newAttribute("1.2.840.113549.1.9.16.2.23", oCV.encode()));
			//Add Revocation Values
			oUSA.add(newAttribute("1.2.840.113549.1.9.16.2.24", oRV.encode()));

			// The four attributes are added after the removal in removeUnnecessaryAttribute, so
			// each OID appears once.
			return true;
		} catch (CAdESGeneralException e) {
			getLogger().log(Level.WARNING, LOG_MSG_A001, e);
			// Any general error while building the data is logged and recorded with a distinct
			// code, and the method returns false.
			setFailStatus(oSGRes, FailureReasons.REASON_FAIL_ESA_CONSTRUCT_VALIDATION_DATA);
			return false;
		}
	}

	/** BER形式の byte配列に対する ATTRIBUTE を返す */
	private CAdESAttribute newAttribute(String sOID, byte[] bAttrValue)
		throws CAdESParameterException, CAdESValidateException {
		// Values are parsed with a BER decoder, because the encoded references and values come
		// from encode() and may not be DER.
		CAdESAttribute oAttr = new CAdESAttribute( sOID );
		oAttr.addAttrValue( bAttrValue, new ASN1BERDecoder() );
		return oAttr;
	}

	/** 最新のCAdES-A交換形式ATS の ATS検証結果を元に更新する（版数上げ／再度のタイムスタンプ付与） */
	private boolean updateATS(
		int nUpdateType, CAdESSignerInfo oCAdESSignerInfo, SignerInfoGenerateResultImpl oSGRes)
		throws CAdESParameterException, CAdESCallingSequenceException {

		SignerInfoVerifyResultImpl oSVRes =
			(SignerInfoVerifyResultImpl)oSGRes.getSignerInfoVerifyResult();
		checkParamSignerInfoVerifyResult(oSVRes);
		// An ATS update with no ATS verify results is a parameter error rather than a plain false.
		if ( oSVRes.countATSVerifyResult() == 0 ) {
			CAdESParameterException e =
				new CAdESParameterException(LOG_MSG_A006);
			getLogger().log( Level.SEVERE, LOG_MSG_A006, e );
			throw e;
		}

		//CAdESAttributeの生成
		Exception oCatchedEx = null;
		try {
			//UnsignedAttributesからCAdES-A交換形式のArchiveTimeStampv2/3を抽出する
			CAdESAttribute oLatestATSAttr = getLatestATSAttribute(oCAdESSignerInfo);
			//対象となるArchiveTimeStamptokenを抽出する
			TimeStampTokenVerifyResult[] oCurrentATSVerifyResults =
				oSVRes.getCurrentATSVerifyResults();
			TimeStampTokenVerifyResultImpl oTSTokenVRes = null;
			int nCurrentATSCount = oCurrentATSVerifyResults.length;
			String sTSTokenId = null;
			int nIndex = -1;
			ASN1DEREncoder oDEREnc = new ASN1DEREncoder();
			ASN1DERDecoder oDERDec = new ASN1DERDecoder();
			byte[] bTSToken=null;
			for( int i = 0; i < nCurrentATSCount; i++) {
				oTSTokenVRes = (TimeStampTokenVerifyResultImpl)oCurrentATSVerifyResults[i];
				// One result carrying this status fails the whole update. Tokens already updated
				// at earlier indexes stay changed.
				if(oTSTokenVRes.getResult() == VerifyResult.FAILURE){
					setFailStatus(oSGRes, FailureReasons.REASON_FAIL_ESA_VERIFY_TSTOKEN);
					return false;
				}else{
					//間引かれずに検証済みとなっているtimestamp-tokenに対して行う
					sTSTokenId = oTSTokenVRes.getUniqueKey();
					//CAdES-A交換形式のArchiveTimeStamptoken中より対象のtimestamp-tokenを指すインデックスを抽出する
					nIndex = findIndexByUniqueKey( oLatestATSAttr, sTSTokenId );
					//インデックスから timestamp-token を返す
					bTSToken = oLatestATSAttr.getAttrValue( nIndex, oDEREnc );
					//timestamp-token を更新する
					byte[] bUpdateTSToken = updateTSToken(nUpdateType, oTSTokenVRes, bTSToken);
					//更新後の bTSToken を再設定する
					oLatestATSAttr.setAttrValue( nIndex, bUpdateTSToken, oDERDec );
					//UniqueKeyを更新する
					oTSTokenVRes.setUniqueKey(TSTokenUniqueKey.generate(bUpdateTSToken));
				}
			}
		} catch (CAdESTimeStampException e) {
			oCatchedEx = e;
		} catch (CAdESValidateException e) {
			oCatchedEx = e;
		}
		if (null != oCatchedEx) {
			getLogger().log(Level.WARNING, LOG_MSG_A007, oCatchedEx);
			setFailStatus(oSGRes, FailureReasons.REASON_FAIL_ESA_UPDATE_TSTOKEN);
			return false;
		}
		// Status GEN_STATUS_SUCCESS is set only when every current token was updated.
		oSGRes.setStatus(GEN_STATUS_SUCCESS);
		return true;
	}

	/** 署名符号化データから ArchiveTimeStampv2またはArchiveTimeStampv3属性を取り出す */
	private CAdESAttribute getLatestATSAttribute(CAdESSignerInfoInterface oSignerInfo)
			throws CAdESValidateException, CAdESParameterException {
		CAdESUnsignedAttributes oUnsignedAttrs = oSignerInfo.getUnsignedAttrs();
		ArrayList<CAdESAttribute> oATSs
			= ATSSortUtil.sortATS(oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.48"),
								  oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.27") );
		// The ATS attributes under both OIDs are merged and sorted, and the last entry is returned
		// as the newest. A null list is logged and thrown.
		if ( oATSs == null ) {
			CAdESParameterException e =
				new CAdESParameterException(LOG_MSG_A008);
			getLogger().log( Level.SEVERE, LOG_MSG_A008, e );
			throw e;
		}
		//ソート済みの末尾(最新)のATSを返す
		return oATSs.get(oATSs.size()-1);
	}
}
