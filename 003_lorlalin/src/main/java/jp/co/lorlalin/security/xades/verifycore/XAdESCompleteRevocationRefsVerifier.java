/*
 * Checks that every CRLRef listed under a signature's CompleteRevocationRefs matches a CRL that is
 * actually available, either already held in the verification result or carried in the signature's
 * revocation values. validate is the entry point: it returns early when CRL checking is turned off
 * in the configuration or there is nothing to check. validateCRLRefs then declines to compare when
 * a certificate path failure is already recorded, and requires at least one CRL in the result.
 * validateAgreementOfCRLRefs builds the combined CRL list once and tests each CRLRef in turn,
 * first by digest and then by the optional issuer, issue time and number. Mismatches are recorded
 * in the SignatureVerifyResult and reported as false, while processing errors surface as
 * XAdESVerifyValidationDataRefsException.
 */
package jp.co.lorlalin.security.xades.verifycore;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.security.xades.config.XAdESConfiguration;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.util.OID;
import jp.co.lorlalin.security.xades.util.XAdESSignatureCertsCrlsReader;
import jp.co.lorlalin.security.xades.util.XAdESUtil;
import jp.co.lorlalin.security.xades.validate.IAbstractXAdESSignature;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLCRLIdentifier;
import jp.co.lorlalin.xml.security.xades.container.XMLCRLRef;
import jp.co.lorlalin.xml.security.xades.container.XMLCRLRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLCompleteRevocationRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLDigestAlgAndValue;
import jp.co.lorlalin.xml.security.xades.container.XMLIssueTime;
import jp.co.lorlalin.xml.security.xades.container.XMLNumber;

/**
 * XAdES署名(完了)失効情報参照検証(CompleteRevocationRefs)
 *
 */
public final class XAdESCompleteRevocationRefsVerifier {
	/** エラーメッセージ 失効情報不正(要素null) */
	private static final String ERRMSG_01 = "XAdESCompleteRevocationRefsの検証に必要な要素がnullです";

	/** エラーメッセージ 失効情報不正(未設定CRL) */
	private static final String ERRMSG_02 = "XAdESCompleteRevocationRefsの検証に必要なCRLが検証結果に未設定です";

	/** エラーメッセージ 失効情報不正(検証失敗) */
	private static final String ERRMSG_03 = "XAdESCompleteRevocationRefsの検証に失敗しました";

	/** OID CRL番号 */
	private static final String OID_CRLNUMBER = "2.5.29.20";

	/**
	 * 検証に使用するCRLを取得する
	 *
	 * @param oSignature 署名情報
	 * @param oResult 検証結果情報
	 *
	 * @return CRLのリスト
	 *
	 * @throws XAdESParameterException リスト生成エラーのとき
	 */
	private static ArrayList<X509CRL> getCRLList(
			   IAbstractXAdESSignature oSignature,
			   SignatureVerifyResult oResult)
			throws XAdESParameterException, XAdESValidateException {
		// The list is sized for the result's CRLs, and the signature's CRLs are appended after
		// them; a CRL present in both simply appears twice, which the first-match digest search
		// tolerates.
		int nCRLSize = oResult.countCRL();
		ArrayList<X509CRL> vList = new ArrayList<X509CRL>(nCRLSize);

		// 検証結果情報からCRLを取得
		for (int i = 0; i < nCRLSize; i++) {
			// Each entry is cast to X509CRL; any other CRL type raises ClassCastException, which
			// validateCRLRefs converts into its wrapped exception.
			vList.add( (X509CRL)oResult.getCRL(i) );
		}

		// XML署名からCRLを取得
		XAdESSignatureCertsCrlsReader reader = new XAdESSignatureCertsCrlsReader(oSignature);
		Collection oCrls  = reader.getRevocationValuesCrlsByX509Object();
		// A null collection means the signature carries no CRLs, so only the result's CRLs are
		// searched.
		if(oCrls != null){
			vList.addAll(oCrls);
		}

		return vList;
	}

	/**
	 * 証明書パス検証結果を確認し、証明書パス検証に失敗しているとき
	 * 失敗情報を設定して、trueを返す。
	 *
	 * @param oResult 検証結果情報
	 *
	 * @return boolean 証明書パス検証に失敗のとき、true
	 *
	 * @throws XAdESParameterException 不正な内部状態を検出した場合
	 */
	private static boolean isFailCertPathVerify(
			   SignatureVerifyResult oResult)
			throws XAdESParameterException {
		int[] nReasons = oResult.getFailureReason();
		if (nReasons == null) {
			return false;
		}

		// The loop stops at the first qualifying reason, so failure 524289 is recorded at most
		// once per call; reasons outside the certificate path group, and 393225 itself, never
		// trigger it. Example: reasons {393225} give false, while {393225, r}, with r another
		// certificate path reason, give true.
		for (int i = 0; i < nReasons.length; i++) {
			// 393225以外の証明書パス検証の失敗がある場合trueを返す。
			if (FailureReasons.isVerifyCertPathReason(nReasons[i])
                && nReasons[i] != SignatureVerifyResult.REASON_CERTPATH_CRL_THISUPDATE_BEFORE_STS) {
				if (CoreUtil.IS_LOGGABLE_FINER) {
					Logger oLog = XAdESLogManager.getLogger();
					oLog.log(
						  Level.FINER
						, "失効情報の参照情報に対する一致検証に失敗"
						+ "(証明書検証に失敗したため、失効情報の参照情報に対する一致検証は未実施です)"
						);
				}
				CoreUtil.setupFailure(
						  oResult
						, SignatureVerifyResult.REASON_REVREF_UNCONFIRMED
						);
				return true;
			}
		}

		return false;
	}

	/**
	 * 失効情報参照検証を実施する。
	 *
	 * @param oSignature     XAdES署名
	 * @param oResult        検証結果
	 * @param oConfig        検証動作環境
	 *
	 * @return boolean true:成功
	 *
	 * @throws XAdESParameterException 引数が不正な場合
	 * @throws XAdESValidateException 検証処理でエラーが発生した場合
	 * @throws XAdESVerifyValidationDataRefsException 失効情報参照検証に失敗した場合
	 * @throws XAdESCallingSequenceException 呼び出し順序エラーの場合
	 */
	public static boolean validate(
							    IAbstractXAdESSignature oSignature
							  , SignatureVerifyResult oResult
							  , XAdESConfiguration oConfig)
	throws XAdESParameterException, XAdESValidateException, XAdESVerifyValidationDataRefsException, XAdESCallingSequenceException {
		// All three arguments are required; the exception is logged at SEVERE before being thrown
		// rather than recorded in oResult.
		if (oSignature == null || oResult == null || oConfig == null) {
			XAdESParameterException e = new XAdESParameterException(ERRMSG_01);
			Logger log = XAdESLogManager.getLogger();
			log.log(Level.SEVERE, ERRMSG_01, e);
		    throw e;
		}
		// With CRL checking turned off in the configuration, the references are treated as
		// verified without any comparison.
		if(!oConfig.isCRLVerify()){
			return true;
		}
		
		XMLCompleteRevocationRefs oXMLRefs = oSignature.getCompleteRevocationRefs();
		int nForm = oSignature.getXAdESForm();
	
		// 失効情報参照未設定
		if(oXMLRefs == null || XAdESUtil.isUnderXAdESX(nForm)){
			return true;
		}
		
		// The outcome of validateCRLRefs is passed through unchanged; a false result already has
		// its failure code recorded in oResult.
		if(!validateCRLRefs(oSignature, oResult, oXMLRefs)){
			return false;
		}
	
		return true;
	}

	/**
	 * CRLRef要素に対する検証を行う
	 *
	 * @param vCRLs     署名者のCRL
	 * @param oRef  CRLRef要素
	 *
	 * @return true 成功した場合
	 *
	 * @throws GeneralSecurityException
	 * @throws XMLSecurityException
	 * @throws ParseException
	 * @throws ASN1DecodingException
	 */
	private static boolean validateAgreementOfCRLRef(
			 ArrayList<X509CRL> vCRLs
			,XMLCRLRef oRef)
			throws GeneralSecurityException
			, XMLSecurityException
			, ParseException
			, ASN1DecodingException{
		
		// CRLのダイジェストを計算して、一致検証
		XMLDigestAlgAndValue oDigest = oRef.getDigestAlgAndValue();
		// Only the digest locates the CRL; the identifier checks below merely confirm that the CRL
		// found this way also agrees with the CRLIdentifier.
		X509CRL oCRL = findCRLByMessageDigest(vCRLs, oDigest);
		if(oCRL == null){
			return false;
		}
		
		// CRL識別子の検証。CRL識別子に設定なしの場合。成功とみなす
		XMLCRLIdentifier oCRLId = oRef.getCRLIdentifier();
		if(oCRLId == null){
			return true;
		}
		
		// Issuerの一致確認
		X500Principal oIssuerOfRef = new X500Principal(oCRLId.getIssuer().getText());
		// X500Principal equality compares canonical distinguished-name forms, so differences that
		// canonicalisation removes do not count as a mismatch.
		if(!oIssuerOfRef.equals(oCRL.getIssuerX500Principal())){
			return false;
		}
		
		// 発行日時(thisUpdate)の一致確認
		XMLIssueTime oIssueTime = oCRLId.getIssueTime();
		// Date equality is exact to the millisecond, so the XML issue time must equal thisUpdate
		// with no tolerance.
		if(!oCRL.getThisUpdate().equals(oIssueTime.getDateTime().getTime())){
			return false;
		}

		// CRL識別子にCRL番号が設定された場合
		XMLNumber oCRLNumber = oCRLId.getNumber();
		if(oCRLNumber != null){
			// getExtensionValue returns the extension value still wrapped in a DER OCTET STRING,
			// or null when the CRL lacks the extension; a reference that names a number therefore
			// fails against a CRL without one.
			byte[] bCRLNum = oCRL.getExtensionValue(OID_CRLNUMBER);
			if(bCRLNum == null){
				return false;
			}
			
			// Decoding takes two steps: strip the OCTET STRING wrapper, then decode the INTEGER
			// inside it.
			ASN1OctetString oOctStr = new ASN1OctetString(bCRLNum, new ASN1DERDecoder());
	        ASN1Integer oInt = new ASN1Integer(oOctStr.getValue(), new ASN1DERDecoder());

	        // Both sides are compared as BigInteger, so the number's size is not limited. Example:
	        // an extension holding INTEGER 42 and an XML Number of 42 give compareTo 0 and the
	        // check passes, while 43 fails.
	        if(oCRLNumber.getInteger().compareTo(new BigInteger(oInt.getValue())) != 0){
				return false;
	        }
		}
		
		return true;
	}

	/**
	 * ダイジェスト値が一致するCRLを検索する
	 *
	 * @param vCRLs     署名者のCRL
	 * @param oDigest  ダイジェスト情報
	 *
	 * @return CRL 見つけた場合、nullの場合見つからない
	 *
	 * @throws NoSuchAlgorithmException
	 * @throws XMLSecurityException 
	 * @throws CRLException 
	 */
	private static X509CRL findCRLByMessageDigest(
				ArrayList<X509CRL> vCRLs
			, XMLDigestAlgAndValue oDigest)
			throws NoSuchAlgorithmException, XMLSecurityException, CRLException{
		// The XML algorithm URI is mapped to a JCA name by OID.convertURIToJRE; an unsupported
		// name makes getInstance throw NoSuchAlgorithmException, which propagates to the caller.
		MessageDigest oMD = MessageDigest.getInstance(
				OID.convertURIToJRE(oDigest.getDigestMethod().getAlgorithm()));
		int nCRLSize = vCRLs.size();

		X509CRL oCRL = null;
		byte[] bDigest = null;
		// This is a linear first-match search, hashing the full encoded form of each CRL.
		for (int i = 0; i < nCRLSize; i++) {
			oCRL = vCRLs.get(i);
			bDigest = oMD.digest(oCRL.getEncoded());
			oMD.reset();
			if(XAdESUtil.compare(bDigest, oDigest.getDigestValue().getBase64())){
				break;
			}
			// The variable is cleared after each miss so that running off the end returns null,
			// and an empty list also returns null. Example: with three CRLs matching at index 1,
			// the loop breaks there and returns that CRL.
			oCRL = null;
		}

		return oCRL;
	}
	/**
	 * CRLRefs要素に対する検証を行う
	 *
	 * @param oSignature 署名情報
	 * @param oResult     検証結果
	 * @param oXMLCRLRefs  CRLRefs
	 * @return true 成功した場合
	 *
	 * @throws GeneralSecurityException
	 * @throws XMLSecurityException
	 * @throws ParseException
	 * @throws ASN1DecodingException
	 * @throws XAdESParameterException
	 * @throws XAdESValidateException
	 */
	private static boolean validateAgreementOfCRLRefs(
			IAbstractXAdESSignature oSignature
			,SignatureVerifyResult oResult
			,XMLCRLRefs oXMLCRLRefs)
			throws XAdESParameterException, GeneralSecurityException, XMLSecurityException, ParseException, ASN1DecodingException, XAdESValidateException{
		// The CRL list is built once and shared by all CRLRef checks.
		ArrayList<X509CRL> vCRLs = getCRLList(oSignature, oResult);
		int nRefSize = oXMLCRLRefs.getCRLRefLength();
		XMLCRLRef oCRLRef = null;
		for(int i = 0; i < nRefSize; i++){
			oCRLRef = oXMLCRLRefs.getCRLRef(i);
			// Every CRLRef must match. The first one that does not records failure 524290 and ends
			// the loop, so later refs are not examined.
			if(!validateAgreementOfCRLRef(vCRLs, oCRLRef)){
				if(CoreUtil.IS_LOGGABLE_FINER){
					Logger oLog = XAdESLogManager.getLogger();
					oLog.log(
						  Level.FINER
						, "失効情報の参照情報に対する一致検証に失敗"
						+ "(CRLRef要素に対するCRLが存在しません)"
						);
				}
				CoreUtil.setupFailure(
						  oResult
						, SignatureVerifyResult.REASON_REVREF_UNSUBSTANTIAL_CRL
						);
				return false;
			}
		}
		
		return true;
	}

	/**
	 * CompleteRevocationRefs要素に対する検証を行う
	 * 
	 * @param oSignature   署名情報
	 * @param oResult      検証結果
	 * @param oXMLRefs    CompleteRevocationRefs要素
	 *
	 * @return true 成功した場合
	 *
	 * @throws XAdESVerifyValidationDataRefsException
	 */
	private static boolean validateCRLRefs(IAbstractXAdESSignature oSignature, SignatureVerifyResult oResult, XMLCompleteRevocationRefs oXMLRefs)
	throws XAdESVerifyValidationDataRefsException{
		try{
			XMLCRLRefs oXMLCRLRefs = oXMLRefs.getCRLRefs();
			
			// CRLRefs要素が存在しないもしくはCRLRef要素が存在しない場合
			if(oXMLCRLRefs == null || oXMLCRLRefs.getCRLRefLength() <= 0){
				return true;
			}
			
			// 証明書パス検証に失敗している場合、一致検証は行わない
			if(isFailCertPathVerify(oResult)){
				return false;
			}
	
			// 検証結果にCRLが設定されていることを確認
			int nCRLSize = oResult.countCRL();
			// At least one CRL must already be in the result; CRLs carried only in the signature
			// are not enough to proceed.
			if(nCRLSize < 1){
				XAdESVerifyValidationDataRefsException e = new XAdESVerifyValidationDataRefsException(ERRMSG_02);
				Logger log = XAdESLogManager.getLogger();
				log.log(Level.SEVERE, ERRMSG_02 , e);
			    throw e;
			}
			
			// CRLリストの整合性確認
			return validateAgreementOfCRLRefs(oSignature, oResult, oXMLCRLRefs);
		}
		catch(Exception e){
			// Every exception from the try block is wrapped here, including the
			// XAdESVerifyValidationDataRefsException thrown for a missing CRL. Callers therefore
			// always receive one with message ERRMSG_03 whose cause is the original exception.
			Logger log = XAdESLogManager.getLogger();
			log.log(Level.WARNING, ERRMSG_03 , e);
			XAdESVerifyValidationDataRefsException ee = new XAdESVerifyValidationDataRefsException(ERRMSG_03);
			ee.initCause(e);
			log.log(Level.SEVERE, ERRMSG_03 , ee);
		    throw ee;
		}
	}

	/**
	 * 隠蔽コンストラクタ
	 */
	private XAdESCompleteRevocationRefsVerifier() {}
}
