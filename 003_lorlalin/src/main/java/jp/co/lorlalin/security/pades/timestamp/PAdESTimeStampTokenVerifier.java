/*
 * Checks an RFC 3161 time-stamp token against a caller-supplied hash, trust anchors and validation
 * date, and gathers the outcome, certificates and CRLs into a PAdESDTSVerifyResultImpl. The
 * collection overload turns certificates into TrustAnchors and optional entries into a CertStore,
 * then delegates to the Set overload. That overload validates parameters, builds a
 * TimeStampTokenVerifier, decodes genTime and TSTInfo, and runs the checks in a fixed order; the
 * first failing check returns early. The checks are genTime against the validation date (internal
 * only), signer certificate, signature, TSTInfo with optional CRL checking, message imprint, and
 * CRL thisUpdate (internal only, CRL on). Library TSExceptions are wrapped as
 * PAdESTimeStampException after logging.
 */
package jp.co.lorlalin.security.pades.timestamp;

import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import jp.co.melco.tslib.TSException;
import jp.co.melco.tslib.TimeStampToken;
import jp.co.melco.tslib.TimeStampTokenVerifier;
import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.dvcs.revocation.CRLManager;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.result.PAdESDTSVerifyResult;
import jp.co.lorlalin.security.pades.result.PAdESDTSVerifyResultImpl;
import jp.co.lorlalin.security.pades.util.PAdESCRLManager;

/**
 * 
 * TimeStampToken検証クラス。<br>
 * <br>
 * 本クラスは内部タイムスタンプ専用ではなく、外部タイムスタンプも含んだ検証を行う<br>
 * ユーティリティクラスである。
 */
public final class PAdESTimeStampTokenVerifier {

    /**
     * TimeStampToken検証に必要なTrustAnchor情報が不正です。<br>
     */
    private static final String ERRMSG_01
    = "TimeStampToken検証に必要なTrustAnchor情報が不正です";

    /**
     * TimeStampToken検証時にCertStore構築に失敗しました。<br>
     */
    private static final String ERRMSG_02
    = "TimeStampToken検証時にCertStore構築に失敗しました";

    /**
     * TimeStampTokenのデコードに失敗しました。<br>
     */
    private static final String ERRMSG_03
    = "TimeStampTokenのデコードに失敗しました";

    /**
     * TimeStampTokenの検証で予期せぬTSExceptionを検出しました。<br>
     */
    private static final String ERRMSG_04
    = "TimeStampTokenの検証で予期せぬTSExceptionを検出しました";

    /**
     * 検証対象TimeStampTokenがnullです。<br>
     */
    private static final String ERRMSG_05
    = "検証対象TimeStampTokenがnullです";

    /**
     * TimeStampTokenの対象データハッシュ値がnullです。<br>
     */
    private static final String ERRMSG_06
    = "TimeStampTokenの対象データハッシュ値がnullです";

    /**
     * TimeStampTokenの検証日時がnullです。<br>
     */
    private static final String ERRMSG_07
    = "TimeStampTokenの検証日時がnullです";

    /**
     * TimeStampToken検証に必要なTrustAnchor用証明書のクラスが不正です。<br>
     */
    private static final String ERRMSG_08
    = "TimeStampToken検証に必要なTrustAnchor用証明書のクラスが不正です";

    /**
     * 動作環境オブジェクトがnullです。<br>
     */
    private static final String ERRMSG_10
    = "動作環境オブジェクトがnullです";

    /**
     * CRLStore生成で予期せぬPAdESParameterExceptionを検出しました。<br>
     */
    private static final String ERRMSG_11
    = "CRLStore生成で予期せぬPAdESParameterExceptionを検出しました";

    /**
     * CRLStore生成で予期せぬCertStoreExceptionを検出しました。<br>
     */
    private static final String ERRMSG_12
    = "CRLStore生成で予期せぬCertStoreExceptionを検出しました";

    // CHECKSTYLE:OFF
    /**
     * 文字列：成功。<br>
     */
    private static final String LOGMSG_SUCCESS
    = "成功";

    /**
     * 文字列：失敗。<br>
     */
    private static final String LOGMSG_FAILURE
    = "失敗";

    /**
     * 文字列：TimeStampTokenの検証(genTime＜CRL.thisUpdate)。<br>
     */
    private static final String LOGMSG_V_CRL_UPDATE
    = "TimeStampTokenの検証(genTime＜CRL.thisUpdate)";

    /**
     * 文字列：TimeStampTokenの検証(genTime＜検証日時)。<br>
     */
    private static final String LOGMSG_V_GENTIME
    = "TimeStampTokenの検証(genTime＜検証日時)";

    /**
     * 文字列：TimeStampTokenの検証(対象データの完全性)。<br>
     */
    private static final String LOGMSG_V_MI
    = "TimeStampTokenの検証(対象データの完全性)";

    /**
     * 文字列：TimeStampTokenの検証(署名値/証明書パス/RFC3161準拠)。<br>
     */
    private static final String LOGMSG_V_TOKEN
    = "TimeStampTokenの検証(署名値/証明書パス/RFC3161準拠)";

    /**
     * CertStore型：Collection。<br>
     */
    private static final String CERTSTORE_TYPE_COLLECTION
    = "Collection";

    /**
     * finerログレベルのloggableフラグ。<br>
     */
    private static final boolean IS_LOGGABLE_FINER;

    static {
        // Read once at class initialisation, so later changes to the logger's level do not turn
        // the FINER step logs on or off.
        IS_LOGGABLE_FINER = PAdESLogManager.getLogger()
                .isLoggable(Level.FINER);
    }

    // CHECKSTYLE:ON

    /**
     * 
     * 検証対象TimeStampTokenの検証を行う。<br>
     * <br>
     * 基本動作としてbTSTokenはbase64のデコード済データを規定する。<br>
     * <br>
     * 検証時にのみ必要とするTrustAnchor情報を指定する。<br>
     * PAdES動作時にConfigurationが取得するそれとは別とする。<br>
     * なお、本メソッドはSetを簡便に扱うためのヘルパーメソッドであり、<br>
     * 内部に持つCertificateをTrustAnchorにマッピングし、verify(...)に委譲する。<br>
     * 
     * @param bTSToken 検証対象TimeStampToken<br>
     *                        (null指定時PAdESParameterExceptionをthrow)。
     * @param bHashedMessage 対象ハッシュ値<br>
     *                       (null指定時PAdESParameterExceptionをthrow)。
     * @param oTrustAnchorCerts 検証時に使用するTrustAnchor情報。<br>
     *                          (null・size=0指定時PAdESParameterExceptionをthrow)<br>
     * @param oValidationDate 検証日時。<br>
     *                        (null指定時PAdESParameterExceptionをthrow)。
     * @param fInternalTS 内部タイムスタンプ検証の時にtrue、外部タイムスタンプの時にfalse。
     * @param oConfiguration 環境オブジェクト(null指定時PAdESParameterExceptionをthrow)<br>
     *                       CRL検証に関する設定も含む。
     * @param oCertsAndCrlsOpt 追加で利用する証明書とCRLのリスト。<br>
     *                         TimeStampToken内に含まれないCRL取得時に利用する。<br>
     *                         timeStampTokenの直下の証明書(TSU証明書)とTrustAnchor用証明書は<br>
     *                         あらかじめ含まれているものとする。<br>
     *                         (自己署名TSUの際は重複が正常な動作となる)。
     * @return 検証結果
     * @throws PAdESParameterException パラメータ異常
     * @throws PAdESTimeStampException 処理中の予期せぬ例外
     */
    public static PAdESDTSVerifyResult verify(
            byte[] bTSToken, byte[] bHashedMessage,
            Collection<X509Certificate> oTrustAnchorCerts,
            Calendar oValidationDate, boolean fInternalTS,
            PAdESConfiguration oConfiguration,
            Collection<X509Extension> oCertsAndCrlsOpt)
            throws PAdESParameterException, PAdESTimeStampException {
        // パラメータチェック　（複雑なのでヘルパーに切り分け）
        checkNotNullAndNotEmpty(oTrustAnchorCerts, ERRMSG_01);
        // Stays null when no optional entries are given, and the delegate then leaves the
        // verifier's CertStore unset.
        CertStore oCertStore = null;
        Set<TrustAnchor> oTASet = null;
        try {
            //Collection->CertStoreへのマッピング。
            if ((oCertsAndCrlsOpt != null) && (oCertsAndCrlsOpt.size() > 0)) {
                // Only a non-empty collection becomes a CertStore; an empty one is treated the
                // same as null.
                oCertStore = generateCertStore(oCertsAndCrlsOpt);
            }
            // The size is taken after the non-empty check, so at least one anchor is always built.
            int nTASize = oTrustAnchorCerts.size();
            oTASet = new HashSet<TrustAnchor>(nTASize);
            Iterator<X509Certificate> oTAs =
                    oTrustAnchorCerts.iterator();
            for (int i = 0; i < nTASize; i++) {
                // A collection filled through raw or unchecked types may hold an element that is
                // not an X509Certificate; the implicit cast on next() then throws the
                // ClassCastException handled below. Name constraints are passed as null.
                oTASet.add(new TrustAnchor(oTAs.next(), null));
            }
            // The Set overload repeats the anchor check and runs the other null checks, so a null
            // token with empty anchors fails here with ERRMSG_01 rather than ERRMSG_05.
            return verify(
                    bTSToken, bHashedMessage,
                    oTASet, oValidationDate,
                    fInternalTS, oConfiguration, oCertStore);
        } catch (ClassCastException e) {
            // Logged once as the cause at WARNING and again as the wrapped exception at SEVERE;
            // every wrapping handler below follows the same pattern.
            PAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_08, e);
            PAdESTimeStampException ee =
                    new PAdESTimeStampException(
                            ERRMSG_08, e);
            PAdESLogManager.getLogger().log(
                    Level.SEVERE, ERRMSG_08, ee);
            throw ee;
        }
    }

    /**
     * 
     * 検証対象TimeStampTokenの検証を行う。<br>
     * <br>
     * 基本動作としてオブジェクトはbase64のデコード済データを規定する。<br>
     * <br>
     * 検証時にのみ必要とするTrustAnchor情報を指定する。<br>
     * PAdES動作時にConfigurationが取得するそれとは別とする。<br>
     * 
     * @param bTSToken 検証対象TimeStampToken<br>
     *                        (null指定時PAdESParameterExceptionをthrow)。
     * @param bHashedMessage 対象ハッシュ値<br>
     *                       (null指定時PAdESParameterExceptionをthrow)。
     * @param oTrustAnchors 検証時に使用するTrustAnchor情報。<br>
     *                          (null・size=0指定時PAdESParameterExceptionをthrow)<br>
     * @param oValidationDate 検証日時。<br>
     *                        (null指定時PAdESParameterExceptionをthrow)。
     * @param fInternalTS 内部タイムスタンプ検証の時にtrue、外部タイムスタンプの時にfalse。
     * @param oConfiguration 環境オブジェクト(null指定時PAdESParameterExceptionをthrow)<br>
     *                       CRL検証に関する設定も含む。
     * @param oCertStoreOpt 追加で利用する証明書とCRLのリスト。<br>
     *                         TimeStampToken内に含まれないCRL取得時に利用する。<br>
     *                         timeStampTokenの直下の証明書(TSU証明書)は<br>
     *                         事前に含まれているものとする。<br>
     *                         (自己署名TSUの際は重複が正常な動作となる)。
     * @return 検証結果
     * @throws PAdESParameterException パラメータ異常
     * @throws PAdESTimeStampException 処理中の予期せぬ例外
     */
    public static PAdESDTSVerifyResult verify(
            byte[] bTSToken, byte[] bHashedMessage,
            Set<TrustAnchor> oTrustAnchors, Calendar oValidationDate,
            boolean fInternalTS, PAdESConfiguration oConfiguration,
            CertStore oCertStoreOpt)
            throws PAdESParameterException, PAdESTimeStampException {
        // Checks run in this order, so when several arguments are bad the first one listed decides
        // which message is thrown.
        checkNotNull(bTSToken, ERRMSG_05);
        checkNotNull(bHashedMessage, ERRMSG_06);
        checkNotNull(oValidationDate, ERRMSG_07);
        checkNotNullAndNotEmpty(oTrustAnchors, ERRMSG_01);
        checkNotNull(oConfiguration, ERRMSG_10);

        // The result starts at VerifyResult.SUCCESS and is changed only by a step that records a status, so a token
        // that passes every check keeps whatever the steps copied in.
        PAdESDTSVerifyResultImpl oResult =
                new PAdESDTSVerifyResultImpl(VerifyResult.SUCCESS);
        // Built outside the try, so a token the verifier cannot decode is reported as ERRMSG_03
        // rather than being wrapped as ERRMSG_04 below.
        TimeStampTokenVerifier oVerifier =
                getInstanceOfVerifier(
                        bTSToken, oCertStoreOpt, oTrustAnchors);
        try {
            // genTime,TSTInfoいずれかの取得に失敗した時は無条件にTSException。

            Calendar oGenTime =
                    getGenTimeAndSetTSTInfoToResult(oResult, bTSToken);
            // The validation date must be stored before verifyTimeStampToken, which reads it back
            // from the result instead of taking it as a parameter.
            oResult.setValidationDate(oValidationDate);
            oResult.setGenTime(oGenTime);

            // step2 genTime＜検証日時 
            if (fInternalTS) {
                // An external timestamp skips this check, so its genTime may be later than the
                // validation date.
                if (!verifyGenTime(oGenTime, oValidationDate, oResult)) {
                    return oResult;
                }
            }
            //step3 RFC3161準拠
            if (!verifyTimeStampToken(
                    oVerifier, oResult, oConfiguration, oCertStoreOpt)) {
                // Returning here leaves the result as filled by verifyTimeStampToken, and the
                // message imprint is never checked.
                return oResult;
            }
            //step4 対象ハッシュ

            if (!verifyMessageImprint(oVerifier, bHashedMessage, oResult)) {
                //verify失敗、改竄の場合など。
                return oResult;
            }
            // step5 genTime＜this_update(genTime limit)
            // ConfigがONの時のみ実施する。

            if (fInternalTS && oConfiguration.isCRLVerify()) {
                // Runs only after every earlier step succeeded and only for internal timestamps
                // with CRL checking on; its outcome is recorded in the result, not returned.
                verifyCRLThisUpdate(oGenTime, oResult);
            }
            return oResult;
        } catch (TSException e) {
            // Any TSException raised during decoding or by the library checks, after the verifier
            // was built, ends here.
            PAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_04, e);
            PAdESTimeStampException ee =
                    new PAdESTimeStampException(ERRMSG_04, e);
            PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, ee);
            throw ee;
        }
    }

    /**
     * 
     * 指定の変数がnullかどうかを判定するヘルパーメソッド。<br>
     * 
     * @param oParam 判定対象変数
     * @param sErrMsg エラー文言
     * @throws PAdESParameterException パラメータ異常
     */
    private static void checkNotNull(Object oParam, String sErrMsg)
            throws PAdESParameterException {
        // Logs at SEVERE before throwing, so every rejected parameter also leaves a log entry with
        // its message.
        if (oParam == null) {
            PAdESParameterException e = new PAdESParameterException(sErrMsg);
            PAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, e);
            throw e;
        }
    }

    /**
     * 
     * 指定の変数がnull若しくは空かどうかを判定するヘルパーメソッド。<br>
     * 
     * @param oParam 判定対象変数。
     *               size()が実装されているものに限る。
     * @param sErrMsg エラー文言
     * @throws PAdESParameterException パラメータ異常。
     */
    @SuppressWarnings("rawtypes")
    private static void checkNotNullAndNotEmpty(
            Collection oParam, String sErrMsg)
            throws PAdESParameterException {
        // A size of 0 is rejected the same way as null, so callers must pass at least one element.
        if ((oParam == null) || (oParam.size() <= 0)) {
            PAdESParameterException e = new PAdESParameterException(sErrMsg);
            PAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, e);
            throw e;
        }
    }

    /**
     * 
     * verify結果をPAdESDTSVerifyResultに詰める。<br>
     * 
     * @param oResult 加算中のDTSVerifyResult
     * @param oResultTemp 利用後はお役御免となるVerifyResult
     */
    private static void copyVerifyResultToTokenResult(
            PAdESDTSVerifyResultImpl oResult, VerifyResult oResultTemp) {
        // Status is copied first, then certificates and CRLs are appended, so the later source
        // decides result and reason.
        copyVerifyResultStatausToTokenResult(oResult, oResultTemp);
        copyVerifyResultValidationDataToTokenResult(oResult, oResultTemp);
    }

    /**
     * 
     * verify結果をPAdESDTSVerifyResultに詰める。<br>
     * 
     * @param oResult 加算中のDTSVerifyResult
     * @param oResultTemp 利用後はお役御免となるVerifyResult
     */
    private static void copyVerifyResultStatausToTokenResult(
            PAdESDTSVerifyResultImpl oResult, VerifyResult oResultTemp) {
        // Overwrites both fields, so whichever VerifyResult is copied last sets the reported
        // status.
        oResult.setResult(oResultTemp.getResult());
        oResult.setReason(oResultTemp.getReason());
    }

    /**
     * 
     * verify結果をPAdESDTSVerifyResultに詰める。<br>
     * 
     * @param oResult 加算中のDTSVerifyResult
     * @param oResultTemp 利用後はお役御免となるVerifyResult
     */
    private static void copyVerifyResultValidationDataToTokenResult(
            PAdESDTSVerifyResultImpl oResult, VerifyResult oResultTemp) {
        // Certificates and CRLs are appended, not replaced; calling this for two VerifyResults
        // puts both lists into the result, duplicates included.
        int nCertSize = oResultTemp.countCertificate();
        for (int i = 0; i < nCertSize; i++) {
            oResult.addCertificate(oResultTemp.getCertificate(i));
        }
        // Uses the library's count and index accessors; a VerifyResult with no CRLs adds nothing.
        int nCrlSize = oResultTemp.countCRL();
        for (int i = 0; i < nCrlSize; i++) {
            oResult.addCRL(oResultTemp.getCRL(i));
        }
    }

    /**
     * 
     * CRLStore生成メソッド。<br>
     * 
     * @param oConfig 動作環境オブジェクト
     * @param oResult verifyResult(未使用)。
     * @param oValidationDate 検証日時(未使用)。
     * @param oCertStoreOpt 追加で利用する証明書とCRLのリスト(null可)。<br>
     *                      TSA用CRLManagerのキャッシュCRLと合わせて格納する。
     * @return 生成したCRLStore
     * @throws PAdESTimeStampException 予期せぬ例外
     */
    private static CertStore generateCRLStore(
            PAdESConfiguration oConfig, VerifyResult oResult,
            Calendar oValidationDate, CertStore oCertStoreOpt)
            throws PAdESTimeStampException {
        try {
            // 追加指定の証明書・CRLを追加する。
            ArrayList vResultTemp = new ArrayList();
            // The optional store is read with null selectors, so all of its certificates and CRLs
            // are copied into the list.
            if (oCertStoreOpt != null) {
                vResultTemp.addAll(oCertStoreOpt.getCertificates(null));
                vResultTemp.addAll(oCertStoreOpt.getCRLs(null));
            }
            //CRL

            CRLManager oCRLMngForTS =
                    PAdESCRLManager.getInstanceForTSA(oConfig);
            // CRLs cached by the TSA CRL manager are added after the optional entries; a null
            // cache simply adds none.
            ArrayList<X509CRL> vCRLs = oCRLMngForTS.getCacheCRLs();
            if (vCRLs != null) {
                vResultTemp.addAll(vCRLs);
            }
            // The combined list becomes one Collection store, which verifyTimeStampToken installs
            // on the verifier before the CRL-mode checks.
            return generateCertStore(vResultTemp);
        } catch (CertStoreException e) {
            PAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_12, e);
            PAdESTimeStampException ee =
                    new PAdESTimeStampException(ERRMSG_12, e);
            PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_12, ee);
            throw ee;
        } catch (PAdESParameterException e) {
            PAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_11, e);
            PAdESTimeStampException ee =
                    new PAdESTimeStampException(ERRMSG_11, e);
            PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_11, ee);
            throw ee;
        }
    }

    /**
     * 
     * CertStore生成メソッド。<br>
     * 
     * @param vDatas CertStoreに格納する証明書・CRL
     * @return 生成したCertStore
     * @throws PAdESTimeStampException 予期せぬ例外
     */
    private static CertStore generateCertStore(Collection vDatas)
            throws PAdESTimeStampException {
        try {
            // A Collection store holds whatever the list gives it, so callers decide which
            // certificates and CRLs are available for path building and revocation.
            return CertStore.getInstance(
                    CERTSTORE_TYPE_COLLECTION,
                    new CollectionCertStoreParameters(vDatas));
        } catch (Throwable e) {
            // Every Throwable from store creation is logged and rethrown as a
            // PAdESTimeStampException with ERRMSG_02.
            PAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_02, e);
            PAdESTimeStampException ee =
                    new PAdESTimeStampException(ERRMSG_02, e);
            PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_02, ee);
            throw ee;
        }
    }

    /**
     * 
     * verifier生成メソッド。<br>
     * 
     * @param bToken デコード前のTimeStampToken
     * @param oCertStore verifier生成時に利用するCertStore(null可)。
     * @param oTrustAnchors verifier生成時に使用するTrustAnchor情報
     * @return 生成したVerifier
     * @throws PAdESTimeStampException 予期せぬ例外
     */
    private static TimeStampTokenVerifier getInstanceOfVerifier(
            byte[] bToken, CertStore oCertStore,
            Set<TrustAnchor> oTrustAnchors)
            throws PAdESTimeStampException {
        try {
            // The constructor takes the raw token bytes; a TSException from it is reported as a
            // decoding failure, ERRMSG_03.
            TimeStampTokenVerifier oVerify =
                    new TimeStampTokenVerifier(bToken);
            // A null store is never set, so the verifier keeps its own default.
            if (oCertStore != null) {
                oVerify.setCertStore(oCertStore);
            }
            //TrustAnchors

            oVerify.setTrustAnchors(oTrustAnchors);
            // Trust anchors are always set, because both public entry points reject null or empty
            // anchor sets first.
            return oVerify;
        } catch (TSException e) {
            PAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_03, e);
            PAdESTimeStampException ee =
                    new PAdESTimeStampException(ERRMSG_03, e);
            PAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, ee);
            throw ee;
        }
    }

    /**
     * 
     * Resultのステータス判定するヘルパーメソッド。<br>
     * 
     * @param oResult ターゲットとなる結果
     * @return m_resultが失敗状態の場合true、成功状態の場合false。
     */
    private static boolean isResultFailure(VerifyResult oResult) {
        // VerifyResult.FAILURE が失敗状態を表す
        if (oResult.getResult() == VerifyResult.FAILURE) {
            // Only an exact match with this value counts as failure; any other code, for example
            // VerifyResult.WARNING, is treated as not failed, so later steps still run.
            return true;
        } else {
            return false;
        }
    }

    /**
     * 
     * genTimeの取得と、PadESDTSVerifyResultへの詰め込み。<br>
     * 
     * @param oResult PAdESDTSVerifyResult
     * @param bTimeStampToken デコード前のTimeStampToken
     * @return genTime
     * @throws TSException TSException
     * @throws PAdESParameterException パラメータ異常
     */
    private static Calendar getGenTimeAndSetTSTInfoToResult(
            PAdESDTSVerifyResultImpl oResult, byte[] bTimeStampToken)
            throws TSException, PAdESParameterException {
        // The token is decoded a second time here, apart from the verifier, only to read TSTInfo
        // and genTime.
        TimeStampToken oToken = new TimeStampToken();
        oToken.decode(bTimeStampToken);
        oResult.setTSTInfo(oToken.getTSTInfo());
        // getTSTInfo is called again rather than reusing the value stored just above; both calls
        // read the same decoded token.
        return oToken.getTSTInfo().getGenTimeCalendar();
    }

    /**
     * 
     * genTime＜CRL.this_updateの検証。<br>
     * 
     * @param oGenTime genTime
     * @param oResult DtsVerifyResult
     * @return 検証成功時true、失敗時false。
     */
    private static boolean verifyCRLThisUpdate(
            Calendar oGenTime, PAdESDTSVerifyResultImpl oResult) {
        // this_updateは必須だからnullチェック不要。

        Date oCRLThisUpdate = ((X509CRL) oResult.getCRL(0)).getThisUpdate();
        // Passes when thisUpdate is equal to or later than genTime; for example genTime 10:00 and
        // thisUpdate 09:59 fails, while thisUpdate 10:00 passes.
        boolean fResult = !oCRLThisUpdate.before(oGenTime.getTime());
        if (!fResult) {
            // Status and reason are changed only on failure, leaving whatever earlier steps
            // recorded on success.
            oResult.setResult(VerifyResult.WARNING);
            oResult.setReason(
                    PAdESDTSVerifyResult.REASON_CRLTHISUPDATE_BEFORE_GENTIME);
        }
        if (IS_LOGGABLE_FINER) {
            String sStatus = getVerifyStatusForLogMessage(fResult);
            PAdESLogManager.getLogger().log(
                    Level.FINER, LOGMSG_V_CRL_UPDATE, sStatus);
        }
        return fResult;
    }

    /**
     * 
     * genTime＜検証日時 の検証。<br>
     * 
     * @param oGenTime genTime
     * @param oValidationDate 検証日時
     * @param oResult DtsVerifyResult
     * @return 検証成功時true、失敗時false。
     */
    private static boolean verifyGenTime(
            Calendar oGenTime, Calendar oValidationDate,
            PAdESDTSVerifyResultImpl oResult) {
        // Passes when the validation date is equal to or later than genTime; for example genTime
        // 10:00 against a validation date of 09:59 fails, while 10:00 passes.
        boolean fResult = !oValidationDate.before(oGenTime);
        if (!fResult) {
            // Written as the status that isResultFailure also treats as failure, together with its
            // own reason value.
            oResult.setResult(VerifyResult.FAILURE);
            oResult.setReason(
                    PAdESDTSVerifyResult.REASON_VALIDATETIME_BEFORE_GENTIME);
        }
        if (IS_LOGGABLE_FINER) {
            String sStatus = getVerifyStatusForLogMessage(fResult);
            PAdESLogManager.getLogger().log(
                    Level.FINER, LOGMSG_V_GENTIME, sStatus);
        }
        return fResult;
    }

    /**
     * 
     * 対象データハッシュ値の検証。<br>
     * 
     * @param oVerifier 検証に利用するVerifier
     * @param bHashedMessage ハッシュ済みメッセージ。
     * @param oResult DtsVerifyResult
     * @return 検証成功時true、失敗時false。
     * @throws TSException TSException
     */
    private static boolean verifyMessageImprint(
            TimeStampTokenVerifier oVerifier, byte[] bHashedMessage,
            PAdESDTSVerifyResultImpl oResult) throws TSException {
        // Compares the caller's already hashed bytes with the token's message imprint; the caller
        // must supply the hash, not the raw data.
        boolean fResultMI = oVerifier.verifyMessageImprintHash(bHashedMessage);
        if (!fResultMI) {
            // The same value is used as both status and reason on a mismatch; on a match the
            // result keeps the status left by verifyTimeStampToken.
            oResult.setResult(VerifyResult.FAILURE);
            oResult.setReason(
                    PAdESDTSVerifyResult.REASON_UNMATCH_MESSAGEIMPRINT);
        }
        if (IS_LOGGABLE_FINER) {
            String sStatus = getVerifyStatusForLogMessage(fResultMI);
            PAdESLogManager.getLogger().log(
                    Level.FINER, LOGMSG_V_MI, sStatus);
        }
        return fResultMI;
    }

    /**
     * 
     * 失敗成功の文字列を返すヘルパーメソッド。<br>
     * 
     * @param fResult 判定結果。
     * @return 成功時は「成功」、失敗時は「失敗」。
     */
    private static String getVerifyStatusForLogMessage(boolean fResult) {
        // Used only to build the FINER log line for each step.
        if (fResult) {
            return LOGMSG_SUCCESS;
        } else {
            return LOGMSG_FAILURE;
        }
    }

    /**
     * 
     * TSToken verify&分岐書き込みのヘルパメソッド。<br>
     * 
     * @param oVerifier 検証にVerifier
     * @param oResult 結果
     * @param oConfiguration 動作環境。
     * @param oCertStoreOpt 追加で利用するCertStore(CRL取得用など)。
     * @return 検証成功時true、失敗時false。
     * @throws TSException TSException
     * @throws PAdESTimeStampException 予期せぬ例外
     */
    private static boolean verifyTimeStampToken(
            TimeStampTokenVerifier oVerifier,
            PAdESDTSVerifyResultImpl oResult,
            PAdESConfiguration oConfiguration,
            CertStore oCertStoreOpt)
            throws TSException, PAdESTimeStampException {
        // Holds the first signer-certificate result, which later failure paths use for
        // certificates and CRLs until CRL mode replaces it.
        VerifyResult oResultCerts = null;
        Calendar oValidationDate = oResult.getValidationDate();
        // Starts as the failure text and becomes success only just before the CRL-mode success
        // return; the finally block logs whatever it holds on every exit, including exceptions.
        String sStatus = LOGMSG_FAILURE;
        try {
            //step1: verifySignerCertificate
            oVerifier.setCRLVerify(false);
            // The first pass runs with CRL checking off, so only the path to the trust anchors at
            // the validation date is checked.
            oResultCerts =
                    oVerifier.verifySignerCertificate(
                            oValidationDate.getTime());
            // On failure the result gets this check's status, certificates and CRLs, and the
            // signature is never checked.
            if (isResultFailure(oResultCerts)) {
                copyVerifyResultToTokenResult(oResult, oResultCerts);
                return false;
            }
            //step2: verifySignature
            VerifyResult oResultSignature = oVerifier.verifySignature();
            if (isResultFailure(oResultSignature)) {
                // Certificates found by the path check are appended first, then the signature
                // result's status and data, so the signature failure decides the status.
                copyVerifyResultValidationDataToTokenResult(
                        oResult, oResultCerts);
                copyVerifyResultToTokenResult(oResult, oResultSignature);
                return false;
            }
            //step35:CRL生成

            //step3: verifyTSTInfo
            if (oConfiguration.isCRLVerify()) {
                // CRL checking is turned on only after the path and signature passed, and the
                // verifier gets a store of the optional entries plus the cached TSA CRLs.
                oVerifier.setCRLVerify(true);
                oVerifier.setCertStore(generateCRLStore(
                        oConfiguration, oResultCerts,
                        oValidationDate, oCertStoreOpt));
            }
            VerifyResult oResultTSTInfo =
                    oVerifier.verifyTSTInfo(oValidationDate.getTime());
            // With CRL checking off this branch is always taken, so TSTInfo decides the outcome
            // and the signer is not checked again.
            if (isResultFailure(oResultTSTInfo)
                    || !oConfiguration.isCRLVerify()) {
                copyVerifyResultValidationDataToTokenResult(oResult, oResultCerts);
                copyVerifyResultToTokenResult(oResult, oResultTSTInfo);

                // Returns false only when the copied status equals the failure value; any other
                // TSTInfo status counts as success.
                return (oResult.getResult() != VerifyResult.FAILURE);
            } else {
                // CRL検証モードで署名者証明書を再検証する。

                oResultCerts =
                        oVerifier.verifySignerCertificate(
                                oValidationDate.getTime());
                // The signer is checked again in CRL mode, and the status code picks what goes
                // into the result.
                switch (oResultCerts.getResult()) {
                // With no break, SUCCESS falls into the next case; status and data are copied from the
                // re-check, then TSTInfo data is added and the re-check is copied once more.
                case VerifyResult.SUCCESS:
                    copyVerifyResultToTokenResult(oResult, oResultCerts);
                    // 下のケースへ続く

                case VerifyResult.FAILURE:
                    // On failure the result gets the TSTInfo certificates and CRLs followed by the
                    // re-check's status and data.
                    copyVerifyResultValidationDataToTokenResult(
                            oResult, oResultTSTInfo);
                    copyVerifyResultToTokenResult(oResult, oResultCerts);
                    break;
                // For this code the re-check's certificates and CRLs are kept, but status and
                // reason come from the TSTInfo result.
                case VerifyResult.WARNING:
                    copyVerifyResultValidationDataToTokenResult(
                            oResult, oResultCerts);
                    copyVerifyResultStatausToTokenResult(
                            oResult, oResultTSTInfo);
                    break;
                // Any other code copies nothing, leaving the result unchanged, and the method
                // returns true below.
                default:
                    break;
                }
                // Only the failure value makes this method return false; SUCCESS, WARNING and other
                // codes all count as success.
                if (isResultFailure(oResultCerts)) {
                    return false;
                }
                sStatus = LOGMSG_SUCCESS;
                return true;
            }
        } finally {
            // Runs on every exit, early returns and thrown exceptions included, so one FINER line
            // is written per call when enabled.
            if (IS_LOGGABLE_FINER) {
                PAdESLogManager.getLogger().log(
                        Level.FINER, LOGMSG_V_TOKEN, sStatus);
            }
        }
    }

    /**
     * 
     * インスタンス化させないクラス。<br>
     * 
     */
    private PAdESTimeStampTokenVerifier() {
    }
}
