/*
 * Verifies an RFC 3161 time-stamp token against a hashed message, a set of trust anchors and a
 * validation date, and collects the outcome in a TimeStampTokenVerifyResultImpl. The public entry
 * points check their arguments and build a TimeStampTokenVerifier around the encoded token. They
 * then run a fixed chain of checks: genTime against the validation date for internal tokens,
 * signer certificate and signature, TSTInfo with optional CRL checking, the message imprint, and
 * the CRL thisUpdate for internal tokens. Each check writes its status, reason, certificates and
 * CRLs into the shared result object, and the chain returns at the first failure. Library and
 * configuration errors are logged as a WARNING, wrapped and logged as SEVERE, then rethrown as
 * XAdESTimeStampException.
 */
package jp.co.lorlalin.security.xades.timestamp;

import java.security.GeneralSecurityException;
import java.security.cert.CRL;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import jp.co.melco.tslib.TSException;
import jp.co.melco.tslib.TimeStampToken;
import jp.co.melco.tslib.TimeStampTokenVerifier;
import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.xades.XAdESGeneralException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.certpath.XAdESCertPathBuilder;
import jp.co.lorlalin.security.xades.config.XAdESConfiguration;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.xades.result.TimeStampTokenVerifyResultImpl;
import jp.co.lorlalin.security.xades.util.XAdESCertsCrlsFileReader;

/**
 * TimeStampToken検証クラス<br>
 * TimeStampToken検証を行う<br>
 */
public final class XAdESTimeStampTokenVerifier {

    /**
     * Each error text is used both as the exception message and as the log message for one failure
     * point below.
     */
    private static final String ERRMSG_01 = "TimeStampToken検証に必要なTrustAnchor情報が不正です";

    private static final String ERRMSG_02 = "TimeStampToken検証時にCertStore構築に失敗しました";

    private static final String ERRMSG_03 = "TimeStampTokenのデコードに失敗しました";

    private static final String ERRMSG_04 = "TimeStampTokenの検証で予期せぬTSExceptionを検出しました";

    private static final String ERRMSG_05 = "検証対象TimeStampTokenがnullです";

    private static final String ERRMSG_06 = "TimeStampTokenの対象データハッシュ値がnullです";

    private static final String ERRMSG_07 = "TimeStampTokenの検証日時がnullです";

    private static final String ERRMSG_08 = "TimeStampToken検証に必要なTrustAnchor用証明書のクラスが不正です";

    private static final String ERRMSG_10 = "動作環境オブジェクトがnullです";

    private static final String ERRMSG_11 = "CRLStore生成で予期せぬXAdESGeneralExceptionを検出しました";

    /**
     * The standard JCA CertStore type that serves certificates or CRLs from an in-memory
     * collection.
     */
    private static final String CERTSTORE_TYPE_COLLECTION = "Collection";

    private static final String LOGMSG_FAILURE = "失敗";

    private static final String LOGMSG_SUCCESS = "成功";

    private static final String LOGMSG_V_GENTIME = "TimeStampTokenの検証(genTime＜検証日時)";
    
    private static final String LOGMSG_V_CRL_UPDATE = "TimeStampTokenの検証(genTime＜CRL.thisUpdate)";

    private static final String LOGMSG_V_MI = "TimeStampTokenの検証(対象データの完全性)";

    private static final String LOGMSG_V_TOKEN = "TimeStampTokenの検証(署名値/証明書パス/RFC3161準拠)";

    /**
     * Read only once, when the class is loaded, so a later change of the logger's level does not
     * turn the FINER step logs on or off.
     */
    private static final boolean IS_LOGGABLE_FINER;

    static {
        IS_LOGGABLE_FINER = XAdESLogManager.getLogger().isLoggable(Level.FINER);
    }

    /**
     * タイムスタンプトークンの検証を実行する。<br>
     * java.security.cert.TrustAnchorクラスのリストの代わりに、java.security.cert.X509Certificateクラスのリストも使用可能。<br>
     * 
     * @param bTSToken 対象データ
     * @param bHashedMessage 対象データをハッシュ値化したデータ
     * @param oTrustAnchorCerts TrustAnchor用証明書リスト
     * @param oValidationDate 検証日時
     * @param fInternalTS 検証対象トークンが内部TSトークンか否か(true:内部TSトークンである,false:内部TSトークンでない)
     * @param oConfiguration 動作環境オブジェクト
     * @param oCertsAndCrlsOpt 検証に必要な証明書リストおよびＣＲＬリスト(任意引数)
     * @return jp.co.lorlalin.security.xades.result.TimeStampTokenVerifyResult
     *           TimeStampToken検証処理の検証結果
     * @exception jp.co.lorlalin.security.xades.XAdESParameterException
     *                引数に不正な値が格納されていた場合に発行される例外オブジェクト
     * @exception jp.co.lorlalin.security.xades.timestamp.XAdESTimeStampException
     *                TimeStampTokenの検証処理で予期せぬ例外が発生した場合に発生する例外オブジェクト
     */
    @SuppressWarnings("unchecked")
    public static TimeStampTokenVerifyResult verify(byte[] bTSToken, byte[] bHashedMessage,
            Collection<X509Certificate> oTrustAnchorCerts, Calendar oValidationDate, boolean fInternalTS,
            XAdESConfiguration oConfiguration, Collection<X509Extension> oCertsAndCrlsOpt)
            throws XAdESParameterException,
            XAdESTimeStampException {

        // Converts plain certificates into TrustAnchor objects with no name constraints, wraps any
        // extra certificates or CRLs in a Collection CertStore, then delegates to the Set-based
        // overload. Because the delegation happens inside the try block, a ClassCastException
        // thrown anywhere during verification, not only by the cast below, is reported as
        // ERRMSG_08.
        checkNotNullAndNotEmpty(oTrustAnchorCerts, ERRMSG_01);

        CertStore oCertStore = null;
        Set<TrustAnchor> oTASet = null;
        try {
            // A null or empty optional collection leaves the CertStore null, which the other
            // overload takes to mean that no store is set on the verifier.
            if (oCertsAndCrlsOpt != null && oCertsAndCrlsOpt.size() > 0) {
                oCertStore = generateCertStore(oCertsAndCrlsOpt);
            }
            int nTASize = oTrustAnchorCerts.size();
            oTASet = new HashSet<TrustAnchor>(nTASize);
            Iterator<X509Certificate> oTAs = oTrustAnchorCerts.iterator();
            // The loop is bounded by the size read up front and casts each element at run time, so
            // an element of another class, possible through raw or unchecked collections, raises
            // ClassCastException here.
            for (int i = 0; i < nTASize; i++) {
                oTASet.add(new TrustAnchor((X509Certificate) oTAs.next(), null));
            }
            return verify(bTSToken, bHashedMessage, oTASet, oValidationDate, fInternalTS, oConfiguration, oCertStore);
        } catch (ClassCastException e) {
            // Log the original at WARNING, wrap it so the cause is kept, log the wrapper at
            // SEVERE, then throw; every error path in this class follows this same pattern.
            XAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_08, e);

            XAdESTimeStampException ee = new XAdESTimeStampException(ERRMSG_08);
            ee.initCause(e);
            XAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_08, ee);
            throw ee;
        }
    }

    /**
     * タイムスタンプトークンの検証を実行する。<br>
     * 
     * @param bTSToken 対象データ
     * @param bHashedMessage 対象データをハッシュ値化したデータ
     * @param oTrustAnchors TrustAnchorのセット
     * @param oValidationDate 検証日時
     * @param fInternalTS 検証対象トークンが内部TSトークンか否か(true:内部TSトークンである,false:内部TSトークンでない)
     * @param oConfiguration 動作環境オブジェクト
     * @param oCertStoreOpt 検証に必要な証明書およびＣＲＬを格納したCertStore(任意引数)
     * @return jp.co.lorlalin.security.xades.result.TimeStampTokenVerifyResult
     *           TimeStampToken検証処理の検証結果
     * @exception jp.co.lorlalin.security.xades.XAdESParameterException
     *                引数に不正な値が格納されていた場合に発行される例外オブジェクト
     * @exception jp.co.lorlalin.security.xades.timestamp.XAdESTimeStampException
     *                TimeStampTokenの検証処理で予期せぬ例外が発生した場合に発生する例外オブジェクト
     */
    public static TimeStampTokenVerifyResult verify(byte[] bTSToken, byte[] bHashedMessage,
            Set<TrustAnchor> oTrustAnchors, Calendar oValidationDate, boolean fInternalTS,
            XAdESConfiguration oConfiguration, CertStore oCertStoreOpt) throws XAdESParameterException,
            XAdESTimeStampException {
        // verify parameters
        checkNotNull(bTSToken, ERRMSG_05);
        // Every argument except the optional CertStore is checked before anything is decoded, and
        // the checks run in order, so with both the token and the hash null only ERRMSG_05 is
        // reported.
        checkNotNull(bHashedMessage, ERRMSG_06);
        checkNotNull(oValidationDate, ERRMSG_07);
        checkNotNullAndNotEmpty(oTrustAnchors, ERRMSG_01);
        checkNotNull(oConfiguration, ERRMSG_10);

        // The result starts with status VerifyResult.SUCCESS and is filled in step by step; each check below either
        // records its failure and returns the result early, or leaves it for the next step.
        TimeStampTokenVerifyResultImpl oResult = new TimeStampTokenVerifyResultImpl(VerifyResult.SUCCESS);
        // Created outside the try block because its own failure is already converted to an
        // XAdESTimeStampException with ERRMSG_03.
        TimeStampTokenVerifier oVerifier = getInstanceOfVerifier(bTSToken, oCertStoreOpt, oTrustAnchors);
        try {
            // set configuration
            oVerifier.setCertPolicyIdentifiers(oConfiguration.getTSACertificatePolicyIdentifiers());
            // get TSTInfo
            setTSTInfoToResult(oResult, bTSToken);
            // get genTime
            Calendar oGenTime = getGenTime(bTSToken); // XXX:再生成
            // The validation date must be stored before verifyTimeStampToken runs, since that
            // method reads it back from the result instead of taking it as a parameter.
            oResult.setValidationDate(oValidationDate);
            oResult.setGenTime(oGenTime);
            // The genTime check applies only to internal time-stamps; for other tokens a genTime
            // later than the validation date is not rejected here.
            if (fInternalTS && !verifyGenTime(oGenTime, oValidationDate, oResult)) {
                return oResult;
            }
            // verify signature and other parameters
            if (!verifyTimeStampToken(oVerifier, oResult, oConfiguration)) {
                return oResult;
            }
            // verify MessageImprint
            if (!verifyMessageImprint(oVerifier, bHashedMessage, oResult)) {
                return oResult;
            }
            // Reached only after every earlier check passed; a thisUpdate failure is recorded in
            // the result's status and reason, and the result is returned either way.
            if (fInternalTS && oConfiguration.isCRLVerifyForTS()) {
                verifyCRLThisUpdate(oGenTime, oResult);
            }
        }
        catch (TSException e) {
            // Any TSException from decoding or from the library checks ends verification with
            // ERRMSG_04 instead of a result object.
            XAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_04, e);

            XAdESTimeStampException ee = new XAdESTimeStampException(ERRMSG_04);
            ee.initCause(e);
            XAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, ee);
            throw ee;
        }

        return oResult;
    }

    /**
     * 引数がNullかチェックする。チェック時にNullの場合は例外を発行する。
     * 
     * @param oParam チェック対象
     * @param sErrMsg 例外のメッセージ
     * @throws XAdESParameterException 引数がNullの場合
     */
    private static void checkNotNull(final Object oParam, final String sErrMsg)
            throws XAdESParameterException {
        // Logged at SEVERE before throwing, so a rejected argument shows up in the log even if the
        // caller swallows the exception.
        if (oParam == null) {
            XAdESParameterException e = new XAdESParameterException(sErrMsg);
            XAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, e);
            throw e;
        }
    }

    /**
     * 引数がNullもしくはサイズ0[空]かチェックする。チェック時にNullもしくはサイズ0の場合は例外を発行する。
     * 
     * @param oParam チェック対象
     * @param sErrMsg 例外のメッセージ
     * @throws XAdESParameterException 引数がNullもしくはサイズ0の場合
     */
    @SuppressWarnings("unchecked")
    private static void checkNotNullAndNotEmpty(final Collection oParam,
            final String sErrMsg)
            throws XAdESParameterException {

        // The raw Collection lets one helper cover both the certificate list and the TrustAnchor
        // set; a size of zero is rejected the same way as null.
        if (oParam == null || oParam.size() <= 0) {
            XAdESParameterException e = new XAdESParameterException(sErrMsg);
            XAdESLogManager.getLogger().log(Level.SEVERE, sErrMsg, e);
            throw e;
        }
    }

    /**
     * 検証ステータスおよび証明書リスト/CRLリストを、{@link TimeStampTokenVerifyResultImpl}にコピーする。
     * 
     * @param <code>oResult</code>
     *            格納先オブジェクト
     * @param <code>oResultTemp</code>
     *            コピー対象オブジェクト
     */
    private static void copyVerifyResultToTokenResult(
            final TimeStampTokenVerifyResultImpl oResult,
            final VerifyResult oResultTemp) {
        // Status first, then certificates and CRLs; the two halves are also called separately
        // where status and data must come from different library results.
        copyVerifyResultStatausToTokenResult(oResult, oResultTemp);
        copyVerifyResultValidationDataToTokenResult(oResult, oResultTemp);
    }

    /**
     * 検証ステータスを{@link TimeStampTokenVerifyResultImpl}にコピーする。
     * 
     * @param <code>oResult</code>
     *            格納先オブジェクト
     * @param <code>oResultTemp</code>
     *            コピー対象オブジェクト
     */
    private static void copyVerifyResultStatausToTokenResult(
            final TimeStampTokenVerifyResultImpl oResult,
            final VerifyResult oResultTemp) {
        // Overwrites whatever status and reason an earlier step stored, so the last copy made
        // decides the final outcome.
        oResult.setResult(oResultTemp.getResult());
        oResult.setReason(oResultTemp.getReason());
    }

    /**
     * 証明書リスト/CRLリストを、{@link TimeStampTokenVerifyResultImpl}にコピーする。
     * 
     * @param <code>oResult</code>
     *            格納先オブジェクト
     * @param <code>oResultTemp</code>
     *            コピー対象オブジェクト
     */
    private static void copyVerifyResultValidationDataToTokenResult(
            final TimeStampTokenVerifyResultImpl oResult,
            final VerifyResult oResultTemp) {
        // set certs
        int nCertSize = oResultTemp.countCertificate();
        // Certificates and CRLs are added one by one in index order, so copying from several
        // library results adds each list in the order of the calls.
        for (int i = 0; i < nCertSize; i++) {
            oResult.addCertificate(oResultTemp.getCertificate(i));
        }
        // set CRLs
        int nCrlSize = oResultTemp.countCRL();
        for (int i = 0; i < nCrlSize; i++) {
            oResult.addCRL(oResultTemp.getCRL(i));
        }
    }

    /**
     * 自前で取得したCRLリストを使用してCertStoreを生成する<br>
     * 
     * @param oConfig 動作環境オブジェクト
     * @param oResult タイムスタンプの検証処理の検証結果
     * @param oValidationDate 検証日時
     * @return CertStore
     *           TSAに対応するCRLを含むCertStore
     * @throws XAdESTimeStampException CRL変換時に発生した例外
     */
    private static CertStore generateCRLStore(XAdESConfiguration oConfig, VerifyResult oResult,
            Calendar oValidationDate) throws XAdESTimeStampException {
        // Builds the CertStore used when CRL checking of the time-stamp is on: CRLs read from the
        // configured TSA CRL files seed a path builder that also takes the download settings, and
        // that builder then produces the CRL list valid at the validation date.
        try {
            XAdESCertsCrlsFileReader oReader = new XAdESCertsCrlsFileReader(oConfig);
            XAdESCertPathBuilder oBuilder = new XAdESCertPathBuilder();
            oBuilder.setCertStore(generateCertStore(oReader.readTSACrlsByX509Object()));
            oBuilder.setCRLDownload(oConfig.isCRLDownload());
            oBuilder.setEnableCRLDownloader(oConfig.isEnableCRLDownloader());
            oBuilder.setXAdESRetrieveCRLCofiguration(oConfig.getRetrieveCRLConfiguration());

            // The CRL list is built from exactly the certificates the library reported in the
            // first signer-certificate pass, which ran with CRL checking off.
            int nCerts = oResult.countCertificate();
            Vector<X509Certificate> vCerts = new Vector<X509Certificate>();
            for (int i = 0; i < nCerts; i++) {
                vCerts.add((X509Certificate) oResult.getCertificate(i));
            }

            Vector<CRL> vCRLs = oBuilder.buildCRLList(vCerts, oValidationDate);
            return generateCertStore(vCRLs);
        }
        catch (XAdESGeneralException e) {
            // Only XAdESGeneralException is mapped to ERRMSG_11; an XAdESTimeStampException from
            // generateCertStore passes through unchanged with ERRMSG_02.
            XAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_11, e);
            XAdESTimeStampException ee = new XAdESTimeStampException(ERRMSG_11);
            ee.initCause(e);
            XAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_11, ee);
            throw ee;
        }
    }

    /**
     * Collectionを指定してCertStoreを生成する
     * 
     * @param vDatas 証明書あるいはCRLオブジェクトを格納したCollection
     * @return CertStore
     *           証明書あるいはCRLを格納したCertStore
     * @throws XAdESTimeStampException Certstoreの作成時に発生した例外
     */
    @SuppressWarnings("unchecked")
    private static CertStore generateCertStore(Collection vDatas) throws XAdESTimeStampException {
        try {
            // The raw Collection lets the same helper take either certificates or CRLs; a
            // GeneralSecurityException, such as an unavailable store type, becomes ERRMSG_02.
            return CertStore.getInstance(CERTSTORE_TYPE_COLLECTION, new CollectionCertStoreParameters(vDatas));
        }
        catch (GeneralSecurityException e) {
            XAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_02, e);
            XAdESTimeStampException ee = new XAdESTimeStampException(ERRMSG_02);
            ee.initCause(e);
            XAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_02, ee);
            throw ee;
        }
    }

    /**
     * generate Calendar obj from TimeStampToken
     * 
     * @param bTimeStampToken TimeStampToken
     * @return Calendar
     * @throws TSException
     */
    private static Calendar getGenTime(byte[] bTimeStampToken) throws TSException {
        // Decodes the token afresh instead of reusing the verifier's copy, and reads genTime as a
        // Calendar from its TSTInfo.
        TimeStampToken oToken = generateTSToken(bTimeStampToken);
        return oToken.getTSTInfo().getGenTimeCalendar();
    }

    /**
     * TimeStampTokenVerifierのインスタンスを取得する
     * 
     * @param bTSToken TimeStampToken
     * @param oCertStore CertStore(nullのときは設定を行わない)
     * @param oTrustAnchors TrustAnchorのセット
     * @return TimeStampTokenVerifier
     * @throws XAdESTimeStampException
     */
    private static TimeStampTokenVerifier getInstanceOfVerifier(byte[] bTSToken, CertStore oCertStore,
            Set<TrustAnchor> oTrustAnchors) throws XAdESTimeStampException {
        try {
            // A TSException from constructing or configuring the verifier is reported as the
            // decode failure ERRMSG_03, before any check runs.
            TimeStampTokenVerifier oVerify = new TimeStampTokenVerifier(bTSToken);
            // A null store means no extra certificates or CRLs were supplied, so the setter is
            // skipped.
            if (oCertStore != null) {
                oVerify.setCertStore(oCertStore);
            }
            oVerify.setTrustAnchors(oTrustAnchors);
            return oVerify;
        }
        catch (TSException e) {
            XAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_03, e);
            XAdESTimeStampException ee = new XAdESTimeStampException(ERRMSG_03);
            ee.initCause(e);
            XAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_03, ee);
            throw ee;
        }
    }

    /**
     * TimeStampTokenの検証結果の失敗フラグを確認する
     * 
     * @param oResult検証結果
     * @return trueのとき検証結果は失敗
     */
    private static boolean isResultFailure(VerifyResult oResult) {
        // Only the status VerifyResult.FAILURE counts as failure; any other value, including WARNING, lets
        // the caller continue.
        if (oResult.getResult() == VerifyResult.FAILURE) {
            return true;
        }
        return false;
    }

    /**
     * decode the TimeStampToken and set the result to 'oResult'
     * 
     * @param oResult TimeStampTokenVerifyResultImpl
     *           Result object
     * @param bTimeStampToken TimeStampToken
     * @throws TSException
     */
    private static void setTSTInfoToResult(TimeStampTokenVerifyResultImpl oResult, byte[] bTimeStampToken)
            throws TSException, XAdESParameterException {
        // XXX: TimeStampToken生成を2回に...
        TimeStampToken oToken = generateTSToken(bTimeStampToken);
        // Stores the decoded TSTInfo before any check runs, so it is present in the result even
        // when a later step fails.
        oResult.setTSTInfo(oToken.getTSTInfo());
    }

    /**
     * byte配列からTimeStampTokenを生成
     * 
     * @param bTimeStampToken TimeStampToken
     * @return TimeStampToken
     * @throws TSException
     */
    private static TimeStampToken generateTSToken(byte[] bTimeStampToken) throws TSException {

        // Each call returns a newly decoded instance; a malformed encoding surfaces as a
        // TSException from decode.
        TimeStampToken oToken = new TimeStampToken();
        oToken.decode(bTimeStampToken);
        return oToken;
    }
    
    // CRLのthisUpdateがgenTime以降であることを検証する
    private static boolean verifyCRLThisUpdate(Calendar oGenTime, TimeStampTokenVerifyResultImpl oResult) {
        // Reads the first CRL in the result, so at least one CRL must already have been copied
        // there by verifyTimeStampToken. A thisUpdate equal to genTime passes; genTime 10:00 with
        // thisUpdate 09:59 fails and sets the status to VerifyResult.WARNING and the reason to REASON_CRLTHISUPDATE_BEFORE_GENTIME.
        Date oCRLThisUpdate = ((X509CRL) oResult.getCRL(0)).getThisUpdate();
        boolean fResult = !oCRLThisUpdate.before(oGenTime.getTime());
        if (!fResult) {
            oResult.setResult(VerifyResult.WARNING);
            oResult.setReason(TimeStampTokenVerifyResult.REASON_CRLTHISUPDATE_BEFORE_GENTIME);
        }
        if (IS_LOGGABLE_FINER) {
            String sStatus = getVerifyStatusForLogMessage(fResult);
            XAdESLogManager.getLogger().log(Level.FINER, LOGMSG_V_CRL_UPDATE, sStatus);
        }
        return fResult;
    }

    /**
     * verify genTime. genTime is compared to validationDate. result is stored in
     * oResult. return the verification result.
     * 
     * @param oGenTime
     * @param oValidationDate
     * @param oResult
     * @return 検証結果。true,false
     */
    private static boolean verifyGenTime(Calendar oGenTime, Calendar oValidationDate,
            TimeStampTokenVerifyResultImpl oResult) {
        // Passes when the validation date is at or after genTime; genTime 10:00 with a validation
        // date of 09:59 fails and sets the status to VerifyResult.FAILURE, the value
        // isResultFailure treats as failure, and the reason to REASON_VALIDATETIME_BEFORE_GENTIME.
        boolean fResult = !oValidationDate.before(oGenTime);
        if (!fResult) {
            oResult.setResult(VerifyResult.FAILURE);
            oResult.setReason(TimeStampTokenVerifyResult.REASON_VALIDATETIME_BEFORE_GENTIME);
        }

        if (IS_LOGGABLE_FINER) {
            String sStatus = getVerifyStatusForLogMessage(fResult);
            XAdESLogManager.getLogger().log(Level.FINER, LOGMSG_V_GENTIME, sStatus);
        }
        return fResult;
    }

    /**
     * verify MessageImprint. store the verification result in oResult. return the
     * verification result.
     * 
     * @param oVerifier
     * @param bHashedMessage
     * @param oResult
     * @return 検証結果。true,false
     * @throws TSException
     */
    private static boolean verifyMessageImprint(TimeStampTokenVerifier oVerifier, byte[] bHashedMessage,
            TimeStampTokenVerifyResultImpl oResult) throws TSException {
        // The library compares the token's message imprint with the supplied hash; on a mismatch
        // the status becomes the failure value VerifyResult.FAILURE, with reason REASON_UNMATCH_MESSAGEIMPRINT, which differs
        // from the reason set by the genTime check.
        boolean fResultMI = oVerifier.verifyMessageImprintHash(bHashedMessage);
        if (!fResultMI) {
            oResult.setResult(VerifyResult.FAILURE);
            oResult.setReason(TimeStampTokenVerifyResult.REASON_UNMATCH_MESSAGEIMPRINT);
        }

        if (IS_LOGGABLE_FINER) {
            String sStatus = getVerifyStatusForLogMessage(fResultMI);
            XAdESLogManager.getLogger().log(Level.FINER, LOGMSG_V_MI, sStatus);
        }
        return fResultMI;
    }

    /**
     * Maps a check outcome to the success or failure text used in the FINER step logs.
     */
    private static String getVerifyStatusForLogMessage(boolean fResult) {
        if (fResult) {
            return LOGMSG_SUCCESS;
        } else {
            return LOGMSG_FAILURE;
        }
    }

    /**
     * Verify TimeStampToken. Store the verification result in oResult. return the
     * verification result.
     * 
     * @param oVerifier
     * @param oResult
     * @param oConfig
     * @return 検証結果。true,false
     * @throws TSException
     * @throws XAdESTimeStampException
     */
    private static boolean verifyTimeStampToken(TimeStampTokenVerifier oVerifier,
            TimeStampTokenVerifyResultImpl oResult, XAdESConfiguration oConfig) throws TSException,
            XAdESTimeStampException {

        // Runs the library checks in two passes: first the signer certificate and signature with
        // CRL checking off, then, if the configuration asks for it, TSTInfo and the signer
        // certificate again with CRL checking on and a CertStore of CRLs built from the first
        // pass. Results are copied into oResult only at the point where the outcome is settled.
        VerifyResult oResultCerts = null;
        Calendar oValidationDate = oResult.getValidationDate();

        // Stays at the failure text unless the final return true is reached; the finally block
        // logs whichever value it holds.
        String sStatus = LOGMSG_FAILURE;
        try {
            /*
             * 初回はCRL検証をOffにしておく
             */
            oVerifier.setCRLVerify(false);
            // The certificates this CRL-less pass returns are the ones generateCRLStore later uses
            // to build the CRL list.
            oResultCerts = oVerifier.verifySignerCertificate(oValidationDate.getTime());
            if (isResultFailure(oResultCerts)) {
                copyVerifyResultToTokenResult(oResult, oResultCerts);
                return false;
            }
            VerifyResult oResultSignature = oVerifier.verifySignature();
            if (isResultFailure(oResultSignature)) {
                // On a signature failure the certificates from the signer pass are added first,
                // then the status, certificates and CRLs from the signature result.
                copyVerifyResultValidationDataToTokenResult(oResult, oResultCerts);
                copyVerifyResultToTokenResult(oResult, oResultSignature);
                return false;
            }

            if (oConfig.isCRLVerifyForTS()) {
                /*
                 * CRL検証ONのとき、自前で取得したCRLを設定してCRL検証を有効にする
                 */
                oVerifier.setCRLVerify(true);
                // Built from the first-pass certificates at the validation date; a failure while
                // building it ends verification with an XAdESTimeStampException.
                oVerifier.setCertStore(generateCRLStore(oConfig, oResultCerts, oValidationDate));
            }

            VerifyResult oResultTSTInfo = oVerifier.verifyTSTInfo(oValidationDate.getTime());
            // With CRL checking off this is the last step: data from the signer pass and from the
            // TSTInfo result is copied, and the return value comes from the copied status, so any
            // status except VerifyResult.FAILURE, such as WARNING, counts as passed.
            if (isResultFailure(oResultTSTInfo) || !oConfig.isCRLVerifyForTS()) {
                // CRL検証でFAILURE, または、CRL検証OFFの場合はここで結果を確定する
                copyVerifyResultValidationDataToTokenResult(oResult, oResultCerts);
                copyVerifyResultToTokenResult(oResult, oResultTSTInfo);
                return oResult.getResult() != VerifyResult.FAILURE;
            }

            /*
             * CRL検証を有効にした状態で署名者証明書を再検証する
             */
            oResultCerts = oVerifier.verifySignerCertificate(oValidationDate.getTime());
            // This second signer-certificate pass, now with CRL checking on, decides the final
            // status.
            switch (oResultCerts.getResult()) {
            case VerifyResult.SUCCESS:
                copyVerifyResultToTokenResult(oResult, oResultCerts);
            // For a failing second pass, the data gathered by verifyTSTInfo is added first, then
            // the second pass's status, certificates and CRLs.
            case VerifyResult.FAILURE:
                // TSTInfoを含めた証明書取得CRLリストをレスポンスにセットする
                copyVerifyResultValidationDataToTokenResult(oResult, oResultTSTInfo);
                copyVerifyResultToTokenResult(oResult, oResultCerts);
                break;
            // For status VerifyResult.WARNING the second pass's certificates and CRLs are kept, but status
            // and reason come from the TSTInfo result, so verification continues as passed.
            case VerifyResult.WARNING:
                // set: oResultCerts
                // TSTInfoの戻り値を指定してmainTokenResultにコピー(成功扱い）
                copyVerifyResultValidationDataToTokenResult(oResult, oResultCerts);
                copyVerifyResultStatausToTokenResult(oResult, oResultTSTInfo);
                break;
            // Any other status copies nothing, leaving the result as the earlier steps left it.
            default:
                break;
            }
            // Only VerifyResult.FAILURE stops the chain here; every other status, including WARNING, goes
            // on to the message imprint check.
            if (isResultFailure(oResultCerts)) {
                return false;
            }
            sStatus = LOGMSG_SUCCESS;
            return true;
        } finally {
            // Runs on every exit, including exceptions, so each call logs exactly one
            // token-verification line when FINER was enabled at class load.
            if (IS_LOGGABLE_FINER) {
                XAdESLogManager.getLogger().log(Level.FINER, LOGMSG_V_TOKEN, sStatus);
            }
        }
    }

    /**
     * Private so that the class, which has only static members, is never instantiated.
     */
    private XAdESTimeStampTokenVerifier() {
    }
}
