/*
 * Verifies an RFC 3161 time-stamp token against a data hash, a set of trust anchors and a
 * validation date, and returns one result object holding the status, reason, TSTInfo, genTime,
 * certificates and CRLs. The Collection overload turns plain certificates into TrustAnchors and an
 * optional CertStore, then hands off to the Set overload. That overload checks its arguments,
 * decodes the token and runs the sub-checks in a fixed order: genTime against the validation date
 * (internal tokens only), certificate path plus signature plus TSTInfo, message imprint, then CRL
 * thisUpdate. Every sub-check writes into the same result object, and the first failure returns it
 * at once. Bad arguments raise CAdESParameterException; library failures are logged at WARNING and
 * SEVERE and rethrown wrapped as CAdESTimeStampException.
 */
package jp.co.lorlalin.security.cades.timestamp;

import java.security.GeneralSecurityException;
import java.security.cert.CertStore;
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
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResultImpl;
import jp.co.lorlalin.security.cades.util.CAdESCRLManager;
import jp.co.lorlalin.security.dvcs.revocation.CRLManager;

/**
 * TimeStampToken検証結果情報作成クラス. TimeStampTokenの検証処理を行う。
 * 
 */
public final class CAdESTimeStampTokenVerifier {
    /** エラーメッセージ: 検証に必要なTrustAnchor情報が不正です. */
    private static final String ERRMSG_01 = "TimeStampToken検証に必要なTrustAnchor情報が不正です";
    /** エラーメッセージ: TimeStampToken検証時にCertStore構築に失敗しました. */
    private static final String ERRMSG_02 = "TimeStampToken検証時にCertStore構築に失敗しました";
    /** エラーメッセージ: TimeStampTokenのデコードに失敗しました. */
    private static final String ERRMSG_03 = "TimeStampTokenのデコードに失敗しました";
    /** エラーメッセージ: TimeStampTokenの検証で予期せぬTSExceptionを検出しました. */
    private static final String ERRMSG_04 = "TimeStampTokenの検証で予期せぬTSExceptionを検出しました";
    /** エラーメッセージ: 検証対象TimeStampTokenがnullです. */
    private static final String ERRMSG_05 = "検証対象TimeStampTokenがnullです";
    /** エラーメッセージ: TimeStampTokenの対象データハッシュ値がnullです. */
    private static final String ERRMSG_06 = "TimeStampTokenの対象データハッシュ値がnullです";
    /** エラーメッセージ: TimeStampTokenの検証日時がnullです. */
    private static final String ERRMSG_07 = "TimeStampTokenの検証日時がnullです";
    /** エラーメッセージ: TimeStampToken検証に必要なTrustAnchor用証明書のクラスが不正です. */
    private static final String ERRMSG_08 = "TimeStampToken検証に必要なTrustAnchor用証明書のクラスが不正です";
    /** エラーメッセージ: 動作環境オブジェクトがnullです. */
    private static final String ERRMSG_10 = "動作環境オブジェクトがnullです";
    /** エラーメッセージ: CRLStore生成で予期せぬCAdESParameterExceptionを検出しました. */
    private static final String ERRMSG_11 = "CRLStore生成で予期せぬCAdESParameterExceptionを検出しました";

    /** CRLCollection用のCertStoreタイプ. */
    private static final String CERTSTORE_TYPE_COLLECTION = "Collection";

    /** ログ出力レベル判定用: FINER. */
    private static final boolean IS_LOGGABLE_FINER =
            CAdESLogManager.getLogger().isLoggable(Level.FINER);

    /** ログ出力メッセージ: 失敗. */
    private static final String LOGMSG_FAILURE = "失敗";
    /** ログ出力メッセージ: 成功. */
    private static final String LOGMSG_SUCCESS = "成功";

    /** ログ出力メッセージ: Level.FINER:"TimeStampTokenの検証(genTime＜CRL.thisUpdate)". */
    private static final String LOGMSG_V_CRL_UPDATE =
            "TimeStampTokenの検証(genTime＜CRL.thisUpdate)";
    /** ログ出力メッセージ: Level.FINER:"TimeStampTokenの検証(genTime＜検証日時)". */
    private static final String LOGMSG_V_GENTIME = "TimeStampTokenの検証(genTime＜検証日時)";

    /** ログ出力メッセージ: Level.FINER:"TimeStampTokenの検証(対象データの完全性)". */
    private static final String LOGMSG_V_MI = "TimeStampTokenの検証(対象データの完全性)";

    /** ログ出力メッセージ: Level.FINER:"TimeStampTokenの検証(署名値/証明書パス/RFC3161準拠)". */
    private static final String LOGMSG_V_TOKEN = "TimeStampTokenの検証(署名値/証明書パス/RFC3161準拠)";

    /**
     * TimeStampToken検証.
     * 
     * @param bTSToken 検証対象TimeStampToken
     * @param bHashedMessage 対象データのハッシュ値
     * @param oTrustAnchorCerts TrustAnchor信頼ストア(オブジェクト保持しないのでCollection引数可)
     * @param oValidationDate 検証日時
     * @param fInternalTS 単一内包型TimeStampTokenか否か
     * @param oConfiguration 動作環境情報
     * @param oCertsAndCrlsOpt 各種証明書およびCRL情報(証明書とCRLを混ぜて指定する.無くても構わない.オブジェクト保持しないのでCollection引数可能)
     * @return VerifyResult TimeStampTokenの検証結果
     * @throws CAdESParameterException 不正な引数指定による例外
     * @throws CAdESTimeStampException TimeStampToken検証時の障害による例外
     */
    public static TimeStampTokenVerifyResult verify(
            final byte[] bTSToken,
            final byte[] bHashedMessage,
            final Collection<X509Certificate> oTrustAnchorCerts,
            final Calendar oValidationDate,
            final boolean fInternalTS,
            final CAdESConfiguration oConfiguration,
            final Collection<X509Extension> oCertsAndCrlsOpt)
    throws CAdESParameterException, CAdESTimeStampException {
        // Trust anchors are checked before anything is built, so a null or empty collection fails
        // here with ERRMSG_01.
        checkNotNullAndNotEmpty(oTrustAnchorCerts, ERRMSG_01);

        CertStore oCertStore = null;
        Set<TrustAnchor> oTASet = null;

        try {
            // A CertStore is built only when extra certificates or CRLs are given; otherwise null
            // goes on and the verifier is given no store.
            if (oCertsAndCrlsOpt != null && oCertsAndCrlsOpt.size() > 0) {
                oCertStore = generateCertStore(oCertsAndCrlsOpt);
            }

            // The loop runs on the size taken here rather than hasNext, so the collection must not
            // change while it is being copied.
            final int nTASize = oTrustAnchorCerts.size();
            oTASet = new HashSet<TrustAnchor>(nTASize);

            final Iterator<X509Certificate> oTAs = oTrustAnchorCerts.iterator();

            for (int i = 0; i < nTASize; ++i) {
                // Each certificate becomes a TrustAnchor with no name constraints; the cast to
                // X509Certificate happens here, so a collection holding other objects ends in the
                // ClassCastException handler.
                oTASet.add(new TrustAnchor(oTAs.next(), null));
            }

            return verify(
                    bTSToken,
                    bHashedMessage,
                    oTASet,
                    oValidationDate,
                    fInternalTS,
                    oConfiguration,
                    oCertStore);

        } catch (final ClassCastException e) {
            // A ClassCastException from the anchor loop is reported as ERRMSG_08 rather than as an
            // argument error.
            CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_08, e);

            final CAdESTimeStampException ee =
                    new CAdESTimeStampException(ERRMSG_08);

            ee.initCause(e);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_08, ee);
            throw ee;
        }
    }

    /**
     * TimeStampToken検証.
     * 
     * @param bTSToken 検証対象TimeStampToken
     * @param bHashedMessage 対象データのハッシュ値
     * @param oTrustAnchors TrustAnchor信頼ストア
     * @param oValidationDate 検証日時
     * @param fInternalTS 単一内包型TimeStampTokenか否か
     * @param oConfiguration 動作環境情報
     * @param oCertStoreOpt 各種証明書およびCRL情報のCertStore(無くても構わない)
     * @return VerifyResult TimeStampTokenの検証結果
     * @throws CAdESParameterException 不正な引数指定による例外
     * @throws CAdESTimeStampException TimeStampToken検証時の障害による例外
     */
    public static TimeStampTokenVerifyResult verify(
            final byte[] bTSToken,
            final byte[] bHashedMessage,
            final Set<TrustAnchor> oTrustAnchors,
            final Calendar oValidationDate,
            final boolean fInternalTS,
            final CAdESConfiguration oConfiguration,
            final CertStore oCertStoreOpt)
    throws CAdESParameterException, CAdESTimeStampException {
        // 引数チェック
        checkNotNull(bTSToken, ERRMSG_05);
        // All argument checks run before the token is decoded, so a null input never reaches the
        // library.
        checkNotNull(bHashedMessage, ERRMSG_06);
        checkNotNull(oValidationDate, ERRMSG_07);
        // This is repeated because callers can use this overload directly with their own
        // TrustAnchor set.
        checkNotNullAndNotEmpty(oTrustAnchors, ERRMSG_01);
        checkNotNull(oConfiguration, ERRMSG_10);

        // Every sub-check below writes its status, reason, certificates and CRLs into this one
        // object.
        final TimeStampTokenVerifyResultImpl oResult =
                new TimeStampTokenVerifyResultImpl(VerifyResult.SUCCESS);
        // Creating the verifier decodes the token; it runs outside the try, so a decode failure
        // surfaces as ERRMSG_03 and not as ERRMSG_04.
        final TimeStampTokenVerifier oVerifier =
                getInstanceOfVerifier(bTSToken, oCertStoreOpt, oTrustAnchors);

        try {
            // TSTInfo設定
            final Calendar oGenTime =
                    getGenTimeAndSetTSTInfoToResult(oResult, bTSToken);

            // The validation date must be stored before verifyTimeStampToken runs, because that
            // method reads it back from oResult rather than taking it as a parameter.
            oResult.setValidationDate(oValidationDate);
            oResult.setGenTime(oGenTime);

            // Only an internal token is checked against the validation date. For example, a
            // genTime of 10:00 with a validation date of 09:59 fails here and returns before any
            // signature or path work.
            if (fInternalTS == true) {
                if (verifyGenTime(oGenTime, oValidationDate, oResult) == false) {
                    return oResult;
                }
            }

            // Path, signature and TSTInfo checks come before the hash comparison, so a token that
            // fails them is never compared with the data.
            if (verifyTimeStampToken(
                    oVerifier, oResult, oConfiguration, oCertStoreOpt) == false) {
                return oResult;
            }

            if (verifyMessageImprint(oVerifier, bHashedMessage, oResult) == false) {
                return oResult;
            }

            // The thisUpdate check reads the first CRL that verifyTimeStampToken copied into
            // oResult, so it only runs after that step succeeded with CRL checking on. Its outcome
            // reaches the caller only through the status it writes into oResult.
            if (fInternalTS == true && oConfiguration.isCRLVerify() == true) {
                verifyCRLThisUpdate(oGenTime, oResult);
            }

            return oResult;

        } catch (final TSException e) {
            // A TSException from the second decode or from any library check is wrapped as
            // ERRMSG_04.
            CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_04, e);

            final CAdESTimeStampException ee =
                    new CAdESTimeStampException(ERRMSG_04);

            ee.initCause(e);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, ee);
            throw ee;
        }
    }

    /**
     * Null引数チェック処理.
     * 
     * @param oParam チェック対象
     * @param sErrMsg エラーメッセージ
     * @throws CAdESParameterException 不正な引数指定による例外
     */
    private static void checkNotNull(
            final Object oParam, final String sErrMsg)
    throws CAdESParameterException {
        // 拾い出し条件
        if (oParam == null) {
            // The exception is logged at SEVERE before it is thrown, so every rejected argument is
            // recorded even if the caller swallows it.
            final CAdESParameterException e =
                    new CAdESParameterException(sErrMsg);

            CAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, e);
            throw e;
        }
    }

    /**
     * Null・空引数チェック処理.
     * 
     * @param oParam チェック対象
     * @param sErrMsg エラーメッセージ
     * @throws CAdESParameterException 不正な引数指定による例外
     */
    private static void checkNotNullAndNotEmpty(
            final Collection oParam, final String sErrMsg)
    throws CAdESParameterException {
        // 拾い出し条件
        if (oParam == null || oParam.size() <= 0) {
            // An empty collection is rejected in the same way as null.
            final CAdESParameterException e =
                    new CAdESParameterException(sErrMsg);

            CAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, e);
            throw e;
        }
    }

    /**
     * VerifyResultからTimeStampTokenVerifyResultImplへステータスと検証データの複写を行う.
     * 
     * @param oResult 複写先の検証結果
     * @param oResultTemp 複写元の検証結果
     */
    private static void copyVerifyResultToTokenResult(
            final TimeStampTokenVerifyResultImpl oResult,
            final VerifyResult oResultTemp) {
        // Status is copied before the certificates and CRLs; the two helpers are also called
        // separately where status and data come from different library results.
        copyVerifyResultStatausToTokenResult(oResult, oResultTemp);

        copyVerifyResultValidationDataToTokenResult(oResult, oResultTemp);
    }

    /**
     * VerifyResultからTimeStampTokenVerifyResultImplへResult/Reasonの複写を行う.
     * 
     * @param oResult 複写先の検証結果
     * @param oResultTemp 複写元の検証結果
     */
    private static void copyVerifyResultStatausToTokenResult(
            final TimeStampTokenVerifyResultImpl oResult,
            final VerifyResult oResultTemp) {
        oResult.setResult(oResultTemp.getResult());
        oResult.setReason(oResultTemp.getReason());
    }

    /**
     * VerifyResultからTimeStampTokenVerifyResultImplへ証明書/CRLの複写を行う.
     * 
     * @param oResult 複写先の検証結果
     * @param oResultTemp 複写元の検証結果
     */
    private static void copyVerifyResultValidationDataToTokenResult(
            final TimeStampTokenVerifyResultImpl oResult,
            final VerifyResult oResultTemp) {
        // Certificates and then CRLs are added in their index order through the library's count
        // and get accessors.
        final int nCertSize = oResultTemp.countCertificate();

        for (int i = 0; i < nCertSize; ++i) {
            oResult.addCertificate(oResultTemp.getCertificate(i));
        }

        final int nCrlSize = oResultTemp.countCRL();

        for (int i = 0; i < nCrlSize; ++i) {
            oResult.addCRL(oResultTemp.getCRL(i));
        }
    }

    /**
     * 検証の際に必要なCRLStore生成.
     * 
     * @param oConfig 動作環境情報
     * @param oResult 検証結果ステータス
     * @param oValidationDate 検証日時
     * @param oCertStoreOpt CertStoreオブジェクト(CRL以外の情報)
     * @return oCRLStore CRL用CertStoreオブジェクト
     * @throws CAdESTimeStampException CRLStore生成時の予期せぬCAdESParameterException
     */
    private static CertStore generateCRLStore(
            final CAdESConfiguration oConfig,
            final VerifyResult oResult,
            final Calendar oValidationDate,
            final CertStore oCertStoreOpt)
    throws CAdESTimeStampException {
        try {
            CertStore oCRLStore = null;
            // CRLs come from the per-TSA CRL manager obtained from the configuration, and only its
            // cached list is used.
            final CRLManager oCRLMngForTS =
                    CAdESCRLManager.getInstanceForTSA(oConfig);

            // キャッシュ済みCRLの取得
            final ArrayList<X509CRL> vCRLs = oCRLMngForTS.getCacheCRLs();

            // The cached CRL list is wrapped in a Collection CertStore. A failure there becomes
            // CAdESTimeStampException from generateCertStore, which this catch does not intercept.
            oCRLStore = generateCertStore(vCRLs);

            return oCRLStore;

        } catch (final CAdESParameterException e) {
            CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_11, e);

            final CAdESTimeStampException ee =
                    new CAdESTimeStampException(ERRMSG_11);

            ee.initCause(e);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_11, ee);
            throw ee;
        }
    }

    /**
     * CertStore生成.
     * 
     * @param vDatas 証明書/CRLコレクション
     * @return CertStore CertStore
     * @throws CAdESTimeStampException CertStore構築失敗
     */
    private static CertStore generateCertStore(
            final Collection vDatas)
    throws CAdESTimeStampException {
        try {
            // A Collection CertStore accepts certificates and CRLs mixed in one collection;
            // GeneralSecurityException covers a missing store type or rejected parameters.
            return CertStore.getInstance(
                    CERTSTORE_TYPE_COLLECTION,
                    new CollectionCertStoreParameters(vDatas));

        } catch (final GeneralSecurityException e) {
            CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_02, e);

            final CAdESTimeStampException ee =
                    new CAdESTimeStampException(ERRMSG_02);

            ee.initCause(e);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_02, ee);
            throw ee;
        }
    }

    /**
     * TimeStampTokenVerifier取得.
     * 
     * @param bTSToken 検証対象TimeStampToken
     * @param oCertStore CertStore情報
     * @param oTrustAnchors TrustAnchor信頼ストア
     * @return TimeStampTokenVerifier 検証クラスインスタンス
     * @throws CAdESTimeStampException TimeStampTokenのデコードに失敗した場合
     */
    private static TimeStampTokenVerifier getInstanceOfVerifier(
            final byte[] bTSToken,
            final CertStore oCertStore,
            final Set<TrustAnchor> oTrustAnchors)
    throws CAdESTimeStampException {
        try {
            // The constructor decodes the token bytes, which is why a TSException here means a
            // decode failure.
            final TimeStampTokenVerifier oVerify =
                    new TimeStampTokenVerifier(bTSToken);

            // The caller's store is attached only when present; trust anchors are always set.
            if (oCertStore != null) {
                oVerify.setCertStore(oCertStore);
            }
            oVerify.setTrustAnchors(oTrustAnchors);

            return oVerify;

        } catch (final TSException e) {
            CAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_03, e);

            final CAdESTimeStampException ee =
                    new CAdESTimeStampException(ERRMSG_03);

            ee.initCause(e);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, ee);
            throw ee;
        }
    }

    /**
     * VerifyResultの失敗判定.
     * 
     * @param oResult 判定対象VerifyResult
     * @return true:失敗／false:不明/該当外(成功含む)
     */
    private static boolean isResultFailure(
            final VerifyResult oResult) {
        // VerifyResult.FAILURE: 失敗を示すResult値
        if (oResult.getResult() != VerifyResult.FAILURE) {
            // Only the exact value VerifyResult.FAILURE counts as failure. SUCCESS, WARNING and any other value
            // all return false, so callers treat them as not failed.
            return false;
        }
        return true;
    }

    /**
     * genTime取得(TimeStampTokenをデコードしてgenTimeを取得し、TSTInfoを結果に設定する).
     * 
     * @param oResult 結果オブジェクト(TSTInfo)
     * @param bTimeStampToken 入力TimeStampToken
     * @return oGenTime Calendarが複数回使われるので、生成したのをreturnする
     * @throws TSException TimeStampTokenのデコード失敗
     */
    private static Calendar getGenTimeAndSetTSTInfoToResult(
            final TimeStampTokenVerifyResultImpl oResult,
            final byte[] bTimeStampToken)
    throws TSException, CAdESParameterException {
        // A separate TimeStampToken is decoded from the same bytes to read the TSTInfo and
        // genTime.
        final TimeStampToken oToken = new TimeStampToken();

        oToken.decode(bTimeStampToken);

        oResult.setTSTInfo(oToken.getTSTInfo());

        final Calendar oGenTime = oToken.getTSTInfo().getGenTimeCalendar();

        return oGenTime;
    }

    /**
     * サブ検証項目: genTime＜CRL.thisUpdate.
     * 
     * @param oGenTime genTime
     * @param oResult 結果まとめクラス
     * @return fResult true:ok／false:ng
     */
    private static boolean verifyCRLThisUpdate(
            final Calendar oGenTime,
            final TimeStampTokenVerifyResultImpl oResult) {
        // Reads CRL index 0 from the result and casts it to X509CRL; the result's CRL list is
        // filled by verifyTimeStampToken.
        final Date oCRLThisUpdate =
                ((X509CRL) oResult.getCRL(0)).getThisUpdate();

        // Passes when thisUpdate is equal to or later than genTime. For example, with a genTime of
        // 12:00 and a thisUpdate of 11:00, before is true, so the check fails and result and
        // reason become VerifyResult.WARNING and REASON_CRLTHISUPDATE_BEFORE_GENTIME.
        final boolean fResult = !oCRLThisUpdate.before(oGenTime.getTime());

        if (fResult == false) {
            oResult.setResult(VerifyResult.WARNING);
            oResult.setReason(TimeStampTokenVerifyResult.REASON_CRLTHISUPDATE_BEFORE_GENTIME);
        }
        // IS_LOGGABLE_FINER is read once when the class loads, so changing the logger level
        // afterwards does not turn these messages on or off.
        if (IS_LOGGABLE_FINER == true) {
            final String sStatus = getVerifyStatusForLogMessage(fResult);

            CAdESLogManager.getLogger().log(
                    Level.FINER,
                    LOGMSG_V_CRL_UPDATE,
                    sStatus);
        }
        return fResult;
    }

    /**
     * サブ検証項目: genTime＜検証日時.
     * 
     * @param oGenTime genTime
     * @param oValidationDate 検証日時
     * @param oResult 結果まとめクラス
     * @return fResult true:ok／false:ng
     */
    private static boolean verifyGenTime(
            final Calendar oGenTime,
            final Calendar oValidationDate,
            final TimeStampTokenVerifyResultImpl oResult) {
        // Passes when the validation date is equal to or after genTime; equal times are accepted.
        final boolean fResult = !oValidationDate.before(oGenTime);

        if (fResult == false) {
            // 失敗のステータス／拡張ステータスを設定
            oResult.setResult(VerifyResult.FAILURE);
            oResult.setReason(TimeStampTokenVerifyResult.REASON_VALIDATETIME_BEFORE_GENTIME);
        }
        if (IS_LOGGABLE_FINER == true) {
            final String sStatus = getVerifyStatusForLogMessage(fResult);

            CAdESLogManager.getLogger().log(
                    Level.FINER, LOGMSG_V_GENTIME, sStatus);
        }
        return fResult;
    }

    /**
     * サブ検証項目: 対象データHash値同一性.
     * 
     * @param oVerifier TimeStampTokenVerifier
     * @param bHashedMessage 対象データHash値
     * @param oResult 結果まとめクラス
     * @return fResult true:ok／false:ng
     */
    private static boolean verifyMessageImprint(
            final TimeStampTokenVerifier oVerifier,
            final byte[] bHashedMessage,
            final TimeStampTokenVerifyResultImpl oResult)
    throws TSException {
        // Compares the caller's hash with the message imprint inside the token; no hashing of the
        // data happens here.
        final boolean fResultMI = oVerifier.verifyMessageImprintHash(bHashedMessage);

        // 対象データMessageImprint不一致時は失敗のステータス／拡張ステータスを設定
        if (fResultMI == false) {
            // Failure uses result VerifyResult.FAILURE with reason REASON_UNMATCH_MESSAGEIMPRINT, so an imprint mismatch can be
            // told apart from a genTime failure, whose reason is REASON_VALIDATETIME_BEFORE_GENTIME.
            oResult.setResult(VerifyResult.FAILURE);
            oResult.setReason(TimeStampTokenVerifyResult.REASON_UNMATCH_MESSAGEIMPRINT);
        }
        if (IS_LOGGABLE_FINER == true) {
            final String sStatus = getVerifyStatusForLogMessage(fResultMI);

            CAdESLogManager.getLogger().log(
                    Level.FINER,
                    LOGMSG_V_MI,
                    sStatus);
        }
        return fResultMI;
    }

    /**
     * ログ出力メッセージの成否判定.
     * 
     * @param fResult true:成功／false:失敗
     * @return String 成功 or 失敗のどちらかの文字列
     */
    private static String getVerifyStatusForLogMessage(
            final boolean fResult) {
        // Maps the boolean to the success or failure log text.
        if (fResult == true) {
            return LOGMSG_SUCCESS;
        }
        return LOGMSG_FAILURE;
    }

    /**
     * サブ検証項目: 署名値検証＞証明書パス検証＞RFC3161規約準拠性検証【本体】.
     * 
     * @param oVerifier TimeStampTokenVerifier
     * @param oResult 結果まとめクラス(検証日時設定済)
     * @param oConfig 動作環境情報
     * @param oCertStoreOpt CertStoreオブジェクト(CRL以外の情報)
     * @return true:ok／false:ng
     * @throws TSException 検証処理中の障害
     * @throws CAdESTimeStampException CRLStore生成時の障害
     */
    private static boolean verifyTimeStampToken(
            final TimeStampTokenVerifier oVerifier,
            final TimeStampTokenVerifyResultImpl oResult,
            final CAdESConfiguration oConfig,
            final CertStore oCertStoreOpt)
    throws TSException, CAdESTimeStampException {
        VerifyResult oResultCerts = null;
        // The status starts as failure and becomes success only just before the final return, so
        // the finally block logs failure for every early return or exception.
        String sStatus = LOGMSG_FAILURE;
        final Calendar oValidationDate = oResult.getValidationDate();

        try {
            /**
             * 1.証明書パス検証
             */
            oVerifier.setCRLVerify(false); // 証明書パスのCRL検証をOFF

            // The validation date comes from oResult, so the caller must have set it before this
            // call.
            oResultCerts =
                    oVerifier.verifySignerCertificate(
                            oValidationDate.getTime());
            // On a path failure, both the status and the path's certificates and CRLs go into
            // oResult.
            if (isResultFailure(oResultCerts) == true) {
                copyVerifyResultToTokenResult(oResult, oResultCerts);

                return false;
            }

            /**
             * 2.署名値検証
             */
            final VerifyResult oResultSignature =
                    oVerifier.verifySignature();

            if (isResultFailure(oResultSignature) == true) {
                // The certificates and CRLs come from the path check, but the status comes from
                // the signature check.
                copyVerifyResultValidationDataToTokenResult(oResult, oResultCerts);

                copyVerifyResultToTokenResult(oResult, oResultSignature);

                return false;
            }

            /**
             * 3.TimeStampToken規約準拠性検証
             */
            // i.CRL有効化
            if (oConfig.isCRLVerify() == true) {

                // With CRL checking configured, the verifier is switched on and given a CertStore
                // built from the cached CRLs before TSTInfo is checked.
                oVerifier.setCRLVerify(true); // CRL検証ON

                oVerifier.setCertStore(
                        generateCRLStore(
                                oConfig, oResultCerts, oValidationDate, oCertStoreOpt));
            }

            // ii.TSTInfo検証
            final VerifyResult oResultTSTInfo =
                    oVerifier.verifyTSTInfo(oValidationDate.getTime());

            // TSTInfo検証失敗時、またはCRL検証しないときはここで終了
            if (isResultFailure(oResultTSTInfo) || oConfig.isCRLVerify() == false) {
                copyVerifyResultValidationDataToTokenResult(oResult, oResultCerts);

                copyVerifyResultToTokenResult(oResult, oResultTSTInfo);

                return oResult.getResult() != VerifyResult.FAILURE;
            }

            /**
             * 4.CRL検証込みで証明書パスを再検証
             */
            oResultCerts =
                    oVerifier.verifySignerCertificate(
                            oValidationDate.getTime());

            // Resultに応じて結果を複写
            switch (oResultCerts.getResult()) {
            // With status SUCCESS the path's certificates, CRLs and status are copied, and execution
            // falls through, so the TSTInfo data is added as well and the status is copied again.
            case VerifyResult.SUCCESS:
                copyVerifyResultToTokenResult(
                        oResult,
                        oResultCerts);
                // 続けて次のcaseの処理も行う

            case VerifyResult.FAILURE:
                // Adds the TSTInfo data and takes the status from the second path check.
                copyVerifyResultValidationDataToTokenResult(
                        oResult,
                        oResultTSTInfo);
                copyVerifyResultToTokenResult(
                        oResult,
                        oResultCerts);
                break;

            case VerifyResult.WARNING:
                // With WARNING, the path data is kept but result and reason come from the
                // TSTInfo check.
                copyVerifyResultValidationDataToTokenResult(
                        oResult,
                        oResultCerts);
                copyVerifyResultStatausToTokenResult(
                        oResult,
                        oResultTSTInfo);
                break;

            // Any other status copies nothing, so oResult keeps whatever status it already had.
            default:
                break;
            }
            // Only FAILURE from the second path check returns false; WARNING counts as passing
            // here.
            if (isResultFailure(oResultCerts) == true) {
                return false;
            }

            sStatus = LOGMSG_SUCCESS;

            return true;

        } finally {
            // Logs one summary line for the whole method, whatever way it exits.
            if (IS_LOGGABLE_FINER == true) {
                CAdESLogManager.getLogger().log(
                        Level.FINER, LOGMSG_V_TOKEN, sStatus);
            }
        }
    }

    /**
     * インスタンス生成禁止.
     */
    private CAdESTimeStampTokenVerifier() {
    }
}
