/*
 * Decides which signer signatures and document time-stamps (DTSs) of an already verified PDF
 * should be extended to PAdES-LTV, and returns them as a list, or null when none qualify. The
 * static judge creates a single-use instance that holds the document, the generate result and the
 * multi-signature mode, then runs two stages. judgeVerifyResult picks the candidates that are
 * valid at the current date. judgeMargin then tests each one against the configured start and end
 * day offsets, its earliest invalidation date and the first CRL of its verify result. Judging a
 * DTS also re-judges earlier DTSs or signatures in its version range, so the target list can hold
 * the same object more than once; trimEqualObject removes these repeats. In "All" mode every
 * candidate must pass, in "Possible" mode one is enough; on failure the generate result is updated
 * before null is returned.
 */
package jp.co.lorlalin.security.pades.generatecore;

import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;

import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.cades.CAdESException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.result.CertPathVerifyResult;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.parse.AbstractPAdESElement;
import jp.co.lorlalin.security.pades.parse.AbstractPAdESSignature;
import jp.co.lorlalin.security.pades.parse.PAdESDSS;
import jp.co.lorlalin.security.pades.parse.PAdESDTS;
import jp.co.lorlalin.security.pades.parse.PAdESDocument;
import jp.co.lorlalin.security.pades.parse.PAdESSignature;
import jp.co.lorlalin.security.pades.result.PAdESCAdESVerifyResult;
import jp.co.lorlalin.security.pades.result.PAdESDTSVerifyResult;
import jp.co.lorlalin.security.pades.result.PAdESGenerateResult;
import jp.co.lorlalin.security.pades.result.PAdESGenerateResultImpl;
import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * PAdES Extension Margin Judgement
 * 
 */
public final class PAdESExtensionJudgement extends AbstractPAdESGeneratorCore {
    /**
     * ERROR MESSAGE 000.
     */
    private static final String ERR_MSG_000 = "延長猶予期間判定に必要なパラメータがnullです";
    /**
     * ERROR MESSAGE 001.
     */
    private static final String ERR_MSG_001 = "DocumentTimeStampの検証結果にCRLが設定されていません";
    /**
     * ERROR MESSAGE 002.
     */
    private static final String ERR_MSG_002 = "署名者の検証結果にCRLが設定されていません";
    /**
     * ERROR MESSAGE 003.
     */
    private static final String ERR_MSG_003 = "CAdES検証結果の操作で例外が発生しました";
    /**
     * LOGGER MESSAGE 001.
     */
    private static final String LOG_MSG_001 = "PAdES-LTV延長実施判定でエラーが発生しました";
    /**
     * LOGGER MESSAGE 002.
     */
    private static final String LOG_MSG_002 = "PAdES-Tの延長実施判定でエラーが発生しました";
    /**
     * true when the multi-signature extension mode is "Possible".
     */
    private boolean m_fModePossible;
    /**
     * PDFdocument stored in Validate Result.
     */
    private PAdESDocument m_oDoc;
    /**
     * result object of PAdES generate.
     */
    private PAdESGenerateResultImpl m_oGR;
    /**
     * Extensible margin judgement.
     * @param oDoc - PDF Document(target of extension)
     * @param oConfig - Configuration(Reference during each process)
     * @param oCurrentDate - current date(don't change from beginning to end of the process)
     * @param oGR - result object of PAdES generate
     * @return PAdES Signature object List extensible(null when not extensible)
     * @exception PAdESParameterException Invalid Parameter
     */
    public static ArrayList<AbstractPAdESSignature> judge(final PAdESDocument oDoc,
        final PAdESConfiguration oConfig, final Calendar oCurrentDate, final PAdESGenerateResultImpl oGR)
        throws PAdESParameterException {
        // A new instance is built for every call, so the document, result object and mode held in
        // its fields belong to this call alone.
        PAdESExtensionJudgement obj = new PAdESExtensionJudgement(oDoc, oConfig, oCurrentDate, oGR);
        return obj.judge();
    }
    /**
     * constructor.
     * @param oDoc - PDFdocument stored in Validate Result
     * @param oConfig - Configuration
     * @param oCurrentDate - current date
     * @param oGR - result object of PAdES generate
     * @exception PAdESParameterException Invalid Parameter
     */
    private PAdESExtensionJudgement(final PAdESDocument oDoc, final PAdESConfiguration oConfig,
        final Calendar oCurrentDate, final PAdESGenerateResultImpl oGR) throws PAdESParameterException {
        // The superclass keeps the configuration and current date that getConfig and
        // getCurrentDate return later, so every date test below compares against that one fixed
        // instant.
        super(oConfig, oCurrentDate);
        // Only the document and the generate result are checked here; the exception is logged at
        // SEVERE before it is thrown, so the caller gets both a log entry and the exception.
        if (oDoc == null || oGR == null) {
            PAdESParameterException e = new PAdESParameterException(ERR_MSG_000);
            PAdESLogManager.getLogger().log(Level.SEVERE, ERR_MSG_000, e);
            throw e;
        }
        setDocument(oDoc);
        setGenerateResult(oGR);
        // mode 2: Possible
        setModePossible(oConfig.getMultiSignatureExtensionMode() == PAdESConfiguration.MULTI_SIGNATURE_EXTENSION_MODE_VALID_POSSIBLE);
    }
    /**
     * convert toString.
     * @param oBuf - StringBuilder
     */
    @Override
    void toStringSub(final StringBuilder oBuf) {
        // Appends the three fields as name and value pairs to the builder it is given.
        oBuf.append(" m_fModePossible: ").append(m_fModePossible);
        oBuf.append(" m_oDoc: ").append(m_oDoc);
        oBuf.append(" m_oGR: ").append(m_oGR);
    }
    /**
     * Getter.
     * @return docment
     */
    private PAdESDocument getDocument() {
        return this.m_oDoc;
    }
    /**
     * collects the DTSs verified at the current date and not invalid, from the last to the first.
     * @param oDoc - PDF Document
     * @return list of valid DTSs
     */
    private ArrayList<PAdESDTS> getDTSsOfValidAtCurrent(final PAdESDocument oDoc) {
        int nDTSCount = oDoc.countDTS();
        ArrayList<PAdESDTS> vDTSOK = new ArrayList<PAdESDTS>(nDTSCount);
        PAdESDTS oDTS = null;
        PAdESDTSVerifyResult oDVR = null;
        // Walks from the last index down to the first, so the returned list puts the
        // highest-indexed DTS first.
        for (int i = nDTSCount - 1; i >= 0; i--) {
            oDTS = oDoc.getDTS(i);
            oDVR = oDTS.getVerifyResult();
            // A DTS qualifies only if its verify result was produced at exactly the current date,
            // compared to the millisecond, and its result code is not VerifyResult.FAILURE; a result
            // validated at any other instant is skipped.
            if (oDVR.getValidationDate().getTimeInMillis() == getCurrentDate().getTimeInMillis()
                && oDTS.getVerifyResult().getResult() != VerifyResult.FAILURE) {
                vDTSOK.add(oDTS);
            }
        }
        return vDTSOK;
    }
    /**
     * Getter.
     * @return PAdESGenerateResultImpl
     */
    private PAdESGenerateResultImpl getGenerateResult() {
        return this.m_oGR;
    }
    /**
     * collects the signer signatures whose verify status is not 3.
     * @param oDoc - PDF Document
     * @return list of valid signer signatures
     */
    private ArrayList<PAdESSignature> getSignaturesOfValidOfCurrent(final PAdESDocument oDoc) {
        int nSignerSignCount = oDoc.countSignature();
        ArrayList<PAdESSignature> vSigOK = new ArrayList<PAdESSignature>(nSignerSignCount);
        PAdESSignature oSig = null;
        for (int i = 0; i < nSignerSignCount; i++) {
            oSig = oDoc.getSignature(i);
            // Signatures are kept in document order, and only those with status 3 are dropped;
            // unlike the DTS filter, the validation date is not compared with the current date.
            if (oSig.getVerifyResult().getStatus() != PAdESCAdESVerifyResult.STATUS_FAILURE) {
                vSigOK.add(oSig);
            }
        }
        return vSigOK;
    }
    /**
     * gets the generation time of a signature time-stamp whose result is VerifyResult.SUCCESS.
     * @param oSigVerifyRes - SignerInfo Verify Result Object
     * @return time stamp issuing time
     * @exception CAdESParameterException Invalid Parameter
     */
    private Calendar getSTSGenTimeByOldest(final SignerInfoVerifyResult oSigVerifyRes)
        throws CAdESParameterException {
        Calendar oSTSGenTime = null;
        int nCount = oSigVerifyRes.countSTSVerifyResult();
        // When several entries have result VerifyResult.SUCCESS, a later index overwrites the time taken from an
        // earlier one.
        for (int i = 0; i < nCount || oSTSGenTime == null; i++) {
            TimeStampTokenVerifyResult oTSVR = oSigVerifyRes.getSTSVerifyResult(i);
            if (oTSVR.getResult() == VerifyResult.SUCCESS) {
                oSTSGenTime = oTSVR.getGenTime();
            }
        }
        return oSTSGenTime;
    }
    /**
     * DTS Issuing time is DTSCRL before this update judgement.
     * @param oDTSGenTime - DTS Issuing time
     * @param oCRL - CRL
     * @return true if the DTS issuing time is before the CRL thisUpdate
     */
    private boolean isDTSGenTimeBeforeDTSCRLThisUpdate(final Calendar oDTSGenTime, final X509CRL oCRL) {
        Calendar oCRLThisUpdate = toCalendar(oCRL.getThisUpdate());
        if (PAdESUtil.IS_LOGGABLE_FINER) {
            logFiner(new StringBuilder("CRLThisUpdate = ").append(oCRLThisUpdate.getTime().toString())
                .toString());
            logFiner(new StringBuilder("DTSGenTime = ").append(oDTSGenTime.getTime().toString()).toString());
        }
        // The comparison is strict, so a DTS generated at the exact instant of thisUpdate gives
        // false.
        return oDTSGenTime.before(oCRLThisUpdate);
    }
    /**
     * Earliest date - end day offset is before DTSCRL NextUpdate judgement.
     * @param oEarliestDate - Earliest date
     * @param oCRL - CRL
     * @return true if the earliest date minus the end day offset is before the CRL nextUpdate
     */
    private boolean isEndDateBeforeDTSCRLNextUpdate(final Calendar oEarliestDate, final X509CRL oCRL) {
        // Example: an earliest invalidation on day 100 with an end offset of 10 gives day 90, and
        // the result is true when the CRL's nextUpdate falls after day 90. Days are subtracted as
        // calendar days in the default time zone.
        int nEndOffset = getConfig().getExtensionEndDayOffset();
        Calendar oExtendEndData = Calendar.getInstance();
        oExtendEndData.setTime(oEarliestDate.getTime());
        oExtendEndData.add(Calendar.DATE, -nEndOffset);
        return oExtendEndData.before(toCalendar(oCRL.getNextUpdate()));
    }
    /**
     * forced extension judgement: extension is forced if both offset periods are 0 days.
     * @return true:forcingly Extensive / false:not forcingly Extensive
     */
    private boolean isExtendByForce() {
        // When both offsets are 0, every DTS and signature that is tested is added at once, with
        // no date or CRL check.
        if ((getConfig().getExtensionStartDayOffset() == 0) && (getConfig().getExtensionEndDayOffset() == 0)) {
            return true;
        }
        return false;
    }
    /**
     * extensible design date judgement.
     * @param oDTS - DTS
     * @param vDSSTarget - DSS List
     * @return true: Extensive/false: Not Extensive
     * @exception PAdESParameterException Invalid Parameter
     */
    private boolean isExtendDTS(final PAdESDTS oDTS, final ArrayList<AbstractPAdESSignature> vDSSTarget)
        throws PAdESParameterException {
        // On every true return the DTS is also added to vDSSTarget, so callers rely on that side
        // effect as well as on the return value.
        logFiner("延長猶予期間判定対象:DTS");
        if (isExtendByForce()) {
            vDSSTarget.add(oDTS);
            return true;
        }
        Calendar oCurrentDate = getCurrentDate();
        PAdESDTSVerifyResult oDVR = oDTS.getVerifyResult();
        // The earliest invalidation date is used by both the start-offset test and the end-offset
        // test below.
        Calendar oEarliestDate = oDVR.getEarliestInvalidationDate();
        // 最早無効化日時から開始オフセットを引いた日時が現在時刻より前か
        boolean fStartDateCheck = isStartDateBeforeCurrentTime(oEarliestDate, oCurrentDate);
        // DTS 生成期日がCRL発行期日 より以前かを判定
        Calendar oATSGenTime = oDVR.getGenTime();
        // 検証結果の先頭のCRLを取得する。
        if (oDVR.countCRL() == 0) {
            // A DTS verify result with no CRL cannot be judged, so the whole judgement stops with
            // an exception instead of treating this DTS as not extensible.
            PAdESParameterException e = new PAdESParameterException(ERR_MSG_001);
            PAdESLogManager.getLogger().log(Level.SEVERE, LOG_MSG_001, e);
            throw e;
        }
        // Only the first CRL is consulted; any further CRLs in the result are ignored.
        X509CRL oCRL = ((X509CRL)oDVR.getCRL(0));
        boolean fGenTimeCheck = this.isDTSGenTimeBeforeDTSCRLThisUpdate(oATSGenTime, oCRL);
        // DTS付与後に無効化されたを判定 - ① AND ② を確認
        if (fStartDateCheck && fGenTimeCheck) {
            vDSSTarget.add(oDTS);
            return true;
        }
        // else DTS付与前に無効化された場合 - ①' AND ② AND ③ を確認
        boolean fThisUpdateCheck = !fGenTimeCheck;
        // 最早無効化日時から終了オフセットを引いた日時がCRLのnextUpdateより前か
        boolean fEndDateCheck = isEndDateBeforeDTSCRLNextUpdate(oEarliestDate, oCRL);
        // This is reached only when the first test failed. Because fThisUpdateCheck is the
        // negation of fGenTimeCheck, this path covers a DTS generated at or after thisUpdate,
        // which must also pass the end-date test. Both paths need the start-date test, so a false
        // start test always ends in false.
        if (fStartDateCheck && fThisUpdateCheck && fEndDateCheck) {
            vDSSTarget.add(oDTS);
            return true;
        }
        return false;
    }
    /**
     * extensive design date judgement.
     * @param oDTS - DTS
     * @param fWithPDFSig - presence or absence of signerSignature
     * @param vDSSTarget - DSS List
     * @return true: Extensive/false: Not Extensive
     * @exception PAdESParameterException Invalid Parameter
     */
    private boolean isExtendDTSAndPreviousSignatures(final PAdESDTS oDTS, final boolean fWithPDFSig,
        final ArrayList<AbstractPAdESSignature> vDSSTarget) throws PAdESParameterException {
        // the DTS itself must be extensible
        if (!this.isExtendDTS(oDTS, vDSSTarget)) {
            // If the DTS itself is not extensible, earlier elements are never examined and nothing
            // more is added.
            return false;
        }
        // DTSのバージョン以下で最新のDSSを探す
        PAdESDSS oDSS = null;
        // DTS Ver
        int nDTSVer = getVersion(oDTS);
        // Finds the DSS with the highest version that is not above the DTS version. Example: with
        // DSS versions 1, 3 and 6 and a DTS of version 4, the DSS of version 3 is chosen; a DTS of
        // unknown version counts as Integer.MAX_VALUE and accepts any DSS.
        int nDSSSize = getDocument().countDSS();
        PAdESDSS oDSSTemp = null;
        for (int i = 0; i < nDSSSize; i++) {
            oDSSTemp = getDocument().getDSS(i);
            int nDSSTempVer = getVersion(oDSSTemp);
            if (nDSSTempVer <= nDTSVer && (oDSS == null || getVersion(oDSS) < nDSSTempVer)) {
                oDSS = oDSSTemp;
            }
        }
        ArrayList<AbstractPAdESSignature> vSigs = null;
        // When such a DSS exists, only DTSs from the DSS version up to the DTS version (both
        // inclusive) are re-judged, and signer signatures are left out. Without one, the range
        // starts at version 0, and signer signatures are included only when fWithPDFSig is true.
        if (oDSS != null) {
            vSigs = getValidSigForSpecifiedPeriod(false, getVersion(oDSS), true, nDTSVer, true);
        }
        else {
            vSigs = getValidSigForSpecifiedPeriod(fWithPDFSig, 0, true, nDTSVer, true);
        }
        // The range includes nDTSVer itself, so oDTS can be judged and added a second time here;
        // judge later removes such repeats with trimEqualObject.
        int nSize = AdESUtil.getCollectionSize(vSigs);
        AbstractPAdESSignature oTemp = null;
        for (int i = 0; i < nSize; i++) {
            oTemp = vSigs.get(i);
            // the results for the earlier entries do not affect the return value
            if (oTemp instanceof PAdESDTS) {
                this.isExtendDTS((PAdESDTS)oTemp, vDSSTarget);
            }
            else {
                // Every entry that is not a DTS came from the signature pass of the range search,
                // so the cast holds.
                this.isExtendUnderLTV((PAdESSignature)oTemp, vDSSTarget);
            }
        }
        // A true result here reflects only the outcome for oDTS itself.
        return true;
    }
    /**
     * collects the valid DTSs (and optionally signer signatures) whose version lies in the given range.
     * @param fContainsPDFSig - includes PDF standard signer signature(true:includes/false:not incl.)
     * @param nStart - start version of the range
     * @param fStartContainsEquals - starting point includes(true:includes/false:not incl.)
     * @param nEnd - end version of the range
     * @param fEndContainsEquals - end point includes(true:includes/false:not incl.)
     * @return signature List
     */
    private ArrayList<AbstractPAdESSignature> getValidSigForSpecifiedPeriod(final boolean fContainsPDFSig,
        final int nStart, final boolean fStartContainsEquals, final int nEnd, final boolean fEndContainsEquals) {
        ArrayList<AbstractPAdESSignature> vReturn = new ArrayList<AbstractPAdESSignature>();
        PAdESDocument oDoc = getDocument();
        AbstractPAdESSignature oTemp = null;
        int nVerTemp = -1;
        int nDTSSize = oDoc.countDTS();
        int nSigSize = oDoc.countSignature();
        PAdESDTSVerifyResult oDVR = null;
        PAdESCAdESVerifyResult oCVR = null;
        int nSize = nDTSSize;
        // Pass 0 reads the DTSs. Pass 1 reads the signer signatures and is skipped unless
        // fContainsPDFSig is true, so all qualifying DTSs come before any signature in the result.
        for (int n = 0; n < 2; n++) {
            if (n == 1) {
                if (!fContainsPDFSig) {
                    continue;
                }
                nSize = nSigSize;
            }
            for (int i = 0; i < nSize; i++) {
                if (n == 0) {
                    // 有効なDTSか
                    oTemp = oDoc.getDTS(i);
                    oDVR = oDoc.getDTS(i).getVerifyResult();
                    // Entries with no verify result are skipped rather than failing, and so are
                    // DTSs with result VerifyResult.FAILURE.
                    if (oDVR == null) {
                        continue;
                    }
                    if (oDVR.getResult() == VerifyResult.FAILURE) {
                        continue;
                    }
                }
                else {
                    // 有効な署名か
                    oTemp = oDoc.getSignature(i);
                    oCVR = oDoc.getSignature(i).getVerifyResult();
                    if (oCVR == null) {
                        continue;
                    }
                    // Signatures with status 3 are left out, the same rule used by
                    // getSignaturesOfValidOfCurrent.
                    if (oCVR.getStatus() == PAdESCAdESVerifyResult.STATUS_FAILURE) {
                        continue;
                    }
                }
                // バージョン番号
                nVerTemp = getVersion(oTemp);
                // Each bound is exclusive unless its flag allows equality. Example: nStart 2 and
                // nEnd 5 accept versions 2 through 5 when both flags are true, but only 3 and 4
                // when both are false.
                if ((nStart < nVerTemp || fStartContainsEquals && nStart == nVerTemp)
                    && (nVerTemp < nEnd || fEndContainsEquals && nEnd == nVerTemp)) {
                    vReturn.add(oTemp);
                }
            }
        }
        return vReturn;
    }
    /**
     * version acquisition.
     * @param oElem - target of version
     * @return version unknown is Integer.MAX_VALUE 
     */
    private int getVersion(final AbstractPAdESElement oElem) {
        // A negative value means the version is unknown; mapping it to Integer.MAX_VALUE places
        // such elements above every finite bound, so they count as the newest.
        int nVersion = oElem.getVersion();
        if (nVersion < 0) {
            // バージョン不明は最新とみなす
            nVersion = Integer.MAX_VALUE;
        }
        return nVersion;
    }
    /**
     * extending under LTV judgement.
     * @param oSig - PAdES Signature
     * @param vDSSTarget - DSS List
     * @return true: Extensive/false: Not Extensive
     * @exception PAdESParameterException Invalid Parameter
     */
    private boolean isExtendUnderLTV(final PAdESSignature oSig,
        final ArrayList<AbstractPAdESSignature> vDSSTarget) throws PAdESParameterException {
        // Like isExtendDTS, every true return also adds oSig to vDSSTarget.
        logFiner("延長猶予期間判定対象:PAdES-BES/EPES/T");
        if (isExtendByForce()) {
            vDSSTarget.add(oSig);
            return true;
        }
        try {
            // Only the first CAdES verify result and its SignerInfo result are examined.
            PAdESCAdESVerifyResult oCVR = oSig.getVerifyResult();
            SignerInfoVerifyResult oSVR = oCVR.getCAdESVerifyResults().getVerifyResult(0)
                .getSignerInfoVerifyResult();
            int nCAdESForm = oSVR.getCAdESForm();
            // CAdES forms 1 and 2 are accepted at once, with no date or CRL test.
            if (nCAdESForm == SignerInfoVerifyResult.FORM_ES_BES || nCAdESForm == SignerInfoVerifyResult.FORM_ES_EPES) {
                vDSSTarget.add(oSig);
                return true;
            }
            // 無効化日時
            Calendar oEarliestDate = oSVR.getInvalidationDate();
            Calendar oCurrentDate = getCurrentDate();
            // The time-stamp generation time is used only in the thisUpdate test below.
            Calendar oSTSGenTime = getSTSGenTimeByOldest(oSVR);
            // 有効性判定の指標となるCRLのアップデイト日時(CRL発行日時)
            Calendar oCRLThisUpdate = null;
            // 証明書パス検証結果の先頭のCRLを取得
            CertPathVerifyResult oCPVR = oSVR.getCertPathVerifyResult();
            // A missing path result or an empty CRL list stops the whole judgement with an
            // exception.
            if (oCPVR == null || oCPVR.countAllCRL() == 0) {
                PAdESParameterException e = new PAdESParameterException(ERR_MSG_002);
                PAdESLogManager.getLogger().log(Level.SEVERE, LOG_MSG_002, e);
                throw e;
            }
            X509CRL oCRL = oCPVR.getCRL(0);
            // Here thisUpdate goes into a default-zone Calendar, while toCalendar uses UTC; both
            // are compared by instant, so the zone does not change the result.
            oCRLThisUpdate = Calendar.getInstance();
            oCRLThisUpdate.setTime(oCRL.getThisUpdate());
            // The first test is time-stamp time before thisUpdate and thisUpdate before the
            // current date. If it fails, the start-offset test is tried, and unlike in isExtendDTS
            // that test alone is enough.
            if (isSTSGenTimeBeforeCRLThisUpdateBeforeCurrentTime(oSTSGenTime, oCRLThisUpdate, oCurrentDate)) {
                vDSSTarget.add(oSig);
                return true;
            }
            // 無効化日時から開始オフセットを引いた日時が現在時刻より前か
            if (isStartDateBeforeCurrentTime(oEarliestDate, oCurrentDate)) {
                vDSSTarget.add(oSig);
                return true;
            }
            return false;
        }
        catch (CAdESException e) {
            // The CAdES failure is logged at WARNING with the original cause and at SEVERE with
            // the wrapper, then rethrown as a parameter exception, so callers deal with a single
            // exception type.
            PAdESParameterException ee = new PAdESParameterException(ERR_MSG_003, e);
            PAdESLogManager.getLogger().log(Level.WARNING, ERR_MSG_003, e);
            PAdESLogManager.getLogger().log(Level.SEVERE, LOG_MSG_002, ee);
            throw ee;
        }
    }
    /**
     * whether the multi-signature extension mode is "Possible".
     * @return true:Possible / false:All
     */
    private boolean isModePossible() {
        return this.m_fModePossible;
    }
    /**
     * Earliest date - start day offset is before current date judgement.
     * @param oEarliestDate - Earliest date
     * @param oCurrentDate - current date
     * @return true:Extensive /false:Not Extensive
     */
    private boolean isStartDateBeforeCurrentTime(final Calendar oEarliestDate, final Calendar oCurrentDate) {
        // Example: an earliest invalidation on day 100 with a start offset of 30 gives day 70; a
        // current date on day 75 gives true, and a current date on day 70 or earlier gives false,
        // because before is strict.
        int nStartDayOffset = getConfig().getExtensionStartDayOffset();
        Calendar oExtendStartData = Calendar.getInstance();
        oExtendStartData.setTime(oEarliestDate.getTime());
        oExtendStartData.add(Calendar.DATE, -nStartDayOffset);
        // The log strings are built only when FINER logging is enabled.
        if (PAdESUtil.IS_LOGGABLE_FINER) {
            logFiner(new StringBuilder("EarliestDate = ").append(oEarliestDate.getTime().toString())
                .toString());
            logFiner(new StringBuilder("ExtendStartData = ").append(oExtendStartData.getTime().toString())
                .toString());
        }
        return oExtendStartData.before(oCurrentDate);
    }
    /**
     * STS Issuing time is before CRL thisUpdate, and CRL thisUpdate is before current date.
     * @param oSTSGenTime - STS Issuing time
     * @param oCRLThisUpdate - CRL thisUpdate date
     * @param oCurrentDate - current date
     * @return true: Extensive /false: Not Extensive
     */
    private boolean isSTSGenTimeBeforeCRLThisUpdateBeforeCurrentTime(final Calendar oSTSGenTime,
        final Calendar oCRLThisUpdate, final Calendar oCurrentDate) {
        if (PAdESUtil.IS_LOGGABLE_FINER) {
            logFiner(new StringBuilder("CurrentDate = ").append(oCurrentDate.getTime().toString()).toString());
            logFiner(new StringBuilder("STSGenTime = ").append(oSTSGenTime.getTime().toString()).toString());
            logFiner(new StringBuilder("CRLThisUpdate = ").append(oCRLThisUpdate.getTime().toString())
                .toString());
        }
        // Both comparisons are strict, so equal instants give false.
        if ((oSTSGenTime.before(oCRLThisUpdate) && oCRLThisUpdate.before(oCurrentDate))) {
            return true;
        }
        return false;
    }
    /**
     * Extensive margin judgement main process.
     * @return PAdES Signature object List extensible(null when not extensible)
     * @exception PAdESParameterException Invalid Parameter
     */
    private ArrayList<AbstractPAdESSignature> judge() throws PAdESParameterException {
        logFiner("署名検証結果の確認");
        // Null here means the mode's validity rule was not met; setupFailure is given REASON_FAIL_VERIFY_SIGNATURE and the
        // status and reason are logged before returning.
        ArrayList<AbstractPAdESSignature> vVerifyOKs = this.judgeVerifyResult();
        if (vVerifyOKs == null) {
            PAdESGenerateCoreUtil.setupFailure(getGenerateResult(), PAdESGenerateResult.REASON_FAIL_VERIFY_SIGNATURE);
            log("PAdES-LTV生成(署名検証)", getGenerateResult().getStatus(), getGenerateResult().getFailureReason());
            return null;
        }
        // Removing repeats before judgeMargin means each candidate is counted only once against
        // the list size in the mode check.
        vVerifyOKs = trimEqualObject(vVerifyOKs);
        logFiner("延長猶予期間の判定");
        ArrayList<AbstractPAdESSignature> vMarginOKs = judgeMargin(vVerifyOKs);
        // A null from judgeMargin marks the result as not executed rather than failed.
        if (vMarginOKs == null) {
            PAdESGenerateCoreUtil.setupUnexecution(getGenerateResult());
            log("PAdES-LTV生成(PAdES-LTV生成の延長期日判定)", getGenerateResult().getStatus(), getGenerateResult()
                .getFailureReason());
            return null;
        }
        // A second trim is needed because the DTS checks can add the same object to the target
        // list several times.
        vMarginOKs = trimEqualObject(vMarginOKs);
        return vMarginOKs;
    }
    /**
     * extension margin judgement.
     * @param vVerifyOKs -  object List to verify
     * @return PAdES Signature object List extensible(null when not extensible)
     * @exception PAdESParameterException Invalid Parameter
     */
    private ArrayList<AbstractPAdESSignature> judgeMargin(final ArrayList<AbstractPAdESSignature> vVerifyOKs)
        throws PAdESParameterException {
        // 延長猶予期間判定実施
        ArrayList<AbstractPAdESSignature> vDSSTarget = new ArrayList<AbstractPAdESSignature>(vVerifyOKs
            .size());
        // vDSSTarget is shared by every check in this loop and can grow even when a candidate's
        // own judgement fails, because earlier elements pulled in by a DTS add themselves on their
        // own.
        int nSize = vVerifyOKs.size();
        AbstractPAdESSignature oTemp = null;
        int nOKCount = 0;
        for (int i = 0; i < nSize; i++) {
            oTemp = vVerifyOKs.get(i);
            if (oTemp instanceof PAdESSignature) {
                PAdESSignature oSig = (PAdESSignature)oTemp;
                // A signature with a valid latest DTS is judged through that DTS and everything
                // before it, with signer signatures included when no DSS applies; otherwise it is
                // judged alone.
                PAdESDTS oValidLatestDTS = oSig.getValidLatestDTS();
                if (oValidLatestDTS == null) {
                    if (this.isExtendUnderLTV(oSig, vDSSTarget)) {
                        nOKCount++;
                    }
                }
                else {
                    // 最新の有効なDTSを起点に延長判定
                    if (this.isExtendDTSAndPreviousSignatures(oValidLatestDTS, true, vDSSTarget)) {
                        nOKCount++;
                    }
                }
            }
            else {
                // DTS candidates pass false, so signer signatures are pulled in only when a DSS is
                // absent and the candidate is a signature's latest DTS.
                PAdESDTS oDTS = (PAdESDTS)oTemp;
                if (this.isExtendDTSAndPreviousSignatures(oDTS, false, vDSSTarget)) {
                    nOKCount++;
                }
            } // -end-  if-then-else((oTemp instanceof PAdESSignature))...
        } // -end-  for(i < nSize)...
        // Example: three candidates with two passing give null in All mode, but return the target
        // list in Possible mode. An empty candidate list never gets here, because
        // judgeVerifyResult returns null for it.
        if (!this.isModePossible()) {
            // all judgements must be ok -> if even one is NG, return null all
            if (nOKCount != nSize) {
                return null;
            }
        }
        else {
            // at least one judgement must be ok
            if (nOKCount == 0) {
                return null;
            }
        } // -end-  if-then-else((!this.isModePossible()))...
        return vDSSTarget;
    }
    /**
     * collects the signer signatures and DTSs that are valid at the current date.
     * @return AdES Verify object List that meets conditions (null if not exists)
     */
    private ArrayList<AbstractPAdESSignature> judgeVerifyResult() {
        // Objects inserted in extension destination list
        PAdESDocument oDoc = getDocument();
        // In All mode, DTSs are not candidates when the document has signer signatures; they are
        // reached only through each signature's valid latest DTS.
        ArrayList<AbstractPAdESSignature> vTarget = new ArrayList<AbstractPAdESSignature>();
        // valid signer signatures and DTSs at the current date
        ArrayList<PAdESSignature> vSigOK = getSignaturesOfValidOfCurrent(oDoc);
        ArrayList<PAdESDTS> vDTSOK = getDTSsOfValidAtCurrent(oDoc);
        if (!this.isModePossible()) {
            logFiner("複数署名延長モード:All");
            int nSignerSignCount = oDoc.countSignature();
            if (nSignerSignCount > 0) {
                // every signer signature must be valid
                logFiner("文書内の署名:署名者の署名あり");
                // A single signature with status 3 rejects the whole document in this mode.
                if (vSigOK.size() != nSignerSignCount) {
                    return null;
                }
                vTarget.addAll(vSigOK);
            }
            else {
                // DTS only: at least one DTS must be valid
                logFiner("文書内の署名:署名者の署名なし(DTSのみ)");
                // A document with only DTSs needs at least one valid DTS; the invalid ones are
                // simply left out.
                if (vDTSOK.size() <= 0) {
                    return null;
                }
                vTarget.addAll(vDTSOK);
            }
        }
        else {
            // at least one valid signer signature or DTS
            logFiner("複数署名延長モード:Possible");
            // Possible mode lists every valid signature first and then the valid DTSs, highest
            // index first.
            if (vSigOK.size() <= 0 && vDTSOK.size() <= 0) {
                return null;
            }
            vTarget.addAll(vSigOK);
            vTarget.addAll(vDTSOK);
        } // -end-  if-then-else((!this.isModePossible()))...
        return vTarget;
    }
    /**
     * removes duplicate entries (by equals), keeping the order.
     * @param vSigs -  object List
     * @return List
     */
    private ArrayList<AbstractPAdESSignature> trimEqualObject(final ArrayList<AbstractPAdESSignature> vSigs) {
        // contains uses equals and scans the result list each time, so the trim takes quadratic
        // time; for each repeated object the position of its first occurrence is kept.
        int nSize = vSigs.size();
        ArrayList<AbstractPAdESSignature> vResult = new ArrayList<AbstractPAdESSignature>(nSize);
        AbstractPAdESSignature oEntry = null;
        for (int i = 0; i < nSize; i++) {
            oEntry = vSigs.get(i);
            if (!vResult.contains(oEntry)) {
                vResult.add(oEntry);
            }
        }
        return vResult;
    }
    /**
     * Setter.
     * @param oDoc - docment
     */
    private void setDocument(final PAdESDocument oDoc) {
        this.m_oDoc = oDoc;
    }
    /**
     * Setter.
     * @param oGR - PAdESGenerateResultImpl
     */
    private void setGenerateResult(final PAdESGenerateResultImpl oGR) {
        this.m_oGR = oGR;
    }
    /**
     * Setter.
     * @param fIsPossible - multi-signature extension mode(true:Possible, false:All)
     */
    private void setModePossible(final boolean fIsPossible) {
        this.m_fModePossible = fIsPossible;
    }
    /**
     * Calendar Create instance (UTC).
     * @param oInitialize - date
     * @return Calendar
     */
    private Calendar toCalendar(final Date oInitialize) {
        // The result is in UTC; all callers compare with before, which works on instants, so the
        // zone never changes a comparison.
        Calendar oNewInstance = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        oNewInstance.setTime(oInitialize);
        return oNewInstance;
    }
}
