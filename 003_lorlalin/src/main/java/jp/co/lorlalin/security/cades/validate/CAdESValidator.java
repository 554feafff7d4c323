/*
 * Checks that a CAdES signature, given as bytes, is structurally consistent, and returns the
 * parsed content info only when every check passes. validate checks its parameters, parses the
 * data and attaches any detached content. It then descends through ContentInfo, SignedData, each
 * SignerInfo, and finally that signer's signed and unsigned attribute sets. Each level throws on
 * the first broken rule and logs it as SEVERE first, so no partial result is ever returned. Small
 * helpers look attributes up by OID and require exactly one, at most one, or any number of
 * entries, each with exactly one attrValue. The configuration's SignedDataFormat decides whether
 * signedAttrs and a signing-certificate attribute may be absent.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.ArrayList;
import java.util.logging.Level;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;

/**
 * CAdESのデータ構造整合性チェックを行うクラスです。
 *
 */
public final class CAdESValidator {
	//以下定数定義

	/** 署名済データであることを表す定数 */
	private static final int	MODE_TYPE_SIGNED_DATA_SIG = 1;

	/** カンマ */
	private static final String COMMA = ",";
	/** エラーメッセージ */
	private static final String ERRMSG_01 = "パラメータが不正です";
	/** エラーメッセージ */
	private static final String ERRMSG_02 = "contentTypeがid-signedDataではありません";
	/** エラーメッセージ */
	private static final String ERRMSG_03 = "digestAlgorithmがsignedDataのdigestAlgorithmsに存在しません";
	/** エラーメッセージ */
	private static final String ERRMSG_04 = "signedAttrsが存在しません";
	/** エラーメッセージ */
	private static final String ERRMSG_05 = "contentType";
	/** エラーメッセージ */
	private static final String ERRMSG_06 = "messageDigest";
	/** エラーメッセージ */
	private static final String ERRMSG_07 = "signingTime";
	/** エラーメッセージ */
	private static final String ERRMSG_08 = "signingCertificate";
	/** エラーメッセージ */
	private static final String ERRMSG_09 = "signingCertificateV2";
	/** エラーメッセージ */
	private static final String ERRMSG_10 = "otherSigningCertificate";
	/** エラーメッセージ */
	private static final String ERRMSG_12 = "が共存しています";
	/** エラーメッセージ */
	private static final String ERRMSG_13 = "が存在しません";
	/** エラーメッセージ */
	private static final String ERRMSG_14 = "signatureTimeStamp";
	/** エラーメッセージ */
	private static final String ERRMSG_15 = "completeCertificateRefs";
	/** エラーメッセージ */
	private static final String ERRMSG_16 = "completeRevocationRefs";
	/** エラーメッセージ */
	private static final String ERRMSG_17 = "certificateValues";
	/** エラーメッセージ */
	private static final String ERRMSG_18 = "revocationValues";
	/** エラーメッセージ */
	private static final String ERRMSG_19 = "archiveTimeStamp";
	/** エラーメッセージ */
	private static final String ERRMSG_20 = "archiveTimeStampV2";
	/** エラーメッセージ */
	private static final String ERRMSG_22 = "CAdES-Aのunsigned" +
			"Attributesに必須延長署名属性が存在しません";
	/** エラーメッセージ */
	private static final String TAIL_OF_ERRMSG_01 = "が不足しています";
	/** エラーメッセージ */
	private static final String TAIL_OF_ERRMSG_02 = "が複数存在します";
	/** エラーメッセージ */
	private static final String TAIL_OF_ERRMSG_03 = "のattrValueが無いか複数存在します";

	//以上定数定義

	/**
	 * コンストラクタ。<br>
	 * クラスのインスタンス化を防ぐため、明示的にprivateとし実装しません。<br>
	 */
	private CAdESValidator() {}

	/**
	 * CAdESのデータ構造の整合性チェックを行います。<br>
	 * <br>
	 * <B>パラメータチェック</B><br>
	 * <table border="1">
	 * <tr><td>bCAdESData</td><td>不正の場合、CAdESParameterException</td></tr>
	 * <tr><td>oConfig</td><td>不正の場合、CAdESParameterException</td></tr>
	 * <tr><td>bDetachedContent</td><td>
	 * bCAdESDataが外部データ形式でないにもかかわらず指定されている場合は不正とし、<br>
	 * CAdESParameterExceptionが発生します。</td></tr>
	 * </table>
	 * <br>
	 * <B>CAdESのチェック</B>
	 * チェック内容は第3引数の検証機能設定クラスの内容により変わります。
	 * <br>
	 * <br>
	 * (CertificateSetやRevocationInfoChoicesを構成する証明書相互の検証は、
	 *  本機能では実施しません。)
	 * <br>
	 *
	 * @param bCAdESData CAdESのバイナリデータ
	 * @param bDetachedContent 外部のデータ
	 * @param oConfig 検証及び作成時の機能設定
	 * @return データ構造整合性チェックにOKとなったCAdESコンテンツ情報
	 * @throws CAdESParameterException
	 *             ・データ構造整合性チェックを行うことが出来ない場合（パラメータ等）
	 * @throws CAdESValidateException
	 *             ・データ構造整合性チェックエラー
	 * @throws CAdESCallingSequenceException
	 */
	public static CAdESContentInfo validate(byte[] bCAdESData,
			byte[] bDetachedContent, CAdESConfiguration oConfig)
	throws CAdESParameterException, CAdESValidateException,
	CAdESCallingSequenceException {

		CAdESContentInfo oContentInfo = null;
		CAdESSignedData oSignedData = null;

		CAdESEncapsulatedContentInfo oEncapContentInfo = null;

		// パラメータチェック
		if ((CAdESUtil.isNull(bCAdESData)) ) {
			// A null CAdES buffer is rejected before any parsing; like every failure in this
			// class, the exception is logged before it is thrown.
			CAdESParameterException e = new CAdESParameterException(ERRMSG_01);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}
		// A null configuration is rejected up front because SignedDataFormat is later read from it
		// by the signedAttrs and signing-certificate checks.
		if (CAdESUtil.isNull(oConfig)) {
			CAdESParameterException e = new CAdESParameterException(ERRMSG_01);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}

			// contentInfoの整合性チェック
			oContentInfo = new CAdESContentInfo(bCAdESData);
			// The SignedData and its encapsulated content info are fetched here only to decide how
			// the detached-content parameter applies; validateContentInfo fetches the SignedData
			// again for its own checks.
			oSignedData = oContentInfo.getSignedData();
			oEncapContentInfo = oSignedData.getEContent();
			// Detached content is attached before the structural checks, so the returned content
			// info already carries it. When the signature encapsulates its content, passing
			// detached content is a parameter error; it is not silently ignored.
			if (oEncapContentInfo.isDetached()) {
				oEncapContentInfo.setDetachedContent(bDetachedContent);
			} else {
				if (!CAdESUtil.isNull(bDetachedContent) ) {
					CAdESParameterException e = new CAdESParameterException(
							ERRMSG_01);
					CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
					throw e;
				}
			}

			// The structural checks run only after the detached content has been handled; any
			// failure propagates and the parsed object is never returned.
			validateContentInfo(oContentInfo, oConfig);

		return oContentInfo;
	}

	/**
	 * ContentInfo構造をデータ構造整合性チェックする<br>
	 * <br>
	 * <table border="1">
	 * <tr><th>NO</th><th>div</th><th>item</th><th>error</th></tr>
	 * <tr><td>1</td><td>contentType</td><td>id-signedDataの
	 *        OID(1.2.840.113549.1.7.2)</td><td>不正の場合</td></tr>
	 * <tr><td>2</td><td colspan="3">signedDataの整合性チェック</td></tr>
	 * </table>
	 * @param oContentInfo データ構造整合性チェック対象のContentInfoオブジェクト
	 * @param oConfig 検証機能の設定オブジェクト
	 * @throws CAdESValidateException データ構造整合性チェックでエラーが生じた場合に発生します。
	 *         またデータ構造整合性チェック処理自体に問題が合った場合も発生します。
	 * @throws CAdESParameterException
	 */
	private static void validateContentInfo(CAdESContentInfo oContentInfo,
			CAdESConfiguration oConfig) throws CAdESValidateException,
			CAdESParameterException {

		CAdESSignedData oSignedData = null;

		// Only id-signedData is accepted. The OID is compared as a dotted string, so any other
		// content type fails before the SignedData is examined at all.
		if (!oContentInfo.getContentType()
				.getOIDString().equals("1.2.840.113549.1.7.2")) {

			CAdESValidateException e = new CAdESValidateException(
					ERRMSG_02);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_02, e);
			throw e;

		}

		oSignedData = oContentInfo.getSignedData();

		// The signed-data mode constant is passed down the whole chain and is the only mode any
		// caller in this class supplies.
		validateSignedData(oSignedData, MODE_TYPE_SIGNED_DATA_SIG, oConfig);

	}

	/**
	 * SignedData構造をデータ構造整合性チェックする<br>
	 * <br>
	 * <table border="1">
	 * <tr><th>NO</th><th>div</th><th>エラー</th></tr>
	 * <tr><td>1</td><td>SignerInfo構造の整合性チェック</td><td>
	 *            validateSignerInfoを参照ください</td></tr>
	 * </table>
	 * @param oSignedData データ構造整合性チェック対象のSignedDataオブジェクト
	 * @param nSigDataMode ・SignedDataの種別<br>
	 *                     ⇒署名済データであることを表す定数MODE_TYPE_SIGNED_DATA_SIG
	 * @param oConfig 検証機能の設定オブジェクト
	 * @throws CAdESValidateException データ構造整合性チェックでエラーが生じた場合に発生します。
	 *         またデータ構造整合性チェック処理自体に問題が合った場合も発生します。
	 * @throws CAdESParameterException
	 */
	private static void validateSignedData(CAdESSignedData oSignedData,
			int nSigDataMode, CAdESConfiguration oConfig)
			throws CAdESValidateException, CAdESParameterException {

		CAdESSignerInfos oSignerInfos = null;
		CAdESDigestAlgorithmIdentifiers oDigestAlgs = null;

		// digestAlgorithms is read once from the SignedData and shared by every SignerInfo check
		// in the loop below.
		oSignerInfos = oSignedData.getSignerInfos();
		oDigestAlgs = oSignedData.getDigestAlgorithms();

		// SignerInfoの整合性チェック
		for (int i = 0; i < oSignerInfos.size(); i++) {
			// Signer infos are checked in order and the first failure ends validation. With zero
			// signer infos nothing is checked, and this level passes.
			validateSignerInfo(oSignerInfos.get(i), oDigestAlgs, nSigDataMode,
					oConfig);
		}

	}

	/**
	 * SignerInfo構造をデータ構造整合性チェックする<br>
	 * <br>
	 * <table border="1">
	 * <tr><th>NO</th><th>div</th><th>エラー</th></tr>
	 * <tr><td>1</td><td>digestAlgorithmがsignedDataの
	 *            digestAlgorithms存在しない</td><td>
	 *            CAdESValidateException</td></tr>
	 * <tr><td>2</td><td>signedAttrsのチェック</td><td>
	 *            validateSignedAttrsを参照ください</td></tr>
	 * <tr><td>3</td><td>unsignedAttrsのチェック</td><td>
	 *            validateUnsignedAttrsを参照ください</td></tr>
	 * </table>
	 * @param oSignerInfo データ構造整合性チェック対象のSignerInfoオブジェクト
	 * @param oDigestAlgs digestAlgorithmsのCAdESDigestAlgorithmIdentifiersオブジェクト
	 * @param nSigDataMode ・SignedDataの種別<br>
	 *                     ⇒署名済データであることを表す定数MODE_TYPE_SIGNED_DATA_SIG
	 * @param oConfig 検証機能の設定オブジェクト
	 * @throws CAdESValidateException データ構造整合性チェックでエラーが生じた場合に発生します。
	 *         またデータ構造整合性チェック処理自体に問題が合った場合も発生します。
	 */
	private static void validateSignerInfo(CAdESSignerInfoInterface oSignerInfo,
			CAdESDigestAlgorithmIdentifiers oDigestAlgs, int nSigDataMode,
			CAdESConfiguration oConfig) throws CAdESValidateException,
			CAdESParameterException {

		CAdESSignedAttributes oSignedAttrs = null;
		CAdESUnsignedAttributes oUnsignedAttrs = null;

		// SignerInfo.digestAlgorithmがSignedDataのdigestAlgorithmsに存在するか
		if (!hasDigestAlgorithmInSignedData(oSignerInfo, oDigestAlgs)) {

			// The signer's digest algorithm must appear in the SignedData digestAlgorithms set;
			// the match compares OID strings only, not algorithm parameters.
			CAdESValidateException e = new CAdESValidateException(ERRMSG_03);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, e);
			throw e;

		}

		// signedAttrsのチェック
		oSignedAttrs = oSignerInfo.getSignedAttrs();
		// signedAttrs are checked before unsignedAttrs, so a signed-attribute error is reported
		// even when the unsigned attributes are also broken.
		validateSignedAttrs(oSignedAttrs, nSigDataMode, oConfig);

		// unsignedAttrsのチェック
		oUnsignedAttrs = oSignerInfo.getUnsignedAttrs();
		// The unsigned-attribute rules receive only the mode and do not depend on
		// SignedDataFormat.
		validateUnsignedAttrs(oUnsignedAttrs, nSigDataMode);

	}

	/**
	 * SignerInfo.digestAlgorithmがSignedDataのdigestAlgorithmsに存在するかの<br>
	 * 存在チェックをする<br>
	 * <br>
	 * @param oSignerInfo データ構造整合性チェック対象のSignerInfoオブジェクト
	 * @param oDigestAlgs digestAlgorithmsのCAdESDigestAlgorithmIdentifiersオブジェクト
	 * @return OIDが一致するものがある場合はTRUE、OIDが一致するものが無い場合はFALSE
	 * @throws CAdESParameterException
	 */
	private static boolean hasDigestAlgorithmInSignedData(
			CAdESSignerInfoInterface oSignerInfo,
			CAdESDigestAlgorithmIdentifiers oDigestAlgs)
			throws CAdESParameterException {

		CAdESDigestAlgorithmIdentifier oDigestAlg = null;
		boolean fDigestAlg = false;

		// SignerInfo.digestAlgorithmを取得
		oDigestAlg = oSignerInfo.getDigestAlgorithm();

		// SignerInfo.digestAlgorithmがSignedDataのdigestAlgorithmsに存在するか確認
		for (int i = 0; i < oDigestAlgs.size(); i++) {
			// Linear search by OID string. For example, if digestAlgorithms holds two entries and
			// the second matches, the loop breaks there and true is returned.
			if (oDigestAlgs.get(i).getAlgorithmOIDString().equals(
					oDigestAlg.getAlgorithmOIDString())) {
				fDigestAlg = true;
				break;
			}

		}
		// Also false when digestAlgorithms is empty, because the loop body never runs.
		return fDigestAlg;

	}

	/**
	 * signedAttrsの整合性チェックをする<br>
	 * <br>
	 * <table border="1">
	 * <tr><th>NO</th><th>div</th><th>エラー</th></tr>
	 * <tr><td>1</td><td>署名種別が署名済データの場合、
	 *             contentTypeがないか2個以上存在</td><td>
	 *             CAdESValidateException</td></tr>
	 * <tr><td>2</td><td>messageDigestがないか2個以上存在</td><td>
	 *             CAdESValidateException</td></tr>
	 * <tr><td>3</td><td>SignedDataFormatが1の場合、
	 *             signing-certificate、signing-certificate-V2、
	 *             other-signing-certificateのいずれも存在しない</td>
	 * <td>CAdESValidateException</td></tr>
	 * <tr><td>4</td><td>signing-certificateが2個以上存在</td><td>
	 *             CAdESValidateException</td></tr>
	 * <tr><td>5</td><td>signing-certificate-V2が2個以上存在</td><td>
	 *             CAdESValidateException</td></tr>
	 * <tr><td>6</td><td>other-signing-certificate
	 *             が2個以上存在</td><td>
	 *             CAdESValidateException</td></tr>
	 * <tr><td>7</td><td>signing-certificate、signing-certificate-V2、
	 *             other-signing-certificateの内、
	 *             2つ以上が共存する</td><td>
	 *             CAdESValidateException</td></tr>
	 * <tr><td>8</td><td>signing-timeが2個以上存在</td><td>
	 *             CAdESValidateException</td></tr>
	 * <tr><td>9</td><td>contentType、messageDigest、
	 *             signing-certificate、signing-certificate-V2、
	 *             other-signing-certificate、signing-time個の属性に対して、
	 *             attrValueが無いか2個以上存在</td><td>
	 *             CAdESValidateException</td></tr>
	 * </table>
	 * signedAttrsが無い場合、SignedDataFormatが2であればチェックを行わず、
	 * それ以外はCAdESValidateExceptionが発生します。
	 * @param oSignedAttrs データ構造整合性チェック対象のSignedAttributesオブジェクト
	 * @param nSigDataMode ・SignedDataの種別<br>
	 *                      ⇒署名済データであることを表す定数MODE_TYPE_SIGNED_DATA_SIG
	 * @param oConfig 検証機能の設定オブジェクト
	 * @throws CAdESValidateException データ構造整合性チェックでエラーが生じた場合に発生します。
	 *                          またデータ構造整合性チェック処理自体に問題が合った場合も発生します。
	 * @throws CAdESParameterException
	 */
	private static void validateSignedAttrs(
			CAdESSignedAttributes oSignedAttrs,
			int nSigDataMode,
			CAdESConfiguration oConfig) throws CAdESValidateException, CAdESParameterException {

		ArrayList<CAdESAttribute> vContentType = null;
		ArrayList<CAdESAttribute> vMessageDigest = null;
		ArrayList<CAdESAttribute> vSigningTime = null;

		int nSignedDataFormat = 0;

		// Format SIGNED_DATA_FORMAT_CMS permits missing signedAttrs, and any other value requires them. Format SIGNED_DATA_FORMAT_CADES_V173
		// additionally demands a signing-certificate attribute, as checked in
		// validateSigningCertificate.
		nSignedDataFormat = oConfig.getSignedDataFormat();

		if (CAdESUtil.isNull(oSignedAttrs)) {
			if ( nSignedDataFormat == CAdESConfiguration.SIGNED_DATA_FORMAT_CMS) { // SignedDataFormatがSIGNED_DATA_FORMAT_CMSの場合はsignedAttrsが無くてもよい
				return;
			} else {
				CAdESValidateException e = new CAdESValidateException(
						ERRMSG_04);
				CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, e);
				throw e;
			}
		} else {

			//SignedAttributesのcontentType検査
			vContentType = oSignedAttrs.getAttributes(
					"1.2.840.113549.1.9.3");

			//署名種別が署名済データの場合
			if (nSigDataMode == MODE_TYPE_SIGNED_DATA_SIG) {
				// contentType must occur exactly once and carry a single value; this check applies
				// in the signed-data mode, which is the mode always passed here.
				validateAttributeSize1(vContentType, ERRMSG_05);
			}

			//SignedAttributesのmessageDigest検査
			vMessageDigest = oSignedAttrs.getAttributes(
					"1.2.840.113549.1.9.4");
			// messageDigest is required exactly once in every mode.
			validateAttributeSize1(vMessageDigest, ERRMSG_06);

			// signing-certificate-v2・signing-certificate属性・
			// other-signing-certificate属性の検査
			validateSigningCertificate(oSignedAttrs, oConfig);

			// SignedAttributesのsigning-time検査
			vSigningTime = oSignedAttrs.getAttributes(
					"1.2.840.113549.1.9.5");
			// signing-time is optional but may not repeat, and when present it must have exactly
			// one value.
			validateAttributeSize0or1(vSigningTime, ERRMSG_07);
		}

	}

	/**
	 * signing-certificate-v2・signing-certificate属性・other-signing-certificate属性の検査を行う。<br>
	 * <br>
	 * <table border="1">
	 * <tr><th>NO</th><th>div</th><th>エラー</th></tr>
	 * <tr><td>1</td><td>signing-certificateが2個以上存在</td>
	 * 		<td>CAdESValidateException</td></tr>
	 * <tr><td>2</td><td>signing-certificate-V2が2個以上存在</td>
	 * 		<td>CAdESValidateException</td></tr>
	 * <tr><td>3</td><td>other-signing-certificate が2個以上存在</td>
	 * 		<td>CAdESValidateException</td></tr>
	 * <tr><td>4</td><td>signing-certificate、signing-certificate-V2、other-signing-certificateの<br>
	 * 		内、2つ以上が共存する</td>
	 * 		<td>CAdESValidateException</td></tr>
	 * <tr><td>5</td><td>SignedDataFormatが1の場合に、signing-certificate、<br>
	 * 		signing-certificate-v2、other-signing-certificateのいずれも存在しない</td>
	 * 		<td>CAdESValidateException</td></tr>
	 * </table>
	 *
	 * @param oSignedAtts SignedAttributesオブジェクト
	 * @param oConfig 機能設定情報
	 * @throws CAdESValidateException
	 * @throws CAdESParameterException
	 */
	private static void validateSigningCertificate(
			CAdESSignedAttributes oSignedAtts, CAdESConfiguration oConfig)
			throws CAdESParameterException, CAdESValidateException {
		// Counts how many of the three signing-certificate variants are present. Each helper call
		// returns 0 or 1 and has already thrown if a variant repeats or has a bad attrValue count.
		int nCheck = 0;
		//検査対象の属性の配列格納先を準備
		ArrayList<CAdESAttribute> vSigningCertificate = null;
		ArrayList<CAdESAttribute> vSigningCertificateV2 = null;
		ArrayList<CAdESAttribute> vOtherSigningCertificate = null;
		// Each list is looked up by OID in the signed attributes; a null or empty list means that
		// variant is absent.
		vSigningCertificate = oSignedAtts
				.getAttributes("1.2.840.113549.1.9.16.2.12");
		vSigningCertificateV2 = oSignedAtts
				.getAttributes("1.2.840.113549.1.9.16.2.47");
		vOtherSigningCertificate = oSignedAtts
				.getAttributes("1.2.840.113549.1.9.16.2.19");

		// signing-certificateが2個以上存在・attrValueが無いか複数存在しないか検査
		if (validateAttributeSize0or1(vSigningCertificate,
				ERRMSG_08) == 1) {
			nCheck++;
		}

		// signing-certificate-v2が2個以上存在・attrValueが無いか複数存在しないか検査
		if (validateAttributeSize0or1(vSigningCertificateV2,
				ERRMSG_09) == 1) {
			nCheck++;
		}

		// other-signing-certificateが2個以上存在・attrValueが無いか複数存在しないか検査
		if (validateAttributeSize0or1(vOtherSigningCertificate,
				ERRMSG_10) == 1) {
			nCheck++;
		}

		// signing-certificate、signing-certificate-v2、other-signing-certificateの、
		//2つ以上が共存しないか検査
		if (nCheck > 1) {
			// Two or more variants present together is an error; for example, signingCertificate
			// plus signingCertificateV2 gives nCheck 2. The message always lists all three names
			// followed by the coexistence suffix, not only the variants that were found.
			StringBuilder sBuf = new StringBuilder(ERRMSG_08);
			sBuf.append(COMMA);
			sBuf.append(ERRMSG_09);
			sBuf.append(COMMA);
			sBuf.append(ERRMSG_10);
			sBuf.append(ERRMSG_12);

			String sErrMsg = sBuf.toString();

			CAdESValidateException e = new CAdESValidateException(sErrMsg);
			CAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, e);
			throw e;
		}

		// The absence check runs only for format SIGNED_DATA_FORMAT_CADES_V173 and only after the coexistence check has
		// passed, so under format SIGNED_DATA_FORMAT_CADES_V173 exactly one variant must be present.
		if (oConfig.getSignedDataFormat() == CAdESConfiguration.SIGNED_DATA_FORMAT_CADES_V173) { // SignedDataFormatがSIGNED_DATA_FORMAT_CADES_V173の場合のみ
			// いずれの属性も存在しない場合はエラー
			if (nCheck == 0) {
				// Built like the coexistence message, but ending with the not-present suffix.
				StringBuilder sBuf = new StringBuilder(ERRMSG_08);
				sBuf.append(COMMA);
				sBuf.append(ERRMSG_09);
				sBuf.append(COMMA);
				sBuf.append(ERRMSG_10);
				sBuf.append(ERRMSG_13);

				String sErrMsg = sBuf.toString();

				CAdESValidateException e = new CAdESValidateException(sErrMsg);
				CAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, e);
				throw e;
			}
		}

	}

	/**
	 * 属性の要素が1つの場合の検査を行う。<br>
	 * <br>
	 * <table>
	 * <tr><th>NO</th><th>div</th><th>エラー</th></tr>
	 * <tr><td>1</td><td>attributesが1つもないか複数存在する</td><td>CAdESValidateException</td></tr>
	 * <tr><td>2</td><td>attrValueが無いか複数存在する</td><td>CAdESValidateException</td></tr>
	 * </table>
	 * @param vAttributes  属性一覧
	 * @param sName ERRMSG
	 * @throws CAdESValidateException
	 */
	private static void validateAttributeSize1(
			ArrayList<CAdESAttribute> vAttributes, String sName)
			throws CAdESValidateException{
		String sErrMsg = null;

		// A null or empty list counts as missing and more than one as duplicated. The single
		// attribute's value count is checked only after both cases are ruled out, so the later
		// get(0) always has an element.
		if (CAdESUtil.isNull(vAttributes)
				|| (vAttributes.size() < 1)) {
			// For example, an absent messageDigest yields its name followed by the shortage
			// suffix.
			sErrMsg = CAdESUtil.concatenate(sName, TAIL_OF_ERRMSG_01);
		} else if (vAttributes.size() > 1) {
			sErrMsg = CAdESUtil.concatenate(sName, TAIL_OF_ERRMSG_02);
		}

		if (sErrMsg != null) {
			CAdESValidateException e = new CAdESValidateException(sErrMsg);
			CAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, e);
			throw e;

		}

		//AttrValueが無いか複数存在しないかの検査
		validateAttrValue(vAttributes.get(0), sName);

	}

	/**
	 * 属性の要素が0あるいは1の場合の検査を行う。<br>
	 * （要素がない場合は、0を返すのみ）<br>
	 * <br>
	 * 1. attributesが複数存在する
	 * <br>エラーの場合はCAdESValidateException
	 * <br>
	 * 2. attrValueが無いか複数存在する
	 * <br>エラーの場合はCAdESValidateException
	 *
	 * @param vAttributes 属性一覧
	 * @param sName コード
	 * @return 0(属性なし)、1(属性1つ)
	 * @throws CAdESValidateException
	 */
	private static int validateAttributeSize0or1(
			ArrayList<CAdESAttribute> vAttributes, String sName)
			throws CAdESValidateException{

		String sErrMsg = null;

		// Absence is not an error here; 0 is returned so that callers can count presence, as
		// validateSigningCertificate and validateUnsignedAttrs do.
		if (CAdESUtil.isNull(vAttributes) || (vAttributes.size() <= 0)) {
			return 0;
		} else if (vAttributes.size() > 1) {
			// A repeated attribute is an error even when each copy has exactly one value.
			sErrMsg = CAdESUtil.concatenate(sName, TAIL_OF_ERRMSG_02);

			CAdESValidateException e = new CAdESValidateException(sErrMsg);
			CAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, e);
			throw e;

		}

		//AttrValueが存在しないか複数存在しないかの検査
		validateAttrValue(vAttributes.get(0), sName);

		// Reached only when there is exactly one attribute and its single attrValue passed the
		// check.
		return 1;
	}

	/**
	 * 属性の要素が0以上の場合の検査を行う。<br>
	 * <br>
	 * <table>
	 * <tr><th>NO</th><th>div</th><th>エラー</th></tr>
	 * <tr><td>1</td><td>attrValueが無いか複数存在する</td><td>CAdESValidateException</td></tr>
	 * </table>
	 * @param vAttributes 属性一覧
	 * @param sName セット名(ERROR時出力文字列として使用)
	 * @return 0以上の整数値
	 * @throws CAdESValidateException
	 */
	private static int validateAttributeSizeAndOver0(
			ArrayList<CAdESAttribute> vAttributes, String sName)
			throws CAdESValidateException {

		int nAttrSize = 0;

		if (CAdESUtil.isNull(vAttributes)
				|| (vAttributes.size() < 0)) {
			return 0;
		}
		// Any number of attributes is allowed, but each must still have exactly one attrValue. The
		// count is returned for the presence test in validateUnsignedAttrs.
		nAttrSize = vAttributes.size();

		for (int i = 0; i < nAttrSize; i++) {
			validateAttrValue(vAttributes.get(i), sName);
		}

		return nAttrSize;

	}

	/**
	 * AttrValueが無いか複数存在しないかの検査を行う。<br>
	 * <br>
	 * attrValueの数が1でない場合はCAdESValidateExceptionが発生します。
	 *
	 * @param oAttr 検査対象属性
	 * @param sName セット名
	 * @throws CAdESValidateException
	 */
	private static void validateAttrValue(CAdESAttribute oAttr, String sName)
			throws CAdESValidateException {

		//attrValueがちょうど1つでなければエラー
		if (oAttr.countAttrValue() != 1) {
			// Both zero values and two or more values fail with this same message, prefixed by the
			// name passed in.
			String sErrMsg = CAdESUtil.concatenate(sName, TAIL_OF_ERRMSG_03);

			CAdESValidateException e = new CAdESValidateException(sErrMsg);
			CAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, e);
			throw e;

		}
	}

	/**
	 * unsignedAttrsのデータ構造整合性チェックをする<br>
	 * <br>
	 * <table border="1">
	 * <tr><th>NO</th><th>div</th><th>エラー</th></tr>
	 * <tr><td>1</td><td>signatureTimeStamp、completeCertificateRefs、
	 *             completeRevocationRefs、certificateValues、revocationValues
	 *             のいずれかが2個以上存在</td><td>CAdESValidateException</td></tr>
	 * <tr><td>2</td><td>各属性のattrValueが無いか2個以上存在</td><td>
	 *             CAdESValidateException</td></tr>
	 * <tr><td>3</td><td>アーカイブタイムスタンプが存在する場合に、
	 *             署名タイムスタンプ、完全な証明書参照、完全な失効情報参照、
	 *             証明書保管、失効情報保管のいずれかが存在しない</td>
	 * <td>CAdESValidateException</td></tr>
	 * </table>
	 * @param oUnsignedAttrs データ構造整合性チェック対象のUnsignedAttributesオブジェクト
	 * @param nSigDataMode ・SignedDataの種別<br>
	 *                      ⇒署名済データであることを表す定数MODE_TYPE_SIGNED_DATA_SIG
	 * @throws CAdESParameterException
	 * @throws CAdESValidateException データ構造整合性チェックでエラーが生じた場合に発生します。
	 *                       またデータ構造整合性チェック処理自体に問題が合った場合も発生します。
	 */
	private static void validateUnsignedAttrs(
		CAdESUnsignedAttributes oUnsignedAttrs,
		int nSigDataMode) throws CAdESParameterException, CAdESValidateException {

		ArrayList<CAdESAttribute> vSignatureTimeStamp = null;
		ArrayList<CAdESAttribute> vCompleteCertRefs = null;
		ArrayList<CAdESAttribute> vCompleteRevRefs = null;
		ArrayList<CAdESAttribute> vCertValues = null;
		ArrayList<CAdESAttribute> vRevValues = null;

		// unsignedAttrsが無い場合は処理なし
		if (CAdESUtil.isNull(oUnsignedAttrs)) {
			// Having no unsignedAttrs means no extended-signature attributes, and that is accepted
			// without further checks.
			return;
		}

		// SignatureTimeStampチェック
		vSignatureTimeStamp = oUnsignedAttrs.getAttributes(
				"1.2.840.113549.1.9.16.2.14");
		// Each of these five unsigned attributes is optional but may not repeat. The returned 0 or
		// 1 is kept for the archive time-stamp rule below.
		int nSTS = validateAttributeSize0or1(vSignatureTimeStamp, ERRMSG_14);

		// CompleteCertificateRefsチェック
		vCompleteCertRefs = oUnsignedAttrs.getAttributes(
				"1.2.840.113549.1.9.16.2.21");
		int nCCR = validateAttributeSize0or1(vCompleteCertRefs, ERRMSG_15);

		// CompleteRevocationRefsチェック
		vCompleteRevRefs = oUnsignedAttrs.getAttributes(
				"1.2.840.113549.1.9.16.2.22");
		int nCRR = validateAttributeSize0or1(vCompleteRevRefs, ERRMSG_16);

		// CertificateValuesチェック
		vCertValues = oUnsignedAttrs.getAttributes(
				"1.2.840.113549.1.9.16.2.23");
		int nCV = validateAttributeSize0or1(vCertValues, ERRMSG_17);

		// RevocationValuesチェック
		vRevValues = oUnsignedAttrs.getAttributes(
				"1.2.840.113549.1.9.16.2.24");
		int nRV = validateAttributeSize0or1(vRevValues, ERRMSG_18);

		// Archive time-stamp attributes may appear any number of times; each one is only
		// value-checked.
		int nATSv2 = validateAttributeSizeAndOver0(
				oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.48"),
				ERRMSG_20
				);

		// The counts from both archive time-stamp OIDs are summed below, so either kind alone
		// triggers the completeness rule.
		int nATSv1 = validateAttributeSizeAndOver0(
				oUnsignedAttrs.getAttributes("1.2.840.113549.1.9.16.2.27"),
				ERRMSG_19
				);
		// When any archive time-stamp attribute exists, all five earlier attributes must be
		// present. For example, one archive time stamp with revocationValues missing makes nRV 0
		// and fails. Without an archive time stamp, a partial set is accepted.
		if (nATSv1 + nATSv2 > 0) {
			// アーカイブタイムスタンプ属性存在時の整合性チェック
			if (nSTS == 0
			|| nCCR == 0
			|| nCRR == 0
			|| nCV == 0
			|| nRV == 0
			) {
				// One message covers every case and does not name which of the five attributes is
				// missing.
				CAdESValidateException e = new CAdESValidateException(ERRMSG_22);
				CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_22, e);
				throw e;
			}

		}

	}

}
