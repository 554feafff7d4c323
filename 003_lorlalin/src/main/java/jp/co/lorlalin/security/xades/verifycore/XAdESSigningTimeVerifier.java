/*
 * Checks the timing of a signature's SigningTime and of all its counter signatures, recursing
 * through nested counter signatures. The public verify method validates the arguments, checks the
 * main signature, then walks the counter-signature results and checks each one. Each per-signature
 * check tests SigningTime against the signer certificate's validity period, then against the
 * validation date, then, for XAdES-T and above, against every SignatureTimeStamp genTime. The
 * first failing check records a reason code on that signature's result through
 * CoreUtil.setupFailure. Any exception is wrapped in XAdESVerifySigningTimeException.
 */
package jp.co.lorlalin.security.xades.verifycore;

import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.result.CounterSignatureVerifyResult;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResultImpl;
import jp.co.lorlalin.security.xades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.xades.result.VerifyResult;
import jp.co.lorlalin.security.xades.util.XAdESUtil;
import jp.co.lorlalin.security.xades.validate.IAbstractXAdESSignature;
import jp.co.lorlalin.security.xades.validate.XAdESCounterSignature;
import jp.co.lorlalin.security.xades.validate.XAdESCounterSignatureList;
import jp.co.lorlalin.security.xades.validate.XAdESSignature;
import jp.co.lorlalin.security.xades.validate.XAdESTimeStampList;
import jp.co.lorlalin.xml.security.xades.container.XMLSigningTime;

/**
 * SigningTimeの時系列を本クラスが検証します。<br>
 */
public final class XAdESSigningTimeVerifier {

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private XAdESSigningTimeVerifier() { }

	/**
	 * ERRMSG_01 is used for null arguments, ERRMSG_02 for wrapping any failure in verify, and
	 * ERRMSG_03 for a mismatch between time-stamp and result counts.
	 */
	private static final String ERRMSG_01 = "SigningTimeの時系列の検証に必要な要素がnullです";
	private static final String ERRMSG_02 = "SigningTimeの時系列の検証に失敗しました";
	private static final String ERRMSG_03 = "SignatureTimeStamp数とSignatureTimeStamp検証結果数が一致しません";

	/**
	 * 
	 * 署名とそのカウンタ署名のSigningTimeを検証します。<br>
	 * 具体的には以下を全て満たせば成功です。
	 * <li>SigningTimeが署名者証明書の有効期間内であること</li>
	 * <li>SigningTimeが検証日時より未来でないこと</li>
	 * <li>包含形式がXAdES-T以上のとき、SigningTimeがSignatureTimeStampの生成時刻のいずれよりも
	 * 未来でないこと</li>
	 * 
	 * @param oSignature
	 *            コアライブラリの署名一単位のクラス
	 * @param oResult
	 *            コアライブラリの検証結果クラス
	 * @param oValidationDate
	 *            検証日時
	 * @return SigningTimeの検証結果　成功：true 失敗：false
	 * @throws XAdESParameterException
	 *             引数がnullの場合に送出します。
	 * @throws XAdESVerifySigningTimeException
	 *             検証処理中に例外が発生した場合に送出します。
	 */
	public static boolean verify(
			XAdESSignature oSignature
			,VerifyResult oResult
			,Calendar oValidationDate
	) throws XAdESParameterException, XAdESVerifySigningTimeException {

		// The null check sits outside the try block, so XAdESParameterException reaches the caller
		// as it is rather than being wrapped by the catch below.
		if ((oSignature == null) || (oResult == null) || (oValidationDate == null)) {
			XAdESParameterException e = new XAdESParameterException(ERRMSG_01);
			Logger log = XAdESLogManager.getLogger();
			log.log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}
		try {
			boolean fResult = true;
			// The cast requires the result object to be the SignatureVerifyResultImpl
			// implementation; any other type raises ClassCastException, which the catch wraps.
			SignatureVerifyResultImpl oSVR
					= (SignatureVerifyResultImpl) oResult.getSignatureVerifyResult();
			// The main signature is passed with false, so its counter signatures are not walked
			// here; the loop below handles them from the result side.
			if (verifySigningTimeRecursively(
					oSignature, oSVR, oValidationDate, false) == false) {
				fResult = false;
			}
			XAdESCounterSignatureList oCSList = oSignature.getCounterSignatureList();
			// The loop count comes from the verify results, not from the signature's
			// counter-signature list. Each result's id selects the matching counter signature, and
			// each counter signature is checked against its own validation date. A single failure
			// clears fResult, but the loop still checks the remaining counter signatures.
			int nCSSize = oResult.countCounterSignatureVerifyResult();
			XAdESCounterSignature oCSig = null;
			CounterSignatureVerifyResult oCSVR = null;
			Calendar oCSVerifyDate = null;
			for (int i = 0; i < nCSSize; i++) {
				oCSVR = oResult.getCounterSignatureVerifyResult(i);
				oCSig = oCSList.getXAdESCounterSignature(oCSVR.getId());
				oCSVerifyDate = oCSVR.getValidationDate();
				if (verifySigningTimeRecursively(
						oCSig, oCSVR, oCSVerifyDate, true) == false) {
					fResult = false;
				}
			}
			return fResult;
		} catch (Exception e) {
			Logger log = XAdESLogManager.getLogger();
			log.log(Level.WARNING, ERRMSG_02, e);
			XAdESVerifySigningTimeException ee
					= new XAdESVerifySigningTimeException(ERRMSG_02);
			ee.initCause(e);
			log.log(Level.SEVERE, ERRMSG_02, ee);
			throw ee;
		}
	}

	/**
	 * 署名のSigningTimeを検証し、カウンタ署名の場合は子カウンタ署名も再帰的に検証します。
	 * 
	 * @param oSignature
	 *            コアライブラリの署名一単位のクラス
	 * @param oSVR
	 *            コアライブラリの署名結果
	 * @param oVerifyDate
	 *            検証日時
	 * @param fIsCounterSignature
	 *            カウンタ署名か否か
	 * @return SigningTimeの検証結果　成功：true 失敗：false
	 * @throws XAdESParameterException
	 *             引数のノードからの情報取得に失敗した場合に送出します。
	 * @throws ParseException
	 *             SigningTime要素の解析に失敗した場合に送出します。
	 * @throws XAdESValidateException
	 *             署名者証明書の取得に失敗した場合に送出します。
	 * @throws XAdESVerifySigningTimeException
	 *             SignatureTimeStamp 数とSignatureTimeStamp　検証結果数が一致しない場合に送出します。
	 * @throws XAdESCallingSequenceException 
	 *             呼び出しシーケンスが不正な場合に送出します。
	 */
	private static boolean verifySigningTimeRecursively(
			IAbstractXAdESSignature oSignature
			,SignatureVerifyResult oSVR
			,Calendar oVerifyDate
			,boolean fIsCounterSignature
	) throws XAdESParameterException, ParseException, XAdESValidateException
			, XAdESVerifySigningTimeException, XAdESCallingSequenceException {
		// A signature without a SigningTime element passes this level with no checks at all. Its
		// child counter signatures are still visited.
		XMLSigningTime oXMLSigTime = oSignature.getSigningTime();
		
		boolean fResult = true;
		if (oXMLSigTime != null) {
			if (verifySigningTime(oSignature, oSVR, oVerifyDate, oXMLSigTime) == false) {
				fResult = false;
			}
		}
		
		// Only counter signatures recurse into their children, so recursion follows the result
		// tree. This is why oSVR can be cast to CounterSignatureVerifyResult here.
		if (fIsCounterSignature) {
			CounterSignatureVerifyResult oCSVR = (CounterSignatureVerifyResult) oSVR;
			int nCSSize = oCSVR.countChildCounterSignatureVerifyResult();
			XAdESCounterSignatureList oCSList = oSignature.getCounterSignatureList();
			CounterSignatureVerifyResult oChildCSVR = null;
			XAdESCounterSignature oChildCSig = null;
			Calendar oChildVerifyDate = null;
			for (int i = 0; i < nCSSize; i++) {
				oChildCSVR = oCSVR.getChildCounterSignatureVerifyResult(i);
				oChildCSig = oCSList.getXAdESCounterSignature(oChildCSVR.getId());
				oChildVerifyDate = oChildCSVR.getValidationDate();
				if (verifySigningTimeRecursively(
						oChildCSig, oChildCSVR, oChildVerifyDate, true) == false) {
					fResult = false;
				}
			}
			return fResult;
		}
		return fResult;
	}

	/**
	 * 
	 * SigningTimeを検証します。<br>
	 * 具体的には以下を全て満たせば成功です。
	 * <li>SigningTimeが署名者証明書の有効期間内であること</li>
	 * <li>SigningTimeが検証日時より未来でないこと</li>
	 * <li>包含形式がXAdES-T以上のとき、SigningTimeがSignatureTimeStampの生成時刻のいずれよりも
	 * 未来でないこと</li>
	 * 
	 * @param oSignature
	 *            コアライブラリの署名一単位のクラス
	 * @param oVerifyDate
	 *            検証日時
	 * @param oSVR
	 *            コアライブラリの署名結果
	 * @param oXMLSigTime
	 *            SigningTime要素
	 * @return SigningTimeの検証結果　成功：true 失敗：false
	 * @throws XAdESParameterException
	 *             引数のノードからの情報取得に失敗した場合に送出します。
	 * @throws ParseException
	 *             SigningTime要素の解析に失敗した場合に送出します。
	 * @throws XAdESValidateException
	 *             署名者証明書の取得に失敗した場合に送出します。
	 * @throws XAdESVerifySigningTimeException
	 *             SignatureTimeStamp 数とSignatureTimeStamp　検証結果数が一致しない場合に送出します。
	 * @throws XAdESCallingSequenceException 
	 *             呼び出しシーケンスが不正な場合に送出します。
	 * 
	 */
	private static boolean verifySigningTime(
			IAbstractXAdESSignature oSignature
			,SignatureVerifyResult oSVR
			,Calendar oVerifyDate
			,XMLSigningTime oXMLSigTime
	) throws XAdESParameterException, ParseException, XAdESValidateException
			, XAdESVerifySigningTimeException
			, XAdESCallingSequenceException {
		// On success nReason and sMsg keep their initial values, and the finally block records a
		// failure only when sMsg has been set.
		int nReason = -1;
		String sMsg = null;
		try {
			// If no signer certificate was identified, the timing check is not run and the
			// signature is marked as failed.
			if (oSVR.countCertificate() <= 0) {
				// 署名者証明書が特定できていない
				nReason = SignatureVerifyResult.REASON_SIGTIME_UNCONFIRMED_BY_CERT;
				sMsg = "SigningTimeの時系列の検証に失敗"
						+ "(署名者証明書の特定に失敗しているため、SigningTimeの検証は未実施です)";
				return false;
			}
			// The first certificate held in the result is taken as the signer certificate.
			X509Certificate oCert = (X509Certificate) oSVR.getCertificate(0);
			Calendar oSigTime = oXMLSigTime.getDateTime();
			
			// The checks run in a fixed order and return at the first failure, so only one reason
			// code is recorded per signature.
			if (compareSigTimeToCertValidity(oSigTime, oCert) == false) {
				// SigningTimeが証明書の有効期間外
				nReason = SignatureVerifyResult.REASON_SIGTIME_INVALIDITY_CERT;
				sMsg = "SigningTimeの時系列の検証に失敗"
						+ "(SigningTimeが署名者証明書の有効期間外です)";
				return false;
			}
			if (compareSigTimeToVerifyDate(oSigTime, oVerifyDate) == false) {
				// SigningTimeが検証日時より未来
				nReason = SignatureVerifyResult.REASON_SIGTIME_AFTER_VERIFYDATE;
				sMsg = "SigningTimeの時系列の検証に失敗"
						+ "(SigningTimeが検証日時より未来です)";
				return false;
			}
			
			// Below XAdES-T there are no signature time stamps to compare, so passing the first
			// two checks is success.
			if (XAdESUtil.isAndOverXAdEST(oSignature.getXAdESForm()) == false) {
				return true;
			}
			// A count mismatch throws before any genTime comparison. Because sMsg is still null at
			// that point, the finally block records no failure code for it.
			checkSTSSizeToResultSize(oSignature, oSVR.countSTSVerifyResult());
			if (compareSigTimeToSTSGenTimes(oSigTime, oSVR) == false) {
				// SigningTimeがSTSのgenTimeより未来
				nReason = SignatureVerifyResult.REASON_SIGTIME_AFTER_STS_GENTIME;
				sMsg = "SigningTimeの時系列の検証に失敗"
						+ "(SigningTimeが少なくとも1つ以上のSTS.genTimeより未来です)";
				return false;
			}
			return true;
		} finally {
			// The finally block runs on every return, so all failure branches share one place for
			// logging and recording. The message is logged at FINER only when
			// CoreUtil.IS_LOGGABLE_FINER is set, but setupFailure runs whenever sMsg is set.
			if (sMsg != null) {
				if (CoreUtil.IS_LOGGABLE_FINER) {
					Logger oLog = XAdESLogManager.getLogger();
					oLog.log(Level.FINER, sMsg);
				}
				CoreUtil.setupFailure(oSVR, nReason);
			}
		}
	}

	/**
	 * SignatureTimeStamp数とSignatureTimeStamp検証結果数を比較し、不一致の場合例外を発生させます。
	 * 
	 * @param oSignature
	 *            コアライブラリの署名一単位のクラス
	 * @param nSTSVRSize
	 *            SignatureTimeStamp検証結果数
	 * @throws XAdESParameterException
	 *             引数のノードからの情報取得に失敗した場合に送出します。
	 * @throws XAdESVerifySigningTimeException
	 *             SignatureTimeStamp数とSignatureTimeStamp検証結果数が一致しない場合に送出します。
	 */
	private static void checkSTSSizeToResultSize(
			IAbstractXAdESSignature oSignature
			,int nSTSVRSize
	) throws XAdESParameterException, XAdESVerifySigningTimeException {
		// The expected count is the total number of encapsulated time stamps across all
		// SignatureTimeStamp elements. For example, two elements holding 1 and 2 encapsulated time
		// stamps require exactly 3 results.
		XAdESTimeStampList oSTSList = oSignature.getSignatureTimeStampList();
		int nSTSSize = oSTSList.countXAdESTimeStamp();
		int nETSSize = 0;
		for (int i = 0; i < nSTSSize; i++) {
			nETSSize += oSTSList.getXAdESTimeStamp(i)
					.countXAdESEncapTimeStamp();
		}
		if (nSTSVRSize != nETSSize) {
			XAdESVerifySigningTimeException e
					= new XAdESVerifySigningTimeException(ERRMSG_03);
			Logger log = XAdESLogManager.getLogger();
			log.log(Level.SEVERE, ERRMSG_03, e);
			throw e;
		}
	}

	/**
	 * いずれかのSTSのgenTimeより、SigningTimeが未来ならfalseを返します。
	 * 
	 * @param oSigTime
	 *            SigningTime
	 * @param oSVR
	 *            コアライブラリの署名結果
	 * @return SigningTimeの検証結果　少なくとも1つ以上のgenTimeより未来：false,その他：true
	 * @throws XAdESParameterException
	 *             引数のノードからの情報取得に失敗した場合に送出します。
	 */
	private static boolean compareSigTimeToSTSGenTimes(
			Calendar oSigTime
			,SignatureVerifyResult oSVR
	) throws XAdESParameterException {
		// Calendar.after is strict, so a SigningTime equal to a genTime passes. For example, a
		// SigningTime of 10:00 against genTimes of 10:05 and 09:59 fails on the second. With zero
		// results the method returns true.
		int nSTSVRSize = oSVR.countSTSVerifyResult();
		TimeStampTokenVerifyResult oTSVR = null;
		Calendar oGenTime = null;
		for (int i = 0; i < nSTSVRSize; i++) {
			oTSVR = oSVR.getSTSVerifyResult(i);
			oGenTime = oTSVR.getGenTime();
			if (oSigTime.after(oGenTime)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 
	 * SigningTimeが署名者証明書の有効期間内であれば、trueを返します。
	 * 
	 * @param oSigTimeCal
	 *            SigningTime
	 * @param oCert
	 *            署名者証明書
	 * @return SigningTimeの検証結果　有効期間内：true,その他：false
	 * 
	 */
	private static boolean compareSigTimeToCertValidity(
			Calendar oSigTimeCal
			,X509Certificate oCert
	) {
		// Both bounds are inclusive: a SigningTime exactly at notBefore or at notAfter is inside
		// the validity period.
		Date oSigTime = oSigTimeCal.getTime();
		if (oCert.getNotBefore().after(oSigTime)
				|| oSigTime.after(oCert.getNotAfter())) {
			return false;
		}
		return true;
	}

	/**
	 * SigningTimeが検証日時より未来でなければ、trueを返します。
	 * @param oSigTimeCal SigningTime
	 * @param oVerifyDate 検証日時
	 * @return SigningTimeの検証結果　未来：false,その他：true
	 */
	private static boolean compareSigTimeToVerifyDate(
			Calendar oSigTimeCal
			,Calendar oVerifyDate) {
		Date oSigTime = oSigTimeCal.getTime();
		// A SigningTime equal to the validation date passes; only a strictly later time fails.
		return !oSigTime.after(oVerifyDate.getTime());
	}
}
