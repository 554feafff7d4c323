/*
 * Verifies the first SignatureTimeStamp of a signature whose form is above XAdES-BES/EPES. init
 * rejects BES/EPES forms, then builds a CertStore from the signature's CertificateValues and
 * RevocationValues plus the certificates and CRLs in the verifier-side folder. verify
 * canonicalizes the SignatureValue, hashes it with the algorithm named inside each encapsulated
 * token, and passes token, hash and a validation date to the inherited verifyCore. For XAdES-A
 * that date comes from the ArchiveTimeStamp results already stored in the shared
 * SignatureVerifyResult, so archive time stamps must be verified first. Each token's result is
 * appended to that same object, and the best outcome over all tokens decides the return value.
 */
package jp.co.lorlalin.security.xades.verifycore;

import java.security.cert.CertStore;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.MessageImprint;
import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.security.xades.config.XAdESConfiguration;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResultImpl;
import jp.co.lorlalin.security.xades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.xades.result.TimeStampTokenVerifyResultImpl;
import jp.co.lorlalin.security.xades.timestamp.XAdESTimeStampException;
import jp.co.lorlalin.security.xades.util.Hash;
import jp.co.lorlalin.security.xades.util.XAdESSignatureCertsCrlsReader;
import jp.co.lorlalin.security.xades.util.XAdESUtil;
import jp.co.lorlalin.security.xades.validate.IAbstractXAdESSignature;
import jp.co.lorlalin.security.xades.validate.XAdESEncapsulatedTimeStamp;
import jp.co.lorlalin.security.xades.validate.XAdESTimeStamp;

/**
 * ＜p style="margin-bottom:10px"＞
 * ＜b＞SignatureTimeStamp検証処理部。＜/b＞
 * ＜p＞
 *
 *
 *
 */
public final class SignatureTimeStampVerifier extends AbstractTimeStampVerifier {

	/** ＜b＞エラーメッセージ01。＜/b＞	 */
	private static final String ERRMSG_01 = "対象のSignatureはXAdES-BESまたはXAdES-EPESです";

	/** ＜b＞エラーメッセージ02。＜/b＞	 */
	private static final String ERRMSG_02 = "SignatureValue正規化データの取得に失敗しました";

	/** ＜b＞検証結果処理インデックス。＜/b＞	 */
	private static final int STS_GENERATION = 0;

	/** ＜b＞ログメッセージ。＜/b＞	 */
	private static final String LOGMSG_V_1 = "SignatureTimeStamp[";

	/** ＜b＞ログメッセージ。＜/b＞	 */
	private static final String LOGMSG_V_2 = "])の検証";

	/**
	 * ＜b＞コンストラクタ。＜/b＞
	 *
	 * @param oSignature 対象のSignatureオブジェクト
	 * @param oConfig Configurationオブジェクト
	 * @param oDefaultValidationDate 検証基準日時
	 * @param oResult SignatureVerifyResultオブジェクト
	 * @throws XAdESValidateException XAdES検証処理例外
	 * @throws XAdESVerifyTimeStampException タイムスタンプ検証例外
	 * @throws XAdESParameterException タイムスタンプ検証処理パラメータ例外
	 * @throws XAdESCallingSequenceException 呼び出し順不正例外
	 */
	public SignatureTimeStampVerifier(
									final IAbstractXAdESSignature oSignature,
									final XAdESConfiguration oConfig,
									final Calendar oDefaultValidationDate,
									final SignatureVerifyResult oResult)
				throws	XAdESValidateException,
						XAdESVerifyTimeStampException,
						XAdESParameterException,
						XAdESCallingSequenceException {

		// Only hands the signature, configuration, default date and result to the superclass;
		// verify later reads them through getSignature, getDefaultValidationDate and
		// getSignatureVerifyResult.
		super(oSignature, oConfig, oDefaultValidationDate, oResult);

	}

	/**
	 * ＜b＞XAdES-Aの場合、ATS生成時刻から補完的証明書/CRLの有効検証基準日を求める。＜/b＞
	 * ＜p＞
	 * 最新世代のArchiveTimeStampのうち、検証に成功したものの生成時刻から一番古い日時を求める<br>
	 * 成功したものが無い場合は、警告付きで成功したものの中から一番古い日時を、
	 * それも無い場合は全ての生成時刻の中から一番古い日時を求める
	 * ＜/p＞
	 *
	 * @param oResult １こ以上のATS検証結果
	 * @return 証明書検証基準日
	 * @throws XAdESParameterException タイムスタンプ検証処理パラメータ例外
	 */
	private Calendar decideValidationDateByATSGenTime(final SignatureVerifyResult oResult)
											throws XAdESParameterException {

		// Three running minimums are kept in one pass over the results: the oldest genTime among
		// successful tokens, among tokens that succeeded with a warning, and among all
		// latest-generation tokens whatever their result.
		Calendar					oValidationDate = null;
		Calendar					oValidationDateAllWarningCase = null;
		Calendar					oValidationDateAllFailureCase = null;
		Calendar					oTemp = null;
		// The index runs over the stored ATS results of every generation, but only generation 1
		// entries contribute to any minimum.
		int							nATSSize = oResult.countATSVerifyResult();
		TimeStampTokenVerifyResult	oTSResult = null;
		boolean						fSuccess = false;

		for (int i = 0; i < nATSSize; i++) {

			oTSResult = oResult.getATSVerifyResult(i);
			// 最新世代のみ対象
			if (oTSResult.getGeneration() != 1) {
				continue;
			}
			oTemp = oTSResult.getGenTime();

			// Result VerifyResult.SUCCESS is success and VerifyResult.WARNING is success with warning, the same codes verify
			// uses below; any other value feeds only the all-tokens minimum.
			if (oTSResult.getResult() == VerifyResult.SUCCESS) {

				fSuccess = true;

				if (oValidationDate == null) {
					oValidationDate = oTemp;
				} else {
					if (oTemp.before(oValidationDate)) {
						oValidationDate = oTemp;
					}
				}

			} else if (oTSResult.getResult() == VerifyResult.WARNING) {

				if (oValidationDateAllWarningCase == null) {
					oValidationDateAllWarningCase = oTemp;
				} else {
					if (oTemp.before(oValidationDateAllWarningCase)) {
						oValidationDateAllWarningCase = oTemp;
					}
				}
			}

			// This runs for every latest-generation token, successes and warnings included, so it
			// is the minimum over all of them.
			if (oValidationDateAllFailureCase == null) {
				oValidationDateAllFailureCase = oTemp;
			} else {
				if (oTemp.before(oValidationDateAllFailureCase)) {
					oValidationDateAllFailureCase = oTemp;
				}
			}
		}

		// Example: the latest generation has a warning token at 10:00 and a failed token at 09:00,
		// with no success, so 10:00 is returned, not the earlier failure date. With no generation
		// 1 entry at all, all three stay null and null is returned.
		if (!fSuccess) {
			if (oValidationDateAllWarningCase != null) {
				return oValidationDateAllWarningCase;
			} else {
				return oValidationDateAllFailureCase;
			}
		}

		return oValidationDate;
	}

	/**
	 * ＜b＞ハッシュ値を生成する。＜/b＞
	 *
	 * @param bTSToken TimeStampToken（生成データ取り出しに使用）
	 * @param bTSTargetData ハッシュ生成対象データ
	 * @return ハッシュ値
	 * @throws XAdESVerifyTimeStampException タイムスタンプ検証例外
	 */
	private byte[] generateHashMessageOfTSTargetData(final byte[] bTSToken,
													 final byte[] bTSTargetData)
												throws XAdESVerifyTimeStampException {

		byte[] bHashedMessage = (byte[])null;
		// The algorithm is taken from the token's own message imprint, so the recomputed hash uses
		// the same algorithm the imprint was made with.
		int nTSPHashAlgorithm =getTSPMessageImprintHashAlgorithm(bTSToken);

		// The MessageImprint codes select SHA-1, SHA-256, SHA-384 and SHA-512. Any other code throws
		// and ends verification of the whole SignatureTimeStamp instead of recording one failed
		// token.
		switch (nTSPHashAlgorithm) {

		case MessageImprint.SHA1:
			bHashedMessage = Hash.generateSHA1(bTSTargetData);
			break;
		case MessageImprint.SHA256:
			bHashedMessage = Hash.generateSHA256(bTSTargetData);
			break;
		case MessageImprint.SHA384:
			bHashedMessage = Hash.generateSHA384(bTSTargetData);
			break;
		case MessageImprint.SHA512:
			bHashedMessage = Hash.generateSHA512(bTSTargetData);
			break;
		default:
			XAdESVerifyTimeStampException e = new XAdESVerifyTimeStampException("HashAlgorithmが未サポートのTimeStampTokenです");
			Logger log = XAdESLogManager.getLogger() ;
			log.log(Level.SEVERE, ("HashAlgorithmが未サポートのTimeStampTokenです"), e);
			throw e;
		}

		return bHashedMessage;
	}

	/**
	 * ＜b＞対象のSignatureを初期化する。＜/b＞
	 * ＜p＞
	 * 対象がXAdES-BES/XAdES-EPESでないことを確認し、CertStoreを構築する
	 * ＜/p＞
	 *
	 * @param oSignature 対象のSignatureオブジェクト
	 * @throws XAdESValidateException XAdES検証処理例外
	 * @throws XAdESVerifyTimeStampException タイムスタンプ検証例外
	 * @throws XAdESParameterException タイムスタンプ検証処理パラメータ例外
	 * @throws XAdESCallingSequenceException 呼び出し順不正例外
	 */
	protected void init(final IAbstractXAdESSignature oSignature)
									throws	XAdESValidateException,
											XAdESParameterException,
											XAdESVerifyTimeStampException,
											XAdESCallingSequenceException {

		// Rejects XAdES-BES and XAdES-EPES forms, as ERRMSG_01 states, before any CertStore is
		// built.
		if (XAdESUtil.isES(oSignature.getXAdESForm())) {
			XAdESParameterException e = new XAdESParameterException(ERRMSG_01);
			Logger log = XAdESLogManager.getLogger() ;
			log.log(Level.SEVERE, (ERRMSG_01), e);
			throw e;
		}

		setupCertStore(oSignature);

	}

	/**
	 * ＜b＞CertStore の構築を行う＜/b＞
	 * TimeStamp検証の証明書/CRLは以下から取得する。
	 * <ol>
	 * <li>署名対象のXMLドキュメントに含まれている証明書/CRL</li>
	 * <li>署名検証側で持っている証明書/CRL</li>
	 * </ol>
	 * なお、1の証明書/CRLは、SignatureのCertificateValues/RevocationValuesから取得するものとする。
	 * 証明書/CRLが1つも存在しない場合は、CertStoreを設定しない。
	 *
	 * @param oSignature 対象のSignatureオブジェクト
	 * @throws XAdESVerifyTimeStampException タイムスタンプ検証例外
	 * @throws XAdESParameterException タイムスタンプ検証処理パラメータ例外
	 * @throws XAdESValidateException XAdES検証処理例外
	 */
	private void setupCertStore(final IAbstractXAdESSignature oSignature)
									throws	XAdESValidateException,
											XAdESParameterException,
											XAdESVerifyTimeStampException {

		// A count stays zero when its source returns null, so the addAll steps below skip that
		// source without further null checks.
		int nCVCertSize = 0;
		int nRVCRLSize = 0;
		int nFoldersDataSize = 0;

		//==========================================================================================
		// SignatureのCertificateValues/RevocationValuesから証明書/CRLを取得する
		//==========================================================================================
		XAdESSignatureCertsCrlsReader reader =
							new XAdESSignatureCertsCrlsReader(oSignature);

		Collection<X509Certificate> oCerts = reader.getCertificateValuesCertsByX509Object();
		if (oCerts != null) {
			nCVCertSize = oCerts.size();
		}

		Collection<X509CRL> oCrls = reader.getRevocationValuesCrlsByX509Object();
		if (oCrls != null) {
			nRVCRLSize = oCrls.size();
		}

		//==========================================================================================
		//	署名検証側で持っている証明書/CRLを格納しているフォルダから証明書/CRLを取得する
		//==========================================================================================
		Collection<X509Extension> oCertsAndCrls = null;
			// Certificates and CRLs from the verifier-side folder arrive in one collection typed
			// as X509Extension, an interface that both X509Certificate and X509CRL implement.
			oCertsAndCrls = readTSACertStoreFolder();

		if (oCertsAndCrls != null) {
			if (oCertsAndCrls.size() > 0) {
				nFoldersDataSize = oCertsAndCrls.size();
			}
		}

		// When no source yields anything, the method returns without calling setCertStore.
		int nSize = nCVCertSize + nRVCRLSize + nFoldersDataSize;
		if (nSize <= 0) {
			return;
		}

		// Capacity is the exact total. The order is signature certificates, then signature CRLs,
		// then folder data.
		ArrayList<X509Extension> vValidationData = new ArrayList<X509Extension>(nSize);

		if (nCVCertSize > 0) {
			vValidationData.addAll(oCerts);
		}
		if (nRVCRLSize > 0) {
			vValidationData.addAll(oCrls);
		}
		if (nFoldersDataSize > 0) {
			vValidationData.addAll(oCertsAndCrls);
		}

		// The merged list becomes the CertStore kept by the superclass for token verification.
		CertStore oCertStore = genearteCertStore(vValidationData);

		// 作成されたCertStoreのフィールドへの保持
		setCertStore(oCertStore);

	}

	/**
	 * ＜b＞SignatureTimeStampの検証を行う。＜/b＞
	 * ＜p＞
	 * タイムスタンプトークンを検証する。
	 * EncapsulatedTimeStampが複数存在した場合は、どれか１つでも検証に成功すればよい
	 * （複数のTimeStampTokenの内容を１つとみなす）。
	 * SignatureTimeStampの検証エラーは、Signature自身の有効性に影響を与えるものとする。
	 * ＜/p＞
	 *
	 * ＜p＞
	 * 全てのEncapsulatedTimeStampを検証し、１つ１つ詳細結果を出しておく
	 * </p>
	 *
	 * @return 検証結果（True:成功 / False:失敗）
	 * @throws XAdESVerifyTimeStampException タイムスタンプ検証例外
	 * @throws XAdESParameterException タイムスタンプ検証処理パラメータ例外
	 * @throws XAdESValidateException XAdES検証処理例外
	 */
	public boolean verify() throws	XAdESVerifyTimeStampException,
									XAdESParameterException,
									XAdESTimeStampException,
									XAdESValidateException,
									XAdESCallingSequenceException {


		// Starts at the failure code and only ever improves: any successful token sets SUCCESS, and a
		// warning token lifts failure to warning but never lowers a success.
		int							nResult = VerifyResult.FAILURE;
		IAbstractXAdESSignature		oSig = getSignature();

		// SignatureTimeStampは先頭の1つのみを対象とする
		XAdESTimeStamp				oSTS = oSig.getSignatureTimeStampList().
					getXAdESTimeStamp(STS_GENERATION);

		// The token count is checked by the inherited checkEncapsulatedTimeStampSize before any
		// token is read.
		int							nEncapSTSSize = oSTS.countXAdESEncapTimeStamp();
		checkEncapsulatedTimeStampSize(nEncapSTSSize);

		byte[]						bSigVal = (byte[])null;
		Logger						log = XAdESLogManager.getLogger() ;
		try {
			String					sCanonicalMethod = oSTS.getCanonicalizationMethod();
			// When the SignatureTimeStamp names no canonicalization method, inclusive Canonical
			// XML 1.0 is used.
			if (sCanonicalMethod == null) {
				sCanonicalMethod = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
			}

			// The canonical SignatureValue bytes are the data every token's imprint must cover, so
			// they are computed once for all tokens.
			bSigVal = oSig.getSignatureValue().getEncoded(sCanonicalMethod);

		} catch (Exception e) {
			// Any canonicalization failure is wrapped as an XAdESValidateException with its cause
			// attached. This stops verification before any token result is recorded.
			log.log(Level.WARNING, (ERRMSG_02), e);
	    	XAdESValidateException ee = new XAdESValidateException(ERRMSG_02);
	    	ee.initCause(e);
		    log.log(Level.SEVERE, (ERRMSG_02), ee);
	    	throw ee;
		}

		String						sXAdESTimeStampId = oSTS.getXAdESTimeStampId();
		// The cast requires the stored result to be a SignatureVerifyResultImpl, since token
		// results are appended through addSTSVerifyResult.
		SignatureVerifyResultImpl	oResult = (SignatureVerifyResultImpl)getSignatureVerifyResult();
		int							nForm = oSig.getXAdESForm();

		boolean						fMustBeUpdatedCRL = false;
		// Non-archive forms use the caller's default date and do not require updated CRLs.
		Calendar					oValidationDate = getDefaultValidationDate();

		// XAdES-Aの場合は、ArchiveTimeStampの生成時刻から検証基準日時を決定し、CRLの更新を必須とする
		if (nForm == IAbstractXAdESSignature.FORM_ES_A) {

			// Reads the ATS results already in oResult. If there is no generation 1 result, this
			// yields null.
			oValidationDate = decideValidationDateByATSGenTime(oResult);
			fMustBeUpdatedCRL = true;
		}

		StringBuffer				sBuf = null;
		XAdESEncapsulatedTimeStamp	oEncapTS = null;
		byte[]						bToken = (byte[])null;
		byte[]						bTargetHash = (byte[])null;

		TimeStampTokenVerifyResultImpl	oTSResult = null;

		for (int i = 0; i < nEncapSTSSize; i++) {

			oEncapTS = oSTS.getXAdESEncapTimeStamp(i);
			bToken = oEncapTS.getTSToken();
			// Tokens may name different algorithms, so the hash is recomputed per token from the
			// same SignatureValue bytes.
			bTargetHash = generateHashMessageOfTSTargetData(bToken, bSigVal);

			oTSResult = (TimeStampTokenVerifyResultImpl)verifyCore(bToken, bTargetHash, oValidationDate, fMustBeUpdatedCRL);

			// Example: results of warning, failure and success in that order move nResult from
			// FAILURE to WARNING, keep it there, then set it to SUCCESS. The method then returns
			// true and marks neither warning nor failure.
			if (oTSResult.getResult() == VerifyResult.SUCCESS) {

				if (nResult != VerifyResult.SUCCESS) {
					nResult = VerifyResult.SUCCESS;
				}

			} else if (oTSResult.getResult() == VerifyResult.WARNING) {
				if (nResult == VerifyResult.FAILURE) {
					nResult = VerifyResult.WARNING;
				}
			}

			// Every token's result is recorded, whatever its outcome, tagged with generation 0 and
			// the SignatureTimeStamp Id.
			addInfoToTimeStampTokenVerifyResult(STS_GENERATION, sXAdESTimeStampId, oEncapTS, oTSResult);
			oResult.addSTSVerifyResult(oTSResult);

			if (CoreUtil.IS_LOGGABLE_FINER) {

				sBuf = new StringBuffer(LOGMSG_V_1).append(i + 1).append(LOGMSG_V_2);
				log.log(Level.FINER, sBuf.toString(), oResult);
			}

		}

		// Only the combined outcome marks the signature result as warning or failure; a success
		// leaves its status untouched.
		if (nResult == VerifyResult.WARNING) {

			if (CoreUtil.IS_LOGGABLE_FINER) {
				Logger oLog = XAdESLogManager.getLogger();
				oLog.log(Level.FINER, "SignatureTimeStamp検証に失敗(TimeStampToken検証に警告付きで成功しました)");
			}
			CoreUtil.setupWarning(oResult, SignatureVerifyResult.REASON_STS_VERIFY_WARNING);

		} else if (nResult == VerifyResult.FAILURE) {

			if (CoreUtil.IS_LOGGABLE_FINER) {
				Logger oLog = XAdESLogManager.getLogger();
				oLog.log(Level.FINER, "SignatureTimeStamp検証に失敗(TimeStampToken検証に失敗しました)");
			}
			CoreUtil.setupFailure(oResult, SignatureVerifyResult.REASON_STS_VERIFY_FAILURE);
		}

		// Success with a warning still counts as verified; false is returned only when every token
		// failed.
		if (nResult != VerifyResult.FAILURE) {
			return true;
		}

		return false;
	}
}
