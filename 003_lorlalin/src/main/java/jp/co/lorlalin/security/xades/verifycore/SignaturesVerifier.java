/*
 * Drives verification of every signature in a XAdESDocument and collects the outcome in a
 * VerifyResults. The constructor stores the document, configuration and validation date, which
 * every later step reads through private getters. verify runs verifySignatureCore on each
 * signature and, recursively, on each nested CounterSignature, optionally checks SigningTime, and
 * then has ResultVerifyUtil aggregate statuses and the earliest invalidation date.
 * verifySignatureCore runs the individual verifiers in a fixed order on one shared
 * SignatureVerifyResult, ArchiveTimeStamp first, because the SignatureTimeStamp check reads the
 * archive results for XAdES-A.
 */
package jp.co.lorlalin.security.xades.verifycore;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESGeneralException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.security.xades.config.XAdESConfiguration;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.policy.SignaturePolicyAnalyzer;
import jp.co.lorlalin.security.xades.result.CounterSignatureVerifyResultImpl;
import jp.co.lorlalin.security.xades.result.ResultVerifyUtil;
import jp.co.lorlalin.security.xades.result.SignaturePolicyInformationImpl;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResultImpl;
import jp.co.lorlalin.security.xades.result.VerifyResultImpl;
import jp.co.lorlalin.security.xades.result.VerifyResults;
import jp.co.lorlalin.security.xades.result.VerifyResultsImpl;
import jp.co.lorlalin.security.xades.timestamp.XAdESTimeStampException;
import jp.co.lorlalin.security.xades.util.XAdESUtil;
import jp.co.lorlalin.security.xades.validate.IAbstractXAdESSignature;
import jp.co.lorlalin.security.xades.validate.XAdESCounterSignature;
import jp.co.lorlalin.security.xades.validate.XAdESCounterSignatureList;
import jp.co.lorlalin.security.xades.validate.XAdESDocument;
import jp.co.lorlalin.security.xades.validate.XAdESSignature;
import jp.co.lorlalin.security.xades.verify.XAdESVerifyException;
import jp.co.lorlalin.xml.security.xades.container.XMLSignaturePolicyIdentifier;

/**
 * ＜b＞Signatureの検証を管理するクラス。＜/b＞
 * ＜p＞
 * ＜b＞説明＜/b＞<br>
 * Signatureの検証を管理する。<br>
 * ＜/p＞
 *
 *
 *
 */
public final class SignaturesVerifier {

	/** エラーメッセージ01 */
	private static final String ERRMSG_01 = "XAdES署名検証に必要な要素がnullです";

	/** XAdESDocumentオブジェクト */
	private XAdESDocument		m_oDoc = null;

	/** Configurationオブジェクト */
	private XAdESConfiguration	m_oConfig = null;

	/** 検証日時情報 */
	private Calendar			m_oValidationDate = null;

	/** 検証結果 */
	private VerifyResultsImpl	m_oResults = null;

	/**
	 * ＜b＞コンストラクタ。＜/b＞<br>
	 * ＜p＞
	 *
	 * @param oDoc XAdESDocumentオブジェクト
	 * @param oConfig Configurationオブジェクト
	 * @param oValidationDate 検証時刻
	 * @throws XAdESParameterException 検証処理パラメータ例外
	 */
	public SignaturesVerifier(final XAdESDocument oDoc,
					   		  final XAdESConfiguration oConfig,
					   		  final Calendar oValidationDate) throws XAdESParameterException {

		// All three arguments are required. If any is null, nothing is stored and an
		// XAdESParameterException is logged and thrown.
		if ((oDoc != null) &&
			(oConfig != null) &&
			(oValidationDate != null)) {

			setXAdESDocument(oDoc);
			setXAdESConfiguration(oConfig);
			setValidationDate(oValidationDate);

		} else {

    		XAdESParameterException e = new XAdESParameterException(ERRMSG_01);
    		Logger log = XAdESLogManager.getLogger() ;
    		log.log(Level.SEVERE, (ERRMSG_01), e);
    		throw e;
      	}
	}

	/**
	 * ＜b＞Signatureの検証＜/b＞<br>
	 * ＜b＞説明＜/b＞<br>
	 * Signatureの検証を行う。<br>
	 * 検証結果の概要はVerifyResultに出力する。<br>
	 *
	 * @return VerifyResultsオブジェクト
	 * @throws XAdESVerifyException XAdES検証処理全般例外
	 * @throws XAdESGeneralException 汎用例外
	 */
	public VerifyResults verify() throws XAdESVerifyException, XAdESGeneralException {

		// A fresh container is created and stored in m_oResults on every call, so a second call
		// replaces the earlier results instead of adding to them.
		VerifyResultsImpl oResults = new VerifyResultsImpl();
		setVerifyResultsImpl(oResults);

		XAdESDocument oDoc = getDocument();
		// Signatureのリストを取得しループする。
		int nSigSize = oDoc.countXAdESSignature();

		SignatureVerifyResultImpl	oSigResult = null;
		CounterSignatureVerifyResultImpl oCSigResult = null;
		XAdESSignature				oSig = null;
		XAdESCounterSignatureList	oCSigList = null;
		// Produces one VerifyResultImpl per top-level signature, in document order; a document
		// without signatures yields an empty VerifyResults.
		for (int i = 0; i < nSigSize; i++) {

			oSig = oDoc.getXAdESSignature(i);

			VerifyResultImpl			oResult = new VerifyResultImpl();
			// Signatureの検証
			oSigResult = verifySignature(oSig);
			oResult.setSignatureVerifyResult(oSigResult);

			// CounterSignatureの検証
			oCSigList = oSig.getCounterSignatureList();
			// Only direct CounterSignatures are added here; deeper ones are attached to their
			// parent's result by verifyCounterSignature.
			if (oCSigList != null) {

				int nCSSize = oCSigList.countXAdESCounterSignature();
				for (int j = 0; j < nCSSize; j++) {

					oCSigResult = verifyCounterSignature(
								oCSigList.getXAdESCounterSignature(j));
					oResult.addCounterSignatureVerifyResult(oCSigResult);
				}
			}

			// SigningTime is checked against the same validation date, and only when the
			// configuration enables it. It runs before the aggregation below, so that step can
			// take it into account.
			if (getConfiguration().isSigningTimeVerify()) {
				// SigningTimeの検証
				XAdESSigningTimeVerifier.verify(oSig, oResult, getValidationDate());
			}

			// 各レベル１の有効／無効／不明情報の検証
			ResultVerifyUtil.setupAllVerifyResult(oResult);
			// 最も早い無効時刻の設定
			ResultVerifyUtil.setupEarliestInvalidationDate(oResult);
			// 検証結果の追加
			oResults.addVerifyResult(oResult);
		}

		// The returned object is the same one as oResults, read back through the field.
		return getVerifyResults();
	}

	/**
	 * ＜b＞Signatureの検証処理＜/b＞<br>
	 * ＜b＞説明＜/b＞<br>
	 * Signatureの検証を行う。<br>
	 *
	 * @param oSignature 対象のSignatureオブジェクト
	 * @return SignatureVerifyResultオブジェクト
	 * @throws XAdESVerifyException XAdES検証処理全般例外
	 * @throws XAdESGeneralException 汎用例外
	 */
	private SignatureVerifyResultImpl verifySignature(final XAdESSignature oSignature)
							throws XAdESVerifyException, XAdESGeneralException {

		// Top-level signatures need no child handling here, unlike counter signatures.
		SignatureVerifyResultImpl oSigResult = new SignatureVerifyResultImpl();

		verifySignatureCore(oSignature, oSigResult);

		return oSigResult;
	}

	/**
	 * ＜b＞CounterSignature検証を行う＜/b＞
	 *
	 * @param oSignature 対象のCounterSignatureオブジェクト
	 * @return CounterSignatureVerifyResultオブジェクト
	 * @throws XAdESVerifyException XAdES検証処理全般例外
	 * @throws XAdESGeneralException 汎用例外
	 */
	private CounterSignatureVerifyResultImpl verifyCounterSignature(final XAdESCounterSignature oSignature)
							throws XAdESVerifyException, XAdESGeneralException {

		// Counter signatures go through the same full set of checks as top-level signatures, time
		// stamps included.
		CounterSignatureVerifyResultImpl oSigResult = new CounterSignatureVerifyResultImpl();

		verifySignatureCore(oSignature, oSigResult);


		// 下位CounterSignatureのチェック
		XAdESCounterSignatureList oCSigList = oSignature.getCounterSignatureList();
		// Recursion follows nested CounterSignature lists to any depth, and each child result is
		// attached to its parent's result, so the result tree mirrors the nesting in the document.
		if (oCSigList != null) {

			int nCSSize = oCSigList.countXAdESCounterSignature();

			CounterSignatureVerifyResultImpl	oCSigResult = null;

			for (int j = 0; j < nCSSize; j++) {

				oCSigResult = verifyCounterSignature(
									oCSigList.getXAdESCounterSignature(j));
				oSigResult.addChildCounterSignatureVerifyResult(oCSigResult);
			}

			return oSigResult;

		} else {

			return oSigResult;
		}
	}

	/**
	 * ＜b＞Signature／CounterSignature検証処理＜/b＞
	 *
	 * @param oSig 対象のIAbstractXAdESSignatureオブジェクト
	 * @param oResult SignatureVerifyResultオブジェクト
	 * @return 検証結果（True:成功 / False:失敗）
	 * @throws XAdESVerifyException XAdES検証処理全般例外
	 * @throws XAdESGeneralException 汎用例外
	 */
	private boolean verifySignatureCore(
							final IAbstractXAdESSignature oSig,
							final SignatureVerifyResult oResult)
										throws	XAdESVerifyException,
												XAdESGeneralException {

		// Resultへの格納
		SignatureVerifyResultImpl	oResultImpl = (SignatureVerifyResultImpl)oResult;
		// The steps below all write into the shared oResult. ArchiveTimeStamp must run before
		// SignatureTimeStamp: for XAdES-A, the SignatureTimeStamp verifier derives its validation
		// date from the archive results stored in oResult.
		XAdESConfiguration			oConfig = getConfiguration();
		Calendar					oDate = getValidationDate();

		// A null or empty Id is not recorded.
		String						sId = oSig.getId();
		if ((sId != null) && (sId.length() > 0)) {
			oResultImpl.setId(sId);
		}

		// The form and validation date are stored before any verifier runs.
		int	nForm = oSig.getXAdESForm();
		oResultImpl.setXAdESForm(nForm);
		oResultImpl.setValidationDate(getValidationDate());

		//検証結果にSignature Policy Informationを設定する
		setupSignaturePolicyInformation(oSig, oResultImpl);

		// 各種の検証を行う
		boolean	fResult = false;

		// ArchiveTimestamp検証（XAdES-A）
		fResult = verifyArchiveTimeStamp(oSig, oResult);
		// SignatureTimestamp検証（XAdES-T）
		fResult = verifySignatureTimeStamp(oSig, oResult);
		// XAdESフォーマット検証
		fResult = XAdESFormatVerifier.validate(oSig, oResult);
		// SigningCert検証＋IssuerSerial＋CertDigest検証
		fResult = XAdESSignerCertificateVerifier.validate(oSig, oResult, oConfig);
		// SignatureValue検証
		fResult = XAdESSignatureValueVerifier.verify(oSig, oResult);
		// 認証パス検証
		CertPathVerifier	oCPV = new CertPathVerifier(oSig, oConfig, oDate, oResult);
		// The signer's certificate path is checked against the caller's validation date oDate.
		fResult = oCPV.verifySignatureCertificatePath();

		// CompleteCertificateRefs検証
		fResult = XAdESCompleteCertificateRefsVerifier.validate(oSig, oResult);
		// CompleteRevocationRefs検証
		fResult = XAdESCompleteRevocationRefsVerifier.validate(oSig, oResult, oConfig);

		// Called only after every time stamp, format, certificate and reference check has written
		// into oResult.
		TimeStampVerifyResultOfEachGenerationVerifier.verify(oResult);

		// The invalidation time is computed only when the status is not FAILURE, which
		// isStatusFailure tests as code 3.
		if (!isStatusFailure(oResult)) {
			// 無効時刻算出
			ResultVerifyUtil.setupInvalidationDate(oResult);
		}

    	return fResult;
	}

	/**
	 * ＜b＞検証結果のステータスがFAILUREかをチェックする<br />
	 * @param oResult SignatureVerifyResultオブジェクト
	 * @return FAILUREの場合true
	 */
	private boolean isStatusFailure(SignatureVerifyResult oResult) {

		// Status 3 means FAILURE; any other status returns false.
		if (oResult.getStatus() == SignatureVerifyResult.STATUS_FAILURE) {
			return true;
		}

		return false;
	}

	/**
	 * ＜b＞内容に従って検証結果「Signature Policy Information（署名ポリシー情報）」を設定する。＜/b＞<br>
	 * ＜b＞説明＜/b＞<br>
	 * SignaturePolicyIdentifier要素が存在する場合はその解析結果を、
	 * 検証結果の「Signature Policy Information（署名ポリシー情報）」に設定する。
	 *
	 * @param oSig 対象のIAbstractXAdESSignatureオブジェクト
	 * @param oResult SignatureVerifyResultオブジェクト
	 * @throws XAdESGeneralException 汎用例外
	 */
	private void setupSignaturePolicyInformation(final IAbstractXAdESSignature oSig,
											 	 final SignatureVerifyResult oResult)
												throws XAdESGeneralException {

		// A SignaturePolicyInformationImpl is always set on the result. It is left unfilled when
		// the signature has no SignaturePolicyIdentifier.
		SignaturePolicyInformationImpl	oSigPolInfo = new SignaturePolicyInformationImpl();
		XMLSignaturePolicyIdentifier	oPolicy = oSig.getSignaturePolicyIdentifier();

		if (oPolicy != null) {

			SignaturePolicyAnalyzer analyzer = new SignaturePolicyAnalyzer();
			oSigPolInfo.setSignaturePolicyInformation(analyzer.analyze(oPolicy));
		}

		((SignatureVerifyResultImpl)oResult).setSignaturePolicyInformation(oSigPolInfo);
	}

	/**
	 * ＜b＞XAdESDocumentを取得する。＜/b＞
	 *
	 * @return XAdESDocumentオブジェクト
	 */
	private XAdESDocument getDocument() {

		return m_oDoc;
	}

	/**
	 * ＜b＞Configurationを取得する。＜/b＞
	 *
	 * @return Configurationオブジェクト
	 */
	private XAdESConfiguration getConfiguration() {

		return m_oConfig;
	}

	/**
	 * ＜b＞検証日時情報を取得する。＜/b＞
	 *
	 * @return ValidationDateオブジェクト
	 */
	private Calendar getValidationDate() {

		return m_oValidationDate;
	}

	/**
	 * ＜b＞検証結果情報を取得する。＜/b＞
	 *
	 * @return VerifyResultsオブジェクト
	 */
	private VerifyResultsImpl getVerifyResults() {

		return m_oResults;
	}

	/*
	 *	Set系のプライベートメソッド
	 **************************************************************************/

	/**
	 * ＜b＞XAdESDocumentを設定する。＜/b＞
	 *
	 * @param oDoc XAdESDocumentオブジェクト
	 */
	private void setXAdESDocument(final XAdESDocument oDoc) {

		m_oDoc = oDoc;
	}

	/**
	 * ＜b＞XAdESConfigurationを設定する。＜/b＞
	 *
	 * @param oConfig XAdESConfigurationオブジェクト
	 */
	private void setXAdESConfiguration(final XAdESConfiguration oConfig) {

		m_oConfig = oConfig;
	}

	/**
	 * ＜b＞検証日時情報を設定する。＜/b＞
	 *
	 * @param oValidationDate ValidationDateオブジェクト
	 */
	private void setValidationDate(final Calendar oValidationDate) {

		m_oValidationDate = oValidationDate;
	}

	/**
	 * ＜b＞VerifyResultImplを設定する。＜/b＞
	 *
	 * @param oResults VerifyResultImplオブジェクト
	 */
	private void setVerifyResultsImpl(final VerifyResultsImpl oResults) {

		m_oResults = oResults;
	}

	/*
	 *	以下　Ｔｉｍｅｓｔａｍｐ検証ＡＰＩ
	 **************************************************************************/

	/**
	 * ArchiveTimeStampの検証結果を設定するぷらいべーとAPI
	 *
	 * @param oSignature 対象のIAbstractXAdESSignatureオブジェクト
	 * @param oSVResult SignatureVerifyResultオブジェクト
	 * @return 検証結果（True:成功 / False:失敗）
	 * @throws XAdESValidateException XAdES検証処理例外
	 * @throws XAdESVerifyTimeStampException タイムスタンプ検証例外
	 * @throws XAdESParameterException タイムスタンプ検証処理パラメータ例外
	 * @throws XAdESTimeStampException タイムスタンプ検証全般例外
	 * @throws XAdESCallingSequenceException 呼び出し順不正例外
	 */
	private boolean verifyArchiveTimeStamp(final IAbstractXAdESSignature oSignature,
										   final SignatureVerifyResult oSVResult)
			throws	XAdESValidateException,
					XAdESVerifyTimeStampException,
					XAdESParameterException,
					XAdESTimeStampException,
					XAdESCallingSequenceException {

		// XAdES-A以外は検証対象外
		if (oSignature.getXAdESForm() != IAbstractXAdESSignature.FORM_ES_A) {
			// Forms other than XAdES-A count as success without recording any archive time stamp
			// result.
			return true;
		}

		ArchiveTimeStampVerifier	oATV = new ArchiveTimeStampVerifier(oSignature,
												getConfiguration(),
												getValidationDate(),
												oSVResult);

		// ArchiveTimeStampの世代数を受け取る
		int nATSSize = oATV.countArchiveTimeStampGeneration();
		// Failures are collected rather than returned early, so every generation is verified and
		// recorded.
		boolean fResult = true;

		// 最新の世代のArchiveTimeStampを検証
		if (!oATV.verifyLatestATS()) {
			fResult = false;
		}

		// ２世代目以降を検証
		for(int i = 1; i < nATSSize ; i++) {
			// Called nATSSize minus one times, always after verifyLatestATS, and with no index;
			// with 3 generations that is two calls.
			if (!oATV.verifyPreviousATS()) {
				fResult = false;
			}
		}

		return fResult;
	}

	/**
	 * SignatureTimeStampの検証結果を設定するぷらいべーとAPI
	 *
	 * @param oSignature 対象のIAbstractXAdESSignatureオブジェクト
	 * @param oSVResult SignatureVerifyResultオブジェクト
	 * @return 検証結果（True:成功 / False:失敗）
	 * @throws XAdESParameterException タイムスタンプ検証処理パラメータ例外<br>
	 * 					(「証明書情報が取得できない」など検証処理パラメータ不正の場合）
	 * @throws XAdESValidateException XAdES検証処理例外
	 * @throws XAdESCallingSequenceException 呼び出し順不正例外
	 * @throws XAdESVerifyTimeStampException タイムスタンプ検証例外
	 * @throws XAdESTimeStampException タイムスタンプ検証全般例外
	 */
	private boolean verifySignatureTimeStamp(final IAbstractXAdESSignature oSignature,
										     final SignatureVerifyResult oSVResult)
								throws	XAdESParameterException,
										XAdESValidateException,
									    XAdESCallingSequenceException,
									    XAdESVerifyTimeStampException,
										XAdESTimeStampException {

		// XAdES-T未満なら検証対象外
		if (!XAdESUtil.isAndOverXAdEST(oSignature.getXAdESForm())) {
			// Forms below XAdES-T count as success without adding any SignatureTimeStamp result.
			return true;
		}

		// Built with the same shared oSVResult, which by now holds any ArchiveTimeStamp results
		// needed for XAdES-A.
		SignatureTimeStampVerifier	oSTV = new SignatureTimeStampVerifier(oSignature,
															getConfiguration(),
															getValidationDate(),
															oSVResult);
		// Returns true for success or success with a warning. The verifier itself writes the
		// per-token results and any warning or failure status into oSVResult.
		return oSTV.verify();
	}
}
