/*
 * Keeps verification results in an ordered list that callers fill with addVerifyResult and read
 * back by position with countVerifyResult and getVerifyResult. A null result or an out-of-range
 * index is logged at SEVERE through the shared XAdES logger and then thrown as
 * XAdESParameterException, so callers see one exception type for parameter faults.
 */
package jp.co.lorlalin.security.xades.result;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;

/**
 *
 *        The class is Implementation of {@link jp.co.lorlalin.security.xades.result.VerifyResults}.
 *
 */
public final class VerifyResultsImpl implements VerifyResults {

    // Error messages
    private static final String ERR_MSG_001 = "パラメータにnullが設定されました。";
    private static final String ERR_MSG_002 = "パラメータが範囲外です。";

    // Log messages
    private static final String LOG_MSG_SEVERE_001 = "データの設定に失敗しました。";
    private static final String LOG_MSG_SEVERE_002 = "データの取得に失敗しました。";

    private static final long serialVersionUID = -6527882518348647755L;

    /**
     * field to save the object {@link jp.co.lorlalin.security.xades.result.VerifyResult}
     */
    private ArrayList<VerifyResult> m_aVerifyResult = null;

    /**
     * Constructor
     */
    public VerifyResultsImpl() {
        // Created once and never replaced, so no method needs a null check; countVerifyResult
        // returns 0 until the first add.
        m_aVerifyResult = new ArrayList<VerifyResult>();
    }

    /**
     * Add VerifyResult structure
     *
     * @param oResult information for verify result
     * @throws jp.co.lorlalin.security.xades.XAdESParameterException
     *         Parameter exception
     */
    public void addVerifyResult(VerifyResult oResult)
            throws XAdESParameterException {

        // Refusing null keeps every stored element non-null, so getVerifyResult never returns null
        // for a valid index.
        if (null == oResult) {
            XAdESParameterException oXPE = new XAdESParameterException(ERR_MSG_001);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, oXPE);
            throw oXPE;
        }

        // Appends at the end, so the first result added is index 0; duplicates stay as separate
        // entries.
        this.m_aVerifyResult.add(oResult);
    }

    /**
     * The number of element of VerifyResult structure
     *
     * @return number of Verify information
     */
    @Override
    public int countVerifyResult() {
        return this.m_aVerifyResult.size();
    }

    /**
     * Information of index value automatically specified by VerifyResult acquisition
     *
     * @param nIndex used by indicating index
     * @return Verify information
     * @throws jp.co.lorlalin.security.xades.XAdESParameterException
     *         Parameter exception
     */
    @Override
    public VerifyResult getVerifyResult(int nIndex)
            throws XAdESParameterException {

        VerifyResult oResult = null;

        // Valid indexes run from 0 to countVerifyResult() minus 1; with two results, index 2 or -1
        // makes get throw.
        try {
            // Failed if an exception is thrown when get operation is performed through the IndexOutOfBoundsException.
            oResult = this.m_aVerifyResult.get(nIndex);
        } catch (IndexOutOfBoundsException oIOOBE) {
            XAdESParameterException oXPE = new XAdESParameterException(ERR_MSG_002);
            // Chaining the IndexOutOfBoundsException as cause keeps the offending index in the
            // stack trace.
            oXPE.initCause(oIOOBE);

            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_002, oXPE);
            throw oXPE;
        }
        return oResult;
    }

    /**
     * Override String value of the object
     *
     * @return value of updated result information
     */
    @Override
    public String toString() {

        StringBuilder oBuffer = new StringBuilder();
        oBuffer.append("[VerifyResultsImpl:");

        oBuffer.append(" VerifyResult: ");
        // ArrayList prints its elements in order through their own toString, giving
        // "[VerifyResultsImpl: VerifyResult: []]" when empty.
        oBuffer.append(m_aVerifyResult);

        oBuffer.append("]");

        return oBuffer.toString();
    }
}
