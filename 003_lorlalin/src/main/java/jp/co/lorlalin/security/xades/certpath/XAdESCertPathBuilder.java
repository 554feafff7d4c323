/*
 * Builds X.509 certificate paths with the platform PKIX CertPathBuilder, and picks for each
 * certificate the one CRL to use for revocation checking. buildCertChain turns the target
 * certificate, the policy set, the trust anchors and the CertStore held by the superclass into
 * PKIXBuilderParameters, then runs the builder. buildCRLList and findCRLToVerifyEECertRevocation
 * share one pipeline. They may first download CRLs through a downloader loaded by reflection and
 * merge them into the shared CertStore with rebuildCertStore. Then, for each certificate, they set
 * issuer criteria from its CRL distribution points, query the store and keep at most one CRL
 * through updateCRL. A CertStore must be set before any of these calls; the download path also
 * needs a CRL configuration with both the external-data and downloader flags on.
 */
package jp.co.lorlalin.security.xades.certpath;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRL;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathBuilderResult;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLSelector;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.config.XAdESRetrieveCRLConfiguration;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.util.XAdESUtil;

/**
 * X.509v3証明書パス構築クラス。
 */
public final class XAdESCertPathBuilder extends AbstractXAdESCertPath {

    // 証明書発行者 のCRL 取得時に利用するエラーメッセージ定義
    private static final String CUC_IVD_GET_CRLS =
            "CRL群の取得に失敗しました"; //$NON-NLS-1$

    // CertStore未設定時のエラーメッセージ定義
    private static final String CUC_WO_CS =
            "CertStoreが設定されていません"; //$NON-NLS-1$

    // 新しいCertStore を生成する際のエラーメッセージ定義
    private static final String CUC_IVD_CS_CRLS =
            "CertStoreの生成に失敗しました"; //$NON-NLS-1$

    // CRLからIssuingDistributionPointを取得する際の エラーメッセージ定義
    private static final String CDP_IVD_CRLDP =
            "issuingDistributionPointデータのデコードに失敗しました"; //$NON-NLS-1$

    // DistributionPointNameのエンコード失敗時に利用 するエラーメッセージ定義
    private static final String CDP_IVD_DPN_FN =
            "DistributionPointNameデータのデコードに失敗しました"; //$NON-NLS-1$

    // buildCertChainメソッド用のエラーメッセージ定義
    // ターゲット証明書未設定
    private static final String BCC_WO_TC =
            "ターゲット証明書が設定されていません"; //$NON-NLS-1$
    // 構築日時
    private static final String BCC_WO_BD =
            "構築日時が設定されていません"; //$NON-NLS-1$
    // PKIXBuilderParametersの生成に失敗
    private static final String BCC_IVD_NEW_PBP =
            "PKIBuilderParametersのインスタンスの生成に失敗しました"; //$NON-NLS-1$
    // CertPathBuilderの生成に失敗
    private static final String BCC_IVD_GET_INS =
            "CertPathBuilderのインスタンスの生成に失敗しました"; //$NON-NLS-1$
    // build()の実行に失敗
    private static final String BCC_FAIL_BLD =
            "証明書パス構築に失敗しました"; //$NON-NLS-1$
    // 指定したアルゴリズムが不正
    private static final String BCC_IVD_ALG =
            "指定したアルゴリズムが不正です"; //$NON-NLS-1$
    // X509CertSelector.setPolicy()から例外
    private static final String BCC_IVD_POL_OID = 
            "指定した証明書ポリシのOIDが不正です"; //$NON-NLS-1$

    // buildCRLListメソッド用のエラーメッセージ定義
    private static final String BCL_WO_CERTS =
            "証明書群が設定されていません"; //$NON-NLS-1$
    private static final String BCL_WO_BD =
            "構築日時が設定されていません"; //$NON-NLS-1$
    private static final String BCLC_IVD_CRLDP =
            "CRLDistributionPointデータのデコードに失敗しました"; //$NON-NLS-1$

    // CRL検索条件へのIssuer設定時のエラーメッセージ定義
    private static final String CCDP_IVD_ISR = 
            "Issuerが不正です"; //$NON-NLS-1$

    // findCRLToVerifyEECertRevocationメソッド用のエラーメッセージ定義
    private static final String FCEE_WO_CERT =
            "ターゲット証明書が設定されていません"; //$NON-NLS-1$
    private static final String FCEE_WO_VD =
            "検証日時が設定されていません"; //$NON-NLS-1$
    /**
     * Used by findCRLToVerifyEECertRevocation only when more than one CRL is selected; finding no
     * CRL returns null and does not use this message.
     */
    private static final String FCEE_MLT_CRL =
            "検索したCRLが複数もしくは存在しません"; //$NON-NLS-1$

    // CRL検索時のCRLIssuerの型エラー
    private static final String FCI_IVD_CRLISR =
            "CRLIssuerの型が不正です"; //$NON-NLS-1$

    // IDP検証時のCRLDPとのエラー
    private static final String CIDP_IVD_CRLDP_IDP =
            "CRLDPとIDPが一致していません"; //$NON-NLS-1$
    private static final String CIDP_IVD_IDP =
            "IDPにDPが存在しません"; //$NON-NLS-1$

    // ログ出力用のメッセージ
    private static final String BCC_LOG_IVD_NEW_PBP =
            "PKIXBuilderParameters()からcatch"; //$NON-NLS-1$
    private static final String BCC_LOG_IVD_GET_INS =
            "CertPathBuilder.getInstance()からcatch"; //$NON-NLS-1$
    private static final String BCC_LOG_FAIL_BLD =
            "build()からcatch"; //$NON-NLS-1$
    private static final String BCC_LOG_IVD_POL_OID = 
            "X509CertSelector.setPolicy()からcatch"; //$NON-NLS-1$
    private static final String BCLC_LOG_IVD_CRLDP =
            "X509CRLDistributionPoint()からcatch"; //$NON-NLS-1$
    private static final String CCDP_LOG_IVD_ISR = 
            "addIssuerName()からcatch"; //$NON-NLS-1$
    
    // CRL群の取得時にcatchした場合
    private static final String CUC_LOG_IVD_GET_CRLS =
            "getCRLs()からcatch"; //$NON-NLS-1$
    
    // CertStoreの生成時にcatchした場合
    private static final String CUC_LOG_IVD_CS_CRLS =
            "CertStore.getInstance()からcatch"; //$NON-NLS-1$
    
    // CRLからのIDP取得エラー
    private static final String CDP_LOG_IVD_CRLDP =
            "X509IssuingCRLDistributionPoint()からcatch"; //$NON-NLS-1$
    private static final String CDP_LOG_IVD_DPN_FN =
            "X509GeneralName.encode()からcatch"; //$NON-NLS-1$

    // findCRLToVerifyEECertRevocation()用のモード
    private static final int MODE_FOR_EECERT = 1;

    // 上記以外で利用するモード
    private static final int MODE_GENERAL    = 0;

    // CRLダウンローダを利用する場合の設定不足、
    // リフレクション利用に失敗した場合に利用するエラーメッセージ定義
    private static final String BCLJMA_WO_CRLCONF =
            "CRLダウンロード情報が設定されていません"; //$NON-NLS-1$
    /**
     * Reported when the downloader class cannot be loaded, instantiated or cast by reflection, so
     * enabling the downloader without the implementation class present fails at the first
     * download.
     */
    private static final String BCLJMA_WO_CLASS =
            "CRLダウンローダ非連携環境で、連携有りが指定されました"; //$NON-NLS-1$
    private static final String BCLJMA_LOG_WO_CLASS =
            "forName()からcatch"; //$NON-NLS-1$

    /**
     * 外部の検証データ(CRLダウンローダ)の利用を許可するならばtrue。
     * デフォルトはtrue。
     */
    private boolean m_fAllowedToUseExternalValidationData = true;

    /**
     * 検証対象とする証明書ポリシ。
     * nullならば証明書ポリシを無視する。
     */
    private Set<String> m_vCertPolicyIdentifiers = null;

    /**
     * CRLダウンロードの場合に利用するCRLダウンロード用コンフィギュレーション。
     */
    private XAdESRetrieveCRLConfiguration m_oCRLConfiguration = null;

    /**
     * CRLダウンロード
     * true:ダウンロードモード2で実施
     * false:ダウンロードモード1で実施
     */
    private boolean m_fCRLDownload = false;

    /**
     * CRLダウンローダ有無
     * true:CRLダウンローダ有り
     * false:CRLダウンローダ無し
     */
    private boolean m_fEnableCRLDownloader = false;

    /**
     * ターゲット証明書の証明書パスを構築します。
     */
    public PKIXCertPathBuilderResult buildCertChain(
            final X509Certificate oTargetCert,
            final boolean fCRLVerify,
            final Calendar oBuildDate)
            throws XAdESParameterException, XAdESCertPathException,
                XAdESCallingSequenceException {
        // Checks that the target and build date are present, then fills an X509CertSelector,
        // PKIXBuilderParameters and a PKIX CertPathBuilder, in that order. Trust anchors come from
        // generateTrustAnchors and certificates and CRLs from the shared CertStore. Each checked
        // failure is logged and rethrown as an XAdES exception with the original as cause. The
        // result is the path the builder finds from the target to one of the anchors, validated as
        // of oBuildDate.
        PKIXCertPathBuilderResult oBuilderResult = null;
        X509CertSelector oSelector;
        Set<String> oCertPolicyIds;
        Set<TrustAnchor> oTrustAnchors;
        CertStore oCertStore;
        PKIXBuilderParameters oBuilderParameters;
        CertPathBuilder oBuilder;
        CertPathBuilderResult oBuilderResultDefault;
        Logger oLogger = XAdESLogManager.getLogger();

        // 1.入力パラメータ検証
        if (oTargetCert == null) {
            XAdESParameterException e = new XAdESParameterException(
                    BCC_WO_TC);
            oLogger.log(Level.SEVERE,
                    BCC_WO_TC, e);
            throw e;
        }

        if (oBuildDate == null) {
            XAdESParameterException e = new XAdESParameterException(
                    BCC_WO_BD);
            oLogger.log(Level.SEVERE,
                    BCC_WO_BD, e);
            throw e;
        }

        // 2.証明書パス検証条件準備 - ターゲット証明書の指定
        oSelector = new X509CertSelector();
        // Matching the exact certificate makes the given certificate itself the builder's target;
        // the subject criterion that follows is implied by it.
        oSelector.setCertificate(oTargetCert);
        oSelector.setSubject(oTargetCert.getSubjectX500Principal());

        // 3.証明書パス検証条件準備 - ポリシの指定
        oCertPolicyIds = this.getCertPolicyIdentifiers();
        try {
            // A null policy set means the selector performs no policy check. A non-null set
            // requires the target to carry one of the listed policy OIDs, and an empty set
            // requires at least some policy. An OID string that does not parse raises IOException,
            // which becomes XAdESParameterException with the parse error as cause.
            oSelector.setPolicy(oCertPolicyIds);
        }  catch (IOException e) {
            XAdESParameterException ee;

            ee = new XAdESParameterException(
                    BCC_IVD_POL_OID);
            oLogger.log(Level.WARNING, BCC_LOG_IVD_POL_OID, e);
            oLogger.log(Level.SEVERE, BCC_IVD_POL_OID,
                    ee);
            ee.initCause(e);
            throw ee;
        }

        // 4.証明書パス検証条件準備 - 信頼性アンカーの設定をします(ルート根証明書の設定)
        oTrustAnchors = generateTrustAnchors();

        // 5.証明書パス検証条件準備 - 証明書パスエリアの設定
        oCertStore = this.getCertStore();

        // 6.証明書パス検証条件準備 - ビルドするパスのパラメータの設定
        // 信頼性アンカー, 対象証明書情報を指定
        oBuilderParameters = generatePKIXBuilderParameters(
                oTrustAnchors, oSelector);

        // 7.証明書パス検証条件準備 - 証明書パスエリア(CertStore)を設定
        oBuilderParameters.addCertStore(oCertStore);

        // 8.証明書パス検証条件準備 - 失効確認有無を設定
        oBuilderParameters.setRevocationEnabled(fCRLVerify);

        // 9.証明書パス検証条件準備 - 検証時刻を設定
        oBuilderParameters.setDate(oBuildDate.getTime());

        // 10.証明書パス検証条件準備 - ポリシ限定子
        // falseの場合、ポリシ限定子を含む証明書を拒否しない。
        oBuilderParameters.setPolicyQualifiersRejected(false);

        if (oCertPolicyIds != null) {
            if (oCertPolicyIds.isEmpty() == false) {
                // 厳密なポリシ検証は行わない
            }
        }

        // 11.証明書パスビルダ生成 -
        oBuilder = generateCertPathBuilder("PKIX"); //$NON-NLS-1$

        // 12.証明書パスビルド処理 -
        oBuilderResultDefault = build(oBuilder, oBuilderParameters);
        // The cast holds because the builder was obtained for the PKIX algorithm, whose build
        // results are PKIXCertPathBuilderResult objects carrying the path, the trust anchor used
        // and the policy tree.
        oBuilderResult = (PKIXCertPathBuilderResult) oBuilderResultDefault;

        return oBuilderResult;
    }

    /**
     * CRLを構築します。
     * CRLダウンローダが有効な場合は、ダウンロードしたCRLをCertStoreに追加してから
     * CertStoreを検索します。
     *   
     * @param vX509Certs
     *            証明書ベクタ
     * @param oBuildDate
     *            構築日時
     * @return CRLのベクタ
     * @throws XAdESParameterException
     *             証明書ベクタ, 構築日時が未指定、もしくは不正
     * @throws XAdESCallingSequenceException
     *             CertStore、もしくはCRLダウンロード情報が設定されていない場合
     * @throws XAdESCertPathException
     *             CertStore の生成に失敗した場合、CRLの生成失敗。
     */
    public Vector<CRL> buildCRLList(
            final Vector<X509Certificate> vX509Certs,
            final Calendar oBuildDate)
            throws XAdESParameterException, XAdESCallingSequenceException,
                XAdESCertPathException {
        // Returns at most one CRL per certificate, and fewer when a certificate has no matching
        // CRL, so positions in the result do not line up with vX509Certs. The vector filled by the
        // download step is overwritten. Downloaded CRLs reach the result only because
        // rebuildCertStore merges them into the shared CertStore before buildCRLListCore queries
        // it, so that order must be kept.
        Vector<CRL> vCRLs = null;
        Logger oLogger = XAdESLogManager.getLogger();

        // 1.入力パラメータ検証
        if (vX509Certs == null) {
            XAdESParameterException e = new XAdESParameterException(
                    BCL_WO_CERTS);
            oLogger.log(Level.SEVERE,
                    BCL_WO_CERTS, e);
            throw e;
        }

        if (oBuildDate == null) {
            XAdESParameterException e = new XAdESParameterException(
                    BCL_WO_BD);
            oLogger.log(Level.SEVERE,
                    BCL_WO_BD, e);
            throw e;
        }

        // 2.XAdESCRLダウンロード実施判定
        if (isAllowedToUseExternalValidationData()) {
            // 外部発行RV利用可
            if (isEnableCRLDownloader()) {
                // CRLダウンローダ呼び出し

                // 2-1.CRLダウンロードによるCRL構築
                vCRLs = buildCRLListCoreOfXAdESCRLDownload(vX509Certs,
                        oBuildDate, MODE_GENERAL);

                // 2-2.CertStoreの再構築
                rebuildCertStore(vCRLs);
            }
        }

        // 2-3.CertStoreからCRL構築
        vCRLs = buildCRLListCore(vX509Certs, oBuildDate, MODE_GENERAL);

        return vCRLs;
    }

    /**
     * 証明書から証明書失効リスト(CRL)を取得する。
     * 共通利用部分を纏めたメソッドです。
     * 
     * 取得用ロジック
     *  1.証明書のCDPにCRL発行者が登録されている場合はその発行者名を、
     *   登録されていない場合は証明書の発行者名を検索条件に設定する。
     * 
     *  2.その後、CertStore から検索条件にあったCRLをすべて取り出す。
     * 
     *  3.その中から証明書のCDPに該当するCRLを選ぶ。
     * 
     *  4.選んだCRLから1件を選び、それを利用する。
     * 
     *  5.1～4をすべての証明書分繰り返す。
     * 
     * @param vX509Certs
     *            証明書の束
     * @param dDate
     *            失効を検証する時刻
     * @param nMode
     *            本メソッドの利用モード切替パラメータ
     *            MODE_FOR_EECERT:findCRLToVerifyEECertRevocation()から呼び出す。
     *            MODE_GENERAL:それ以外。
     * @return 有効なCRLのベクタ
     * @throws XAdESParameterException
     *             証明書から特定のオブジェクトの取得に失敗した場合
     * @throws XAdESCallingSequenceException
     *             CertStoreが設定されていない場合
     * @throws XAdESCertPathException
     *             CRLDPの内容が不正な場合
     */
    private Vector<CRL> buildCRLListCore(
            final Vector<X509Certificate> vX509Certs,
            final Calendar dDate, final int nMode)
            throws XAdESParameterException, XAdESCallingSequenceException,
                XAdESCertPathException {
        // A fresh selector is built for every certificate, so issuer and date criteria never carry
        // over between certificates. Results accumulate in vCRLsRet through checkUpdateCRL. An
        // empty certificate vector yields an empty result; vX509Certs must not be null because
        // size() is called on it.
        X509CRLSelector oSelector = null;
        X509Certificate oCert = null;
        Vector<CRL> vCRLsRet = null;
        X509CRLDistributionPoints oCRLDP = null;

        // CRLリスト作成
        vCRLsRet = new Vector<CRL>();
        for (int i = 0; i < vX509Certs.size(); i++) {
            oSelector = new X509CRLSelector();
            // The distribution points returned by the following setup call are kept for the IDP
            // comparison in checkUpdateCRL. They are null when the certificate has no CRL
            // distribution points extension, and updateCRL then accepts every CRL the store
            // returns.
            oCert = vX509Certs.get(i);
            // IssuerName
            oCRLDP = setupCRLIssuersOfCRLSelector(oSelector, oCert);

            // 日時
            if (nMode == MODE_GENERAL) {
                // Only general mode puts a date on the selector, so the store returns only CRLs
                // whose thisUpdate is at or before dDate and whose nextUpdate is at or after it.
                // EE mode leaves the date off and updateCRL makes the time-based choice itself,
                // which lets it consider CRLs issued after the validation time.
                if (dDate != null) {
                    oSelector.setDateAndTime(dDate.getTime());
                }
            }

            // IssuingDistributionPoint IDP
            checkUpdateCRL(oSelector, vCRLsRet, oCert, oCRLDP,
                    dDate, nMode);

            oSelector = null;
        }

        return vCRLsRet;
    }

    /**
     * CRL検索条件に発行者名を設定します。
     * 
     * @param oSelector
     *            X509CRLSelector
     * @param oCert
     *            X509Certificate
     * @return X509CRLDistributionPoints
     * @throws XAdESParameterException
     * @throws XAdESCertPathException
     */
    private X509CRLDistributionPoints setupCRLIssuersOfCRLSelector(
            final X509CRLSelector oSelector,
            final X509Certificate oCert)
            throws XAdESParameterException, XAdESCertPathException {
        X509CRLDistributionPoints oCRLDP = null;
        byte[] bCRLDPsV = null;
        ASN1BERDecoder oDec = null;

        // IssuerName
        try {
            // CRLDistributionPoint
            bCRLDPsV = XAdESUtil.getX509ExtentionOctetStringV(
                    oCert, "2.5.29.31"); //$NON-NLS-1$
            if (bCRLDPsV != null) {
                // 証明書にCRLDP が設定されていれば、
                // CRLDP に設定されている発行者名を設定する。
                oDec = new ASN1BERDecoder();
                oCRLDP = new X509CRLDistributionPoints(
                        bCRLDPsV, oDec);

                this.checkCRLDP(oCRLDP, oSelector, oCert);
            } else {
                // 証明書にCRLDP が設定されていなければ、
                // 証明書のIssuer を設定する。
                oSelector.addIssuer(oCert.getIssuerX500Principal());
            }
        } catch (ASN1DecodingException e) {
            // A malformed extension is reported as a parameter error. The decoder's exception is
            // logged at WARNING and attached as the cause, so the ASN.1 detail is not lost.
            Logger oLogger = XAdESLogManager.getLogger();
            XAdESParameterException ee;
            ee = new XAdESParameterException(
                    BCLC_IVD_CRLDP);
            oLogger.log(Level.WARNING, BCLC_LOG_IVD_CRLDP, e);
            oLogger.log(Level.SEVERE, BCLC_IVD_CRLDP, ee);
            ee.initCause(e);
            throw ee;
        }

        return oCRLDP;
    }

    /**
     * EE証明書の失効を検証するうえで必要なCRLを取得します。
     * 
     * @param oEEX509Cert 
     *         EE証明書
     * @param oValidationDate
     *         検証時刻
     * @return CRL。見つからない場合はnull
     * @throws XAdESParameterException 
     *         パラメータ未指定、もしくはCRLが複数見つかった場合。
     * @throws XAdESCallingSequenceException
     *         CertStore、もしくはCRLダウンロード情報が設定されていない場合
     * @throws XAdESCertPathException
     *         CertStore の生成失敗。
     */
    public CRL findCRLToVerifyEECertRevocation(
            final X509Certificate oEEX509Cert,
            final Calendar oValidationDate)
    throws XAdESParameterException, XAdESCallingSequenceException,
        XAdESCertPathException {
        // Runs the same download, merge and search pipeline as buildCRLList for the single EE
        // certificate, but in MODE_FOR_EECERT. That mode drops the date criterion from the
        // selector and lets updateCRL prefer the earliest CRL issued after oValidationDate.
        // Returns the selected CRL, or null when none qualifies.
        CRL oCRL = null;
        Vector<X509Certificate> vX509Certs = new Vector<X509Certificate>();
        Vector<CRL> vCRLs = null;

        Logger oLogger = XAdESLogManager.getLogger();
        
        vX509Certs.add(oEEX509Cert);

        // EE証明書
        if (oEEX509Cert == null) {
            XAdESParameterException e = new XAdESParameterException(
                    FCEE_WO_CERT);
            oLogger.log(Level.SEVERE,
                    FCEE_WO_CERT, e);
            throw e;
        }

        // 検証日時
        if (oValidationDate == null) {
            XAdESParameterException e =
                new XAdESParameterException(
                FCEE_WO_VD);
            oLogger.log(Level.SEVERE,
                    FCEE_WO_VD, e);
            throw e;
        }

        // 2.XAdESCRLダウンロード実施判定
        if (isAllowedToUseExternalValidationData()) {
            // 外部発行RV利用可
            if (isEnableCRLDownloader()) {
                // CRLダウンローダ呼び出し

                // 2-1.CRLダウンロードによるCRL構築
                vCRLs = buildCRLListCoreOfXAdESCRLDownload(vX509Certs,
                        oValidationDate, MODE_FOR_EECERT);

                // 2-2.CertStoreの再構築
                rebuildCertStore(vCRLs);
            }
        }

        // 2-3.CertStoreからCRL構築
        vCRLs = buildCRLListCore(vX509Certs, oValidationDate,
                MODE_FOR_EECERT);

        // Zero CRLs leaves oCRL null, which is returned as is; only more than one CRL is treated
        // as an error.
        int nCRL = vCRLs.size();
        if (nCRL == 1) {
            oCRL = vCRLs.get(0);
        } else if (1 < nCRL) {
            // 引数はEECertのみなので、CRLが複数なら例外発行
            XAdESParameterException e = new XAdESParameterException(
                    FCEE_MLT_CRL);
            oLogger.log(Level.SEVERE,
                    FCEE_MLT_CRL, e);
            throw e;
        }

        return oCRL;
    }

    /**
     * Collects, in order, the cRLIssuer names of every distribution point in the certificate's
     * extension as raw GeneralName bytes. Only directoryName (tag 4) entries are accepted; any
     * other type aborts the whole search with XAdESCertPathException instead of being skipped.
     * Returns null rather than an empty vector, so checkCRLDP can fall back to the certificate
     * issuer. Example: two points, the first without cRLIssuer and the second with one
     * directoryName, give a one-element vector.
     */
    private Vector<byte[]> findCRLIssuer(
            final X509CRLDistributionPoints oCRLDP)
            throws XAdESCertPathException {
        Vector<byte[]> vCRLIssuers = null;
        X509DistributionPoint oDistributionPoint = null;
        X509GeneralNames oGeneralNames = null;
        X509GeneralName oGeneralName = null;
        byte[] bCRLIssuer = null;
        Logger oLogger = XAdESLogManager.getLogger();

        vCRLIssuers = new Vector<byte[]>();

        // 証明書(EE)に設定されているCRLDistributionPointsを全て検索
        for (int i = 0; i < oCRLDP.size(); i++) {
            oDistributionPoint = oCRLDP.getDistributionPoint(i);

            // CRLIssuer->X509GeneralNames->X509GeneralName
            oGeneralNames = oDistributionPoint.getCRLIssuer();

            if (oGeneralNames == null) {
                // CRLIssuer->GeneralNames がない場合は特になにもしない
            } else {
                // CRLIssuer->GeneralNames->GeneralName を取得する
                for (int j = 0; j < oGeneralNames.size(); j++) {
                    oGeneralName = oGeneralNames.getGeneralName(j);

                    // GeneralName の型は directoryName(4) に限ります
                    if (oGeneralName.getType() != X509GeneralName.TYPE_DIRECTORY_NAME) {
                        XAdESCertPathException e;
                        e = new XAdESCertPathException(
                                FCI_IVD_CRLISR);
                        oLogger.log(Level.SEVERE,
                                FCI_IVD_CRLISR, e);
                        throw e;
                    }

                    // GeneralNameのバイト列を発行者名として利用します
                    bCRLIssuer = oGeneralName.getBytes();

                    // These bytes are later passed to X509CRLSelector.addIssuerName(byte[]), which
                    // parses them as an encoded distinguished name and throws IOException if they
                    // do not parse.
                    vCRLIssuers.add(bCRLIssuer);
                }
            }
        }

        if (vCRLIssuers.size() == 0) {
            vCRLIssuers = null;
        }

        return vCRLIssuers;
    }

    /**
     * CRLのIssuingDistributionPointと証明書のCRLDistributionPointsが
     * 対応するかを調べます。
     * indirectCRLの場合は、IDPのfullNameとCRLDPのCRLIssuerを比較します。
     * それ以外の場合は、IDPとCRLDPのDistributionPointのfullNameを比較します。
     * 
     * @param oIDP
     *            X509IssuingDistributionPoint of CRL
     * @param oCRLDP
     *            X509CRLDistributionPoints of EE certificate
     * @return 対応すればtrue
     * @throws XAdESCertPathException
     *             indirectCRLでIDPにDPが存在しない、もしくは一致しない場合
     * @throws ASN1EncodingException
     *             GeneralNameのエンコードに失敗した場合
     */
    private boolean checkIDP(
            final X509IssuingDistributionPoint oIDP,
            final X509CRLDistributionPoints oCRLDP)
            throws XAdESCertPathException, ASN1EncodingException {
        // Decides whether a CRL's issuing distribution point covers the certificate. For an
        // indirect CRL, the IDP's fullName set is compared as a whole, with equals, against each
        // point's cRLIssuer; a match returns true and no match throws, so that branch never
        // returns false. For other CRLs, an IDP without a distribution point name covers
        // everything. Otherwise it is enough for any single IDP fullName entry to match any
        // fullName entry of any certificate point.
        X509GeneralNames oGNs = null;
        X509GeneralName oGN = null;
        X509DistributionPointName oIDPName = null;
        X509DistributionPointName oDPName = null;
        X509DistributionPoint oCertDP = null;
        X509DistributionPointName oCertDPName = null;
        X509GeneralNames oCertGNs = null;
        X509GeneralName oCertGN = null;
        byte[] bIDP = null;
        byte[] bCertGN = null;
        ASN1BEREncoder oBEREnc = null;
        Logger oLogger = XAdESLogManager.getLogger();

        if (oIDP.getIndirectCRL() == true) {
            oIDPName = oIDP.getDistributionPointName();
            if (oIDPName == null) {
                XAdESCertPathException ee;
                ee = new XAdESCertPathException(
                        CIDP_IVD_IDP);
                oLogger.log(Level.SEVERE, CIDP_IVD_IDP, ee);
                
                throw ee;
            }

            oGNs = oIDPName.getFullName();
            for (int k = 0; k < oCRLDP.size(); k++) {
                oCertDP = oCRLDP.getDistributionPoint(k);  
                oCertGNs = oCertDP.getCRLIssuer();
                // A certificate point without cRLIssuer gives null here, and by the equals
                // contract it cannot match a non-null oGNs.
                if (oGNs.equals(oCertGNs)) {
                    return true;
                }
            }
            XAdESCertPathException ee;
            ee = new XAdESCertPathException(
                    CIDP_IVD_CRLDP_IDP);
            oLogger.log(Level.SEVERE, CIDP_IVD_CRLDP_IDP, ee);

            throw ee;
        } else {
            oDPName = oIDP.getDistributionPointName();
            if (oDPName == null) {
                // DistributionPoint がない場合は対象とする。
                return true;
            }

            oBEREnc = new ASN1BEREncoder();

            // Names are compared by their BER encodings through XAdESUtil.compare. Certificate
            // points without a distribution point name or fullName are skipped with continue
            // outerloop. Example: the certificate has point A with only cRLIssuer and point B with
            // fullName URI X; if the IDP fullName holds URI X, A is skipped and B returns true.
            outerloop:
                // CDPのDPが以下のどれかにマッチすればTrue
                for (int i = 0; i < oCRLDP.size(); i++) {
                oGNs = oDPName.getFullName();
                oCertDP = oCRLDP.getDistributionPoint(i);                    
                // When the IDP name gives no fullName, nothing can match and every iteration falls
                // through to the final false.
                if (oGNs != null) {
                    if (oCertDP != null) {
                        for (int j = 0; j < oGNs.size(); j++) {
                            oGN = oGNs.getGeneralName(j);
                            oCertDPName = oCertDP.getDistributionPointName();
                            if (oCertDPName == null) {
                                continue outerloop;
                            }
                            oCertGNs = oCertDPName.getFullName();
                            if (oCertGNs == null) {
                                continue outerloop;
                            }

                            for (int k = 0; k < oCertGNs.size(); k++) {
                                oCertGN = oCertGNs.getGeneralName(k);
                                bCertGN = oCertGN.encode(oBEREnc);
                                bIDP = oGN.encode(oBEREnc);

                                if (XAdESUtil.compare(bCertGN, bIDP)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only in the non-indirect branch when no fullName entry matched;
        // checkDistributionPoint then reports the CRL as not covering the certificate, and
        // updateCRL ignores it.
        return false;
    }

    /**
     * X509CRLSelectorにIssuerの条件を設定します。
     * CRLDistributionPointsにCRLIssuerがあればそれを、
     * なければ証明書のIssuerを設定します。
     * 
     * @param oCRLDP
     *            X509CRLDistributionPoints
     * @param oSelector
     *            対象とするCRL
     * @param oCert(EE)
     *            X509Certificate Object
     * @throws XAdESParameterException
     *             addIssuerName()の処理例外
     */
    private void checkCRLDP(
            final X509CRLDistributionPoints oCRLDP,
            final X509CRLSelector oSelector,
            final X509Certificate oCert)
            throws XAdESParameterException, XAdESCertPathException {
        // Adds every cRLIssuer name from the distribution points as an issuer criterion.
        // X509CRLSelector accepts a CRL whose issuer equals any one of them, so several names
        // widen the search. When no point has a cRLIssuer, the certificate's issuer is used
        // instead. A cRLIssuer that is not a directoryName throws from findCRLIssuer before any
        // name is added.
        Logger oLogger = XAdESLogManager.getLogger();
        Vector<byte[]> vCRLIssuers = null;
        int nCRLIssuer;

        vCRLIssuers = findCRLIssuer(oCRLDP);

        // CRLIssuerに一致するCRLだけをCertStore から取り出すように設定します。
        if (vCRLIssuers != null) {
            nCRLIssuer = vCRLIssuers.size();
            for (int j = 0; j < nCRLIssuer; j++) {
                try {
                    oSelector.addIssuerName(vCRLIssuers.get(j));
                } catch (IOException e) {
                    XAdESParameterException ee;
                    ee = new XAdESParameterException(
                            CCDP_IVD_ISR);
                    oLogger.log(Level.WARNING, CCDP_LOG_IVD_ISR, e);
                    oLogger.log(Level.SEVERE, CCDP_IVD_ISR, ee);
                    ee.initCause(e);
                    throw ee;
                }
            }

            vCRLIssuers.clear();
            vCRLIssuers = null;
        } else {
            // CRLIssuerがない場合は、証明書のIssuer を設定する。
            oSelector.addIssuer(oCert.getIssuerX500Principal()); 
        }
    }

    /**
     * 検索条件に合うCRLをCertStoreから取り出し、利用するCRLを選びます。
     *  
     * @param oSelector
     *            CRL検索条件
     * @param vCRLsRet
     *            CRLベクタ
     * @param oCert
     *            対象証明書
     * @param oCRLDP
     *            CRLDP
     * @param dDate
     *            失効検証を行う基準日時。
     * @param nMode
     *            MODE_FOR_EECERT:EECertのみを検証する時に指定
     *            MODE_GENERAL:それ以外
     * @throws XAdESParameterException
     *             CRLの取得に失敗した場合
     * @throws XAdESCallingSequenceException
     *             CertStoreが設定されていない場合
     * @throws XAdESCertPathException
     *             IDPの内容が不正な場合
     */
    private void checkUpdateCRL(
             final X509CRLSelector oSelector,
             final Vector<CRL> vCRLsRet, final X509Certificate oCert,
             final X509CRLDistributionPoints oCRLDP, final Calendar dDate,
             final int nMode)
             throws XAdESParameterException, XAdESCallingSequenceException,
                XAdESCertPathException {
        // Queries the shared CertStore with the prepared selector and hands every match to
        // updateCRL, which adds at most one of them to vCRLsRet. The store is read through
        // getCertStore on every call, so a store replaced by rebuildCertStore is seen by later
        // searches.
        Collection oCollection = null;
        Object[] oObjects = null;
        CertStore oCertStore = null;
        Vector<CRL> vCRLs = new Vector<CRL>();
        Logger oLogger = XAdESLogManager.getLogger();
        
        // 1. 検索条件に一致するCRLだけをCertStore から取り出します。
        // 1-1. CertStoreのインスタンスが生成されているかチェックします
        oCertStore = getCertStore();
        // A missing store is a calling-order error: a CertStore must have been set before any CRL
        // search.
        if (oCertStore == null) {
            XAdESCallingSequenceException e;
            e = new XAdESCallingSequenceException(
                    CUC_WO_CS);
            oLogger.log(Level.SEVERE,
                    CUC_WO_CS, e);
            throw e;
        }
        
        // 1-2. 証明書発行者のCRL 群をCertStoreから取り出します
        try {
            oCollection = oCertStore.getCRLs(oSelector);
            // The matches are copied out of the returned Collection; each element is cast to CRL
            // here, and updateCRL later narrows it to X509CRL.
            oObjects = oCollection.toArray();
            for (int i = 0; i < oObjects.length; i++) {
                vCRLs.add((CRL) oObjects[i]);
            }
        } catch (CertStoreException e) {
            XAdESParameterException ee;
            ee = new XAdESParameterException(
                    CUC_IVD_GET_CRLS);
            oLogger.log(Level.WARNING, CUC_LOG_IVD_GET_CRLS, e);
            oLogger.log(Level.SEVERE, CUC_IVD_GET_CRLS, ee);
            ee.initCause(e);
            throw ee;
        }

        // 2. CRL群から利用するCRLを選びます。
        updateCRL(vCRLsRet, vCRLs, oCert, oCRLDP, dDate, nMode);
    }

    /**
     * CRL群から利用するCRLを1件選び、返却用ベクタに追加します。
     * 
     * @param vCRLsRet
     *            返却用 CRLベクタ
     * @param vCRLs
     *            CRLベクタ
     * @param oCert
     *            対象証明書
     * @param oCRLDP
     *            CRLDP
     * @param dDate
     *            失効検証を行う基準日時。
     * @param nMode
     *            失効検証モード
     * @throws XAdESParameterException
     *             IDPのデコードに失敗した場合
     * @throws XAdESCertPathException
     *             IDPの内容が不正な場合
     */
    private void updateCRL(
            final Vector<CRL> vCRLsRet, 
            final Vector<CRL> vCRLs,
            final X509Certificate oCert,
            final X509CRLDistributionPoints oCRLDP, 
            final Calendar dDate,
            final int nMode)
            throws XAdESParameterException, XAdESCertPathException {
        // Chooses one candidate and appends it, or appends nothing when none qualifies. General
        // mode keeps the newest thisUpdate. EE mode drops CRLs with thisUpdate at or after the
        // certificate's notAfter, prefers the earliest CRL issued after dDate, and otherwise takes
        // the earliest CRL whose window contains dDate. Example with dDate t10: A (thisUpdate t5,
        // nextUpdate t15), B (t12) and C (t20) give B; A alone gives A; a CRL running t2 to t8 is
        // skipped.
        X509CRL oCRLWarnTemp = null;
        X509CRL oCRLTemp = null;

        // 1. 基準日時、失効検証モード情報を元に検証に利用するCRLを選ぶ
        for (int j = 0; j < vCRLs.size(); j++) {
            X509CRL oX509crl = (X509CRL) vCRLs.get(j);
            
            // A false result from before means thisUpdate equals or follows notAfter. Example:
            // with notAfter t30, CRLs with thisUpdate t30 or t31 are skipped and one with t29 is
            // kept.
            if ((nMode == MODE_FOR_EECERT)
                && (oX509crl.getThisUpdate().before(oCert.getNotAfter())
                        == false)) {
                continue;
            }
            
            // A null oCRLDP accepts every candidate; this happens when the certificate has no
            // extension, and always on the download path. Otherwise checkDistributionPoint must
            // accept the CRL's IDP, and it throws for an indirect CRL whose issuer does not match.
            if ((oCRLDP == null) || (checkDistributionPoint(oX509crl,
                    oCRLDP))) {
                // 一般モードの場合は、thisUpdateが最も新しいもの
                if (nMode == MODE_GENERAL) {
                    if (oCRLTemp == null) {
                        oCRLTemp = oX509crl;
                    } else {
                        // Only a strictly later thisUpdate replaces the current pick, so among
                        // equal thisUpdate values the first CRL in store order is kept.
                        if (oCRLTemp.getThisUpdate().before(
                                oX509crl.getThisUpdate())) {
                            oCRLTemp = oX509crl;
                        }
                    }  
                } else {
                    // This branch runs only in EE mode, which is reached only from
                    // findCRLToVerifyEECertRevocation; that method rejects a null date, so dDate
                    // is never null here.
                    if (dDate.getTime().before(oX509crl.getThisUpdate())) {
                        // thisUpdateが基準日時より後のCRL
                        oCRLTemp = updateCRLTemp(oCRLTemp, oX509crl);
                    } else {
                        // thisUpdateが基準日時以前のCRL
                        if (dDate.getTime().before(
                                oX509crl.getNextUpdate())) {
                            // nextUpdateが基準日時よりも後の場合
                            oCRLWarnTemp = updateCRLTemp(oCRLWarnTemp,
                                    oX509crl);
                        } else {
                            continue;
                        }
                    }
                }
            } // end if distributionPoint
            
        }

        // 基準日時より後のCRLがなければ、基準日時で有効なCRLを利用する
        if ((oCRLTemp == null) && (oCRLWarnTemp != null)) {
            oCRLTemp = oCRLWarnTemp;
        }

        // CRLを返す
        if (oCRLTemp != null) {
            vCRLsRet.add(oCRLTemp);
        }
        
        oCRLTemp = null;
        oCRLWarnTemp = null;
    }

    private boolean checkDistributionPoint(
            final X509CRL oX509crl,
            final X509CRLDistributionPoints oCRLDP)
            throws XAdESParameterException, XAdESCertPathException {
        byte[] bIDP = null;
        X509IssuingDistributionPoint oIDP = null;
        ASN1BERDecoder oDec = null;
        Logger oLogger = XAdESLogManager.getLogger();
        
        bIDP = oX509crl.getExtensionValue("2.5.29.28"); //$NON-NLS-1$
        if (bIDP != null) {
            try {
                // IDPを取得する
                oDec = new ASN1BERDecoder();
                ASN1OctetString oOctetString =
                    new ASN1OctetString(bIDP, oDec);
                oIDP = new X509IssuingDistributionPoint(
                        oOctetString.getValue(), oDec);

                // IDPの検査をして、該当するCRLかを調べる
                if (checkIDP(oIDP, oCRLDP) == true) {
                    return true;
                }
            } catch(ASN1DecodingException e) {
                XAdESParameterException ee;
                ee = new XAdESParameterException(
                        CDP_IVD_CRLDP);
                oLogger.log(Level.WARNING,
                        CDP_LOG_IVD_CRLDP, e);
                oLogger.log(Level.SEVERE,
                        CDP_IVD_CRLDP, ee);
                ee.initCause(e);
                throw ee;
            } catch (ASN1EncodingException e) {
                XAdESParameterException ee;
                ee = new XAdESParameterException(
                        CDP_IVD_DPN_FN);
                oLogger.log(Level.WARNING,
                        CDP_LOG_IVD_DPN_FN, e);
                oLogger.log(Level.SEVERE,
                        CDP_IVD_DPN_FN, ee);
                ee.initCause(e);
                throw ee;
            }
        } else {
            // なければ該当CRLとする
            return true;
        }

        return false;
    }

    /**
     * Returns the CRL with the earlier thisUpdate, or the new one when there is no current pick;
     * on equal thisUpdate values the current pick is kept. Example: current t12 and new t20 keep
     * t12; current t20 and new t12 give t12.
     */
    private X509CRL updateCRLTemp(
            final X509CRL oCRLTemp,
            final X509CRL oX509CRL) {
        // ２つのCRLのうち、ThisUpdateの時間の古いほうを返す
        X509CRL oCRL = null;
        
        if (oCRLTemp == null) {
            oCRL = oX509CRL;
        } else if (oX509CRL.getThisUpdate().before(oCRLTemp.getThisUpdate())) {
            oCRL = oX509CRL;
        } else {
            oCRL = oCRLTemp;
        }
        return oCRL;
    }

    /**
     * CRLダウンローダを利用してCRLを取得し、各証明書に対して利用するCRLを選ぶ。
     * @param vX509Certs 証明書群
     * @param dDate 検証時刻
     * @param nVerifyMode 失効検証モード(MODE_FOR_EECERT / MODE_GENERAL)
     * @return 選ばれたCRL群
     * @throws XAdESCertPathException CRLダウンローダのロード失敗、CertStore生成失敗。
     * @throws XAdESParameterException CRLDPのデコード失敗、CRLの取得失敗。
     * @throws XAdESCallingSequenceException CRLダウンロード情報が設定されていない場合
     */
    private Vector<CRL> buildCRLListCoreOfXAdESCRLDownload(
            final Vector<X509Certificate> vX509Certs,
            final Calendar dDate,
            final int nVerifyMode)
            throws XAdESCertPathException, XAdESParameterException,
                XAdESCallingSequenceException {
        // Loads the downloader by class name, configures it from the CRL configuration, and
        // downloads CRLs for all certificates in one call. It then selects per certificate, from
        // the downloaded set only. An empty certificate list returns an empty vector before the
        // configuration is checked or the downloader is loaded.
        X509Certificate oCert;
        X509CRLSelector oSelector;
        Vector<CRL> vCRLsRet;

        Class oClass = null;
        XAdESCRLDownload oDownload = null;
        Vector<Certificate> vCerts = null;

        String sProxyHost;
        String sProxyPort;
        String sOutputFolder;
        String sKeyStoreFileName;
        String sKeyStorePassword;
        int nTimeOut;
        Logger oLogger = XAdESLogManager.getLogger();

        List vCRLs;

        vCRLsRet = new Vector<CRL>();
        
        if (XAdESUtil.getCollectionSize(vX509Certs) == 0) {
            // 証明書なし
            return vCRLsRet;
        }

        // CRLダウンロード情報がnullの場合は例外
        XAdESRetrieveCRLConfiguration oCRLConfiguration;
        oCRLConfiguration = this.getXAdESRetrieveCRLCofiguration();
        if (oCRLConfiguration == null) {
            XAdESCallingSequenceException e;
            e = new XAdESCallingSequenceException(BCLJMA_WO_CRLCONF);
            oLogger.log(Level.SEVERE, BCLJMA_WO_CRLCONF,
                    e);
            throw e;
        }

        // XAdESCRLDownload .... reflection
        try {
            // Because the implementation class is named only as a string, this class needs it only
            // when this path runs. Any failure, whether the class is absent, cannot be
            // instantiated or is not an XAdESCRLDownload, is caught by the broad catch and
            // reported as XAdESCertPathException.
            oClass = Class.forName("jp.co.lorlalin.security.xades.certpath.XAdESCRLDownloadImpl"); //$NON-NLS-1$
            oDownload = (XAdESCRLDownload) oClass.newInstance();
        } catch (Exception e) {
            XAdESCertPathException ee;
            ee = new XAdESCertPathException(BCLJMA_WO_CLASS);
            oLogger.log(Level.WARNING, BCLJMA_LOG_WO_CLASS, e);
            oLogger.log(Level.SEVERE, BCLJMA_WO_CLASS,
                    ee);
            ee.initCause(e);
            throw ee;
        }

        // Proxy
        if (oCRLConfiguration.isUseProxy() == true) {
            sProxyHost = oCRLConfiguration.getProxyHost();
            oDownload.setProxyHost(sProxyHost);
            sProxyPort = oCRLConfiguration.getProxyPort();
            // The port text is converted with the Integer(String) constructor, which throws
            // NumberFormatException for non-numeric text.
            oDownload.setProxyPort(new Integer(sProxyPort));
        }

        // CRL OutputFolder
        sOutputFolder = oCRLConfiguration.getCRLOutputFolder();
        oDownload.setCRLStoreDirectory(sOutputFolder);

        // TimeOut
        nTimeOut = oCRLConfiguration.getTimeOut();
        // A timeout of 0 leaves the downloader's own setting in place; any other value is passed
        // through as read.
        if (nTimeOut != 0) {
            oDownload.setTimeOut(nTimeOut);
        }

        // KeyStore
        sKeyStoreFileName = oCRLConfiguration.getKeyStorePath();
        sKeyStorePassword = oCRLConfiguration.getKeyStorePasswd();
        // The key store is set only when a path is configured; the password is passed as read and
        // may be null.
        if (sKeyStoreFileName != null) {
            oDownload.setKeyStore(sKeyStoreFileName, sKeyStorePassword);
        }

        int nMode2 = 0;
        // A true flag selects downloader mode 2 and false selects mode 1; the number goes to
        // getCRLs unchanged.
        if (this.isCRLDownload()) {
            nMode2 = XAdESCRLDownload.GETCRL_MODE_NEW;
        } else {
            nMode2 = XAdESCRLDownload.GETCRL_MODE_EXISTING;
        }

        // getCRLs takes a Vector<Certificate>, so the X509Certificate vector is copied into one
        // with the wider element type.
        vCerts = new Vector<Certificate>(vX509Certs);

        // CRL Download
        vCRLs = oDownload.getCRLs(nMode2, vCerts);

        // 有効のCRLチェック
        // CRLリスト作成
        for (int i = 0; i < vX509Certs.size(); i++) {
            oSelector = new X509CRLSelector();
            oCert = vX509Certs.get(i);
            // IssuerName
            setupCRLIssuersOfCRLSelector(oSelector, oCert);

            // 日時
            if (nVerifyMode == MODE_GENERAL) {
                // Same date rule as in buildCRLListCore: only general mode restricts the selector
                // to CRLs valid at dDate.
                if (dDate != null) {
                    oSelector.setDateAndTime(dDate.getTime());
                }
            }

            // ダウンロードしたCRLではDistributionPointの検査は行わない
            checkUpdateCRLOfXAdESCRLDownload(oSelector, vCRLs, vCRLsRet, oCert, null,
                    dDate, nVerifyMode);

            oSelector = null;
        }

        oDownload = null;

        return vCRLsRet;
    }

    /**
     * CRLDownloadの処理下で、CRLの構築を行う。<br>
     * <br>
     * CertStoreを利用して<br>
     * <ul>
     * <li>1.CRLの取得</li>
     * <li>2.CRLを取得後、基準時間以後も利用可能なCRLに整理</li>
     * </ul>
     * @param oSelector
     *            X509CRLSelectorオブジェクト
     * @param vCRLs
     *            CRLクラスのList、中身はX509CRLインスタンス
     * @param vCRLsRet
     *            返却用CRLのVector
     * @param oCert
     *            X509Certificateオブジェクト
     * @param oCRLDP
     *            X509CRLDistributionPointsオブジェクト
     * @param dDate
     *            検証日時
     * @param nMode
     *            EECert用かどうかを示すモード <br>
     *            セット値<br>
     *            MODE_FOR_EECERT(EECertのみを検証)<br>
     *            MODE_GENERAL(EECert以外を検証)
     * @throws XAdESParameterException
     *            CertStore取得時の例外<br>
     *            updateCRL()実行時の例外
     * @throws XAdESCallingSequenceException
     *            CertStore null
     * @throws XAdESCertPathException
     *            CertStoreインスタンス生成時の例外
     */
    private void checkUpdateCRLOfXAdESCRLDownload(
            final X509CRLSelector oSelector,
            final List vCRLs, final Vector<CRL> vCRLsRet,
            final X509Certificate oCert,
            final X509CRLDistributionPoints oCRLDP, final Calendar dDate,
            final int nMode)
            throws XAdESParameterException, XAdESCallingSequenceException,
            XAdESCertPathException {
        // For each certificate, builds a temporary Collection CertStore over the downloaded CRLs
        // so the platform matcher applies the selector's issuer and date criteria. It then keeps
        // only CRLs whose nextUpdate is present and not before dDate. Example with dDate t10:
        // nextUpdate t10 or t15 is kept, while t9 or an absent nextUpdate is dropped. A null or
        // empty download list passes an empty candidate list, and updateCRL then adds nothing.
        CertStore oCertStore = null;
        Collection oCollection = null;
        Object[] oObjects = null;
        X509CRL oCRL;
        Vector<CRL> vCRLsTemp = new Vector<CRL>();
        Date dNextUpdate;
        CollectionCertStoreParameters oParameters;
        Logger oLogger = XAdESLogManager.getLogger();

        if ((vCRLs != null) && (vCRLs.size() != 0)) {
            // ダウンロードしたCRLからCertStoreを生成
            oParameters = new CollectionCertStoreParameters(vCRLs);
            try {
                oCertStore = CertStore.getInstance(
                        "Collection", oParameters); //$NON-NLS-1$
            } catch (GeneralSecurityException e) {
                XAdESCertPathException ee;
                ee = new XAdESCertPathException(CUC_IVD_CS_CRLS);
                oLogger.log(Level.WARNING, CUC_LOG_IVD_CS_CRLS, e);
                oLogger.log(Level.SEVERE, CUC_IVD_CS_CRLS,
                        ee);
                ee.initCause(e);
                throw ee;
            }

            // 1-1. CertStoreのインスタンスが生成されているかチェックします
            if (oCertStore == null) {
                XAdESCallingSequenceException e;
                e = new XAdESCallingSequenceException(CUC_WO_CS);
                oLogger.log(Level.SEVERE,
                        CUC_WO_CS, e);
                throw e;
            }

            // 1-2. 証明書発行者のCRL群をCertStoreから取り出します
            try {
                oCollection = oCertStore.getCRLs(oSelector);
                oObjects = oCollection.toArray();

                // nextUpdateが検証日時以後のCRLだけをVectorに格納
                for (int i = 0; i < oObjects.length; i++) {
                    oCRL = (X509CRL) oObjects[i];
                    dNextUpdate = oCRL.getNextUpdate();
                    if (dNextUpdate != null) {
                        // dDate is dereferenced for every CRL here; both public entry points
                        // reject a null date before this point.
                        if (!(dNextUpdate.before(dDate.getTime()))) {
                            vCRLsTemp.add(oCRL);
                        }
                    }
                }

            } catch (CertStoreException e) {
                XAdESParameterException ee;
                ee = new XAdESParameterException(CUC_IVD_GET_CRLS);
                oLogger.log(Level.WARNING, CUC_LOG_IVD_GET_CRLS, e);
                oLogger.log(Level.SEVERE, CUC_IVD_GET_CRLS,
                        ee);
                ee.initCause(e);
                throw ee;
            }
        }

        // 利用するCRLを選ぶ
        updateCRL(vCRLsRet, vCRLsTemp, oCert, oCRLDP, dDate, nMode);
    }

    /**
     * Read only by the download path to choose between downloader modes 2 and 1; the flag is false
     * by default.
     */
    private boolean isCRLDownload() {
        return m_fCRLDownload;
    }

    /**
     * Takes effect at the next download; no other path reads this flag.
     */
    public void setCRLDownload(final boolean fCRLDownload) {
        m_fCRLDownload = fCRLDownload;
    }

    /**
     * Must return a non-null configuration whenever the download path runs, or that path throws
     * XAdESCallingSequenceException.
     */
    private XAdESRetrieveCRLConfiguration getXAdESRetrieveCRLCofiguration() {
        return m_oCRLConfiguration;
    }

    /**
     * @param oCofiguration the oCofiguration to set
     */
    public void setXAdESRetrieveCRLCofiguration(
            final XAdESRetrieveCRLConfiguration oCofiguration) {
        // Stored as given without checks; null is accepted here and rejected only when a download
        // is attempted.
        m_oCRLConfiguration = oCofiguration;
    }
    
    /**
     * m_vCertPolicyIdentifiers を取得します。
     * @return 検証対象とする証明書ポリシ。
     * nullならば証明書ポリシを無視します。
     */
    public Set<String> getCertPolicyIdentifiers() {
        // Returned as stored; buildCertChain passes this set to X509CertSelector.setPolicy, where
        // null disables the policy check.
        return m_vCertPolicyIdentifiers;
    }
    
    /**
     * 検証対象とする証明書ポリシをセットします。証明書ポリシを無視する場合にはnullを設定します。
     * @param vPolicyIds 検証対象とする証明書ポリシ。<br>
     * nullならば証明書ポリシを無視します。
     */
    public void setCertPolicyIdentifiers(final Set<String> vPolicyIds) {
        // The set is kept by reference and read at each buildCertChain call, so changes the caller
        // makes later affect the next build.
        this.m_vCertPolicyIdentifiers = vPolicyIds;
    }
    
    /**
     * Allowed by default, since the field starts as true; downloads happen only when this and
     * isEnableCRLDownloader are both true.
     */
    public boolean isAllowedToUseExternalValidationData() {
        return m_fAllowedToUseExternalValidationData;
    }

    public void setAllowedToUseExternalValidationData(
            final boolean fAllowed) {
        this.m_fAllowedToUseExternalValidationData = fAllowed;
    }

    /**
     * メソッド名：generatePKIXBuilderParameters(...)
     *  <p>
     *    信頼性アンカーと証明書選択子からPKIXBuilderParametersを生成します。
     *  </p>
     * @param oTrustAnchors
     *        信頼性アンカー(トラストアンカー)
     * @param oSelector
     *        証明書選択子(証明書セレクタ)
     * @return PKIXBuilderParameters生成されたPKIXパラメータビルダを返します。
     * @throws XAdESCertPathException
     *         証明書パス構築時に例外が発生。
     */
    private PKIXBuilderParameters generatePKIXBuilderParameters(
            final Set<TrustAnchor> oTrustAnchors,
            final X509CertSelector oSelector)
            throws XAdESCertPathException {
        // The PKIXBuilderParameters constructor rejects an empty trust anchor set with
        // InvalidAlgorithmParameterException, which is rethrown as XAdESCertPathException with the
        // original as cause.
        PKIXBuilderParameters oBuilderParameters = null;
        Logger oLogger = XAdESLogManager.getLogger();

        try {
            oBuilderParameters = new PKIXBuilderParameters(
                    oTrustAnchors, oSelector);
        } catch (InvalidAlgorithmParameterException e) {
            XAdESCertPathException ee;
            ee = new XAdESCertPathException(
                    BCC_IVD_NEW_PBP);
            oLogger.log(Level.WARNING, BCC_LOG_IVD_NEW_PBP, e);
            oLogger.log(Level.SEVERE, BCC_IVD_NEW_PBP,
                    ee);
            ee.initCause(e);
            throw ee;
        }

        return oBuilderParameters;
    }

    /**
     * メソッド名：generateCertPathBuilder(...)
     *  <p>
     *    証明書パスビルダを生成して返します。
     *  </p>
     * @param sAlgorithm
     *        証明書パスビルダのアルゴリズム名称
     * @return CertPathBuilder 生成された証明書パスビルダを返します。
     * @throws XAdESCertPathException
     *        証明書パス構築時に例外が発生。
     */
    private CertPathBuilder generateCertPathBuilder(
            final String sAlgorithm)
            throws XAdESCertPathException {
        CertPathBuilder oBuilder = null;
        Logger oLogger = XAdESLogManager.getLogger();
        
        try {
            // buildCertChain passes "PKIX" as the algorithm; NoSuchAlgorithmException means no
            // installed provider offers it.
            oBuilder = CertPathBuilder.getInstance(sAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            XAdESCertPathException ee;
            ee = new XAdESCertPathException(BCC_IVD_GET_INS);
            oLogger.log(Level.WARNING, BCC_LOG_IVD_GET_INS, e);
            oLogger.log(Level.SEVERE,
                    BCC_IVD_GET_INS, ee);
            ee.initCause(e);
            throw ee;
        }

        return oBuilder;
    }

    /**
     * メソッド名：build(...)
     *  <p>
     *    証明書パスビルダの構築処理を実行します。
     *  </p>
     * @param oBuilder
     *        証明書パスビルダ
     * @param oBuilderParameters
     *        証明書パスビルダパラメーター
     * @return
     *        証明書パスビルダ結果
     * @throws XAdESCertPathException
     *         証明書パス構築時に例外が発生。
     */
    private CertPathBuilderResult build(
            final CertPathBuilder oBuilder,
            final PKIXBuilderParameters oBuilderParameters)
            throws XAdESCertPathException {
        // CertPathBuilderException covers failing to find a valid path to a trust anchor,
        // including revocation failures when revocation checking is on.
        // InvalidAlgorithmParameterException means the parameters do not suit the builder. Both
        // are logged at WARNING with the same build message and rethrown with different messages.
        CertPathBuilderResult oBuilderResult = null;
        Logger oLogger = XAdESLogManager.getLogger();
        
        // build()実行(証明書パスの構築, パスの検証処理)
        try {
            oBuilderResult = oBuilder.build(oBuilderParameters);
        } catch (CertPathBuilderException e) {
            XAdESCertPathException ee;
            ee = new XAdESCertPathException(BCC_FAIL_BLD);
            oLogger.log(Level.WARNING, BCC_LOG_FAIL_BLD, e);
            oLogger.log(Level.SEVERE,
                    BCC_FAIL_BLD, ee);
            ee.initCause(e);
            throw ee;
        } catch (InvalidAlgorithmParameterException e) {
            XAdESCertPathException ee;
            ee = new XAdESCertPathException(BCC_IVD_ALG);
            oLogger.log(Level.WARNING, BCC_LOG_FAIL_BLD, e);
            oLogger.log(Level.SEVERE,
                    BCC_IVD_ALG, ee);
            ee.initCause(e);
            throw ee;
        } 

        return oBuilderResult;
    }

    /**
     * 現在のCertStoreの内容に指定されたCRLを追加したCertStoreを生成し、
     * 再設定します。
     * @param oCRLs
     *            追加するCRL
     * @throws XAdESCertPathException
     *             CertStoreが設定されていない場合、CertStoreインスタンス生成時の例外
     * @throws XAdESParameterException
     */
    public void rebuildCertStore(final Vector<CRL> oCRLs)
            throws XAdESCertPathException, XAdESParameterException {
        // Replaces the shared CertStore with a new Collection store holding the old store's
        // contents followed by oCRLs. The current store must be a Collection CertStore, since its
        // parameters are cast to CollectionCertStoreParameters. Each call appends, so repeated
        // downloads grow the store, and every later getCertStore caller sees the merged contents.
        // Example: a store with 3 certificates and 1 CRL, plus 2 downloaded CRLs, yields 6
        // entries.
        CertStore oCertStore = null;
        CollectionCertStoreParameters oCertStoreParams;
        ArrayList vCertStore;
        CertStore oCertStore2;
        Collection oCollection = null;
        Logger oLogger = XAdESLogManager.getLogger();

        // 1.CertStore存在有無チェック
        oCertStore = getCertStore();
        if (oCertStore == null) {
            XAdESCertPathException e;
            e = new XAdESCertPathException(CUC_WO_CS);
            oLogger.log(Level.SEVERE,
                    CUC_WO_CS, e);
            throw e;
        }
        // CRL同士の同一性チェックをしないため
        // CollectionとArrayList でmergeさせる
        oCollection =
            ((CollectionCertStoreParameters) oCertStore.getCertStoreParameters())
                .getCollection();
        vCertStore = new ArrayList(oCollection.size() + oCRLs.size());
        vCertStore.addAll(oCollection);
        vCertStore.addAll(oCRLs);

        try {
            // A store is built from the merged list and its parameters are read back to build the
            // store that gets installed. A failure from either getInstance is logged with the
            // store-creation log message and reported with the BCC_IVD_ALG text.
            oCertStoreParams = (CollectionCertStoreParameters) CertStore
                    .getInstance("Collection", //$NON-NLS-1$
                            new CollectionCertStoreParameters(vCertStore))
                    .getCertStoreParameters();
            oCertStore2 = CertStore.getInstance("Collection", //$NON-NLS-1$
                    oCertStoreParams);
        } catch (GeneralSecurityException e) {
            XAdESCertPathException ee;
            ee = new XAdESCertPathException(BCC_IVD_ALG);
            oLogger.log(Level.WARNING, CUC_LOG_IVD_CS_CRLS, e);
            oLogger.log(Level.SEVERE, BCC_IVD_ALG,
                    ee);
            ee.initCause(e);
            throw ee;
        }

        // CertStoreを最新にして、再セットする
        setCertStore(oCertStore2);
    }
    
    /**
     * The downloader is off by default; turning it on also requires a CRL configuration, the
     * external-data flag and the downloader class at run time.
     */
    public boolean isEnableCRLDownloader() {
        return m_fEnableCRLDownloader;
    }

    public void setEnableCRLDownloader(final boolean fEnableCRLDownloader) {
        this.m_fEnableCRLDownloader = fEnableCRLDownloader;
    }
}
