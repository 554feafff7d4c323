/*
 * Provides the shared base for CAdES signature generators. A caller first passes a configuration
 * with exactly one TSA entry to setConfig, and a signed-data value to setSignedData where a
 * subclass needs it. Then generate validates its arguments and either marks the signer result
 * failed, when overall verification has already failed, or hands the work to the subclass's
 * generateIndividual; afterwards it folds the signer status into an overall result. Subclasses use
 * generateTSToken to fetch, verify and attach a time-stamp token, and updateSTSAll or
 * updateSTSForCertificate to later rewrite the stored SignatureTimeStamp tokens with certificates
 * and, optionally, CRLs. The two halves are linked by a unique key, computed from the token bytes
 * and stored on each verification result, which lets the update pass find the token it must
 * rewrite.
 */
package jp.co.lorlalin.security.cades.generate.core;

import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.config.CAdESTSAConfiguration;
import jp.co.lorlalin.security.cades.generate.CAdESGenerateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.result.GenerateResultImpl;
import jp.co.lorlalin.security.cades.result.SignerInfoGenerateResultImpl;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResultImpl;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResultImpl;
import jp.co.lorlalin.security.cades.timestamp.CAdESTimeStampException;
import jp.co.lorlalin.security.cades.timestamp.CAdESTimeStampTokenVerifier;
import jp.co.lorlalin.security.cades.timestamp.CAdESTimeStampValidationDataUpdator;
import jp.co.lorlalin.security.cades.timestamp.TSAClient;
import jp.co.lorlalin.security.cades.util.CAdESCRLManager;
import jp.co.lorlalin.security.cades.util.CAdESCertsCrlsFileReader;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.util.TSTokenUniqueKey;
import jp.co.lorlalin.security.cades.validate.AbstractCAdESSignerInfo;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;
import jp.co.lorlalin.security.cades.validate.CAdESSignedData;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfo;
import jp.co.lorlalin.security.dvcs.revocation.CRLManager;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;

/**
 * Generator の抽象クラスです。
 * 各署名生成器の共通処理を実装しています。
 * 
 */
public abstract class AbstractGenerator implements Generator
{
    /*----------------------------------------------------*/
    /* 各種定数                                           */
    /*----------------------------------------------------*/
    /** 署名種別-署名 */
    protected static final int TYPE_SIGNATURE               = 0x00;
    
    /** 署名種別-カウンタ署名 */
    protected static final int TYPE_COUNTER_SIGNATURE       = 0x01;
    
    
    /** タイムスタンプトークンの更新種別-証明書 */
    protected static final int UPDATE_TYPE_CERTIFICATE      = 0x01;
    
    /** タイムスタンプトークンの更新種別-CRL */
    protected static final int UPDATE_TYPE_CRL              = 0x10;   
    
    
    /** 検証結果-成功 */
    protected static final int RESULT_SUCCESS               = 0;
    
    /** 検証結果-失敗 */
    protected static final int RESULT_FAILURE               = 1;
    
    /** 検証結果-警告 */
    protected static final int RESULT_WARNING               = 2;
    
    
    /** 生成結果-成功 */
    protected static final int GEN_STATUS_SUCCESS          = 0;
    
    /** 生成結果-失敗 */
    protected static final int GEN_STATUS_FAILURE          = 3;
    
    /** 生成結果-未実行 */
    protected static final int GEN_STATUS_UNEXECUTION      = 4;
    
    
    /** 検証結果(ステータス)-成功 */
    protected static final int VRY_STATUS_SUCCESS          = 0;
    
    /** 検証結果(ステータス)-失敗 */
    protected static final int VRY_STATUS_FAILURE          = 3;
    
    /** 検証結果(ステータス)-警告 */
    protected static final int VRY_STATUS_WARNING          = 2;
    
    /** 検証結果(ステータス)-警告(改ざんあり) */
    protected static final int VRY_STATUS_MOD              = 1;
    
    
    /** カウンタ署名全処理-成功のみモード */
    protected static final int CS_ALL = 1;
    
    /** カウンタ署名全処理-場合によっては成功モード */
    protected static final int CS_POSSIBLE = 2;
    
    
    /** エラーメッセージ001-CAdESConfigurationが設定されていません */
    private static final String ERR_MSG_001
                    = "CAdESConfigurationが設定されていません";
    
    /** エラーメッセージ002-CAdESTSAConfigurationが複数設定されています */
    private static final String ERR_MSG_002
                    = "CAdESTSAConfigurationが複数設定されています";
    
    /** エラーメッセージ004-GenerateResultが指定されていません */
    private static final String ERR_MSG_004
                    = "GenerateResultが指定されていません";
    
    /** エラーメッセージ005-SignerInfoGenerateResultが指定されていません */
    private static final String ERR_MSG_005
                    = "SignerInfoGenerateResultが指定されていません";
    
    /** エラーメッセージ006-SignerInfoVerifyResultが指定されていません */
    private static final String ERR_MSG_006
                    = "SignerInfoVerifyResultが指定されていません";
    
    /** エラーメッセージ007-タイムスタンプトークンデータが指定されていません */
    private static final String ERR_MSG_007
                    = "タイムスタンプトークンデータが指定されていません";
    
    /** エラーメッセージ008-CAdESSignerInfoが指定されていません */
    private static final String ERR_MSG_008
                    = "CAdESSignerInfoが指定されていません";
    
    /** エラーメッセージ009-CAdESSignedDataが設定されていません */
    private static final String ERR_MSG_009
                    = "CAdESSignedDataが設定されていません";
    
    /** エラーメッセージ010-CAdESConfigurationが指定されていません */
    private static final String ERR_MSG_010
                    = "CAdESConfigurationが指定されていません";
    
    /** エラーメッセージ011-CAdESTSAConfigurationが指定されていません */
    private static final String ERR_MSG_011 
                    = "CAdESTSAConfigurationが指定されていません";
    
    /** エラーメッセージ012-更新するタイムスタンプトークンが存在しません */
    private static final String ERR_MSG_012 
                    = "更新するタイムスタンプトークンが存在しません";
    
    /** エラーメッセージ013-TimeStampTokenVerifyResultが設定されていません */
    private static final String ERR_MSG_013 
                    = "TimeStampTokenVerifyResultが設定されていません";
    
    /** エラーメッセージ014-SignatureTimeStampが設定されていません */
    private static final String ERR_MSG_014 
                    = "SignatureTimeStampが設定されていません";
    
    /** エラーメッセージ015-タイムスタンプ対象データが指定されていません */
    private static final String ERR_MSG_015 
                    = "タイムスタンプ対象データが指定されていません";
    
    /** エラーメッセージ016-指定されたユニークキーに該当するタイムスタンプトークンデータは存在しません */
    private static final String ERR_MSG_016 
                    = "指定されたユニークキーに該当するタイムスタンプトークンデータは存在しません";
    
    /** エラーメッセージ017-タイムスタンプトークンの追加でASN1処理に失敗しました */
    private static final String ERR_MSG_017 
                    = "タイムスタンプトークンの追加でASN1処理に失敗しました";
    
    /** エラーメッセージ018-CAdESSignedDataが不正です */
    private static final String ERR_MSG_018
                    = "CAdESSignedDataが不正です";
    
    /*----------------------------------------------------*/
    /* ログメッセージ                                     */
    /*----------------------------------------------------*/
    /** ログメッセージ001-パラメータが不正です */
    private static final String LOG_MSG_001 
                    = "パラメータが不正です";
    
    /** ログメッセージ002-呼び出し順序が不正です */
    private static final String LOG_MSG_002 
                    = "呼び出し順序が不正です";
    
    /** ログメッセージ003-タイムスタンプの取得に失敗しました */
    private static final String LOG_MSG_003 
                    = "タイムスタンプの取得に失敗しました";
    
    /** ログメッセージ004-タイムスタンプトークンの更新に失敗しました */
    private static final String LOG_MSG_004 
                    = "タイムスタンプトークンの更新に失敗しました";
    
    /** ログメッセージ005-タイムスタンプトークン検証結果が設定されていません */
    private static final String LOG_MSG_005 
                    = "タイムスタンプトークン検証結果が設定されていません";
    
    /** ログメッセージ006-タイムスタンプトークンデータの特定に失敗しました */
    private static final String LOG_MSG_006 
                    = "タイムスタンプトークンデータの特定に失敗しました";
    
    /** ログメッセージ007-タイムスタンプトークンの追加で例外を検出しました */
    private static final String LOG_MSG_007 
                    = "タイムスタンプトークンの追加で例外を検出しました";
    
    /** ログメッセージ008-タイムスタンプトークンの追加に失敗しました。 */
    private static final String LOG_MSG_008 
                    = "タイムスタンプトークンの追加に失敗しました。";
    
    /*----------------------------------------------------*/
    /* コンポーネント定義                                 */
    /*----------------------------------------------------*/
    /** 設定情報を保持します。 */
    private CAdESConfiguration      m_oConfig = null;
    
    /** 電子署名値を保持します。 */
    private CAdESSignedData         m_oSignedData = null;

    /** Logger を保持します。 */
    private Logger                  m_oLogger = null;
    
    /*----------------------------------------------------*/
    /* コンストラクタ                                     */
    /*----------------------------------------------------*/
    /**
     * 新しい抽象Generatorクラスを作成します。
     */
    public AbstractGenerator()
    {
        // The logger is fetched once here and kept for the life of the object. Every check method
        // logs through getLogger() before throwing, so the logger must be set before any other
        // member runs.
        setLogger(CAdESLogManager.getLogger());
    }
    
    /*----------------------------------------------------*/
    /* パブリックメソッド                                 */    
    /*----------------------------------------------------*/
    /**
     * 対象のCAdESSignerInfoに対して署名の生成を行います。
     * 全体検証結果が失敗の場合は生成を行わずに失敗を設定し、
     * それ以外の場合は generateIndividual による生成を行った後、
     * 全体生成結果を設定します。
     * 
     * @param oCAdESSignerInfo 署名生成対象のCAdESSignerInfo
     *                        （カウンタ署名を含んでいる場合、そのインスタンスも含む。）
     * @param oGenerateResult GenerateResultのインスタンス
     *                        （カウンタ署名を含んでいる場合、そのインスタンスも含む。）
     * @throws CAdESParameterException 引数に指定されたCAdESSignerInfoがnullの場合、
     *                                  あるいは指定されたGenerateResultがnullの場合、
     *                                  あるいは内部で保持するSignerInfoGenerateResultがnullの場合。
     * @throws CAdESCallingSequenceException 内部で保持するCAdESConfigurationがnullの場合。
     * @throws CAdESGenerateException 生成器でエラーが発生した場合。
     */
    public final void generate(final CAdESSignerInfo oCAdESSignerInfo, 
                               final GenerateResultImpl oGenerateResult)
                                  throws CAdESParameterException,
                                         CAdESCallingSequenceException,
                                         CAdESGenerateException
    {
        // The argument checks run before the configuration check. A null signer info or result is
        // therefore reported as CAdESParameterException even when setConfig was never called. Only
        // when both arguments are present does a missing configuration raise
        // CAdESCallingSequenceException.
        checkParamCAdESSignerInfo(oCAdESSignerInfo);
        checkParamGenerateResult(oGenerateResult);
        checkSequenceCAdESConfiguration();
        /*----- SignerInfoGenerateResultImpl取り出し -----*/
        // SignerInfoGenerateResultの取り出し
        SignerInfoGenerateResultImpl oSigGenRes = null;
        // The per-signer result lives inside the GenerateResultImpl. It is cast to the
        // implementation type because later steps set its status and reason, and a null here is
        // rejected right after with ERR_MSG_005.
        oSigGenRes = (SignerInfoGenerateResultImpl)oGenerateResult.getSignerInfoGenerateResult();
        // SignerInfoGenerateResultの入力チェック
        checkParamSignerInfoGenerateResult(oSigGenRes);
        /*----- SignerInfoGenerateResultImpl取り出し -----*/
        // 全体検証結果取得
        int nAllVerifyResult = oGenerateResult.getAllVerifyResult();
        // 全体検証結果が失敗の場合
        if (nAllVerifyResult == RESULT_FAILURE)
        {
            // When overall verification has already failed, generateIndividual is skipped
            // entirely. The signer result gets GEN_STATUS_FAILURE (3) and the subclass's reason,
            // so on this path the status read below is always 3.
            setFailStatus(oSigGenRes,getVerifySignatureFailReason());
        }
        // 全体検証結果が成功、または警告の場合
        else
        {
            // 署名生成処理実行
            generateIndividual(oCAdESSignerInfo, oGenerateResult);
        }
        // The status is read only after either branch has run, so it reflects whatever
        // generateIndividual or setFailStatus left on the signer result. The three counts tally
        // entries of the result array by the GEN_STATUS values 0, 3 and 4.
        int nSigGenStatus = oSigGenRes.getStatus();
        int nSuccessCount 
                = oGenerateResult.countResultArrayByStatus(GEN_STATUS_SUCCESS);
        int nFailureCount 
                = oGenerateResult.countResultArrayByStatus(GEN_STATUS_FAILURE);
        int nUnexecutionCount 
                = oGenerateResult.countResultArrayByStatus(GEN_STATUS_UNEXECUTION); 
        // The counter-signature size is fixed at zero here, so judgeAllGenerateResult always takes
        // its single-signature branch and never reaches judgeAllGenerateResultWithCS. As a result,
        // fCSAllMode and the three counts do not affect the outcome of this call.
        int nCounterSignature = 0;
        boolean fCSAllMode = true;
        // Example: a signer status of GEN_STATUS_SUCCESS (0) with an overall verification of
        // RESULT_WARNING (2) yields RESULT_WARNING, which is then stored as the overall generation
        // result. The value uses the RESULT_ scale of 0 to 2, not the GEN_STATUS_ scale.
        int nAllGenerateStatus = judgeAllGenerateResult(nSigGenStatus,
                                                        nAllVerifyResult,
                                                        nSuccessCount,
                                                        nFailureCount,
                                                        nUnexecutionCount,
                                                        nCounterSignature,
                                                        fCSAllMode);
        // 全体生成結果を設定
        oGenerateResult.setAllGenerateResult(nAllGenerateStatus);
    }
    /**
     * Generatorのモードを取得します。
     * 
     * @return Generatorのモード
     */
    public abstract String getGenerateMode();
    /**
     * AbstractGeneratorクラスの内部に保持する電子署名値を設定します。
     * 
     * @param oSignedData 設定する電子署名値
     * @throws CAdESParameterException 指定された電子署名値がnullの場合。
     */
    public final void setSignedData(final CAdESSignedData oSignedData) 
                                throws CAdESParameterException
    {
        // A null value is rejected with ERR_MSG_018, and the previously held signed data is kept,
        // because the field is assigned only after this check passes.
        checkParamObject(oSignedData, ERR_MSG_018);
        
        m_oSignedData = oSignedData;
    }
    
    /**
     * AbstractGeneratorクラスの内部で保持する設定情報を設定します。
     * このメソッドによる設定は、何回でも行うことができます。
     * その場合、最後に設定したオブジェクトが有効になります。
     * 設定する際、パラメータの入力チェックを実施します。
     * 入力チェックの内容は、設定情報の内容がnullの場合のチェックと、
     * TSA情報が設定されていないか、または複数設定されていないかのチェックです。
     * 
     * @param oConfig 設定情報
     * @throws CAdESParameterException 指定された設定情報が、
     *                                  nullの場合、あるいは設定されたTSA情報が0件または複数の場合。
     *                                  
     */
    public final void setConfig(final CAdESConfiguration oConfig) 
                                     throws CAdESParameterException
    {
        // CAdESConfigurationの入力チェック
        checkParamCAdESConfiguration(oConfig);
        // TSA情報のチェック
        if (oConfig.countTSAConfiguration() > 1)
        {
            // checkParamCAdESConfiguration has already thrown for zero TSA entries, so the two
            // checks together require exactly one. A count of 0 fails with ERR_MSG_011, a count of
            // 2 fails here with ERR_MSG_002, and only a count of 1 reaches the assignment.
            CAdESParameterException e 
                    = new CAdESParameterException(ERR_MSG_002);
            getLogger().log(Level.SEVERE, LOG_MSG_001, e);
            throw e;
        }
        
        // The assignment happens last, so a rejected configuration leaves the earlier one in
        // place. Repeated valid calls simply replace the held reference.
        m_oConfig = oConfig;
    }
    
    /*----------------------------------------------------*/
    /* 抽象メソッド                                       */
    /*----------------------------------------------------*/
    /**
     * タイムスタンプトークンをCAdESSignerInfoに追加します。
     * 
     * @param oCAdESSignerInfo タイムスタンプトークンを追加するCAdESSignerInfo
     *                        の派生クラスのオブジェクト
     * @param bTSToken タイムスタンプトークンのバイトデータ
     *                        （証明書が追加済みのもの）
     * @throws CAdESParameterException 引数が不正な場合。
     * @throws CAdESValidateException タイムスタンプトークン追加時に例外が発生した場合。
     * @throws CAdESCallingSequenceException 呼び出し順序が不正な場合。
     */
    protected abstract void addTSTokenToCAdESSignerInfo(final AbstractCAdESSignerInfo oCAdESSignerInfo,
                                                        final byte[] bTSToken)
                                                  throws CAdESParameterException,
                                                         CAdESValidateException,
                                                         CAdESCallingSequenceException;
    
    /**
     * タイムスタンプトークンの検証結果を、SignerInfoVerifyResultに追加します。
     * 
     * @param oSigVRes タイムスタンプトークンの検証結果を追加するSignerInfoVerifyResultImpl
     * @param oTSTokenVerifyRes タイムスタンプトークンの検証結果の
     *                          TimeStampTokenVerifyResultImplオブジェクト
     * @throws CAdESParameterException 引数が不正な場合。
     * @throws CAdESCallingSequenceException 呼び出し順序が不正な場合。
     */
    protected abstract void addTSTokenVerifyResultToSignerInfoVerifyResult(final SignerInfoVerifyResultImpl oSigVRes, 
                                                                            final TimeStampTokenVerifyResultImpl oTSTokenVerifyRes)
                                                                          throws CAdESParameterException,
                                                                                 CAdESCallingSequenceException;
    /*----------------------------------------------------*/
    /* プロテクテッドメソッド(チェック系)                 */
    /*----------------------------------------------------*/    
    /**
     * 引数で指定されたインスタンスがnullでないことを確認します。
     * チェックの対象パラメータは「CAdESSignerInfo」です。
     * 引数で指定されたインスタンスがnullの場合、
     * CAdESParameterExceptionを発行します。
     * 
     * @param oCAdESSignerInfo パラメータチェック対象のCAdESSignerInfo
     *                         （カウンタ署名を保持している場合、そのインスタンスも含む。）
     *                         
     * @throws CAdESParameterException 引数で指定されているインスタンスがnullの場合。
     */
    protected final void checkParamCAdESSignerInfo(final AbstractCAdESSignerInfo oCAdESSignerInfo)
                                                   throws CAdESParameterException
    {
        // Every parameter check funnels into checkParamObject or checkParamBytes, which differ
        // only in the message passed. Each one logs LOG_MSG_001 at SEVERE together with the
        // exception before throwing it.
        checkParamObject(oCAdESSignerInfo, ERR_MSG_008);
    }

    /**
     * 引数で指定されたインスタンスがnullでないことを確認します。
     * チェックの対象パラメータは「GenerateResult」です。
     * 引数で指定されたインスタンスがnullの場合、
     * CAdESParameterExceptionを発行します。
     * 
     * @param oGenerateResult パラメータチェック対象のGenerateResult
     * @throws CAdESParameterException 引数で指定されているインスタンスがnullの場合。
     */
    protected final void checkParamGenerateResult(final GenerateResultImpl oGenerateResult)
                                                  throws CAdESParameterException
    {
        checkParamObject(oGenerateResult, ERR_MSG_004);
    }
    
    /**
     * 引数で指定されたインスタンスがnullでないことを確認します。
     * チェックの対象パラメータは「SignerInfoGenerateResult」です。
     * 引数で指定されたインスタンスがnullの場合、
     * CAdESParameterExceptionを発行します。
     * 
     * @param oSigGRes パラメータチェック対象のSignerInfoGenerateResultImpl
     * @throws CAdESParameterException 引数で指定されているインスタンスがnullの場合。
     */
    protected final void checkParamSignerInfoGenerateResult(final SignerInfoGenerateResultImpl oSigGRes) 
                                                            throws CAdESParameterException
    {
        checkParamObject(oSigGRes, ERR_MSG_005);
    }

    /**
     * 引数で指定されたインスタンスがnullでないことを確認します。
     * チェックの対象パラメータは「SignerInfoVerifyResult」です。
     * 引数で指定されたインスタンスがnullの場合、
     * CAdESParameterExceptionを発行します。
     * 
     * @param oSigVRes パラメータチェック対象のSignerInfoVerifyResult
     * @throws CAdESParameterException 引数で指定されているインスタンスがnullの場合。
     */
    protected final void checkParamSignerInfoVerifyResult(final SignerInfoVerifyResult oSigVRes)
                                                          throws CAdESParameterException
    {
        checkParamObject(oSigVRes, ERR_MSG_006);
    }
    
    /**
     * 引数で指定されたインスタンスがnullでないことを確認します。
     * チェックの対象パラメータは「TimeStampTokenVerifyResult」です。
     * 引数で指定されたインスタンスがnullの場合、
     * CAdESParameterExceptionを発行します。
     * 
     * @param oTSTokenVerifyRes パラメータチェック対象のTimeStampTokenVerifyResult
     * @throws CAdESParameterException 引数で指定されているインスタンスがnullの場合。
     */
    protected final void checkParamTimeStampTokenVerifyResult(final TimeStampTokenVerifyResult oTSTokenVerifyRes)
                                                              throws CAdESParameterException
    {
        // updateTSToken calls this check before any certificate or CRL is read from the
        // verification result.
        checkParamObject(oTSTokenVerifyRes, ERR_MSG_013);
    }
    
    /**
     * 引数で指定されたインスタンスがnullでないことを確認します。
     * チェックの対象パラメータは「TSToken」です。
     * 引数で指定されたインスタンスがnullの場合、
     * CAdESParameterExceptionを発行します。
     * 
     * @param bTSToken パラメータチェック対象のTSToken
     * @throws CAdESParameterException 引数で指定されているインスタンスがnullの場合。
     */
    protected final void checkParamTSToken(final byte[] bTSToken)
                                            throws CAdESParameterException
    {
        // The byte array goes through CAdESUtil.isNull, the same test used for objects, with
        // ERR_MSG_007 as the exception text.
        checkParamBytes(bTSToken, ERR_MSG_007);
    }
    
    /**
     * 内部で保持するCAdESConfigurationがnullでないことを確認します。
     * nullの場合、CAdESCallingSequenceExceptionを発行します。
     * 
     * @throws CAdESCallingSequenceException 内部で保持するCAdESConfigurationがnullの場合。
     */
    protected final void checkSequenceCAdESConfiguration()
                                         throws CAdESCallingSequenceException
    {
        // The sequence checks throw CAdESCallingSequenceException rather than a parameter
        // exception. The missing value is object state that setConfig should have supplied
        // earlier, not an argument of the current call.
        if (getConfig() == null)
        {
            CAdESCallingSequenceException e 
                    = new CAdESCallingSequenceException(ERR_MSG_001);
            getLogger().log(Level.SEVERE, LOG_MSG_002, e);
            throw e;
        }
    }
    
    /**
     * 内部で保持するCAdESSignedDataがnullでないことを確認します。
     * nullの場合、CAdESCallingSequenceExceptionを発行します。
     * 
     * @throws CAdESCallingSequenceException 内部で保持するCAdESSignedDataがnullの場合。
     */
    protected final void checkSequenceCAdESSignedData()
                          throws CAdESCallingSequenceException
    {
        // Uses LOG_MSG_002 like the configuration check, so both ordering errors are logged with
        // the same message. They can be told apart only by the exception text, ERR_MSG_009 here.
        if (getSignedData() == null)
        {
            CAdESCallingSequenceException e 
                    = new CAdESCallingSequenceException(ERR_MSG_009);
            getLogger().log(Level.SEVERE, LOG_MSG_002, e);
            throw e;
        }
    }
    
    /*----------------------------------------------------*/
    /* プロテクテッドメソッド                             */
    /*----------------------------------------------------*/
    /**
     * 対象のCAdESSignerInfoに対して署名生成を行います。
     * 
     * @param oCAdESSignerInfo 署名生成対象のCAdESSignerInfo
     *                        （カウンタ署名を含んでいる場合、そのインスタンスも含む。）
     * @param oGenerateResult GenerateResultのインスタンス
     *                        （カウンタ署名を含んでいる場合、そのインスタンスも含む。）
     * @throws CAdESParameterException 引数が不正な場合。
     * @throws CAdESCallingSequenceException 呼び出し順序が不正な場合。
     * @throws CAdESGenerateException 生成器でエラーが発生した場合。
     */
    protected abstract void generateIndividual(final CAdESSignerInfo oCAdESSignerInfo, 
                                               final GenerateResultImpl oGenerateResult)
                                                  throws CAdESParameterException,
                                                         CAdESCallingSequenceException,
                                                         CAdESGenerateException;
    /**
     * タイムスタンプの取得、署名ファイルへの追加を実施します。具体的には、以下の内容になります。
     * 1.タイムスタンプの取得
     * 引数で渡された設定情報を元にタイムスタンプサーバに接続し、
     * 引数で渡されたタイムスタンプ対象データを元にタイムスタンプの取得を行います。
     *
     * 2.タイムスタンプトークンの検証
     * 取得したタイムスタンプトークンの検証を行います。
     *
     * 3.検証結果の追加
     * TimeStampTokenVerifyResultImplをSignerInfoVerifyResultImplに加えます。
     *
     * 4.検証結果によって処理を分岐
     * 検証結果が失敗の場合、SignerInfoGenerateResultに状態より失敗を設定して処理を終了します。
     * 検証結果が、成功または警告の場合、処理を継続します。
     *
     * 5.タイムスタンプトークンの追加
     * 証明書を追加したタイムスタンプトークンを、引数で指定されたCAdESSignerInfoに追加します。
     *
     * 6.SignatureGenerateResultへ生成成功のステータスを設定して終了します。
     * 
     * @param bTargetToken タイムスタンプ対象データ
     * @param oTSAConfig 設定情報
     * @param oCAdESSignerInfo 追加対象のCAdESSignerInfo（カウンタ署名を含む場合、そのインスタンスを含む。）
     * @param oSigGenRes SignerInfoGenerateResulImpl
     * @return 違反内容なし：true
     *         違反内容あり(タイムスタンプの取得または検証に失敗)：false
     * @throws CAdESParameterException 引数にnullが設定された場合、
     *                                  またはタイムスタンプトークンの追加でASN1処理に失敗した場合。
     * @throws CAdESCallingSequenceException タイムスタンプ取得時に例外が発生した場合。
     */
    protected final boolean generateTSToken(final byte[] bTargetToken, 
                                            final CAdESTSAConfiguration oTSAConfig,
                                            final AbstractCAdESSignerInfo oCAdESSignerInfo,
                                            final SignerInfoGenerateResultImpl oSigGenRes)
                                            throws CAdESParameterException,
                                                   CAdESCallingSequenceException
    {
        /*----- パラメータチェック -----*/
        // タイムスタンプ対象データの入力チェック
        checkParamBytes(bTargetToken, ERR_MSG_015);
        // CAdESTSAConfigurationの入力チェック
        checkParamCAdESTSAConfiguration(oTSAConfig);
        // CAdESSignerInfoの入力チェック
        checkParamCAdESSignerInfo(oCAdESSignerInfo);
        // SignerInfoGenerateResultImplのチェック
        checkParamSignerInfoGenerateResult(oSigGenRes);
        /* タイムスタンプトークン取得 */
        try
        {
            // Fetching from the TSA, verifying against the target data and adding certificates can
            // each raise CAdESTimeStampException. That exception lands in the first catch and
            // becomes a failure status rather than a thrown exception.
            byte[] bTSToken  = getTimeStampToken(oTSAConfig, bTargetToken);
            /* タイムスタンプトークン検証 */
            TimeStampTokenVerifyResultImpl oTSTokenVerifyRes
                    = verifyTimeStampToken(bTSToken, bTargetToken);
            // SignerInfoVerifyResulImplにタイムスタンプトークンの検証結果を追加
            SignerInfoVerifyResultImpl oSigVerifyRes
                    = (SignerInfoVerifyResultImpl)oSigGenRes.getSignerInfoVerifyResult();
            // The verification result is attached to the signer's verify result before its outcome
            // is judged, so a failed token is still recorded there. updateSTS later walks these
            // same recorded results.
            addTSTokenVerifyResultToSignerInfoVerifyResult(oSigVerifyRes,
                                                           oTSTokenVerifyRes);
            /* 検証結果判定 */
            // 検証結果が失敗の場合
            if (oTSTokenVerifyRes.getResult() == VerifyResult.FAILURE)
            {
                // On the failure value the token is never attached to the signer info. The status
                // becomes GEN_STATUS_FAILURE with the subclass's verify-failure reason, and the
                // rejected bytes are kept on the verification result.
                setFailStatus(oSigGenRes, getTSTokenVerifyFailureReason());
                // 失敗時の TST を設定する
                oTSTokenVerifyRes.setFailureTimeStampToken(bTSToken);
                return false;    
            }
            //タイムスタンプトークンに証明書を追加
            byte[] bUpdateTSToken = addCertificateToTimeStampToken(bTSToken, oTSTokenVerifyRes);    
            /* タイムスタンプトークンの追加 */
            addTSTokenToCAdESSignerInfo(oCAdESSignerInfo, bUpdateTSToken);
            //set TST unique key to TST verification
            oTSTokenVerifyRes.setUniqueKey(TSTokenUniqueKey.generate(bUpdateTSToken));
            // ステータスを設定
            oSigGenRes.setStatus(GEN_STATUS_SUCCESS);
        }
        // タイムスタンプトークン取得処理にて例外が発生した場合
        catch(CAdESTimeStampException e)
        {
            // A failure to obtain, verify or enrich the token is treated as a recoverable outcome.
            // It is logged at WARNING, the signer result gets the subclass's TS-token failure
            // reason, and the caller receives false instead of an exception.
            getLogger().log(Level.WARNING, LOG_MSG_003, e);
            setFailStatus(oSigGenRes, getTSTokenFailureReason());
            return false;
        }
        catch(CAdESValidateException e)
        {
            // A CAdESValidateException, which addTSTokenToCAdESSignerInfo declares, is escalated
            // instead of absorbed. It is logged, wrapped as a CAdESParameterException with
            // ERR_MSG_017 and rethrown, and no failure status is written to the signer result on
            // this path.
            getLogger().log(Level.WARNING, LOG_MSG_007, e);
            CAdESParameterException ee
                = new CAdESParameterException(ERR_MSG_017);
            // initCause keeps the validation exception as the cause, so the wrapper that is logged
            // at SEVERE and thrown still carries the underlying failure.
            ee.initCause(e);
            getLogger().log(Level.SEVERE, LOG_MSG_008, ee);
            throw ee;
        }
        // This line is reached only after the certificate-enriched token was attached and its
        // unique key was stored on the verification result. The key is computed from those
        // enriched bytes, not from the TSA's original token, and updateSTS depends on it to find
        // the stored token again.
        return true;
    }
    
    /**
     * SignerInfoに付加された全てのタイムスタンプトークンに対し、
     * 証明書およびCRLを追加して更新します。
     * 対象となるものは下記の種別です。
     * ・SignatureTimeStamp
     * 
     * 大まかな処理の流れは次の通りです。
     * (a)SignerInfoVerifyResultからタイムスタンプトークンの検証結果の数を取得します。
     * (b)(a)の取得結果が0の場合、CAdESParameterExceptionを発行して処理を終了します。
     * (c)SignerInfoからSignatureTimeStamp属性のリストを取得します。
     * (d)(a)の数分、以下の処理を繰り返します。
     *  - タイムスタンプトークンの検証結果を取得します。失敗の場合は失敗を設定して終了します。
     *  - 検証結果のユニークキーに該当するタイムスタンプトークンを取得します。
     *  - 証明書・CRLを追加して、属性の該当エントリを置き換えます。
     *  - 検証結果のユニークキーを更新後のタイムスタンプトークンのものに置き換えます。
     * (e)全て終了したら生成成功のステータスを設定して終了します。
     * 
     * @param oCAdESSignerInfo 更新対象のCAdESSignerInfo
     *                        （カウンタ署名を含む場合、そのインスタンスを含む。）
     * @param oSigGenRes SignerInfoGenerateResultImplのインスタンス
     *                        （カウンタ署名を含んでいる場合、そのインスタンスも含む。）
     * @throws CAdESParameterException 引数がnullの場合、
     *                                  または指定したSignerInfoにタイムスタンプトークンがない場合。
     * @throws CAdESCallingSequenceException 呼び出し順序が不正な場合。
     * @return 違反内容なし：true
     *         違反内容あり：false
     */
    protected final boolean updateSTSAll(final AbstractCAdESSignerInfo oCAdESSignerInfo,
                                         final SignerInfoGenerateResultImpl oSigGenRes)
                                         throws CAdESParameterException,
                                                CAdESCallingSequenceException
    {
        // The two flags OR together to 0x11. updateTSToken therefore adds certificates first and
        // then CRLs on top of the already enriched token.
        return updateSTS(UPDATE_TYPE_CERTIFICATE | UPDATE_TYPE_CRL,
                         oCAdESSignerInfo,
                         oSigGenRes);
    }
    
    /**
     * SignerInfoに付加された全てのタイムスタンプトークンに対し、
     * 証明書を追加して更新します。
     * 対象となるものは下記の種別です。
     * ・SignatureTimeStamp
     * 処理の大まかな流れはupdateSTSAll()と同じです。
     * 異なる点は、証明書のみ更新し、CRLは更新しないことです。
     * 
     * @param oCAdESSignerInfo 更新対象のCAdESSignerInfo
     * @param oSigGenRes SignerInfoGenerateResultImplのインスタンス
     * @throws CAdESParameterException 引数がnullの場合、
     *                                  あるいは指定したSignerInfoにタイムスタンプトークンがない場合。
     * @throws CAdESCallingSequenceException 呼び出し順序が不正な場合。
     * @return 違反内容なし：true
     *         違反内容あり：false
     */
    protected final boolean updateSTSForCertificate(final AbstractCAdESSignerInfo oCAdESSignerInfo,
                                                    final SignerInfoGenerateResultImpl oSigGenRes)
                                                    throws CAdESParameterException,
                                                           CAdESCallingSequenceException
    {
        // Only bit 0x01 is set, so updateTSToken skips the CRL step and returns the
        // certificate-enriched token.
        return updateSTS(UPDATE_TYPE_CERTIFICATE,
                         oCAdESSignerInfo,
                         oSigGenRes);
    }
    
    /**
     * 更新種別に従ってタイムスタンプトークンの更新を行います。
     * 例)UPDATE_TYPE_CERTIFICATE:証明書の追加
     *    UPDATE_TYPE_CRL:CRLの追加
     *  
     * @param nType 更新種別
     * @param oTSTokenVerifyRes タイムスタンプトークンの検証結果
     * @param bTSToken 更新対象のタイムスタンプトークン
     * @throws CAdESTimeStampException 証明書・CRLの追加に失敗した場合。
     * @throws CAdESParameterException 引数がnullの場合。
     * @return 更新後のタイムスタンプトークン（更新種別に該当がない場合はnull）
     */
    protected final byte[] updateTSToken(final int nType,
                                         final TimeStampTokenVerifyResultImpl oTSTokenVerifyRes,
                                         final byte[] bTSToken)
                                         throws CAdESParameterException,
                                                CAdESTimeStampException
    {
        // TimeStampTokenVerifyResulImplのチェック
        checkParamTimeStampTokenVerifyResult(oTSTokenVerifyRes);
        // bTSTokenのチェック
        checkParamTSToken(bTSToken);
        
        // bWorkTSToksn tracks the newest version of the token so that a CRL step applies on top of
        // any certificate step. bUpdateTSToken stays null unless one of the steps runs.
        byte[] bUpdateTSToken = null;
        byte[] bWorkTSToksn = bTSToken;
        //更新種別に応じて証明書の追加を行う
        if ((nType & UPDATE_TYPE_CERTIFICATE) == UPDATE_TYPE_CERTIFICATE)
        {
            // タイムスタンプトークン更新（証明書追加）
            bUpdateTSToken = addCertificateToTimeStampToken(bWorkTSToksn, oTSTokenVerifyRes);
        }
        // Example: with nType 0x10 alone, the certificate step is skipped and bUpdateTSToken is
        // still null, so the CRL step works on the caller's original token. With 0x11, the CRL
        // step works on the certificate-enriched copy.
        if (bUpdateTSToken != null)
        {
            bWorkTSToksn = bUpdateTSToken;
        }
        //更新種別に応じてCRLの追加を行う
        if ((nType & UPDATE_TYPE_CRL) == UPDATE_TYPE_CRL) 
        {
            // タイムスタンプトークン更新（CRL追加）
            bUpdateTSToken = addCRLToTimeStampToken(bWorkTSToksn, oTSTokenVerifyRes);
        }
        // With neither bit set in nType the result is null. The two callers of updateSTS here pass
        // only 0x01 or 0x11, so that path never reaches the null case through nType.
        return bUpdateTSToken;
    }
    
    /*----------------------------------------------------*/
    /* プロテクテッドメソッド(アクセッサ)                 */
    /*----------------------------------------------------*/
    /**
     * AbstractGeneratorクラスの内部に保持する電子署名値を返します。
     * 
     * @return AbstractGeneratorクラスの内部に保持する電子署名値
     */
    protected final CAdESSignedData getSignedData()
    {
        // Stays null until setSignedData succeeds; checkSequenceCAdESSignedData guards this state
        // for subclasses.
        return m_oSignedData;
    }
    
    /**
     * AbstractGeneratorクラスの内部で保持する設定情報を返します。
     * 
     * @return AbstractGeneratorクラスの内部に保持する設定情報
     */
    protected final CAdESConfiguration getConfig() 
    {
        // Stays null until setConfig succeeds. generate checks it through
        // checkSequenceCAdESConfiguration before delegating to generateIndividual.
        return m_oConfig;
    }
    
    /**
     * ログクラスを取得します。
     * @return Loggerオブジェクト
     */
    protected final Logger getLogger()
    {
        return m_oLogger;
    }
    
    /*----------------------------------------------------*/
    /* 抽象メソッド(原因取得系)                           */
    /*----------------------------------------------------*/
    /**
     * 全体検証結果が失敗の場合に設定する署名生成失敗の原因を返します。
     * 
     * @return 署名生成失敗の原因を表す定数
     */
    protected abstract int getVerifySignatureFailReason();
    
    /**
     * タイムスタンプの取得失敗の原因を返します。
     * 
     * @return タイムスタンプの取得失敗の原因を表す定数
     */
    protected abstract int getTSTokenFailureReason();
    
    /**
     * タイムスタンプの検証失敗の原因を表す定数を返します。
     * 
     * @return タイムスタンプの検証失敗の原因を表す定数
     */
    protected abstract int getTSTokenVerifyFailureReason();
    
    /**
     * タイムスタンプトークンの更新失敗の原因を返します。
     * 
     * @return タイムスタンプトークンの更新失敗の原因を表す定数
     */
    protected abstract int getTSTokenUpdateFailureReason();
    
    /**
     * カウンタ署名を含む場合の全体生成結果を判断します。
     * 
     * @param nSigGenRes 署名生成結果
     * @param nAllVerifyResult 全体検証結果
     * @param nSuccessCount 成功数
     * @param nFailureCount 失敗数
     * @param nUnExecutionCount 未実行数
     * @param fCSModeAll モード
     * @return 全体生成結果
     */
    protected abstract int judgeAllGenerateResultWithCS(int nSigGenRes, 
                                      int nAllVerifyResult, 
                                      int nSuccessCount,
                                      int nFailureCount, 
                                      int nUnExecutionCount,
                                      boolean fCSModeAll);
    
    /**
     * 全体生成結果を判断します。
     * 
     * @param nSigGenRes 署名生成結果
     * @param nAllVerifyResult 全体検証結果
     * @param nSuccessCount 成功数
     * @param nFailureCount 失敗数
     * @param nUnExecutionCount 未実行数
     * @param nCounterSignatureSize カウンタ署名数
     * @param fCSModeAll カウンタ署名モード
     * @return 全体生成結果
     */
    protected final int judgeAllGenerateResult(int nSigGenRes, 
                            int nAllVerifyResult, 
                            int nSuccessCount,
                            int nFailureCount, 
                            int nUnExecutionCount,
                            int nCounterSignatureSize,
                            boolean fCSModeAll)
    {
        // The starting value is RESULT_SUCCESS, but every branch below overwrites it, so
        // this initial value never reaches the caller.
        int nAllStatus = RESULT_SUCCESS;

        // The counter-signature case is delegated to the subclass. Without counter signatures, the
        // outcome depends only on the signer's generation status and the overall verification
        // result, and the success, failure and unexecuted counts are ignored.
        if (nCounterSignatureSize == 0)
        {
            // 署名本体失敗の場合は失敗
            // 署名本体成功の場合は検証結果に従う
            // 署名本体未実行で検証失敗の場合は失敗
            if (nSigGenRes == GEN_STATUS_FAILURE)
            {
                // A failed generation dominates: status 3 gives RESULT_FAILURE whatever the
                // verification outcome.
                nAllStatus 
                    = RESULT_FAILURE;
            }
            else if (nSigGenRes == GEN_STATUS_SUCCESS)
            {
                // A successful generation passes the verification outcome through. A result of 0
                // stays success and 1 stays failure, while any other value, including 2, becomes a
                // warning.
                if (nAllVerifyResult == RESULT_SUCCESS)
                {
                    nAllStatus 
                        = RESULT_SUCCESS;
                }
                else if (nAllVerifyResult == RESULT_FAILURE)
                {
                    nAllStatus 
                        = RESULT_FAILURE;
                }
                else
                {
                    nAllStatus 
                        = RESULT_WARNING;
                }
            }
            else if (nSigGenRes == GEN_STATUS_UNEXECUTION)
            {
                // 未実行で署名検証失敗の場合
                if (nAllVerifyResult == RESULT_FAILURE)
                {
                    // An unexecuted signer (status 4) is reported as a failure only if
                    // verification failed. Otherwise it becomes a warning, so an unexecuted signer
                    // never yields success.
                    nAllStatus 
                        = RESULT_FAILURE;
                }
                else
                {
                    nAllStatus 
                        = RESULT_WARNING;
                }
            }
            else
            {
                // Any status outside 0, 3 and 4 is reported as a warning instead of raising an
                // error.
                nAllStatus 
                    = RESULT_WARNING;
            }
        }
        else
        {
            // The counter-signature path passes all counts and the mode flag to the subclass's
            // judgeAllGenerateResultWithCS and returns its result unchanged.
            nAllStatus 
                    = judgeAllGenerateResultWithCS(nSigGenRes, nAllVerifyResult, nSuccessCount,
                                         nFailureCount, nUnExecutionCount, fCSModeAll);
        }
        
        return nAllStatus;
    }

    /**
     * パラメータをFINERログ出力します。
     * 
     * @param nSigGenRes 署名生成結果
     * @param nAllVerifyResult 全体検証結果
     * @param nSuccessCount 成功数
     * @param nFailureCount 失敗数
     * @param nUnExecutionCount 未実行数
     */
    protected final void printParamFinerLog(int nSigGenRes, 
            int nAllVerifyResult, 
            int nSuccessCount,
            int nFailureCount, 
            int nUnExecutionCount)
    {
        // The isLoggable guard keeps the five string concatenations from running when FINER is
        // disabled.
        if (getLogger().isLoggable(Level.FINER))
        {
            getLogger().log(Level.FINER, "SigGenRes = " + nSigGenRes);
            getLogger().log(Level.FINER, "AllVerifyResultStatus = " + nAllVerifyResult);
            getLogger().log(Level.FINER, "SuccessCount = " + nSuccessCount);
            getLogger().log(Level.FINER, "FailureCount = " + nFailureCount);
            getLogger().log(Level.FINER, "UnExecutionCount = " + nUnExecutionCount);
        }
    }
    /*----------------------------------------------------*/
    /* プロテクテッドメソッド                             */
    /*----------------------------------------------------*/
    /**
     * SignerInfoGenerateResultImplに失敗するための各種設定を行います。
     * 具体的には以下の設定を行います。
     * ・ステータスに失敗を設定
     * ・失敗原因の設定
     * 
     * @param nFailureReason 失敗原因
     * @param oSigGenRes 失敗設定するSignerInfoGenerateResultImplオブジェクト
     * @throws CAdESParameterException 指定したSignerInfoGenerateResultImplがnullの場合。
     */
    protected final void setFailStatus(final SignerInfoGenerateResultImpl oSigGenRes, 
                                final int nFailureReason)
                                      throws CAdESParameterException
    {
        // SignerInfoGenerateResultImplの入力チェック
        checkParamSignerInfoGenerateResult(oSigGenRes);
        
        // SignerInfoGenerateResultImplに失敗ステータスを設定
        oSigGenRes.setStatus(GEN_STATUS_FAILURE);
        
        // SignerInfoGenerateResultImplに失敗事由を設定
        setReason(oSigGenRes, nFailureReason);
    }
    
    /**
     * SignerInfoGenerateResultImplに失敗原因を設定します。
     * 
     * @param nFailureReason 失敗原因
     * @param oSigGenRes 設定対象のSignerInfoGenerateResultImplオブジェクト
     * @throws CAdESParameterException パラメータ指定が不正。
     */
    protected final void setReason(final SignerInfoGenerateResultImpl oSigGenRes, 
                                  final int nFailureReason)
                                      throws CAdESParameterException
    {
        // There is no null check here. setFailStatus validates the result first, but a direct
        // caller passing null gets a NullPointerException from this call.
        oSigGenRes.setFailureReason(nFailureReason);
    }


    
    /**
     * 証明書をタイムスタンプトークンに追加します。
     * 
     * @param bTSToken タイムスタンプトークン
     * @param oTSTokenVerifyRes タイムスタンプの検証結果
     * @throws CAdESParameterException 証明書追加失敗の場合
     * @throws CAdESTimeStampException 証明書追加時に例外発生
     * @return 証明書追加後のタイムスタンプトークン
     */
    private byte[] addCertificateToTimeStampToken(final byte[] bTSToken, 
                                           final TimeStampTokenVerifyResultImpl oTSTokenVerifyRes)
                                           throws CAdESParameterException,
                                                  CAdESTimeStampException
    {
        // The verification result's certificates are copied in index order into a Vector for the
        // updater. With a count of zero, an empty Vector is passed.
        Vector<Certificate> vCertificate = new Vector<Certificate>();
        int nCount = oTSTokenVerifyRes.countCertificate();
        for (int i = 0; i < nCount; i++)
        {
            vCertificate.add( oTSTokenVerifyRes.getCertificate(i) );
        }
        
        // The updater returns new token bytes that carry these certificates. Its
        // CAdESTimeStampException propagates to the catch in generateTSToken or updateSTS, where
        // it becomes a failure status.
        return CAdESTimeStampValidationDataUpdator.updateCerts(bTSToken, vCertificate);
        
    }
    
    /**
     * CRLをタイムスタンプトークンに追加します。
     * 
     * @param bTSToken タイムスタンプトークン
     * @param oTSTokenVerifyRes タイムスタンプの検証結果
     * @throws CAdESParameterException CRL追加失敗の場合。
     * @throws CAdESTimeStampException CRL追加時に例外発生
     * @return CRL追加後のタイムスタンプトークン
     */
    private byte[] addCRLToTimeStampToken(final byte[] bTSToken, 
                                           final TimeStampTokenVerifyResultImpl oTSTokenVerifyRes)
                                           throws CAdESParameterException,
                                                  CAdESTimeStampException
    {
        // CRLs are copied from the verification result in index order, using the same pattern as
        // the certificate copy.
        Vector<CRL> vCrl = new Vector<CRL>();
        int nCount = oTSTokenVerifyRes.countCRL();
        for (int i = 0; i < nCount; i++)
        {
            vCrl.add( oTSTokenVerifyRes.getCRL(i) );
        }
        
        // When the 0x10 bit is set, this output becomes the final token returned by updateTSToken.
        return CAdESTimeStampValidationDataUpdator.updateCrls(bTSToken, vCrl);
        
    }
    
    /*----------------------------------------------------*/
    /* プライベートメソッド(チェック系)                   */
    /*----------------------------------------------------*/
    /**
     * 引数で指定されたインスタンスがnullでないことを確認します。
     * チェックの対象パラメータは「byte[]」です。
     * 引数で指定されたインスタンスがnullの場合、
     * CAdESParameterExceptionを発行します。
     * 
     * @param bData チェック対象のbyte[]
     * @param sErrMsg 例外発生時のエラーメッセージ
     * @throws CAdESParameterException 引数で指定されたbyte[]がnullの場合。
     */
    private void checkParamBytes(final byte[] bData, 
                                        final String sErrMsg) 
                                        throws CAdESParameterException
    {
        // CAdESUtil.isNull decides what counts as missing. On a hit, the caller's message becomes
        // the exception text and LOG_MSG_001 the log text.
        if (CAdESUtil.isNull(bData))
        {
            CAdESParameterException e = new CAdESParameterException(sErrMsg);
            getLogger().log(Level.SEVERE, LOG_MSG_001, e);
            throw e;
        }
    }
    
    /**
     * 引数で指定されたインスタンスがnullでないことを確認します。
     * チェックの対象パラメータは「CAdESConfiguration」です。
     * 引数で指定されたインスタンスがnullの場合、またはTSA情報が設定されていない場合、
     * CAdESParameterExceptionを発行します。
     * 
     * @param oConfig チェック対象のCAdESConfiguration
     * @throws CAdESParameterException 引数で指定されたCAdESConfigurationがnullの場合、
     *                                  またはTSA情報が設定されていない場合。
     */
    private void checkParamCAdESConfiguration(final CAdESConfiguration oConfig)
                                              throws CAdESParameterException
    {
        checkParamObject(oConfig, ERR_MSG_010);
        // This is where setConfig's rule against zero TSA entries is enforced. The check is
        // reached only after null has been excluded, so countTSAConfiguration is never called on
        // null.
        if (oConfig.countTSAConfiguration() == 0)
        {
            CAdESParameterException e = new CAdESParameterException(ERR_MSG_011);
            getLogger().log(Level.SEVERE, LOG_MSG_001, e);
            throw e;
        }
    }
    
    /**
     * 引数で指定されたインスタンスがnullでないことを確認します。
     * チェックの対象パラメータは「CAdESTSAConfiguration」です。
     * 引数で指定されたインスタンスがnullの場合、
     * CAdESParameterExceptionを発行します。
     * 
     * @param oTSAConfig チェック対象のCAdESTSAConfiguration
     * @throws CAdESParameterException 引数で指定されたCAdESTSAConfigurationがnullの場合。
     */
    private void checkParamCAdESTSAConfiguration(final CAdESTSAConfiguration oTSAConfig)
                                                 throws CAdESParameterException
    {
        checkParamObject(oTSAConfig, ERR_MSG_011);
    }
    
    /**
     * 引数で指定されたインスタンスがnullでないことを確認します。
     * 引数で指定されたインスタンスがnullの場合、設定されたErrorMsgでExceptionを発行します。
     * 
     * @param oTarget チェック対象の引数
     * @param sErrMsg 例外発生時のメッセージ
     * @throws CAdESParameterException 指定された引数がnullの場合。
     */
    private void checkParamObject(final Object oTarget, 
                                   final String sErrMsg) 
                                   throws CAdESParameterException
    {
        // This is the central null test for all object checks. The exception is logged before it
        // is thrown, so every parameter failure appears in the log even if a caller later swallows
        // the exception.
        if (CAdESUtil.isNull(oTarget))
        {
            CAdESParameterException e = new CAdESParameterException(sErrMsg);
            getLogger().log(Level.SEVERE, LOG_MSG_001, e);
            throw e;
        }
    }
        
    /**
     * 指定したユニークキーに該当するタイムスタンプトークンデータ(byte[])のインデックスを取得します。
     * 
     * @param oAttr CAdESAttribute
     * @param sUniqueKey ユニークキー
     * @return 指定したユニークキーに該当するタイムスタンプトークンデータのインデックス
     *         （存在しない場合は-1）
     * @throws CAdESParameterException 属性値の取得に失敗した場合。
     * @throws CAdESValidateException 属性値の取得に失敗した場合。
     */
    protected final int findIndexByUniqueKey(CAdESAttribute oAttr, 
                                        String sUniqueKey)
                                        throws CAdESParameterException,
                                               CAdESValidateException
    {
        // One BER encoder is reused to read every value of the attribute. Each value is turned
        // into a key with TSTokenUniqueKey.generate and compared with the requested key; a null
        // key with at least one value present raises a NullPointerException.
        ASN1BEREncoder oEncoder = new ASN1BEREncoder();
        int count = oAttr.countAttrValue();
        byte[] bValue = null;
        for (int i = 0; i < count; i++)
        {
            bValue = oAttr.getAttrValue(i, oEncoder);
            if (sUniqueKey.equals(TSTokenUniqueKey.generate(bValue)))
            {
                // The first matching value wins, so if two values produce the same key, the lower
                // index is returned.
                return i;
            }
        }
        // A return of -1 means no match, and an attribute with no values also yields -1.
        // findAttributeByUniqueKey relies on this value to move on to the next attribute.
        return -1;
    }
    /*----------------------------------------------------*/
    /* プライベートメソッド                               */
    /*----------------------------------------------------*/
    /**
     * タイムスタンプ局への接続を行い、タイムスタンプの取得を行います。
     * 
     * @param oTSAConfig タイムスタンプ情報のCAdESTSAConfiguration
     * @param bTargetToken タイムスタンプ対象データ
     * @throws CAdESCallingSequenceException タイムスタンプ取得時にエラー発生
     * @throws CAdESTimeStampException タイムスタンプ取得時にエラー発生
     * @throws CAdESParameterException タイムスタンプ取得時に引数のエラーが発生した場合。
     * @return タイムスタンプトークン
     */
    private byte[] getTimeStampToken(final CAdESTSAConfiguration oTSAConfig, 
                                                  final byte[] bTargetToken)
                                                   throws CAdESCallingSequenceException,
                                                          CAdESTimeStampException, 
                                                          CAdESParameterException
    {
        // A new TSAClient is created for each request. It must be initialised with the TSA
        // settings and the target data before getTimeStampToken is called.
        TSAClient oTSAClient = new TSAClient();
        oTSAClient.init(oTSAConfig, bTargetToken);
        return oTSAClient.getTimeStampToken();
    }
    
    /**
     * ログクラスの設定を行います。
     * 
     * @param oLogger　ロガー
     */
    private void setLogger(Logger oLogger)
    {
        this.m_oLogger = oLogger;
    }
    
    /**
     * 実際の更新種別に従ってタイムスタンプトークンの更新を行います。
     * 
     * @param nType 更新種別
     * @param oCAdESSignerInfo 更新対象のCAdESSignerInfo
     * @param oSigGenRes SignerInfoGenerateResultImplオブジェクト
     * @throws CAdESParameterException 引数で指定されたオブジェクトが
     *                                 nullの場合。または、
     *                                  指定したSignerInfoにタイムスタンプトークンがない場合。
     * @throws CAdESCallingSequenceException 呼び出し順序が不正な場合。
     * @return 違反内容なし：true
     *         違反内容あり：false
     */
    private boolean updateSTS(int nType, 
                              final AbstractCAdESSignerInfo oCAdESSignerInfo,
                              final SignerInfoGenerateResultImpl oSigGenRes)
                              throws CAdESParameterException,
                                     CAdESCallingSequenceException
    {        
        // CAdESSignerInfoチェック
        checkParamCAdESSignerInfo(oCAdESSignerInfo);
        // SignerInfoGenerateResultチェック
        checkParamSignerInfoGenerateResult(oSigGenRes);
        // SignerInfoVerifyResultチェック
        SignerInfoVerifyResult oSigVRes  = oSigGenRes.getSignerInfoVerifyResult();
        // The verify results recorded by generateTSToken drive the update: their count sets how
        // many tokens are rewritten. A missing verify result is treated as a parameter error.
        checkParamSignerInfoVerifyResult(oSigVRes);
        
        // 検証数を取得
        int nSTSCount = oSigVRes.countSTSVerifyResult();
        // STSの検証結果が存在しない場合は更新対象がないためEx発行
        if (nSTSCount == 0)
        {
            // With no recorded SignatureTimeStamp results there is nothing to update. This is
            // treated as a caller error and thrown, not reported as a failure status.
            CAdESParameterException e = new CAdESParameterException(ERR_MSG_012);
            getLogger().log(Level.SEVERE, LOG_MSG_005, e);
            throw e;
        }
        
        // 対象タイムスタンプトークン(SignatureTimeStamp属性)の取得
        ArrayList<CAdESAttribute> oSTSList = oCAdESSignerInfo.
                getUnsignedAttrs().getAttributes("1.2.840.113549.1.9.16.2.14");
        // The attributes are fetched under the OID that ERR_MSG_014 names as SignatureTimeStamp. A
        // null list is rejected here, but an empty list passes and fails later in
        // findAttributeByUniqueKey.
        checkParamObject(oSTSList, ERR_MSG_014);
 
        // Exceptions from the lookup and rewrite steps are caught for the loop as a whole. If the
        // third token fails, the first two are already replaced in their attributes with their
        // keys updated, while the signer result is marked as failed.
        try
        {
            TimeStampTokenVerifyResultImpl oTokenVRes = null;
            CAdESAttribute oSTSAttr = null;
            String sTokenUniqueKey = null;
            int index = -1;
            byte[] bTSToken = null;
            byte[] bUpdateTSToken = null;
            // Each iteration pairs verify result i with its stored token by unique key, not by
            // position. The order of values inside the attributes therefore does not have to match
            // the order of the results.
            for (int i=0; i<nSTSCount; i++)
            {
                // 検証結果の取得
                oTokenVRes = (TimeStampTokenVerifyResultImpl)
                                oSigVRes.getSTSVerifyResult(i);
                
                // 検証結果が失敗の場合
                if (oTokenVRes.getResult() == VerifyResult.FAILURE)
                {
                    // A verify result on the failure value ends the whole pass at once with the
                    // verify-failure reason. Tokens rewritten in earlier iterations stay
                    // rewritten.
                    setFailStatus(oSigGenRes, getTSTokenVerifyFailureReason());
                    return false;
                }
                
                // The lookup has two stages: first find the attribute holding a value with this
                // key, then find the index of that value inside it. findAttributeByUniqueKey
                // throws CAdESTimeStampException when no attribute matches, and that exception
                // lands in the catch below.
                sTokenUniqueKey = oTokenVRes.getUniqueKey();
                // タイムスタンプ属性およびインデックスの取得
                oSTSAttr = findAttributeByUniqueKey(oSTSList, sTokenUniqueKey);
                // The value at this index is read with a DER encoder, updated, and written back in
                // place with a DER decoder. The key is then recomputed from the new bytes, so a
                // later pass, such as updateSTSAll after updateSTSForCertificate, can still match
                // this result to its token.
                index = findIndexByUniqueKey(oSTSAttr, sTokenUniqueKey);
                //タイムスタンプトークン取得
                bTSToken = oSTSAttr.getAttrValue(index, new ASN1DEREncoder());
                
                // タイムスタンプトークンを更新する
                bUpdateTSToken = updateTSToken(nType, oTokenVRes, bTSToken);
                
                // 対象のタイムスタンプトークンを更新したタイムスタンプトークンに置き換える
                oSTSAttr.setAttrValue( index, bUpdateTSToken, new ASN1DERDecoder( ) );
                                
                //set TST unique key for last TST verification
                oTokenVRes.setUniqueKey( TSTokenUniqueKey.generate( bUpdateTSToken ) );                
            }
        }
        catch(CAdESTimeStampException e)
        {
            // Failures in locating or rewriting tokens are absorbed. Both exception types get the
            // same WARNING log and the subclass's update-failure reason, and false is returned.
            getLogger().log(Level.WARNING, LOG_MSG_004, e);
            setFailStatus(oSigGenRes, getTSTokenUpdateFailureReason());
            return false;
        }
        catch(CAdESValidateException e)
        {
            getLogger().log(Level.WARNING, LOG_MSG_004, e);
            setFailStatus(oSigGenRes, getTSTokenUpdateFailureReason());
            return false;
        }
        // ステータスを設定
        oSigGenRes.setStatus(GEN_STATUS_SUCCESS);
        
        // The success status is set only after every recorded result has been processed without an
        // early return.
        return true;
    }
    
    /**
     * ユニークキーに基づき、対象タイムスタンプ属性を特定します。
     * 
     * @param oSTSList 対象タイムスタンプトークン属性のリスト
     * @param sUniqueKey ユニークキー
     * @throws CAdESParameterException 属性値の取得に失敗した場合。
     * @throws CAdESTimeStampException ユニークキーに該当する属性が存在しない場合。
     * @throws CAdESValidateException 属性値の取得に失敗した場合。
     * @return 対象タイムスタンプ属性
     */
    private CAdESAttribute findAttributeByUniqueKey( 
                                          final ArrayList<CAdESAttribute> oSTSList, 
                                          final String sUniqueKey)
                                          throws CAdESParameterException,
                                                 CAdESTimeStampException,
                                                 CAdESValidateException
    {
        // oAttr is reset to null at the end of each non-matching iteration, so after the loop it
        // is non-null only when a break occurred. An empty list therefore also ends in the
        // exception below.
        CAdESAttribute oAttr = null;
        int nSTSListCount = oSTSList.size();
        for (int i = 0; i < nSTSListCount; i++)
        {
            oAttr = oSTSList.get(i);
            if (findIndexByUniqueKey(oAttr, sUniqueKey) != -1)
            {
                break;
            }
            oAttr = null;
        }
        // A missing attribute is reported as a CAdESTimeStampException. updateSTS turns it into an
        // update-failure status rather than propagating it.
        if (oAttr == null)
        {
            CAdESTimeStampException e 
                    = new CAdESTimeStampException(ERR_MSG_016);
            getLogger().log(Level.SEVERE, LOG_MSG_006, e);
            throw e;
        }
        return oAttr;
    }
    
    /**
     * タイムスタンプトークンの検証を行います。
     * 
     * @param bTSToken タイムスタンプトークン
     * @param bTargetToken タイムスタンプトークン生成元の署名値(byte[]型)
     * @throws CAdESParameterException パラメータにnullが設定された場合。
     * @throws CAdESTimeStampException タイムスタンプの検証時にエラーが発生した場合。
     * @return タイムスタンプトークン検証結果(TimeStampTokenVerifyResultImpl型)
     */
    private TimeStampTokenVerifyResultImpl verifyTimeStampToken(final byte[] bTSToken,
                                                            final byte[] bTargetToken)
                                                   throws CAdESParameterException, 
                                                          CAdESTimeStampException
    {
        TimeStampTokenVerifyResultImpl oTSTokenVerifyRes = null;
        // The TSA certificates and the CRLs cached by the TSA CRL manager are merged into one
        // collection, passed as the TSA material, while the trust-anchor certificates go
        // separately. All three are read through the held configuration, so setConfig must have
        // succeeded before generateTSToken is used.
        CAdESCertsCrlsFileReader oCCReader = new CAdESCertsCrlsFileReader(getConfig());
        Collection oTSACertCollection = oCCReader.readTSACertsByX509Object();        
        // TSA用のキャッシュ済みCRLをTSA証明書とあわせて検証に渡す
        CRLManager oCRLMngForTSA = CAdESCRLManager.getInstanceForTSA(getConfig());
        Collection oTSACollection = new ArrayList();
        oTSACollection.addAll(oTSACertCollection);
        oTSACollection.addAll(oCRLMngForTSA.getCacheCRLs());
        Collection oTPCollection =oCCReader.readTrustAnchorCertsByX509Object();
        // Verification is performed at the current system time, and the CRL-update flag is passed
        // as false.
        Calendar oCurrentDate = Calendar.getInstance();
        boolean fCRLMustBeUpdated=false;
        // The verifier's result is cast to the implementation type because generateTSToken later
        // sets the failure token and the unique key on it.
        oTSTokenVerifyRes 
                = (TimeStampTokenVerifyResultImpl) CAdESTimeStampTokenVerifier.verify(bTSToken, bTargetToken,
                                                       oTPCollection, oCurrentDate,
                                                       fCRLMustBeUpdated, getConfig(), 
                                                       oTSACollection);
        return oTSTokenVerifyRes;
    }
}
