/*
 * Verifies every signer info of one CAdES signed data object and returns one result per signer.
 * The constructor checks its inputs, stores the signed data and configuration, and keeps a UTC
 * copy of the validation date. It then builds a ValidationDataGather, which each signer's check
 * later uses. verify() runs a fixed chain of checks on each signer: archive timestamp, signature
 * timestamp, format, message digest, signing certificate, signature value, certificate path and
 * complete references, then the per-generation time-stamp check. It then optionally checks
 * signing time, runs the ResultVerifyUtil post-processing and appends the result. All checks for a signer write into the same result
 * objects and read the shared date and configuration fields.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESConfigureException;
import jp.co.lorlalin.security.cades.CAdESGeneralException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.result.ResultVerifyUtil;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResultImpl;
import jp.co.lorlalin.security.cades.result.VerifyResultImpl;
import jp.co.lorlalin.security.cades.result.VerifyResults;
import jp.co.lorlalin.security.cades.result.VerifyResultsImpl;
import jp.co.lorlalin.security.cades.timestamp.CAdESTimeStampException;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.CAdESSignedData;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfo;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfoInterface;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfos;
import jp.co.lorlalin.security.cades.verify.CAdESVerifyException;

/**
 * CAdES署名の署名者情報検証処理実行クラスです。<br>
 */
public final class SignerInfosVerifier {

	/**
	 * CAdES署名検証に必要な要素の参照先がnull(引数がnull)です。
	 */
	private static final String	ERRMSG_01	= "CAdES署名検証に必要な要素がnullです";

	/** CAdES署名済みデータを示す構造体 */
	private CAdESSignedData m_oDoc = null;

	/** CAdES Configuration */
	private CAdESConfiguration m_oConfig = null;

	/* 検証対象日時 */
	private Calendar m_oValidationDate = null;

	/* 検証結果出力 */
	private VerifyResultsImpl m_oResults = null;

	/* 署名検証に必要なデータ収集用クラス */
	private ValidationDataGather m_oValiDataGather = null;

	/**
	 * コンストラクタ<br>
	 * <br>
	 * 起動後、verifyメソッドを呼出すことで署名検証処理を起動できます。
	 * 
	 * @param  oSignedData	検証対象のCAdES署名済みデータを指すCAdESSignedData参照データ(null許可しない)
	 *       
	 * @param oConfig CAdESConfiguration
	 * @param oValidationDate Calendar 検証対象日時
	 * @throws CAdESParameterException CAdESSignedData、CAdESConfiguration、Calendarがnullです
	 * @throws CAdESConfigureException  CAdESConfigurationの設定が適切でありません
	 * @throws CAdESValidateException  署名検証データの抽出に失敗しました
	 */
	public SignerInfosVerifier(CAdESSignedData oSignedData,
							   CAdESConfiguration oConfig,
							   Calendar oValidationDate)
		throws CAdESParameterException,
			   CAdESConfigureException,
			   CAdESValidateException {
		super();
		
		// All three arguments are required. If any is null, the exception is logged at SEVERE and
		// thrown before any field is set or the gatherer is built.
		if (oSignedData == null || oConfig == null || oValidationDate == null) {
			CAdESParameterException e = 
				new CAdESParameterException(ERRMSG_01);
			Logger log = CAdESLogManager.getLogger();
			log.log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}

		// Signed data and configuration are stored before the ValidationDataGather is created, as
		// the note below requires.
		this.setSignedData(oSignedData);
		this.setConfiguration(oConfig);
		// 提供された検証対象日時をUTCのCalendarにコピーします。
		Calendar oCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Only the instant is taken from the caller's Calendar. Its time zone is dropped, and
		// later changes to that Calendar do not reach this verifier.
		oCal.setTimeInMillis(oValidationDate.getTimeInMillis());
		this.setValidationDate(oCal);

		// 証明書検証処理にて、共通して使用する証明書情報を抽出・管理
		// 注意：ValidationDataGatherインスタンス生成に際しては、CAdESSignedDataの設定及び
		//    	CAdESConfigurationの設定が完了していることが前提となります。
		this.setValidationDataGather(
			new ValidationDataGather(oConfig, oSignedData));

	}

	/**
	 * CAdES署名検証を行います。
	 * @return VerifyResults 証明書検証結果を示すVerifyResultsインタフェース型参照
	 * @throws CAdESVerifyException  証明書の検証に失敗しました
	 * @throws CAdESGeneralException  システムエラーが発生しました
	 */
	public VerifyResults verify()
		throws CAdESVerifyException,
			   CAdESGeneralException {
		// 署名検証結果出力クラスインスタンス生成
		VerifyResultsImpl oResults = new VerifyResultsImpl();
		// Every verify call installs a new container in the field, and the field is what the
		// method returns at the end. The local variable and the returned object are therefore the
		// same.
		this.setVerifyResultsImpl(oResults);

		// CAdESSignerInfosの要素数分ループ
		CAdESSignerInfos oSignerInfos =
				this.getSignedData().getSignerInfos();
		// With zero signer infos the loop never runs, and an empty results container is returned.
		int nSigSize = oSignerInfos.size();
		SignerInfoVerifyResultImpl oSigResult		= null;
		CAdESSignerInfo oSigerInfo = null;
		
		// 署名検証処理にて、共通して使用するeContentsをCAdESSignedDataより取得・管理
		// 注意：CAdESSignedDataに対する設定及びCAdESConfigurationに対する
		//    	　設定完了が前提です
		byte[] bContentsForVerifySigVal
			= this.getSignedData().getEContent().getContent();
		
		// Each signer gets its own VerifyResultImpl, and results are added in signer-info index
		// order. An exception from any check leaves the loop, so no results object is returned for
		// that call.
		for (int i = 0; i < nSigSize; i++) {
			oSigerInfo = oSignerInfos.get(i);
			VerifyResultImpl oResult = new VerifyResultImpl();
			
			// 署名者情報検証
			oSigResult = this.verifySignerInfo(oSigerInfo, bContentsForVerifySigVal);
			oResult.setSignerInfoVerifyResult(oSigResult);

			// 署名時刻の検証
			if (this.getConfiguration().isSigningTimeVerify()) {
				
				// Runs only when the configuration enables it, and uses the same UTC validation
				// date as the other checks.
				CAdESSigningTimeVerifier.verify(
						oSigerInfo, oResult, this.getValidationDate());
			}
			
			// トリプル(verifyResult)のすべての検証結果に対して検証において無効化された箇所を、setup
			ResultVerifyUtil.setupAllVerifyResult(oResult);

			// インスタンスに格納されている全証明書の最短の無効期間(InvalidationDate)を取得し
			// VerifyResultImplにインスタンス変数として格納
			ResultVerifyUtil.setupEarliestInvalidationDate(oResult);
			
			oResults.addVerifyResult(oResult);
		}

		return this.getVerifyResults();

	}

	/**
	 * CAdES署名の署名者情報を検証を行います。
	 * @param oSignerInfo CAdES署名データからユーザによって指定された
	 *                         署名者を示す一つのCAdESSignerInfo参照データ
	 * @param bContentsForVerifySigVal 署名対象データより作成されたeContentsを示すbyte配列
	 * @return SignerInfoVerifyResultImpl 署名者情報検証結果が格納されたSignerInfoVerifyResultImpl参照
	 * @throws CAdESVerifyException  証明書の検証に失敗しました
	 * @throws CAdESGeneralException  システムエラーが発生しました
	 *             
	 */
	private SignerInfoVerifyResultImpl verifySignerInfo(
		CAdESSignerInfo oSignerInfo,
		byte[] bContentsForVerifySigVal)
	throws CAdESVerifyException,
	CAdESGeneralException {
		
		// A new result object is passed in and filled in place by verifySignerInfoCore, then
		// returned.
		SignerInfoVerifyResultImpl oSigResult = new SignerInfoVerifyResultImpl();
		this.verifySignerInfoCore(
			oSignerInfo, bContentsForVerifySigVal, oSigResult);
		
		return oSigResult;
	}
	
	/**
	 * 証明書の検証を行います。
	 * @param oSig CAdES署名データ内のCAdESSignerInfoインタフェースデータ
	 * @param bContentsForVerifySigVal 署名対象データより作成されたeContentsを示すbyte配列
	 * @param oResult SignerInfoVerifyResult 証明書検証結果を格納するSignerInfoVerifyResultインタフェース参照
	 * @return 証明書検証結果(正常時：true、異常時：false)
	 * @throws CAdESVerifyException  CAdES署名済みデータ、CAdESSignerInfoが不正などの、検証処理自身の不備に関する例外です
	 * @throws CAdESGeneralException  システムエラーが発生しました
	 */
	private boolean verifySignerInfoCore(CAdESSignerInfoInterface oSig,
										byte[]  bContentsForVerifySigVal,
										SignerInfoVerifyResult  oResult)
		throws CAdESVerifyException,
			   CAdESGeneralException {
		// The cast holds because verifySignerInfo, the only caller, always passes a
		// SignerInfoVerifyResultImpl.
		SignerInfoVerifyResultImpl oResultImpl =
			(SignerInfoVerifyResultImpl) oResult;
		// The ValidationData gathered below is built once per signer. The same object goes to the
		// timestamp, signing-certificate, certificate-path and reference checks.
		CAdESConfiguration oConfig = this.getConfiguration();
		Calendar oDate = this.getValidationDate();

		// CAdES署名情報種別の取得
		int nForm = oSig.getCAdESForm();
		
		// 検証対象格納用
		// 注意：ValidationDataGatherインスタンス生成に際し、
		//   CAdESSignedDataの設定、及びCAdESConfigurationの設定が
		//   完了していることが前提となります。
		ValidationData oValiData
			= this.getValidationDataGather().gatherValidationDataForSignerInfo(
					oSig, nForm);

		//CAdES署名種別を格納
		oResultImpl.setCAdESForm(nForm);
		
		//検証対象日時を格納
		oResultImpl.setSigValidationDate(oDate);

		//アーカイブ・タイムスタンプ検証
		this.verifyArchiveTimeStamp(nForm, oSig, oValiData, oResult);

		//署名タイムスタンプ検証
		this.verifySignatureTimeStamp(nForm, oSig, oValiData, oResult);

		//署名フォーマット検証
		CAdESFormatVerifier.validate(oSig, this.getSignedData(), oResult);

		//messageDigest属性-matchデジタル署名検証
		CAdESMessageDigestVerifier.validate(bContentsForVerifySigVal, oSig, oResult);

		//SigningCertificate属性-certs検証 （署名証明書の検証）
		CAdESSigningCertificateVerifier.validate(oSig, oValiData, oResult);

		//SignatureValue属性デジタル署名検証
		CAdESSignatureValueVerifier.verify(bContentsForVerifySigVal, oSig, oResult);

		// 証明書パス検証
		CAdESCertPathVerifierCore oCPV
			= new CAdESCertPathVerifierCore(oSig, oValiData, oConfig, oDate, oResult);
		// Every check before and after this one records into the same oResult, so the status read
		// below reflects all of them.
		oCPV.verifySignerInfoCertificatePath();

		// CompleteValidationReference検証
		this.verifyCompleteValidationReference(nForm, oSig, oValiData, oConfig, oResult);

		// 各世代のタイムスタンプ検証結果確認
		TimeStampVerifyResultOfEachGenerationVerifier.verify(oResult);

		// 証明書の有効期限を調べ最短の無効化日時を取得する
		int nStatus = oResult.getStatus();	// 全処理完了時点でのステータスを確認
		// The status is read once after all checks have run. Only when it differs from STATUS_FAILURE are
		// invalidation dates set up, and the same test picks the return value. Status STATUS_FAILURE gives
		// false and no invalidation date; any other status sets them up and gives true.
		if (nStatus != SignerInfoVerifyResult.STATUS_FAILURE) {
			ResultVerifyUtil.setupInvalidationDate(oResult);
		}

		if (nStatus != SignerInfoVerifyResult.STATUS_FAILURE) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * SignedDataを返します。
	 * @return SignedData
	 */
	private CAdESSignedData getSignedData() {
		return m_oDoc;
	}

	/**
	 * CAdESConfigurationを返します。
	 * @return CAdESConfiguration
	 */
	private CAdESConfiguration getConfiguration() {
		return m_oConfig;
	}

	/**
	 * 署名検証データ収集用クラスを返します。
	 * @return ValidationDataGather
	 */
	private ValidationDataGather getValidationDataGather() {
		return m_oValiDataGather;
	}

	/**
	 * 検証対象日時を返します。
	 * @return 検証対象日時
	 */
	private Calendar getValidationDate() {
		return m_oValidationDate;
	}

	/**
	 * 検証結果を返します。
	 * @return 検証結果(VerifyResultsImpl)
	 */
	private VerifyResultsImpl getVerifyResults() {
		// Returns the container installed by the latest verify call, or null if verify has not yet
		// run.
		return m_oResults;
	}

	/**
	 * SignedDataを設定します。
	 * @param oSignedData SignedData
	 */
	private void setSignedData(CAdESSignedData oSignedData) {
		m_oDoc = oSignedData;
	}

	/**
	 * CAdESConfigurationを設定します。
	 * @param oConfig CAdESConfiguration
	 */
	private void setConfiguration(CAdESConfiguration oConfig) {

		m_oConfig = oConfig;
	}

	/**
	 * 署名検証データ収集用クラスを設定します。
	 * @param oGather 署名検証データ収集用クラスインスタンス(ValidationDataGather)
	 */
	private void setValidationDataGather(ValidationDataGather oGather) {
		m_oValiDataGather = oGather;
	}

	/**
	 * 検証対象日時を設定します。
	 * @param oValidationDate 検証対象日時
	 */
	private void setValidationDate(Calendar oValidationDate) {
		m_oValidationDate = oValidationDate;
	}

	/**
	 * 検証結果を設定します。
	 * @param oResults 検証結果(VerifyResultsImpl)
	 */
	private void setVerifyResultsImpl(VerifyResultsImpl oResults) {
		m_oResults = oResults;
	}

	/**
	 * アーカイブタイムスタンプ検証モジュールを呼び出します。
	 * @param nForm CAdES署名情報種別
	 * @param oSignature CAdES署名データインタフェースを示すCAdESSignerInfoInterface参照
	 * @param oValidData 署名者情報検証データ
	 * @param oSVResult  署名検証結果
	 * @return ArcStamp検証結果(正常時：true、異常時：false)
	 * @throws CAdESValidateException  署名検証データの抽出に失敗しました
	 * @throws CAdESVerifyTimeStampException  ArcStampの検証に失敗しました
	 * @throws CAdESParameterException  提供された引数やデータが不正です
	 * @throws CAdESTimeStampException  署名タイムスタンプの検証に失敗しました
	 * @throws CAdESCallingSequenceException タイムスタンプの検証の実行順序が不適切です
	 */
	private boolean verifyArchiveTimeStamp(
			int nForm,
			CAdESSignerInfoInterface oSignature,
			ValidationData oValidData,
			SignerInfoVerifyResult oSVResult)
		throws CAdESValidateException,
			   CAdESVerifyTimeStampException,
			   CAdESParameterException,
			   CAdESTimeStampException,
			   CAdESCallingSequenceException {

		// Archive-timestamp verification applies only to form value FORM_ES_A. Any other form returns
		// true without creating a verifier.
		if (nForm != CAdESSignerInfoInterface.FORM_ES_A) {	// A形式以外の場合
			return true;	// 検証を行わない
		}
		
		
		ArchiveTimeStampVerifier oATV
			= new ArchiveTimeStampVerifier(
					oSignature,
					this.getConfiguration(),
					oValidData,
					this.getValidationDate(),
					oSVResult);
		
		// The signed data is supplied through a setter after construction and before the
		// generations are counted.
		oATV.setSignedData(this.getSignedData());
			
		// ArcStampタイムスタンプの数を取得
		int nATSSize = oATV.countArchiveTimeStampGeneration();
		// fResult starts true and can only turn false, so every generation is still checked after
		// a failure.
		boolean fResult = true;

		// 最新のArc-TimeStampの検証
		if (!oATV.verifyLatestATS()) {
			fResult = false;
		}
		
		// 最新より前の世代のArc-TimeStampの検証
		for (int i = 1; i < nATSSize; i++) {
			// The latest generation was handled above, so previous generations are checked
			// nATSSize minus 1 times. For 3 generations that is the latest once and previous
			// twice; for 0 or 1 generations the loop does not run.
			if (!oATV.verifyPreviousATS()) {
				fResult = false;
			}
		}
			
		return fResult;
	}
	

	/**
	 * 署名タイムスタンプ検証モジュールを呼び出します。
	 * @param nForm CAdES署名情報種別
	 * @param oSignature CAdES署名データインタフェースを示すCAdESSignerInfoInterface参照
	 * @param oValidData 署名者情報検証データ
	 * @param oSVResult  署名検証結果
	 * @return 署名タイムスタンプ検証結果(正常時：true、異常時：false)
	 * @throws CAdESParameterException  提供された引数やデータが不正です
	 * @throws CAdESValidateException  署名検証データの抽出に失敗しました
	 * @throws CAdESVerifyTimeStampException  SignatureTimeStampの検証に失敗しました 
	 * @throws CAdESTimeStampException  署名タイムスタンプの検証に失敗しました 
	 */
	private boolean verifySignatureTimeStamp(
			int nForm,
			CAdESSignerInfoInterface oSignature,
			ValidationData oValidData,
			SignerInfoVerifyResult oSVResult
			)
		throws CAdESParameterException,
			   CAdESValidateException,
			   CAdESVerifyTimeStampException,
			   CAdESTimeStampException {
		// Forms that CAdESUtil.isAndOverCAdEST rejects return true without any signature-timestamp
		// check.
		if (!CAdESUtil.isAndOverCAdEST(nForm)) {	// T形式未満の場合
			return true;	// 検証を行わない
		}

		SignatureTimeStampVerifier oSTV
			= new SignatureTimeStampVerifier(
				oSignature,
				this.getConfiguration(),
				oValidData,
				this.getValidationDate(),
				oSVResult);
		// The verifier's own boolean is returned unchanged.
		return oSTV.verify();

	}
	
	/**
	 * CompleteValidationReference検証を行います。
	 * @param nForm CAdES署名情報種別
	 * @param oSignature CAdES署名データインタフェースを示すCAdESSignerInfoInterface参照
	 * @param oValidData 署名者情報検証データ
	 * @param oConfig CAdESConfiguration
	 * @param oSVResult  署名検証結果
	 * @return 証明書検証結果(正常時：true、異常時：false)
	 * @throws CAdESParameterException  提供された引数やデータが不正です
	 * @throws CAdESValidateException  署名検証データの抽出に失敗しました
	 * @throws CAdESVerifyValidationDataRefsException  CompleteValidationDataRefsの検証に失敗しました
	 */
	private boolean verifyCompleteValidationReference(
			int nForm,
			CAdESSignerInfoInterface oSignature,
			ValidationData oValidData,
			CAdESConfiguration oConfig,
			SignerInfoVerifyResult oSVResult
			)
		throws CAdESParameterException,
			   CAdESValidateException,
			   CAdESVerifyValidationDataRefsException {

		// Uses the same form test as the archive-timestamp check, so reference checks run only for
		// form value FORM_ES_A.
		if (nForm != CAdESSignerInfoInterface.FORM_ES_A) { // A形式以外の場合
			return true;
		}

		boolean fResult = true;

		// CompleteCertRefs（CompleteValidationReferenceに伴う証明書参照）
		CAdESCompleteCertificateRefsVerifier oCCRVerifier
			= new CAdESCompleteCertificateRefsVerifier();
		
		// Certificate references are checked first because the revocation-reference check below
		// takes oCCRVerifier.getValidateResult() as input. Both checks run even if the first one
		// fails.
		if (!oCCRVerifier.validate(oSignature, oValidData, oSVResult)) {
			fResult = false;
		}

		CAdESCompleteRevocationRefsVerifier oCRRVerifier
			= new CAdESCompleteRevocationRefsVerifier();
	
		if (!oCRRVerifier.validate(
					oSignature,
					oValidData,
					oSVResult,
					oConfig,
					oCCRVerifier.getValidateResult())) {
			fResult = false;
		}

		// True only when both the certificate-reference and revocation-reference checks returned
		// true.
		return fResult;

	}

}
