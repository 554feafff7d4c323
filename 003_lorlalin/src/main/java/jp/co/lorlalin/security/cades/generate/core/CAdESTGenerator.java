/*
 * Extends an already signed signer info to the CAdES-T form by attaching a time-stamp token,
 * computed over the signature value, as an unsigned attribute. generateIndividual checks the
 * result objects and the configuration, then extendSignatureToEST reads the CAdES form from the
 * signer's earlier verify result. Depending on that form, it strips two unsigned attributes and
 * then either creates new tokens, one per configured TSA, or updates them through
 * updateSTSForCertificate. The overriding hooks add a token to a signer info, record its verify
 * result, supply reason codes and combine per-signer counts into an overall status. Status and
 * failure codes for a signer are recorded on the SignerInfoGenerateResultImpl passed down this
 * chain.
 */
package jp.co.lorlalin.security.cades.generate.core;

import java.util.logging.Level;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.config.CAdESTSAConfiguration;
import jp.co.lorlalin.security.cades.result.GenerateResultImpl;
import jp.co.lorlalin.security.cades.result.SignerInfoGenerateResultImpl;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResultImpl;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResultImpl;
import jp.co.lorlalin.security.cades.util.Hash;
import jp.co.lorlalin.security.cades.validate.AbstractCAdESSignerInfo;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfo;
import jp.co.lorlalin.security.cades.validate.CAdESUnsignedAttributes;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DERDecoder;

/**
 * CAdES-Tの署名を行う.
 */
public final class CAdESTGenerator extends AbstractGenerator {
    /** 生成モード. */
    private static final String GENERATE_MODE = "CAdES-T";
    
    /** STSは設定済みエラーのメッセージ. */
    private static final String ERR_MSG_T001 = "\u65e2\u306bSTS\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u3059\u3002";
    /** STS複数付加エラーの出力ログ. */
    private static final String LOG_MSG_T001 = "\u8907\u6570STS\u306f\u672a\u30b5\u30dd\u30fc\u30c8\u306e\u305f\u3081\u3001\u30bf\u30a4\u30e0\u30b9\u30bf\u30f3\u30d7\u3092\u8ffd\u52a0\u3067\u304d\u307e\u305b\u3093\u3002";
    
    /**
     * CAdES-Tのコンストラクタ.
     */
    public CAdESTGenerator() {
    }

    /** {@inheritDoc} */
    @Override
    public String getGenerateMode() {
        return GENERATE_MODE;
    }

    /** {@inheritDoc} */
    @Override
    protected void addTSTokenToCAdESSignerInfo( AbstractCAdESSignerInfo oCAdESSignerInfo, byte[] bTSToken ) throws CAdESParameterException, CAdESValidateException{
        
        // If either check throws, the signer info has not yet been changed.
        checkParamCAdESSignerInfo( oCAdESSignerInfo );
        checkParamTSToken( bTSToken );
        
        CAdESUnsignedAttributes oUnsignedAttrs = oCAdESSignerInfo.getUnsignedAttrs();
        
        // With no unsigned attributes yet, a fresh set is created and attached first, so the
        // else-if duplicate check is not reached for a set that is new.
        if (oUnsignedAttrs == null) {
            oUnsignedAttrs = new CAdESUnsignedAttributes();
            oCAdESSignerInfo.setUnsignedAttrs( oUnsignedAttrs );
        }
        else if( oUnsignedAttrs.getAttributes( "1.2.840.113549.1.9.16.2.14" ) != null ) {
            //STS複数付加は未サポートエラーを出力する。
            CAdESParameterException e = new CAdESParameterException( ERR_MSG_T001 );
            // An existing ...2.14 attribute is never replaced or appended to; the exception is
            // logged at SEVERE and then thrown, leaving the attributes unchanged.
            getLogger().log( Level.SEVERE, LOG_MSG_T001,e  );
            throw e;
        }

        // The token bytes become the value of a new ...2.14 attribute, and a new ASN1DERDecoder is
        // passed on each call.
        CAdESAttribute oAttribute = new CAdESAttribute( "1.2.840.113549.1.9.16.2.14" );
        oAttribute.addAttrValue( bTSToken, new ASN1DERDecoder() );
        
        // The attribute joins the set only after its value was added without an exception.
        oUnsignedAttrs.add( oAttribute );
    }
    
    /** {@inheritDoc} */
    @Override
    protected void addTSTokenVerifyResultToSignerInfoVerifyResult(SignerInfoVerifyResultImpl oSigVerifyRes, TimeStampTokenVerifyResultImpl oTSTokenVerifyRes) throws CAdESParameterException{
        checkParamSignerInfoVerifyResult( oSigVerifyRes );
        checkParamTimeStampTokenVerifyResult( oTSTokenVerifyRes );
        // The verify result is tagged with the same OID the token attribute uses before it is
        // stored among the STS verify results.
        oTSTokenVerifyRes.setTimeStampAttributeOID( "1.2.840.113549.1.9.16.2.14" );
        oSigVerifyRes.addSTSVerifyResult( oTSTokenVerifyRes );
    }

    /** {@inheritDoc} */
    @Override
    protected void generateIndividual(CAdESSignerInfo oCAdESSignerInfo, GenerateResultImpl oGenerateResult) throws CAdESParameterException, CAdESCallingSequenceException{
        
        SignerInfoGenerateResultImpl oSigGenRes = null;
        
        //パラメータ検証
        checkParamGenerateResult( oGenerateResult );
        
        // The cast expects a SignerInfoGenerateResultImpl; any other implementation throws
        // ClassCastException here, before its parameter check runs.
        oSigGenRes = (SignerInfoGenerateResultImpl)oGenerateResult.getSignerInfoGenerateResult();
        
        checkParamSignerInfoGenerateResult( oSigGenRes );
        
        //Configurationの設定状態をチェックする
        checkSequenceCAdESConfiguration();
        
        int nSigIndex = 0;
        boolean fResult = true;
        
        //処理の実行
        fResult = extendSignatureToEST(nSigIndex, oCAdESSignerInfo, oSigGenRes );
        
        if( !fResult ) return;
    }

    /** {@inheritDoc} */
    @Override
    protected int getVerifySignatureFailReason() {
        // extendSignatureToEST sets this same constant when the earlier verify status is VRY_STATUS_FAILURE.
        return FailureReasons.REASON_FAIL_EST_VERIFY_SIGNATURE;
    }

    /** {@inheritDoc} */
    @Override
    protected int getTSTokenFailureReason() {
        return FailureReasons.REASON_FAIL_EST_ACQUIRE_TSTOKEN;
    }

    /** {@inheritDoc} */
    @Override
    protected int getTSTokenVerifyFailureReason() {
        return FailureReasons.REASON_FAIL_EST_VERIFY_TSTOKEN;
    }

    /** {@inheritDoc} */
    @Override
    protected int getTSTokenUpdateFailureReason() {
        return FailureReasons.REASON_FAIL_EST_UPDATE_TSTOKEN;
    }

    /** {@inheritDoc} */
    @Override
    protected int judgeAllGenerateResultWithCS(int nSigGenRes, int nAllVerifyStatus, int nSuccessCount, int nFailureCount, int nUnExecutionCount, boolean fCSModeAll){
        
        // Example: all four inputs at zero give RESULT_SUCCESS whatever fCSModeAll is, but a single failed or
        // unexecuted signer sends even a success/success result on to the mode-specific helpers.
        int nAllGenerateStatus = RESULT_WARNING;
        
        //全チェックOKの場合は常にSuccess
        if( nSigGenRes == GEN_STATUS_SUCCESS 
                && nAllVerifyStatus == RESULT_SUCCESS 
                && nFailureCount == 0 
                && nUnExecutionCount == 0 ) {
            nAllGenerateStatus = RESULT_SUCCESS;
        }
        
        else if( nSigGenRes == GEN_STATUS_UNEXECUTION 
                && nAllVerifyStatus == RESULT_FAILURE ) {
            // Generate status GEN_STATUS_UNEXECUTION with verify status RESULT_FAILURE yields RESULT_FAILURE regardless of the counts and the
            // mode.
            nAllGenerateStatus = RESULT_FAILURE;
        }
        
        else {
        
            // Example: generate status GEN_STATUS_SUCCESS, verify status RESULT_SUCCESS and one failure give RESULT_FAILURE through the All
            // helper, but RESULT_WARNING through the Possible helper, because its generate status is not GEN_STATUS_FAILURE.
            if( fCSModeAll ) {
                nAllGenerateStatus = judgeAllGenerateResultWithCSByAll(
                        nSigGenRes, nAllVerifyStatus, nSuccessCount, nFailureCount, nUnExecutionCount
                );
            }
            else {
                nAllGenerateStatus = judgeAllGenerateResultWithCSByPossible(
                        nSigGenRes, nAllVerifyStatus, nSuccessCount, nFailureCount, nUnExecutionCount
                );
            }
        }
        
        return nAllGenerateStatus;
    }
    
    /*
     * ハッシュ値の生成を行う.
     * @param nHashAlgorithm : アルゴリズム
     * @param bTargetData : ハッシュ生成対象データ
     * @return bHashValue : ハッシュ値
     */
    private byte[] createHash( int nHashAlgorithm, byte[] bTargetData ){
        
        byte[] bHashValue = null;
        
        // Codes HASH_ALGORITHM_SHA1, HASH_ALGORITHM_SHA256 and HASH_ALGORITHM_SHA512 select SHA-1, SHA-256 and SHA-512; every other value, including HASH_ALGORITHM_NONE and
        // HASH_ALGORITHM_SHA384, falls to the default.
        switch( nHashAlgorithm ) {
        case CAdESTSAConfiguration.HASH_ALGORITHM_SHA1:
            bHashValue = Hash.generateSHA1( bTargetData );
            break;
        case CAdESTSAConfiguration.HASH_ALGORITHM_SHA256:
            bHashValue = Hash.generateSHA256( bTargetData );
            break;
        case CAdESTSAConfiguration.HASH_ALGORITHM_SHA512:
            bHashValue = Hash.generateSHA512( bTargetData );
            break;
        default:
            //その他はSHA-384でハッシュ値を生成する。
            bHashValue = Hash.generateSHA384( bTargetData );
            break;
        }
        
        return bHashValue;
    }
    
    /*
     * ES形式の署名をEST形式の署名に拡張する.
     * 
     * @param nType : ES形式、ES-Tくずれ種別
     * @param oCAdESSignerInfo ：既に署名されている署名値
     * @param oSigGenRes 既に署名されていることを示す署名生成結果
     * @throws CAdESParameterException : 不正なパラメータを指定された場合
     * @throws CAdESCallingSequenceException : Configurationの呼び出し順が規定と異なった場合
     */
    private boolean extendSignatureToEST(int nType, AbstractCAdESSignerInfo oCAdESSignerInfo, SignerInfoGenerateResultImpl oSigGenRes ) throws CAdESParameterException, CAdESCallingSequenceException {
        
        boolean fResult = false;
        
        // The signer's prior verify result, stored on the generate result, decides what happens
        // next, and the check below rejects an invalid one.
        SignerInfoVerifyResult oSigVerifyRes = oSigGenRes.getSignerInfoVerifyResult();
        
        checkParamSignerInfoVerifyResult( oSigVerifyRes );
        
        // A verify status of VRY_STATUS_FAILURE stops the extension at once, records the code
        // getVerifySignatureFailReason returns, and returns false.
        if( oSigVerifyRes.getStatus() == VRY_STATUS_FAILURE ){
            
            setFailStatus( oSigGenRes, FailureReasons.REASON_FAIL_EST_VERIFY_SIGNATURE );
            return fResult;
        }
        
        // Forms FORM_ES_BES and FORM_ES_EPES get new tokens; the T, C and X forms have their tokens updated; form FORM_ES_A
        // only sets generate status GEN_STATUS_UNEXECUTION; any other form records reason REASON_FAIL_EST_UNSUPPORTED_TYPE.
        int nForm = oSigVerifyRes.getCAdESForm();
        
        switch( nForm ) {
        case SignerInfoVerifyResult.FORM_ES_BES:
        case SignerInfoVerifyResult.FORM_ES_EPES:
            //新規にSTSを生成して付加する
            fResult = removeUnnecessaryAttribute( oCAdESSignerInfo );
            // removeUnnecessaryAttribute always returns true, so this test always passes.
            if( fResult ) {
                fResult = generateSTS( oCAdESSignerInfo, oSigGenRes );
            }
            break;
        case SignerInfoVerifyResult.FORM_ES_T:
        case SignerInfoVerifyResult.FORM_ES_C:
        case SignerInfoVerifyResult.FORM_ES_X_TYPE1:
        case SignerInfoVerifyResult.FORM_ES_X_TYPE1_LONG:
        case SignerInfoVerifyResult.FORM_ES_X_TYPE2:
        case SignerInfoVerifyResult.FORM_ES_X_TYPE2_LONG:
        case SignerInfoVerifyResult.FORM_ES_X_LONG:
        case SignerInfoVerifyResult.FORM_ES_X_TYPE1_TYPE2:
        case SignerInfoVerifyResult.FORM_ES_X_TYPE1_TYPE2_LONG:
            //証明書に対するSTSを更新する
            fResult = removeUnnecessaryAttribute( oCAdESSignerInfo );
            if( fResult ) {
                fResult = updateSTSForCertificate( oCAdESSignerInfo, oSigGenRes );
            }
            break;
        // fResult stays false here, so the caller sees false for this form even though no failure
        // code is set.
        case SignerInfoVerifyResult.FORM_ES_A:
            oSigGenRes.setStatus( GEN_STATUS_UNEXECUTION );
            break;
        default :
            setFailStatus( oSigGenRes, FailureReasons.REASON_FAIL_EST_UNSUPPORTED_TYPE );
            break; 
        }
        
        return fResult;
    }
    

    /*
     * 必要ない属性を削除する.
     */
    private boolean removeUnnecessaryAttribute( AbstractCAdESSignerInfo oSignerInfo ) throws CAdESParameterException{
        
        // Only the attributes under ...2.26 and ...2.25 are removed; a signer info without
        // unsigned attributes is left as it is and still counts as success.
        CAdESUnsignedAttributes oUSA = oSignerInfo.getUnsignedAttrs();
        
        if (oUSA != null) {
            oUSA.removeAttributes( "1.2.840.113549.1.9.16.2.26" );
            oUSA.removeAttributes( "1.2.840.113549.1.9.16.2.25" );
        }
        
        return true;
    }
    
    /*
     * STSを生成する.
     */
    private boolean generateSTS( AbstractCAdESSignerInfo oCAdESSignerInfo, SignerInfoGenerateResultImpl oSigGenRes ) throws CAdESParameterException, CAdESCallingSequenceException{
        
        boolean fResult = false;
        
        CAdESTSAConfiguration oTSAConfig = null;
        
        int nHashAlgorithm = 0;
        byte[] bHash = null;
        // The token is requested over the hash of the signature value, not over the signed
        // content.
        byte[] bSignatureValue = oCAdESSignerInfo.getSignature().getValue();
        
        //STSの設定数分、STSの生成を行い付加する
        int nTSAConfigCount = getConfig().countTSAConfiguration();
        // With zero TSA configurations nothing is generated and false is returned; otherwise each
        // configuration's hash algorithm is applied to the same signature bytes.
        for( int i = 0; i < nTSAConfigCount; i++ ) {
            
            oTSAConfig = getConfig().getTSAConfiguration( i );
            nHashAlgorithm = oTSAConfig.getHashAlgorithmForTSToken();
            bHash = createHash( nHashAlgorithm, bSignatureValue );    
        
            // fResult is overwritten on each pass, so the returned value reflects only the last
            // configuration's generateTSToken call.
            fResult = generateTSToken( bHash, oTSAConfig, oCAdESSignerInfo, oSigGenRes );
        }
        
        return fResult;
    }
    
    /*
     * 全体の生成結果(ALL全体)を判断する
     */
    private int judgeAllGenerateResultWithCSByAll( int nAllSignerInfoGenerateResultStatus,
            int nAllSignerInfoVerifyResultStatus,
            int nSignerInfoGenerateResultSuccessCount,
            int nSignerInfoGenerateResultFailureCount,
            int nSignerInfoGenerateResultUnExecutionCount ) {
        
        int nAllGenerateStatus = RESULT_WARNING;
        
        printParamFinerLog( nAllSignerInfoGenerateResultStatus, nAllSignerInfoVerifyResultStatus,
                nSignerInfoGenerateResultSuccessCount, nSignerInfoGenerateResultFailureCount, 
                nSignerInfoGenerateResultUnExecutionCount );
        
        // Generate status GEN_STATUS_FAILURE yields RESULT_FAILURE regardless of the counts; otherwise any failed signer yields
        // RESULT_FAILURE, and only when neither holds does the result stay RESULT_WARNING, e.g. status GEN_STATUS_SUCCESS with three
        // successes and no failures.
        if( nAllSignerInfoGenerateResultStatus == GEN_STATUS_FAILURE ) {
            nAllGenerateStatus = RESULT_FAILURE;
        }
        
        //生成した個々のIDに対して、失敗が１つでもあれば、全体のステータスを失敗とする
        else if( nSignerInfoGenerateResultFailureCount != 0 )
        {
            nAllGenerateStatus = RESULT_FAILURE;
        }
        
        return nAllGenerateStatus;
    }
    
    /*
     * 全体の生成結果(POSSIBLE全体)を判断する
     */
    private int judgeAllGenerateResultWithCSByPossible( int nAllSignerInfoGenerateResultStatus,
            int nAllSignerInfoVerifyResultStatus,
            int nSignerInfoGenerateResultSuccessCount,
            int nSignerInfoGenerateResultFailureCount,
            int nSignerInfoGenerateResultUnExecutionCount ) {
        
        int nAllGenerateStatus = RESULT_WARNING;
        
        printParamFinerLog( nAllSignerInfoGenerateResultStatus, nAllSignerInfoVerifyResultStatus,
                nSignerInfoGenerateResultSuccessCount, nSignerInfoGenerateResultFailureCount, 
                nSignerInfoGenerateResultUnExecutionCount );
        
        // Only generate status GEN_STATUS_FAILURE together with verify status RESULT_FAILURE yields RESULT_FAILURE; the counts are logged but
        // never consulted, so status GEN_STATUS_SUCCESS with two failures still gives RESULT_WARNING.
        if( nAllSignerInfoGenerateResultStatus == GEN_STATUS_FAILURE 
                && nAllSignerInfoVerifyResultStatus == RESULT_FAILURE ) {
            nAllGenerateStatus = RESULT_FAILURE;
        }

        return nAllGenerateStatus;
    }
}
