/*
 * Checks a parsed XAdES signature tree against a fixed set of structural rules and throws on the
 * first rule that fails. validateSignature checks its arguments and hands off to
 * validateSignatureCore. That method checks the ids, the counter-signature Reference link, KeyInfo
 * and the Object/QualifyingProperties subtree, then calls itself on every counter-signature in
 * counter-signature mode. SignedProperties must be referenced from SignedInfo, and a signing
 * certificate must come from SigningCertificate or from X509Data in KeyInfo. UnsignedProperties
 * may not hold a list of unsupported elements or repeated timestamps. Every rejection is logged at
 * SEVERE before it is thrown, and no state survives between calls.
 */
package jp.co.lorlalin.security.xades.validate;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLObject;
import jp.co.lorlalin.xml.security.sig.XMLReference;
import jp.co.lorlalin.xml.security.sig.XMLSignatureValue;
import jp.co.lorlalin.xml.security.sig.XMLSignedInfo;
import jp.co.lorlalin.xml.security.sig.algorithm.TransformContainer;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLKeyInfo;
import jp.co.lorlalin.xml.security.xades.container.XMLQualifyingProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLSignedDataObjectProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLSignedProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLSignedSignatureProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLSigningCertificate;
import jp.co.lorlalin.xml.security.xades.container.XMLUnsignedDataObjectProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLUnsignedProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLUnsignedSignatureProperties;

import org.w3c.dom.Element;

/** 
 * 有効性を検証する関数群のクラスです。<br>
 */
final class XAdESValidator {
	
	/** シグネチャを解析するフラグ */
	public static final int MODE_SIG = 1;
	/** カウンタシグネチャを解析するフラグ */
	public static final int MODE_CNT_SIG = 2;
	
	/** カウンタシグネチャのタイプを表す文字列 */
	private static final String TYPE_CS = "http://uri.etsi.org/01903#CountersignedSignature";
	
	/** Signatureが設定されていません */
	private static final String VDS_WO_SIG = "Signatureが設定されていません";
	/** 解析モードがサポート外です*/
	private static final String VDS_USPT_MODE = "解析モードがサポート外です";
	/** SignatureValueのID属性が設定されていません */
	private static final String VDS_WO_SIGVALID = "SignatureValueのID属性が設定されていません";
	/** ID属性が存在しません */
	private static final String VDS_WO_ID = "ID属性が存在しません";
	/** SignedInfoが存在しません */
	private static final String VDS_WO_SI = "SignedInfoが存在しません";
	/** ReferenceのType属性にCounterSignatureの値が設定されていません */
	private static final String VDS_UM_CS_TYPE = "ReferenceのType属性にCounterSignatureの値が設定されていません";
	/** QualifyingPropertiesReferenceが存在しています */
	private static final String VDS_WI_QPREF = "QualifyingPropertiesReferenceが存在しています";
	/** QualifyingPropertiesのTarget属性が存在しません */
	private static final String VDS_WO_QP_TARGET = "QualifyingPropertiesのTarget属性が存在しません";
	/** QualifyingPropertiesのTarget属性とSignatureのID属性が一致しません */
	private static final String ID_QP_TGT = "QualifyingPropertiesのTarget属性とSignatureのID属性が一致しません";
	/** QualifyingPropertiesの取得に失敗しました */
	private static final String VDS_FAIL_GET_QP = "QualifyingPropertiesの取得に失敗しました";
	/** QualifyingPropertiesReferenceの取得に失敗しました */
	private static final String VDS_FAIL_GET_QPREF = "QualifyingPropertiesReferenceの取得に失敗しました";
	/** SignedPropertiesの取得に失敗しました */
	private static final String VDQ_IVD_SP = "SignedPropertiesの取得に失敗しました";
	/** UnsignedPropertiesの取得に失敗しました */
	private static final String VDQ_IVD_USP = "UnsignedPropertiesの取得に失敗しました";
	/** SignedPropertiesが署名対象になっていません */
	private static final String VSP_WO_SP_TARGET_SIGN = "SignedPropertiesが署名対象になっていません";
	/** SignedDataObjectPropertiesの取得に失敗しました */
	private static final String VSP_IVD_SDP = "SignedDataObjectPropertiesの取得に失敗しました";
	/** KeyInfo、SigningCertificate共に存在しません */
	private static final String VSSP_WO_BOTH_KEYINFO_AND_SC = "KeyInfo、SigningCertificate共に存在しません";
	/** SigningCertificateの取得に失敗しました。 */
	private static final String VSSP_IVD_SC = "SigningCertificateの取得に失敗しました。";
	/** UnsignedSignaturePropertiesの取得に失敗しました */
	private static final String VUP_IVD_USSP = "UnsignedSignaturePropertiesの取得に失敗しました";
	/** UnsignedDataObjectPropertiesの取得に失敗しました */
	private static final String VUP_IVD_USDP = "UnsignedDataObjectPropertiesの取得に失敗しました";
	/** CounterSignatureにArchiveTimeStampが存在しています */
	private static final String VUSP_WI_ATS_IN_CNTSIG = "CounterSignatureにArchiveTimeStampが存在しています";
	/** AttributeCertificateRefsが存在しています */
	private static final String VUE_WI_ATTRCERTREFS = "AttributeCertificateRefsが存在しています";
	/** AttributeRevocationRefsが存在しています */
	private static final String VUE_WI_ATTRREVOCATIONREFS = "AttributeRevocationRefsが存在しています";
	/** SigAndRefsTimeStampが存在しています */
	private static final String VUE_WI_SIGANDREFSTS = "SigAndRefsTimeStampが存在しています";
	/** RefsOnlyTimeStampが存在しています */
	private static final String VUE_WI_REFSONLYTS = "RefsOnlyTimeStampが存在しています";
	/** AttrAuthoritiesCertValuesが存在しています */
	private static final String VUE_WI_ATTRAUTHCERTVALUES = "AttrAuthoritiesCertValuesが存在しています";
	/** AttributeRevocationValuesが存在しています */
	private static final String VUE_WI_ATTRREVOCATIONVALUES = "AttributeRevocationValuesが存在しています";
	/** SignatureTimeStampが複数存在しています */
	private static final String VUE_WI_MLT_SIGNATURETIMESTAMP = "SignatureTimeStampが複数存在しています";
	/** EncapsulatedTimeStampが複数存在しています */
	private static final String VUE_WI_MLT_ENCAPTIMESTAMP = "EncapsulatedTimeStampが複数存在しています";
	/** TimeStampの取得に失敗しました */
	private static final String VUE_IVD_GET_TIMESTAMP = "TimeStampの取得に失敗しました";

	/**
	 * The constants from here to VDS_LOG_FAIL_RSLV_TGT name the library call whose
	 * XMLSecurityException was caught. Each is logged at WARNING together with that raw exception,
	 * just before the matching user-facing message is logged at SEVERE with its wrapping
	 * exception.
	 */
	private static final String VDQ_LOG_IVD_SP = "getSignedProperties()からcatch";
	private static final String VDQ_LOG_IVD_USP = "getUnsignedProperties()からcatch";
	private static final String VSSP_LOG_IVD_SC = "getSigningCertificate()からcatch";
	private static final String VUP_LOG_IVD_USSP = "getUnsignedSignatureProperties()からcatch";
	private static final String VUP_LOG_IVD_USDP = "getUnsignedDataObjectProperties()からcatch";
	private static final String VSP_LOG_IVD_SDP = "getSignedDataObjectProperties()からcatch";
	private static final String VDS_LOG_FAIL_GET_QP = "unmarshalXMLQualifyingProperties()からcatch";
	private static final String VDS_LOG_FAIL_GET_QPREF = "getAnyChild()からcatch";
	private static final String VUE_LOG_IVD_GET_TIMESTAMP = "getTimeStamp()からcatch";
	/**
	 * Used only in checkObject, where any exception from resolving the QualifyingProperties Target
	 * is logged under this text.
	 */
	private static final String VDS_LOG_FAIL_RSLV_TGT = "resolveTarget()からcatch";
	
	/**
	 * The class holds only static methods, so the private constructor keeps it from being
	 * instantiated.
	 */
	private XAdESValidator() {
	}
	
	/** 
	 * シグネチャファイルを解析し有効性を確認します。<br> 
	 * @param	nMode ... 解析モード(1の場合：シグネチャファイル解析、2の場合：カウンタシグネチャファイル解析)<br>
	 * @param	oXAdESSignature ... シグネチャファイルを含有するクラス<br> 
	 * @return	なし<br>
	 * @exception XAdESParameterException ... 解析モードがサポート外の場合、シグネチャファイルを含有するクラスが存在しない場合、
	 *            要素の取得に失敗した場合に発生<br>
	 * @exception XAdESValidateException ... 有効性判定条件に合致しない場合に発生<br> 
	 * @exception XAdESCallingSequenceException ... シグネチャからの要素取得時にthrowされる場合に発生<br> 
	 */
	public static void validateSignature(int nMode, IAbstractXAdESSignature oXAdESSignature) 
		throws XAdESParameterException, XAdESValidateException, XAdESCallingSequenceException {
		
		// The logger is fetched on each call because the class keeps no fields apart from its
		// message constants.
		Logger oLogger = XAdESLogManager.getLogger();

		//Signature存在確認
		if (oXAdESSignature == null){
			// The null check runs before the mode check, so a null signature with an unknown mode
			// is reported as VDS_WO_SIG, not VDS_USPT_MODE.
			XAdESParameterException e = new XAdESParameterException(VDS_WO_SIG);
			oLogger.log(Level.SEVERE, VDS_WO_SIG, e);
			throw e;				//例外処理
		}
		//解析モードサポート外
		if (nMode != MODE_SIG && nMode != MODE_CNT_SIG) {
			XAdESParameterException e = new XAdESParameterException(VDS_USPT_MODE);
			oLogger.log(Level.SEVERE, VDS_USPT_MODE, e);
			throw e;				//例外処理
		}

		// A null parent SignatureValue Id is passed in. In MODE_CNT_SIG that null is rejected at
		// once with VDS_WO_SIGVALID, so only MODE_SIG can pass at this top level, and
		// counter-signature mode succeeds only through the recursion below.
		validateSignatureCore(nMode, oXAdESSignature, null);
	}

	/** 
	 * シグネチャファイルを解析し有効性を確認します。<br> 
	 * @param	nMode ... 解析モード(1の場合：シグネチャファイル解析、2の場合：カウンタシグネチャファイル解析)<br>
	 * @param	oXAdESSignature... シグネチャファイルを含有するクラス<br>
	 * @param	sSignatureValueID... SignatureValueのID属性値<br> 
	 * @return	なし<br>
	 * @exception XAdESParameterException ... 要素の取得に失敗した場合に発生<br> 
	 * @exception XAdESValidateException ... 以下のいずれかの事象が発生した場合<br>（いくつかの事象は独立して判定されます。）<br> 
	 * ・SignatureValueのID属性が存在しない場合<br> 
	 * ・ID属性が存在しない場合<br> 
	 * ・SignedInfoが存在しない場合<br> 
	 * ・Referenceにカウンターシグネチャの型が存在しない場合<br> 
	 * ・QualifyingPropertiesReferenceが存在する場合<br> 
	 * ・Targetが存在しない場合<br> 
	 * ・Targetの値に対応するIDが存在しない場合<br> 
	 * ・SignedPropertiesが署名対象になっていない場合<br> 
	 * ・KeyInfoとSigningCertificateが共に存在しない場合<br> 
	 * ・AttributeCertificateRefsが存在する場合<br>
	 * ・カウンタシグネチャにArchiveTimeStampが存在する場合 <br>
	 * ・AttributeRevocationRefsが存在する場合 <br>
	 * ・SigAndRefsTimeStampが存在する場合 <br>
	 * ・RefsOnlyTimeStamp が存在する場合 <br>
	 * ・AttrAuthoritiesCertValuesが存在する場合 <br>
	 * ・AttributeRevocationValuesが存在する場合 <br>
	 * ・SignatureTimeStampが２つ以上存在した場合<br>
	 * ・EncapsulatedTimeStampが２つ以上存在した場合<br>
	 * @exception XAdESCallingSequenceException ... シグネチャからの要素取得時にthrowされる場合に発生<br> 
	 */
	private static void validateSignatureCore(int nMode, IAbstractXAdESSignature oXAdESSignature, String sSignatureValueID) 
		throws XAdESParameterException, XAdESValidateException, XAdESCallingSequenceException {

		// Validation is depth-first. The current signature is fully checked before any of its
		// counter-signatures, and the first failure anywhere in the tree stops the whole walk.
		Logger oLogger = XAdESLogManager.getLogger();
		// This stays false when KeyInfo is absent or has no X509Data. Later it stands in for a
		// missing SigningCertificate, in validateSignedSignatureProperties and in the else branch
		// of checkObject.
		boolean fKeyInfo = false;

		// SignatureValueのID属性存在確認
		if (nMode == XAdESValidator.MODE_CNT_SIG && (sSignatureValueID == null || sSignatureValueID.length() == 0)) {
			// The id checked here is the parent's SignatureValue Id handed down by the recursive
			// call. Both null and the empty string fail, because the Reference URI match below
			// needs a real value.
			XAdESValidateException e = new XAdESValidateException(VDS_WO_SIGVALID);
			oLogger.log(Level.SEVERE, VDS_WO_SIGVALID, e);
			throw e;				// 例外処理
		}

		// ID属性存在確認（BESより上の形式の場合）
		String sId = oXAdESSignature.getId();
		// Form value 1 needs no Id, and any higher value needs a non-empty one. For example, form
		// 2 with Id "" is rejected with VDS_WO_ID, while form 1 with a null Id passes.
		if (oXAdESSignature.getXAdESForm() > IAbstractXAdESSignature.FORM_ES_BES && 
			(sId == null || sId.length() == 0)) {
			XAdESValidateException e = new XAdESValidateException(VDS_WO_ID);
			oLogger.log(Level.SEVERE, VDS_WO_ID, e);
			throw e;				//例外処理
		}

		// カウンタシグネチャ子分Reference対応
		if (nMode == XAdESValidator.MODE_CNT_SIG) {
			// In counter-signature mode, at least one Reference must carry the
			// CountersignedSignature type and point at the parent SignatureValue Id.
			checkCounterSignatureReference(oXAdESSignature, sSignatureValueID);
		}

		// SignedInfo is only null-checked inside checkKeyInfo. When KeyInfo is absent, a missing
		// SignedInfo is not reported at this point and reaches the later SignedProperties
		// Reference scan unchecked.
		XMLSignedInfo oSignedInfo = oXAdESSignature.getSignedInfo();
		XMLKeyInfo oKeyInfo = oXAdESSignature.getKeyInfo();
		if (oKeyInfo != null) {
			// checkKeyInfo returns true only when KeyInfo holds at least one X509Data. A KeyInfo
			// carrying only other key material leaves fKeyInfo false.
			fKeyInfo = checkKeyInfo(oSignedInfo, oKeyInfo);
		}

		// Object対応
		// (Signatureファイル用)
		checkObject(oXAdESSignature, nMode, fKeyInfo);

		//カウンタシグネチャの再帰処理を呼び出す
		XAdESCounterSignatureList oCounterSignatureList =
			oXAdESSignature.getCounterSignatureList();
		// A null list means there are no counter-signatures to descend into. Otherwise every
		// counter-signature is checked in index order.
		if (null != oCounterSignatureList) {
			int nCounterSignature = oCounterSignatureList.countXAdESCounterSignature();
			// All children are checked against the Id of this signature's SignatureValue. If that
			// element is missing, the Id stays null and the first child fails with
			// VDS_WO_SIGVALID.
			XMLSignatureValue oParentSignatureValue = oXAdESSignature.getSignatureValue();
			String sParentSignatureValueID = null;

			if (null != oParentSignatureValue) {
				sParentSignatureValueID = oXAdESSignature.getSignatureValue().getId();
			}
			// Each child is checked in MODE_CNT_SIG whatever the current mode. A counter-signature
			// of a counter-signature is therefore also held to the counter-signature rules,
			// including the ban on ArchiveTimeStamp.
			for (int i = 0; i < nCounterSignature; i++) {
				// 再帰的にメソッドを呼び出す
				validateSignatureCore(XAdESValidator.MODE_CNT_SIG, oXAdESSignature.getCounterSignature(i), sParentSignatureValueID);

			}
		}
	}

	/** 
	 * KeyInfoの確認をします。<br>
	 * @param	oSignedInfo ... SignedInfo<br>
	 * @param	oKeyInfo ... KeyInfo<br> 
	 * @return	KeyInfoにX509Dataが存在する場合はtrueを返す<br>
	 * @exception XAdESValidateException ... SignedInfoが存在しない場合<br> 
	 */
	private static boolean checkKeyInfo(XMLSignedInfo oSignedInfo, XMLKeyInfo oKeyInfo) 
		throws XAdESValidateException {

		Logger oLogger = XAdESLogManager.getLogger();

		// This defaults to false, so a KeyInfo with zero X509Data entries counts as not giving a
		// certificate.
		boolean fKeyInfo = false;

		//SignedInfo存在確認
		if (null == oSignedInfo){
			XAdESValidateException e = new XAdESValidateException(VDS_WO_SI);
			oLogger.log(Level.SEVERE, VDS_WO_SI, e);
			throw e;				//例外処理
		}

		// X509Data存在確認
		if (oKeyInfo.getX509DataLength() > 0) {
			fKeyInfo = true;
		}

		return fKeyInfo;
	}

	/** 
	 * 各要素を解析し有効性を確認します。<br> 
	 * <br> 
	 * @param	oQualifyingProperties ... QualifyingProperties<br>
	 * @param	oSignedInfo ... SignedInfo<br>
	 * @param	nMode ... 解析モード(1の場合：シグネチャファイル解析、2の場合：カウンタシグネチャファイル解析)<br> 
	 * @param	fKeyInfo ... KeyInfo存在有無(存在の場合はtrue)<br> 
	 * @return	なし<br>
	 * @exception XAdESValidateException ... 各要素が有効性判定条件に合致しない場合に発生<br>
	 * @exception XAdESParameterException ... 
	 *     getSignedProperties()呼び出し時にthrowされる場合に発生<br>
	 *     getUnsignedProperties()呼び出し時にthrowされる場合に発生<br>
	 */
	private static void validateQualifyingProperties(
		XMLQualifyingProperties oQualifyingProperties, XMLSignedInfo oSignedInfo, int nMode, boolean fKeyInfo) 
		throws XAdESParameterException, XAdESValidateException {

		Logger oLogger = XAdESLogManager.getLogger();

		//SignedProperties取得
		XMLSignedProperties oSignedProperties = null;
		try{
			// Reading failures are turned into XAdESParameterException with the library exception
			// chained as cause. A missing SignedProperties is not an error here and is passed on
			// as null.
			oSignedProperties = oQualifyingProperties.getSignedProperties();
		//取得失敗の場合
		} catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException(VDQ_IVD_SP);
			oLogger.log(Level.WARNING, VDQ_LOG_IVD_SP, e);
			oLogger.log(Level.SEVERE, VDQ_IVD_SP, ee);
			ee.initCause(e);
			throw ee;						//例外処理
		}
		// SignedProperties is checked before UnsignedProperties, so a signed-side failure hides
		// any unsigned-side problem.
		validateSignedProperties(oSignedProperties, oSignedInfo, fKeyInfo);
		
		//UnsignedProperties取得
		XMLUnsignedProperties oUnsignedProperties = null;
		try{
			oUnsignedProperties = oQualifyingProperties.getUnsignedProperties();
		//取得失敗の場合
		} catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException(VDQ_IVD_USP);
			oLogger.log(Level.WARNING, VDQ_LOG_IVD_USP, e);
			oLogger.log(Level.SEVERE, VDQ_IVD_USP, ee);
			ee.initCause(e);
			throw ee;						//例外処理
		}
		// UnsignedProperties is optional, and its absence skips all unsigned-side rules, including
		// the timestamp limits.
		if(null != oUnsignedProperties){
			validateUnsignedProperties(oUnsignedProperties, nMode);
		}
	}

	/** 
	 * SignedPropertiesを解析し有効性を確認します。<br> 
	 * @param	oSignedProperties ... SignedProperties<br> 
	 * @param	oSignedInfo ... SignedInfo<br> 
	 * @param	fKeyInfo... KeyInfo存在有無<br> 
	 * @return	なし<br>
	 * @exception XAdESValidateException ... 以下のいずれかの事象が発生した場合に発生<br> 
	 * ・SignedPropertiesが署名対象になっていない場合<br> 
	 * ・KeyInfoとSigningCertificateが共に存在しない場合<br>
	 * @exception XAdESParameterException ... 
	 *     getSignedDataObjectProperties()、getSigningCertificate()メソッド呼び出し時にthrowされる場合に発生
	 */
	private static void validateSignedProperties(
		XMLSignedProperties oSignedProperties, XMLSignedInfo oSignedInfo, boolean fKeyInfo) throws XAdESParameterException, XAdESValidateException {
		
		Logger oLogger = XAdESLogManager.getLogger();
		
		//SignedProperties対応
		if (oSignedProperties != null) {
			// This becomes true once any Reference both resolves to a node equal to the
			// SignedProperties element and has the SignedProperties type URI. One matching
			// Reference is enough, and extra ones are allowed.
			boolean fSignedPropertiesID = false;

			for(int i = 0; i < oSignedInfo.getReferenceLength(); i++){
				try {
					XMLReference oReference = oSignedInfo.getReference(i);
					// Each Reference is resolved against the fixed base URL "file:/.". Any
					// exception from resolving or comparing is caught below, and that Reference
					// simply does not count as a match.
					TransformContainer oContainer = oReference.resolveReference(new URL("file:/."));
					
					// isEqualNode compares DOM content, not identity, so a resolved copy with the
					// same structure still matches. The type string must match exactly, and a
					// Reference with a different Type is skipped even if it resolves to
					// SignedProperties.
					if (oContainer.getNode() != null && 
						oContainer.getNode().isEqualNode(oSignedProperties.getElement()) && 
						oSignedInfo.getReference(i).getType().equals("http://uri.etsi.org/01903#SignedProperties")) {
						fSignedPropertiesID = true;
					}
				} catch (Exception e) {
					//Null:NOP
				}
			}
			// This throws when no Reference matched, which includes the case where every
			// resolution threw and the case where SignedInfo has no References.
			if (!fSignedPropertiesID) {
				// 例外処理
				XAdESValidateException e = new XAdESValidateException(VSP_WO_SP_TARGET_SIGN);
				oLogger.log(Level.SEVERE, VSP_WO_SP_TARGET_SIGN, e);
				throw e;
			}
			//SignedDataObjectProperties取得
			checkSignedDataObjectProperties(oSignedProperties);
		}
		
		//SignedProperties内SigningCertificate対応
		validateSignedSignatureProperties(oSignedProperties, fKeyInfo);

	}

	/** 
	 * SignedDataObjectPropertiesを解析し有効性を確認します。<br>
	 * <br> 
	 * @param	なし<br>
	 * @return	なし<br>
	 */
	private static void validateSignedDataObjectProperties() {
		
	}

	/** 
	 * UnsignedPropertiesを解析し有効性を確認します。<br> 
	 * @param	oUnsignedProperties ... UnsignedProperties<br>
	 * @param	nMode ... 解析モード(1の場合：シグネチャファイル解析、2の場合：カウンタシグネチャファイル解析)<br> 
	 * @return	なし<br>
	 * @exception XAdESValidateException ... UnsignedSignaturePropertiesが有効性判定条件に合致しない場合に発生<br>
	 * @exception XAdESParameterException ... 
	 *     getUnsignedSignatureProperties()メソッド呼び出し時にthrowされる場合に発生
	 *     getUnsignedDataObjectPropertiesメソッド呼び出し時にthrowされる場合に発生
	 */
	private static void validateUnsignedProperties(XMLUnsignedProperties oUnsignedProperties, int nMode) 
		throws XAdESParameterException, XAdESValidateException {

		Logger oLogger = XAdESLogManager.getLogger();

		XMLUnsignedSignatureProperties oUnsignedSignatureProperties = null;
		try{
			// A read failure here stops validation before UnsignedDataObjectProperties is looked
			// at.
			oUnsignedSignatureProperties = oUnsignedProperties.getUnsignedSignatureProperties();
		//取得失敗の場合
		} catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException(VUP_IVD_USSP);
			oLogger.log(Level.WARNING, VUP_LOG_IVD_USSP, e);
			oLogger.log(Level.SEVERE, VUP_IVD_USSP, ee);
			ee.initCause(e);
			throw ee;						//例外処理
		}
		// A missing UnsignedSignatureProperties skips the unsupported-element and timestamp rules
		// completely.
		if (null != oUnsignedSignatureProperties) {
			validateUnsignedSignatureProperties(oUnsignedSignatureProperties, nMode);
		}

		XMLUnsignedDataObjectProperties oUnsignedDataObjectProperties = null;
		try {
			oUnsignedDataObjectProperties = oUnsignedProperties.getUnsignedDataObjectProperties();
		//取得失敗の場合
		} catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException(VUP_IVD_USDP);
			oLogger.log(Level.WARNING, VUP_LOG_IVD_USDP, e);
			oLogger.log(Level.SEVERE, VUP_IVD_USDP, ee);
			ee.initCause(e);
			throw ee;						//例外処理
		}
		// Only a read failure can make this block reject the signature.
		if (null != oUnsignedDataObjectProperties) {
			validateUnsignedDataObjectProperties();
		}
	}

	/** 
	 * UnsignedSignaturePropertiesを解析し有効性を確認します。<br> 
	 * @param	oUnsignedSignatureProperties ... UnsignedSignatureProperties<br>
	 * @param	nMode ... 解析モード(1の場合：シグネチャファイル解析、2の場合：カウンタシグネチャファイル解析)<br> 
	 * @return	なし<br>
	 * @exception XAdESParameterException ... タイムスタンプの取得に失敗した場合に発生<br>
	 * @exception XAdESValidateException ... 以下のいずれかの事象が発生した場合に発生
	 * ・AttributeCertificateRefsが存在する場合<br>
	 * ・カウンタシグネチャにArchiveTimeStampが存在する場合<br>
	 * ・AttributeRevocationRefsが存在する場合<br>
	 * ・SigAndRefsTimeStampが存在する場合<br>
	 * ・RefsOnlyTimeStampが存在する場合<br>
	 * ・AttrAuthoritiesCertValuesが存在する場合<br>
	 * ・AttributeRevocationValuesが存在する場合<br>
	 * ・SignatureTimeStampが２つ以上あった場合<br>
	 * ・EncapsulatedTimeStampが２つ以上あった場合<br>
	 */
	private static void validateUnsignedSignatureProperties(XMLUnsignedSignatureProperties oUnsignedSignatureProperties, int nMode) 
		throws XAdESParameterException, XAdESValidateException {

		Logger oLogger = XAdESLogManager.getLogger();

		//非サポート要素確認
		validateUnsupportedElement(oUnsignedSignatureProperties);

		//カウンタシグネチャArchiveTimeStamp
		if ((nMode == XAdESValidator.MODE_CNT_SIG) && 
			(oUnsignedSignatureProperties.getArchiveTimeStampLength() != 0)) {
				XAdESValidateException e = new XAdESValidateException(VUSP_WI_ATS_IN_CNTSIG);
				oLogger.log(Level.SEVERE, VUSP_WI_ATS_IN_CNTSIG, e);
				throw e;							//例外処理
		}
	}

	/** 
	 * UnsignedDataObjectPropertiesを解析し有効性を確認します。<br> 
	 * @param	なし<br>
	 * @return	なし<br>
	 */
	private static void validateUnsignedDataObjectProperties() {
		
	}

	/** 
	 * 非サポート要素の確認を行います。<br> 
	 * @param	oUnsignedSignatureProperties ... UnsignedSignatureProperties<br>
	 * @return	なし<br>
	 * @exception XAdESParameterException ... タイムスタンプの取得に失敗した場合に発生<br>
	 * @exception XAdESValidateException ... 以下のいずれかの事象が発生した場合に発生
	 * ・AttributeCertificateRefsが存在する場合<br>
	 * ・AttributeRevocationRefsが存在する場合<br>
	 * ・SigAndRefsTimeStampが存在する場合<br>
	 * ・RefsOnlyTimeStampが存在する場合<br>
	 * ・AttrAuthoritiesCertValuesが存在する場合<br>
	 * ・AttributeRevocationValuesが存在する場合<br>
	 * ・SignatureTimeStampが２つ以上あった場合<br>
	 * ・EncapsulatedTimeStampが２つ以上あった場合<br>
	 */
	private static void validateUnsupportedElement(XMLUnsignedSignatureProperties oUnsignedSignatureProperties)
		throws XAdESParameterException, XAdESValidateException {
		
		Logger oLogger = XAdESLogManager.getLogger();
		
		//AttributeCertificateRefs非対応
		if (oUnsignedSignatureProperties.getAttributeCertificateRefsLength() != 0) {
			XAdESValidateException e = new XAdESValidateException(VUE_WI_ATTRCERTREFS);
			oLogger.log(Level.SEVERE, VUE_WI_ATTRCERTREFS, e);
			throw e;							//例外処理
		}
		//AttributeRevocationRefs非対応
		if (oUnsignedSignatureProperties.getAttributeRevocationRefsLength() != 0) {
			XAdESValidateException e = new XAdESValidateException(VUE_WI_ATTRREVOCATIONREFS);
			oLogger.log(Level.SEVERE, VUE_WI_ATTRREVOCATIONREFS, e);
			throw e;							//例外処理
		}
		//SigAndRefsTimeStamp非対応
		if (oUnsignedSignatureProperties.getSigAndRefsTimeStampLength() != 0) {
			XAdESValidateException e = new XAdESValidateException(VUE_WI_SIGANDREFSTS);
			oLogger.log(Level.SEVERE, VUE_WI_SIGANDREFSTS, e);
			throw e;							//例外処理
		}
		//RefsOnlyTimeStamp非対応
		if (oUnsignedSignatureProperties.getRefsOnlyTimeStampLength() != 0) {
			XAdESValidateException e = new XAdESValidateException(VUE_WI_REFSONLYTS);
			oLogger.log(Level.SEVERE, VUE_WI_REFSONLYTS, e);
			throw e;							//例外処理
		}
		//AttrAuthoritiesCertValues非対応
		if (oUnsignedSignatureProperties.getAttrAuthoritiesCertValuesLength() != 0) {
			XAdESValidateException e = new XAdESValidateException(VUE_WI_ATTRAUTHCERTVALUES);
			oLogger.log(Level.SEVERE, VUE_WI_ATTRAUTHCERTVALUES, e);
			throw e;							//例外処理
		}
		//AttributeRevocationValues非対応
		if (oUnsignedSignatureProperties.getAttributeRevocationValuesLength() != 0) {
			XAdESValidateException e = new XAdESValidateException(VUE_WI_ATTRREVOCATIONVALUES);
			oLogger.log(Level.SEVERE, VUE_WI_ATTRREVOCATIONVALUES, e);
			throw e;							//例外処理
		}
		
		//タイムスタンプを確認
		validateUnsupportedTimeStampElement(oUnsignedSignatureProperties);
	}

	/** 
	 * SignatureTimeStampとArchiveTimeStampの有効性を確認を行います。<br>
	 * @param	oUnsignedSignatureProperties ... UnsignedSignatureProperties<br>
	 * @return	なし<br>
	 * @exception XAdESParameterException ... getTimeStamp()メソッド呼び出し時にthrowされる場合に発生<br>
	 * @exception XAdESValidateException ... 以下のいずれかの事象が発生した場合に発生
	 * ・SignatureTimeStampが２つ以上あった場合<br>
	 * ・EncapsulatedTimeStampが２つ以上あった場合<br>
	 */
	private static void validateUnsupportedTimeStampElement(XMLUnsignedSignatureProperties oUnsignedSignatureProperties)
		throws XAdESParameterException, XAdESValidateException {
		
		Logger oLogger = XAdESLogManager.getLogger();

		// More than one SignatureTimeStamp is rejected. For example, a count of 2 throws here
		// before getSignatureTimeStamp is ever called, so its own failure cannot mask this error.
		int nSignatureTimeStampLength =	oUnsignedSignatureProperties.getSignatureTimeStampLength();

		if (nSignatureTimeStampLength > 1) {
			XAdESValidateException e = new XAdESValidateException(VUE_WI_MLT_SIGNATURETIMESTAMP);
			oLogger.log(Level.SEVERE, VUE_WI_MLT_SIGNATURETIMESTAMP, e);
			throw e;								//例外処理
		}
		try {
			// Only index 0 is inspected, because the check above guarantees there is at most one
			// SignatureTimeStamp. A count of 0 skips the call entirely through the short-circuit.
			if (nSignatureTimeStampLength != 0
				&& oUnsignedSignatureProperties.getSignatureTimeStamp(0).getEncapsulatedTimeStampLength() > 1) {
				XAdESValidateException e = new XAdESValidateException(VUE_WI_MLT_ENCAPTIMESTAMP);
				oLogger.log(Level.SEVERE, VUE_WI_MLT_ENCAPTIMESTAMP, e);
				throw e;					//例外処理
			}

			// Any number of ArchiveTimeStamps is allowed, but each may carry at most one
			// EncapsulatedTimeStamp. For example, counts of 1, 1, 2 fail at index 2.
			for (int i = 0;i < oUnsignedSignatureProperties.getArchiveTimeStampLength(); i++) {
				if (oUnsignedSignatureProperties.getArchiveTimeStamp(i).getEncapsulatedTimeStampLength() > 1) {
					XAdESValidateException e = new XAdESValidateException(VUE_WI_MLT_ENCAPTIMESTAMP);
					oLogger.log(Level.SEVERE, VUE_WI_MLT_ENCAPTIMESTAMP, e);
					throw e;					//例外処理
				}
			}

		} catch (XMLSecurityException e) {
			// XAdESValidateException is not caught here, so the rule failures above pass through
			// unchanged, and only library read errors are wrapped.
			XAdESParameterException ee = new XAdESParameterException(VUE_IVD_GET_TIMESTAMP);
			oLogger.log(Level.WARNING, VUE_LOG_IVD_GET_TIMESTAMP, e);
			oLogger.log(Level.SEVERE, VUE_IVD_GET_TIMESTAMP, ee);
			ee.initCause(e);
			throw ee;						//例外処理
		}
	}

	/** 
	 * SignedSignaturePropertiesを解析し有効性を確認します。<br> 
	 * @param	oSignedProperties ... SignedProperties<br>
	 * @param	fKeyInfo ... KeyInfo存在有無<br> 
	 * @return	なし<br>
	 * @exception XAdESValidateException ... KeyInfoとSigningCertificateが共に存在しない場合に発生<br> 
	 * @exception XAdESParameterException ... getSigningCertificate()メソッド呼び出し時にthrowされる場合に発生
	 */
	private static void validateSignedSignatureProperties(XMLSignedProperties oSignedProperties, boolean fKeyInfo)
		throws XAdESParameterException, XAdESValidateException {
		
		Logger oLogger = XAdESLogManager.getLogger();

		XMLSignedSignatureProperties oSignedSignatureProperties = null;
		XMLSigningCertificate oSigningCertificate = null;

		// A null SignedProperties or a null SignedSignatureProperties leaves oSigningCertificate
		// null without error. The decision then rests on fKeyInfo.
		if (null != oSignedProperties) {
			try {
				// A read failure at either level is reported with the same SigningCertificate
				// message.
				oSignedSignatureProperties = oSignedProperties.getSignedSignatureProperties();
				if (null != oSignedSignatureProperties) {
					oSigningCertificate = oSignedSignatureProperties.getSigningCertificate();
				}
			} catch (XMLSecurityException e) {
				XAdESParameterException ee = new XAdESParameterException(VSSP_IVD_SC);
				oLogger.log(Level.WARNING, VSSP_LOG_IVD_SC, e);
				oLogger.log(Level.SEVERE, VSSP_IVD_SC, ee);
				ee.initCause(e);
				throw ee;			//例外処理
			}
		}
		//どちらも取得できなかった場合
		if (null == oSigningCertificate && !fKeyInfo)  {
			XAdESValidateException e = new XAdESValidateException(VSSP_WO_BOTH_KEYINFO_AND_SC);
			oLogger.log(Level.SEVERE, VSSP_WO_BOTH_KEYINFO_AND_SC, e);
			throw e;							//例外処理
		}
	}

	/** 
	 * SignedDataObjectPropertiesを解析し有効性を確認します。<br> 
	 * @param	oSignedProperties ... SignedProperties<br>
	 * @return	なし<br>
	 * @exception XAdESParameterException ... 
	 *     getSignedDataObjectProperties()メソッド呼び出し時にthrowされる場合に発生
	 */
	private static void checkSignedDataObjectProperties(XMLSignedProperties oSignedProperties) throws XAdESParameterException {
		
		Logger oLogger = XAdESLogManager.getLogger();

		XMLSignedDataObjectProperties oSignedDataObjectProperties = null;
		try {
			// This is called only after the SignedInfo Reference check has passed, so a read
			// failure here is reported only for SignedProperties that are already confirmed as
			// signed.
			oSignedDataObjectProperties = oSignedProperties.getSignedDataObjectProperties();
		//取得失敗の場合
		} catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException(VSP_IVD_SDP);
			oLogger.log(Level.WARNING, VSP_LOG_IVD_SDP, e);
			oLogger.log(Level.SEVERE, VSP_IVD_SDP, ee);
			ee.initCause(e);
			throw ee;						//例外処理
		}
		// A present SignedDataObjectProperties leads to validateSignedDataObjectProperties, which
		// has an empty body, so this path always completes normally.
		if (null != oSignedDataObjectProperties) {
			validateSignedDataObjectProperties();
		}
	}

	/** 
	 * カウンタシグネチャファイルのReferenceを確認します。<br> 
	 * @param	oXAdESSignature ... シグネチャファイルを含有するクラス<br> 
	 * @param	sSignatureValueID ... SignatureValueのID属性値<br> 
	 * @return	なし<br>
	 * @exception XAdESValidateException ... カウンターシグネチャの型の記載がない場合に発生<br> 
	 */
	private static void checkCounterSignatureReference(IAbstractXAdESSignature oXAdESSignature, String sSignatureValueID)
		throws XAdESParameterException, XAdESValidateException {
		
		Logger oLogger = XAdESLogManager.getLogger();

		// This becomes true once any Reference matches both the type and the parent Id. Extra or
		// unrelated References do not cause a rejection.
		boolean fCounterSignatureType = false;
			//カウンタシグネチャ判定
		for (int i = 0; i < oXAdESSignature.countReference(); i++) {

			// getReference and countReference are read from the signature wrapper, not from the
			// SignedInfo handed to checkKeyInfo.
			XMLReference oReference = oXAdESSignature.getReference(i);
			String sType = oReference.getType();
			if (sType.equals(TYPE_CS)){
				// The URI is compared after dropping its first character. For example, URI "#sv1"
				// becomes "sv1" and matches a parent SignatureValue Id of "sv1", while a URI of
				// "sv1" without the leading character becomes "v1" and does not match.
				String sURITemp = oReference.getURI();
				String sURI = getAttributeString(sURITemp);
				// A URI of "#" becomes "", which never matches, because the caller has already
				// made sure sSignatureValueID is non-empty.
				if ((sURI != null) && sURI.equals(sSignatureValueID)){
					fCounterSignatureType = true;
				}
			}
		}

		if(!fCounterSignatureType){
			//例外処理
			XAdESValidateException e = new XAdESValidateException(VDS_UM_CS_TYPE);
			oLogger.log(Level.SEVERE, VDS_UM_CS_TYPE, e);
			throw e;					//例外処理
		}
	}

	/** 
	 * Object要素を解析します。<br> 
	 * @param	oXAdESSignature ... シグネチャファイルを含有するクラス<br> 
	 * @param	nMode ... 解析モード(1の場合：シグネチャファイル解析、2の場合：カウンタシグネチャファイル解析)<br>
	 * @param	fKeyInfo ... KeyInfo存在有無<br>
	 * @return	なし<br>
	 * @exception XAdESValidateException ... 以下のいずれかの事象が発生した場合にスローします。<br> 
	 * ・QualifyingPropertiesReferenceが存在している場合<br> 
	 * ・Targetが存在しない場合<br> 
	 * ・Targetの値に対応するIDが存在しない場合<br>
	 * ・KeyInfoとQualifyingPropertiesが共に存在しない場合<br>
	 * @exception XAdESParameterException ... Object内の要素の取得に失敗した場合に発生<br>
	 * @exception XAdESCallingSequenceException ... シグネチャからの要素取得時にthrowされる場合に発生<br> 
	 */
	private static void checkObject(IAbstractXAdESSignature oXAdESSignature, int nMode, boolean fKeyInfo) 
		throws XAdESParameterException, XAdESValidateException, XAdESCallingSequenceException {
		
		// The order is fixed: QualifyingPropertiesReference is rejected first, then
		// QualifyingProperties is looked up, and only then is its Target and content checked.
		Logger oLogger = XAdESLogManager.getLogger();

		//QualifyingPropertiesReferenceが存在する場合
		checkQualifyingPropertiesReference(oXAdESSignature);
	
		//QualifyingPropertiesの取得
		XMLQualifyingProperties oProperties = checkQualifyingProperties(oXAdESSignature);
	
		//QualifyingPropertiesがある場合QualifyingPropertiesの属性値をチェックし、各要素を解析する。
		if (null != oProperties) {
			// QualifyingProperties属性存在確認
			String sTarget = oProperties.getTarget();
			// Target must be non-empty before it is resolved. An empty Target is reported with its
			// own message, not as a mismatch.
			if (sTarget == null || sTarget.length() == 0) {
				XAdESValidateException e = new XAdESValidateException( VDS_WO_QP_TARGET );
				oLogger.log(Level.SEVERE, VDS_WO_QP_TARGET, e);
				throw e;					//例外処理
			}
			// QualifyingProperties：TargetのID値存在
			try {
				// Target is resolved against the same fixed base URL "file:/." used for Reference
				// resolution. The resulting node must be DOM-equal to this signature's own
				// Signature element.
				TransformContainer oContainer = oProperties.resolveTarget(new URL("file:/."));
				// The mismatch exception thrown inside the try is caught by the catch below and
				// thrown again as a new XAdESValidateException with the same message. Callers
				// therefore see ID_QP_TGT whether resolution failed or the nodes differ.
				if((oContainer.getNode() == null) || (!oContainer.getNode().isEqualNode(oXAdESSignature.getSignature().getElement()))){
					XAdESValidateException e = new XAdESValidateException(ID_QP_TGT);
					oLogger.log(Level.SEVERE, ID_QP_TGT, e);
					throw e;					//例外処理
				}
			} catch (Exception e) {
				// The broad catch also turns any runtime exception from resolution or comparison
				// into ID_QP_TGT, so a Target that cannot be resolved counts as not matching.
				XAdESValidateException ee = new XAdESValidateException(ID_QP_TGT);
				oLogger.log(Level.WARNING, VDS_LOG_FAIL_RSLV_TGT, e);
				oLogger.log(Level.SEVERE, ID_QP_TGT, e);
				ee.initCause(e);
				throw ee;					//例外処理
			}
			//QualifyingProperties取得し、各要素を解析する。
			validateQualifyingProperties(oProperties, oXAdESSignature.getSignedInfo(), nMode, fKeyInfo);

		//QualifyingPropertiesが取得できない場合
		} else {
			// KeyInfo、SigningCertificate共に存在しない場合
		if(!fKeyInfo){
				//例外処理
				XAdESValidateException e = new XAdESValidateException(VSSP_WO_BOTH_KEYINFO_AND_SC);
				// Without QualifyingProperties there can be no SigningCertificate, so the
				// signature is accepted only when KeyInfo carries X509Data.
				oLogger.log(Level.SEVERE, VSSP_WO_BOTH_KEYINFO_AND_SC, e);
				throw e;				//例外処理
			}
		}
	}

	/** 
	 * QualifyingPropertyを取得します。<br> 
	 * @param	oXAdESSignature ... シグネチャファイルを含有するクラス<br>
	 * @return	QualifyingPropertyクラス（存在しない場合はnull）<br>
	 * @exception XAdESParameterException ... QualifyingPropertiesの取得に失敗した場合に発生<br>
	 * @exception XAdESCallingSequenceException ... シグネチャからの要素取得時にthrowされる場合に発生<br> 
	 */
	private static XMLQualifyingProperties checkQualifyingProperties(IAbstractXAdESSignature oXAdESSignature)
		throws XAdESParameterException, XAdESValidateException, XAdESCallingSequenceException  {
		
		Logger oLogger = XAdESLogManager.getLogger();

		// nQualifyingProperties is the count in the current Object and is overwritten on each pass
		// of the loop.
		int nQualifyingProperties = 0;
		int nQualifyingPropertiesSummary = 0;
		XMLObject[] oObjects = null;
		XMLQualifyingProperties oQualifyingProperties = null;

		try {
			// Any XMLSecurityException from reading Objects or building the wrapper is reported as
			// a QualifyingProperties read failure.
			oObjects = oXAdESSignature.getXMLSignature().getObject();
			for (int i = 0; i < oObjects.length; i++) {
				nQualifyingProperties = oObjects[i].getLength("http://uri.etsi.org/01903/v1.3.2#", 
					                                      "QualifyingProperties");
				// Only the first QualifyingProperties child of each Object is wrapped. If two
				// Objects each hold one, the one from the later Object replaces the earlier and is
				// returned.
				if (nQualifyingProperties != 0) {
					Element oElement = oObjects[i].getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", 
						"QualifyingProperties", 0);
					oQualifyingProperties = new XMLQualifyingProperties(oElement);
				}
				nQualifyingPropertiesSummary += nQualifyingProperties;
			}
		} catch (XMLSecurityException e) {
			XAdESParameterException ee = new XAdESParameterException(VDS_FAIL_GET_QP);
			oLogger.log(Level.WARNING, VDS_LOG_FAIL_GET_QP, e);
			oLogger.log(Level.SEVERE, VDS_FAIL_GET_QP, ee);
			ee.initCause(e);
			throw ee;					//例外処理
		}
		
		// This returns null when no Object has a QualifyingProperties child, or when there are no
		// Objects at all.
		return oQualifyingProperties;
	}

	/** 
	 * QualifyingPropertiesのReferenceの有無を解析します。<br> 
	 * @param	oXAdESSignature ... シグネチャファイルを含有するクラス<br> 
	 * @return	なし<br>
	 * @exception XAdESValidateException ... QualifyingPropertiesReferenceが存在している場合に発生<br>
	 */
	private static void checkQualifyingPropertiesReference(IAbstractXAdESSignature oXAdESSignature)
		throws XAdESParameterException, XAdESValidateException, XAdESCallingSequenceException {
		
		Logger oLogger = XAdESLogManager.getLogger();

		int nQualifyingPropertiesReferencesLength = 0;
		// The Object count is read once up front, and each Object is fetched again by index inside
		// the loop.
		int nObjectLength = oXAdESSignature.getXMLSignature().getObjectLength();

		for (int i = 0; i < nObjectLength; i++) {
			try {
				// Only the namespace ending "v1.3.2#" is searched. A QualifyingPropertiesReference
				// in any other namespace is not counted.
				nQualifyingPropertiesReferencesLength = oXAdESSignature.getXMLSignature().getObject(i).getLength(
					"http://uri.etsi.org/01903/v1.3.2#", "QualifyingPropertiesReference");
				//Referenceが存在している場合
				if (0 != nQualifyingPropertiesReferencesLength) {
					XAdESValidateException e = new XAdESValidateException(VDS_WI_QPREF);
					oLogger.log(Level.SEVERE, VDS_WI_QPREF, e);
					throw e;				//例外処理
				}
			} catch (XMLSecurityException e) {
				// The XAdESValidateException thrown above is not an XMLSecurityException, so it
				// passes through this catch unchanged.
				XAdESParameterException ee = new XAdESParameterException(VDS_FAIL_GET_QPREF);
				oLogger.log(Level.WARNING, VDS_LOG_FAIL_GET_QPREF, e);
				oLogger.log(Level.SEVERE, VDS_FAIL_GET_QPREF, ee);
				ee.initCause(e);
				throw ee;					//例外処理
			}

		}
	}

	/**
	 * attributeの文字列を取得し、文字列の先頭の文字を除いた文字列を返す。
	 * 例）attributeの文字列が #abcde の場合、abcdeを返す
	 * @param	sString ... 文字列
	 * @return	sString ... 加工後の文字列
	 */
	private static String getAttributeString(String sString) {
		// Both null and "" return null, which the caller treats as no match.
		if ((sString == null) || (sString.length() < 1))
			return null;
		// Exactly one leading character is dropped, whatever it is. For example, "#" returns "",
		// and "ab" returns "b".
		return sString.substring(1);
	}
}
