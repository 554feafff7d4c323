/*
 * Extends an already signed XAdES signature, and the counter-signatures recorded in its generate
 * result, to the archive form by editing its qualifying properties in place. generateIndividual
 * hands off to extendSignatureToESA, which picks a path from the form code in the main verify
 * result. For forms 3, 4 and 9 it checks timing with isExtendESTCX and extends counter-signatures
 * depth-first. It then calls extendESTCXToESA, which refreshes the STS, rebuilds Complete*Refs,
 * CertificateValues and RevocationValues, and adds one ATS per configured TSA. For form 10,
 * isExtendESA gates extendESAToESA, which rewrites the current ATS tokens and appends a new ATS.
 * Failures are recorded as numeric codes on the result objects through setFailStatus or setReason,
 * and m_oCurrentDate serves as "now" for every date check.
 */
package jp.co.lorlalin.security.xades.generate.core;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;

import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.security.xades.config.XAdESTSAConfiguration;
import jp.co.lorlalin.security.xades.generate.XAdESGenerateException;
import jp.co.lorlalin.security.xades.result.CounterSignatureGenerateResult;
import jp.co.lorlalin.security.xades.result.CounterSignatureGenerateResultImpl;
import jp.co.lorlalin.security.xades.result.GenerateResultImpl;
import jp.co.lorlalin.security.xades.result.SignatureGenerateResult;
import jp.co.lorlalin.security.xades.result.SignatureGenerateResultImpl;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResultImpl;
import jp.co.lorlalin.security.xades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.xades.result.TimeStampTokenVerifyResultImpl;
import jp.co.lorlalin.security.xades.timestamp.XAdESTimeStampException;
import jp.co.lorlalin.security.xades.util.TSTokenUniqueKey;
import jp.co.lorlalin.security.xades.validate.IAbstractXAdESSignature;
import jp.co.lorlalin.security.xades.validate.XAdESCounterSignature;
import jp.co.lorlalin.security.xades.validate.XAdESCounterSignatureList;
import jp.co.lorlalin.security.xades.validate.XAdESEncapsulatedTimeStamp;
import jp.co.lorlalin.security.xades.validate.XAdESSignature;
import jp.co.lorlalin.security.xades.validate.XAdESTimeStamp;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLKeyInfo;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509CRL;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509Certificate;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLX509Data;
import jp.co.lorlalin.xml.security.xades.container.XMLCRLIdentifier;
import jp.co.lorlalin.xml.security.xades.container.XMLCRLRef;
import jp.co.lorlalin.xml.security.xades.container.XMLCRLRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLCRLValues;
import jp.co.lorlalin.xml.security.xades.container.XMLCertificateValues;
import jp.co.lorlalin.xml.security.xades.container.XMLCompleteCertificateRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLCompleteRevocationRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLEncapsulatedCRLValue;
import jp.co.lorlalin.xml.security.xades.container.XMLEncapsulatedX509Certificate;
import jp.co.lorlalin.xml.security.xades.container.XMLIssueTime;
import jp.co.lorlalin.xml.security.xades.container.XMLIssuer;
import jp.co.lorlalin.xml.security.xades.container.XMLNumber;
import jp.co.lorlalin.xml.security.xades.container.XMLOCSPValues;
import jp.co.lorlalin.xml.security.xades.container.XMLOtherCertificate;
import jp.co.lorlalin.xml.security.xades.container.XMLOtherValues;
import jp.co.lorlalin.xml.security.xades.container.XMLQualifyingProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLRevocationValues;

/**
 * XAdES-A電子署名生成を担当する。<br>
 */
public final class XAdESAGenerator extends AbstractGenerator {

	/** ファイナルロギングメッセージ用変数A001. */
	private static final String LOG_MSG_A001 = "XMLCertificateValuesの操作でエラーが発生しました";
	/** ファイナルロギングメッセージ用変数A002. */
	private static final String LOG_MSG_A002 = "証明書データ操作でエラーが発生しました";
	/** ファイナルロギングメッセージ用変数A003. */
	private static final String LOG_MSG_A003 = "XMLRevocationValuesの操作でエラーが発生しました";
	/** ファイナルロギングメッセージ用変数A004. */
	private static final String LOG_MSG_A004 = "CRLValues生成処理でエラーが発生しました";
	/** ファイナルロギングメッセージ用変数A005. */
	private static final String LOG_MSG_A005 = "ATS対象データ取得処理でエラーが発生しました";
	/** ファイナルロギングメッセージ用変数A006. */
	private static final String LOG_MSG_A006 = "更新対象ATS検証結果が設定されていません";
	/** ファイナルロギングメッセージ用変数A007. */
	private static final String LOG_MSG_A007 = "タイムスタンプトークン更新に失敗しました";
	/** ファイナルロギングメッセージ用変数A008. */
	private static final String LOG_MSG_A008 = "XMLCompleteCertificateRefsの操作でエラーが発生しました";
	/** ファイナルロギングメッセージ用変数A009. */
	private static final String LOG_MSG_A009 = "XMLCompleteRevocationRefsの操作でエラーが発生しました";
	/** ファイナルロギングメッセージ用変数A010. */
	private static final String LOG_MSG_A010 = "ASN.1データの解析に失敗しました";
	
	/** OID変換用定数 CRL番号. */
	private static final String OID_CRLNUMBER = "2.5.29.20";

	/** XAdES-A更新の現在日時. */
	private Calendar m_oCurrentDate = null;
	
	/** Return the generate mode.
	 * @return "XAdES-A"
	 */
	@Override
	public String getGenerateMode() {
		return "XAdES-A";
	}

	/**
	 * XAdES-A電子署名のタイムスタンプ属性にATSを追加する。
	 *
	 * @param oIXAdESSignature
	 *            対象電子署名
	 * @param bTSToken
	 *            生成されたタイムスタンプトークン
	 * @return ATSのURI
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合
	 * @throws XAdESCallingSequenceException
	 *             呼び出しシーケンスが異なる場合
	 */
	@Override
	protected String addTSTokenToXAdESSignature(
			final IAbstractXAdESSignature oIXAdESSignature,
			final byte[] bTSToken) throws XAdESParameterException,
			XAdESCallingSequenceException {

		// フォルト入口チェック
		checkParamXAdESSignature(oIXAdESSignature);
		// Both arguments are validated before the cast to XAdESSignature below, so a bad signature
		// or token surfaces as one of the declared exceptions rather than a cast error further
		// down.
		checkParamTSToken(bTSToken);

		// タイムスタンプ追加
		return ((XAdESSignature) oIXAdESSignature).addArchiveTimeStamp(bTSToken);
	}

	/**
	 * 全検証結果に対象タイムスタンプトークンの検証結果を関連付ける。
	 *
	 * @param oSVRes
	 *            XAdES-A電子署名の全検証結果
	 * @param oTSTokenVRes
	 *            対象タイムスタンプトークンの検証結果
	 * @throws XAdESParameterException
	 *             XAdES-A電子署名全検証結果がnullの場合 または、空のオブジェクトまたはサポート外のオブジェクトが指定された場合
	 */
	@Override
	protected void addTSTokenVerifyResultToSignatureVerifyResult(
			final SignatureVerifyResultImpl oSVRes,
			final TimeStampTokenVerifyResultImpl oTSTokenVRes)
			throws XAdESParameterException {

		// フォルト入口チェック
		checkParamSignatureVerifyResult(oSVRes);
		// The verify result is checked before the time-stamp result, and the append happens only
		// after both checks pass, so oSVRes never receives a null entry through this method.
		checkParamTimeStampTokenVerifyResult(oTSTokenVRes);

		// 対象ATS検証結果を追加
		oSVRes.addATSVerifyResult(oTSTokenVRes);
	}

	/**
	 * 個別延長仕様に従い、確定された署名を第４世代に延長する。
	 *
	 * @param nCSExtMode
	 *            副署延長モード
	 * @param oXAdESSignature
	 *            確定された電子署名(代表署名)
	 * @param oGenerateResult
	 *            延長処理結果格納先
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合
	 * @throws XAdESCallingSequenceException
	 *             呼び出しシーケンスが異なる場合
	 */
	@Override
	protected void generateIndividual(final int nCSExtMode,
			final XAdESSignature oXAdESSignature,
			final GenerateResultImpl oGenerateResult)
			throws XAdESParameterException, XAdESCallingSequenceException,
			XAdESGenerateException {

		// フォルト入口チェック
		checkParamCounterSignatureMode(nCSExtMode);
		checkParamGenerateResult(oGenerateResult);
		checkParamGenerateResult(oGenerateResult);
		checkParamCounterSignatureMode(nCSExtMode);
		checkParamGenerateResult(oGenerateResult);
		// The configuration sequence check runs after the argument checks and before any signature
		// or result object is changed, so a call made out of order leaves everything untouched.
		checkSequenceXAdESConfiguration();

		// Type 0 tells extendESTCXToESA to finish by adding a new ATS; any other value would stop
		// the chain after the certificate and revocation values are written.
		int nSigType = 0;

		// 第４世代AのXAdES-A電子署名生成
		extendSignatureToESA(nSigType, nCSExtMode, oXAdESSignature,
				oGenerateResult);
	}

	/**
	 * TS属性生成失敗時のモード経路を決定する。
	 *
	 * @return ATSトークン生成不可能モード
	 */
	@Override
	protected int getTSTokenFailureReason() {
		// Fixed code returned to the caller when an ATS token cannot be generated; the number is
		// specific to this generator's override.
		return SignatureGenerateResult.REASON_FAIL_GET_ATS;
	}

	/**
	 * TS属性検証失敗時のモード経路を決定する。
	 *
	 * @return ATSトークン検証不可能モード
	 */
	@Override
	protected int getTSTokenVerifyFailureReason() {
		// Fixed code returned when an ATS token cannot be verified, paired with the generation
		// code above.
		return SignatureGenerateResult.REASON_FAIL_VERIFY_TOKEN_BY_ATS;
	}

	/**
	 * 全体生成結果を判定する。（副署展開モード指定ありの場合の判定）
	 *
	 * @param nSigGenRes
	 *            署名延長結果(SignatureGenerateResultに設定）
	 * @param nAllVerifyResult
	 *            署名延長検証結果（SignatureVerifyResultに設定）
	 * @param nSuccessCount
	 *            生成成功数
	 * @param nFailureCount
	 *            生成失敗数
	 * @param nUnExecutionCount
	 *            非生成数
	 * @param fCSModeAll
	 *            副署展開モード <code>true</code> 副署展開全て <code>false</code> 副署展開可能
	 * @return 全体生成結果
	 * @see jp.co.lorlalin.security.xades.result.GenerationStatus
	 */
	@Override
	protected int judgeAllGenerateResultWithCS(final int nSigGenRes,
			final int nAllVerifyResult, final int nSuccessCount,
			final int nFailureCount, final int nUnExecutionCount,
			final boolean fCSModeAll) {
		// Defaults to 2; only the clean case below or one of the two delegates produces a
		// different value.
		int nAllStatus = RESULT_WARNING;

		// Full success needs a main extension result of 0, an overall verify result other than 1,
		// and no failed or unexecuted counter-signatures; the success count is not consulted.
		// Example: 0, 0, 3, 0, 0 gives 0, while the same values with one failure go to a delegate.
		if ((nSigGenRes == GEN_STATUS_SUCCESS)
				&& (nAllVerifyResult != VRY_STATUS_MOD)
				&& (nFailureCount == 0) && (nUnExecutionCount == 0)) {
			nAllStatus = RESULT_SUCCESS;
		} else {
			// fCSModeAll chooses the delegate. The ByAll variant returns 1 whenever the main
			// result is non-zero, and 2 otherwise. The ByPossible variant returns 1 only for a
			// main result of 3 together with a verify result of 1, and 2 otherwise.
			if (fCSModeAll) {
				// 副署展開指定（全て）
				nAllStatus = judgeAllGenerateResultWithCSByAll(nSigGenRes,
						nAllVerifyResult, nSuccessCount, nFailureCount,
						nUnExecutionCount);
			} else {
				// 副署展開指定（可能である場合、可能な範囲まで）
				nAllStatus = judgeAllGenerateResultWithCSByPossible(
						nSigGenRes, nAllVerifyResult, nSuccessCount,
						nFailureCount, nUnExecutionCount);
			}
		}

		return nAllStatus;
	}

	/**
	 * ESAからESAへの再延長を行う。
	 *
	 * @param oXAdESSignature
	 *            確定された署名(代表署名)
	 * @param oSGRes
	 *            生成結果
	 * @return 延長結果
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合
	 * @throws XAdESCallingSequenceException
	 *             順番違反
	 */
	boolean extendESAToESA(final XAdESSignature oXAdESSignature,
			final SignatureGenerateResultImpl oSGRes)
			throws XAdESParameterException, XAdESCallingSequenceException {

		// フォルト入口チェック
		checkParamXAdESSignature(oXAdESSignature);
		checkParamSignatureGenerateResult(oSGRes);
		// Arguments and call sequence are validated before the existing ATS tokens are touched.
		checkSequenceXAdESConfiguration();

		// ATS更新
		boolean fResult = updateATS(UPDATE_TYPE_CERTIFICATE | UPDATE_TYPE_CRL, oXAdESSignature, oSGRes);
		// A new ATS is appended only after every current token has been rewritten with update
		// cause 17. If updateATS stops midway, tokens handled before the stop remain rewritten and
		// no new ATS is added.
		if (fResult) {
			// ATS追加
			fResult = setupATS(oXAdESSignature, oSGRes);
		}

		// 結果を返却
		return fResult;
	}

	/**
	 * ESCからESAへ延長を行う。<br>
	 *
	 * @param nType
	 *            全体署名のタイムスタンプ属性生成モード
	 * @param oXAdESSignature
	 *            確定された署名(代表署名)
	 * @param oSGRes
	 *            生成結果
	 * @return 延長結果
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合
	 * @throws XAdESCallingSequenceException
	 *             順番違反
	 */
	boolean extendESCToESA(final int nType, final XAdESSignature oXAdESSignature,
			final SignatureGenerateResultImpl oSGRes) throws XAdESParameterException, XAdESCallingSequenceException {

		// Form code 4 makes extendESTCXToESA remove the existing CompleteCertificateRefs and
		// CompleteRevocationRefs before they are rebuilt.
		return extendESTCXToESA(SignatureVerifyResult.FORM_ES_C, nType, oXAdESSignature,
				oSGRes);
	}

	/**
	 * ESTからESAへ延長を行う。<br>
	 *
	 * @param nType
	 *            全体署名のタイムスタンプ属性生成モード
	 * @param oXAdESSignature
	 *            確定された署名(代表署名)
	 * @param oSGRes
	 *            生成結果
	 * @return 延長結果
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合
	 * @throws XAdESCallingSequenceException
	 *             順番違反
	 */
	boolean extendESTToESA(final int nType, final XAdESSignature oXAdESSignature,
			final SignatureGenerateResultImpl oSGRes) throws XAdESParameterException, XAdESCallingSequenceException {

		// Form code 3 skips the removal step in extendESTCXToESA, because only 4 and 9 trigger it;
		// everything else is handled the same as for 4 and 9.
		return extendESTCXToESA(SignatureVerifyResult.FORM_ES_T, nType, oXAdESSignature,
				oSGRes);
	}

	/**
	 * ESXからESAへ延長を行う。<br>
	 *
	 * @param nType
	 *            全体署名のタイムスタンプ属性生成モード
	 * @param oXAdESSignature
	 *            確定された署名(代表署名)
	 * @param oSGRes
	 *            生成結果
	 * @return 延長結果
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合
	 * @throws XAdESCallingSequenceException
	 *             順番違反
	 */
	boolean extendESXToESA(final int nType, final XAdESSignature oXAdESSignature,
			final SignatureGenerateResultImpl oSGRes) throws XAdESParameterException, XAdESCallingSequenceException {

		// Form code 9, like 4, drops the existing Complete*Refs before they are regenerated.
		return extendESTCXToESA(SignatureVerifyResult.FORM_ES_X_LONG, nType, oXAdESSignature,
				oSGRes);
	}

	/**
	 * Set the value of m_oCurrentDate. <br>
	 *
	 * @param oCurrentDate
	 *            the value of m_oCurrentDate
	 */
	void setCurrentDate(final Calendar oCurrentDate) {
		// The Calendar is kept by reference, and isExtendESA and isExtendESTCX read it as the
		// current time, so later changes to the passed object affect those checks. Passing null
		// makes getCurrentDate use the live clock again.
		m_oCurrentDate = oCurrentDate; 
	}

	/**
	 * EncapsulatedX509Certificateを生成し、XMLCertificateValuesに追加する。 <br>
	 * X.509証明書が不正な場合はCertificateEncodingExceptionが発生する。 <br>
	 *
	 * @param oXMLValues
	 *            更新対象のXMLCertificateValues.
	 * @param oCertificate
	 *            追加したいX.509証明書.
	 * @throws CertificateEncodingException
	 *             X.509証明書が不正な場合.
	 * @throws XMLSecurityException
	 *             XMLCertificateValuesの処理に失敗した場合.
	 */
	private void appendEncapsulatedX509Certificate(
			final XMLCertificateValues oXMLValues,
			final X509Certificate oCertificate)
			throws CertificateEncodingException, XMLSecurityException {

		XMLEncapsulatedX509Certificate oXMLEncapX509Certificate = null;
		// An X.509 certificate that cannot be encoded throws CertificateEncodingException here.
		// setupCertificateValues catches it as a CertificateException and records code REASON_FAIL_GENERATE_CERTIFICATE_VALUES_BY_CERTIFICATE.
		oXMLEncapX509Certificate = new XMLEncapsulatedX509Certificate(
				oXMLValues, oCertificate);
		// The new element is added explicitly to the values list once it has been built against
		// that same list.
		oXMLValues.addEncapsulatedX509Certificate(oXMLEncapX509Certificate);
	}

	/**
	 * 全ての副署生成結果（子副署を含む）に生成結果"成功"と言う情報を設定する。 <br>
	 * ステータス以外の情報は変更しない。
	 *
	 * @param oGenerateResult
	 *            延長処理結果格納先
	 * @throws XAdESParameterException
	 *             ステータスが設定できなかった場合
	 */
	private void changeAllCounterSignatureGenarateResultStatusToSuccess(
			final GenerateResultImpl oGenerateResult)
			throws XAdESParameterException {

		CounterSignatureGenerateResult oCSGenRes = null;
		// Only two levels are visited: each top-level counter-signature result and its direct
		// children. Results nested deeper keep whatever status they had.
		int nCSCount = oGenerateResult.countCounterSignatureGenerateResult();

		for (int i = 0; i < nCSCount; i++) {
			// 副署情報の取得
			oCSGenRes = oGenerateResult.getCounterSignatureGenerateResult(i);
			// Only the status is written, as 0, through the Impl cast; id, verify result and
			// children are not modified.
			setStatusSuccessToCounterSignatureGenerateResult(oCSGenRes);

			// 子副署の取得
			int nChildCount = oCSGenRes.countChildCounterSignatureGenerateResult();
			for (int j = 0; j < nChildCount; j++) {
				// 子副署の副署情報の取得
				setStatusSuccessToCounterSignatureGenerateResult(
						oCSGenRes.getChildCounterSignatureGenerateResult(j));
			}
		}
	}

	/**
	 * 証明書値のバイト列から証明書を生成し、指定された証明書と比較する。 <br>
	 *
	 * @param oSrcCertificate
	 *            比較する証明書.
	 * @param bDustCertificateValue
	 *            比較対象の証明書値
	 * @return 一致する場合はtrue
	 * @throws CertificateException
	 *             証明書のインスタンス生成に失敗した場合.
	 */
	private boolean compareCertificate(final Certificate oSrcCertificate,
			final byte[] bDustCertificateValue) throws CertificateException {

		ByteArrayInputStream bis = new ByteArrayInputStream(
				bDustCertificateValue);
		// A fresh X.509 factory parses the stored bytes. Bytes that are not a certificate throw
		// CertificateException instead of producing false, which aborts the whole KeyInfo search.
		Certificate oDustCertificate = getCertificateFactory()
				.generateCertificate(bis);
		// Certificate.equals compares encoded forms, so a match means the embedded bytes are the
		// same DER encoding as oSrcCertificate, whatever object each came from.
		return oSrcCertificate.equals(oDustCertificate);
	}

	/**
	 * CRLを比較する。<br>
	 *
	 * @param oSrcCRL
	 *            比較元CRL
	 * @param bDustCRLValue
	 *            新規CRL
	 * @return 一致:<code>true</code>
	 *         不一致：<code>false</code>
	 * @throws CertificateException
	 *             CRL取得失敗
	 * @throws CRLException
	 *             CRL不正
	 */
	private boolean compareCRL(final CRL oSrcCRL, final byte[] bDustCRLValue)
			throws CertificateException, CRLException {
		ByteArrayInputStream bis = new ByteArrayInputStream(bDustCRLValue);
		// The stored value is parsed as a CRL by a new X.509 factory; malformed bytes throw
		// CRLException out of the comparison.
		CRL oDustCRL = getCertificateFactory().generateCRL(bis);

		// X509CRL equality compares encoded forms, so two separately loaded copies of the same CRL
		// compare equal.
		return oSrcCRL.equals(oDustCRL);

	}

	/**
	 * 副署延長を行う。<br>
	 *
	 * @param nCSExtMode
	 *            副署延長モード
	 * @param oIXAdESSignature
	 *            副署対象電子署名
	 * @param oCSGRes
	 *            対応する結果情報
	 * @return 副署延長結果
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合
	 * @throws XAdESCallingSequenceException
	 *             順番違反
	 */
	private boolean extendCounterSignature(final int nCSExtMode,
			final IAbstractXAdESSignature oIXAdESSignature,
			final CounterSignatureGenerateResult oCSGRes)
			throws XAdESParameterException, XAdESCallingSequenceException {

		boolean fResult = true;
		CounterSignatureGenerateResultImpl oChildSGRes = null;

		SignatureGenerateResultImpl oSGRes = ((SignatureGenerateResultImpl) oCSGRes);
		// Verify status 3 blocks the whole subtree. Failure code REASON_FAIL_VERIFY_SIGNATURE is recorded on this result and
		// none of its children are visited or changed.
		if (oSGRes.getSignatureVerifyResult().getStatus() == SignatureVerifyResult.STATUS_FAILURE) {
			// 親副署の延長が失敗である場合にはそのステータスを設定して
			// その副署の子以下は展開しない
			setFailStatus(oSGRes, SignatureGenerateResult.REASON_FAIL_VERIFY_SIGNATURE);
			return false;
		}

		// Forms 3, 4 and 9 are the same codes that extendESTToESA, extendESCToESA and
		// extendESXToESA pass, and all three share one path here.
		int nForm = oCSGRes.getSignatureVerifyResult().getXAdESForm();
		switch (nForm) {
		case SignatureVerifyResult.FORM_ES_T:// 第2世代
		case SignatureVerifyResult.FORM_ES_C:// 第2世代
		case SignatureVerifyResult.FORM_ES_X_LONG:// 第2世代

			// 子副署が存在する場合には再帰呼び出し
			int nChild = oCSGRes.countChildCounterSignatureGenerateResult();
			// Children are extended before their parent, depth-first, so the parent's values and
			// refs are rebuilt after the children's elements have changed.
			if (nChild != 0) {
				// 子副署がある場合
				XAdESCounterSignatureList oChilds = oIXAdESSignature
						.getCounterSignatureList();
				IAbstractXAdESSignature oIChild = null;
				for (int i = 0; i < nChild; i++) {
					oChildSGRes = ((CounterSignatureGenerateResultImpl) oCSGRes
							.getChildCounterSignatureGenerateResult(i));
					// The child element is found by the id stored in the child result, so the
					// result tree and the counter-signature list must carry matching ids.
					oIChild = oChilds.getXAdESCounterSignature(oChildSGRes
							.getId());

					// 以降は同じ処理を行う
					fResult = extendCounterSignature(nCSExtMode, oIChild,
							oChildSGRes);
					// In mode 1 the first child that fails aborts its remaining siblings and the
					// parent. In other modes the loop goes on, and the parent is then extended
					// below regardless of the children's outcomes.
					if (!fResult && nCSExtMode == CS_ALL) {
						// 副署延長モードが可能性ありの場合で親副署が継続不能になった場合には以降の処理はしない
						return fResult;
					}
				}
			}
			// The parent's own outcome replaces any child outcome held in fResult, so the parent's
			// result is what is returned.
			fResult = extendESTCXToESA(nForm, nCSExtMode, oIXAdESSignature, oSGRes);

			break;
		// A counter-signature already in form 10 is not re-extended; failure code REASON_FAIL_COUNTER_SIGNATURE_WITH_ATS is recorded
		// and false is returned.
		case SignatureVerifyResult.FORM_ES_A:// 第4世代
			// 但し、副署の場合には単純には展開されず、展開失敗となる
			setFailStatus(oSGRes, SignatureGenerateResult.REASON_FAIL_COUNTER_SIGNATURE_WITH_ATS);
			fResult = false;
			break;
		default:
			// Any form other than 3, 4, 9 or 10 is rejected with failure code REASON_FAIL_UNSUPPORTED_SIGNATURE_FORMAT.
			setFailStatus(oSGRes, SignatureGenerateResult.REASON_FAIL_UNSUPPORTED_SIGNATURE_FORMAT);
			fResult = false;
			break;
		}

		return fResult;
	}

	/**
	 * EST,ESC,ESXからESAへの生成処理。<br>
	 *
	 * @param nForm
	 *            元の署名形式
	 * @param nType
	 *            全体署名のタイムスタンプ属性生成モード
	 * @param oIXAdESSignature
	 *            対象サイン
	 * @param oSGRes
	 *            生成結果
	 * @return 生成結果
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合
	 * @throws XAdESCallingSequenceException
	 *             順番違反
	 */
	private boolean extendESTCXToESA(final int nForm, final int nType,
			final IAbstractXAdESSignature oIXAdESSignature,
			final SignatureGenerateResultImpl oSGRes)
			throws XAdESParameterException, XAdESCallingSequenceException {

		// フォルト入口チェック
		checkParamXAdESSignature(oIXAdESSignature);
		checkParamSignatureGenerateResult(oSGRes);
		// The sequence check repeats here because the counter-signature path reaches this method
		// without going through generateIndividual.
		checkSequenceXAdESConfiguration();

		boolean fResult = false;

		// 更新時タイムスタンプの更新
		fResult = updateSTSAll(oIXAdESSignature, oSGRes);

		// 形式がC,Xである場合にはCompleteRefsを一度削除する
		if ((nForm == SignatureVerifyResult.FORM_ES_C || nForm == SignatureVerifyResult.FORM_ES_X_LONG) && fResult) {
			// Refs are removed only after the STS update succeeded, and only for forms 4 and 9;
			// form 3 keeps whatever it has.
			fResult = removeCompleteRefs(oIXAdESSignature);
		}

		// Complete*Refs are rebuilt only when the configuration asks for them. With that setting
		// off, forms 4 and 9 end without refs because the step above already removed them.
		if (fResult && getConfig().isGenerateCompleteRefs()) {
			// Complete*Refsの設定
			fResult = setupCompleteRefs(oIXAdESSignature, oSGRes);
		}

		// Certificate and revocation values are written after the refs, so setupATS below reads
		// its hash input from the signature with all these elements in place.
		if (fResult) {
			// Xバリューの設定
			fResult = setupXValues(oIXAdESSignature, oSGRes);
		}

		if (fResult) {
			// Only type 0 appends an ATS; generateIndividual always passes 0, so the main
			// signature path always ends with one.
			if (nType == 0) {
				// ATS追加
				fResult = setupATS((XAdESSignature) oIXAdESSignature, oSGRes);
			}
		}
		// A false from any step skips the rest; the step that failed has already recorded its code
		// in oSGRes.
		return fResult;
	}

	/**
	 * 個別延長仕様による第4世代への延長を行う。
	 *
	 * @param nType
	 *            全体署名のタイムスタンプ属性生成モード
	 * @param oXAdESSignature
	 *            確定された電子署名(代表署名)
	 * @param nCSExtMode
	 *            副署延長モード
	 * @param oGenerateResult
	 *            延長処理結果格納先
	 * @return 生成結果(次世代へ延長できれば<code>true</code>)
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合
	 * @throws XAdESCallingSequenceException
	 *             呼び出しシーケンスが異なる場合
	 */
	private boolean extendSignatureToESA(final int nType,
			final int nCSExtMode, final XAdESSignature oXAdESSignature,
			final GenerateResultImpl oGenerateResult)
			throws XAdESParameterException, XAdESCallingSequenceException {

		boolean fResult = true;
		SignatureGenerateResultImpl oSigGenRes = null;
		CounterSignatureGenerateResult oCSGenRes = null;

		// 代表署名情報の取得
		oSigGenRes = (SignatureGenerateResultImpl) oGenerateResult
				.getSignatureGenerateResult();
		// The main result and its verify result are both validated before the status test below
		// reads them.
		checkParamSignatureGenerateResult(oSigGenRes);
		SignatureVerifyResult oSigVerifyRes = oSigGenRes
				.getSignatureVerifyResult();
		checkParamSignatureVerifyResult(oSigVerifyRes);
		// Verify status 3 on the main signature stops everything. Code REASON_FAIL_VERIFY_SIGNATURE is recorded, and
		// counter-signature results and the document are left unchanged.
		if (oSigVerifyRes.getStatus() == SignatureVerifyResult.STATUS_FAILURE) {
			// 親情報が失敗の場合には延長できない
			setFailStatus(oSigGenRes, SignatureGenerateResult.REASON_FAIL_VERIFY_SIGNATURE);
			return false;
		}

		// 延長可能日時の取得
		Calendar oEarliestDate = oGenerateResult.getEarliestInvalidationDate();

		// 形式ごとによって処理が異なる
		int nForm = oSigVerifyRes.getXAdESForm();
		// The earliest invalidation date across the whole result is the reference point for the
		// start and end day offsets in both timing checks.
		switch (nForm) {
		case SignatureVerifyResult.FORM_ES_T:// 第2世代
		case SignatureVerifyResult.FORM_ES_C:// 第2世代
		case SignatureVerifyResult.FORM_ES_X_LONG:// 第2世代
			// When the timing check says not yet, nothing is changed and fResult stays true;
			// isExtendESTCX has already stored the reason or failure code on oSigGenRes.
			if (isExtendESTCX(oEarliestDate, oSigVerifyRes, oSigGenRes)) {
				// 延長可能な場合のみ処理を行う
				// 副署の延長処理
				int nCSCount = oGenerateResult
						.countCounterSignatureGenerateResult();
				XAdESCounterSignatureList oCSList = oXAdESSignature
						.getCounterSignatureList();
				XAdESCounterSignature oXAdESCounterSig = null;

				// Each counter-signature result is paired with its element by id and extended
				// together with its children, in the order of the result list.
				for (int i = 0; i < nCSCount; i++) {
					// 副署(ID)の検証結果の取得
					oCSGenRes = oGenerateResult
							.getCounterSignatureGenerateResult(i);// 副署の検証結果
					oXAdESCounterSig = oCSList.getXAdESCounterSignature(oCSGenRes
							.getId());// 副署のオブジェクトの取得

					fResult = extendCounterSignature(nCSExtMode, oXAdESCounterSig,
							oCSGenRes);
					// Mode 1 stops at the first counter-signature that cannot continue, so the
					// main signature is left as it was.
					if (!fResult && nCSExtMode == CS_ALL) {
						// 副署延長モードが可能性ありの場合で親副署が継続不能になった場合には以降の処理はしない
						return fResult;
					}
				}

				// 最後の副署が延長に成功した場合、または副署延長モードが2の場合に代表署名を処理する
				if (fResult
						|| (nCSExtMode == CS_POSSIBLE)) {
					// fResult holds only the last counter-signature's outcome. Example: in mode 0
					// with two counter-signatures where only the first fails, the main signature
					// is still extended. With no counter-signatures fResult is still true, so the
					// main signature is always processed.
					fResult = extendESTCXToESA(nForm, nType, oXAdESSignature,
							oSigGenRes);
				}
			}
			break;
		case SignatureVerifyResult.FORM_ES_A:// 第4世代
			// Counter-signatures are not walked in this branch. After the ATS re-extension, every
			// counter-signature result and its direct children are set to status 0, whatever
			// extendESAToESA returned.
			if (isExtendESA(oEarliestDate, oSigVerifyRes, oSigGenRes)) {
				// 延長可能な場合のみ処理を行う
				fResult = extendESAToESA(oXAdESSignature, oSigGenRes);
				// 副署の全ステータスを成功に書き換える
				changeAllCounterSignatureGenarateResultStatusToSuccess(oGenerateResult);
			}
			break;
		default:
			// An unexpected form on the main signature is recorded as code REASON_FAIL_UNSUPPORTED_SIGNATURE_FORMAT and nothing is
			// extended.
			setFailStatus(oSigGenRes, SignatureGenerateResult.REASON_FAIL_UNSUPPORTED_SIGNATURE_FORMAT);
			fResult = false;
			break;
		}

		return fResult;
	}

	/**
	 * 新しいcalendarを生成し、指定した日付をそのcalendarに指定する。 <br>
	 *
	 * @param oInitialize
	 *            calendarに設定する日付
	 * @return 生成し、日付を設定したcalendar
	 */
	private Calendar generateCalendar(final Date oInitialize) {

		Calendar oNewInstance = Calendar.getInstance();
		oNewInstance.setTime(oInitialize);
		// Only the instant matters here; the default zone and locale of Calendar.getInstance do
		// not affect the before comparisons this result is used in.
		return oNewInstance;
	}

	/**
	 * XMLCRLIdentifierを生成する。 <br>
	 *
	 * @param oXMLQProperties
	 *            XMLQualifyingProperties.
	 * @param oX509CRL
	 *            作成対象のX509CRL.
	 * @return 生成したXMLCRLIdentifier.
	 * @throws XMLSecurityException
	 *             XMLSecurityコンポーネントのAPI呼び出しで発生した例.
	 * @throws XAdESParameterException
	 *             引数チェックで例外が発生した場合.
	 */
	private XMLCRLIdentifier generateCRLId(
			final XMLQualifyingProperties oXMLQProperties,
			final X509CRL oX509CRL) throws XMLSecurityException,
			XAdESParameterException {

		XMLCRLIdentifier oXMLCRLId = null;
		Calendar oCalendar = Calendar.getInstance();
		oCalendar.setTime(oX509CRL.getThisUpdate());
		// IssueTime is the CRL's thisUpdate, not the time the extension runs.
		XMLIssueTime oXMLIssueTime = new XMLIssueTime(oXMLQProperties,
				oCalendar);
		// The issuer name is whatever getIssuerDN().getName() returns for this CRL object.
		XMLIssuer oXMLIssuer = new XMLIssuer(oXMLQProperties, oX509CRL
				.getIssuerDN().getName());
		oXMLCRLId = new XMLCRLIdentifier(oXMLQProperties, oXMLIssuer,
				oXMLIssueTime);
		// CRL番号の取得
		byte[] bCRLNumber = getIntegerBytes(oX509CRL.getExtensionValue(OID_CRLNUMBER));
		// getExtensionValue returns null when the CRL has no number extension, and getIntegerBytes
		// passes that null through, so Number is simply omitted. BigInteger reads the bytes as
		// signed big-endian: {0x00, 0xFF} gives 255 and {0xFF} gives -1.
		if (bCRLNumber != null) {
			// CRL番号が存在する場合のみ設定
			oXMLCRLId
					.setNumber(new XMLNumber(oXMLQProperties, new BigInteger(
							bCRLNumber)));
		}
		return oXMLCRLId;
	}

	/**
	 * 署名検証結果から XMLCompleteRevocationRefs.CRLRef を生成する。 <br>
	 *
	 * CRLのDigestとCRL発行者を生成し、格納する。<br>
	 * CRLが存在しない場合はnullが返却される。 <br>
	 *
	 * @param oXMLQProperties
	 *            XMLQualifyingProperties.
	 * @param oSVRes
	 *            対象の署名検証結果.
	 * @return 生成したXMLCRLRefs.
	 * @throws XMLSecurityException
	 *             XMLSecurityコンポーネントのAPI呼び出しで発生した例外.
	 * @throws XAdESParameterException
	 *             引数チェックで例外が発生した場合.
	 * @throws CRLException
	 *             CRLが不正な場合.
	 * @throws NoSuchAlgorithmException
	 *             CRLのダイジェスト生成に失敗した場合.
	 * @throws NoSuchProviderException
	 *             CRLのダイジェスト生成に失敗した場合.
	 */
	private XMLCRLRefs generateCRLRefs(
			final XMLQualifyingProperties oXMLQProperties,
			final SignatureVerifyResult oSVRes) throws XMLSecurityException,
			XAdESParameterException, CRLException, NoSuchAlgorithmException,
			NoSuchProviderException {

		int nCRLCount = oSVRes.countCRL();
		// Zero CRLs returns null, which setupRevocationRefs treats as nothing to write rather than
		// as an error.
		if (nCRLCount > 0) {
			// CRLが存在する場合のみ処理を行う
			XMLCRLRef[] aCRLRef = new XMLCRLRef[nCRLCount];
			X509CRL oX509CRL = null;
			XMLCRLIdentifier oXMLCRLId = null;

			for (int i = 0; i < nCRLCount; i++) {
				// Each entry is cast to X509CRL, and aCRLRef keeps verify-result order, so
				// aCRLRef[i] describes getCRL(i).
				oX509CRL = (X509CRL) oSVRes.getCRL(i);
				// CRLIdentifierの生成
				oXMLCRLId = generateCRLId(oXMLQProperties, oX509CRL);
				// CRLRefを生成。
				aCRLRef[i] = new XMLCRLRef(oXMLQProperties, oX509CRL);
				// The identifier is attached after the ref is built from the CRL. A malformed
				// number extension makes generateCRLId throw XAdESParameterException, which
				// setupRevocationRefs does not catch.
				aCRLRef[i].setCRLIdentifier(oXMLCRLId);
			}
			return new XMLCRLRefs(oXMLQProperties, aCRLRef);
		}
		return null;
	}

	/**
	 * EncapsulatedCRLValueを生成する。 <br>
	 *
	 * @param oXMLRevVals
	 *            XMLRevocationValues.
	 * @param oCRL
	 *            追加するX509CRL.
	 * @return 生成したXMLEncapsulatedCRLValue.
	 * @throws CRLException
	 *             CRLの取得に失敗した場合.
	 * @throws XMLSecurityException
	 *             XMLSecurityコンポーネントのAPI呼び出しで発生した例.
	 */
	private XMLEncapsulatedCRLValue generateXMLEncapsulatedCRLValue(
			final XMLRevocationValues oXMLRevVals, final X509CRL oCRL)
			throws CRLException, XMLSecurityException {

		// Separated out so that CRL encoding errors reach setupCRLValues as CRLException.
		return new XMLEncapsulatedCRLValue(oXMLRevVals, oCRL);
	}

	/**
	 * 最新世代のATS検証結果から、生成時刻が指定した日時に一致する ATS検証結果を取得する。 <br>
	 *
	 * @param oSigVerifyRes
	 *            対象の署名検証結果.
	 * @param oValidationDate
	 *            取得したいエントリの日時.
	 * @return 該当するATS検証結果.該当するエントリが無い場合はnull.
	 */
	private TimeStampTokenVerifyResult getATSVerifyResultByValidationDate(
			final SignatureVerifyResult oSigVerifyRes,
			final Calendar oValidationDate) {

		SignatureVerifyResultImpl oSVRImpl = (SignatureVerifyResultImpl) oSigVerifyRes;
		// Only the latest ATS generation is searched; results from older generations never match.
		TimeStampTokenVerifyResult[] oTSTokenResults = oSVRImpl
				.getCurrentATSVerifyResults();
		TimeStampTokenVerifyResult oTSTokenResult = null;

		int nCurrentATSResultCount = oTSTokenResults.length;
		for (int i = 0; i < nCurrentATSResultCount; i++) {
			// 生成時刻を検証結果のvalidationDateと照合
			if (oValidationDate.compareTo(oTSTokenResults[i].getGenTime()) == 0) {
				oTSTokenResult = oTSTokenResults[i];
				break;
			}
		}

		return oTSTokenResult;
	}

	/**
	 * CertificateFactoryの生成.
	 *
	 * @return 生成済みオブジェクト.
	 * @throws CertificateException
	 *             CertificateFactoryの生成に失敗した場合.
	 */
	private CertificateFactory getCertificateFactory()
			throws CertificateException {

		// A new X.509 factory is obtained on every call; nothing is cached in the generator, so
		// each comparison pays for the lookup.
		return CertificateFactory.getInstance("X.509");
	}

	/**
	 * Return the currentDate. <br>
	 *
	 * @return Calendar
	 */
	private Calendar getCurrentDate() {

		// 未指定の時
		if (m_oCurrentDate == null) {
			// Without setCurrentDate each call reads the clock afresh, so two checks in one run
			// can see slightly different times.
			return Calendar.getInstance();
		}

		return m_oCurrentDate;
	}

	/**
	 * 数値を表すASN.1で定義されたデータを元に数値を表す符号を含むバイト列を算出する。
	 *
	 * @param bCRLNumberWithTag
	 *            元データ
	 * @return 算出された数値
	 * @throws XAdESParameterException
	 *             解析に失敗 元データ不正
	 */
	private byte[] getIntegerBytes(final byte[] bCRLNumberWithTag)
			throws XAdESParameterException {

		byte[] bCRLNumber = (byte[]) null;

		try {
			// A null input, as produced for a CRL without the number extension, returns null
			// without any decoding.
			if (bCRLNumberWithTag != null) {
				// ASN.1を解析
				ASN1DERDecoder oDecoder = new ASN1DERDecoder();
				// getExtensionValue returns the DER OCTET STRING that wraps the extension, so that
				// layer is unwrapped first and its content is then decoded as the INTEGER.
				ASN1OctetString oOctString = new ASN1OctetString(
						bCRLNumberWithTag, oDecoder);
				ASN1Integer oInteger = new ASN1Integer(oOctString.getBytes(),
						oDecoder);

				bCRLNumber = oInteger.getBytes();
			}
		} catch (ASN1DecodingException e) {
			// Any decoding error becomes XAdESParameterException with the ASN.1 error as its
			// cause; generateCRLId and setupRevocationRefs let it propagate.
			XAdESParameterException ee = new XAdESParameterException(
					LOG_MSG_A010);
			ee.initCause(e);
			throw ee;
		}

		return bCRLNumber;
	}

	/**
	 * 第3世代署名のST生成時刻をタイムスタンプトークン検証結果リストから取得する。 <br>
	 * 検証結果が正常なエントリのうち、最後に見つかったものの生成時刻を利用する。 <br>
	 *
	 * @param oSigVerifyRes
	 *            対象の署名検証結果.
	 * @return ST生成時刻.
	 * @throws XAdESParameterException
	 *             引数チェックで例外が発生した場合.
	 */
	private Calendar getSTSGenTimeByOldest(
			final SignatureVerifyResult oSigVerifyRes)
			throws XAdESParameterException {

		TimeStampTokenVerifyResult oTSTokenVerifyRes = null;
		Calendar oSTSGenTime = null;

		int nCount = oSigVerifyRes.countSTSVerifyResult();
		for (int i = 0; i < nCount || oSTSGenTime == null; i++) {
			oTSTokenVerifyRes = oSigVerifyRes.getSTSVerifyResult(i);

			// A result of VerifyResult.SUCCESS marks a usable entry, and each such entry replaces the genTime kept
			// from earlier ones, so the last usable entry in list order is returned.
			if (oTSTokenVerifyRes.getResult() == VerifyResult.SUCCESS) {
				// 検証結果が正常なエントリの生成時刻を採用する
				oSTSGenTime = oTSTokenVerifyRes.getGenTime();
			}
		}

		return oSTSGenTime;
	}

	/**
	 * 最新の世代(利用されている世代)のATS検証結果からvalidationDateを取得する。
	 * 但し、ATSはまだ１個も無くてタイムスタンプトークンのみが存在する場合にはタイムスタンプトークン検証結果から取得する。
	 *
	 * @param oSigVerifyRes
	 *            対象の署名検証結果.
	 * @return validationDate
	 * @throws XAdESParameterException
	 *             引数チェックで例外が発生した場合.
	 */
	private Calendar getValidationDateByLast(
			final SignatureVerifyResult oSigVerifyRes)
			throws XAdESParameterException {

		Calendar oValidationDate = null;// 戻り値を初期化

		int nATSGeneration = ((SignatureVerifyResultImpl) oSigVerifyRes)
				.getCurrentATSGeneration();
		// Generation 1 is treated as the state with no ATS. Any other value is matched against
		// each ATS result's generation, and the first match supplies the validation date.
		if (nATSGeneration != 1) {
			// ATSが１つでもあるということ
			int nATSCount = oSigVerifyRes.countATSVerifyResult();
			int nGeneration = 0;
			// 現在のATS世代に一致するATS検証結果を検索する
			for (int i = 0; i < nATSCount; i++) {
				nGeneration = oSigVerifyRes.getATSVerifyResult(i)
						.getGeneration();
				if (nGeneration == nATSGeneration) {
					oValidationDate = oSigVerifyRes.getATSVerifyResult(i)
							.getValidationDate();
					break;
				}
			}
		} else {
			// ATSはまだ無いがタイムスタンプトークンは存在する状態である
			oValidationDate = oSigVerifyRes.getSTSVerifyResult(0)
					.getValidationDate();
		}

		// Null is returned when no ATS result carries the current generation, and isExtendESA
		// passes it straight on to the genTime lookup.
		return oValidationDate;
	}

	/**
	 * ATSの生成時刻と、CRLのthisUpdateの大小関係をチェックする。 <br>
	 * CRL発行日時 < ATS生成時刻 ならば true
	 *
	 * @param oATSGenTime
	 *            ATS生成時刻
	 * @param oCRL
	 *            CRL
	 * @return CRL発行日時の方が早ければtrue
	 */
	private boolean isATSCRLThisUpdateBeforeATSGenTime(
			final Calendar oATSGenTime, final X509CRL oCRL) {

		Calendar oCRLThisUpdate = generateCalendar(oCRL.getThisUpdate());

		// The test is strictly before. A CRL whose thisUpdate equals the ATS genTime is false here
		// and also false in the reverse check, so it passes neither test.
		return oCRLThisUpdate.before(oATSGenTime);
	}

	/**
	 * ATSの生成時刻と、CRLのthisUpdateの大小関係をチェックする。 <br>
	 * ATS生成時刻 < CRL発行日時 ならば true
	 *
	 * @param oATSGenTime
	 *            ATS生成時刻
	 * @param oCRL
	 *            CRL
	 * @return ATSの生成時刻の方が早ければtrue
	 */
	private boolean isATSGenTimeBeforeATSCRLThisUpdate(
			final Calendar oATSGenTime, final X509CRL oCRL) {

		Calendar oCRLThisUpdate = generateCalendar(oCRL.getThisUpdate());

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().log(Level.FINER,
					"CRLThisUpdate = " + oCRLThisUpdate.getTime().toString());
			getLogger().log(Level.FINER,
					"ATSGenTime = " + oATSGenTime.getTime().toString());
		}
		// Strictly before as well; the FINER log lines above let both instants be compared when
		// the result looks unexpected.
		return oATSGenTime.before(oCRLThisUpdate);
	}

	/**
	 * CRLの有効期限の終端と、基準日時を終了オフセットだけ遡った日付の大小関係をチェックする。 <br>
	 * 基準日時からオフセットだけ減算した日付 < CRL有効終端日 ならば true
	 *
	 * @param oEarliestDate
	 *            基準日時
	 * @param nEndOffset
	 *            延長終了オフセット
	 * @param oCRL
	 *            CRL
	 * @return 基準日時からオフセットだけ減算した日付の方が早ければtrue
	 */
	private boolean isEndDateBeforeATSCRLNextUpdate(
			final Calendar oEarliestDate, final int nEndOffset,
			final X509CRL oCRL) {

		Calendar oExtendEndData = Calendar.getInstance();
		oExtendEndData.setTime(oEarliestDate.getTime());
		oExtendEndData.add(Calendar.DAY_OF_MONTH, -(nEndOffset));
		// Example: earliest date D with end offset 10 gives D minus 10 days, and the result is
		// true only if the CRL's nextUpdate is later than that point. Calendar.add with
		// DAY_OF_MONTH rolls over months and years as needed.
		return oExtendEndData.before(generateCalendar(oCRL.getNextUpdate()));
	}

	/**
	 * XMLKeyInfo要素内にすでに指定された証明書があるかをチェックする。 <br>
	 *
	 * @param oXMLKeyInfo
	 *            更新対象のXMLKeyInfo.
	 * @param oCertificate
	 *            チェックしたい証明書.
	 * @return 一致するデータが存在する場合はtrue.
	 * @throws CertificateException
	 *             証明書の生成に失敗した場合.
	 */
	private boolean isExistCertificateInXMLKeyInfo(
			final XMLKeyInfo oXMLKeyInfo, final Certificate oCertificate)
			throws CertificateException {

		int nX509DataCount = 0;
		boolean fMatching = false;

		nX509DataCount = oXMLKeyInfo.getX509DataLength();
		// X509Dataの数だけループ。
		for (int i = 0; i < nX509DataCount; i++) {
			XMLX509Data oXMLX509Data = oXMLKeyInfo.getX509Data(i);
			int nX509CertificateCount = oXMLX509Data.getX509CertificateLength();

			// Every embedded certificate in every X509Data is parsed and compared, and the first
			// match ends both loops. An unparsable entry throws rather than being skipped.
			for (int j = 0; j < nX509CertificateCount; j++) {
				XMLX509Certificate oXMLX509Certificate = oXMLX509Data
						.getX509Certificate(j);
				byte[] bTempXMLCertificate = oXMLX509Certificate
						.getCertificateAsByteArray();

				// 追加する対象の証明書と対象の証明書が等しいか判定
				fMatching = compareCertificate(oCertificate,
						bTempXMLCertificate);
				if (fMatching) {
					break;
				}
			}
			if (fMatching) {
				break;
			}
		}

		return fMatching;
	}

	/**
	 * XMLKeyInfo要素内にすでに指定されたCRLがあるかをチェックする。 <br>
	 *
	 * @param oXMLKeyInfo
	 *            更新対象のXMLKeyInfo.
	 * @param oCRL
	 *            チェックしたいCRL.
	 * @return 一致するデータが存在する場合はtrue.
	 * @throws CertificateException
	 *             証明書の生成に失敗した場合.
	 * @throws CRLException
	 *             CRLの生成に失敗した場合.
	 */
	private boolean isExistCRLInXMLKeyInfo(final XMLKeyInfo oXMLKeyInfo,
			final CRL oCRL) throws CertificateException, CRLException {

		int nX509DataCount = 0;
		boolean fMatching = false;

		nX509DataCount = oXMLKeyInfo.getX509DataLength();
		// X509Dataの数だけループ。
		for (int i = 0; i < nX509DataCount; i++) {
			XMLX509Data oXMLX509Data = oXMLKeyInfo.getX509Data(i);
			int nX509DataCRLCount = oXMLX509Data.getX509CRLLength();

			for (int j = 0; j < nX509DataCRLCount; j++) {
				XMLX509CRL oXMLX509CRL = oXMLX509Data.getX509CRL(j);

				// 追加する対象のCRLと対象のCRLが等しいか判定
				fMatching = compareCRL(oCRL, oXMLX509CRL.getBase64());
				if (fMatching) {
					break;
				}
			}
			if (fMatching) {
				break;
			}
		}

		return fMatching;
	}

	/**
	 * ESAが延長可能な状態であるかを判定する。 <br>
	 * 延長開始日時 < 現在日時 であり、かつ ATS生成日時 < CRL発行日時、
	 * または CRL発行日時 < ATS生成日時 かつ 延長終了日時 < CRL有効終了日 ならば true
	 *
	 * @param oEarliestDate
	 *            基準日時
	 * @param oSigVerifyRes
	 *            検証結果
	 * @param oSigGenRes
	 *            延長結果
	 * @return 延長可能であればtrue
	 * @throws XAdESParameterException
	 *             引数チェックで例外が発生した場合.
	 */
	private boolean isExtendESA(final Calendar oEarliestDate,
			final SignatureVerifyResult oSigVerifyRes,
			final SignatureGenerateResultImpl oSigGenRes)
			throws XAdESParameterException {

		// A start offset of 0 bypasses every date and CRL test, including the requirement that the
		// ATS has a CRL.
		if (getConfig().getExtensionStartDayOffset() == 0) {
			// オフセット値が0の場合は常に延長可能として処理
			return true;
		}

		Calendar oCurrentDate = getCurrentDate();

		// １：基準日 - オフセット < 現在日時
		boolean fStartDateCheck = isStartDateBeforeCurrentTime(
				oEarliestDate, getConfig().getExtensionStartDayOffset(),
				oCurrentDate);

		// ２：ATS生成日 < CRL発行日
		// 最新のATSトークンより、生成日時を取得
		TimeStampTokenVerifyResult oTSTokenResult = getATSVerifyResultByValidationDate(
				oSigVerifyRes, getValidationDateByLast(oSigVerifyRes));
		// The ATS whose genTime equals the latest generation's validation date supplies the
		// genTime compared below.
		Calendar oATSGenTime = oTSTokenResult.getGenTime();

		// ATS検証結果から、CRLを取得
		if (oTSTokenResult.countCRL() == 0) {
			// CRLがない場合には延長不可能となる。
			setFailStatus(oSigGenRes, SignatureGenerateResult.REASON_FAIL_NOT_FOUND_CRL);
			return false;
		}
		// Only the first CRL attached to that ATS result is considered; a missing CRL was already
		// reported above with failure code REASON_FAIL_NOT_FOUND_CRL.
		X509CRL oCRL = (X509CRL) oTSTokenResult.getCRL(0);
		boolean fGenTimeCheck = isATSGenTimeBeforeATSCRLThisUpdate(
				oATSGenTime, oCRL);

		// Path one requires that the start point has been reached and that the CRL was issued
		// strictly after the ATS.
		if (fStartDateCheck && fGenTimeCheck) {
			// １：２が双方trueの場合実行可能
			return true;
		}

		// 延長可能判定がfalseの場合
		// ２－２ : CRL発行日 < ATS生成日
		boolean fThisUpdateCheck = isATSCRLThisUpdateBeforeATSGenTime(
				oATSGenTime, oCRL);

		// ２－３ : 基準日 - 終了オフセット < CRL有効終了日
		boolean fEndDateCheck = isEndDateBeforeATSCRLNextUpdate(
				oEarliestDate, getConfig().getExtensionEndDayOffset(), oCRL);

		// Path two: CRL issued before the ATS but still valid at the end point. Example: start
		// offset 30, end offset 10, earliest date 20 days ahead. The start point is 10 days ago,
		// so check one passes, and a nextUpdate 15 days ahead is later than the end point 10 days
		// ahead, so true.
		if (fStartDateCheck && fThisUpdateCheck && fEndDateCheck) {
			// １ :２－２ : ２－３
			return true;
		}

		// ２－４ 結果を返却
		setReason(oSigGenRes, SignatureGenerateResult.REASON_WARNING_NOT_FIXED_DATE);
		// Code REASON_WARNING_NOT_FIXED_DATE is recorded through setReason, not setFailStatus as for a missing CRL, and false
		// is returned.
		return false;
	}

	/**
	 * EST,ESC,ESXがESAに遷移できるかチェックする。
	 *
	 * @param oEarliestDate
	 *            基準日時
	 * @param oSigVerifyRes
	 *            検証結果
	 * @param oSigGenRes
	 *            延長結果
	 * @return 遷移できればtrue
	 * @throws XAdESParameterException
	 *             引数チェックで例外が発生した場合.
	 */
	private boolean isExtendESTCX(final Calendar oEarliestDate,
			final SignatureVerifyResult oSigVerifyRes,
			final SignatureGenerateResultImpl oSigGenRes)
			throws XAdESParameterException {

		if (getConfig().getExtensionStartDayOffset() == 0) {
			// オフセット値が0の場合は常に延長可能として処理
			return true;
		}

		Calendar oCurrentDate = getCurrentDate();
		// The STS genTime comes from the verify result's STS list; its timestamp is compared with
		// the first CRL below.
		Calendar oSTSGenTime = getSTSGenTimeByOldest(oSigVerifyRes);

		Calendar oCRLThisUpdate = null;

		// No CRL in the verify result gives failure code REASON_FAIL_NOT_FOUND_CRL before any date is compared.
		if (oSigVerifyRes.countCRL() == 0) {
			setFailStatus(oSigGenRes, SignatureGenerateResult.REASON_FAIL_NOT_FOUND_CRL);
			return false;
		}

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().log(
					Level.FINER,
					"CurrentDate = " + oCurrentDate.getTime().toString());
			getLogger().log(Level.FINER,
					"STSGenTime = " + oSTSGenTime.getTime().toString());
		}

		// STS生成時刻 < CRL発行日時 < 現在 であること。
		X509CRL oCRL = (X509CRL) oSigVerifyRes.getCRL(0);
		// CRL有効開始
		if (oCRL.getThisUpdate() != null) {
			// STS生成時刻と比べる

			oCRLThisUpdate = Calendar.getInstance();
			oCRLThisUpdate.setTime(oCRL.getThisUpdate());

			if (getLogger().isLoggable(Level.FINER)) {
				getLogger().log(
						Level.FINER,
						"CRLThisUpdate = "
								+ oCRLThisUpdate.getTime().toString());
			}
			// Path one needs STS genTime < CRL thisUpdate < now, all strict. Example: STS 5 days
			// ago and CRL issued 2 days ago gives true, even if the offset start point is still in
			// the future.
			if (oSTSGenTime.before(oCRLThisUpdate)
					&& oCRLThisUpdate.before(oCurrentDate)) {
				return true;
			}
		}

		// Otherwise the offset check alone decides; the CRL's timing no longer matters on this
		// path.
		if (isStartDateBeforeCurrentTime(oEarliestDate,
				getConfig().getExtensionStartDayOffset(), oCurrentDate)) {
			return true;
		}

		// Neither path held, so code REASON_WARNING_NOT_FIXED_DATE is stored as the reason and false is returned.
		setReason(oSigGenRes, SignatureGenerateResult.REASON_WARNING_NOT_FIXED_DATE);
		return false;
	}

	/**
	 * 基準日時と現在日時の大小関係をチェックする。 <br>
	 * 基準日時からオフセットだけ減算した日時 < 現在日時 ならば true
	 *
	 * @param oEarliestDate
	 *            基準日時
	 * @param nStartDayOffset
	 *            延長処理開始オフセット
	 * @param oCurrentDate
	 *            現在日時
	 * @return 基準日時からオフセットだけ減算した日時の方が早ければtrue
	 */
	private boolean isStartDateBeforeCurrentTime(final Calendar oEarliestDate,
			final int nStartDayOffset, final Calendar oCurrentDate) {

		Calendar oExtendStartData = Calendar.getInstance();
		oExtendStartData.setTime(oEarliestDate.getTime());
		oExtendStartData.add(Calendar.DAY_OF_MONTH, -(nStartDayOffset));

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().log(
					Level.FINER,
					"EarliestDate = " + oEarliestDate.getTime().toString());
			getLogger().log(
					Level.FINER,
					"ExtendStartData = "
							+ oExtendStartData.getTime().toString());
		}
		// Example: offset 10 and earliest date 15 days ahead give a start point 5 days ahead,
		// which is not before now, so false. An earliest date 7 days ahead gives a start 3 days
		// ago, so true.
		return oExtendStartData.before(oCurrentDate);
	}

	/**
	 * judgeAllGenerateResultWithCS のfCSModeAll=trueのときの処理.
	 *
	 * @param nSigGenRes
	 *            代表署名世代更新結果
	 * @param nAllVerifyResultStatus
	 *            代表署名・副署署名全体検証結果
	 * @param nSuccessCount
	 *            成功カウンタ
	 * @param nFailureCount
	 *            失敗カウンタ
	 * @param nUnExecutionCount
	 *            未実行カウンタ
	 * @return 総合状態
	 */
	private int judgeAllGenerateResultWithCSByAll(final int nSigGenRes,
			final int nAllVerifyResultStatus, final int nSuccessCount,
			final int nFailureCount, final int nUnExecutionCount) {

		int nAllGenerateStatus = RESULT_WARNING;

		printParamFinerLog(nSigGenRes, nAllVerifyResultStatus, nSuccessCount,
				nFailureCount, nUnExecutionCount);

		// Only a non-zero main result changes the outcome, to 1. The verify status and the
		// counters are logged but not consulted.
		if (nSigGenRes != GEN_STATUS_SUCCESS) {
			// 代表の延長結果が0以外
			nAllGenerateStatus = RESULT_FAILURE;
		}

		return nAllGenerateStatus;
	}

	/**
	 * judgeAllGenerateResultWithCS のfCSModeAll=falseのときの処理.
	 *
	 * @param nSigGenRes
	 *            代表世代更新結果
	 * @param nAllVerifyResultStatus
	 *            代表署名・副署署名全体検証結果
	 * @param nSuccessCount
	 *            成功カウンタ
	 * @param nFailureCount
	 *            失敗カウンタ
	 * @param nUnExecutionCount
	 *            未実行カウンタ
	 * @return 総合状態
	 */
	private int judgeAllGenerateResultWithCSByPossible(final int nSigGenRes,
			final int nAllVerifyResultStatus, final int nSuccessCount,
			final int nFailureCount, final int nUnExecutionCount) {

		int nAllGenerateStatus = RESULT_WARNING;

		printParamFinerLog(nSigGenRes, nAllVerifyResultStatus, nSuccessCount,
				nFailureCount, nUnExecutionCount);

		// Result 1 requires both a main result of 3 and an overall verify result of 1; every other
		// combination keeps 2.
		if (nSigGenRes == GEN_STATUS_FAILURE
				&& nAllVerifyResultStatus == VRY_STATUS_MOD) {
			nAllGenerateStatus = RESULT_FAILURE;
		}

		return nAllGenerateStatus;
	}

	/**
	 * OtherCertificateまたはEncapsulatedX509Certificateの要素を全て削除する。 <br>
	 *
	 * @param oXMLValues
	 *            更新対象のXMLCertificateValues.
	 * @throws XMLSecurityException 要素の削除に失敗した場合
	 */
	private void removeAllElement(final XMLCertificateValues oXMLValues)
			throws XMLSecurityException {

		XMLEncapsulatedX509Certificate[] oXMLEncapX509Certificates = oXMLValues
				.getEncapsulatedX509Certificate();
		// EncapsulatedX509Certificateを全て削除。
		for (int i = 0; i < oXMLEncapX509Certificates.length; i++) {
			// Both kinds of entries are emptied so the list can be refilled from the verify result
			// without leftovers.
			oXMLValues
					.removeEncapsulatedX509Certificate(oXMLEncapX509Certificates[i]);
		}
		XMLOtherCertificate[] oXMLOtherCertificates = oXMLValues
				.getOtherCertificate();
		// OtherCertificateを全て削除。
		for (int i = 0; i < oXMLOtherCertificates.length; i++) {
			oXMLValues.removeOtherCertificate(oXMLOtherCertificates[i]);
		}

	}

	/**
	 * CRLValues, OCSPValues, OtherValuesの要素を全て削除する。 <br>
	 *
	 * @param oXMLRevocationValues
	 *            更新対象のXMLRevocationValues.
	 * @throws XMLSecurityException 要素の削除に失敗した場合
	 */
	private void removeAllElement(
			final XMLRevocationValues oXMLRevocationValues)
			throws XMLSecurityException {

		// CRLValuesを削除。
		XMLCRLValues oXMLCRLValues = oXMLRevocationValues.getCRLValues();
		// Each child is removed only when present; an absent CRLValues, OCSPValues or OtherValues
		// is skipped without error.
		if (oXMLCRLValues != null) {
			oXMLRevocationValues.removeCRLValues(oXMLCRLValues);
		}
		// OCSPValuesを削除。
		XMLOCSPValues oXMLOCSPValues = oXMLRevocationValues.getOCSPValues();
		if (oXMLOCSPValues != null) {
			oXMLRevocationValues.removeOCSPValues(oXMLOCSPValues);
		}
		// OtherValuesを削除。
		XMLOtherValues oXMLOtherValues = oXMLRevocationValues.getOtherValues();
		if (oXMLOtherValues != null) {
			oXMLRevocationValues.removeOtherValues(oXMLOtherValues);
		}
	}

	/**
	 * CompleteCertificateRefsとCompleteRevocationRefsの削除を行う。<br>
	 *
	 * @param oIXAdESSignature
	 *            対象署名
	 * @return true:成功
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合
	 */
	private boolean removeCompleteRefs(
			final IAbstractXAdESSignature oIXAdESSignature)
			throws XAdESParameterException {

		// Both ref elements are removed unconditionally. The method always returns true, so any
		// failure arrives as an exception.
		oIXAdESSignature.removeCompleteCertificateRefs();
		oIXAdESSignature.removeCompleteRevocationRefs();

		return true;
	}

	/**
	 * 与えられた副署生成結果のインスタンスに生成結果"成功"と言う情報を設定する。
	 *
	 * @param oCSGenRes
	 *            副署生成結果
	 * @throws XAdESParameterException
	 *             空のオブジェクトが指定された場合
	 */
	private void setStatusSuccessToCounterSignatureGenerateResult(
			final CounterSignatureGenerateResult oCSGenRes)
			throws XAdESParameterException {

		((CounterSignatureGenerateResultImpl) oCSGenRes)
				.setStatus(GEN_STATUS_SUCCESS);
	}

	/**
	 * ATSをXAdES-A電子署名に追加する。
	 *
	 * @param oXAdESSignature
	 *            更新対象の確定された署名を表すXML電子署名
	 * @param oSGRes
	 *            ATS生成結果
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合
	 * @throws XAdESCallingSequenceException
	 *             不正な順序の呼び出し
	 * @return true：成功
	 */
	private boolean setupATS(final XAdESSignature oXAdESSignature,
			final SignatureGenerateResultImpl oSGRes)
			throws XAdESParameterException, XAdESCallingSequenceException {

		boolean fResult = false;
		XAdESTSAConfiguration oTSAConfig = null;
		int nHashAlgorithm = 0;
		byte[] bHash = (byte[]) null;

		try {
			// Each configured TSA gets its own hash of the current archive target, using that
			// TSA's hash algorithm, and fResult keeps only the last TSA's outcome. With no TSA
			// configured the loop is skipped and false is returned.
			for (int i = 0, nTSAConfigCount = getConfig()
					.countTSAConfiguration(); i < nTSAConfigCount; i++) {
				oTSAConfig = getConfig().getTSAConfiguration(i);
				nHashAlgorithm = oTSAConfig.getHashAlgorithmForTSToken();
				// ATS対象データの取得
				bHash = oXAdESSignature.getArchiveTimeStampTargetDataLast(
						nHashAlgorithm);
				// 各TSAに対してATSの追加を行う。
				fResult = generateTSToken(bHash, oTSAConfig, oXAdESSignature, oSGRes);
			}
		} catch (XAdESValidateException e) {
			// A failure reading the target data stops all remaining TSAs and records code REASON_FAIL_GET_ATS_TARGET_DATA.
			getLogger().log(Level.WARNING, LOG_MSG_A005, e);
			setFailStatus(oSGRes, SignatureGenerateResult.REASON_FAIL_GET_ATS_TARGET_DATA);
			fResult = false;
		}

		return fResult;
	}

	/**
	 * CompleteCertificateRefs生成処理を行う。<br>
	 *
	 * @param oIXAdESSignature
	 *            変更対象署名
	 * @param oSGRes
	 *            変更対象エントリ
	 * @return 実行結果
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合.
	 * @throws XAdESCallingSequenceException
	 *             不正な呼び出しシーケンス.
	 */
	private boolean setupCertificateRefs(
			final IAbstractXAdESSignature oIXAdESSignature,
			final SignatureGenerateResultImpl oSGRes)
			throws XAdESParameterException, XAdESCallingSequenceException {

		// 自分以外の証明書を時刻以外の情報で生成。
		SignatureVerifyResult oSVRes = oSGRes.getSignatureVerifyResult();

		// 対象の数を算出
		int nCertificate = oSVRes.countCertificate();
		try {
			// 対象項目がある場合のみ処理を実施。
			if (nCertificate > 1) {
				// Runs only with at least two certificates, and the first entry of the verify
				// result is left out. With exactly one, no refs element is written. Example: three
				// certificates give an array of two holding entries 1 and 2.
				Certificate[] aCertificates = new Certificate[nCertificate - 1];
				for (int i = 1; i < nCertificate; i++) {
					// 先頭の証明書を除いた物を設定。
					aCertificates[i - 1] = oSVRes.getCertificate(i);
				}

				XMLCompleteCertificateRefs oRefs = new XMLCompleteCertificateRefs(
						oIXAdESSignature.getQualifyingProperties(), aCertificates);
				oRefs.setUniqueId();
				oIXAdESSignature.setCompleteCertificateRefs(oRefs);
			}

		} catch (XMLSecurityException e) {
			// XML, algorithm and provider errors all map to code REASON_FAIL_GENERATE_CCR_BY_XML, and certificate errors map to
			// REASON_FAIL_GENERATE_CCR_BY_CERTIFICATE.
			getLogger().log(Level.WARNING, LOG_MSG_A008, e);
			setFailStatus(oSGRes,
					SignatureGenerateResult.REASON_FAIL_GENERATE_CCR_BY_XML);
			return false;
		} catch (CertificateException e) {
			getLogger().log(Level.WARNING, LOG_MSG_A002, e);
			setFailStatus(oSGRes,
					SignatureGenerateResult.REASON_FAIL_GENERATE_CCR_BY_CERTIFICATE);
			return false;
		} catch (NoSuchAlgorithmException e) {
			getLogger().log(Level.WARNING, LOG_MSG_A008, e);
			setFailStatus(oSGRes,
					SignatureGenerateResult.REASON_FAIL_GENERATE_CCR_BY_XML);
			return false;
		} catch (NoSuchProviderException e) {
			getLogger().log(Level.WARNING, LOG_MSG_A008, e);
			setFailStatus(oSGRes,
					SignatureGenerateResult.REASON_FAIL_GENERATE_CCR_BY_XML);
			return false;
		}

		return true;

	}

	/**
	 * XAdES-A電子署名への CertificateValues の更新処理を行う。 <br>
	 *
	 * @param oIXAdESSignature
	 *            更新対象の確定された署名を表すXML電子署名.
	 * @param oSGRes
	 *            結果情報.
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合.
	 * @throws XAdESCallingSequenceException
	 *             不正な順序の呼び出し.
	 * @return true：成功
	 */
	private boolean setupCertificateValues(
			final IAbstractXAdESSignature oIXAdESSignature,
			final SignatureGenerateResultImpl oSGRes)
			throws XAdESParameterException, XAdESCallingSequenceException {

		Certificate oResCertificate = null;

		try {
			XMLCertificateValues oXMLCertificateValues = oIXAdESSignature
					.getCertificateValues();

			// An existing element is emptied in place; otherwise a new one is built and attached
			// at the end.
			if (oXMLCertificateValues != null) {
				// CertificateValuesが存在するので消去
				removeAllElement(oXMLCertificateValues);
			} else {
				// CertificateValueが無ければ無条件で生成
				oXMLCertificateValues = new XMLCertificateValues(
						oIXAdESSignature.getQualifyingProperties());
			}

			SignatureVerifyResult oSVRes = oSGRes.getSignatureVerifyResult();
			int nCertificate = oSVRes.countCertificate();

			// With no certificate, code REASON_FAIL_NOT_FOUND_CERTIFICATE is recorded after any existing values were already
			// emptied above.
			if (nCertificate==0) {
				// 証明書が無いので失敗になる。
				setFailStatus(oSGRes, SignatureGenerateResult.REASON_FAIL_NOT_FOUND_CERTIFICATE);
				return false;
			}

			// X509CertificateのKeyInfoがすでに存在しているか判定
			XMLKeyInfo oXMLKeyInfo = oIXAdESSignature.getKeyInfo();

			for (int i = 0; i < nCertificate; i++) {
				oResCertificate = oSVRes.getCertificate(i);

				// A null KeyInfo means every certificate is embedded. Otherwise a certificate
				// already present in any X509Data is not repeated.
				if (oXMLKeyInfo == null
						|| !isExistCertificateInXMLKeyInfo(oXMLKeyInfo,
								oResCertificate)) {
					// KeyInfo要素内にすでに証明書の情報があれば追加の必要がない
					appendEncapsulatedX509Certificate(oXMLCertificateValues,
							(X509Certificate) oResCertificate);
				}
			}

			// The Id is set and the element attached even when every certificate was found in
			// KeyInfo and the list is empty.
			oXMLCertificateValues.setUniqueId();
			oIXAdESSignature.setCertificateValues(oXMLCertificateValues);
		} catch (XMLSecurityException e) {
			// XML errors give code REASON_FAIL_GENERATE_CERTIFICATE_VALUES_BY_XML and certificate errors give code REASON_FAIL_GENERATE_CERTIFICATE_VALUES_BY_CERTIFICATE.
			getLogger().log(Level.WARNING, LOG_MSG_A001, e);
			setFailStatus(oSGRes, SignatureGenerateResult.REASON_FAIL_GENERATE_CERTIFICATE_VALUES_BY_XML);
			return false;
		} catch (CertificateException e) {
			getLogger().log(Level.WARNING, LOG_MSG_A002, e);
			setFailStatus(oSGRes,
					SignatureGenerateResult.REASON_FAIL_GENERATE_CERTIFICATE_VALUES_BY_CERTIFICATE);
			return false;
		}

		return true;
	}

	/**
	 * CompleteCertificateRefsおよびCompleteRevocationRefs生成処理を行う。<br>
	 *
	 * @param oIXAdESSignature
	 *            変更対象署名
	 * @param oSGRes
	 *            変更対象エントリ
	 * @return 実行結果
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合
	 * @throws XAdESCallingSequenceException
	 *             不正な順序
	 */
	private boolean setupCompleteRefs(
			final IAbstractXAdESSignature oIXAdESSignature,
			final SignatureGenerateResultImpl oSGRes)
			throws XAdESParameterException, XAdESCallingSequenceException {

		// 証明書
		if (!setupCertificateRefs(oIXAdESSignature, oSGRes)) {
			// Certificate refs come first. If they fail, the revocation refs are not built, and
			// the failure code is already recorded.
			return false;
		}

		// 失効情報
		if (!setupRevocationRefs(oIXAdESSignature, oSGRes)) {
			return false;
		}

		return true;
	}

	/**
	 * CRLValues生成処理に伴う値の設定処理を行う。<br>
	 *
	 * @param oXMLRevVals
	 *            XMLRevocationValues
	 * @param oXMLKeyInfo
	 *            XMLKeyInfo
	 * @param oSVRes
	 *            署名検証結果
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合
	 * @throws XMLSecurityException
	 *             XMLSecurityコンポーネントのAPI呼び出しで発生した例外
	 * @throws CertificateException
	 *             証明書生成処理に失敗
	 * @throws CRLException
	 *             CRL生成処理に失敗
	 */
	private void setupCRLValues(final XMLRevocationValues oXMLRevVals,
			final XMLKeyInfo oXMLKeyInfo, final SignatureVerifyResult oSVRes)
			throws XAdESParameterException, XMLSecurityException,
			CertificateException, CRLException {

		int nCount = oSVRes.countCRL();

		Vector<XMLEncapsulatedCRLValue> vEncapCRLVal = new Vector<XMLEncapsulatedCRLValue>();
		XMLEncapsulatedCRLValue[] aCRLValues = (XMLEncapsulatedCRLValue[]) null;
		CRL oCRL = null;
		XMLCRLValues oXMLCRLVals = null;

		for (int i = 0; i < nCount; i++) {
			oCRL = oSVRes.getCRL(i);

			// Only CRLs missing from KeyInfo are collected, in verify-result order, each cast to
			// X509CRL.
			if (oXMLKeyInfo == null
					|| !isExistCRLInXMLKeyInfo(oXMLKeyInfo, oCRL)) {
				vEncapCRLVal.add(generateXMLEncapsulatedCRLValue(oXMLRevVals,
						(X509CRL) oCRL));
			}
		}

		// 対象項目がある場合のみ処理を実施。
		if (vEncapCRLVal.size() != 0) {
			// If every CRL is already in KeyInfo, no CRLValues element is set, and the one removed
			// earlier is not restored.
			aCRLValues = new XMLEncapsulatedCRLValue[vEncapCRLVal.size()];
			vEncapCRLVal.toArray(aCRLValues);
			oXMLCRLVals = new XMLCRLValues(oXMLRevVals, aCRLValues);
			oXMLRevVals.setCRLValues(oXMLCRLVals);
		}
	}

	/**
	 * OCSPValues生成処理に伴う値の設定処理を行う。<br>
	 *
	 * @param oXMLRevoVals
	 *            XMLRevocationValues
	 * @param oSVRes
	 *            署名検証結果
	 */
	private void setupOCSPValues(final XMLRevocationValues oXMLRevoVals,
			final SignatureVerifyResult oSVRes) {

		// OCSP未サポート

		if (getLogger().isLoggable(Level.FINER)) {
			// Only logs at FINER; no OCSP element is ever written.
			getLogger().log(Level.FINER, "OCSPValuesは未サポートです");
			getLogger().log(Level.FINER, oXMLRevoVals.toString());
			getLogger().log(Level.FINER, oSVRes.toString());
		}
	}

	/**
	 * OtherValues生成処理に伴う値の設定処理を行う。<br>
	 *
	 * @param oXMLRevoVals
	 *            XMLRevocationValues
	 * @param oSVRes
	 *            署名検証結果
	 */
	private void setupOtherValues(final XMLRevocationValues oXMLRevoVals,
			final SignatureVerifyResult oSVRes) {

		// OtherValues未サポート

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().log(Level.FINER, "OtherValuesは未サポートです");
			getLogger().log(Level.FINER, oXMLRevoVals.toString());
			getLogger().log(Level.FINER, oSVRes.toString());
		}
	}

	/**
	 * CompleteRevocationRefs生成処理を行う。<br>
	 *
	 * @param oIXAdESSignature
	 *            変更対象署名
	 * @param oSGRes
	 *            変更対象エントリ
	 * @return 実行結果
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合
	 * @throws XAdESCallingSequenceException
	 *             不正な順序の呼び出し
	 */
	private boolean setupRevocationRefs(
			final IAbstractXAdESSignature oIXAdESSignature,
			final SignatureGenerateResultImpl oSGRes)
			throws XAdESParameterException, XAdESCallingSequenceException {

		SignatureVerifyResult oSVRes = oSGRes.getSignatureVerifyResult();
		XMLCompleteRevocationRefs oXMLCRRefs = null;

		try {
			XMLQualifyingProperties oXMLQProperties = oIXAdESSignature
					.getQualifyingProperties();
			XMLCRLRefs oCRLRefs = generateCRLRefs(oXMLQProperties,
					oSVRes);
			// No CRLs means no CompleteRevocationRefs is set, and the method still returns true.
			if (oCRLRefs != null) {
				// CRLRefがある場合のみ追加
				oXMLCRRefs = new XMLCompleteRevocationRefs(oXMLQProperties);
				oXMLCRRefs.setCRLRefs(oCRLRefs);
			}
			if (oXMLCRRefs != null) {
				oXMLCRRefs.setUniqueId();
				oIXAdESSignature.setCompleteRevocationRefs(oXMLCRRefs);
			}

		} catch (XMLSecurityException e) {
			// XML, algorithm and provider errors map to code REASON_FAIL_GENERATE_CRR_BY_XML, and CRL errors map to REASON_FAIL_GENERATE_CRR_BY_CRL.
			getLogger().log(Level.WARNING, LOG_MSG_A009, e);
			setFailStatus(oSGRes,
					SignatureGenerateResult.REASON_FAIL_GENERATE_CRR_BY_XML);
			return false;
		} catch (CRLException e) {
			getLogger().log(Level.WARNING, LOG_MSG_A009, e);
			setFailStatus(oSGRes,
					SignatureGenerateResult.REASON_FAIL_GENERATE_CRR_BY_CRL);
			return false;
		} catch (NoSuchAlgorithmException e) {
			getLogger().log(Level.WARNING, LOG_MSG_A009, e);
			setFailStatus(oSGRes,
					SignatureGenerateResult.REASON_FAIL_GENERATE_CRR_BY_XML);
			return false;
		} catch (NoSuchProviderException e) {
			getLogger().log(Level.WARNING, LOG_MSG_A009, e);
			setFailStatus(oSGRes,
					SignatureGenerateResult.REASON_FAIL_GENERATE_CRR_BY_XML);
			return false;
		}

		return true;
	}

	/**
	 * CRLValuesおよびOtherValuesの情報を更新する。現在の所OtherValuesは未サポートのため
	 * CRLValues更新のみを行う。<br>
	 *
	 * @param oIXAdESSignature
	 *            変更対象署名
	 * @param oSGRes
	 *            変更対象エントリ
	 * @return 実行結果
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合.
	 * @throws XAdESCallingSequenceException
	 *             不正な順序
	 */
	private boolean setupRevocationValues(
			final IAbstractXAdESSignature oIXAdESSignature,
			final SignatureGenerateResultImpl oSGRes)
			throws XAdESParameterException, XAdESCallingSequenceException {

		try {
			XMLRevocationValues oXMLRevValues = oIXAdESSignature
					.getRevocationValues();

			// An existing element is emptied in place; otherwise a new one is created for the same
			// qualifying properties.
			if (oXMLRevValues != null) {
				// RevocationValuesが存在するので消去
				removeAllElement(oXMLRevValues);
			} else {
				// RevocationValuesが無ければ無条件で生成
				oXMLRevValues = new XMLRevocationValues(
						oIXAdESSignature.getQualifyingProperties());
			}

			// CRLValuesの新規生成
			XMLKeyInfo oXMLKeyInfo = oIXAdESSignature.getKeyInfo();
			SignatureVerifyResult oSigVerifyRes = oSGRes
					.getSignatureVerifyResult();
			// The CRL check comes after the clearing, so a missing CRL leaves the old values
			// removed, with code REASON_FAIL_NOT_FOUND_CRL.
			if (oSigVerifyRes.countCRL() == 0) {
				// 検証結果にCRLが無いので失敗にする。
				setFailStatus(oSGRes, SignatureGenerateResult.REASON_FAIL_NOT_FOUND_CRL);
				return false;
			}
			setupCRLValues(oXMLRevValues, oXMLKeyInfo, oSigVerifyRes);

			// OCSPValuesの設定（現時点では未サポート）
			setupOCSPValues(oXMLRevValues, oSigVerifyRes);

			// OtherValuesの設定（現時点では未サポート）
			setupOtherValues(oXMLRevValues, oSigVerifyRes);

			oXMLRevValues.setUniqueId();
			oIXAdESSignature.setRevocationValues(oXMLRevValues);
		} catch (XMLSecurityException e) {
			getLogger().log(Level.WARNING, LOG_MSG_A003, e);
			setFailStatus(oSGRes, SignatureGenerateResult.REASON_FAIL_GENERATE_REVOCATION_VALUES_BY_XML);
			return false;
		} catch (GeneralSecurityException e) {
			// GeneralSecurityException covers the CertificateException and CRLException thrown by
			// setupCRLValues and maps them to code REASON_FAIL_GENERATE_REVOCATION_VALUES_BY_CRL.
			getLogger().log(Level.WARNING, LOG_MSG_A004, e);
			setFailStatus(oSGRes, SignatureGenerateResult.REASON_FAIL_GENERATE_REVOCATION_VALUES_BY_CRL);
			return false;
		}

		return true;
	}

	/**
	 * CertificateValuesおよびRevocationValuesの設定。<br>
	 *
	 * @param oIXAdESSignature
	 *            変更対象署名
	 * @param oSGRes
	 *            変更対象エントリ
	 * @return 実行結果
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合
	 * @throws XAdESCallingSequenceException
	 *             不正な順序の呼び出し
	 */
	private boolean setupXValues(
			final IAbstractXAdESSignature oIXAdESSignature,
			final SignatureGenerateResultImpl oSGRes)
			throws XAdESParameterException, XAdESCallingSequenceException {

		// 証明書値処理
		boolean fResult = setupCertificateValues(oIXAdESSignature, oSGRes);

		// Revocation values are written only after certificate values succeeded.
		if (fResult) {
			// 失効情報値処理
			fResult = setupRevocationValues(oIXAdESSignature, oSGRes);
		}

		return fResult;
	}

	/**
	 * 正規署名に含まれるATS全てを更新する。
	 *
	 * @param nUpdateType
	 *            アーカイブタイムスタンプ更新の起因
	 * @param oXAdESSignature
	 *            対象
	 * @param oSGRes
	 *            結果格納庫
	 * @return true：成功
	 * @throws XAdESParameterException
	 *             空のオブジェクトまたはサポートされていないオブジェクトが指定された場合
	 * @throws XAdESCallingSequenceException
	 *             不正な順序の呼び出し
	 */
	private boolean updateATS(final int nUpdateType,
			final XAdESSignature oXAdESSignature,
			final SignatureGenerateResultImpl oSGRes)
			throws XAdESParameterException, XAdESCallingSequenceException {

		TimeStampTokenVerifyResult[] oCurrentATSVerifyResults = (TimeStampTokenVerifyResult[]) null;
		TimeStampTokenVerifyResultImpl oTSTokenVRes = null;
		XAdESTimeStamp oATSToken = null;
		XAdESEncapsulatedTimeStamp oEncapTSToken = null;

		SignatureVerifyResultImpl oSVRes = (SignatureVerifyResultImpl) oSGRes
				.getSignatureVerifyResult();
		checkParamSignatureVerifyResult(oSVRes);

		// Without any ATS verify result, code REASON_FAIL_NOT_FOUND_LAST_ATS is recorded at SEVERE and no token is touched.
		if (oSVRes.countATSVerifyResult() == 0) {
			// 時刻検証結果が無いため処理を異常終了する。
			getLogger().log(Level.SEVERE, LOG_MSG_A006);
			setFailStatus(oSGRes, SignatureGenerateResult.REASON_FAIL_NOT_FOUND_LAST_ATS);
			return false;
		}
		try {
			// 最新の世代の対象ATS検証結果を取得する。
			oCurrentATSVerifyResults = oSVRes
					.getCurrentATSVerifyResults();
			// 最新のATS検証結果の数
			int nCurrentATSCount = oCurrentATSVerifyResults.length;
			String sTSTokenId = null;

			// Tokens are looked up only inside the last ArchiveTimeStamp element.
			oATSToken = oXAdESSignature.getArchiveTimeStampLast();

			for (int i = 0; i < nCurrentATSCount; i++) {
				oTSTokenVRes = (TimeStampTokenVerifyResultImpl) oCurrentATSVerifyResults[i];

				// IDをキーにして、更新対象のタイムスタンプを取り出し、更新、操作を行う。
				sTSTokenId = oTSTokenVRes.getUniqueKey();
				// Each current-generation result is matched to its token by unique key, and
				// results with no matching token are skipped. After a token's bytes are replaced,
				// the stored key is regenerated from the new bytes so that result and token stay
				// paired.
				oEncapTSToken = oATSToken.getXAdESEncapTimeStampFromId(sTSTokenId);

				// ATSトークン更新処理
				if (oEncapTSToken != null) {
					// エントリがある場合のみ処理を行う。

					if (oTSTokenVRes.getResult() == VerifyResult.FAILURE) {
						// 失効情報延長不可
						setFailStatus(oSGRes,
								SignatureGenerateResult.REASON_FAIL_VERIFY_ATS);
						// A token whose result carries the value tested above stops the whole
						// update with code REASON_FAIL_VERIFY_ATS; tokens already rewritten earlier in the loop stay
						// rewritten.
						return false;
					}
					// タイムスタンプトークン更新処理
					byte[] bUpdateTSToken = updateTSToken(nUpdateType,
							oTSTokenVRes, oEncapTSToken.getTSToken());
					// EncapsulatedTimeStampの更新
					oEncapTSToken.updateTSToken(bUpdateTSToken);
					// ATS検証結果にあるUniqueKeyを生成し直し。
					oTSTokenVRes.setUniqueKey(TSTokenUniqueKey
							.generate(bUpdateTSToken));
				}
			}

		} catch (XAdESTimeStampException e) {
			// A failure while updating a time-stamp token records code REASON_FAIL_UPDATE_ATS and returns false.
			getLogger().log(Level.WARNING, LOG_MSG_A007, e);
			setFailStatus(oSGRes,
					SignatureGenerateResult.REASON_FAIL_UPDATE_ATS);
			return false;
		}

		// Status 0 is written only when every matched token was rewritten.
		oSGRes.setStatus(GEN_STATUS_SUCCESS);
		return true;
	}

}
