/*
 * Holds the outcome of generating one signature: an overall result code limited to 0, 1 or 2, and
 * at most one per-SignerInfo result object, on top of the state inherited from AbstractResultImpl.
 * Both setters check their input first. When they reject it, they log the exception at SEVERE
 * through the shared CAdES logger and then throw it, so bad values never reach the fields. Status
 * queries filter the single SignerInfo result by its status code. findResultArrayByStatus builds
 * the matching array and countResultArrayByStatus counts it, so both reject the same status
 * values.
 */
package jp.co.lorlalin.security.cades.result;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;

/**
 * Implementation of the interface (GenerateResult) for retrieving the generation result of CAdES-formatted signature data.
 */
public final class GenerateResultImpl extends AbstractResultImpl implements GenerateResult {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 20080123090940000L;

    /**
     * Message: null was set as the parameter.
     */
    private static final String ERR_MSG_001 = "パラメータにnullが設定されました。";

    /**
     * Message: the parameter is out of range (nStatus).
     */
    private static final String ERR_MSG_003 = "パラメータが範囲外です。nStatus:";

    /**
     * Message: the parameter is out of range (nResult).
     */
    private static final String ERR_MSG_004 = "パラメータが範囲外です。nResult:";

    /**
     * Message: null was set as the parameter.
     */
    private static final String ERR_MSG_005 = "パラメータにnullが設定されました。";

    /**
     * Information related to the "failed to set the data."
     */
    private static final String LOG_MSG_SEVERE_001 = "データの設定に失敗しました。";

    /**
     * Information related to the "failed to retrieve the data."
     */
    private static final String LOG_MSG_SEVERE_002 = "データの取得に失敗しました。";

    /**
     * Information related to the "failed to retrieve the data."
     */
    private static final String LOG_MSG_SEVERE_003 = "データの取得に失敗しました。";

    /**
     * Information related to the "failed to set the data."
     */
    private static final String LOG_MSG_SEVERE_004 = "データの設定に失敗しました。";

    /**
     * Information related to the "failed to set the data."
     */
    private static final String LOG_MSG_SEVERE_005 = "データの設定に失敗しました。";

    /**
     * Total signature generation result.
     */
    private int m_nAllGenerateResult;

    /**
     * General information on the signature generation result.
     */
    private SignerInfoGenerateResult m_oSignerInfoGenerateResult = null;

    /**
     * Acquires the total signature generation result.
     * @return The total signature generation result.
     */
    public int getAllGenerateResult() {
        // The int field has no initializer, so this returns 0 until setAllGenerateResult stores
        // another accepted value.
        return m_nAllGenerateResult;
    }

    /**
     * Acquires general information on the signature generation result.
     * @return General information on the signature generation result.
     */
    public SignerInfoGenerateResult getSignerInfoGenerateResult() {
        // This is null until setSignerInfoGenerateResult is called, and that setter refuses null,
        // so once a result is stored it cannot be cleared.
        return m_oSignerInfoGenerateResult;
    }

    /**
     * Sets the total signature generation result.
     * @param nResult Total signature generation result.<br>
     *                 Accepted values are 0, 1 and 2.
     * @exception CAdESParameterException If nResult is not one of the accepted values.
     */
    public void setAllGenerateResult(int nResult)
        throws CAdESParameterException {
        // Only 0, 1 and 2 are stored. Any other value, e.g. 5, leaves the field unchanged and
        // raises an exception whose message is ERR_MSG_004 followed by 5.
        if (nResult == RESULT_SUCCESS || nResult == RESULT_FAILURE
            || nResult == RESULT_WARNING) {
            m_nAllGenerateResult = nResult;
        } else {
            CAdESParameterException ee =
                new CAdESParameterException(
                    ERR_MSG_004 + nResult);
            // The exception is logged before it is thrown, so the rejection is recorded even if
            // the caller swallows the exception.
            final Logger oLog = CAdESLogManager.getLogger();
            oLog.log(
                Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        }
    }

    /**
     * Sets the information SignerInfo signature data stored in the result of the signature generation.
     * @param oResult Information SignerInfo signature data stored in the result of the signature generation.
     * @exception CAdESParameterException Indicates that an parameter (oResult) of the configuration is NULL.
     */
    public void setSignerInfoGenerateResult(SignerInfoGenerateResult oResult)
        throws CAdESParameterException {
        // A null argument is logged and rejected, and any result stored earlier stays in place.
        if (CAdESUtil.isNull(oResult)) {
            CAdESParameterException ee =
                new CAdESParameterException(
                    ERR_MSG_005);
            final Logger oLog = CAdESLogManager.getLogger();
            oLog.log(
                Level.SEVERE, LOG_MSG_SEVERE_005, ee);
            throw ee;
        } else {
            m_oSignerInfoGenerateResult = oResult;
        }
    }

    /**
     * Acquires a string representation of the self class.
     *
     * @return String representation of self class.
     */
    public String toString() {
        StringBuilder oBuffer = new StringBuilder();

        oBuffer.append("[GenerateResultImpl:");
        // The inherited fields are written first, so the superclass text appears inside this
        // class's brackets.
        oBuffer.append(super.toString());

        oBuffer.append(" AllGenerateResult: ");
        oBuffer.append(m_nAllGenerateResult);

        oBuffer.append(" SignerInfoGenerateResult: ");
        // A result that was never set is appended by StringBuilder as the text null.
        oBuffer.append(m_oSignerInfoGenerateResult);

        oBuffer.append("]");

        return oBuffer.toString();

    }

    /**
     * Acquires SignerInfoGenerateResult at a specified status.
     *
     * @param nStatus Status.<br>
     *                 Acquisition values are below:
     *             STATUS_SUCCESS ................... Normal termination without modifications
     *             STATUS_SUCCESS_WITH_MODS ................. Normal termination with modifications
     *             STATUS_FAILURE ................... Abnormal termination
     *             STATUS_UNEXECUTION ................. Not executed
     *
     * @param aArrayByStatus List that receives the SignerInfoGenerateResult matching the status.
     */
    private void selectSignerInfoGenerateResult(int nStatus,
        ArrayList<SignerInfoGenerateResult> aArrayByStatus) {
        // The null check covers the state before setSignerInfoGenerateResult has been called. With
        // no stored result nothing is added, so the list stays empty for every status.
        if (CAdESUtil.isNull(m_oSignerInfoGenerateResult) == false
            && m_oSignerInfoGenerateResult.getStatus() == nStatus) {
            aArrayByStatus.add(m_oSignerInfoGenerateResult);
        }
    }

    /**
     * Acquires the total number of SignerInfoGenerateResult with specified status.
     *
     * @param nStatus State of the information SignerInfo signature generation result.<br>
     *                 Acquisition values are below:
     *             STATUS_SUCCESS ................... Normal termination without modifications
     *             STATUS_SUCCESS_WITH_MODS ................. Normal termination with modifications
     *             STATUS_FAILURE ................... Abnormal termination
     *             STATUS_UNEXECUTION ................. Not executed
     *
     * @return Specified status is the total number of the information
     *           SignerInfo signature generation result.
     * @exception CAdESParameterException Status values indicate that an outside the scope of the parameters.
     */
    public int countResultArrayByStatus(int nStatus)
        throws CAdESParameterException {
        // An invalid status throws from findResultArrayByStatus before any counting is done.
        SignerInfoGenerateResult[] oStatusResult =
            findResultArrayByStatus(nStatus);
        
        int nResultCount = 0;
        // findResultArrayByStatus returns null rather than an empty array when nothing matches,
        // and this check turns that into a count of 0. Only one SignerInfo result is held, so the
        // count is always 0 or 1.
        if (CAdESUtil.isNull(oStatusResult) != true) {
            nResultCount = oStatusResult.length;
        }

        return nResultCount;
    }

    /**
     * Acquire SignerInfoGenerateResult with specified status.
     *
     * @param nStatus State of the information SignerInfo signature generation result.<br>
     *                 Acquisition values are below:
     *             STATUS_SUCCESS ................... Normal termination without modifications
     *             STATUS_SUCCESS_WITH_MODS ................. Normal termination with modifications
     *             STATUS_FAILURE ................... Abnormal termination
     *             STATUS_UNEXECUTION ................. Not executed
     *
     * @return SignerInfoGenerateResult with State nStatus, or null if there is none.
     * @exception CAdESParameterException Status values indicate that an outside the scope of the parameters.
     */
    public SignerInfoGenerateResult[] findResultArrayByStatus(
        int nStatus)
        throws CAdESParameterException {

        ArrayList<SignerInfoGenerateResult> aResults = null;

        // Only the four STATUS_ constants, 0, 1, 3 and 4, are accepted. The value 2 is rejected
        // here even though it lies between them.
        if (nStatus == SignerInfoGenerateResult.STATUS_SUCCESS
            || nStatus == SignerInfoGenerateResult.STATUS_SUCCESS_WITH_MODS
            || nStatus == SignerInfoGenerateResult.STATUS_FAILURE
            || nStatus == SignerInfoGenerateResult.STATUS_UNEXECUTION) {

            aResults = new ArrayList<SignerInfoGenerateResult>();
            // The helper adds the stored result to the list only when that result's status equals
            // nStatus.
            selectSignerInfoGenerateResult(nStatus, aResults);
        } else {
            CAdESParameterException ee =
                new CAdESParameterException(
                    ERR_MSG_003 + nStatus);
            final Logger oLog = CAdESLogManager.getLogger();
            oLog.log(
                Level.SEVERE, LOG_MSG_SEVERE_002, ee);
            throw ee;
        }

        int nResultCount = aResults.size();
        if (nResultCount == 0) {
            // When nothing matches, the method returns null, not an empty array, so callers must
            // check for null as countResultArrayByStatus does.
            return null;
        }

        SignerInfoGenerateResult[] oStatusResult = 
            new SignerInfoGenerateResult[nResultCount];
        // The array is sized to the list length, so toArray fills that array and returns it
        // directly.
        return aResults.toArray(oStatusResult);

    }
}
