/*
 * Verifies a SignerInfo's signature value with the public key of a signer certificate that an
 * earlier step stored in the SignerInfoVerifyResult. verify checks the arguments, and records a
 * failure code and returns false when no certificate is set; otherwise it calls verifySignature.
 * verifySignature maps the algorithm OIDs to a JCA Signature name and initialises it with the
 * certificate key. It then feeds in either the raw content or the DER SET OF encoding of the
 * signed attributes, and checks the stored signature bytes. Setup problems become
 * CAdESVerifySignatureValueException, while a mismatch or an unprocessable signature value returns
 * false.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.security.InvalidKeyException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.util.OID;
import jp.co.lorlalin.security.cades.validate.CAdESSignedAttributes;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfoInterface;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SetOf;

/**
 * 署名値を検証します。
 * 
 */
public final class CAdESSignatureValueVerifier {

	/**
	 * Each message is used both as the log text and as the thrown exception's message for its
	 * failure path.
	 */
	private static final String ERRMSG_01 = "SignatureValueの署名値の検証に必要な要素がnullです";
	private static final String ERRMSG_02 = "署名値検証に失敗しました";
	private static final String ERRMSG_03 = "署名アルゴリズムが未サポートです";
	private static final String ERRMSG_04 = "署名者証明書の鍵が無効です";
	private static final String ERRMSG_05 = "署名対象コンテンツの設定に失敗しました";

	/**
	 * 隠しコンストラクタです。
	 * 
	 */
	private CAdESSignatureValueVerifier() {
		super();
	}

	/**
	 * signatureValueの署名値を検証します。
	 * 
	 * @param bContent 検証対象のデータ
	 * @param oSignerInfo 検証対象の署名者情報
	 * @param oResult 検証結果(署名者情報単位)
	 * 
	 * @return 検証結果 (署名値の検証に成功(true)、失敗(false))
	 * 
	 * @throws CAdESParameterException 引数が不正です
	 * @throws CAdESVerifySignatureValueException signatureValueの署名値の検証に失敗しました
	 */
	public static boolean verify(byte[] bContent, CAdESSignerInfoInterface oSignerInfo, SignerInfoVerifyResult oResult)
	throws CAdESParameterException, CAdESVerifySignatureValueException {

		// 引数のチェック
		if (CAdESUtil.isNull(bContent) || CAdESUtil.isNull(oSignerInfo) ||  CAdESUtil.isNull(oResult)) {
			// A null argument is a caller error. It is logged and thrown without setting a failure
			// code in oResult.
			CAdESParameterException e = new CAdESParameterException(ERRMSG_01);
			Logger log = CAdESLogManager.getLogger();
			log.log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}

		boolean fResult = false;

		// 検証に使用する証明書を取得する


		if (oResult.getSignerCert() == null) {
			// 署名者証明書が特定できなかったため、
			// 失敗時に指定するNGコードを設定して返却するのみとする
			if (CoreUtil.IS_LOGGABLE_FINER == true) {
				Logger oLog = CAdESLogManager.getLogger();
				oLog.log(Level.FINER, "署名値検証に失敗(署名者証明書が特定できなかったため、署名値検証は未実施です)");
			}
			// Without a signer certificate in oResult the signature is never checked; only failure
			// code REASON_SIGVAL_UNCONFIRMED is recorded.
			CoreUtil.setupFailure(oResult, FailureReasons.REASON_SIGVAL_UNCONFIRMED);
			return false;
		}

		Certificate oSignerCert = oResult.getSignerCert();

		// Exceptions from verifySignature propagate without touching oResult. Only a false return
		// sets failure code REASON_SIGVAL_UMMATCH below.
		fResult = verifySignature(bContent, oSignerInfo, oSignerCert);

		if (fResult == false) {
			// 署名値の検証が失敗
			if (CoreUtil.IS_LOGGABLE_FINER == true) {
				Logger oLog = CAdESLogManager.getLogger();
				oLog.log(Level.FINER, "署名値検証に失敗(署名値検証が一致しませんでした)");
			}
			CoreUtil.setupFailure(oResult, FailureReasons.REASON_SIGVAL_UMMATCH);
		}

		return fResult;
	}

	/**
	 * 署名値を検証します。
	 * 
	 * @param bContent 検証対象のデータ
	 * @param oSignerInfo 検証対象の署名者情報
	 * @param oSignerCert 署名者証明書
	 * 
	 * @return 検証結果　(正常に検証できた場合=true)
	 * 
	 * @throws CAdESVerifySignatureValueException 署名値の検証時に異常が発生しました
	 */
	private static boolean verifySignature(byte[] bContent, CAdESSignerInfoInterface oSignerInfo, Certificate oSignerCert)
	throws CAdESVerifySignatureValueException {

		String sSigAlg = null;
		Signature signature = null;

		// 署名アルゴリズムを変換する
		String sSigAlgOID = oSignerInfo.getSignatureAlgorithm().getAlgorithmOIDString();
		int nSigAlg = OID.convertOIDToLib(sSigAlgOID);

		// Code 16 is handled as RSA encryption, whose OID names no hash. The JCA name is therefore
		// built from the digest algorithm instead; for example, a SHA-256 digest OID gives
		// SHA256withRSA.
		if (nSigAlg == 16) {
			// RSAアルゴリズムの場合
			// 引き数のmessageDigestアルゴリズムを使用し判定する
			String sDigAlgOID = oSignerInfo.getDigestAlgorithm().getAlgorithmOIDString();
			sSigAlg = convertOIDToJRECaseRSAEncryption(sDigAlgOID);
		} else {
			// RSA以外のアルゴリズムの場合
			sSigAlg = OID.convertOIDToJRE(sSigAlgOID);
		}

		try {
			// Every exception is caught here, including the one caused by a null name when the RSA
			// digest OID is not among the four supported. The original is logged as a warning,
			// wrapped with initCause, logged as severe and thrown; the later steps repeat this
			// pattern.
			signature = Signature.getInstance(sSigAlg);
		} catch (Exception e) {
			// 未サポートのアルゴリズムタイプが指定された
			Logger log = CAdESLogManager.getLogger();
			log.log(Level.WARNING, ERRMSG_03, e);
			CAdESVerifySignatureValueException ee = new CAdESVerifySignatureValueException(ERRMSG_03);
			ee.initCause(e);
			log.log(Level.SEVERE, ERRMSG_03, ee);
			throw ee;
		}

		// 署名者証明書から公開鍵を取得して検証の準備をする
		try {
			// initVerify must run before update and verify on a Signature. A key the chosen
			// algorithm cannot use raises InvalidKeyException and is reported as an invalid signer
			// key.
			signature.initVerify(oSignerCert.getPublicKey());
		} catch (InvalidKeyException e) {
			// 署名者証明書の公開鍵が無効
			Logger log = CAdESLogManager.getLogger();
			log.log(Level.WARNING, ERRMSG_04, e);
			CAdESVerifySignatureValueException ee = new CAdESVerifySignatureValueException(ERRMSG_04);
			ee.initCause(e);
			log.log(Level.SEVERE, ERRMSG_04, ee);
			throw ee;
		}

		// 署名対象コンテンツの設定
		// 署名属性がある場合は、署名属性の値を格納する
		// 無い場合は、コンテンツを設定する
		try {
			// The bytes fed in here must match exactly what the signer signed. Encoding errors
			// from the signed attributes are wrapped as a content-setup failure.
			signature.update(getContentForSignatureValue(bContent, oSignerInfo));
		} catch (Exception e) {
			Logger log = CAdESLogManager.getLogger();
			log.log(Level.WARNING, ERRMSG_05, e);
			CAdESVerifySignatureValueException ee = new CAdESVerifySignatureValueException(ERRMSG_05);
			ee.initCause(e);
			log.log(Level.SEVERE, ERRMSG_05, ee);
			throw ee;
		}

		// 署名値の検証を実施する
		// 正常にできた場合は、戻り値が、trueになる
		try {
			// A SignatureException, such as one from an improperly encoded signature value, counts
			// as a mismatch and returns false, so verify records failure code REASON_SIGVAL_UMMATCH. Any other
			// exception is wrapped and thrown.
			return signature.verify(oSignerInfo.getSignature().getValue());
		} catch(SignatureException e) {
			// 署名値を処理できない場合は検証失敗として扱う
			return false;
		} catch (Exception e) {
			// 署名値の検証中に異常が発生
			Logger log = CAdESLogManager.getLogger();
			log.log(Level.WARNING, ERRMSG_02, e);
			CAdESVerifySignatureValueException ee = new CAdESVerifySignatureValueException(ERRMSG_02);
			ee.initCause(e);
			log.log(Level.SEVERE, ERRMSG_02, ee);
			throw ee;
		}
	}


	/**
	 * 署名値検証に対する検証対象のコンテンツを求めます
	 * 
	 * @param bContent 外部から移入されたコンテンツ
	 * @param oSignerInfo 検証対象の署名者情報
	 * 
	 * @return 検証対象のコンテンツ
	 * 
	 * @throws CAdESCallingSequenceException 署名属性のエンコードの呼び出し順序が不正な場合
	 * @throws CAdESValidateException oSignerInfo内の署名属性内の構造が不正な場合
	 * @throws ASN1DecodingException 署名属性のデコードに失敗した場合
	 * @throws ASN1EncodingException 署名属性のエンコードに失敗した場合
	 */
	private static byte[] getContentForSignatureValue(
	        byte[] bContent,
	        CAdESSignerInfoInterface oSignerInfo)
	        throws
	        CAdESCallingSequenceException,
	        CAdESValidateException,
	        ASN1DecodingException,
	        ASN1EncodingException {

		// When signed attributes are present, the signature covers them rather than the content.
		// The content is then bound only through the messageDigest attribute that
		// CAdESMessageDigestVerifier checks.
		byte[] bSignedContent = null;

		CAdESSignedAttributes oSignedAttrs
        = oSignerInfo.getSignedAttrs();


		// 署名対象コンテンツの設定値を決定する
		// 署名属性の有無によって処理が変わる
		// 有る場合は、署名属性の内容を設定し、
		// 無い場合はコンテンツで、内容を置き換える
		if (CAdESUtil.isNull(oSignedAttrs)) {
			// 署名属性が無い場合は、コンテンツをそのまま設定
			bSignedContent = bContent;
		} else {
			bSignedContent = getEncodedSignedAttrs(oSignedAttrs);
		}

		return bSignedContent;
	}

	/**
	 * 署名属性情報のエンコードされた情報を取得します。
	 * 
	 * @param oSignedAttrs 署名属性のインスタンス
	 * 
	 * @return エンコードされた署名属性情報
	 */
	private static byte[] getEncodedSignedAttrs(CAdESSignedAttributes oSignedAttrs)
	throws CAdESValidateException, CAdESCallingSequenceException, ASN1DecodingException, ASN1EncodingException {
		
		// 署名者情報の署名属性部内のデータを検証する場合は、
		// SequenceタグをSetタグに置き換えて、検証を実施する。
		ASN1SetOf oSet
        = new ASN1SetOf(oSignedAttrs.encode(), new ASN1BERDecoder());
		// The encoded attributes are BER-decoded into a SET OF and re-encoded with DER, so the
		// verified bytes carry the SET tag whatever tag the attributes had inside the SignerInfo.
		// Decode and encode errors propagate to verifySignature, which wraps them.
		return oSet.encode(new ASN1DEREncoder());
	}

	
	/**
	 * ダイジェストアルゴリズムのOID文字列をRSAEncryption用のJRE文字列に変換します。
	 * RSA用変換のため汎用ではない点に注意してください
	 * 例)"1.3.14.3.2.26" -> "SHA1withRSA"
	 * 
	 * @param sOid OID文字列
	 * 
	 * @return JRE文字列 (サポートしないOIDの場合はnull)
	 */
	private static String convertOIDToJRECaseRSAEncryption(String sOid) {
		// Matching is exact on the dotted OID, ignoring case. For example,
		// "2.16.840.1.101.3.4.2.2" yields SHA384withRSA, and any OID outside the four listed
		// returns null.
		String sResultJre = null;
		if ("1.3.14.3.2.26".equalsIgnoreCase(sOid) == true) {
			// SHA-1 
			sResultJre = "SHA1withRSA";
		} else if ("2.16.840.1.101.3.4.2.1".equalsIgnoreCase(sOid) == true) {
			// SHA-256
			sResultJre = "SHA256withRSA";
		} else if ("2.16.840.1.101.3.4.2.2".equalsIgnoreCase(sOid) == true) {
			// SHA-384
			sResultJre = "SHA384withRSA";
		} else if ("2.16.840.1.101.3.4.2.3".equalsIgnoreCase(sOid) == true) {
			// SHA-512
			sResultJre = "SHA512withRSA";
		}
		return sResultJre;
	}
}
