/*
 * Runs the verification stage for XAdES-based signatures inside a PDF. Through the base class it
 * shares the document, configuration, verification date, gathered validation data and the common
 * result object with the other stages. Its verify method reads nothing and changes nothing in the
 * shared result. The three status predicates compare a code against the XAdES result constants, so
 * the base class can classify statuses for this stage.
 */
package jp.co.lorlalin.security.pades.verifycore;

import java.util.Calendar;

import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.parse.PAdESDocument;
import jp.co.lorlalin.security.pades.parse.PAdESParseException;
import jp.co.lorlalin.security.pades.result.PAdESXAdESVerifyResult;
import jp.co.lorlalin.security.pades.result.PAdESVerifyResultImpl;

/**
 * 
 * XAdESベースの電子署名の検証 コアクラスを表します。<BR>
 *
 */
public final class PAdESBasedOnXAdESVerifier extends AbstractPAdESVerifierCore {

    // ======================================================================
    // Methods
    // ======================================================================

    
    /**
     * コンストラクタです。<BR>
     * 
     * @param oDoc             PDF文書です。（必須）
     * @param oConfig          設定ファイルです。　（必須）
     * @param oVerifyDate      検証日時です。　（必須）
     * @param oGather          ValidationDataGatherです。
     * @param oVR              PAdESVerifyResultです。
     * @throws PAdESParameterException 
     *     パラメタが異常な場合 
     */
    public PAdESBasedOnXAdESVerifier(PAdESDocument oDoc,
                                     PAdESConfiguration oConfig,
                                     Calendar oVerifyDate,
                                     ValidationDataGather oGather,
                                     PAdESVerifyResultImpl oVR)
            throws PAdESParameterException {
        super(oDoc, oConfig, oVerifyDate);
        // oVR and oGather are stored as given. PAdESVerifierCore passes every stage the same
        // result object and gatherer, so all stages write into one result.
        setResult(oVR);
        setValidationDataGather(oGather);
    }

    /**
     * 電子署名を検証します。<BR>
     *
     * 現在は検証を行わず、常に true を返します。
     * 
     * @return 常に true です。
     * @throws PAdESParseException
     *     PDF の解析に失敗した場合に報告します。
     * @throws PAdESParameterException
     *     パラメタが異常な場合に報告します。
     */
    public boolean verify()
            throws PAdESParseException,
                   PAdESParameterException {
        // Returns without reading the document or touching oVR, so this stage leaves no trace in
        // the combined result.
        return true;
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
        // Each predicate matches exactly one XAdES constant. A code equal to none of the three
        // counts as none of success, warning or failure.
        if (nStatus == PAdESXAdESVerifyResult.STATUS_SUCCESS) {
            return true;
        }
        return false;
    }

    /* (非 Javadoc)
     * @see jp.co.lorlalin.security.pades.verifycore.AbstractPAdESVerifierCore#isWarning(int)
     */
    @Override
    boolean isWarning(int nStatus) {
        if (nStatus == PAdESXAdESVerifyResult.STATUS_WARNING) {
            return true;
        }
        return false;
    }

    /* (非 Javadoc)
     * @see jp.co.lorlalin.security.pades.verifycore.AbstractPAdESVerifierCore#isFailure(int)
     */
    @Override
    boolean isFailure(int nStatus) {
        if (nStatus == PAdESXAdESVerifyResult.STATUS_FAILURE) {
            return true;
        }
        return false;
    }
}
