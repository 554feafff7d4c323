/*
 * Holds the verification outcome for one signer of a CAdES signature: a status, deduplicated
 * failure reasons, the form, dates, the signer certificate, an optional certificate path result,
 * and two lists of timestamp token results. A verifier fills it through the set and add methods.
 * These reject null or out-of-range input by logging at SEVERE and throwing
 * CAdESParameterException. Readers then use the count methods to bound the indexed get methods.
 * Signature and archive timestamp results are each kept in ascending generation-time order by one
 * shared insertion helper, while certificate and CRL queries go to the path result when one is set
 * and otherwise fall back to the signer certificate alone, to zero or to null.
 */
package jp.co.lorlalin.security.cades.result;

import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.log.LogDateFormat;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;

/**
 * 
 * 1署名の検証結果を提供するSignerInfoVerifyResultの実装です。<br/>
 * CAdES署名には複数の署名者が存在し得ますが、本クラスでは1署名のみを扱います。
 * 
 */
public class SignerInfoVerifyResultImpl implements SignerInfoVerifyResult {

    /**
     * ATS世代取得の際に、対象の世代が存在しない場合の世代数を表します。
     */
    private static final int ATSGENERATION_LESS_THAN_CADESA = -1;

    /** エラーメッセージ(パラメータにnullが設定されました。). */
    private static final String ERR_MSG_001 = "\u30D1\u30E9\u30E1\u30FC\u30BF\u306Bnull\u304C\u8A2D\u5B9A\u3055\u308C\u307E\u3057\u305F\u3002";
    /** エラーメッセージ(パラメータにnullが設定されました。). */
    private static final String ERR_MSG_004 = "\u30D1\u30E9\u30E1\u30FC\u30BF\u306Bnull\u304C\u8A2D\u5B9A\u3055\u308C\u307E\u3057\u305F\u3002";
    /** エラーメッセージ(パラメータが範囲外です。). */
    private static final String ERR_MSG_005 = "\u30D1\u30E9\u30E1\u30FC\u30BF\u304C\u7BC4\u56F2\u5916\u3067\u3059\u3002";
    /** エラーメッセージ(パラメータが範囲外です。). */
    private static final String ERR_MSG_006 = "\u30D1\u30E9\u30E1\u30FC\u30BF\u304C\u7BC4\u56F2\u5916\u3067\u3059\u3002";
    /** エラーメッセージ(パラメータが範囲外です。). */
    private static final String ERR_MSG_009 = "\u30D1\u30E9\u30E1\u30FC\u30BF\u304C\u7BC4\u56F2\u5916\u3067\u3059\u3002";
    /** エラーメッセージ(パラメータにnullが設定されました。). */
    private static final String ERR_MSG_011 = "\u30D1\u30E9\u30E1\u30FC\u30BF\u306Bnull\u304C\u8A2D\u5B9A\u3055\u308C\u307E\u3057\u305F\u3002";
    /** エラーメッセージ（パラメータが範囲外です。). */
    private static final String ERR_MSG_013 = "\u30D1\u30E9\u30E1\u30FC\u30BF\u304C\u7BC4\u56F2\u5916\u3067\u3059\u3002";
    /** エラーメッセージ(パラメータにnullが設定されました。). */
    private static final String ERR_MSG_014 = "\u30D1\u30E9\u30E1\u30FC\u30BF\u306Bnull\u304C\u8A2D\u5B9A\u3055\u308C\u307E\u3057\u305F\u3002";
    /** エラーメッセージ(パラメータが範囲外です。). */
    private static final String ERR_MSG_015 = "\u30D1\u30E9\u30E1\u30FC\u30BF\u304C\u7BC4\u56F2\u5916\u3067\u3059\u3002";
    /** エラーメッセージ(生成時刻が未設定です。）. */
    private static final String ERR_MSG_016 = "\u751F\u6210\u6642\u523B\u304C\u672A\u8A2D\u5B9A\u3067\u3059\u3002";

    /** エラーメッセージ(生成時刻が未設定です。）. */
    private static final String ERR_MSG_017 = "\u751F\u6210\u6642\u523B\u304C\u672A\u8A2D\u5B9A\u3067\u3059\u3002";

    /** エラーメッセージ(パラメータにnullが設定されました。). */
    private static final String ERR_MSG_018 = "\u30D1\u30E9\u30E1\u30FC\u30BF\u306Bnull\u304C\u8A2D\u5B9A\u3055\u308C\u307E\u3057\u305F\u3002";
    /** エラーメッセージ(パラメータにnullが設定されました。). */
    private static final String ERR_MSG_019 = "\u30D1\u30E9\u30E1\u30FC\u30BF\u306Bnull\u304C\u8A2D\u5B9A\u3055\u308C\u307E\u3057\u305F\u3002";

    /** ログメッセージ(SEVERE)  (データの設定に失敗しました。). */
    private static final String LOG_MSG_SEVERE_001 = "\u30C7\u30FC\u30BF\u306E\u8A2D\u5B9A\u306B\u5931\u6557\u3057\u307E\u3057\u305F\u3002";
    /** ログメッセージ(SEVERE)  (データの取得に失敗しました。). */
    private static final String LOG_MSG_SEVERE_002 = "\u30C7\u30FC\u30BF\u306E\u53D6\u5F97\u306B\u5931\u6557\u3057\u307E\u3057\u305F\u3002";

    /**
     * シリアルバージョンUID。
     */
    private static final long serialVersionUID = 20080123092940000L;

    /**
     * Form value held from construction until setCAdESForm stores a value that
     * CAdESUtil.isSupportedCAdESForm accepts.
     */
    private static final int FORM_NONE = 0;

    /**
     * Archive timestamp results, kept in ascending generation-time order by addATSVerifyResult;
     * getCurrentATSGeneration and getCurrentATSVerifyResults scan this list for the highest
     * generation.
     */
    private ArrayList<TimeStampTokenVerifyResult>
        m_aATSVerifyResult = null;
    /** 失敗理由を格納します。 */
    private ArrayList<Integer> m_aFailureReason = null;

    /**
     * Signature timestamp results, kept in ascending generation-time order by addSTSVerifyResult,
     * so index 0 passed to getSTSVerifyResult gives the earliest one.
     */
    private ArrayList<TimeStampTokenVerifyResult>
        m_aSTSVerifyResult = null;
    /**
     * 検証ステータス。
     */
    private int m_nStatus = STATUS_SUCCESS;

    /** CAdES署名のフォーム。 */
    private int m_nCAdESForm = FORM_NONE;

    /**
     * 無効化日。 未設定でもよくnullの可能性があります。
     */
    private Calendar m_oInvalidationDate = null;
    /**
     * 署名者の証明書。
     */
    private X509Certificate m_oSignerCert = null;
    /**
     * 証明書パス検証結果。 未設定でもよくnullの可能性があります。
     */
    private CertPathVerifyResult m_oCertPathResult = null;

    /** 署名検証日。 */
    private Calendar m_oSigValidationDate = null;

    /**
     * コンストラクタです。<br/>
     * 検証結果と失敗理由を格納するリストを初期化します。
     */
    public SignerInfoVerifyResultImpl() {
        // All three lists are created here and never reassigned, so the count, get and toString
        // methods can call size() and iterate them without null checks.
        m_aATSVerifyResult = new ArrayList<TimeStampTokenVerifyResult>();
        m_aFailureReason = new ArrayList<Integer>();
        m_aSTSVerifyResult = new ArrayList<TimeStampTokenVerifyResult>();
    }

    /**
     * ArchiveTimeStamp検証結果をセットします。
     * 本メソッドは繰り返しコールすることで複数のArchiveTimeStamp検証結果を設定します。<br/>
     * 
     * @param oResult ArchiveTimeStamp検証結果
     * @throws CAdESParameterException oResultにnullを設定した場合、または生成時刻が未設定の場合に通知されます。
     */
    public final void addATSVerifyResult(TimeStampTokenVerifyResult oResult) throws CAdESParameterException {

        int nResultNum = 0;

        // Null is rejected first because the next check calls getGenTime() on oResult.
        if (CAdESUtil.isNull(oResult)) {

            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_001);
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }

        // A generation time is required because the insertion helper calls before() on the new
        // entry's generation time to find its place, so an entry without one could not be ordered.
        if (CAdESUtil.isNull(oResult.getGenTime())) {

            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_016);
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }

        nResultNum = m_aATSVerifyResult.size();
        // The empty list needs its own branch because the helper only inserts from inside its loop
        // over existing entries; with no entries it would add nothing.
        if (nResultNum == 0) { m_aATSVerifyResult.add(oResult); }
        else { addTSTokenVerifyResult(oResult, nResultNum, m_aATSVerifyResult); }
    }

    /**
     * 失敗理由をセットします。<br/>
     * 本メソッドを繰り返しコールすることで、複数の失敗理由を設定できます。<br/>
     * 既に同じ理由が追加されている場合は、追加されません。<br/>
     * 
     * @param nReason 失敗理由
     */
    public final void addFailureReason(int nReason) {

        // Boxing lets contains() compare by value, so a repeated reason code leaves a single
        // entry; the order of first occurrence is kept, and getFailureReason and toString report
        // reasons in that order.
        Integer oReason = Integer.valueOf(nReason);
        if (!m_aFailureReason.contains(oReason)) {
            m_aFailureReason.add(oReason);
        }
    }

    /**
     * SignatureTimeStamp検証結果を設定します。本メソッドを繰り返しコールすることで、<br/>
     * 複数のSignatureTimeStamp検証結果を設定します。<br/>
     * 
     * @param oResult SignatureTimeStamp検証結果
     * @throws CAdESParameterException oResultにnullを設定した場合、または生成時刻が未設定の場合に通知されます。
     */
    public final void addSTSVerifyResult(TimeStampTokenVerifyResult oResult) throws CAdESParameterException {

        int nResultNum = 0;

        if (CAdESUtil.isNull(oResult)) {

            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_004);
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }

        // Same rule as for archive timestamps: the sorted insertion compares generation times, so
        // a result without one is refused before anything is stored.
        if (CAdESUtil.isNull(oResult.getGenTime())) {

            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_017);
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }

        // As with archive timestamps, the first entry is added directly because the helper only
        // inserts while iterating over existing entries.
        nResultNum = m_aSTSVerifyResult.size();
        if (nResultNum == 0) { m_aSTSVerifyResult.add(oResult); }
        else { addTSTokenVerifyResult(oResult, nResultNum, m_aSTSVerifyResult); }
    }

    /**
     * 表示対象署名のArchiveTimeStamp検証結果の数を、getATSVerifyResult(int)のパラメータとして利用できる長さ<br/>
     * として返します。<br/>
     * ArchiveTimeStampが1つも存在しない場合は、０を返します。<br/>
     * 
     * @return ArchiveTimeStamp検証結果の数
     */
    public final int countATSVerifyResult() { return m_aATSVerifyResult.size(); }

    /**
     * 表示対象署名者（署名の構成者）に紐付くすべての証明書の数を、本メソッドを利用して取得でき、<br/>
     * 取得された証明書の数はgetCertificate(int)のパラメータとして利用できる長さとして返します。<br/>
     * 
     * 証明書が1つも存在しない場合は、０を返します。<br/>
     * 証明書パス検証結果に証明書がなく署名者証明書がある場合は、1を返します。
     * 
     * @return 証明書の数
     */
    public final int countCertificate() {
        int nCertSize = 0;

        // The path result's certificate count wins whenever it is non-zero; only when there is no
        // path result, or it reports zero certificates, does a set signer certificate count as
        // one. Example: no path result and a signer certificate set gives 1, neither set gives 0.
        if (m_oCertPathResult != null) { nCertSize = m_oCertPathResult.countAllCertificate(); }
        if (nCertSize == 0 && m_oSignerCert != null) { nCertSize = 1; }

        return nCertSize;
    }

    /**
     * 表示対象署名者（署名の構成者）の証明書チェーンに紐付く全CRLの数を、本メソッドを利用して取得でき、<br/>
     * 取得されたCRLの数はgetCRL(int)のパラメータとして利用できる長さとして返します。<br/>
     * 
     * CRLが1つも存在しない場合は、０を返します。
     * 
     * @return CRLの数
     */
    public final int countCRL() {

        // Without a path result there is no CRL source, so 0 is returned here, and getCRL and
        // getCRLsForCertificateChain return null in the same case.
        if (m_oCertPathResult == null) { return 0; }
        return m_oCertPathResult.countAllCRL();
    }

    /**
     * 表示対象署名のSignatureTimeStamp検証結果の数を取得し、getSTSVerifyResult(int)のパラメータとして利用<br/>
     * できる長さとして返します。<br/>
     * SignatureTimeStampが1つも存在しない場合は、０を返します。<br/>
     * 
     * @return SignatureTimeStamp検証結果の数
     */
    public final int countSTSVerifyResult() { return m_aSTSVerifyResult.size(); }

    /**
     * 指定されたIndexのArchiveTimeStamp検証結果を返します。<br/>
     * 検証結果は生成時刻の早い順に並んでいます。<br/>
     * 
     * @param nIndex ArchiveTimeStamp検証結果を指し示すIndex
     * @return ArchiveTimeStamp検証結果
     * @throws CAdESParameterException
     *             nIndexが、countATSVerifyResult()の返却値未満の値ではない場合に通知されます。
     */
    public final TimeStampTokenVerifyResult getATSVerifyResult(int nIndex) throws CAdESParameterException {
        TimeStampTokenVerifyResult oResult = null;

        try {
            // ArrayList.get throws IndexOutOfBoundsException for a negative or too-large index;
            // the catch wraps it as the cause of a CAdESParameterException, logging the original
            // at WARNING and the wrapper at SEVERE. Example: with 2 stored results, index 2 or -1
            // throws.
            oResult = m_aATSVerifyResult.get(nIndex);
        }
        catch (IndexOutOfBoundsException e) {

            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_005);
            ee.initCause(e);
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.WARNING, e.getMessage(), e);
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_002, ee);
            throw ee;
        }

        return oResult;
    }

    /**
     * 証明書を取得します。nIndexの0番目がエンドエンティティの証明書となり、番号が大きくなる毎に<br/>
     * 証明書パス上の上位証明書を示します。<br/>
     * 
     * countCertificate()の返却値を用いて、利用可能な証明書番号を取得できます。<br/>
     * 
     * 証明書が存在していない場合は、nullを返します。<br/>
     * 
     * @param nIndex 取得対象証明書の証明書連番
     * @return 証明書
     * @throws CAdESParameterException nIndexがcountCertificate()の返却値未満の値ではない場合に通知されます。
     */
    public final Certificate getCertificate(int nIndex) throws CAdESParameterException {

        // Without a path result only index 0 can yield the signer certificate; any other index, or
        // a missing signer certificate, returns null instead of throwing.
        if (m_oCertPathResult == null) {
            X509Certificate oSignerCert = getSignerCert();
            if (oSignerCert != null && nIndex == 0) { return oSignerCert; }

            return null;
        }
        // With a path result set, range checking and any exception for nIndex come from
        // CertPathVerifyResult.getCertificate, not from this class.
        return m_oCertPathResult.getCertificate(nIndex);
    }

    /**
     * 表示対象署名者の証明書パス（証明書チェーン）を返します。
     * 
     * 証明書列に紐付く証明書が存在していない場合は、nullを返します。
     * CertPathVerifyResultを保持していない場合は、SignerCert（署名者証明書)を<br/>
     * 1つだけ保持するコレクションを持つインスタンスを返します。
     * 
     * @return 証明書列
     */
    @SuppressWarnings ("unchecked")
    public final ArrayList<Certificate> getCertificateChain() {
        if (m_oCertPathResult == null) {
            X509Certificate oSignerCert = getSignerCert();

            if (oSignerCert != null) {
                // The fallback chain is a new one-element list built on each call, so changes a
                // caller makes to it do not touch this object.
                ArrayList<Certificate> vCerts = new ArrayList<Certificate>(1);
                vCerts.add(oSignerCert);
                return vCerts;
            }

            return null;
        }
        // The cast through ArrayList<?> only relabels the element type without a check and does
        // not copy, so the caller receives the very list that getCertificatesOfSigner returns.
        return (ArrayList<Certificate>) (ArrayList<?>) m_oCertPathResult.getCertificatesOfSigner();
    }

    /**
     * 署名者のパス検証結果を返します。検証結果が存在しない場合は、nullを返します。
     * 
     * @return パス検証結果
     */
    public final CertPathVerifyResult getCertPathVerifyResult() { return m_oCertPathResult; }

    /**
     * CRLを取得します。<br/>
     * 利用可能なCRL番号はcountCRL()で取得した値未満の値となります。証明書パス検証結果がない場合は、nullを返します。
     * 
     * @param nIndex CRL番号
     * @return CRL
     * @throws CAdESParameterException
     *             nIndexがcountCRL()の返却値未満の値でない場合に通知されます。
     */
    public final CRL getCRL(int nIndex) throws CAdESParameterException {

        if (m_oCertPathResult == null) { return null; }
        return m_oCertPathResult.getCRL(nIndex);
    }

    /**
     * 検証に利用した表示対象署名者（署名の構成者）の証明書パスに利用されたCRLを返します。<br/>
     * 証明書パス検証結果を保持していない場合は、nullを返します。<br/>
     * 
     * @return CRLを格納するコレクション
     */
    @SuppressWarnings ("unchecked")
    public final ArrayList<CRL> getCRLsForCertificateChain() {

        if (m_oCertPathResult == null) { return null; }
        // As in getCertificateChain, the double cast relabels the element type without copying;
        // callers get the list that getCRLsOfSigner returns.
        return (ArrayList<CRL>) (ArrayList<?>) m_oCertPathResult.getCRLsOfSigner();
    }

    /**
     * ArchiveTimeStamp検証結果のうち、最大の世代を返します。<br/>
     * 
     * ArchiveTimeStampが1つもない（最大の世代が0以下の）場合は、<br/>
     * ATSGENERATION_LESS_THAN_CADESA(-1)を返します。<br/>
     * 
     * @return ArchiveTimeStamp世代値。またはATSGENERATION_LESS_THAN_CADESA値。
     */
    public final int getCurrentATSGeneration() {

        Iterator<TimeStampTokenVerifyResult> oIt = null;
        TimeStampTokenVerifyResult oCmpResult = null;
        // Starting at 0 means only generations above 0 can be reported; results with generation 0
        // or below never raise nLatestGen.
        int nLatestGen = 0;

        oIt = m_aATSVerifyResult.iterator();
        while (oIt.hasNext()) {
            oCmpResult = oIt.next();
            if (oCmpResult.getGeneration() > nLatestGen) { nLatestGen = oCmpResult.getGeneration(); }
        }

        // Example: generations 1, 2, 2 give 2, while an empty list, or one whose generations are
        // all 0 or less, leaves 0, which is reported as -1.
        if (nLatestGen == 0) { nLatestGen = ATSGENERATION_LESS_THAN_CADESA; }

        return nLatestGen;
    }

    /**
     * 失敗理由を配列で取得します。検証ステータスが0の場合は、nullを返します。<br/>
     * 
     * @return 失敗理由を格納する配列
     */
    public final int[] getFailureReason() {

        Integer oReason = null;
        int[] nReason = null;
        int nCnt = 0;

        // Reasons come back only for a non-zero status; with status 0, null is returned even if
        // addFailureReason was called, so the collected reasons stay hidden.
        if (getStatus() != STATUS_SUCCESS && m_aFailureReason != null) {

            // The array is freshly filled in stored order, so callers can change it without
            // affecting the reasons held here.
            nReason = new int[m_aFailureReason.size()];
            for (nCnt = 0; nCnt < nReason.length; nCnt++) {
                oReason = m_aFailureReason.get(nCnt);
                nReason[nCnt] = oReason.intValue();
            }

            return nReason;
        }
        return null;
    }

    /**
     * 無効化日時を取得します。無効化日の設定がない場合は、nullを返します。
     * 
     * @return 無効化日を表すCalendarオブジェクト
     */
    public final Calendar getInvalidationDate() { return m_oInvalidationDate; }

    /**
     * 表示対象署名者の最初の証明書（署名者Cert）を返します。
     * 
     * @return 署名者Cert
     */
    public final X509Certificate getSignerCert() { return m_oSignerCert; }

    /**
     * CAdES署名の検証ステータスを返します。
     * 
     * @return 検証ステータス
     */
    public final int getStatus() { return m_nStatus; }

    /**
     * SignatureTimeStamp検証結果を返します。<br/>
     * nIndexで指定されたSignatureTimeStampの検証結果を返します。<br/>
     * 
     * @param nIndex SignatureTimeStampを指し示すIndex
     * @return SignatureTimeStamp検証結果
     * @throws CAdESParameterException
     *             nIndexに、countSTSVerifyResult()の返却値未満の値ではない数値をセットした
     *             場合に通知されます。
     */
    public final TimeStampTokenVerifyResult getSTSVerifyResult(int nIndex) throws CAdESParameterException {
        TimeStampTokenVerifyResult oResult = null;

        try {
            oResult = m_aSTSVerifyResult.get(nIndex);
        }
        catch (IndexOutOfBoundsException e) {

            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_006);
            ee.initCause(e);
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.WARNING, e.getMessage(), e);
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_002, ee);
            throw ee;
        }

        return oResult;
    }

    /**
     * 証明書パス検証日時を返します。<br/>
     * 証明書パス検証結果を保持していない場合は、nullを返します。
     * 
     * @return パス検証日時
     */
    public final Calendar getValidationDate() {
        if (m_oCertPathResult == null) { return null; }
        else { return m_oCertPathResult.getValidationDate(); }
    }

    /**
     * 署名検証日を返します。未設定の場合は、nullを返します。
     * 
     * @return 署名検証日
     */
    public final Calendar getSigValidationDate() { return m_oSigValidationDate; }

    /**
     * CAdES検証結果のフォームを返します。
     * 
     * @return CAdESフォーム
     */
    public final int getCAdESForm() { return m_nCAdESForm; }

    /**
     * 証明書パス検証結果をセットします。
     * 
     * @param oResult
     *            証明書パス検証結果
     * @throws CAdESParameterException
     *             oResultにnullを設定した場合に通知されます。
     */
    public final void setCertPathVerifyResult(CertPathVerifyResult oResult) throws CAdESParameterException {

        if (CAdESUtil.isNull(oResult)) {

            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_011);
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }

        // Replaces any earlier path result; from then on the certificate and CRL queries use it
        // instead of the signer-certificate fallback, and the field cannot go back to null.
        m_oCertPathResult = oResult;
    }

    /**
     * 無効化日を設定します。
     * 
     * @param oInvalidationDate
     *            無効化日
     * @throws CAdESParameterException
     *             oInvalidationDateにnullを設定した場合に通知されます。
     */
    public final void setInvalidationDate(Calendar oInvalidationDate) throws CAdESParameterException {

        if (CAdESUtil.isNull(oInvalidationDate)) {

            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_018);
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }

        // Null is refused above, so once a date is set getInvalidationDate never returns null
        // again; a later call replaces it.
        m_oInvalidationDate = oInvalidationDate;
    }
    
    /**
     * 署名者Certをセットします。
     * 
     * @param oSignerCert
     *            署名者Cert
     * @throws CAdESParameterException
     *             oSignerCertにnullを設定した場合に通知されます。
     */
    public final void setSignerCert(X509Certificate oSignerCert) throws CAdESParameterException {

        if (CAdESUtil.isNull(oSignerCert)) {

            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_019);
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }

        // The signer certificate is only used as a fallback by the certificate queries while no
        // path result is set.
        m_oSignerCert = oSignerCert;
    }

    /**
     * CAdES検証ステータスをセットします。
     * 
     * @param nStatus 検証ステータス（0から3のいずれか）
     * @throws CAdESParameterException nStatusが想定範囲外の値の場合に通知されます。
     */
    public final void setStatus(int nStatus) throws CAdESParameterException {

        // Only 0, 1, 2 and 3 are accepted; any other value throws and leaves the current status
        // unchanged. getFailureReason treats 0 as the one status that reports no reasons.
        if (nStatus != STATUS_SUCCESS &&
            nStatus != STATUS_FAILURE &&
            nStatus != STATUS_WARNING &&
            nStatus != STATUS_SUCCESS_WITH_MODS) {

            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_009);
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }

        m_nStatus = nStatus;
    }

    /**
     * 署名検証日を設定します。
     * 
     * @param oValidationDate
     *            署名検証日
     * @throws CAdESParameterException
     *             oValidationDateにnullを設定した場合に通知されます。
     */
    public final void setSigValidationDate(Calendar oValidationDate) throws CAdESParameterException {

        if (CAdESUtil.isNull(oValidationDate)) {

            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_014);
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }

        // Null is refused above, so once set, getSigValidationDate keeps returning a date; a later
        // call replaces it.
        m_oSigValidationDate = oValidationDate;
    }

    /**
     * CAdESフォームを設定します。
     * 
     * @param nForm
     *            CAdESフォーム
     * @throws CAdESParameterException
     *             nFormが想定範囲外の値の場合に通知されます。
     */
    public final void setCAdESForm(int nForm) throws CAdESParameterException {

        // Which forms count as valid is decided by CAdESUtil.isSupportedCAdESForm; on rejection
        // the previous form is kept.
        if (!CAdESUtil.isSupportedCAdESForm(nForm)) {

            CAdESParameterException ee = new CAdESParameterException(ERR_MSG_015);
            Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }

        m_nCAdESForm = nForm;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        StringBuilder oBuffer = new StringBuilder();
        oBuffer.append("[SignerInfoVerifyResultImpl:");

        oBuffer.append(" Status: ");
        oBuffer.append(this.m_nStatus);

        oBuffer.append(" FailureReason: [");
        int nSize = this.m_aFailureReason.size();
        for (int i = 0; i < nSize; i++) {
            oBuffer.append("0x");
            // Each reason is unboxed and printed in lowercase hex after a literal "0x", so 255
            // appears as 0xff; the check below puts commas only between entries.
            oBuffer.append(Integer.toHexString(m_aFailureReason.get(i)));
            if (i < (nSize - 1)) { oBuffer.append(", "); }
        }
        oBuffer.append("]");
        oBuffer.append(" CAdESForm: ");
        oBuffer.append(this.m_nCAdESForm);
        oBuffer.append(" SigValidationDate: ");
        oBuffer.append(LogDateFormat.getDateString(this.m_oSigValidationDate));
        oBuffer.append(" InvalidationDate: ");
        oBuffer.append(LogDateFormat.getDateString(this.m_oInvalidationDate));
        oBuffer.append(" ATSVerifyResult: ");
        oBuffer.append(m_aATSVerifyResult.toString());
        oBuffer.append(" STSVerifyResult: ");
        oBuffer.append(m_aSTSVerifyResult.toString());

        // 署名者証明書と証明書パス検証結果の文字列表現取得
        oBuffer.append(" SignerCert: [");
        // StringBuilder.append(Object) writes "null" for an unset certificate or path result,
        // otherwise it writes that object's own toString.
        oBuffer.append(this.m_oSignerCert);
        oBuffer.append("] CertPathVerifyResult: ");
        oBuffer.append(this.m_oCertPathResult);

        oBuffer.append("]");

        return oBuffer.toString();
    }

    /**
     * 引数のエントリを生成時刻の早い順となるようにリストへ追加するメソッドです。<br/>
     * 
     * 引数のチェックは、事前に行われている前提で動作します。<br/>
     * 
     * 
     * @param oResult
     *            追加するResult
     * @param nResultNum
     *            リスト長
     * @param aList
     *            追加するリスト
     */
    private void addTSTokenVerifyResult(
                                        TimeStampTokenVerifyResult oResult,
                                        int nResultNum,
                                        ArrayList<TimeStampTokenVerifyResult> aList) {
        // nIndex tracks the position of oCmpResult in aList, so an insertion lands right before
        // the first entry with a later time.
        int nIndex = 0;
        Iterator<TimeStampTokenVerifyResult> oIt = aList.iterator();

        TimeStampTokenVerifyResult oCmpResult = null;
        while (oIt.hasNext()) {
            oCmpResult = oIt.next();
            // Only a strictly earlier time is inserted in front, so on a tie the new result goes
            // after the existing entries with the same time. Example: with times 10, 20, 30, a new
            // 25 is not before 10 or 20 but is before 30, so it goes in at index 2, giving 10, 20,
            // 25, 30.
            if (oResult.getGenTime().before(oCmpResult.getGenTime())) {
                aList.add(nIndex, oResult);
                // Breaking right after the add keeps the iterator from being advanced over a
                // modified list, which would throw ConcurrentModificationException.
                break;
            }
            else if ((nResultNum - 1) == nIndex) {
                aList.add(oResult);
                break;
            }
            nIndex++;
        }
    }

    /**
     * 最大世代と同じ世代のArchiveTimeStamp検証結果のみを取り出して返します。
     * <br/>
     * ArchiveTimeStampが1つもない場合は、nullを返します。<br/>
     * 
     * @return 最大世代のArchiveTimeStamp検証結果の配列
     */
    public final TimeStampTokenVerifyResult[] getCurrentATSVerifyResults() {

        TimeStampTokenVerifyResult[] aTSTokenVerifyResult = null;
        TimeStampTokenVerifyResult oCmpResult = null;

        Vector<TimeStampTokenVerifyResult> vTokenResult = null;

        int nCurrentGen = this.getCurrentATSGeneration();
        // No positive generation means there is no archive timestamp to report, so null is
        // returned instead of an empty array.
        if (nCurrentGen == ATSGENERATION_LESS_THAN_CADESA) { return null; }

        Iterator<TimeStampTokenVerifyResult> oIt = m_aATSVerifyResult.iterator();
        vTokenResult = new Vector<TimeStampTokenVerifyResult>();

        while (oIt.hasNext()) {
            oCmpResult = oIt.next();
            // Matching entries keep list order, so the returned array of the latest generation is
            // in ascending generation-time order.
            if (oCmpResult.getGeneration() == nCurrentGen) { vTokenResult.add(oCmpResult); }
        }

        aTSTokenVerifyResult = new TimeStampTokenVerifyResultImpl[vTokenResult.size()];
        vTokenResult.toArray(aTSTokenVerifyResult);

        return aTSTokenVerifyResult;
    }
}
