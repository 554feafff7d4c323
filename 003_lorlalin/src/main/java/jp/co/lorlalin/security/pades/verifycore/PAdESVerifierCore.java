/*
 * Top-level verifier that runs the per-type stages over one PDF and returns one combined result.
 * For signed documents only, the constructor builds a ValidationDataGather from the configuration.
 * verify creates one result object and hands it to the DTS, CAdES-based, XAdES-based and XAdES-A
 * stages in that order. Each stage gets the same gatherer, document, configuration and date, and
 * writes into that result. Once every stage has run, PAdESResultUtil derives the overall result.
 * An unsigned document skips the stages and is marked RESULT_NO_SIGNATURE.
 */
package jp.co.lorlalin.security.pades.verifycore;

import java.util.Calendar;

import jp.co.lorlalin.security.pades.PAdESConfigureException;
import jp.co.lorlalin.security.pades.PAdESGeneralException;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.parse.PAdESDocument;
import jp.co.lorlalin.security.pades.parse.PAdESParseException;
import jp.co.lorlalin.security.pades.result.PAdESResultUtil;
import jp.co.lorlalin.security.pades.result.PAdESVerifyResult;
import jp.co.lorlalin.security.pades.result.PAdESVerifyResultImpl;
import jp.co.lorlalin.security.pades.verify.PAdESVerifyException;

/**
 * PDF文書の署名検証 コアクラスです。<BR>
 * 本クラスは、 PAdESDTSVerifier 
 * PAdESBasedOnCAdESVerifier
 * PAdESBasedOnXAdESVerifier 
 * PAdESXAdESAVerifier を生成し、
 * この順に検証を実施します。<BR>
 *
 * 
 */
public final class PAdESVerifierCore extends AbstractPAdESVerifierCore {

    // ======================================================================
    // Methods
    // ======================================================================
    
    /**
     * コンストラクタです。<BR>
     * 
     * 
     * @param oDoc             PDF文書です。（必須）
     * @param oConfig          設定ファイルです。　（必須）
     * @param oVerifyDate      検証日時です。　（必須）
     * @throws PAdESParameterException 
     *          パラメタが異常な場合
     * @throws PAdESConfigureException
     *          ValidationDataGather の生成に失敗した場合に報告されます。 
     * @throws PAdESParseException
     *          PDF文書の解析に失敗した場合に報告されます。
     */
    public PAdESVerifierCore(PAdESDocument oDoc,
                            PAdESConfiguration oConfig,
                            Calendar oVerifyDate)
            throws PAdESParameterException,
                   PAdESConfigureException,
                   PAdESParseException {
        super(oDoc, oConfig, oVerifyDate);
        // An unsigned document is never given a gatherer. verify tests isSigned again before any
        // stage reads the gatherer.
        if (oDoc.isSigned()) {
            ValidationDataGather oGather = new ValidationDataGather(oConfig);
            setValidationDataGather(oGather);
        }        
    }
    

    /**
     * 電子署名を検証します。<BR>
     * 
     * @return 電子署名の検証の結果を表すインターフェースです。
     * @throws PAdESGeneralException
     *              様々な理由によって電子署名の検証が成功しなかった場合に報告されます。
     * @throws PAdESVerifyException
     *              検証処理中に例外が発生した場合に報告されます。
     */
    public PAdESVerifyResult verify()
            throws PAdESGeneralException, PAdESVerifyException {
        // A new result object is made on each call, so calling verify twice reruns every stage and
        // returns a separate result.
        PAdESVerifyResultImpl oVR = new PAdESVerifyResultImpl();
        if (getDocument().isSigned()) {
            // DocumentTimeStampの検証
            PAdESDTSVerifier oDTSVerifier 
                = new PAdESDTSVerifier(getDocument(),
                                       getConfiguration(),
                                       getVerifyDate(),
                                       getValidationDataGather(),
                                       oVR);
            // The boolean from each stage is ignored, because outcomes are read back from oVR. An
            // exception from any stage stops all later stages.
            oDTSVerifier.verify();

            // CAdESベースの署名の検証
            PAdESBasedOnCAdESVerifier oCAdESVerifier 
                = new PAdESBasedOnCAdESVerifier(getDocument(),
                                          getConfiguration(),
                                          getVerifyDate(),
                                          getValidationDataGather(),
                                          oVR);
            oCAdESVerifier.verify();

            // XAdESベースの署名の検証
            PAdESBasedOnXAdESVerifier oXAdESVerifier 
                = new PAdESBasedOnXAdESVerifier(getDocument(),
                                                getConfiguration(),
                                                getVerifyDate(),
                                                getValidationDataGather(),
                                                oVR);
            oXAdESVerifier.verify();

            // XAdES-Aの検証
            PAdESXAdESAVerifier oXAdESAVerifier 
                = new PAdESXAdESAVerifier(getDocument(),
                                          getConfiguration(),
                                          getVerifyDate(),
                                          getValidationDataGather(),
                                          oVR);
            oXAdESAVerifier.verify();
            // Derives the overall result from what the stages wrote into oVR, so it must run after
            // the last stage.
            PAdESResultUtil.setupAllVerifyResult(oVR);
        } else {
            // 署名がPDF文書に無い場合
            oVR.setAllVerifyResult(PAdESVerifyResult.RESULT_NO_SIGNATURE);
        }
        
        return oVR;
    }
    
    /**
     * 強制実装メソッド。<BR>
     * 
     * 固有の仕様なし。
     */
    @Override
    void toStringSub(StringBuilder oBuf) {
        ;
    }

    /* (非 Javadoc)
     * @see jp.co.lorlalin.security.pades.verifycore.AbstractPAdESVerifierCore#isSuccess(int)
     */
    @Override
    boolean isSuccess(int nStatus) {
        // Classifies codes against the overall PAdESVerifyResult constants, not the status codes
        // the individual stages use.
        if (nStatus == PAdESVerifyResult.RESULT_SUCCESS) {
            return true;
        }
        return false;
    }

    /* (非 Javadoc)
     * @see jp.co.lorlalin.security.pades.verifycore.AbstractPAdESVerifierCore#isWarning(int)
     */
    @Override
    boolean isWarning(int nStatus) {
        if (nStatus == PAdESVerifyResult.RESULT_WARNING) {
            return true;
        }
        return false;
    }

    /* (非 Javadoc)
     * @see jp.co.lorlalin.security.pades.verifycore.AbstractPAdESVerifierCore#isFailure(int)
     */
    @Override
    boolean isFailure(int nStatus) {
        if (nStatus == PAdESVerifyResult.RESULT_FAILURE) {
            return true;
        }
        return false;
    }

}
