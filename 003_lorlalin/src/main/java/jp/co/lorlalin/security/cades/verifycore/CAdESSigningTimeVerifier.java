/*
 * Checks the chronology of a signer's signingTime attribute and records any failure in the
 * signer's verify result. verify checks its arguments and hands the signer to
 * verifySigningTimeRecursively, which decodes the first signingTime value and calls
 * verifySigningTime. That method runs the certificate-validity check, then the verification-date
 * check, then (for CAdES-T or higher forms) the time-stamp genTime check, and stops at the first
 * failure. Any exception raised along the way is rewrapped by verify as
 * CAdESVerifySigningTimeException.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResultImpl;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.cades.result.VerifyResult;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;
import jp.co.lorlalin.security.cades.validate.CAdESSignedAttributes;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfo;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfoInterface;
import jp.co.lorlalin.security.cades.validate.CAdESSigningTime;
import jp.co.lorlalin.security.cades.validate.CAdESUnsignedAttributes;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;

public final class CAdESSigningTimeVerifier {

	/**
	 * Private constructor: every member is static, so no instance is ever made.
	 */
	private CAdESSigningTimeVerifier(){}

	// エラーメッセージ
	private static final String ERRMSG_01 = "SigningTimeの時系列の検証に必要な要素がnullです";
	private static final String ERRMSG_02 = "SigningTimeの時系列の検証に失敗しました";
	private static final String ERRMSG_03 = "SignatureTimeStamp数とSignatureTimeStamp検証結果数が一致しません";

	/**
	 * SigningTimeの時系列を検証する。
	 * <p>
	 * 以下の処理を行う。<br>
	 * ・SigningTime属性の検証<br>
	 * <br>
	 * @param	oSignerInfo	[in]	検証対象のSignerInfoを表すCAdESSignerInfoオブジェクト
	 * @param	oResult	[in/out]	検証結果を格納するVerifyResultオブジェクト
	 * @param	oValidationDate	検証日時
	 * @return true 有効、false 無効
	 * @throws CAdESParameterException
	 * @throws CAdESVerifySigningTimeException
	 */
	public static boolean verify(final CAdESSignerInfo oSignerInfo,
			final VerifyResult oResult, final Calendar oValidationDate)
	throws CAdESParameterException, CAdESVerifySigningTimeException {
		// A null argument is logged at SEVERE and thrown as CAdESParameterException before the try
		// block, so it is not rewrapped.
		if((null==oSignerInfo) || (null==oResult) || (null==oValidationDate)){
			CAdESParameterException e =
				new CAdESParameterException(ERRMSG_01);

			Logger log = CAdESLogManager.getLogger();
			log.log(Level.SEVERE,ERRMSG_01,e);
			throw e;
		}

		try{
			boolean fResult = true;
			// The cast requires the result to hold a SignerInfoVerifyResultImpl; a
			// ClassCastException here is caught below and rewrapped like any other failure.
			SignerInfoVerifyResultImpl oSVR = (SignerInfoVerifyResultImpl) oResult.getSignerInfoVerifyResult();

			// A false result means a check failed, and verifySigningTime has already stored the
			// reason code in oSVR.
			if(!verifySigningTimeRecursively(oSignerInfo, oSVR, oValidationDate, false)){
				fResult = false;
			}

			return fResult;
		}catch(Exception e){
			// Every exception from the checks ends up here, including parameter errors and the STS
			// count mismatch. It is logged and rethrown as CAdESVerifySigningTimeException with
			// the original as cause.
			Logger log = CAdESLogManager.getLogger();
			log.log(Level.WARNING,ERRMSG_02,e);
			CAdESVerifySigningTimeException ee =
				new CAdESVerifySigningTimeException(ERRMSG_02);
			ee.initCause(e);
			log.log(Level.SEVERE,ERRMSG_02,ee);
			throw ee;
		}
	}

	/**
	 * SignerInfoのSigningTime属性を検証する。
	 * <p>
	 * ・引数のCAdESSignerInfoInterfaceオブジェクトに対して、SigningTime属性の存在チェック<br>
	 * ・そのオブジェクトに対して、SigningTime属性を検証<br>
	 * <br>
	 * @param	oSignerInfo	SignerInfo
	 * @param	oSVR	検証結果クラス
	 * @param	oVerifyDate	検証日時
	 * @param	fIsCounterSignature	CounterSignatureの検証ならtrue
	 * @return	true 有効、false 無効
	 * @throws CAdESParameterException
	 * @throws CAdESValidateException
	 * @throws CAdESVerifySigningTimeException
	 */
	private static boolean verifySigningTimeRecursively(
			final CAdESSignerInfoInterface oSignerInfo,
			final SignerInfoVerifyResult oSVR,
			final Calendar oVerifyDate,
			final boolean fIsCounterSignature)
	throws CAdESParameterException, CAdESValidateException, CAdESVerifySigningTimeException{
		boolean fResult = true;

		// SigningTimeの属性を取得
		CAdESSignedAttributes oSignedAttrs = oSignerInfo.getSignedAttrs();
		// A signer with no signed attributes, or with no signingTime attribute, has nothing to
		// check and yields true.
		if (!CAdESUtil.isNull(oSignedAttrs)) {
			// signingTime属性のOID
			CAdESAttribute oAttribute = oSignedAttrs.getAttributeFirst("1.2.840.113549.1.9.5") ;
			if(!CAdESUtil.isNull(oAttribute)){
				// Only the first signingTime attribute and its value at index 0 are decoded; any
				// further values are ignored.
				ASN1BEREncoder oDecoder = new ASN1BEREncoder() ;
				CAdESSigningTime oSigningTime =
					new CAdESSigningTime(oAttribute.getAttrValue(0,oDecoder));

				// SigningTimeを検証
				if(!verifySigningTime(oSignerInfo, oSVR, oVerifyDate, oSigningTime)){
					fResult = false;
				}
			}
		}

		return fResult;
	}

	/**
	 * Returns false at the first failing check; each failing branch sets a reason code and message
	 * before returning. On success, or when an exception escapes, sMsg stays null, so nothing is
	 * recorded and nReason keeps its initial -1.
	 */
	private static boolean verifySigningTime(final CAdESSignerInfoInterface oSignerInfo,
											final SignerInfoVerifyResult oSVR,
											final Calendar oVerifyDate,
											final CAdESSigningTime oCAdESSigTime)
	throws CAdESParameterException, CAdESValidateException, CAdESVerifySigningTimeException{
		// エラーチェック
		// (0)署名者証明書が結びついている
		// (1)SigningTimeが署名者証明書の有効期間内にあること
		// (2)SigningTimeが検証日時より未来でないこと
		// (3)CAdES-T以上の場合:SigningTimeが全てのSTS.genTimeより未来でないこと
		int nReason = -1;
		String sMsg = null;
		try{
			//署名者証明書
			X509Certificate oCert = oSVR.getSignerCert();
			if(null == oCert){
				nReason = FailureReasons.REASON_SIGTIME_UNCONFIRMED_BY_CERT;
				sMsg = "SigningTimeの時系列の検証に失敗"
					+"(署名者証明書の特定に失敗しているため、SigningTimeの検証は未実施です)";
				return false;
			}

			//SigningTime
			Calendar oSigTime = oCAdESSigTime.getCalendar();
			// Because of this order, a signing time outside the certificate validity gets that
			// reason code even if it is also later than the verification date.
			if(!compareSigTimeToCertValidity(oSigTime, oCert)){
				nReason = FailureReasons.REASON_SIGTIME_INVALIDITY_CERT;
				sMsg = "SigningTimeの時系列の検証に失敗"
					+"(SigningTimeが署名者証明書の有効期間外です)";
				return false;
			}

			//SigningTimeと検証日時の比較
			if(!compareSigTimeToVerifyDate(oSigTime, oVerifyDate)){
				nReason = FailureReasons.REASON_SIGTIME_AFTER_VERIFYDATE;
				sMsg = "SigningTimeの時系列の検証に失敗"
					+"(SigningTimeが検証日時より未来です)";
				return false;
			}

			// CAdES-T以上の場合、SignatureTimeStampとSigningTimeのチェック
			if(CAdESUtil.isAndOverCAdEST(oSignerInfo.getCAdESForm())){

				// SignerInfo毎のSTS数とSTS検証結果数が一致するか確認する
				checkSTSSizeToResultSize(oSignerInfo, oSVR.countSTSVerifyResult());

				//SigningTimeが1つでもSTS.genTimeより未来ならNG
				if(!compareSigTimeToSTSGenTimes(oSigTime, oSVR)){
					// This branch is reached only for CAdES-T or higher forms, after
					// checkSTSSizeToResultSize has confirmed that every time-stamp value has a
					// verify result to compare.
					nReason = FailureReasons.REASON_SIGTIME_AFTER_STS_GENTIME;
					sMsg = "SigningTimeの時系列の検証に失敗"
						+"(SigningTimeが少なくとも1つ以上のSTS.genTimeより未来です)";
					return false;
				}
			}
		}finally{
			// The finally block runs after the return false in a failing branch, so the failure is
			// logged at FINER and stored in oSVR through CoreUtil.setupFailure.
			if(null != sMsg){
				if(CoreUtil.IS_LOGGABLE_FINER){
					CAdESLogManager.getLogger().log(Level.FINER,sMsg);
				}
				CoreUtil.setupFailure(oSVR,nReason);
			}
		}
		return true;
	}

	/**
	 * SignerInfo毎の、STS数とSTS検証結果数が一致するかを確認する
	 * @param oSignerInfo	SignerInfo
	 * @param nSTSVRSize	STS検証結果数
	 * @throws CAdESVerifySigningTimeException
	 * @throws CAdESParameterException
	 */
	private static void checkSTSSizeToResultSize(final CAdESSignerInfoInterface oSignerInfo,
			 final int nSTSVRSize)throws CAdESParameterException, CAdESVerifySigningTimeException{

		// One attribute can hold several tokens, so values are summed across all
		// signatureTimeStampToken attributes. For example, two attributes with 1 and 2 values give
		// 3, which must equal nSTSVRSize or the exception is thrown.
		CAdESUnsignedAttributes oUnsignedAttrs = oSignerInfo.getUnsignedAttrs();
		// signatureTimeStampToken属性のOID
		ArrayList<CAdESAttribute> oAttrs = oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.14");
		int nSTSSize = oAttrs.size();
		int nETSSize = 0;
		for(int i = 0; i < nSTSSize; i++){
			nETSSize += oAttrs.get(i).countAttrValue();
		}
		if(nETSSize != nSTSVRSize){
			CAdESVerifySigningTimeException e = null;
			e = new CAdESVerifySigningTimeException(ERRMSG_03);

			Logger log = CAdESLogManager.getLogger();
			log.log(Level.SEVERE,ERRMSG_03,e);
			throw e;
		}
 	}	

	// SigningTimeが全てのSTS.genTimeより未来でないかどうか
	private static boolean compareSigTimeToSTSGenTimes(
			final Calendar oSigTime,
			final SignerInfoVerifyResult oSVR)
	throws CAdESParameterException{

		int nSTSVRSize = oSVR.countSTSVerifyResult();
		TimeStampTokenVerifyResult oTSVR = null;
		Calendar oGenTime = null;
		// Returns false at the first result whose genTime is earlier than the signing time. An
		// equal genTime passes, and with zero results the loop is skipped and true is returned.
		for (int i=0;i<nSTSVRSize;i++){
			oTSVR = oSVR.getSTSVerifyResult(i);
			oGenTime = oTSVR.getGenTime();
			if (oSigTime.after(oGenTime)){
				// 少なくとも1つ以上のSTSよりも未来
				return false;
			}
		}

		return true;
	}

	// SigningTimeが署名者証明書の有効期間内にあるかどうか
	private static boolean compareSigTimeToCertValidity(
			final Calendar oSigTimeCal,
			final X509Certificate oCert){
		Date oSigTime = oSigTimeCal.getTime();

		// Both bounds are inclusive: a signing time equal to notBefore or notAfter passes, while
		// one millisecond before notBefore fails.
		if(oCert.getNotBefore().after(oSigTime)
				|| oSigTime.after(oCert.getNotAfter())){
			return false;
		}
		return true;
	}

	// SigningTimeが検証日時より未来でないかどうか
	private static boolean compareSigTimeToVerifyDate(
			final Calendar oSigTimeCal,
			final Calendar oVerifyDate){
		// A signing time equal to the verification date is accepted; only a strictly later time
		// fails.
		Date oSigTime = oSigTimeCal.getTime();
		//未来日付の場合、falseとする。
		return !oSigTime.after(oVerifyDate.getTime());
	}

}
