/*
 * Checks the certificate path of the signer certificate of one CAdES signer and records the
 * outcome in the signer's verification result. The constructor stores five required inputs.
 * verifySignerInfoCertificatePath then runs fixed steps in order: it requires signature timestamp
 * results for non-ES forms and chooses the validity and revocation dates. It then checks that the
 * signer certificate exists, is not self-signed and is not a trust anchor, delegates path building
 * to CommonCertPathVerifier, checks trust anchors against archived certificate values, and
 * optionally compares the CRL's issue time to the validity date. Every step writes into one
 * CertPathVerifyResultImpl, which is merged into the signer result on every exit.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.VerifyResult;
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
import jp.co.lorlalin.security.cades.result.ResultVerifyUtil;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResultImpl;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfoInterface;

/**
 * <p>署名者証明書の証明書パス検証を行います.</p>
 */
public final class CAdESCertPathVerifierCore {

    /**
     * <p>証明書チェーンの検証に必要な要素がnullです</p>
     */
    private static final String ERRMSG_01 = "証明書チェーンの検証に必要な要素がnullです";

    /**
     * <p>署名タイムスタンプの検証が未実施です.</p>
     */
    private static final String ERRMSG_05 = "署名タイムスタンプの検証が未実施です";

    /**
     * Starts at 1 and is replaced by the signature's real form at the start of each verification.
     * isValidationDataArchived reads it, so that check is only meaningful after setCAdESForm has
     * run.
     */
    private int m_nCAdESForm = 1;
    /**
     * These five fields are assigned only by the constructor, through private setters, so they are
     * never null and never change afterwards.
     */
    private CAdESConfiguration m_oConfig = null;
    private Calendar m_oDefaultValidationDate = null;
    private CAdESSignerInfoInterface m_oSignature = null;
    private SignerInfoVerifyResult m_oSignerInfoVerifyResult = null;
    private ValidationData m_oValidationData = null;

    /**
     * <p>コンストラクタ.</p>
     *
     * @param oSignature 署名データ
     * @param oValidationData 検証データ
     * @param oConfig CAdES署名検証設定
     * @param oDefaultValidationDate デフォルト検証日時
     * @param oResult 署名データ検証結果
     * @throws jp.co.lorlalin.security.cades.CAdESParameterException
     * 引数にnullが存在した場合スロー
     */
    public CAdESCertPathVerifierCore (
            CAdESSignerInfoInterface oSignature,
            ValidationData oValidationData,
            CAdESConfiguration oConfig,
            Calendar oDefaultValidationDate,
            SignerInfoVerifyResult oResult) throws CAdESParameterException {
        // 証明書検証に必要な要素がnullである
        if ((oSignature == null)
                || (oValidationData == null)
                || (oConfig == null)
                || (oDefaultValidationDate == null)
                || (oResult == null)) {
            // The null check runs before any field is set, so a rejected call leaves no half-built
            // object.
            CAdESParameterException e = new CAdESParameterException(ERRMSG_01);
            Logger log = CAdESLogManager.getLogger();
            log.log(Level.SEVERE, ERRMSG_01, e);
            throw e;
        }

        setSignature(oSignature);
        setValidationData(oValidationData);
        setConfig(oConfig);
        setDefaultValidationDate(oDefaultValidationDate);
        setSignerInfoVerifyResult(oResult);
    }

    /**
     * <p>証明書検証. </p>
     *
     * @return 証明書検証が不成功の場合は false
     * @throws jp.co.lorlalin.security.cades.CAdESValidateException
     * 検証処理で問題が発生した場合スロー
     * @throws CAdESVerifyCertPathException
     * 証明書パス検証で問題が発生した場合スロー
     * @throws jp.co.lorlalin.security.cades.CAdESParameterException
     * 引数に不正な値が存在した場合スロー
     * @throws jp.co.lorlalin.security.cades.CAdESCallingSequenceException
     * 処理の呼び出し順序が不正の場合
     * @throws jp.co.lorlalin.security.cades.certpath.CAdESCertPathException
     * 証明書パス処理で問題が発生した場合
     */
    public boolean verifySignerInfoCertificatePath()
            throws
                CAdESParameterException,
                CAdESValidateException,
                CAdESVerifyCertPathException,
                CAdESCallingSequenceException,
                CAdESCertPathException {
        // A fresh path result is made for each call, so repeated calls never share failure state.
        CertPathVerifyResultImpl oCPVR = new CertPathVerifyResultImpl();
        // The stored result must actually be a SignerInfoVerifyResultImpl. The cast sits outside
        // the try, so a failed cast skips the merge in finally.
        SignerInfoVerifyResultImpl oSVR =
            (SignerInfoVerifyResultImpl) getSignerInfoVerifyResult();
        try {
            // CAdES署名形式
            int nForm = getSignature().getCAdESForm();
            // Stored here because verifyTrustAnchorCert reaches isValidationDataArchived, which
            // reads the field instead of taking nForm as a parameter.
            setCAdESForm(nForm);

            // Must come before decideInvalidityValidationDate. For non-ES forms that method scans
            // the STS results, and with none it would return null rather than a date.
            checkSTSVerifyResult(nForm, oSVR);

            // For non-ES forms this is the generation time of the chosen signature timestamp. For
            // ES forms it is the default validation date given to the constructor.
            Calendar oInvalidityDate =
                decideInvalidityValidationDate(nForm);
            Calendar oRevocationDate =
                decideRevocationValidationDate(nForm);
            oCPVR.setValidationDate(oInvalidityDate);
            oCPVR.setValidationDateForRevocationInfo(oRevocationDate);

            // Each helper that returns false has already put a failure into oCPVR, and the finally
            // block still merges it into the signer result.
            if (!verifySignerCertificateExistence(oSVR, oCPVR)) {
                return false;
            }

            // 証明書検証対象の証明書を取得
            X509Certificate oSignerCert =
                oSVR.getSignerCert();
            // The signer certificate is added first, so the index-0 CRL read later belongs to this
            // certificate.
            oCPVR.addCertificate(oSignerCert, true);

            // 署名者証明書ＳｅｌｆＳｉｇｎでないこと
            if (!verifySignerCertIsNotSelfSign(oSignerCert, oCPVR)) {
                return false;
            }

            // 署名者証明書が信頼点として設定されていないこと
            if (!verifySignerCertIsNotTrusted(oSignerCert, oCPVR)) {
                return false;
            }

            // 証明書パス検証
            CommonCertPathVerifier oVerifier =
                new CommonCertPathVerifier(
                        nForm,
                        getValidationData(),
                        getConfig(),
                        oCPVR);
            // When path building fails, whatever CommonCertPathVerifier recorded in oCPVR is
            // merged as is; nothing is added here.
            if (!oVerifier.verifySignerInfoCertificatePath()) {
                return false;
            }

            // Both values are read only after a successful path build. They let the OldWithOld
            // certificate skip the archive check when a link certificate was used.
            X509Certificate oOWOOpt = oVerifier.getOldWithOldCert();
            boolean fIsLink = oVerifier.isLinkedCert();

            // The signer chain's anchors are checked first. Because of the short-circuit ||, the
            // other anchors are examined only if all the signer anchors pass.
            if (!verifyTrustAnchorsCertInCertValues(
                    oCPVR.getTrustAnchorCertificatesOfSigner(),
                    true,
                    fIsLink,
                    oOWOOpt,
                    oCPVR)
                ||
                !verifyTrustAnchorsCertInCertValues(
                        oCPVR.getTrustAnchorCertificatesOfOther(),
                        false,
                        fIsLink,
                        oOWOOpt,
                        oCPVR)) {
                return false;
            }

            // A failed CRL check is reported only through oCPVR's status and failure reason; the
            // method still reaches return true.
            if (getConfig().isCRLVerify()) {
                // 署名者証明書のCRLを取得
                X509CRL oCRLOfSigner = oCPVR.getCRL(0);

                // 署名タイムスタンプ付与時刻以前に発行されたCRLで失効確認されないこと
                verifyCRLUpdatedAfterSTS(
                        nForm,
                        oInvalidityDate,
                        oCRLOfSigner,
                        oCPVR);
            }
        } finally {
            // Runs on every exit, including early false returns and thrown exceptions, so the
            // signer result always receives the path result.
            mergeResult(oSVR, oCPVR);
        }
        return true;
    }

    /**
     * <p>署名タイムスタンプの検証が未実施であれば例外をスローします. 但し、ES形式の場合は確認しません.</p>
     *
     * @param nCAdESForm 署名形式
     * @param oResult 署名データ検証結果
     * @throws CAdESCallingSequenceException
     * 処理の呼び出し順序が不正の場合
     */
    private void checkSTSVerifyResult(int nCAdESForm, SignerInfoVerifyResultImpl oResult) throws CAdESCallingSequenceException {
        // ES forms take their date from the default validation date, so they need no timestamp
        // result.
        if (CAdESUtil.isES(nCAdESForm)) {
            return;
        }
        // A count of zero means no signature timestamp has been verified yet, which is treated as
        // a wrong calling order, not as a verification failure.
        if (oResult.countSTSVerifyResult() <= 0) {
            CAdESCallingSequenceException e =
                new CAdESCallingSequenceException(ERRMSG_05);
            Logger log = CAdESLogManager.getLogger();
            log.log(Level.SEVERE, ERRMSG_05, e);
            throw e;
        }
    }

    /**
     * <p>指定された信頼点証明書が検証データ内の証明書に含まれていることを確認します.<br/>
     * 検証データ内に証明書が1つもない場合は確認成功とします.</p>
     * @param oTrustAnchorCert 信頼点（トラストアンカ）i.e. 証明書チェーンの最後の１つ
     * @return 確認が成功したらtrue, それ以外はfalse
     */
    private boolean confirmTrustAnchorIncludingCertificateValues(Certificate oTrustAnchorCert) {
        // The certificates come from the internal data's extended validation data, meaning those
        // carried with the signature, not the external trust-anchor store.
        ArrayList<? extends Certificate> vCerts =
            getValidationData()
                .getDataOfInternal()
                .getDataOfExtendedValidationData()
                .getAllCerts();

        // An empty list passes. For example, with no embedded certificates the check succeeds for
        // any anchor, and with embedded certificates [A, B] only an anchor that CoreUtil.contains
        // finds among them passes.
        if (vCerts.isEmpty() || CoreUtil.contains(vCerts, oTrustAnchorCert)) {
            return true;
        }
        return false;
    }

    /**
     * <p>ES形式の場合はデフォルト検証日時を、それ以外の形式の場合は署名タイムスタンプの
     * 生成時刻を有効性検証日として返します.</p>
     *
     * @param nCAdESForm 署名形式
     * @return 有効性検証日
     * @throws CAdESParameterException
     * 引数に不正な値が存在した場合スロー
     */
    private Calendar decideInvalidityValidationDate(int nCAdESForm)
        throws CAdESParameterException {
        Calendar oValidationDate = null;
        if (!CAdESUtil.isES(nCAdESForm)) {
            // Both fallbacks start as null, because oValidationDate is still null at this point.
            Calendar oValidationDateAllWarningCase = oValidationDate;
            Calendar oValidationDateAllFailureCase = oValidationDate;

            SignerInfoVerifyResult oResult = getSignerInfoVerifyResult();
            int nSTSSize = oResult.countSTSVerifyResult();
            TimeStampTokenVerifyResult oTSResult = null;
            boolean fSuccess = false;
            Calendar oGenTime = null;

            // Timestamp results are scanned in stored order. The first result of SUCCESS is taken at
            // once. Otherwise the first result equal to WARNING and the first with any other
            // value are remembered separately.
            for (int i = 0; i < nSTSSize; i++) {
                oTSResult = oResult.getSTSVerifyResult(i);
                oGenTime = oTSResult.getGenTime();

                // Example: with results [WARNING at T1, 5 at T2, SUCCESS at T3] the loop breaks at T3
                // and T3 is returned. Without the third entry T1 is returned, and with only [5 at
                // T2] T2 is returned.
                if (oTSResult.getResult() == VerifyResult.SUCCESS) {
                    fSuccess = true;
                    oValidationDate = oGenTime;
                    break;
                } else if (oTSResult.getResult() == VerifyResult.WARNING) {
                    if (oValidationDateAllWarningCase == null) {
                        oValidationDateAllWarningCase = oGenTime;
                    }
                } else {
                    if (oValidationDateAllFailureCase == null) {
                        oValidationDateAllFailureCase = oGenTime;
                    }
                }
            }

            // When no result is 0, the first warning-case time wins over the first failure-case
            // time. The returned time is null only if no entries were scanned.
            if (!fSuccess) {
                // 警告となった最初のSTSの生成時刻
                if (oValidationDateAllWarningCase != null) {
                    return oValidationDateAllWarningCase;
                } else {
                    // 失敗となった最初のSTSの生成時刻
                    return oValidationDateAllFailureCase;
                }
            }
        } else {
            // ES forms have no timestamp to anchor on, so the default validation date is used for
            // validity.
            oValidationDate = getDefaultValidationDate();
        }

        return oValidationDate;
    }

    /**
     * <p>署名形式が10の場合は最初の署名タイムスタンプ検証結果の検証日時、
     * それ以外はデフォルト検証日時を失効確認日時として返します.</p>
     *
     * @param nCAdESForm 署名形式
     * @return 失効確認日時
     * @throws CAdESParameterException
     * 引数に不正な値が存在した場合スロー
     */
    private Calendar decideRevocationValidationDate(int nCAdESForm)
        throws CAdESParameterException{
        Calendar oRevocationDate =
            getDefaultValidationDate();
        // Only for form FORM_ES_A is the date taken from the first timestamp result, so that form
        // requires at least one result to be present.
        if (nCAdESForm == CAdESSignerInfoInterface.FORM_ES_A) {
            oRevocationDate = getSignerInfoVerifyResult().getSTSVerifyResult(0).getValidationDate();
        }
        return oRevocationDate;
    }

    /**
     * <p>CAdES署名形式を返します.</p>
     *
     * @return nCAdESForm
     */
    private int getCAdESForm() {
        return m_nCAdESForm;
    }

    /**
     * <p>CAdES署名検証設定を返します.</p>
     *
     * @return CAdES署名検証設定
     */
    private CAdESConfiguration getConfig() {
        return m_oConfig;
    }

    /**
     * <p>デフォルト検証日時を返します.</p>
     *
     * @return デフォルト検証日時
     */
    private Calendar getDefaultValidationDate() {
        return m_oDefaultValidationDate;
    }

    /**
     * <p>署名データを返します.</p>
     *
     * @return 署名データ
     */
    private CAdESSignerInfoInterface getSignature() {
        return m_oSignature;
    }

    /**
     * <p>署名データ検証結果を返します.</p>
     *
     * @return 署名データ検証結果
     */
    private SignerInfoVerifyResult getSignerInfoVerifyResult() {
        return m_oSignerInfoVerifyResult;
    }

    /**
     * <p>検証データ（外部値)を返します.</p>
     *
     * @return 検証データ
     */
    private ValidationData getValidationData() {
        return m_oValidationData;
    }

    /**
     * <p>検証データがアーカイブされているかのチェックを行います.<br/>
     * 署名形式がFORM_ES_Aの場合、またはCAdES-X Longで
     * {@link CAdESConfiguration#isAllowedToUseExternalValidationDataOfESX()}
     * がfalseの場合にアーカイブされているものとします.</p>
     * @return アーカイブされている場合はtrue.<br/>
     */
    private boolean isValidationDataArchived() {
        int nForm = getCAdESForm();
        // Archived means form FORM_ES_A, or an X-Long form whose configuration does not allow external
        // validation data. For example, an X-Long form with that setting true is not archived, and
        // any other form except FORM_ES_A is never archived.
        if ((nForm != CAdESSignerInfoInterface.FORM_ES_A)
                &&
            (!CAdESUtil.isCAdESXLong(nForm)
                || getConfig().isAllowedToUseExternalValidationDataOfESX())
           ) {
            return false;
        }
        return true;
    }

    /**
     * <p>証明書検証結果(oCPVR)を署名検証結果(oSVR)にマージします.</p>
     *
     * @param oSVR　署名データ検証結果
     * @param oCPVR　検証結果(oCPVR)
     * @throws jp.co.lorlalin.security.cades.CAdESParameterException
     * oSVRが不正の場合スロー
     */
    private void mergeResult(
            SignerInfoVerifyResultImpl oSVR,
            CertPathVerifyResultImpl oCPVR) throws CAdESParameterException {
        // A path status of STATUS_FAILURE always overwrites the signer status. A status of STATUS_WARNING is copied only
        // when isLowerWarning holds for the current signer status, so a higher status is never
        // lowered.
        if (oCPVR.getStatus() == CertPathVerifyResult.STATUS_FAILURE) {
            oSVR.setStatus(SignerInfoVerifyResult.STATUS_FAILURE);
        } else if ((oCPVR.getStatus() == CertPathVerifyResult.STATUS_WARNING) &&
            ResultVerifyUtil.isLowerWarning(oSVR.getStatus())) {
            oSVR.setStatus(
                SignerInfoVerifyResult.STATUS_WARNING);
        }
        int nReason = oCPVR.getFailureReason();
        // A reason of REASON_CERTPATH_NO_ERROR is skipped, so only real reasons are appended to the signer's list.
        if (nReason != CertPathVerifyResult.REASON_CERTPATH_NO_ERROR) {
            oSVR.addFailureReason(nReason);
        }
        // The whole path result is attached even after an early failure, so callers can inspect
        // the partial path.
        oSVR.setCertPathVerifyResult(oCPVR);
    }

    /**
     * <p>CAdES署名形式をセットします.</p>
     *
     * @param nForm CAdES署名形式
     */
    private void setCAdESForm(int nForm) {
        m_nCAdESForm = nForm;
    }

    /**
     * <p>CAdES署名検証設定をセットします.</p>
     *
     * @param config CAdES署名検証設定
     */
    private void setConfig(CAdESConfiguration config) {
        m_oConfig = config;
    }

    /**
     * <p>検証日時をセットします.</p>
     *
     * @param defaultValidationDate 検証日
     */
    private void setDefaultValidationDate(Calendar defaultValidationDate) {
        m_oDefaultValidationDate = defaultValidationDate;
    }

    /**
     * <p>署名データセットします.</p>
     *
     * @param signature 署名データ
     */
    private void setSignature(CAdESSignerInfoInterface signature) {
        m_oSignature = signature;
    }

    /**
     * <p>署名データ検証結果をセットします.</p>
     *
     * @param signatureVerifyResult 署名データ検証結果
     */
    private void setSignerInfoVerifyResult(
            SignerInfoVerifyResult signatureVerifyResult) {
        m_oSignerInfoVerifyResult = signatureVerifyResult;
    }

    /**
     * <p>検証データ(外部値)セットをします.</p>
     *
     * @param oData 検証データ(外部値)
     */
    private void setValidationData(ValidationData oData) {
        m_oValidationData = oData;
    }

    /**
     * <p>署名タイムスタンプ付与時刻以前に発行されたCRLで失効確認されないことを検証します.</p>
     *
     * @param nForm 署名形式
     * @param oInvalidityDate 有効性検証日
     * @param oCRL 当該CRL
     * @param oCPVR 経路検証結果
     * @return 検証結果（CRL発行日時が<br/>
     * 「有効性検証日」以前なら失敗）
     * @throws jp.co.lorlalin.security.cades.CAdESParameterException
     * 引数に不正な値が存在した場合スロー
     */
    private boolean verifyCRLUpdatedAfterSTS(
            int nForm,
            Calendar oInvalidityDate,
            X509CRL oCRL,
            CertPathVerifyResultImpl oCPVR)
        throws CAdESParameterException{
        // Passes for ES forms, or when the validity date is strictly before the CRL's thisUpdate.
        // For example, date 10:00 with thisUpdate 10:05 passes, while equal times or thisUpdate
        // 09:55 fail.
        if (CAdESUtil.isES(nForm) ||
            oInvalidityDate.getTime().before(oCRL.getThisUpdate())
            ) {
           return true;
        }

        // この場合、失敗
        if (ResultVerifyUtil.isLowerWarning(oCPVR.getStatus())) {
            oCPVR.setStatus(CertPathVerifyResult.STATUS_WARNING);
        }
        // The failure reason is written even when the status was left unchanged.
        oCPVR.setFailureReason(FailureReasons.REASON_CERTPATH_CRL_THISUPDATE_BEFORE_STS);

        if (CoreUtil.IS_LOGGABLE_FINER) {
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.FINER,
                "証明書検証に失敗"+
                "(署名タイムスタンプより過去に発行されたCRLで"+
                "署名者証明書を失効確認しました)",
                CoreUtil.createListForLog(
                    oCRL,
                    LogDateFormat.getDateString(oInvalidityDate)));
        }
        return false;
    }

    /**
     * <p>署名者証明書の存在確認を行います. 署名者証明書が特定できていない場合は<br/>
     * 失敗を設定します.</p>
     *
     * @param oResult 署名データ検証結果
     * @param oCPVR 経路検証結果
     * @return 動作継続の可否
     * @throws jp.co.lorlalin.security.cades.CAdESParameterException
     * oSignerInfoVerifyResultが不正の場合スロー
     */
    private boolean verifySignerCertificateExistence(
            SignerInfoVerifyResultImpl oResult,
            CertPathVerifyResultImpl oCPVR)
        throws CAdESParameterException {
        // Without a signer certificate none of the later steps can run, so the failure is recorded
        // and the caller stops.
        if (oResult.getSignerCert() == null) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                Logger oLog = CAdESLogManager.getLogger();
                oLog.log(Level.FINER,
                    "証明書検証に失敗"+
                    "(署名者証明書が特定できなかったため、"+
                    "証明書検証は未実施です)");
            }
            CoreUtil.setupFailure(oCPVR, FailureReasons.REASON_CERTPATH_UNCONFIRMED);
            return false;
        }
        return true;
    }

    /**
     * <p>SignerInfoから特定した署名者証明書の「非SelfSign」確認を行います.<br/>
     *
     * @param oSignerCert 取り出されたSignerInfoの署名者証明書
     * @param oCPVR 経路検証結果
     * @return 動作継続の可否
     * @throws CAdESVerifyCertPathException
     * SelfSign判定で問題が発生した場合スロー
     * @throws jp.co.lorlalin.security.cades.CAdESParameterException
     * oCPVRが不正の場合スロー
     */
    private boolean verifySignerCertIsNotSelfSign(
            X509Certificate oSignerCert,
            CertPathVerifyResultImpl oCPVR)
        throws CAdESVerifyCertPathException, CAdESParameterException {

        // The self-sign test is delegated to CoreUtil, and any exception it raises passes straight
        // to the caller.
        if (CoreUtil.isSelfSign(oSignerCert)) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                Logger oLog = CAdESLogManager.getLogger();
                oLog.log(Level.FINER,
                        "証明書検証に失敗(署名者証明書はSelfSign証明書です)",
                        oSignerCert);
            }
            CoreUtil.setupFailure(oCPVR, FailureReasons.REASON_CERTPATH_SIGNERCERT_SELFSIGN);
            return false;
        }

        return true;
    }

    /**
     * <p>署名者証明書が信頼点として設定されていないことを確認します.<br/>
     * 設定されている場合は失敗となります.</p>
     * @param oSignerCert 取り出されたSignerInfoの署名者証明書
     * @param oCPVR 経路検証結果
     * @return 動作継続の可否
     * @throws CAdESVerifyCertPathException
     * 信頼点の確認で問題が発生した場合スロー
     * @throws jp.co.lorlalin.security.cades.CAdESParameterException
     * oCPVRが不正の場合スロー
     */
    private boolean verifySignerCertIsNotTrusted(
            X509Certificate oSignerCert,
            CertPathVerifyResultImpl oCPVR)
        throws CAdESVerifyCertPathException, CAdESParameterException {
        // Only the external trust-anchor directory is searched. A match means an end-entity
        // certificate was configured as an anchor, which is logged at WARNING even when FINER
        // logging is off.
        if (CertPathUtil.isCertIncludedInDir(
                oSignerCert,
                getValidationData().getDataOfExternal().getDataOfTA()) ) {
            String sMsg = "CA用でない(=EE証明書)が信頼点として設定されています。";
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.WARNING, sMsg, oSignerCert);
            if (CoreUtil.IS_LOGGABLE_FINER) {
                oLog.log(Level.FINER,
                        "証明書検証に失敗(署名者証明書パスの構築に失敗しました)",
                        oSignerCert);
            }
            CoreUtil.setupFailure(oCPVR, FailureReasons.REASON_CERTPATH_FAIL_BUILD);
            return false;
        }
        return true;
    }

    /**
     * <p>各信頼点証明書について、CertificateValuesに格納されていることを確認します.</p>
     *
     * @param oTACerts   X509Certificate(s)
     * @param fIsSignerCertsTA 署名者証明書のチェーンの信頼点かどうか
     * @param fIsLink リンク証明書を利用したかどうか
     * @param oOWOOpt OldWithOld証明書
     * @param oCPVR 経路検証結果
     * @return 信頼点を含めて問題ないか.
     * @throws jp.co.lorlalin.security.cades.CAdESParameterException
     * 引数に不正な値が存在した場合スロー
     */
    private boolean verifyTrustAnchorsCertInCertValues(
            ArrayList<X509Certificate> oTACerts,
            boolean fIsSignerCertsTA,
            boolean fIsLink,
            X509Certificate oOWOOpt,
            CertPathVerifyResultImpl oCPVR)
        throws CAdESParameterException {
        X509Certificate oTempCert = null;
        // The loop count comes from AdESUtil.getCollectionSize, not from oTACerts.size().
        int nTASize = AdESUtil.getCollectionSize(oTACerts);
        // Stays true for every certificate unless a link certificate was used with a known
        // OldWithOld certificate. In that case it is recomputed for each certificate, and is false
        // only for the one equal to oOWOOpt.
        boolean fArchiveCheck = true;
        for (int i = 0; i < nTASize; i++) {
            oTempCert = oTACerts.get(i);
            // リンク証明書を利用した場合、OldWithOld証明書はアーカイブ確認の対象外とする
            if (fIsLink && (oOWOOpt != null)){
                fArchiveCheck = !oTempCert.equals(oOWOOpt);
            }

            // Stops at the first anchor that fails, leaving that anchor's failure reason in oCPVR.
            if (!verifyTrustAnchorCert(oTempCert,
                    fIsSignerCertsTA,
                    fArchiveCheck,
                    oCPVR)) {
                return false;
            }
        }
        return true;
    }

    /**
     * <p>信頼点証明書がCertificateValues(=CERT)に格納されていることを確認します.</p>
     *
     * @param oTACert 信頼点（トラストアンカー）X509Certificate
     * @param fIsSignerCertChain 署名者証明書のチェーンが対象かどうか
     * @param fArchiveCheck　CertificateValues にトラストアンカーが保存されているかチェックを行うか
     * <ul>
     * <li>true: チェック対象とする.</li>
     * <li>false: チェック対象としない.</li>
     * </ul>
     * @param oCPVR 経路検証結果
     * @return 検証結果が問題なければtrue
     * @throws jp.co.lorlalin.security.cades.CAdESParameterException
     * 引数に不正な値が存在した場合スロー
     */
    private boolean verifyTrustAnchorCert(
            X509Certificate oTACert,
            boolean fIsSignerCertChain,
            boolean fArchiveCheck,
            CertPathVerifyResultImpl oCPVR)
        throws CAdESParameterException {
        Logger oLog = CAdESLogManager.getLogger();
        // 検証データがアーカイブされている場合のみCertificateValuesの有無を確認する.
        if (fArchiveCheck &&
            isValidationDataArchived() &&
            !confirmTrustAnchorIncludingCertificateValues(oTACert) ) {
            if (CoreUtil.IS_LOGGABLE_FINER) {
                String sMsg = "証明書検証に失敗(CRL発行者のCA証明書のTrustAnchor証明書が"+
                    "CertificateValuesに有りません)";
                if (fIsSignerCertChain) {
                    sMsg = "証明書検証に失敗(署名者証明書のTrustAnchor証明書が"+
                        "CertificateValuesに有りません)";
                }
                oLog.log(Level.FINER, sMsg, oTACert);
            }
            // The reason depends only on which chain the anchor belongs to: REASON_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS for the signer
            // chain, otherwise REASON_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS_CRL_ISSUER.
            int nReason = FailureReasons.REASON_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS_CRL_ISSUER;
            if (fIsSignerCertChain) {
                nReason = FailureReasons.REASON_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS;
            }
            CoreUtil.setupFailure(oCPVR, nReason);
            return false;
        }

        return true;
    }
}
