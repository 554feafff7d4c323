/*
 * Validates an X.509 certificate path with a PKIX CertPathValidator. It uses the trust anchors and
 * certificate store supplied by the base class and, optionally, the caller's collection of extra
 * CRLs. Both public validate overloads delegate to the four-argument validateCore. That method
 * checks its inputs, builds PKIXParameters holding the store list, revocation flag and validation
 * date, then runs a PKIX validator through the private three-argument validateCore. Every library
 * exception caught on the way is logged twice, the original at WARNING and its wrapper at SEVERE,
 * then rethrown as an AdESCertPathException with the original attached as cause. The base class
 * must already hold a certificate store, or validation stops with an AdESCallingSequenceException.
 */
package jp.co.lorlalin.security.ades.certpath;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.AdESCallingSequenceException;
import jp.co.lorlalin.security.ades.AdESParameterException;

/**
 * <p>証明書パス検証を行う。</p>
 */
public final class AdESCertPathValidator extends AbstractAdESCertPath {

    // Public Methods
    /**
     * 本クラスのコンストラクタ
     * 
     * @param oLogger ロガーオブジェクト
     */
    public AdESCertPathValidator(Logger oLogger) {
        // The logger is handed to the base class and fetched back through getLogger(); every
        // failure branch below writes to it before throwing.
        super(oLogger);
    }

    /**
     * 証明書パス検証を行う。
     * 
     * @param oCertPath 検証対象証明書パスを保持する CertPath オブジェクト
     * @param fCRLVerify 証明書失効チェック（CRL検証）を行う場合は true を、行わない場合は false を指定する
     * @param oValidateDate 本関数における検証日
     * @return 検証結果を保持するPKIXCertPathValidatorResultオブジェクト。
     * @throws AdESParameterException CertPath, ValidateDate のいずれかが設定されていない場合
     * @throws AdESCertPathException 証明書パス検証中にエラーが発生した場合
     * @throws AdESCallingSequenceException CertStore が設定されていない場合
     */
    public PKIXCertPathValidatorResult validate(
        CertPath oCertPath,
        boolean fCRLVerify,
        Calendar oValidateDate) throws AdESParameterException, AdESCertPathException, AdESCallingSequenceException {

        // 実処理を呼び出す
        return validateCore(oCertPath, fCRLVerify, oValidateDate, null);
    }

    /**
     * 証明書パス検証を行う。
     * 
     * @param oCertPath 検証対象証明書パスを保持する CertPath オブジェクト 
     * @param fCRLVerify 証明書失効チェック（CRL検証）を行う場合は true を、行わない場合は false を指定する
     * @param oValidateDate 本関数における検証日
     * @param oAddCRLs CertStore に追加されるCRLの格納先（java.security.cert.CRLインスタンスを格納するCollec
     * tionオブジェクト）
     * @return 検証結果を保持するPKIXCertPathValidatorResultオブジェクト。
     * @throws AdESParameterException CertPath, ValidateDate のいずれかが設定されていない場合
     * @throws AdESCertPathException 証明書パス検証中にエラーが発生した場合
     * @throws AdESCallingSequenceException CertStore が設定されていない場合
     */
    public PKIXCertPathValidatorResult validate(
        CertPath oCertPath,
        boolean fCRLVerify,
        Calendar oValidateDate,
        Collection oAddCRLs) throws AdESParameterException, AdESCertPathException, AdESCallingSequenceException {

        // 実処理を呼び出す
        return validateCore(oCertPath, fCRLVerify, oValidateDate, oAddCRLs);
    }

    /**
     * 証明書パス検証の実処理
     * 
     * @param oCertPath 検証対象証明書パスを保持する CertPath オブジェクト 
     * @param fCRLVerify 証明書失効チェック（CRL検証）を行う場合は true を、行わない場合は false を指定する
     * @param oValidateDate 本関数における検証日
     * @param oAddCRLs CertStore に追加されるCRLの格納先（java.security.cert.CRLインスタンスを格納するCollectionオブジェクト）
     * @return 検証結果を保持するPKIXCertPathValidatorResultオブジェクト。
     * @throws AdESParameterException CertPath, ValidateDate のいずれかが設定されていない場合
     * @throws AdESCertPathException 証明書パス検証中にエラーが発生した場合
     * @throws AdESCallingSequenceException CertStore が設定されていない場合
     */
    public PKIXCertPathValidatorResult validateCore(
        CertPath oCertPath,
        boolean fCRLVerify,
        Calendar oValidateDate,
        Collection oAddCRLs) throws AdESParameterException, AdESCertPathException, AdESCallingSequenceException {

        // Fetched once per call; each guard below logs the exception it is about to throw at
        // SEVERE, using the same text as the exception's message, so the log entry and the caught
        // exception carry identical wording.
        Logger oLogger = getLogger();

        // CertPathが設定されていない場合、AdESParameterExceptionをスロー
        if (oCertPath == null) {
            // A null path is rejected before trust anchors or stores are built, so no PKIX objects
            // are created for a call that cannot succeed.
            AdESParameterException e = new AdESParameterException(VD_WO_CP);
            oLogger.log(Level.SEVERE, VD_WO_CP, e);
            throw e;
        }

        // ValidateDateが設定されていない場合、AdESParameterExceptionをスロー
        if (oValidateDate == null) {
            // The date is mandatory because it becomes the PKIX validity time below; there is no
            // fallback to the current time.
            AdESParameterException e = new AdESParameterException(VD_WO_VD);
            oLogger.log(Level.SEVERE, VD_WO_VD, e);
            throw e;
        }

        // TrustAnchor 情報をセットする
        Set<TrustAnchor> oTrustAnchors = generateTrustAnchors();

        // CertStore 情報を取得する
        CertStore oCertStore = getCertStore();
        // Checked only after generateTrustAnchors has run, so a failure from that call surfaces
        // first. A missing store comes from configuration held by the base class, not from the
        // arguments, so it is reported as a calling-order error rather than a parameter error.
        if (oCertStore == null) {
            // CertStoreが設定されていない場合、AdESCallingSequenceExceptionをスロー
            AdESCallingSequenceException e
                = new AdESCallingSequenceException(VD_WO_CS);
            oLogger.log(Level.SEVERE, VD_WO_CS, e);
            throw e;
        }
        
        // Capacity 2 covers the base store plus the optional extra-CRL store; the base store is
        // always first in the list.
        ArrayList<CertStore> vCertStores = new ArrayList<CertStore> (2);
        vCertStores.add(oCertStore);
        
        // Null means no extra store is added; an empty collection still produces a store, which
        // simply yields nothing to the validator.
        if ((oAddCRLs != null)) {
            // 証明書失効情報が指定されている場合
            
            // CollectionCertStoreParametersクラスのインスタンスを生成し、Collectionオブジェクトの内容を
            // 証明書ストアの検索に使用する
            CollectionCertStoreParameters oParameters = 
                new CollectionCertStoreParameters(oAddCRLs);

            // CollectionCertStoreParametersクラスのインスタンスを使用し、証明書ストアのインスタンスを生成する
            CertStore oAddCRLCertStore = generateAddCRLCertStore(oParameters);
            
            // Appended after the base store, so the validator can draw CRLs from both; they only
            // matter when revocation checking is switched on below.
            vCertStores.add(oAddCRLCertStore);
        }
        
        // Path（証明書,信頼点,CertStore）に対する検証条件設定
        PKIXParameters oValidateParameters = generatePKIXParameters(oTrustAnchors);
        // Set only after the parameters exist and the list is complete, so the validator sees both
        // stores.
        oValidateParameters.setCertStores(vCertStores);
        
        // With fCRLVerify false no revocation check is made, so a revoked but otherwise valid path
        // passes. With true, the PKIX revocation checking looks for CRLs in the stores set above.
        oValidateParameters.setRevocationEnabled(fCRLVerify);
        // Calendar.getTime() turns the caller's date into the instant at which certificate
        // validity is judged. For example, a certificate that has already expired still validates
        // if the given date falls inside its validity period.
        oValidateParameters.setDate(oValidateDate.getTime());
        // By default PKIXParameters rejects a certificate whose critical certificate policies
        // extension carries policy qualifiers; false makes the validator accept such certificates.
        oValidateParameters.setPolicyQualifiersRejected(false);

        // 証明書パス検証する際のアルゴリズムを設定
        CertPathValidator oValidator = generateCertPathValidator("PKIX");

        // 証明書パス検証の実施を行う
        CertPathValidatorResult oValidatorResult = validateCore(oValidator,
                oCertPath, oValidateParameters);

        // 証明書パス検証に成功した場合返却
        return (PKIXCertPathValidatorResult)oValidatorResult;
    }
    
    // Private Methods
    /**
     * 証明書パス検証の実処理 （追加CRL用のCertStoreを生成）
     * 
     * @param oParameters 証明書ストアの内容を指定するParametersオブジェクト
     * @return CertStoreオブジェクト
     * @throws AdESCertPathException 証明書パス検証中にエラーが発生した場合
     */
    private CertStore generateAddCRLCertStore( 
            CollectionCertStoreParameters oParameters) throws AdESCertPathException {
        Logger oLogger = getLogger();
        try {
            // "Collection" is the standard CertStore type read from CollectionCertStoreParameters;
            // GeneralSecurityException covers both an unavailable type and parameters the provider
            // rejects.
            return CertStore.getInstance(
                "Collection", oParameters);
        } catch (GeneralSecurityException e) {
        	// 例外をスロー
            AdESCertPathException ee
                = new AdESCertPathException(VD_IVD_CS_CRLS);
            
            // ログを出力する
            oLogger.log(Level.WARNING, VD_LOG_IVD_CS_CRLS, e);
            // The wrapper is logged before initCause runs, but it carries the original as its
            // cause by the time it is thrown, so callers can reach the library exception through
            // getCause().
            oLogger.log(Level.SEVERE, VD_IVD_CS_CRLS, ee);
            ee.initCause(e);
            throw ee;
        }
    }
    
    /**
     * 証明書パス検証の実処理 （Path（証明書,信頼点,CertStore）に対する検証条件設定）
     * 
     * @param oTrustAnchors TrustAnchorオブジェクト
     * @return 本処理で生成したPKIXParametersオブジェクト
     * @throws AdESCertPathException 証明書パス検証中にエラーが発生した場合
     */
    private PKIXParameters generatePKIXParameters(
            Set<TrustAnchor> oTrustAnchors) throws AdESCertPathException {
        Logger oLogger = getLogger();
        PKIXParameters oValidateParameters = null;
        try {
            // The PKIXParameters constructor throws InvalidAlgorithmParameterException for an
            // empty trust-anchor set, so an empty result from generateTrustAnchors ends here as an
            // AdESCertPathException.
            oValidateParameters = new PKIXParameters(oTrustAnchors);
        } catch (InvalidAlgorithmParameterException e) {
            // 例外をスロー
            AdESCertPathException ee
                = new AdESCertPathException(VD_IVD_NEW_PPRM);
            
            // ログを出力する
            oLogger.log(Level.WARNING, VD_LOG_IVD_NEW_PPRM, e);
            oLogger.log(Level.SEVERE, VD_IVD_NEW_PPRM, ee);
            ee.initCause(e);
            throw ee;
        }

        // Never null at this point, because the only path that leaves it null throws.
        return oValidateParameters;
    }
    
    /**
     * 証明書パス検証の実処理 （証明書パス検証する際のアルゴリズムを設定）
     * 
     * @param sAlgorithm アルゴリズム名
     * @return 生成したCertPathValidatorオブジェクト
     * @throws AdESCertPathException 証明書パス検証中にエラーが発生した場合
     */
    private CertPathValidator generateCertPathValidator(
            String sAlgorithm) throws AdESCertPathException {
        Logger oLogger = getLogger();
        CertPathValidator oValidator = null;
        try {
            // Always called with "PKIX"; NoSuchAlgorithmException arises only when no installed
            // provider offers that algorithm.
            oValidator = CertPathValidator.getInstance(sAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            // 例外をスロー
            AdESCertPathException ee
                = new AdESCertPathException(VD_IVD_GET_CPV_INST );
            
            // ログを出力する
            oLogger.log(Level.WARNING, VD_LOG_IVD_GET_CPV_INST , e);
            oLogger.log(Level.SEVERE, VD_IVD_GET_CPV_INST , ee);
            ee.initCause(e);
            throw ee;
        }

        // Never null here, for the same reason as in generatePKIXParameters.
        return oValidator;
    }
    
    /**
     * 証明書パス検証の実処理 （証明書パス検証の実施）
     * 
     * @param oValidator CertPathValidatorオブジェクト
     * @param oCertPath CertPathオブジェクト
     * @param oValidateParameters 本処理で生成したPKIXParametersオブジェクト
     * @return 検証結果を保持するCertPathValidatorResultオブジェクト
     * @throws AdESCertPathException 証明書パス検証中にエラーが発生した場合
     */
    private CertPathValidatorResult validateCore(
            CertPathValidator oValidator,
            CertPath oCertPath, 
            PKIXParameters oValidateParameters) throws AdESCertPathException {
        Logger oLogger = getLogger();
        CertPathValidatorResult oValidatorResult = null;
        try {
            // CertPathValidatorException means the path itself failed, for example through a bad
            // signature, expiry at the chosen date, revocation or an untrusted root.
            // InvalidAlgorithmParameterException means the parameters or the path type do not suit
            // this validator.
            oValidatorResult = oValidator.validate(oCertPath, oValidateParameters);
        } catch (CertPathValidatorException e) {
            // 例外をスロー
            AdESCertPathException ee
                = new AdESCertPathException(VD_FAIL_VLDT);
            
            // ログを出力する
            oLogger.log(Level.WARNING, VD_LOG_FAIL_VLDT, e);
            // Both catch branches log the same WARNING text, so in the log they differ only by the
            // original exception and the SEVERE message.
            oLogger.log(Level.SEVERE, VD_FAIL_VLDT, ee);
            ee.initCause(e);
            throw ee;
        } catch (InvalidAlgorithmParameterException e) {
            // 例外をスロー
            AdESCertPathException ee
                = new AdESCertPathException(VD_IVD_ALG);
            
            // ログを出力する
            oLogger.log(Level.WARNING, VD_LOG_IVD_ALG, e);
            oLogger.log(Level.SEVERE, VD_IVD_ALG, ee);
            ee.initCause(e);
            throw ee;
        }
        // Returned as the general type; the public validateCore casts it to
        // PKIXCertPathValidatorResult, the result type a PKIX validator produces.
        return oValidatorResult;
    }
    
    // Constants
    /** CertPathが設定されていない場合、AdESParameterExceptionメッセージ */
    private static final String VD_WO_CP = "CertPath\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093";
    /** ValidateDateが設定されていない場合、AdESParameterExceptionメッセージ */
    private static final String VD_WO_VD = "ValidateDate\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093";
    /** PKIXParametersオブジェクトの生成に失敗した場合の、AdESCertPathExceptionメッセージ */
    private static final String VD_IVD_NEW_PPRM = "PKIXParameters\u306e\u751f\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
    /** CertStoreが設定されていない場合の、AdESCallingSequenceExceptionメッセージ */
    private static final String VD_WO_CS = "CertStore\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093";
    /** CertPathValidatorのインスタンスの取得に失敗した場合の、AdESCertPathExceptionメッセージ */
    private static final String VD_IVD_GET_CPV_INST 
        = "CertPathValidator\u306e\u30a4\u30f3\u30b9\u30bf\u30f3\u30b9\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
    /** 追加CertStoreの生成に失敗した場合の、AdESCertPathExceptionメッセージ */
    private static final String VD_IVD_CS_CRLS 
        = "CertStore\u306e\u751f\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
    /** 証明書パス検証に失敗した場合の、AdESCertPathExceptionメッセージ */
    private static final String VD_FAIL_VLDT = "\u8a3c\u660e\u66f8\u30d1\u30b9\u691c\u8a3c\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
    /** 指定したアルゴリズムが不正の場合の、AdESCertPathExceptionメッセージ */
    private static final String VD_IVD_ALG = "\u6307\u5b9a\u3057\u305f\u30a2\u30eb\u30b4\u30ea\u30ba\u30e0\u304c\u4e0d\u6b63\u3067\u3059";

    /** PKIXParametersオブジェクトの生成に失敗した場合の、ログメッセージ */
    private static final String VD_LOG_IVD_NEW_PPRM = "PKIXParameters()\u304b\u3089catch";
  
    /** CertPathValidatorのインスタンスの取得に失敗した場合の、ログメッセージ */
    private static final String VD_LOG_IVD_GET_CPV_INST = "CertPathValidator.getInstance()\u304b\u3089catch";
    /** 証明書パス検証に失敗した場合の、ログメッセージ */
    private static final String VD_LOG_FAIL_VLDT = "validate\u304b\u3089catch";
    /** 指定したアルゴリズムが不正の場合の、ログメッセージ */
    private static final String VD_LOG_IVD_ALG = "validate\u304b\u3089catch";
    /** 追加CertStoreの生成に失敗した場合の、ログメッセージ */
    private static final String VD_LOG_IVD_CS_CRLS = "CertStore.getInstance()\u304b\u3089catch";
}
