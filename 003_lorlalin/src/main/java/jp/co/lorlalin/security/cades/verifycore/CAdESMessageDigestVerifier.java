/*
 * Checks a signer's messageDigest signed attribute against a hash of the supplied content.
 * validate rejects null inputs and hands off to verifyMessageDigest. On a mismatch, validate
 * records a failure code in the shared SignerInfoVerifyResult. verifyMessageDigest reads the
 * attribute, picks the hash from the signer's digest algorithm and compares the two byte arrays.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.util.Hash;
import jp.co.lorlalin.security.cades.util.OID;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;
import jp.co.lorlalin.security.cades.validate.CAdESMessageDigest;
import jp.co.lorlalin.security.cades.validate.CAdESSignedAttributes;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfoInterface;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;

/**
 * messageDigest属性の値を検証します。
 * 
 */
public final class CAdESMessageDigestVerifier {
	/**
	 * Each message is used both as the log text and as the thrown exception's message for its
	 * failure path.
	 */
	private static final String ERRMSG_01 = "MessageDigestの検証に必要な要素がnullです";
	private static final String ERRMSG_02
	= "署名アルゴリズムが未サポートです";

	/**
	 * 隠しコンストラクタです。
	 * 
	 */
	private CAdESMessageDigestVerifier() {
		super();
	}
	/**
	 * messageDigest属性の値を検証します。
	 * 
	 * @param bContent  検証対象のコンテンツ
	 * @param oSignerInfo 署名検証対象の署名者情報
	 * @param oResult 署名者情報の検証結果
	 * 
	 * @return 検証結果(true: messageDigest属性の値は正しい)
	 * 
	 * @throws CAdESParameterException 引数が不正です
	 * @throws CAdESValidateException データ構造が不正です
	 * @throws CAdESVerifyMessageDigestException messageDigestの属性値検証に失敗しました
	 */
	public static boolean validate(byte[] bContent, CAdESSignerInfoInterface oSignerInfo, SignerInfoVerifyResult oResult)
	throws CAdESParameterException, CAdESValidateException, CAdESVerifyMessageDigestException {
		// All three arguments are required. A null one is logged as severe and thrown, so no
		// failure code is written to oResult.
		if (CAdESUtil.isNull(bContent) || CAdESUtil.isNull(oSignerInfo)  || CAdESUtil.isNull(oResult)) {
			CAdESParameterException e = new CAdESParameterException(ERRMSG_01);
			Logger log = CAdESLogManager.getLogger();
			log.log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}

		boolean fResult = false;


		// This is also true when the signer has no signed attributes, since then there is nothing
		// to compare.
		fResult = verifyMessageDigest(bContent, oSignerInfo);


		if (fResult == false) {
			if (CoreUtil.IS_LOGGABLE_FINER == true) {
				Logger oLog = CAdESLogManager.getLogger();
				oLog.log(Level.FINER, "MessageDigestの検証に失敗(messageDigest値が一致しません)");
			}
			// Only a mismatch marks oResult as failed. An unsupported digest algorithm throws from
			// verifyMessageDigest before this point, which leaves oResult untouched.
			CoreUtil.setupFailure(oResult, FailureReasons.REASON_MSGDIG_UNMATCH);
		}



		return fResult;
	}

	/**
	 * messageDigestの属性値を検証する
	 * 
	 * @param bContent  検証対象のコンテンツ
	 * @param oSignerInfo 署名検証の対象となる署名者情報
	 * 
	 * @return 検証結果
	 * 
	 * @throws CAdESParameterException messageDigestの値の検証に必要な要素がnullです
	 * @throws CAdESValidateException データ構造が不正です
	 * @throws CAdESVerifyMessageDigestException messageDigestの属性値検証に失敗しました
	 */
	private static boolean verifyMessageDigest(byte[] bContent, CAdESSignerInfoInterface oSignerInfo)
	throws CAdESParameterException, CAdESValidateException, CAdESVerifyMessageDigestException {

		byte[] bDigestContents = null;

		
		CAdESSignedAttributes oSignedAttrs = oSignerInfo.getSignedAttrs();
		
		// messageDigestによる検証は、署名対象に署名属性が存在する場合のみ行う
		if (CAdESUtil.isNull(oSignedAttrs)) {
			// Without signed attributes this check passes. CAdESSignatureValueVerifier then
			// verifies the signature over the raw content instead.
			return true;
		}
		
		CAdESAttribute oAttribute = null;
		
			// Only the first messageDigest attribute is read, and any further ones are ignored.
			oAttribute = oSignedAttrs.getAttributeFirst("1.2.840.113549.1.9.4");

		// 検証対象のmessageDigest属性値を取得します
		CAdESMessageDigest oMessageDigest
		= new CAdESMessageDigest(oAttribute.getAttrValue(0, new ASN1BEREncoder()));

		byte[] bMessageDigest = oMessageDigest.getValue();

		// 指定されたコンテンツから求められるMessageDigestを求めます
		int nDigAlg  = OID.convertOIDToLib(oSignerInfo.getDigestAlgorithm().getAlgorithmOIDString());
		// Library codes 1 to 4 select SHA-1, SHA-256, SHA-384 and SHA-512. The hash is always
		// taken over the whole content array.
		switch(nDigAlg) {
		case 1:
			bDigestContents = Hash.generateSHA1(bContent);
			break;
		case 2:
			bDigestContents = Hash.generateSHA256(bContent);
			break;
		case 3:
			bDigestContents = Hash.generateSHA384(bContent);
			break;
		case 4:
			bDigestContents = Hash.generateSHA512(bContent);
			break;
		// Any other digest code is treated as an error rather than a mismatch, so it throws
		// instead of returning false.
		default:
			CAdESVerifyMessageDigestException e;
			// 算出するためのアルゴリズムが未サポート(異常が発生)
			Logger log = CAdESLogManager.getLogger();
			e = new CAdESVerifyMessageDigestException(ERRMSG_02);
			log.log(Level.SEVERE, ERRMSG_02, e);
			throw e;
		}


		// The result is whatever AdESUtil.compare reports for the stored digest and the recomputed
		// digest.
		return AdESUtil.compare(bMessageDigest, bDigestContents);
	}
}
