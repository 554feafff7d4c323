/*
 * Verifies the certificate chain of a CAdES signer certificate and records the outcome in a
 * CertPathVerifyResult. The constructor takes the signature form, the two dates and the validation
 * data from an earlier result. verifySignerInfoCertificatePath then checks the signer's validity
 * period and builds the path, looking for key-rollover link certificates when CRL checking is on.
 * It then checks the trust anchor, validates the path and checks each CA's revocation by CRL,
 * recursively verifying the path of every CRL issuer, and ends with the trust anchor's own
 * revocation. Builder, validator, cert store and link-certificate fields are shared state, created
 * or reset at the start of each run. A failure is written to the result with CoreUtil.setupFailure
 * and reported as false, while lower-level exceptions are wrapped in CAdESVerifyCertPathException.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.AdESCallingSequenceException;
import jp.co.lorlalin.security.ades.AdESException;
import jp.co.lorlalin.security.ades.AdESParameterException;
import jp.co.lorlalin.security.ades.certpath.AdESCertPathBuilder;
import jp.co.lorlalin.security.ades.certpath.AdESCertPathException;
import jp.co.lorlalin.security.ades.certpath.AdESCertPathValidator;
import jp.co.lorlalin.security.ades.log.LogDateFormat;
import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.certpath.CAdESCertPathException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.result.CertPathVerifyResult;
import jp.co.lorlalin.security.cades.result.CertPathVerifyResultImpl;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.dvcs.revocation.CRLManager;
import jp.co.lorlalin.security.dvcs.revocation.CRLManagerException;
import jp.co.lorlalin.security.dvcs.revocation.RevocationResult;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.x509.X509AuthorityKeyIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509KeyIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509SubjectKeyIdentifier;

/**
 * Each instance is bound to one result object and one set of validation data;
 * verifySignerInfoCertificatePath can be called again because it resets the link-certificate state
 * first.
 */
public final class CommonCertPathVerifier {
    /**
     * ERRMSG_ texts and MSG_07/MSG_08 become exception messages; the other MSG_ texts are appended
     * to FINER or INFO log records as detail.
     */
    private static final String ERRMSG_01 = "証明書チェーンの検証に必要なパラメータがnullです";
    private static final String ERRMSG_02 = "証明書チェーンの検証に必要な情報が、証明書検証結果に格納されていません";
    private static final String ERRMSG_04 = "CRL発行者CAの証明書検索に失敗しました";
    private static final String ERRMSG_08 = "IndirectCRLは未サポートです(cert can't vouch for CRL)";
    private static final String ERRMSG_10 = "証明書パス構築および検証で下位例外が発生しました";
    private static final String ERRMSG_11 = "証明書の失効確認で下位例外が発生しました";
    private static final String MSG_01 = "失効検証OFFが指定されました";
    private static final String MSG_02 = "次の証明書の失効確認用CRLが見つかりません";
    private static final String MSG_03 = "次の証明書とその失効確認用CRLに対する発行者CA証明書がともに見つかりません";
    private static final String MSG_04 = "鍵更新後の次の証明書がTrustAnchorとして指定されていません";
    private static final String MSG_05 = "鍵更新後のTrustAnchor証明書が見つかりません";
    private static final String MSG_06 = "TrustAnchor証明書の検証に失敗しました";
    private static final String MSG_07 = "TrustAnchor証明書のcRLDistributionPoints解析に失敗しました";
    private static final String MSG_08 = "TrustAnchor証明書のAuthorityKeyIdentifier/subjectKeyIdentifierの解析に失敗しました";

    /**
     * JDK provider named in Signature.getInstance when candidate issuers are tested against a CRL;
     * a CRL algorithm this provider lacks makes getInstance throw, and findIssuerCertCore wraps
     * that as ERRMSG_04.
     */
    private static final String PROVIDER_SUN_RSA_SIGN = "SunRsaSign";

    /**
     * Computed once in the constructor from the form and configuration; revocationCheck passes its
     * negation to the CRL manager as the "internal data only" switch.
     */
    private boolean m_fAllowedToUseExternalValidationData = false;
    /**
     * Set only when buildSignerCertPathWithLink detects a link-certificate environment; changes
     * trust-anchor selection, issuer selection, CRL-issuer handling and path-length trimming later
     * in the run.
     */
    private boolean m_fIsLinkedCert = false;
    /**
     * Placeholder until the constructor stores the caller's form, which has already passed
     * isSupportedCAdESForm.
     */
    private int m_nCAdESForm = 1;
    /**
     * The builder, validator and cert store stay null until
     * setupCertPathBuilderAndValidatorInstance runs, so every build or store lookup depends on
     * that call happening first.
     */
    private AdESCertPathBuilder m_oCertPathBuilder = null;
    private AdESCertPathValidator m_oCertPathValidator = null;
    private CertPathVerifyResult m_oCertPathVerifyResult = null;
    private CertStore m_oCertsCertStore = null;
    private CAdESConfiguration m_oConfig = null;
    /**
     * The result's validation date; used for signer and path validity and for CRLs of the signer
     * chain.
     */
    private Calendar m_oInvalidityDate = null;
    /**
     * The four link certificates are filled during buildSignerCertPathWithLink: OldWithOld and
     * NewWithNew from findOWOAndNWNCerts, OldWithNew and NewWithOld from findBothLinkCerts.
     */
    private X509Certificate m_oNewWithNewCert = null;
    private X509Certificate m_oNewWithOldCert = null;
    private X509Certificate m_oOldWithNewCert = null;
    private X509Certificate m_oOldWithOldCert = null;
    /**
     * The result's validation date for revocation information; used for CRL-issuer paths and
     * trust-anchor revocation.
     */
    private Calendar m_oRevocationDate = null;
    private X509Certificate m_oTargetCert = null;
    private ValidationData m_oValidationData = null;
    /**
     * Certificates and CRLs gathered from the validation data; handed to the CRL manager on every
     * revocation check.
     */
    private Vector<X509Certificate> m_vInternalCerts = null;
    private Vector<X509CRL> m_vInternalCrls = null;

    /**
     * Rejects bad input before any state is stored, so a thrown CAdESParameterException leaves no
     * partially initialised instance in use.
     */
    public CommonCertPathVerifier(int nForm, ValidationData oValidationData,
           CAdESConfiguration oConfig, CertPathVerifyResult oResult)
           throws CAdESParameterException {
        if (!CAdESUtil.isSupportedCAdESForm(nForm) || oValidationData == null
                || oConfig == null || oResult == null) {
            CAdESParameterException e =
                               new CAdESParameterException(ERRMSG_01);
            Logger log = CAdESLogManager.getLogger();
            log.log(Level.SEVERE, ERRMSG_01, e);
            throw e;
        }
        // Certificate index 0 of the result must already exist, because it becomes the target
        // (signer) certificate, and both dates are required for the two kinds of check.
        if (oResult.countAllCertificate() == 0
                || oResult.getValidationDate() == null
                || oResult.getValidationDateForRevocationInfo() == null) {
            CAdESParameterException e = new CAdESParameterException(ERRMSG_02);
            Logger log = CAdESLogManager.getLogger();
            log.log(Level.SEVERE, ERRMSG_02, e);
            throw e;
        }
        setCAdESForm(nForm);
        setConfig(oConfig);
        setInvalidityDate(oResult.getValidationDate());
        setRevocationDate(oResult.getValidationDateForRevocationInfo());
        setCertPathVerifyResult(oResult);
        setValidationData(oValidationData);
        setTargetCert(oResult.getCertificate(0));
        setInternalCerts(CertPathUtil.concatInternalCerts(oValidationData,
                                                                         true));
        setInternalCrls(CertPathUtil.concatInternalCRLs(oValidationData));

        // Forms below X-Long may always use external data, X-Long only when the configuration
        // allows it for ES-X, and any other form never does;
        // setupCertPathBuilderAndValidatorInstance repeats this rule for the builder.
        boolean fAllowedToUseExternalValidationData =
            CAdESUtil.isUnderCAdESXLong(nForm) ||
            (CAdESUtil.isCAdESXLong(nForm) &&
                 getConfig().isAllowedToUseExternalValidationDataOfESX());
        setAllowedToUseExternalValidationData(
                                      fAllowedToUseExternalValidationData);
    }

    /**
     * Returns true only when every stage passes; false means a failure reason has already been
     * stored on the result. AdES-level exceptions from any stage are logged and rethrown as
     * CAdESVerifyCertPathException.
     */
    public boolean verifySignerInfoCertificatePath() throws CAdESParameterException,
                    CAdESValidateException,
                    CAdESVerifyCertPathException,
                    CAdESCallingSequenceException,
                    CAdESCertPathException {
        try {
            // Clears link-certificate state so a repeated call does not inherit link certificates
            // or the linked flag from an earlier run.
            initMemberVariable();

            CertPathVerifyResultImpl oResult
                       = (CertPathVerifyResultImpl)getCertPathVerifyResult();
            int nForm = getCAdESForm();
            Calendar oInvalidityDate = getInvalidityDate();
            Calendar oRevocationDate = getRevocationDate();
            X509Certificate oSignerCert = getTargetCert();

            // The signer's own validity at the invalidity date is checked before any path
            // building, so an expired signer fails without touching the cert store.
            if (!verifySignerCertValidity(oSignerCert, oInvalidityDate)) {
                return false;
            }

            boolean fCRLVerify = getConfig().isCRLVerify();
            // Capacity 4 matches the four link certificates buildSignerCertPathWithLink may add.
            ArrayList<X509Certificate> vLinkCerts = new ArrayList<X509Certificate>(4);
            ArrayList<X509CRL> vCRLsForLinkCerts = new ArrayList<X509CRL>(4);
            PKIXCertPathBuilderResult oBuildResult = null;

            // Must precede every buildCertPath call; the builder, validator and cert store fields
            // are null until this runs.
            setupCertPathBuilderAndValidatorInstance();
            AdESCertPathBuilder oBuilder = getCertPathBuilder();

            // With CRL checking on, path building also handles key rollover and may fill the two
            // lists; with it off, a single plain build is done.
            if (fCRLVerify) {
                oBuildResult = buildSignerCertPathWithLink(oSignerCert,
                                oInvalidityDate, oRevocationDate, vLinkCerts,
                                vCRLsForLinkCerts);
            } else {
                loggingCRLVerifyOff();
                oBuildResult = buildCertPath(oBuilder, oSignerCert,
                                             oInvalidityDate, true);
            }
            // A null build result means buildCertPath or the link logic has already recorded the
            // failure reason.
            if (oBuildResult == null) {
                return false;
            }

            try {
                CertPath oCertPath = oBuildResult.getCertPath();
                X509Certificate oTACert =
                                oBuildResult.getTrustAnchor().getTrustedCert();
                // The chain is added to the result before any checks, so it is present even when a
                // later step fails.
                CertPathUtil.addCertChainToResult(oResult, oCertPath,
                                                               oTACert, true);

                // In a link environment the trust anchor that is checked is OldWithOld, when one
                // was found, rather than the anchor the builder returned.
                if (!isLinkedCert()) {
                    if (!verifyTrustAnchorCert(oTACert,
                                               oInvalidityDate, true)) {
                        return false;
                    }
                } else {
                    if ((getOldWithOldCert() != null) &&
                        (!verifyTrustAnchorCert(getOldWithOldCert(),
                                              oInvalidityDate, true))) {
                        return false;
                    }
                }

                AdESCertPathValidator oValidator = getCertPathValidator();
                // Validation runs with CRL checking disabled (false); revocation is handled
                // separately below, so the validator only checks signatures, validity and path
                // constraints.
                if (!verifyCertPathValidity(oValidator, oCertPath, false,
                                     oInvalidityDate, null, true)) {
                    return false;
                }

                // An empty path has no CA certificates, so the CA revocation stage is skipped and
                // only the trust anchor's revocation remains.
                if (oCertPath.getCertificates().size() != 0) {
                    Vector<X509Certificate> vCACerts
                          = CertPathUtil.convertCACertPath(oCertPath, oTACert);

                    // Without CRL checking, the path is rebuilt from the first certificate of the
                    // CA list at the invalidity date, then validated and the trust anchor checked
                    // at the revocation date; no CRL is fetched on this branch.
                    if (!fCRLVerify) {
                        PKIXCertPathBuilderResult oBuildResultTemp =
                               buildCertPath(oBuilder, vCACerts.get(0),
                                             oInvalidityDate, true);
                        if (oBuildResultTemp == null) {
                            return false;
                        }
                        if (!verifyCertPathValidity(oValidator,
                                               oBuildResultTemp.getCertPath(),
                                               false, oRevocationDate, null,
                                               true)) {
                            return false;
                        }
                        return verifyTrustAnchorCert(oTACert, oRevocationDate,
                                                     true);
                    }
                    // Checks revocation of the signer and its CAs, including the paths of every
                    // CRL issuer involved.
                    if (!verifySignatureCertificatePathRevocation(nForm,
                         oSignerCert, vCACerts, oInvalidityDate, oRevocationDate,
                                                         oResult)) {
                        return false;
                    }
                }
                // Trust-anchor revocation is the last step; it is only consulted when the anchor
                // carries a cRLDistributionPoints extension.
                return verifyTrustAnchorCertRevocation(oTACert, oRevocationDate,
                                                       true);
            } finally {
                // Runs on every exit from the inner block, so whatever link certificates and CRLs
                // were gathered reach the result even after a failure or exception.
                CertPathUtil.addAllCertsAndCrlsForOther(
                                       oResult, vLinkCerts, vCRLsForLinkCerts);
            }
        } catch (AdESException e) {
            // The cause is logged at WARNING, then the wrapper at SEVERE, before the wrapper is
            // thrown.
            Logger log = CAdESLogManager.getLogger();
            log.log(Level.WARNING, ERRMSG_10, e);
            CAdESVerifyCertPathException ee =
                 new CAdESVerifyCertPathException(ERRMSG_10);
            ee.initCause(e);
            log.log(Level.SEVERE, ERRMSG_10, ee);
            throw ee;
        }
    }

    /**
     * These link-certificate accessors reflect the most recent run; initMemberVariable clears them
     * at the start of each verifySignerInfoCertificatePath.
     */
    protected X509Certificate getNewWithNewCert() {
        return m_oNewWithNewCert;
    }

    protected X509Certificate getNewWithOldCert() {
        return m_oNewWithOldCert;
    }

    protected X509Certificate getOldWithNewCert() {
        return m_oOldWithNewCert;
    }

    protected X509Certificate getOldWithOldCert() {
        return m_oOldWithOldCert;
    }

    protected boolean isLinkedCert() {
        return m_fIsLinkedCert;
    }

    /**
     * Turns a builder exception into a recorded failure and a null return, so callers test for
     * null instead of catching. The reason code depends on whether the chain belongs to the signer
     * or to a CRL issuer.
     */
    private PKIXCertPathBuilderResult buildCertPath(AdESCertPathBuilder oBuilder,
                   X509Certificate oTargetCert, Calendar oValidationDate,
                  boolean fIsSignerCertChain) throws CAdESParameterException {
        try {
            // false is passed to buildCertChain unchanged for every caller; the validation date
            // controls which certificates the builder accepts.
            return oBuilder.buildCertChain(oTargetCert, false,
                                                        oValidationDate);
        } catch (AdESException e) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                String sErrMsg = "証明書検証に失敗(署名者証明書パスの構築に失敗しました)";
                if (!fIsSignerCertChain) {
                    sErrMsg = "証明書検証に失敗(CRL発行者のCA証明書パスの構築に失敗しました)";
                }
                Logger oLog = CAdESLogManager.getLogger();

                oLog.log(Level.FINER, sErrMsg, CoreUtil.createListForLog(
                          oTargetCert, LogDateFormat.getDateString(oValidationDate), e));
            }
            // The signer-chain and CRL-issuer-chain build failures get different reason codes,
            // chosen by fIsSignerCertChain.
            int nReason = -1;
            if (fIsSignerCertChain) {
                nReason = FailureReasons.REASON_CERTPATH_FAIL_BUILD;
            } else {
                nReason = FailureReasons.REASON_CERTPATH_FAIL_BUILD_CRL_ISSUER;
            }
            CoreUtil.setupFailure(getCertPathVerifyResult(), nReason);
            return null;
        }
    }

    /**
     * Builds the signer path and, when the certificate just below the self-signed or self-issued
     * top has CRLs whose issuers suggest a key rollover, records link certificates and rebuilds.
     * Returns null after recording a failure. Throws on indirect CRLs or a non-self-signed CRL
     * issuer. vLinkCerts and vCRLsForLinkCerts are output lists the caller passes on to the
     * result.
     */
    private PKIXCertPathBuilderResult buildSignerCertPathWithLink(
                     X509Certificate oSignerCert, Calendar oInvalidityDate,
                  Calendar oRevocationDate, ArrayList<X509Certificate> vLinkCerts,
                     ArrayList<X509CRL> vCRLsForLinkCerts)
                 throws CAdESParameterException, CAdESVerifyCertPathException,
                        AdESParameterException {
        CertPathVerifyResultImpl oResult
                        = (CertPathVerifyResultImpl)getCertPathVerifyResult();
        AdESCertPathBuilder oBuilder = getCertPathBuilder();

        PKIXCertPathBuilderResult oBuildResult = buildCertPath(oBuilder,
                               oSignerCert, oInvalidityDate, true);
        if (oBuildResult == null) {
            return null;
        }
        CertPath oCertPath = oBuildResult.getCertPath();
        X509Certificate oTACert = oBuildResult.getTrustAnchor().getTrustedCert();

        // An empty path has no CA below the anchor, so there is nothing to examine for rollover.
        if (oCertPath.getCertificates().size() == 0) {
            return oBuildResult;
        }
        // The certificate just below the self-signed or self-issued top of the path, and its
        // issuer found in the cert store, drive all later rollover decisions.
        X509Certificate oUnderSSCert = CertPathUtil.findCertUnderSelfSignSelfIssue(oCertPath);
        X509Certificate oSSCert =
               CertPathUtil.findIssuerCert(getCertsCertStore(), oUnderSSCert, null, false);

        // The CRL at the invalidity date uses the form-dependent mode of findCRLOfSignerCert; the
        // CRL at the revocation date always uses mode REVOCATION_CHECK_MODE_GENERAL.
        RevocationResult oRResultInv = findCRLOfSignerCert(getCAdESForm(), oInvalidityDate, oUnderSSCert);
        RevocationResult oRResultRev = findCRLForCert(oUnderSSCert, oRevocationDate);
        X509CRL oCRLAtInv = oRResultInv.getCRL();
        X509CRL oCRLAtRev = oRResultRev.getCRL();
        // At least one of the two CRLs must exist; with neither, the chain is recorded with the
        // signer-chain "no CRL" reason and the build is abandoned.
        if (oCRLAtInv == null && oCRLAtRev == null) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                String sErr = "証明書検証に失敗(署名者証明書パスの失効確認に必要なCRLが有りません)";
                Logger oLog = CAdESLogManager.getLogger();

                oLog.log(Level.FINER, sErr,
                         (new StringBuilder()).append(MSG_02).append(
                         CertPathUtil.concatIssuerSerial(oUnderSSCert)).toString());
            }
            int nReason = FailureReasons.REASON_CERTPATH_NO_CRL;
            CoreUtil.setupFailure(oResult, FailureReasons.REASON_CERTPATH_NO_CRL);
            CertPathUtil.addCertChainToResult(oResult, oCertPath, oTACert, true);

            CertPathUtil.addCrlToResult(oResult, oCRLAtInv, true);
            CertPathUtil.addCrlToResult(oResult, oCRLAtRev, true);
            return null;
        }

        X509Certificate oIssuerOfCRLAtInv = null;
        if (oCRLAtInv != null) {
            // Each CRL's issuer is looked up with validity at the same date as its CRL.
            oIssuerOfCRLAtInv = findIssuerCertCore(oCRLAtInv, oInvalidityDate);
        }

        X509Certificate oIssuerOfCRLAtRev = null;
        if (oCRLAtRev != null) {
            oIssuerOfCRLAtRev = findIssuerCertCore(oCRLAtRev, oRevocationDate);
        }

        // Fails only when no issuer was found for the certificate nor for either CRL; one found
        // issuer is enough to continue.
        if (oSSCert == null && oIssuerOfCRLAtInv == null
                             && oIssuerOfCRLAtRev == null) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                String sErr = "証明書検証に失敗(署名者証明書パスの構築に失敗しました)";
                Logger oLog = CAdESLogManager.getLogger();

                oLog.log(Level.FINER, sErr,
                         (new StringBuilder()).append(MSG_03).append(
                         CertPathUtil.concatIssuerSerial(oSignerCert)).toString());
            }
            int nReason = FailureReasons.REASON_CERTPATH_FAIL_BUILD;
            CoreUtil.setupFailure(oResult, FailureReasons.REASON_CERTPATH_FAIL_BUILD);

            CertPathUtil.addCertChainToResult(oResult, oCertPath, oTACert, true);

            CertPathUtil.addCrlToResult(oResult, oCRLAtInv, true);
            CertPathUtil.addCrlToResult(oResult, oCRLAtRev, true);
            return null;
        }

        // Indirect CRLs are unsupported, so this throws rather than returning false.
        if (((oCRLAtInv != null && CertPathUtil.isIndirectCRL(oCRLAtInv)) ||
                (oCRLAtRev != null && CertPathUtil.isIndirectCRL(oCRLAtRev)))) {
            CAdESVerifyCertPathException e =
                new CAdESVerifyCertPathException(ERRMSG_08);
            Logger log = CAdESLogManager.getLogger();
            log.log(Level.SEVERE, ERRMSG_08, e);
            throw e;
        }

        // A CRL issuer that is neither self-signed nor self-issued would need its own longer
        // chain; this throws with the "path too long" message instead of building one.
        if (((oIssuerOfCRLAtInv != null &&
                !isSelfSignOrSelfIssue(oIssuerOfCRLAtInv)) ||
             (oIssuerOfCRLAtRev != null &&
                    !isSelfSignOrSelfIssue(oIssuerOfCRLAtRev)))) {
            String errMsg = "CRL発行者CA証明書の証明書パスが長すぎます";
            CAdESVerifyCertPathException e = new CAdESVerifyCertPathException(errMsg);
            CAdESLogManager.getLogger().log(Level.SEVERE, errMsg);
            throw e;
        }

        // The trust-anchor certificates from the external data are used to decide whether the
        // issuer relationships form a link-certificate environment.
        ArrayList<? extends Certificate> vTACerts =
             getValidationData().getDataOfExternal().getDataOfTA().getAllCerts();
        if ((oIssuerOfCRLAtInv != null &&
                  CertPathUtil.isLinkCertEnv(vTACerts, oSSCert,
                          oUnderSSCert, oIssuerOfCRLAtInv, oCRLAtInv)) ||
           (oIssuerOfCRLAtRev != null &&
                  CertPathUtil.isLinkCertEnv(vTACerts, oSSCert,
                           oUnderSSCert, oIssuerOfCRLAtRev, oCRLAtRev))) {
            // From here the linked flag stays set for the rest of the run, even if a later step
            // below returns null.
            setIsLinkedCert(true);

            ArrayList<X509Certificate> vOWOandNWN =
                   findOWOAndNWNCerts(oSignerCert,
                           oSSCert, oIssuerOfCRLAtInv, oIssuerOfCRLAtRev);
            // A null list means findOWOAndNWNCerts already recorded the failure; every candidate
            // certificate and CRL is added to the result.
            if (vOWOandNWN == null) {
                CertPathUtil.addCertChainToResult(oResult, oCertPath,
                                                            oTACert, true);
                CertPathUtil.addCrlToResult(oResult, oCRLAtInv, true);
                CertPathUtil.addCrlToResult(oResult, oCRLAtRev, true);
                CertPathUtil.addCertToResult(oResult, oSSCert, true);
                CertPathUtil.addCertToResult(oResult, oIssuerOfCRLAtInv, true);
                CertPathUtil.addCertToResult(oResult, oIssuerOfCRLAtRev, true);
                return null;
            }

            // Index 0 is stored as OldWithOld and index 1 as NewWithNew.
            X509Certificate oOWOOpt = vOWOandNWN.get(0);
            X509Certificate oNWN = vOWOandNWN.get(1);
            setOldWithOldCert(oOWOOpt);
            setNewWithNewCert(oNWN);

            // Both dates are passed so the search can consider link certificates for either date;
            // index 0 becomes OldWithNew and index 1 NewWithOld.
            ArrayList<X509Certificate> vOWNandNWO =
              CertPathUtil.findBothLinkCerts(getCertsCertStore(), oOWOOpt,
                                    oNWN, new Calendar[] {oInvalidityDate,
                                                         oRevocationDate});
            X509Certificate oOWN = vOWNandNWO.get(0);
            X509Certificate oNWOOpt = vOWNandNWO.get(1);

            // With neither cross certificate found, the path is rebuilt with oSSCert as the only
            // anchor, and only when it is in the trust-anchor folder; otherwise the first build
            // result is returned.
            if (oOWN == null && oNWOOpt == null) {
                if (CertPathUtil.isCertIncludedInDir(oSSCert,
                        getValidationData().getDataOfExternal().getDataOfTA())) {
                    ArrayList<X509Certificate> vNewTA = new ArrayList<X509Certificate>(1);
                    vNewTA.add(oSSCert);
                    oBuilder.setTrustAnchorCerts(vNewTA);

                    oBuildResult = buildCertPath(oBuilder, oSignerCert,
                                   oInvalidityDate, true);
                    // The full anchor set is restored because the same builder instance is used
                    // for every later build in this run.
                    oBuilder.setTrustAnchorCerts((List<X509Certificate>)
                                getValidationData().getDataOfExternal().getDataOfTA().getAllCerts());
                }
                return oBuildResult;
            }
            setOldWithNewCert(oOWN);
            setNewWithOldCert(oNWOOpt);


            // Each link certificate is checked at both dates. One that fails is set to null and
            // its CRLs are discarded, but verification continues with the rest.
            ArrayList<X509CRL> vCRLForOWOs = null;
            if (oOWOOpt != null) {
                vCRLForOWOs = new ArrayList<X509CRL>(2);
                if (!findCRLsAndVerifyRevocation(oOWOOpt, oInvalidityDate,
                                           oRevocationDate, vCRLForOWOs)) {
                    oOWOOpt = null;
                    vCRLForOWOs.clear();
                }
            }

            ArrayList<X509CRL> vCRLForNWNs = null;
            if (oNWN != null) {
                vCRLForNWNs = new ArrayList<X509CRL>(2);
                if (!findCRLsAndVerifyRevocation(oNWN, oInvalidityDate,
                                           oRevocationDate, vCRLForNWNs)) {
                    oNWN = null;
                    vCRLForNWNs.clear();
                }
            }

            ArrayList<X509CRL> vCRLForOWNs = null;
            if (oOWN != null) {
                vCRLForOWNs = new ArrayList<X509CRL>(2);
                if (!findCRLsAndVerifyRevocation(oOWN, oInvalidityDate,
                                           oRevocationDate, vCRLForOWNs)) {
                    oOWN = null;
                    vCRLForOWNs.clear();
                }
            }

            ArrayList<X509CRL> vCRLForNWOs = null;
            if (oNWOOpt != null) {
                vCRLForNWOs = new ArrayList<X509CRL>(2);
                if (!findCRLsAndVerifyRevocation(oNWOOpt, oInvalidityDate,
                                           oRevocationDate, vCRLForNWOs)) {
                        oNWOOpt = null;
                        vCRLForNWOs.clear();
                }
            }

            // Fixed order NewWithNew, OldWithOld, OldWithNew, NewWithOld; entries dropped above
            // are added as null.
            vLinkCerts.add(oNWN);
            vLinkCerts.add(oOWOOpt);
            vLinkCerts.add(oOWN);
            vLinkCerts.add(oNWOOpt);
            if (vCRLForOWOs != null) {
                vCRLsForLinkCerts.addAll(vCRLForOWOs);
            }
            if (vCRLForNWNs != null) {
                vCRLsForLinkCerts.addAll(vCRLForNWNs);
            }
            if (vCRLForOWNs != null) {
                vCRLsForLinkCerts.addAll(vCRLForOWNs);
            }
            if (vCRLForNWOs != null) {
                vCRLsForLinkCerts.addAll(vCRLForNWOs);
            }

            // The signer path is built again and this result replaces the first one returned to
            // the caller.
            oBuildResult = buildCertPath(oBuilder, oSignerCert,
                        oInvalidityDate, true);
        } else {
            // Outside a link environment, a certificate returned here is treated as another trust
            // anchor, which requires oSSCert to be known.
            X509Certificate oOtherTA =
                   CertPathUtil.selectDifferentOneFromXYZ(oTACert, oSSCert,
                                       oIssuerOfCRLAtInv, oIssuerOfCRLAtRev);
            if (oOtherTA != null) {
                // Without the issuer certificate of oUnderSSCert, the second anchor cannot be tied
                // to the path, so the run fails with MSG_05 after recording what was found.
                if (oSSCert == null) {
                    if (CoreUtil.IS_LOGGABLE_FINER) {
                        String sErr = "証明書検証に失敗(署名者証明書パスの構築に失敗しました)";
                        CAdESLogManager.getLogger()
                             .log(Level.FINER, sErr, MSG_05);
                    }
                    int nReason = FailureReasons.REASON_CERTPATH_FAIL_BUILD;
                    CoreUtil.setupFailure(getCertPathVerifyResult(), FailureReasons.REASON_CERTPATH_FAIL_BUILD);

                    CertPathUtil.addCertChainToResult(oResult, oCertPath, oTACert, true);
                    CertPathUtil.addCertToResult(oResult, oSSCert, true);
                    CertPathUtil.addCrlToResult(oResult, oCRLAtInv, true);
                    CertPathUtil.addCrlToResult(oResult, oCRLAtRev, true);
                    return null;
                }

                // Both certificates are reported as link certificates and the signer path is
                // rebuilt.
                vLinkCerts.add(oSSCert);
                vLinkCerts.add(oOtherTA);
                oBuildResult = buildCertPath(oBuilder, oSignerCert,
                        oInvalidityDate, true);
            }
        }
        return oBuildResult;
    }

    /**
     * Null entries are skipped; the first indirect CRL found stops the scan and causes a throw.
     */
    private void checkNotIndirectCRLs(Vector<CRL> oCRLList)
                  throws CAdESVerifyCertPathException {
        boolean fIsIndirectCRL = false;
        int nCRLSize = AdESUtil.getCollectionSize(oCRLList);
        X509CRL oCrl = null;
        for (int i = 0; i < nCRLSize; i++) {
            oCrl = (X509CRL)oCRLList.get(i);
            if (oCrl != null && CertPathUtil.isIndirectCRL(oCrl)) {
                fIsIndirectCRL = true;
                break;
            }
        }

        if (fIsIndirectCRL) {
            CAdESVerifyCertPathException e =
                new CAdESVerifyCertPathException(ERRMSG_08);
            Logger log = CAdESLogManager.getLogger();
            log.log(Level.SEVERE, ERRMSG_08, e);
            throw e;
        }
    }

    /**
     * Returns true when the certificate is in the trust-anchor folder of the external data;
     * otherwise records the NewWithNew-missing reason and returns false.
     */
    private boolean checkTACertIncludeTAFolders(X509Certificate oTA)
            throws CAdESVerifyCertPathException, CAdESParameterException {
        if (CertPathUtil.isCertIncludedInDir(oTA,
                        getValidationData().getDataOfExternal().getDataOfTA())) {
            return true;
        }

        if (CoreUtil.IS_LOGGABLE_FINER) {
            String sErr = "証明書検証に失敗(検証に必要なNewWithNew証明書がTrustAnchorフォルダに存在しません)";
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.FINER, sErr,
                     (new StringBuilder()).append(
                             MSG_04).append(
                             CertPathUtil.concatIssuerSerial(oTA)).toString());
        }
        int nReason = FailureReasons.REASON_CERTPATH_NO_NEWWITHNEW_IN_TRUSTED_DIR;
        CoreUtil.setupFailure(getCertPathVerifyResult(), FailureReasons.REASON_CERTPATH_NO_NEWWITHNEW_IN_TRUSTED_DIR);
        return false;
    }

    /**
     * Appends any CRL found to vOutCRLs even when the certificate is revoked, and returns true
     * only for status STATUS_SUCCESS. Mode REVOCATION_CHECK_MODE_ADES_OVER_EST is used only when the caller allows it and the form is not ES;
     * otherwise mode REVOCATION_CHECK_MODE_GENERAL.
     */
    private boolean findCRLAndVerifyRevocation(X509Certificate oCert,
            Calendar oDate, ArrayList<X509CRL> vOutCRLs,
            boolean fAllowDateOverCRLThisUpdate)
                throws CAdESVerifyCertPathException {
        X509CRL oCRLInv = null;

        int nRevocationCheckMode = CRLManager.REVOCATION_CHECK_MODE_ADES_OVER_EST;
        if (!fAllowDateOverCRLThisUpdate ||
                CAdESUtil.isES(getCAdESForm())) {
            nRevocationCheckMode = CRLManager.REVOCATION_CHECK_MODE_GENERAL;
        }
        RevocationResult oRResult = revocationCheck(oCert, oDate,
                                           nRevocationCheckMode);
        oCRLInv = oRResult.getCRL();
        if (oCRLInv != null) {
            vOutCRLs.add(oCRLInv);
        }
        if (oRResult.getStatus() == RevocationResult.STATUS_SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Always uses revocation-check mode REVOCATION_CHECK_MODE_GENERAL.
     */
    private RevocationResult findCRLForCert(X509Certificate oCert,
                    Calendar oDate) throws CAdESVerifyCertPathException {
        return revocationCheck(oCert, oDate, CRLManager.REVOCATION_CHECK_MODE_GENERAL);
    }

    /**
     * Non-ES forms look up the signer's CRL in mode REVOCATION_CHECK_MODE_ADES_OVER_EST; ES uses mode REVOCATION_CHECK_MODE_GENERAL through findCRLForCert.
     */
    private RevocationResult findCRLOfSignerCert(int nCAdESForm,
            Calendar oInvalidityDate, X509Certificate oSignerCert)
            throws CAdESVerifyCertPathException {
        if (!CAdESUtil.isES(nCAdESForm)) {
            return revocationCheck(oSignerCert, oInvalidityDate, CRLManager.REVOCATION_CHECK_MODE_ADES_OVER_EST);
        }
        return findCRLForCert(oSignerCert, oInvalidityDate);
    }

    /**
     * Both checks always run, with no short-circuit, so vOutCRLs collects the CRLs for both dates
     * even when the first check fails. Only the invalidity-date check may use mode REVOCATION_CHECK_MODE_ADES_OVER_EST.
     */
    private boolean findCRLsAndVerifyRevocation(X509Certificate oCert, Calendar oInvalidationDate,
            Calendar oRevocationDate, ArrayList<X509CRL> vOutCRLs) throws CAdESVerifyCertPathException {
        boolean fResult = true;
        if (!findCRLAndVerifyRevocation(oCert, oInvalidationDate,
                                                       vOutCRLs, true)) {
            fResult = false;
        }
        if (!findCRLAndVerifyRevocation(oCert, oRevocationDate,
                                                      vOutCRLs, false)) {
            fResult = false;
        }
        return fResult;
    }

    /**
     * Same lookup as findIssuerCertCore, but a missing issuer is also recorded on the result with
     * the CRL-issuer build-failure reason.
     */
    private X509Certificate findIssuerCert(X509CRL oCRL,
             Calendar oValidDate)
             throws CAdESVerifyCertPathException, CAdESParameterException {
        X509Certificate oCert = findIssuerCertCore(oCRL, oValidDate);
        if (oCert == null) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                Logger oLog = CAdESLogManager.getLogger();
                oLog.log(Level.FINER, "証明書検証に失敗(CRL発行者のCA証明書パスの構築に失敗しました)",
                         CoreUtil.createListForLog(
                           oCRL, LogDateFormat.getDateString(oValidDate)));
            }
            CoreUtil.setupFailure(getCertPathVerifyResult(), FailureReasons.REASON_CERTPATH_FAIL_BUILD_CRL_ISSUER);
        }
        return oCert;
    }

    /**
     * Any exception from building the selector, testing signatures or querying the store is
     * wrapped as ERRMSG_04; a null return means no candidate verified the CRL.
     */
    private X509Certificate findIssuerCertCore(X509CRL oCRL,
            Calendar oValidDate) throws CAdESVerifyCertPathException  {
        try  {
            X509CertSelector oSelector =
                       setupX509CertSelectorForFindIssuerCert(oCRL, oValidDate);
            return selectCertForFindIssuerCert(oCRL, oSelector);
        } catch (Exception e) {
            Logger log = CAdESLogManager.getLogger();
            log.log(Level.WARNING, ERRMSG_04, e);
            CAdESVerifyCertPathException ee =
                   new CAdESVerifyCertPathException(ERRMSG_04);
            ee.initCause(e);
            log.log(Level.SEVERE, ERRMSG_04, ee);
            throw ee;
        }
    }

    /**
     * An empty list from CertPathUtil becomes a recorded failure and a null return, so callers
     * only test for null.
     */
    private ArrayList<X509Certificate> findOWOAndNWNCerts(
                      X509Certificate oSignerCert,
                                                 X509Certificate oSSCert,
                   X509Certificate oIssuerOfCRLAtInv,
                  X509Certificate oIssuerOfCRLAtRev)
                      throws CAdESVerifyCertPathException,
                             CAdESParameterException {
        ArrayList<X509Certificate> vOWOandNWN
               = CertPathUtil.findOWOAndNWNCerts(oSignerCert, oSSCert,
                       oIssuerOfCRLAtInv, oIssuerOfCRLAtRev);
        if (vOWOandNWN.isEmpty()) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                String sErr = "証明書検証に失敗(検証に必要なNewWithNew証明書がTrustAnchorフォルダに存在しません)";
                Logger oLog = CAdESLogManager.getLogger();

                oLog.log(Level.FINER, sErr, MSG_04);
            }
            int nReason = FailureReasons.REASON_CERTPATH_NO_NEWWITHNEW_IN_TRUSTED_DIR;
            CoreUtil.setupFailure(getCertPathVerifyResult(), FailureReasons.REASON_CERTPATH_NO_NEWWITHNEW_IN_TRUSTED_DIR);
            return null;
        }
        return vOWOandNWN;
    }

    private int getCAdESForm() {
        return m_nCAdESForm;
    }

    private AdESCertPathBuilder getCertPathBuilder() {
        return m_oCertPathBuilder;
    }

    private AdESCertPathValidator getCertPathValidator() {
        return m_oCertPathValidator;
    }

    private CertPathVerifyResult getCertPathVerifyResult() {
        return m_oCertPathVerifyResult;
    }

    private CertStore getCertsCertStore() {
        return m_oCertsCertStore;
    }

    private CAdESConfiguration getConfig() {
        return m_oConfig;
    }

    private Vector<X509Certificate> getInternalCerts() {
        return m_vInternalCerts;
    }

    private Vector<X509CRL> getInternalCrls() {
        return m_vInternalCrls;
    }

    private Calendar getInvalidityDate() {
        return m_oInvalidityDate;
    }

    private Calendar getRevocationDate() {
        return m_oRevocationDate;
    }

    private X509Certificate getTargetCert() {
        return m_oTargetCert;
    }

    private ValidationData getValidationData() {
        return m_oValidationData;
    }

    /**
     * Clears only the link state; the builder, validator and store are replaced later by
     * setupCertPathBuilderAndValidatorInstance.
     */
    private void initMemberVariable() {
        setIsLinkedCert(false);
        setNewWithNewCert(null);
        setNewWithOldCert(null);
        setOldWithNewCert(null);
        setOldWithOldCert(null);
    }

    private boolean isAllowedToUseExternalValidationData() {
        return m_fAllowedToUseExternalValidationData;
    }

    /**
     * Decides self-signedness by key identifiers. When both the authority and subject key
     * identifiers are present, their encodings are compared. When either is missing, it falls back
     * to comparing encoded subject and issuer names. For example, a certificate with a subject key
     * identifier but no authority key identifier is judged by its names.
     */
    private boolean isSelfSignLocal(X509Certificate oCert)
            throws CAdESVerifyCertPathException {
        try {
            ASN1BERDecoder oDec = new ASN1BERDecoder();
            ASN1BEREncoder oEnc = new ASN1BEREncoder();

            byte[] bKIOfAKI = null;
            byte[] bAuthKeyId =
                    AdESUtil.getX509ExtentionOctetStringV(
                           oCert, "2.5.29.35");
            if (bAuthKeyId != null) {
                X509AuthorityKeyIdentifier oAuthKeyId =
                         new X509AuthorityKeyIdentifier(bAuthKeyId, oDec);
                X509KeyIdentifier oKeyId = oAuthKeyId.getKeyIdentifier();
                if (oKeyId != null) {
                    // The key identifier is re-encoded so both sides are compared as the same DER
                    // structure.
                    bKIOfAKI = oKeyId.encode(oEnc);
                }
            }

            byte[] bKIOfSKI = null;
            byte[] bSubKeyId =
                 AdESUtil.getX509ExtentionOctetStringV(
                            oCert, "2.5.29.14");
            if (bSubKeyId != null){
                X509SubjectKeyIdentifier oSubKeyId =
                         new X509SubjectKeyIdentifier(bSubKeyId, oDec);
                bKIOfSKI = oSubKeyId.encode(oEnc);
            }

            boolean fResult = false;
            if (bKIOfAKI == null || bKIOfSKI == null) {
                byte[] bSubject = oCert.getSubjectX500Principal().getEncoded();
                byte[] bIssuer = oCert.getIssuerX500Principal().getEncoded();

                if (AdESUtil.compare(bSubject, bIssuer)) {
                    fResult = true;
                }
            } else {
                if (AdESUtil.compare(bKIOfAKI, bKIOfSKI)) {
                    fResult = true;
                }
            }
            return fResult;
        } catch (Exception e) {
            Logger log = CAdESLogManager.getLogger();
            log.log(Level.WARNING, MSG_08, e);
            CAdESVerifyCertPathException ee =
                    new CAdESVerifyCertPathException(MSG_08);
            ee.initCause(e);
            log.log(Level.SEVERE, MSG_08, ee);
            throw ee;
        }
    }

    /**
     * A null certificate yields false rather than an exception.
     */
    private boolean isSelfSignOrSelfIssue(X509Certificate oCert)
            throws CAdESVerifyCertPathException {
        if (oCert != null && (CoreUtil.isSelfSign(oCert) ||
                    CoreUtil.isSelfIssued(oCert))) {
            return true;
        }
        return false;
    }

    /**
     * Logged only when INFO is enabled for the CAdES logger.
     */
    private void loggingCRLVerifyOff() {
        Logger oLog = CAdESLogManager.getLogger();
        if (oLog.isLoggable(Level.INFO)) {
            oLog.log(Level.INFO, MSG_01);
        }
    }

    /**
     * Every CRL lookup goes through the ES CRL manager from the external data, passing the
     * internal certificates and CRLs. External sources are excluded when
     * isAllowedToUseExternalValidationData is false. Manager failures are wrapped as ERRMSG_11.
     */
    private RevocationResult revocationCheck(X509Certificate oCert,
                Calendar oDate, int nRevocationCheckMode)
                        throws CAdESVerifyCertPathException {
        Vector<X509Certificate> vTempCerts = getInternalCerts();
        Vector<X509CRL> vTempCrls = getInternalCrls();
        boolean fUseTempValidationDataOnly =
                     !isAllowedToUseExternalValidationData();

        CRLManager oCRLMngForES =
         getValidationData().getDataOfExternal().getCRLManagerOfES();
        RevocationResult oRResult = null;
        try {
           oRResult = oCRLMngForES.revocationCheck(oCert,
                  CRLManager.NUM_REGISTRATIONUPDATE, vTempCerts, vTempCrls, oDate,
                  nRevocationCheckMode, fUseTempValidationDataOnly);
        } catch (CRLManagerException e) {
            Logger log = CAdESLogManager.getLogger();
            log.log(Level.WARNING, ERRMSG_11, e);
            CAdESVerifyCertPathException ee =
                    new CAdESVerifyCertPathException(ERRMSG_11);
            ee.initCause(e);
            log.log(Level.SEVERE, ERRMSG_11, ee);
            throw ee;
        }
        return oRResult;
    }

    /**
     * Picks the CRL issuer among cert-store matches whose public key verifies the CRL signature. A
     * certificate already in the result wins at once. Otherwise a self-signed one wins, outside a
     * link environment only. Next comes the one with the latest notBefore earlier than thisUpdate,
     * then the one with the earliest notBefore at or after thisUpdate. Returns null if none
     * verifies.
     */
    private X509Certificate selectCertForFindIssuerCert(X509CRL oCRL,
              X509CertSelector oSelector) throws CRLException,
              CertStoreException, NoSuchAlgorithmException,
              NoSuchProviderException, InvalidKeyException,
              SignatureException, CAdESVerifyCertPathException,
              CAdESParameterException {
        X509Certificate oCertTempSub = null;
        X509Certificate oCertTempSubWarn = null;
        X509Certificate oResultCert = null;
        X509Certificate oResultCertSelfSign = null;

        // The signed bytes and signature value are read once and reused for every candidate.
        byte[] bTBSCertList = oCRL.getTBSCertList();
        byte[] bSignature = oCRL.getSignature();

        Signature sig = Signature.getInstance(oCRL.getSigAlgName(),
                                              PROVIDER_SUN_RSA_SIGN);
        Collection oCerts = getCertsCertStore().getCertificates(oSelector);
        if (oCerts != null) {
            int nCertSize = oCerts.size();
            Iterator it = oCerts.iterator();
            X509Certificate oCertTemp = null;

            // Snapshot of the certificates already in the result; a verifying candidate among them
            // is taken as the issuer with no further ranking.
            CertPathVerifyResult oSVR = getCertPathVerifyResult();
            int nResultCertSize = oSVR.countAllCertificate();
            ArrayList<X509Certificate> vExistCerts =
                    new ArrayList<X509Certificate>(nResultCertSize);
            for (int i = 0; i < nResultCertSize; i++) {
                vExistCerts.add(oSVR.getCertificate(i));
            }

            // Loops for the collection's size, advancing the iterator each time.
            for (int i = 0; i < nCertSize; i++) {
                oCertTemp = (X509Certificate)it.next();
                boolean fVerify = false;
                try {
                    sig.initVerify(oCertTemp.getPublicKey());
                    sig.update(bTBSCertList);
                    fVerify = sig.verify(bSignature);
                } catch (Throwable e) {
                    // CRL署名を検証できない証明書は候補としない
                }
                if (fVerify) {
                    if (vExistCerts.contains(oCertTemp)) {
                        oResultCert = oCertTemp;
                        break;
                    }
                    // Self-signed candidates are ignored in a link environment; if several
                    // qualify, the last one seen is kept.
                    if (!isLinkedCert() && CoreUtil.isSelfSign(oCertTemp)) {
                        oResultCertSelfSign = oCertTemp;
                    }
                    // Candidates issued before thisUpdate keep the newest. For example, with
                    // notBefore values 7 and 3 days before thisUpdate, the one 3 days before wins.
                    if (oCertTemp.getNotBefore().before(oCRL.getThisUpdate())) {
                        if (oCertTempSub == null) {
                            oCertTempSub = oCertTemp;
                        } else if (oCertTempSub.getNotBefore().before(
                                                 oCertTemp.getNotBefore())) {
                            oCertTempSub = oCertTemp;
                        }
                    } else {
                        // Candidates issued at or after thisUpdate keep the earliest, as a
                        // fallback used only when no earlier one exists.
                        if (oCertTempSubWarn == null) {
                            oCertTempSubWarn = oCertTemp;
                        } else if (
                                oCertTemp.getNotBefore().before(oCertTempSubWarn.getNotBefore())) {
                            oCertTempSubWarn = oCertTemp;
                        }
                    }
                }
            }

        }
        // Precedence: certificate already in the result, then self-signed, then issued before
        // thisUpdate, then issued after; with none, the result stays null.
        if (oResultCert == null) {
            if (oResultCertSelfSign != null) {
                oResultCert = oResultCertSelfSign;
            } else {
                if (oCertTempSub != null) {
                    oResultCert = oCertTempSub;
                } else if (oCertTempSubWarn != null) {
                    oResultCert = oCertTempSubWarn;
                }
            }
        }
        return oResultCert;
    }

    private void setAllowedToUseExternalValidationData(boolean fAllowed) {
        m_fAllowedToUseExternalValidationData = fAllowed;
    }

    private void setCAdESForm(int nForm) {
        m_nCAdESForm =  nForm;
    }

    private void setCertPathBuilder(AdESCertPathBuilder certPathBuilder) {
        m_oCertPathBuilder = certPathBuilder;
    }

    private void setCertPathValidator(AdESCertPathValidator certPathValidator) {
        m_oCertPathValidator = certPathValidator;
    }

    private void setCertPathVerifyResult(CertPathVerifyResult signatureVerifyResult) {
        m_oCertPathVerifyResult = signatureVerifyResult;
    }

    private void setCertsCertStore(CertStore oCertStore) {
        m_oCertsCertStore = oCertStore;
    }

    private void setConfig(CAdESConfiguration config) {
        m_oConfig = config;
    }

    private void setInternalCerts(Vector<X509Certificate> vCerts) {
        m_vInternalCerts = vCerts;
    }

    private void setInternalCrls(Vector<X509CRL> vCrls) {
        m_vInternalCrls = vCrls;
    }

    private void setInvalidityDate(Calendar oDate) {
        m_oInvalidityDate = oDate;
    }

    private void setIsLinkedCert(boolean fIsLinkedCert) {
        m_fIsLinkedCert = fIsLinkedCert;
    }

    private void setNewWithNewCert(X509Certificate oCert) {
        m_oNewWithNewCert = oCert;
    }

    private void setNewWithOldCert(X509Certificate oCert) {
        m_oNewWithOldCert = oCert;
    }

    private void setOldWithNewCert(X509Certificate oCert) {
        m_oOldWithNewCert = oCert;
    }

    private void setOldWithOldCert(X509Certificate oCert) {
        m_oOldWithOldCert = oCert;
    }

    private void setRevocationDate(Calendar oDate) {
        m_oRevocationDate = oDate;
    }

    private void setTargetCert(X509Certificate oCert) {
        m_oTargetCert = oCert;
    }

    /**
     * Creates the builder, validator and cert store from the validation data. The builder receives
     * the same external-data flag the constructor computed, so both follow one rule.
     */
    private void setupCertPathBuilderAndValidatorInstance()
            throws CAdESParameterException, CAdESVerifyCertPathException {
        CAdESCertPathFactory oFactory =
            new CAdESCertPathFactory(getValidationData());
        oFactory.generateCertPathBuilderInstance();
        oFactory.generateCertPathValidatorInstance();

        setCertPathBuilder(oFactory.getCertPathBuilder());
        setCertsCertStore(oFactory.getCertsCertStore());
        setCertPathValidator(oFactory.getCertPathValidator());

        int nCAdESForm = getCAdESForm();
        boolean fAllowedToUseExternalValidationData =
            CAdESUtil.isUnderCAdESXLong(nCAdESForm) ||
            (CAdESUtil.isCAdESXLong(nCAdESForm) &&
                 getConfig().isAllowedToUseExternalValidationDataOfESX());
        oFactory.getCertPathBuilder().
             setAllowedToUseExternalValidationData(
                                      fAllowedToUseExternalValidationData);
    }

    /**
     * Records a "revoked" reason, choosing the signer-chain or CRL-issuer code. The revocation
     * date is placed in a UTC calendar only for the log message; the result's revocation date must
     * be set when this is called.
     */
    private void setupFailureOnCRL(X509Certificate oCert,
             RevocationResult oRResult, Calendar oVerifyDate,
             boolean fIsSignerCertChain) throws CAdESParameterException {
        Calendar oRevocationCal =
                Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        oRevocationCal.setTime(oRResult.getRevocationDate());

        if (CoreUtil.IS_LOGGABLE_FINER) {
            Logger oLog = CAdESLogManager.getLogger();

            String sErr  = null;
            if (fIsSignerCertChain) {
                sErr = "証明書検証に失敗(署名者証明書パスが失効しています)";
            } else {
                sErr = "証明書検証に失敗(CRL発行者のCA証明書パスが失効しています)";
            }
            oLog.log(Level.FINER, sErr, CoreUtil.createListForLog(
                                  oRResult.getCRL(), oCert,
                          LogDateFormat.getDateString(oRevocationCal),
                                    LogDateFormat.getDateString(oVerifyDate)));
        }

        int nReason = -1;
        if (fIsSignerCertChain) {
            nReason = FailureReasons.REASON_CERTPATH_ON_CRL;
        } else {
            nReason = FailureReasons.REASON_CERTPATH_ON_CRL_CRL_ISSUER;
        }
        CoreUtil.setupFailure(getCertPathVerifyResult(), nReason);
    }

    /**
     * Matches certificates whose subject equals the CRL's issuer name, plus the
     * authority-key-identifier constraints the helper adds. A null date leaves validity
     * unconstrained.
     */
    private X509CertSelector setupX509CertSelectorForFindIssuerCert(
               X509CRL oCRL, Calendar oValidDate)
               throws IOException, CAdESVerifyCertPathException {
        X509CertSelector oSelector = new X509CertSelector();
        oSelector.setSubject(oCRL.getIssuerX500Principal().getEncoded());
        CertPathUtil.setupAKIToX509CertSelector(oCRL, true, oSelector);
        if (oValidDate != null) {
            oSelector.setCertificateValid(oValidDate.getTime());
        }
        return oSelector;
    }

    private void setValidationData(ValidationData oData) {
        m_oValidationData = oData;
    }

    /**
     * For each CRL, finds its issuer at the revocation date and verifies that issuer's path. An
     * issuer already in the result is handled by the same-CA branch; any other issuer goes through
     * the recursive other-CA branch. Null entries are skipped. An empty list returns true, and the
     * first failing CRL returns false.
     */
    private boolean verifyCertificatePathIssuingCRLs(Vector<X509Certificate> oCerts,
        Vector<CRL> oCRLList, Calendar oRevocationValidationDate, boolean fFirstExecute,
        int allowableRecursionCount) throws CAdESVerifyCertPathException,
              CAdESParameterException, CAdESValidateException,
              CAdESCallingSequenceException, CAdESCertPathException,
              AdESCallingSequenceException, AdESCertPathException,
              AdESParameterException {
        int nCRLSize = AdESUtil.getCollectionSize(oCRLList);
        X509CRL oTargetCRL = null;

        X509Certificate oTempCACert = null;
        X509Certificate oTACert = null;
        AdESCertPathBuilder oBuilder = getCertPathBuilder();
        AdESCertPathValidator oValidator = getCertPathValidator();
        PKIXCertPathBuilderResult oBuildResult = null;
        CertPath oCertPath = null;
        for (int i = 0; i < nCRLSize; i++) {
            oTargetCRL = (X509CRL)oCRLList.get(i);
            if (oTargetCRL != null) {
                oTempCACert = findIssuerCert(oTargetCRL,
                                         oRevocationValidationDate);
                if (oTempCACert == null) {
                    return false;
                }

                boolean fIsSelfSign = CoreUtil.isSelfSign(oTempCACert);
                boolean fTrusted = CertPathUtil.isCertIncludedInDir(oTempCACert,
                        getValidationData().getDataOfExternal().getDataOfTA());
                boolean fHasAKIIsSn = CertPathUtil.hasAKIIssuerSerial(oTempCACert);
                // In a link environment, a self-signed, untrusted issuer without an authority-key
                // issuer/serial is checked as part of a link triple, not with a built path. If its
                // conditions fail, normal path building follows.
                if (isLinkedCert() && fIsSelfSign && !fTrusted && !fHasAKIIsSn) {
                    X509Certificate oOWO = getOldWithOldCert();
                    X509Certificate oOWN = getOldWithNewCert();
                    X509Certificate oNWN = getNewWithNewCert();
                    X509Certificate oNWO = getNewWithOldCert();
                    // Issuer is OldWithOld: OldWithOld is checked against OldWithNew's key, which
                    // is checked against NewWithNew, which must be in the trust-anchor folder.
                    if (oOWO != null && oOWO.equals(oTempCACert)) {
                        if (oOWN != null && CertPathUtil.isCertIncludedInDir(
                                        oNWN, getValidationData().getDataOfExternal().getDataOfTA())) {
                            return verifyLinkCert(oOWO, oOWN, oNWN,
                                                oRevocationValidationDate,
                                                fFirstExecute);
                        }
                    } else {
                        // Issuer is NewWithNew: the mirror case with NewWithOld, and OldWithOld as
                        // the trusted self-signed certificate.
                        if (oNWN != null && oNWN.equals(oTempCACert)) {
                            if (oNWO != null && CertPathUtil.isCertIncludedInDir(
                                        oOWO, getValidationData().getDataOfExternal().getDataOfTA())) {
                                return verifyLinkCert(oNWN, oNWO, oOWO,
                                                oRevocationValidationDate,
                                                fFirstExecute);
                            }
                        }
                    }
                }

                oBuildResult = buildCertPath(oBuilder, oTempCACert,
                        oRevocationValidationDate, fFirstExecute);
                if (oBuildResult == null) {
                    return false;
                }

                oCertPath = oBuildResult.getCertPath();
                oTACert = oBuildResult.getTrustAnchor().getTrustedCert();

                // The issuer is already part of the verified chain, so only the anchor check and
                // the same-CA checks apply before moving to the next CRL.
                if (getCertPathVerifyResult().getAllCertificates().contains(oTempCACert)) {
                    if (!verifyTrustAnchorCert(oTACert, oRevocationValidationDate, fFirstExecute)) {
                        return false;
                    }
                    if (!verifyCertificatePathIssuingCRLsCaseOfSameCA(fFirstExecute,
                            oValidator, oCertPath, oRevocationValidationDate)) {
                        return false;
                    }
                    continue;
                }
                // Caps the length of the other-CA path at the certificates remaining from index i,
                // and at least 1. For example, 3 CA certificates with i=1 give a cap of 2, and i=3
                // gives 0 and then 1.
                int nCertsSize = oCerts.size() - i;
                if (nCertsSize == 0) {
                    nCertsSize = 1;
                }
                if (!verifyCertificatePathIssuingCRLsCaseOfOtherCA(oTargetCRL,
                      oTempCACert, oValidator, oTACert,
                      oCertPath, oRevocationValidationDate, nCertsSize, allowableRecursionCount - 1)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Verifies an issuer outside the signer chain. It records the issuer's chain as non-signer,
     * checks its anchor and path, and checks revocation of every certificate in it, collecting
     * their CRLs. It enforces the path-length cap, recurses on those CRLs, and checks the target
     * CRL's signature with the issuer key. The issuer anchor's revocation is checked last.
     */
    private boolean verifyCertificatePathIssuingCRLsCaseOfOtherCA(X509CRL oTargetCRL,
             X509Certificate oCACert, AdESCertPathValidator oValidator,
             X509Certificate oTACert, CertPath oTempCertPath,
             Calendar oValidationDate, int nBeforeCertsSize, int allowableRecursionCount)
             throws CAdESParameterException, CAdESVerifyCertPathException,
                  CAdESValidateException, CAdESCallingSequenceException,
                  CAdESCertPathException, AdESCallingSequenceException,
                  AdESParameterException, AdESCertPathException {

        // A negative budget throws instead of returning false. For a 3-certificate signer chain
        // the budget starts at 2, and calls reach this check with 1, 0 and then -1, so the third
        // nested other-CA level throws.
        if (allowableRecursionCount < 0) {
            String errMsg = "CRL発行者CA証明書のネストが深すぎます";
            CAdESVerifyCertPathException e = new CAdESVerifyCertPathException(errMsg);
            CAdESLogManager.getLogger().log(Level.SEVERE, errMsg);
            throw e;
        }

        CertPathVerifyResultImpl oResult =
                   (CertPathVerifyResultImpl)getCertPathVerifyResult();
        CertPathUtil.addCertChainToResult(oResult, oTempCertPath,
                                                                 oTACert, false);
        if (!verifyTrustAnchorCert(oTACert, oValidationDate, false)) {
            return false;
        }
        if (!verifyCertPathValidity(oValidator, oTempCertPath, false,
                                        oValidationDate, null, false)) {
            return false;
        }

        Vector<X509Certificate> vCerts
            = CertPathUtil.convertCertPath(oTempCertPath, oTACert);
        Vector<CRL> vCRLs = new Vector<CRL>(vCerts.size());
        // Each certificate of the issuer's path must have a CRL that shows it is not revoked; the
        // CRLs collected drive the recursive step below.
        if (!revocationCheckAny(vCerts, vCRLs, oValidationDate, false)) {
            return false;
        }

        Vector<X509Certificate> vCACerts =
            CertPathUtil.convertCACertPath(oTempCertPath, oTACert);
        // Link certificates are discounted before comparing with the cap, so a rollover inside the
        // issuer's path does not count against it.
        int nAfterCertsSize = getSizeOfTrimmedLink(vCerts);
        if (nBeforeCertsSize < nAfterCertsSize) {
            String errMsg = new StringBuilder("CRL発行者CA証明書の証明書パスが長すぎます( ")
                            .append(nBeforeCertsSize).append(" < ")
                            .append(nAfterCertsSize).append(" )").toString();
            CAdESVerifyCertPathException e = new CAdESVerifyCertPathException(errMsg);
            CAdESLogManager.getLogger().log(Level.SEVERE, errMsg);
            throw e;
        }

        if (!verifyCertificatePathIssuingCRLs(vCACerts, vCRLs,
                      oValidationDate, false, allowableRecursionCount)) {
            return false;
        }

        // The target CRL's signature is only checked after the issuer's own chain and CRLs have
        // passed.
        if (!verifyCRLSignature(oTargetCRL, oCACert)) {
            return false;
        }
        return verifyTrustAnchorCertRevocation(oTACert, oValidationDate, false);
    }

    /**
     * Outside a link environment this returns the list size. Inside it, one is subtracted if
     * NewWithOld is present, one if OldWithNew is present, and one if both NewWithNew and
     * OldWithOld are. For example, 5 certificates that include OldWithNew, NewWithNew and
     * OldWithOld give 5-1-1=3.
     */
    private int getSizeOfTrimmedLink(Vector<X509Certificate> certs) {
        int nSize = certs.size();
        if (isLinkedCert()) {
            if (certs.contains(getNewWithOldCert())) {
                nSize--;
            }
            if (certs.contains(getOldWithNewCert())) {
                nSize--;
            }
            if (certs.contains(getNewWithNewCert()) &&
                certs.contains(getOldWithOldCert())) {
                nSize--;
            }
        }
        return nSize;
    }

    /**
     * Stops at the first certificate that has no CRL or is revoked (status STATUS_REVOKED). Each CRL found is
     * added to the optional output list and to the result before its status is checked, so a
     * revoking CRL is still recorded. Other status values pass.
     */
    private boolean revocationCheckAny(Vector<X509Certificate> vCerts,
            Vector<CRL> vCRLsOutOpt, Calendar oValidationDate,
            boolean fIsSignerCertChain)
                throws CAdESVerifyCertPathException, CAdESParameterException {
        // Mode REVOCATION_CHECK_MODE_ADES_OVER_EST is used for every non-ES form and mode REVOCATION_CHECK_MODE_GENERAL for ES.
        int nRevocationCheckMode = CRLManager.REVOCATION_CHECK_MODE_GENERAL;
        if (!CAdESUtil.isES(getCAdESForm())) {
            nRevocationCheckMode = CRLManager.REVOCATION_CHECK_MODE_ADES_OVER_EST;
        }

        int nCertSize = vCerts.size();
        RevocationResult oRResult = null;
        X509Certificate oCert = null;
        X509CRL oCRL = null;
        for (int i = 0; i < nCertSize; i++) {
            oCert = vCerts.get(i);
            oRResult = revocationCheck(oCert,
                               oValidationDate, nRevocationCheckMode);
            oCRL = oRResult.getCRL();
            if (oCRL == null) {
                String sErr = null;
                if (fIsSignerCertChain) {
                    sErr = "証明書検証に失敗(署名者証明書パスの失効確認に必要なCRLが有りません)";
                } else {
                    sErr = "証明書検証に失敗(CRL発行者のCA証明書パスの失効確認に必要なCRLが有りません)";
                }
                if (CoreUtil.IS_LOGGABLE_FINER) {
                    Logger oLog = CAdESLogManager.getLogger();
                    oLog.log(Level.FINER, sErr,
                             CoreUtil.createListForLog(
                                  oCert, LogDateFormat.getDateString(oValidationDate)));
                }
                int nReason = -1;
                if (fIsSignerCertChain) {
                    nReason = FailureReasons.REASON_CERTPATH_NO_CRL;
                } else {
                    nReason = FailureReasons.REASON_CERTPATH_NO_CRL_CRL_ISSUER;
                }
                CoreUtil.setupFailure(getCertPathVerifyResult(), nReason);
                return false;
            }
            if (vCRLsOutOpt != null) {
                vCRLsOutOpt.add(oCRL);
            }
            ((CertPathVerifyResultImpl)getCertPathVerifyResult()).addCRL(oCRL,
                                                    fIsSignerCertChain);
            if (oRResult.getStatus() == RevocationResult.STATUS_REVOKED) {
                setupFailureOnCRL(oCert, oRResult, oValidationDate, fIsSignerCertChain);
                return false;
            }
        }
        return true;
    }

    /**
     * Applies only on the first, signer-level call; nested calls return true without checks. The
     * issuer's path is validated and its certificates are checked for revocation as part of the
     * signer chain.
     */
    private boolean verifyCertificatePathIssuingCRLsCaseOfSameCA(
             boolean fFirstExecute, AdESCertPathValidator oValidator,
             CertPath oCertPath, Calendar oValidationDate)
             throws CAdESParameterException, AdESCallingSequenceException,
                  CAdESVerifyCertPathException, AdESParameterException {
        if (!fFirstExecute) {
            return true;
        }

        if (!verifyCertPathValidity(oValidator, oCertPath, false,
                                           oValidationDate, null, true)) {
            return false;
        }

        Vector<X509Certificate> vCerts = new Vector<X509Certificate>();
        vCerts.addAll(CertPathUtil.convertCertPath(oCertPath, null));
        return revocationCheckAny(vCerts, null, oValidationDate, true);
    }

    /**
     * An empty path passes without calling the validator. A validator exception is turned into a
     * reason code chosen by fCRLVerify and the chain type; every caller here passes false for
     * fCRLVerify.
     */
    private boolean verifyCertPathValidity(AdESCertPathValidator oValidator,
         CertPath oCertPath, boolean fCRLVerify, Calendar oValidationDate,
           Collection oAddCRLs, boolean fIsSignerCertChain)
                throws CAdESParameterException, AdESCallingSequenceException,
                             AdESParameterException {
        if (oCertPath.getCertificates().size() == 0) {
            return true;
        }
        try {
            oValidator.validate(oCertPath, fCRLVerify, oValidationDate, oAddCRLs);
            return true;
        } catch (AdESCertPathException e) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                String sErrMsg = null;
                if (fCRLVerify) {
                    if (fIsSignerCertChain) {
                        sErrMsg = "証明書検証に失敗(署名者証明書パスが失効しています)";
                    } else {
                        sErrMsg = "証明書検証に失敗(CRL発行者のCA証明書パスが失効しています)";
                    }
                } else {
                    if (fIsSignerCertChain) {
                        sErrMsg = "証明書検証に失敗(署名者証明書パスの証明書の有効性検証に失敗しました)";
                    } else {
                        sErrMsg = "証明書検証に失敗(CRL発行者のCA証明書パスの証明書の有効性検証に失敗しました)";
                    }
                }
                Logger oLog = CAdESLogManager.getLogger();
                oLog.log(Level.FINER, sErrMsg, CoreUtil.createListForLog(
                  oCertPath, LogDateFormat.getDateString(oValidationDate), e));
            }
            int nReason = 0;
            if (fCRLVerify) {
                if (fIsSignerCertChain) {
                    nReason = FailureReasons.REASON_CERTPATH_ON_CRL;
                } else {
                    nReason = FailureReasons.REASON_CERTPATH_ON_CRL_CRL_ISSUER;
                }
            } else {
                if (fIsSignerCertChain) {
                    nReason = FailureReasons.REASON_CERTPATH_INVALID_VALIDITY;
                } else {
                    nReason = FailureReasons.REASON_CERTPATH_INVALID_VALIDITY_CRL_ISSUER;
                }
            }
            CoreUtil.setupFailure(getCertPathVerifyResult(), nReason);
            return false;
        }
    }

    /**
     * Any GeneralSecurityException from the signature check, including a key or algorithm
     * mismatch, is recorded as a CRL signature failure.
     */
    private boolean verifyCRLSignature(X509CRL oTargetCRL, X509Certificate oCACert)
                throws CAdESParameterException {
        try {
            oTargetCRL.verify(oCACert.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                Logger oLog = CAdESLogManager.getLogger();

                oLog.log(Level.FINER,
                         "証明書検証に失敗(CRL発行者CA証明書によるCRL署名値検証に失敗しました)",
              CoreUtil.createListForLog(oTargetCRL, oCACert, e));

            }
            CoreUtil.setupFailure(getCertPathVerifyResult(), FailureReasons.REASON_CERTPATH_INVALID_SIGNATURE_CRL_CRL_ISSUER);
            return false;
        }
    }

    /**
     * Puts the signer's CRL at index 0 of vOutCRLs, then fetches a CRL at the invalidity date for
     * each CA certificate that needs one, failing if any is missing. After rejecting indirect
     * CRLs, it builds and validates the CA path with those CRLs as extra input. Revocation
     * statuses are examined only after that validation passes.
     */
    private boolean verifyIssuerOfSignerCertRevocation(int nForm,
                       AdESCertPathBuilder oBuilder, AdESCertPathValidator oValidator,
                       Calendar oInvalidityDate, X509CRL oCRLOfSigner,
                       Vector<X509Certificate> vCerts, Vector<CRL> vOutCRLs,
                       CertPathVerifyResultImpl oOutResult)
                    throws CAdESVerifyCertPathException,
                           CAdESParameterException, AdESParameterException,
                           AdESCallingSequenceException {
        // The signer's CRL goes first so the indirect-CRL check and the validator both see it.
        vOutCRLs.add(0, oCRLOfSigner);

        Vector<RevocationResult> vRevocationResultList
                    = new Vector<RevocationResult>(vCerts.size());
        int nRevocationCheckMode = CRLManager.REVOCATION_CHECK_MODE_GENERAL;
        if (!CAdESUtil.isES(nForm)) {
            nRevocationCheckMode = CRLManager.REVOCATION_CHECK_MODE_ADES_OVER_EST;
        }
        X509CRL oCRL = null;
        X509Certificate oCert = null;
        RevocationResult oRResultTemp = null;
        for (int i = 0; i < vCerts.size(); i++) {
            oCert = vCerts.get(i);
            if (CertPathUtil.existCRLForRevocationCheck(oCert)) {
                oRResultTemp = revocationCheck(oCert,
                        oInvalidityDate, nRevocationCheckMode);
                oCRL = oRResultTemp.getCRL();
                if (oCRL == null) {
                    if (CoreUtil.IS_LOGGABLE_FINER) {
                        Logger oLog = CAdESLogManager.getLogger();
                        oLog.log(Level.FINER,
                                 "証明書検証に失敗(署名者証明書パスの失効確認に必要なCRLが有りません)",
                                 CoreUtil.createListForLog(
                                  oCert, LogDateFormat.getDateString(oInvalidityDate)));
                    }
                    CoreUtil.setupFailure(getCertPathVerifyResult(), FailureReasons.REASON_CERTPATH_NO_CRL);
                    return false;
                }
                vRevocationResultList.add(oRResultTemp);
                oOutResult.addCRL(oCRL, true);
                vOutCRLs.add(oCRL);
            }
        }

        checkNotIndirectCRLs(vOutCRLs);

        // The path is rebuilt from the first CA certificate so it can be validated with the
        // collected CRLs.
        PKIXCertPathBuilderResult oBuildResultTemp =
                   buildCertPath(oBuilder, vCerts.get(0),
                                 oInvalidityDate, true);
        if (oBuildResultTemp == null) {
            return false;
        }

        if (!verifyCertPathValidity(oValidator,
                oBuildResultTemp.getCertPath(),
                false, oInvalidityDate, vOutCRLs, true)) {
            return false;
        }

        int nRResultSize = vRevocationResultList.size();
        for (int i = 0; i < nRResultSize; i++) {
            oRResultTemp = vRevocationResultList.get(i);
            if (oRResultTemp.getStatus() == RevocationResult.STATUS_REVOKED) {
                setupFailureOnCRL(vCerts.get(i), oRResultTemp, oInvalidityDate, true);
                return false;
            }
        }
        // Duplicate CRLs are removed from the output before the caller uses the list to verify CRL
        // issuers.
        CertPathUtil.removeRedundantCRL(vOutCRLs);
        return true;
    }

    /**
     * Checks a three-certificate link chain. The first certificate is verified with the second's
     * key, the second with the third's, and the third with its own key, each valid at the given
     * date. All three then need a CRL that does not show them revoked.
     */
    private boolean verifyLinkCert(X509Certificate oNotTPSS,
             X509Certificate oNotTPSI, X509Certificate oTPSS,
             Calendar oVerifyDate, boolean fIsSignerCertChain)
             throws CAdESParameterException, CAdESVerifyCertPathException {

        if (!verifyCertSignatureAndValidity(oNotTPSS, oNotTPSI, oVerifyDate)) {
            return false;
        }
        if (!verifyCertSignatureAndValidity(oNotTPSI, oTPSS, oVerifyDate)) {
            return false;
        }
        if (!verifyCertSignatureAndValidity(oTPSS, oTPSS, oVerifyDate)) {
            return false;
        }

        Vector<X509Certificate> vCerts = new Vector<X509Certificate>();
        vCerts.add(oNotTPSS);
        vCerts.add(oNotTPSI);
        vCerts.add(oTPSS);

        Vector<CRL> vAddCRL = new Vector<CRL>();
        if (!revocationCheckAny(vCerts, vAddCRL, oVerifyDate, fIsSignerCertChain)) {
            return false;
        }

        return true;
    }

    /**
     * Uses strict comparisons, so a date exactly equal to notBefore or notAfter fails. A signature
     * failure and a period failure both record the same reason as a failed signer path build.
     */
    private boolean verifyCertSignatureAndValidity(X509Certificate oCert,
                     X509Certificate oIssuer, Calendar oVerifyDate)
                    throws CAdESParameterException {
        try {
            oCert.verify(oIssuer.getPublicKey());
            if (oCert.getNotBefore().before(oVerifyDate.getTime()) &&
                oVerifyDate.getTime().before(oCert.getNotAfter())) {
                return true;
            }
        } catch (GeneralSecurityException e) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                CAdESLogManager.getLogger()
                      .log(Level.FINER, "証明書の署名検証に失敗", e);
            }
        }

        if (CoreUtil.IS_LOGGABLE_FINER) {
            CAdESLogManager.getLogger()
                  .log(Level.FINER, "証明書検証に失敗(署名者証明書パスの構築に失敗しました)",
                       CoreUtil.createListForLog(
                       oCert, LogDateFormat.getDateString(oVerifyDate)));
        }
        CoreUtil.setupFailure(getCertPathVerifyResult(), FailureReasons.REASON_CERTPATH_FAIL_BUILD);
        return false;
    }

    /**
     * Finds the signer's CRL, verifies the CA chain's revocation and then the chains of every CRL
     * issuer. The signer's own revoked status is checked last, so a revoked signer is only
     * reported after all issuer checks pass.
     */
    private boolean verifySignatureCertificatePathRevocation(int nForm,
              X509Certificate oSignerCert, Vector<X509Certificate> vCACerts,
             Calendar oInvalidityDate, Calendar oRevocationDate,
             CertPathVerifyResultImpl oResult) throws CAdESParameterException,
                    CAdESCallingSequenceException, CAdESCertPathException,
                    CAdESVerifyCertPathException, CAdESValidateException,
                    AdESParameterException, AdESCallingSequenceException,
                    AdESCertPathException {
        AdESCertPathBuilder oBuilder = getCertPathBuilder();
        AdESCertPathValidator oValidator = getCertPathValidator();

        RevocationResult oRResult = findCRLOfSignerCert(nForm, oInvalidityDate, oSignerCert);
        X509CRL oCRLOfSigner = oRResult.getCRL();
        if (oCRLOfSigner == null) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                Logger oLog = CAdESLogManager.getLogger();
                oLog.log(Level.FINER, "証明書検証に失敗(署名者証明書パスの失効確認に必要なCRLが有りません)",
                         CoreUtil.createListForLog(
                          oSignerCert, LogDateFormat.getDateString(oInvalidityDate)));
            }
            CoreUtil.setupFailure(getCertPathVerifyResult(), FailureReasons.REASON_CERTPATH_NO_CRL);
            return false;
        }
        // The signer CRL is recorded before checking whether it shows revocation.
        oResult.addCRL(oCRLOfSigner, true);

        Vector<CRL> vCRLs = new Vector<CRL>(vCACerts.size());
        if (!verifyIssuerOfSignerCertRevocation(nForm, oBuilder,
                  oValidator, oInvalidityDate, oCRLOfSigner,
             vCACerts, vCRLs, oResult)) {
            return false;
        }
        if (!verifyCertificatePathIssuingCRLs(vCACerts, vCRLs,
                                                  oRevocationDate, true,
                                  oResult.getCertificatesOfSigner().size() - 1)) {
            return false;
        }
        if (oRResult.getStatus() == RevocationResult.STATUS_REVOKED) {
            setupFailureOnCRL(oSignerCert, oRResult, oInvalidityDate, true);
            return false;
        }
        return true;
    }

    /**
     * Only the expired and not-yet-valid cases are caught, each with its own reason code; on
     * success nothing is recorded.
     */
    private boolean verifySignerCertValidity(X509Certificate oSignerCert,
            Calendar oInvalidityDate) throws CAdESParameterException {
        Exception oCatchedEx = null;
        int nFailureReason = -1;
        String sErrMsg = null;
        try {
            oSignerCert.checkValidity(oInvalidityDate.getTime());
        } catch (CertificateExpiredException e) {
            oCatchedEx = e;
            nFailureReason = FailureReasons.REASON_CERTPATH_EXPIRED;
            sErrMsg = "証明書検証に失敗(署名者証明書が有効期限切れです)";
        } catch (CertificateNotYetValidException e) {
            oCatchedEx = e;
            nFailureReason = FailureReasons.REASON_CERTPATH_NOT_YET_VALID;
            sErrMsg = "証明書検証に失敗(署名者証明書が有効期間に達していません)";
        }
        if (oCatchedEx != null) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                CAdESLogManager.getLogger().log(Level.FINER, sErrMsg,
                  CoreUtil.createListForLog(oSignerCert, oCatchedEx));
            }
            CoreUtil.setupFailure(getCertPathVerifyResult(), nFailureReason);
            return false;
        }
        return true;
    }

    /**
     * A self-signed anchor, judged by key identifiers, must verify with its own public key, or a
     * tampering reason is recorded. An anchor that is not self-signed skips the signature check
     * and only has its validity period checked.
     */
    private boolean verifyTrustAnchorCert(X509Certificate oTACert,
             Calendar oInvalidityDate, boolean fIsSignerCertChain)
             throws CAdESParameterException, CAdESVerifyCertPathException {
        Logger oLog = CAdESLogManager.getLogger();

        if (isSelfSignLocal(oTACert) &&
            !CertPathUtil.verifyCertSignature(oTACert, oTACert.getPublicKey())) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                String sMsg = "証明書検証に失敗(署名者証明書のTrustAnchor証明書が改ざんされています)";
                if (!fIsSignerCertChain) {
                    sMsg = "証明書検証に失敗(CRL発行者のCA証明書のTrustAnchor証明書が改ざんされています)";
                }
                oLog.log(Level.FINER, sMsg, oTACert);
            }
            int nReason = FailureReasons.REASON_CERTPATH_TRUSTANCHOR_CORRUPTED;
            if (!fIsSignerCertChain) {
                nReason = FailureReasons.REASON_CERTPATH_TRUSTANCHOR_CORRUPTED_CRL_ISSUER;
            }
            CoreUtil.setupFailure(getCertPathVerifyResult(), nReason);
            return false;
        }

        return verifyTrustAnchorCertValidityOnly(oTACert,
                             oInvalidityDate, fIsSignerCertChain);
    }

    private boolean verifyTrustAnchorCertRevocation(X509Certificate oTA,
            Calendar oVerifyDate, boolean fIsSignerCertChain)
            throws CAdESParameterException, CAdESVerifyCertPathException {
        try {
            if (AdESUtil.getX509ExtentionOctetStringV(
                   oTA, "2.5.29.31") == null) {
                return true;
            }
        } catch (ASN1DecodingException e) {
            Logger log = CAdESLogManager.getLogger();
            log.log(Level.WARNING, MSG_07, e);
            CAdESVerifyCertPathException ee =
                    new CAdESVerifyCertPathException(MSG_07);
            ee.initCause(e);
            log.log(Level.SEVERE, MSG_07, ee);
            throw ee;
        }

        ArrayList<X509CRL> vCRLForTAs  = new ArrayList<X509CRL>(1);
        if (!findCRLAndVerifyRevocation(oTA, oVerifyDate, vCRLForTAs, false)) {
            int nReason = FailureReasons.REASON_CERTPATH_NO_CRL;
            String sErr = "証明書検証に失敗(署名者証明書パスの失効確認に必要なCRLが有りません)";
            // Reason choice: no CRL on a signer chain keeps the default "no CRL" code; no CRL on
            // an issuer chain uses the issuer "no CRL" code; a CRL present means revoked, with the
            // signer or issuer code.
            if (!fIsSignerCertChain && vCRLForTAs.size() == 0) {
                nReason = FailureReasons.REASON_CERTPATH_NO_CRL_CRL_ISSUER;
                sErr = "証明書検証に失敗(CRL発行者のCA証明書パスの失効確認に必要なCRLが有りません)";
            } else if (fIsSignerCertChain && vCRLForTAs.size() > 0) {
                nReason = FailureReasons.REASON_CERTPATH_ON_CRL;
                sErr = "証明書検証に失敗(署名者証明書パスが失効しています)";
            } else if (!fIsSignerCertChain && vCRLForTAs.size() > 0) {
                nReason = FailureReasons.REASON_CERTPATH_ON_CRL_CRL_ISSUER;
                sErr = "証明書検証に失敗(CRL発行者のCA証明書パスが失効しています)";
            }
            if (CoreUtil.IS_LOGGABLE_FINER) {
                CAdESLogManager.getLogger().log(Level.FINER,
                                                 sErr, MSG_06);
            }
            CoreUtil.setupFailure(getCertPathVerifyResult(), nReason);
            // The single CRL found is added to the result, tagged with the chain type.
            if (!vCRLForTAs.isEmpty()) {
                CertPathUtil.addCrlToResult(
                  (CertPathVerifyResultImpl)getCertPathVerifyResult(),
                                       vCRLForTAs.get(0), fIsSignerCertChain);
            }
            return false;
        }
        return true;
    }

    /**
     * Any CertificateException from checkValidity, whether expired or not yet valid, records one
     * validity reason chosen by the chain type.
     */
    private boolean verifyTrustAnchorCertValidityOnly(X509Certificate oTACert,
                     Calendar oInvalidityDate, boolean fIsSignerCertChain)
                     throws CAdESParameterException {
        Logger oLog = CAdESLogManager.getLogger();
        try {
            oTACert.checkValidity(oInvalidityDate.getTime());
            return true;
        } catch (CertificateException e) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                String sMsg = "証明書検証に失敗(署名者証明書パスの証明書の有効性検証に失敗しました)";
                if (!fIsSignerCertChain) {
                    sMsg = "証明書検証に失敗(CRL発行者のCA証明書パスの証明書の有効性検証に失敗しました)";
                }
                oLog.log(Level.FINER, sMsg, oTACert);
            }
            int nReason = FailureReasons.REASON_CERTPATH_INVALID_VALIDITY;
            if (!fIsSignerCertChain) {
                nReason = FailureReasons.REASON_CERTPATH_INVALID_VALIDITY_CRL_ISSUER;
            }
            CoreUtil.setupFailure(getCertPathVerifyResult(), nReason);

            return false;
        }
    }
}
