/*
 * Holds the outcome of generating a SignerInfo: an int status (4 until set), an int failure reason
 * (0 until set) and a SignerInfoVerifyResult reference (null until set). Each setter first checks
 * its argument through CAdESUtil. On rejection it logs at SEVERE through CAdESLogManager's logger
 * and throws CAdESParameterException, leaving the field unchanged. toString renders all three
 * fields, with the failure reason in hex.
 */
package jp.co.lorlalin.security.cades.result;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;

/**
 * SignerInfoの作成結果クラスです。 <br>
 */
public class SignerInfoGenerateResultImpl implements SignerInfoGenerateResult {

    /** serialVersionUID */
    private static final long serialVersionUID = 20080123092140000L;

    /** エラーメッセージ001 */
    private static final String ERR_MSG_001 =
        "パラメータに負数が設定されました。";

    /** エラーメッセージ002 */
    private static final String ERR_MSG_002 =
        "パラメータにnullが設定されました。";

    /** エラーメッセージ003 */
    private static final String ERR_MSG_003 =
        "パラメータに負数が設定されました。";

    /** ログメッセージ001 */
    private static final String LOG_MSG_SEVERE_001 =
        "データの設定に失敗しました。";

    /** 失敗原因 */
    private int m_nFailureReason = 0;

    /** ステータス */
    private int m_nStatus = STATUS_UNEXECUTION;
    
    /** 署名者情報検証結果 */
    private SignerInfoVerifyResult m_oSignerInfoVerifyResult = null;
    
    /**
     * 署名者情報検証結果を取得します。<br>
     * 
     * @return 署名者情報検証結果
     *      null:署名者情報検証結果が設定されていない場合．
     * @see jp.co.lorlalin.security.cades.result.SignerInfoGenerateResult#getSignerInfoVerifyResult()
     */
    public final SignerInfoVerifyResult getSignerInfoVerifyResult() {
        // Returns the stored reference itself, not a copy; it stays null until
        // setSignerInfoVerifyResult succeeds.
        return m_oSignerInfoVerifyResult;
    }
    
    /**
     * 失敗原因を取得します。<br>
     * @return 失敗原因
     * @see jp.co.lorlalin.security.cades.result.SignerInfoGenerateResult#getFailureReason()
     */
    public final int getFailureReason() {
        // Stays 0 until setFailureReason stores a value; values that CAdESUtil.isMinus flags are
        // never stored.
        return m_nFailureReason;
    }

    /**
     * ステータスを取得します。<br>
     * @return ステータス
     * @see jp.co.lorlalin.security.cades.result.SignerInfoGenerateResult#getStatus()
     */
    public final int getStatus() {
        // Returns 4 until setStatus is called successfully.
        return m_nStatus;
    }

    /**
     * 失敗原因を設定します。<br>
     * @param nReason 失敗原因
     * @throws CAdESParameterException nReasonが負数の場合
     */
    public final void setFailureReason(final int nReason)
        throws CAdESParameterException {

        // The check runs before the assignment, so a rejected argument keeps the previously stored
        // reason.
        if (CAdESUtil.isMinus(nReason)) {
            final CAdESParameterException ee =
                new CAdESParameterException(ERR_MSG_001);
            // The exception is logged before it is thrown, so the failure is recorded even if the
            // caller catches and ignores it.
            final Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }

        m_nFailureReason = nReason;
    }

    /**
     * 署名者情報検証結果を設定します。<br>
     * @param oResult 署名者情報検証結果
     * @throws CAdESParameterException oResultがnullの場合
     */
    public final void setSignerInfoVerifyResult(
            final SignerInfoVerifyResult oResult)
        throws CAdESParameterException {
        
        // Because null is rejected, a stored result can be replaced through this method but never
        // cleared back to null.
        if (CAdESUtil.isNull(oResult)) {
            final CAdESParameterException ee =
                new CAdESParameterException(ERR_MSG_002);
            final Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }

        m_oSignerInfoVerifyResult = oResult;
    }

    /**
     * ステータスを設定します。<br>
     * @param nStatus ステータス
     * @throws CAdESParameterException nStatusが負数の場合
     */
    public final void setStatus(final int nStatus)
        throws CAdESParameterException {

        // Uses the same rule as setFailureReason; ERR_MSG_003 carries the same text as
        // ERR_MSG_001.
        if (CAdESUtil.isMinus(nStatus)) {
            final CAdESParameterException ee =
                new CAdESParameterException(ERR_MSG_003);
            final Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);

            throw ee;
        }

        m_nStatus = nStatus;
    }

    /**
     * このオブジェクトの文字列表現を返します。<br>
     * @return 文字列
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuilder oBuffer = new StringBuilder();

        oBuffer.append("[SignerInfoGenerateResultImpl:");
        oBuffer.append(" Status: ");
        oBuffer.append(m_nStatus);
        oBuffer.append(" FailureReason: ");
        oBuffer.append("0x");
        // Integer.toHexString drops leading zeros, so for example a reason of 0x00060008 prints as
        // "0x60008" and the default 0 prints as "0x0".
        oBuffer.append(Integer.toHexString(m_nFailureReason));
        oBuffer.append(" SignerInfoVerifyResult: ");
        // StringBuilder appends "null" when no verify result has been set; otherwise it appends
        // that object's toString output.
        oBuffer.append(m_oSignerInfoVerifyResult);
        oBuffer.append("]");

        return oBuffer.toString();
    }
}
