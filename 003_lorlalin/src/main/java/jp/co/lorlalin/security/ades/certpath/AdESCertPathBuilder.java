/*
 * Builds PKIX certification paths and collects the CRLs needed to check revocation for a set of
 * certificates, using the trust anchors, CertStore and logger supplied by the superclass.
 * buildCertChain turns a target certificate, a build date and an optional policy set into
 * PKIXBuilderParameters and runs the platform PKIX CertPathBuilder. buildCRLList and
 * findCRLToVerifyEECertRevocation both go through buildCRLListCore. For each certificate it builds
 * an X509CRLSelector from the CRL Distribution Points extension or the issuer, queries the
 * CertStore, filters candidates by their Issuing Distribution Point, and lets updateCRL keep at
 * most one CRL. The mode constant passed down that chain decides the date filter and whether the
 * newest or the earliest qualifying CRL is kept.
 */
package jp.co.lorlalin.security.ades.certpath;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRL;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathBuilderResult;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLSelector;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collection;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.AdESCallingSequenceException;
import jp.co.lorlalin.security.ades.AdESParameterException;
import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.x509.X509CRLDistributionPoints;
import jp.co.lorlalin.security.toolkit.x509.X509DistributionPoint;
import jp.co.lorlalin.security.toolkit.x509.X509DistributionPointName;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralName;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralNames;
import jp.co.lorlalin.security.toolkit.x509.X509IssuingDistributionPoint;

/**
 * 証明書パス構築処理をサポートするクラス。
 */
public final class AdESCertPathBuilder extends AbstractAdESCertPath {

	// 外部検証情報の使用許可
	private boolean m_fAllowedToUseExternalValidationData = true;

	// 優先ポリシーのoid
	private Set<String> m_vCertPolicyIdentifiers = null;

	// モード識別子
	private static final int MODE_FOR_EECERT = 0x001; // for EECert

	/**
	 * Mode values passed from the public methods down to buildCRLListCore, checkUpdateCRL and
	 * updateCRL. MODE_GENERAL filters CRLs by the selector date and keeps the newest one.
	 * MODE_FOR_EECERT leaves the selector date unset and instead keeps the earliest CRL issued
	 * after the validation date and before the certificate's notAfter.
	 */
	private static final int MODE_GENERAL = 0x000; // Nomal

	// メッセージ
	// build
	// CC:CertChainBeulder
	// BCL:BuildCRLList
	// FCEE:FindCRLToVerifyEECertRevocation
	// FCI:FindCRLIssuer
	// CIDP:CheckIDP
	// CCDP:CheckCRLDP
	// CUC:CheckUpdateCRL
	// CDP:CheckDistributionPoint
	// IVD:予期せぬエラー
	// WO:未指定のエラー
	// FAIL:処理失敗
	// GET:CertPathBuilderのインスタンスを取得
	// LOG:ログ

	// buildCertChain
	/** 証明書パス構築処理（CC）のターゲット証明書未設定(BCC_WO_TC)。 */
	private static final String BCC_WO_TC = "ターゲット証明書が設定されていません";
	/** 証明書パス構築処理（CC）の構築日時未設定(BCC_WO_BD)。 */
	private static final String BCC_WO_BD = "構築日時が設定されていません";
	/** 証明書パス構築処理（CC）のパラメータ異常(BCC_IVD_NEW_PBP)。 */
	private static final String BCC_IVD_NEW_PBP = "PKIBuilderParametersのインスタンスの生成に失敗しました";
	/** 証明書パス構築処理（CC）の異常(BCC_IVD_GET_INS)。 */
	private static final String BCC_IVD_GET_INS = "CertPathBuilderのインスタンスの生成に失敗しました";
	/** 証明書パス構築処理（CC）の構築失敗(BCC_FAIL_BLD)。 */
	private static final String BCC_FAIL_BLD = "証明書パス構築に失敗しました";
	/** 証明書パス構築処理（CC）のアルゴリズムの不正(BCC_IVD_ALG)。 */
	private static final String BCC_IVD_ALG = "指定したアルゴリズムが不正です";
	// buildCRLList
	/** CRLリスト構築処理（BCL）の証明書未設定(BCL_WO_CERTS)。 */
	private static final String BCL_WO_CERTS = "証明書群が設定されていません";
	/** CRLリスト構築処理（BCL）の構築日時未設定(BCL_WO_BD)。 */
	private static final String BCL_WO_BD = "構築日時が設定されていません";

	/** CRLリスト構築処理（BCL）の異常(BCLC_IVD_CRLDP)。 */
	private static final String BCLC_IVD_CRLDP = "CRLDistributionPointデータのデコードに失敗しました";
	// findCRLToVerifyEECertRevocation
	/** 有効性検証用CRL取得処理（FCEE）のターゲット証明書未設定(FCEE_WO_CERT)。 */
	private static final String FCEE_WO_CERT = "ターゲット証明書が設定されていません";
	/** 有効性検証用CRL取得処理（FCEE）の検証日時未設定(FCEE_WO_VD)。 */
	private static final String FCEE_WO_VD = "検証日時が設定されていません";
	/** 有効性検証用CRL取得処理（FCEE）のCRL複数(FCEE_MLT_CRL)。 */
	private static final String FCEE_MLT_CRL = "検索したCRLが複数もしくは存在しません";
	// findCRLIssuer

	/** CRLIssuer取得処理（FCI）のエラー(FCI_IVD_CRLISR)。 */
	private static final String FCI_IVD_CRLISR = "CRLIssuerの型が不正です";
	// checkIDP
	/** IDP検証処理（CIDP）のエラー(CIDP_IVD_CRLDP_IDP)。 */
	private static final String CIDP_IVD_CRLDP_IDP = "CRLDPとIDPが一致していません";
	/** IDP検証処理（CIDP）のエラー(CIDP_IVD_IDP)。 */
	private static final String CIDP_IVD_IDP = "IDPにDPが存在しません";
	// checkCRLDP
	/** CRLDP検証処理（CCDP）のエラー(CCDP_IVD_ISR)。 */
	private static final String CCDP_IVD_ISR = "Issuerが不正です";
	// checkUpdateCRL
	/** CRL更新処理（CUC）のエラー(CUC_IVD_GET_CRLS)。 */
	private static final String CUC_IVD_GET_CRLS = "CRL群の取得に失敗しました";
	/** CRL更新処理（CUC）のcertStore未設定(CUC_WO_CS)。 */
	private static final String CUC_WO_CS = "CertStoreが設定されていません";
	// checkDistributionPoint
	/** DistributionPoint検証処理（CDP）のエラー(CDP_IVD_CRLDP)。 */
	private static final String CDP_IVD_CRLDP = "issuingDistributionPointデータのデコードに失敗しました";
	/** DistributionPoint検証処理（CDP）のエラー(CDP_IVD_DPN_FN)。 */
	private static final String CDP_IVD_DPN_FN = "DistributionPointNameデータのデコードに失敗しました";

	// ログメッセージ
	// buildCertChain
	/** 証明書パス構築処理（CC）のパラメータ異常のログ(BCC_LOG_IVD_NEW_PBP)。 */
	private static final String BCC_LOG_IVD_NEW_PBP = "PKIXBuilderParameters()からcatch";
	/** 証明書パス構築処理（CC）の異常のログ(BCC_LOG_IVD_GET_INS)。 */
	private static final String BCC_LOG_IVD_GET_INS = "CertPathBuilder.getInstance()からcatch";
	/** 証明書パス構築処理（CC）の構築失敗のログ(BCC_LOG_FAIL_BLD)。 */
	private static final String BCC_LOG_FAIL_BLD = "build()からcatch";
	// buildCRLList
	/** CRLリスト構築処理（BCL）の異常のログ(BCLC_LOG_IVD_CRLDP)。 */
	private static final String BCLC_LOG_IVD_CRLDP = "X509CRLDistributionPoint()からcatch";
	// checkCRLDP
	/** CRLDP検証処理（CCDP）のエラーのログ(CCDP_LOG_IVD_ISR)。 */
	private static final String CCDP_LOG_IVD_ISR = "addIssuerName()からcatch";
	// checkUpdateCRL
	/** CRL更新処理（CUC）のエラーのログ(CUC_LOG_IVD_GET_CRLS)。 */
	private static final String CUC_LOG_IVD_GET_CRLS = "getCRLs()からcatch";
	// checkDistributionPoint
	/** DistributionPoint検証処理（CDP）のエラーのログ(CDP_LOG_IVD_CRLDP)。 */
	private static final String CDP_LOG_IVD_CRLDP = "X509IssuingCRLDistributionPoint()からcatch";
	/** DistributionPoint検証処理（CDP）のエラーのログ(CDP_LOG_IVD_DPN_FN)。 */
	private static final String CDP_LOG_IVD_DPN_FN = "X509GeneralName.encode()からcatch";

	// constructors
	/**
	 * ロガーを使用して、このクラスの新しいインスタンスを生成する。
	 *
	 * @param oLogger
	 *            ロガー
	 */
	public AdESCertPathBuilder(Logger oLogger) {
		// The superclass keeps this logger, and every method here fetches it through getLogger. A
		// failure is logged at SEVERE with the wrapper exception, and also at WARNING with the
		// library exception when there is one.
		super(oLogger);
	}

	// implementations
	/**
	 * 証明書パスを構築する。
	 *
	 * @param oTargetCert
	 *            ターゲット証明書
	 * @param fCRLVerify
	 *            CRL検証のフラグ
	 * @param oBuildDate
	 *            構築日時
	 * @return 証明書パス構築結果
	 * @exception AdESParameterException
	 *                パラメータ異常が発生する場合<br>
	 *                &nbsp;&nbsp;ターゲット証明書が設定されていない場合<br>
	 *                &nbsp;&nbsp;構築日時が設定されていない場合
	 * @exception AdESCallingSequenceException
	 *                引数が未定義である場合(certStore, TrustAnchor)
	 * @exception AdESCertPathException
	 *                証明書パス構築異常が発生する場合<br>
	 *                &nbsp;&nbsp;PKIXBuilderParametersの生成に失敗する場合<br>
	 *                &nbsp;&nbsp;CertPathBuilderの取得に失敗する場合<br>
	 *                &nbsp;&nbsp;パスの構築に失敗する場合<br>
	 *                &nbsp;&nbsp;アルゴリズムが不正な場合
	 *
	 *             <p>
	 *             証明書パスを構築する。各条件については以下の通り<br>
	 *             ＜パラメータ異常の場合＞<br>
	 *             ・ターゲット証明書が設定されていない場合<br>
	 *             ・構築日時が設定されていない場合<br>
	 *             ＜証明書パス構築異常の場合＞<br>
	 *             ・PKIXBuilderParametersの新しいインスタンスの生成に失敗する場合<br>
	 *             ・certPathBuilderが取得出来ない場合<br>
	 *             ・証明書パスが構築できない場合<br>
	 *             ・指定したアルゴリズムが不正な場合<br>
	 *             ＜呼び出し異常の場合＞<br>
	 *             ・certstore, TrustAnchorが設定されていない場合<br>
	 *             </p>
	 */
	public PKIXCertPathBuilderResult buildCertChain(X509Certificate oTargetCert, boolean fCRLVerify,
			Calendar oBuildDate) throws AdESParameterException, AdESCertPathException, AdESCallingSequenceException {
		Logger oLogger = getLogger();

		// Both arguments are checked before any builder state is created, so a missing value fails
		// fast with AdESParameterException and never reaches the PKIX builder.
		if (oTargetCert == null) {
			AdESParameterException e = new AdESParameterException(BCC_WO_TC);
			oLogger.log(Level.SEVERE, BCC_WO_TC, e);
			throw e;
		}
		if (oBuildDate == null) {
			AdESParameterException e = new AdESParameterException(BCC_WO_BD);
			oLogger.log(Level.SEVERE, BCC_WO_BD, e);
			throw e;
		}

		// Setting both the exact certificate and its subject means the builder can only end a path
		// at this very certificate, not at another one with the same subject name.
		X509CertSelector oSelector = new X509CertSelector();
		oSelector.setCertificate(oTargetCert);
		oSelector.setSubject(oTargetCert.getSubjectX500Principal());

		// Trust anchors and the CertStore come from the superclass state, so they must be
		// configured on this instance before the call. The same CertStore is also what the CRL
		// lookups below query.
		Set<TrustAnchor> oTrustAnchors = generateTrustAnchors();
		CertStore oCertStore = getCertStore();
		PKIXBuilderParameters oBuilderParameters = generatePKIXBuilderParameters(oTrustAnchors, oSelector);
		oBuilderParameters.addCertStore(oCertStore);
		// When fCRLVerify is true, the platform PKIX checker does the revocation checking during
		// the build and must find suitable CRLs through the added CertStore, so a missing CRL
		// makes the build fail.
		oBuilderParameters.setRevocationEnabled(fCRLVerify);
		oBuilderParameters.setDate(oBuildDate.getTime());
		// PKIX rejects by default any certificate whose critical policy extension carries
		// qualifiers. Turning that off lets such certificates appear in the path.
		oBuilderParameters.setPolicyQualifiersRejected(false);
		Set<String> oCertPolicyIds = getCertPolicyIdentifiers();
		// Only a non-empty policy set makes an explicit policy required. A null or empty set
		// leaves the PKIX defaults, so any policy is accepted and none is required.
		if (oCertPolicyIds != null && !oCertPolicyIds.isEmpty()) {
			oBuilderParameters.setExplicitPolicyRequired(true);
			oBuilderParameters.setInitialPolicies(oCertPolicyIds);
		}
		// The PKIX builder returns a PKIXCertPathBuilderResult, so the cast on return holds for a
		// builder obtained under this algorithm name.
		CertPathBuilder oBuilder = generateCertPathBuilder("PKIX");
		CertPathBuilderResult oBuilderResult = build(oBuilder, oBuilderParameters);
		return (PKIXCertPathBuilderResult) oBuilderResult;
	}

	/**
	 * CRLのリストを構築する。
	 *
	 * @param vX509Certs
	 *            証明書群
	 * @param oBuildDate
	 *            構築日時
	 * @return CRLのリスト
	 * @exception AdESParameterException
	 *                パラメータ異常が発生する場合<br>
	 *                &nbsp;&nbsp;証明書群が設定されていない場合<br>
	 *                &nbsp;&nbsp;構築日時が設定されていない場合<br>
	 *                &nbsp;&nbsp;CRLDPのデータのデコードに失敗する場合
	 * @exception AdESCallingSequenceException
	 *                呼び出し異常が発生する場合<br>
	 *                &nbsp;&nbsp;CertStoreが設定されていない場合
	 * @exception AdESCertPathException
	 *                証明書パス構築異常が発生する場合<br>
	 *                &nbsp;&nbsp;CRLIssuerの型が不正の場合<br>
	 *                &nbsp;&nbsp;CRLDPとIDPが一致していない場合<br>
	 *                &nbsp;&nbsp;IDPにDPが存在しない場合
	 *             <p>
	 *             CRLのリストを構築する。各条件については以下の通り<br>
	 *             ＜パラメータ異常の場合＞<br>
	 *             ・証明書が設定されていない場合<br>
	 *             ・構築日時が設定されていない場合<br>
	 *             ＜呼び出し異常の場合＞<br>
	 *             ・CertStoreが設定されていない場合<br>
	 *             <p>
	 */
	public Vector<CRL> buildCRLList(Vector<X509Certificate> vX509Certs, Calendar oBuildDate)
			throws AdESParameterException, AdESCallingSequenceException, AdESCertPathException {
		Logger oLogger = getLogger();
		Vector<CRL> vCRLs = null;

		if (vX509Certs == null) {
			AdESParameterException e = new AdESParameterException(BCL_WO_CERTS);
			oLogger.log(Level.SEVERE, BCL_WO_CERTS, e);
			throw e;
		}
		if (oBuildDate == null) {
			AdESParameterException e = new AdESParameterException(BCL_WO_BD);
			oLogger.log(Level.SEVERE, BCL_WO_BD, e);
			throw e;
		}
		// General mode is used here, so each certificate's CRL must be valid at oBuildDate, and
		// the newest such CRL is returned. A certificate for which no CRL matches adds nothing, so
		// the result can be shorter than vX509Certs and its indexes need not line up with it.
		vCRLs = buildCRLListCore(vX509Certs, oBuildDate, MODE_GENERAL);
		return vCRLs;
	}

	/**
	 * ＜CRLリストの生成＞を行う共通処理。
	 *
	 *
	 * @param vX509Certs
	 *            証明書群
	 * @param dDate
	 *            構築日時または検証日時
	 * @param nMode
	 *            モード識別子
	 * @return CRLのリスト
	 * @exception AdESParameterException
	 *                パラメータ異常が発生する場合<br>
	 *                &nbsp;&nbsp;CRLDPのデータのデコードに失敗する場合<br>
	 *                &nbsp;&nbsp;Issuerが不正の場合<br>
	 *                &nbsp;&nbsp;CRL群の取得に失敗する場合
	 * @exception AdESCallingSequenceException
	 *                呼び出し異常が発生する場合<br>
	 *                &nbsp;&nbsp;CertStoreが設定されていない場合
	 * @exception AdESCertPathException
	 *                証明書パス構築異常が発生する場合<br>
	 *                &nbsp;&nbsp;CRLIssuerの型が不正の場合<br>
	 *                &nbsp;&nbsp;CRLDPとIDPが一致していない場合<br>
	 *                &nbsp;&nbsp;IDPにDPが存在しない場合
	 */
	private Vector<CRL> buildCRLListCore(Vector<X509Certificate> vX509Certs, Calendar dDate, int nMode)
			throws AdESParameterException, AdESCallingSequenceException, AdESCertPathException {

		Logger oLogger = getLogger();
		X509CRLSelector oSelector = null;
		Vector<CRL> vCRLsRet = null;
		X509CRLDistributionPoints oCRLDP = null;

		// A fresh result vector is filled in place by checkUpdateCRL, with at most one entry for
		// each certificate.
		vCRLsRet = new Vector<CRL>();

		for (int i = 0; i < vX509Certs.size(); i++) {
			// A new selector is made for every certificate because addIssuer and addIssuerName add
			// to the criteria; reusing one would carry issuers from earlier certificates into
			// later lookups.
			oSelector = new X509CRLSelector();
			X509Certificate oCert = vX509Certs.get(i);
			// CRLDistributionPoints拡張
			byte bCRLDP[] = oCert.getExtensionValue("2.5.29.31");
			// getExtensionValue returns the extension value still wrapped in a DER OCTET STRING,
			// so the wrapper is decoded first and its contents are then parsed as the distribution
			// point sequence. A certificate without the extension falls back to its own issuer
			// name as the CRL issuer.
			if (bCRLDP != null) {
				try {
					ASN1BERDecoder oDec = new ASN1BERDecoder();
					ASN1OctetString oOctetString = new ASN1OctetString(bCRLDP, oDec);
					oCRLDP = new X509CRLDistributionPoints(oOctetString.getValue(), oDec);
				} catch (ASN1DecodingException e) {
					AdESParameterException ee = new AdESParameterException(BCLC_IVD_CRLDP);
					oLogger.log(Level.WARNING, BCLC_LOG_IVD_CRLDP, e);
					oLogger.log(Level.SEVERE, BCLC_IVD_CRLDP, ee);
					ee.initCause(e);
					throw ee;
				}
				checkCRLDP(oCRLDP, oSelector, oCert);
			} else {
				// oCRLDP is declared outside the loop, so it must be cleared here. Otherwise the
				// previous certificate's distribution points would be used to filter this
				// certificate's CRLs.
				oCRLDP = null;
				oSelector.addIssuer(oCert.getIssuerX500Principal());
			}
			// X509CRLSelector's date criterion matches only CRLs whose thisUpdate is not after the
			// date and whose nextUpdate is not before it. The end-entity mode skips it because it
			// wants CRLs issued after the validation date.
			if (nMode == MODE_GENERAL && dDate != null) {
				oSelector.setDateAndTime(dDate.getTime());
			}
			checkUpdateCRL(oSelector, vCRLsRet, oCert, oCRLDP, dDate, nMode);
			oSelector = null;
		}
		return vCRLsRet;
	}

	/**
	 * 有効性検証用CRLを取得する。
	 *
	 * @param oEEX509Cert
	 *            ターゲット証明書
	 * @param oValidationDate
	 *            検証日時
	 * @return CRL
	 * @exception AdESParameterException
	 *                パラメータ異常が発生する場合<br>
	 *                &nbsp;&nbsp;ターゲット証明書が設定されていない場合<br>
	 *                &nbsp;&nbsp;検証日時が設定されていない場合<br>
	 *                &nbsp;&nbsp;検索したCRLが複数存在する場合
	 *
	 * @exception AdESCallingSequenceException
	 *                CertStoreが設定されていない場合
	 *
	 * @exception AdESCertPathException
	 *                証明書パス構築異常が発生する場合<br>
	 *                &nbsp;&nbsp;CRLIssuerの型が不正の場合<br>
	 *                &nbsp;&nbsp;CRLDPとIDPが一致していない場合<br>
	 *                &nbsp;&nbsp;IDPにDPが存在しない場合
	 *             <p>
	 *             有効性検証用CRLを取得する。各条件については以下の通り<br>
	 *             ＜パラメータ異常の場合＞<br>
	 *             ・ターゲット証明書が設定されていない場合<br>
	 *             ・検証日時が設定されていない場合<br>
	 *             ＜CRL取得異常の場合＞<br>
	 *             ・CRLIssuerの型が不正の場合<br>
	 *             ＜呼び出し異常の場合＞<br>
	 *             ・CertStoreが設定されていない場合<br>
	 *             <p>
	 */
	public CRL findCRLToVerifyEECertRevocation(X509Certificate oEEX509Cert, Calendar oValidationDate)
			throws AdESParameterException, AdESCallingSequenceException, AdESCertPathException {

		Logger oLogger = getLogger();
		Vector<X509Certificate> vX509Certs = new Vector<X509Certificate>();
		Vector<CRL> vCRLs = null;
		CRL oCRL = null;

		// The single certificate is wrapped in a one-element vector so that the shared list logic
		// in buildCRLListCore can be reused with MODE_FOR_EECERT.
		vX509Certs.add(oEEX509Cert);
		if (oEEX509Cert == null) {
			AdESParameterException e = new AdESParameterException(FCEE_WO_CERT);
			oLogger.log(Level.SEVERE, FCEE_WO_CERT, e);
			throw e;
		}
		if (oValidationDate == null) {
			AdESParameterException e = new AdESParameterException(FCEE_WO_VD);
			oLogger.log(Level.SEVERE, FCEE_WO_VD, e);
			throw e;
		}

		vCRLs = buildCRLListCore(vX509Certs, oValidationDate, MODE_FOR_EECERT);

		// Returns null when no CRL qualified, so callers must handle a null result as well as a
		// CRL.
		int nCRL = vCRLs.size();
		if (nCRL == 1) {
			oCRL = vCRLs.get(0);
		} else if (nCRL > 1) {
			AdESParameterException e = new AdESParameterException(FCEE_MLT_CRL);
			oLogger.log(Level.SEVERE, FCEE_MLT_CRL, e);
			throw e;
		}
		return oCRL;
	}

	/**
	 * CRLIssuerを取り出す。
	 *
	 * @param oCRLDP
	 *            CRL配布ポイントの拡張フィールド
	 * @return CRLIssuer（存在しない場合はnull）
	 * @exception AdESCertPathException
	 *                例外 証明書パス構築異常が発生する場合<br>
	 *                &nbsp;&nbsp;CRLIssuerの型が不正の場合
	 */
	private Vector<byte[]> findCRLIssuer(X509CRLDistributionPoints oCRLDP) throws AdESCertPathException {

		Logger oLogger = getLogger();
		Vector<byte[]> vCRLIssuers = null;
		byte bCRLIssuer[] = null;

		vCRLIssuers = new Vector<byte[]>();

		// Collects the CRLIssuer names of every distribution point into one flat list. For
		// example, two points naming one and two directory names give three entries, and all of
		// them later become accepted issuers on the same selector.
		for (int i = 0; i < oCRLDP.size(); i++) {
			X509DistributionPoint oDistributionPoint = oCRLDP.getDistributionPoint(i);
			X509GeneralNames oGeneralNames = oDistributionPoint.getCRLIssuer();

			if (oGeneralNames != null) {
				for (int j = 0; j < oGeneralNames.size(); j++) {
					X509GeneralName oGeneralName = oGeneralNames.getGeneralName(j);
					// directoryName以外は不正
					if (oGeneralName.getType() != X509GeneralName.TYPE_DIRECTORY_NAME) {
						AdESCertPathException e = new AdESCertPathException(FCI_IVD_CRLISR);
						oLogger.log(Level.SEVERE, FCI_IVD_CRLISR, e);
						throw e;
					}
					bCRLIssuer = oGeneralName.getBytes();
					vCRLIssuers.add(bCRLIssuer);
				}
			}
		}
		// An empty result is turned into null, and checkCRLDP uses that null to fall back to the
		// certificate's issuer.
		if (vCRLIssuers.size() == 0) {
			vCRLIssuers = null;
		}
		return vCRLIssuers;
	}

	/**
	 * IDP検証を行う。
	 *
	 * @param oIDP
	 *            CRLの発行配布ポイントの拡張フィールド
	 * @param oCRLDP
	 *            CRL配布ポイントの拡張フィールド
	 * @return IDPに問題があるかどうかをtrue(一致),false(不一致)で返す
	 * @exception AdESCertPathException
	 *                例外 証明書パス構築異常が発生する場合<br>
	 *                &nbsp;&nbsp;CRLDPとIDPが一致していない場合<br>
	 *                &nbsp;&nbsp;IDPにDPが存在しない場合
	 * @exception ASN1EncodingException
	 *                例外 ASN1のエンコードに例外が発生した場合
	 *             <p>
	 *             IDP検証を行う。各条件については以下の通り<br>
	 *             ＜証明書パス構築異常の場合＞<br>
	 *             ・CRLDPとIDPが一致していない場合<br>
	 *             ・IDPにDPが存在しない場合<br>
	 *             ＜ASN1エンコードエラーの場合＞<br>
	 *             <p>
	 */
	private boolean checkIDP(X509IssuingDistributionPoint oIDP, X509CRLDistributionPoints oCRLDP)
			throws AdESCertPathException, ASN1EncodingException {

		Logger oLogger = getLogger();
		// For an indirect CRL the IDP must name a distribution point and must match a certificate
		// distribution point's CRLIssuer. A mismatch here throws, which stops the whole CRL
		// search, whereas in the direct case below a mismatch only returns false and the CRL is
		// skipped.
		if (oIDP.getIndirectCRL()) {
            X509DistributionPointName oIDPName = oIDP.getDistributionPointName();
            if (oIDPName == null) {
                AdESCertPathException e = new AdESCertPathException(CIDP_IVD_IDP);
                oLogger.log(Level.SEVERE, CIDP_IVD_IDP, e);
                throw e;
            }
            for (int i = 0; i < oCRLDP.size(); i++) {
                if (oIDPName.getFullName().equals(oCRLDP.getDistributionPoint(i).getCRLIssuer())) {
                    return true;
                }
            }
            AdESCertPathException e = new AdESCertPathException(CIDP_IVD_CRLDP_IDP);
            oLogger.log(Level.SEVERE, CIDP_IVD_CRLDP_IDP, e);
            throw e;
        }

        // A direct CRL whose IDP has no distribution point name is treated as covering every
        // distribution point, so it is accepted.
        X509DistributionPointName oDPName = oIDP.getDistributionPointName();
        if (oDPName == null) {
            return true;
        }

        // IDPのfullNameとCRLDPのfullNameをエンコード結果で比較
        ASN1BEREncoder oBEREnc = new ASN1BEREncoder();
        // Names are compared by their encoded bytes, and any one match between an IDP full name
        // and any full name of any certificate distribution point accepts the CRL. For example,
        // with IDP names {A} and certificate names {B, A}, the match is found at k=1. Points
        // without a full name are skipped and can never match.
        for (int i = 0; i < oCRLDP.size(); i++) {
            X509GeneralNames oGNs = oDPName.getFullName();
            X509DistributionPoint oCertDP = oCRLDP.getDistributionPoint(i);
            if (oGNs == null || oCertDP == null) {
                continue;
            }
            for (int j = 0; j < oGNs.size(); j++) {
                X509GeneralName oGN = oGNs.getGeneralName(j);
                X509DistributionPointName oCertDPName = oCertDP.getDistributionPointName();
                if (oCertDPName == null) {
                    continue;
                }
                X509GeneralNames oCertGNs = oCertDPName.getFullName();
                if (oCertGNs == null) {
                    continue;
                }
                for (int k = 0; k < oCertGNs.size(); k++) {
                    if (AdESUtil.compare(oCertGNs.getGeneralName(k).encode(oBEREnc),
                            oGN.encode(oBEREnc))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

	/**
	 * CRLDP検証を行い、セレクタにCRL発行者を設定する。
	 *
	 * @param oCRLDP
	 *            CRL配布ポイントの拡張フィールド
	 * @param oSelector
	 *            X509CRLSelectorのインスタンス
	 * @param oCert
	 *            ターゲット証明書
	 * @return なし
	 * @exception AdESParameterException
	 *                例外 パラメータ異常が発生する場合<br>
	 *                &nbsp;&nbsp;Issuerが不正の場合
	 * @exception AdESCertPathException
	 *                例外 証明書パス構築異常が発生する場合<br>
	 *                &nbsp;&nbsp;CRLIssuerの型が不正の場合
	 *             <p>
	 *             CRLIssuerが存在する場合はそれを、存在しない場合は証明書の発行者をセレクタに設定する。<br>
	 *             <p>
	 */
	private void checkCRLDP(X509CRLDistributionPoints oCRLDP, X509CRLSelector oSelector,
			X509Certificate oCert) throws AdESParameterException, AdESCertPathException {

		Logger oLogger = getLogger();
		Vector<byte[]> vCRLIssuers = findCRLIssuer(oCRLDP);
		// Every collected directoryName becomes an accepted issuer, so the selector matches a CRL
		// signed by any of them. addIssuerName parses the bytes as an encoded distinguished name
		// and throws IOException when it cannot, which is reported as AdESParameterException.
		if (vCRLIssuers != null) {
			int nCRLIssuer = vCRLIssuers.size();
			for (int j = 0; j < nCRLIssuer; j++) {
				try {
					oSelector.addIssuerName(vCRLIssuers.get(j));
				} catch (IOException e) {
					AdESParameterException ee = new AdESParameterException(CCDP_IVD_ISR);
					oLogger.log(Level.WARNING, CCDP_LOG_IVD_ISR, e);
					oLogger.log(Level.SEVERE, CCDP_IVD_ISR, ee);
					ee.initCause(e);
					throw ee;
				}
			}
			vCRLIssuers.clear();
			vCRLIssuers = null;
		} else {
			// Without a CRLIssuer entry, the CRL is expected to come from the certificate's own
			// issuer.
			oSelector.addIssuer(oCert.getIssuerX500Principal());
		}
	}

	/**
	 * CertStoreからCRLを取得し、CRLの更新を行う。
	 *
	 * @param oSelector
	 *            X509CRLSelectorのインスタンス
	 * @param vCRLsRet
	 *            選択したCRLを追加するvector
	 * @param oCert
	 *            ターゲット証明書
	 * @param oCRLDP
	 *            CRL配布ポイントの拡張フィールド
	 * @param dDate
	 *            構築日時または検証日時
	 * @param nMode
	 *            モード識別子
	 * @return なし
	 * @exception AdESParameterException
	 *                例外 パラメータ異常が発生する場合<br>
	 *                &nbsp;&nbsp;CRL群の取得に失敗する場合<br>
	 *                &nbsp;&nbsp;IDPのデコードに失敗する場合
	 * @exception AdESCallingSequenceException
	 *                例外 CertStoreが設定されていない場合
	 * @exception AdESCertPathException
	 *                例外 証明書パス構築異常が発生する場合<br>
	 *                &nbsp;&nbsp;CRLDPとIDPが一致していない場合<br>
	 *                &nbsp;&nbsp;IDPにDPが存在しない場合
	 */
	private void checkUpdateCRL(X509CRLSelector oSelector, Vector<CRL> vCRLsRet, X509Certificate oCert,
			X509CRLDistributionPoints oCRLDP, Calendar dDate, int nMode)
			throws AdESParameterException, AdESCallingSequenceException, AdESCertPathException {

		Logger oLogger = getLogger();
		CertStore oCertStore = null;
		Collection oCollection = null;
		Vector<CRL> vCRLs = new Vector<CRL>();

		// The CertStore is checked on every call, once for each certificate, and a missing store
		// raises AdESCallingSequenceException before any CRL is looked up.
		oCertStore = getCertStore();
		if (oCertStore == null) {
			AdESCallingSequenceException e = new AdESCallingSequenceException(CUC_WO_CS);
			oLogger.log(Level.SEVERE, CUC_WO_CS, e);
			throw e;
		}
		try {
			// Every CRL that matches the selector's issuer and, in general mode, date criteria is
			// copied into a local vector. The choice among them is left to updateCRL.
			oCollection = oCertStore.getCRLs(oSelector);
			Object[] oObjects = oCollection.toArray();
			for (int i = 0; i < oObjects.length; i++) {
				vCRLs.add((CRL) oObjects[i]);
			}
		} catch (CertStoreException e) {
			AdESParameterException ee = new AdESParameterException(CUC_IVD_GET_CRLS);
			oLogger.log(Level.WARNING, CUC_LOG_IVD_GET_CRLS, e);
			oLogger.log(Level.SEVERE, CUC_IVD_GET_CRLS, ee);
			ee.initCause(e);
			throw ee;
		}
		updateCRL(vCRLsRet, vCRLs, oCert, oCRLDP, dDate, nMode);
	}

	/**
	 * CRL更新処理。取得したCRL群から1つを選び、vCRLsRetに追加する。
	 *
	 * @param vCRLsRet
	 *            選択したCRLを追加するvector
	 * @param vCRLs
	 *            候補のCRL群
	 * @param oCert
	 *            ターゲット証明書
	 * @param oCRLDP
	 *            CRL配布ポイントの拡張フィールド
	 * @param dDate
	 *            構築日時または検証日時
	 * @param nMode
	 *            モード識別子
	 *
	 * @exception AdESParameterException
	 *                例外 パラメータ異常が発生する場合<br>
	 *                &nbsp;&nbsp;IDPのデコードに失敗する場合
	 * @exception AdESCertPathException
	 *                例外 証明書パス構築異常が発生する場合<br>
	 *                &nbsp;&nbsp;CRLDPとIDPが一致していない場合<br>
	 *                &nbsp;&nbsp;IDPにDPが存在しない場合
	 */
	private void updateCRL(Vector<CRL> vCRLsRet, Vector<CRL> vCRLs, X509Certificate oCert,
			X509CRLDistributionPoints oCRLDP, Calendar dDate, int nMode)
			throws AdESParameterException, AdESCertPathException {

		X509CRL oCRLTemp = null;
		X509CRL oCRLWarnTemp = null;

		for (int j = 0; j < vCRLs.size(); j++) {

			X509CRL oX509crl = (X509CRL) vCRLs.get(j);

			// CRLのThisUpdateがターゲット証明書の有効期限より前であるか
			if (nMode == MODE_FOR_EECERT && !oX509crl.getThisUpdate().before(oCert.getNotAfter())) {
				continue;
			}

			// a substitute of setDistributionPoint methods of selector
			if (oCRLDP != null && !checkDistributionPoint(oX509crl, oCRLDP)) {
				continue;
			}
			// 管理情報選択アルゴリズム
			if (nMode == MODE_GENERAL) {
				if (oCRLTemp == null) {
					oCRLTemp = oX509crl;
					continue;
				} else if (oCRLTemp.getThisUpdate().before(oX509crl.getThisUpdate())) {
					oCRLTemp = oX509crl;
					continue;
				}
			} else { // MODE_FOR_EECERT
				// End-entity mode prefers CRLs issued strictly after the validation date, keeping
				// the earliest of them. For a validation day of 10 and CRLs issued on days 12 and
				// 14, the day-12 CRL wins. A CRL issued on or before day 10 whose nextUpdate is
				// still after day 10 goes into the fallback slot instead.
				if (dDate.getTime().before(oX509crl.getThisUpdate())) {
					oCRLTemp = updateCRLTemp(oCRLTemp, oX509crl);
				} else if (dDate.getTime().before(oX509crl.getNextUpdate())) {
					oCRLWarnTemp = updateCRLTemp(oCRLWarnTemp, oX509crl);
				}
			}
		}

		// 検証日時以降に発行されたCRLが無ければ、検証日時に有効なCRLを使用
		if (oCRLTemp == null && oCRLWarnTemp != null) {
			oCRLTemp = oCRLWarnTemp;
		}
		// At most one CRL is added for each call, and nothing is added when no candidate survived
		// the filters.
		if (oCRLTemp != null)
			vCRLsRet.add(oCRLTemp);

		oCRLTemp = null;
		oCRLWarnTemp = null;
	}

	/**
	 * Decides whether a CRL covers one of the certificate's distribution points by its Issuing
	 * Distribution Point extension. A CRL without that extension always passes. A decode failure
	 * in the extension, or an encode failure while comparing names, is raised as
	 * AdESParameterException. AdESCertPathException from checkIDP passes through unchanged and
	 * ends the whole CRL search.
	 */
	private boolean checkDistributionPoint(X509CRL oX509crl, X509CRLDistributionPoints oCRLDP)
			throws AdESParameterException, AdESCertPathException {

		Logger oLogger = getLogger();
		// IssuingDistributionPoint拡張
		byte bIDP[] = oX509crl.getExtensionValue("2.5.29.28");
		if (bIDP == null) {
			return true;
		}

		try {
			X509IssuingDistributionPoint oIDP = null;
			ASN1BERDecoder oDec = new ASN1BERDecoder();
			// As with the certificate extension, the CRL extension value is DER-wrapped in an
			// OCTET STRING and is unwrapped before being parsed as the issuing distribution point.
			ASN1OctetString oOctetString = new ASN1OctetString(bIDP, oDec);

			oIDP = new X509IssuingDistributionPoint(oOctetString.getValue(), oDec);
			return checkIDP(oIDP, oCRLDP);
		} catch (ASN1DecodingException e) {
			AdESParameterException ee = new AdESParameterException(CDP_IVD_CRLDP);
			oLogger.log(Level.WARNING, CDP_LOG_IVD_CRLDP, e);
			oLogger.log(Level.SEVERE, CDP_IVD_CRLDP, ee);
			ee.initCause(e);
			throw ee;
		} catch (ASN1EncodingException e) {
			AdESParameterException ee = new AdESParameterException(CDP_IVD_DPN_FN);
			oLogger.log(Level.WARNING, CDP_LOG_IVD_DPN_FN, e);
			oLogger.log(Level.SEVERE, CDP_IVD_DPN_FN, ee);
			ee.initCause(e);
			throw ee;
		}
	}

	// 管理情報選択アルゴリズム（ThisUpdateが最も古いものを選ぶ）
	private X509CRL updateCRLTemp(X509CRL oCRLTemp, X509CRL oX509CRL) {

		X509CRL oCRL = null;
		// Strict before means that on equal thisUpdate times the CRL already held is kept, so the
		// earliest one seen wins ties.
		if (oCRLTemp == null) {
			oCRL = oX509CRL;
		} else if (oX509CRL.getThisUpdate().before(oCRLTemp.getThisUpdate())) {
			oCRL = oX509CRL;
		} else {
			oCRL = oCRLTemp;
		}
		return oCRL;
	}

	// accessors
	/**
	 * 証明書ポリシー識別子を返す。
	 *
	 * @return 証明書ポリシー識別子
	 */
	public Set<String> getCertPolicyIdentifiers() {
		// The set is held by reference and read only when buildCertChain runs, so changes made to
		// it before that call take effect.
		return m_vCertPolicyIdentifiers;
	}

	/**
	 * 証明書ポリシー識別子を設定する。
	 *
	 * @param vPolicyIds
	 *            証明書ポリシー識別子
	 */
	public void setCertPolicyIdentifiers(Set<String> vPolicyIds) {
		m_vCertPolicyIdentifiers = vPolicyIds;
	}

	/**
	 * 外部検証情報の使用を許可するかどうかを返す。
	 *
	 * @return 外部検証情報の使用が許可されている場合はtrue、 そうでない場合はfalse
	 */
	public boolean isAllowedToUseExternalValidationData() {
		return m_fAllowedToUseExternalValidationData;
	}

	/**
	 * 外部検証情報の使用を許可するかどうかを設定する。
	 *
	 * @param fAllowed
	 *            外部検証情報の使用が許可された場合はtrue、 そうでない場合はfalse
	 */
	public void setAllowedToUseExternalValidationData(boolean fAllowed) {
		m_fAllowedToUseExternalValidationData = fAllowed;
	}

	/**
	 * ビルダパラメータを生成する。
	 *
	 * @param oTrustAnchors
	 *            信頼の起点
	 * @param oSelector
	 *            X509CertSelectorのインスタンス
	 * @return ビルダパラメータ
	 * @exception AdESCertPathException
	 *                例外 PKIXBuilderParametersの生成に失敗する場合
	 */
	private PKIXBuilderParameters generatePKIXBuilderParameters(Set<TrustAnchor> oTrustAnchors,
			X509CertSelector oSelector) throws AdESCertPathException {
		Logger oLogger = getLogger();
		PKIXBuilderParameters oBuilderParameters = null;
		try {
			// The PKIX constructor throws InvalidAlgorithmParameterException when the trust anchor
			// set is empty. That exception is kept as the cause of the AdESCertPathException.
			oBuilderParameters = new PKIXBuilderParameters(oTrustAnchors, oSelector);
		} catch (InvalidAlgorithmParameterException e) {
			AdESCertPathException ee = new AdESCertPathException(BCC_IVD_NEW_PBP);
			oLogger.log(Level.WARNING, BCC_LOG_IVD_NEW_PBP, e);
			oLogger.log(Level.SEVERE, BCC_IVD_NEW_PBP, ee);
			ee.initCause(e);
			throw ee;
		}
		return oBuilderParameters;
	}

	/**
	 * 証明書パスビルダを生成する。
	 *
	 * @param sAlgorithm
	 *            アルゴリズム
	 * @return 証明書パスビルダ
	 * @exception AdESCertPathException
	 *                例外 CertPathBuilderの生成に失敗する場合
	 */
	private CertPathBuilder generateCertPathBuilder(String sAlgorithm) throws AdESCertPathException {
		Logger oLogger = getLogger();
		CertPathBuilder oBuilder = null;

		try {
			// The builder comes from whichever installed security provider supplies the named
			// algorithm. An unknown name becomes AdESCertPathException.
			oBuilder = CertPathBuilder.getInstance(sAlgorithm);
		} catch (NoSuchAlgorithmException e) {
			AdESCertPathException ee = new AdESCertPathException(BCC_IVD_GET_INS);
			oLogger.log(Level.WARNING, BCC_LOG_IVD_GET_INS, e);
			oLogger.log(Level.SEVERE, BCC_IVD_GET_INS, ee);
			ee.initCause(e);
			throw ee;
		}
		return oBuilder;
	}

	/**
	 * 証明書パスを生成する。
	 *
	 * @param oBuilder
	 *            証明書ビルダ
	 * @param oBuilderParameters
	 *            証明書ビルダのパラメータ
	 * @return 証明書生成結果
	 * @exception AdESCertPathException
	 *                例外 次の場合にスローされる<br>
	 *                &nbsp;&nbsp;生成に失敗する場合<br>
	 *                &nbsp;&nbsp;アルゴリズムが不適切な場合
	 */
	private CertPathBuilderResult build(CertPathBuilder oBuilder, PKIXBuilderParameters oBuilderParameters)
			throws AdESCertPathException {
		Logger oLogger = getLogger();
		CertPathBuilderResult oBuilderResult = null;

		try {
			// CertPathBuilderException means no valid path could be built, for example because no
			// anchor is reachable, a policy is not met or revocation checking failed.
			// InvalidAlgorithmParameterException means the builder rejected the parameters. Both
			// are logged with the same WARNING text but carry different SEVERE messages.
			oBuilderResult = oBuilder.build(oBuilderParameters);
		} catch (CertPathBuilderException e) {
			AdESCertPathException ee = new AdESCertPathException(BCC_FAIL_BLD);
			oLogger.log(Level.WARNING, BCC_LOG_FAIL_BLD, e);
			oLogger.log(Level.SEVERE, BCC_FAIL_BLD, ee);
			ee.initCause(e);
			throw ee;
		} catch (InvalidAlgorithmParameterException e) {
			AdESCertPathException ee = new AdESCertPathException(BCC_IVD_ALG);
			oLogger.log(Level.WARNING, BCC_LOG_FAIL_BLD, e);
			oLogger.log(Level.SEVERE, BCC_IVD_ALG, ee);
			ee.initCause(e);
			throw ee;
		}
		return oBuilderResult;
	}
}
