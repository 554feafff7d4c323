/*
 * Collects the per-signature generation results in insertion order, together with the encoded
 * signature bytes produced for them. Results are appended through addGenerateResult and read back
 * by zero-based index, and the count is the list size. The encoded data is held in a separate
 * field that is set once the output exists. Rejected input and bad indexes become a
 * CAdESParameterException, which is logged at SEVERE through the shared CAdES logger and then
 * thrown.
 */
package jp.co.lorlalin.security.cades.result;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.Base64Util;
import jp.co.lorlalin.security.cades.util.CAdESUtil;

/**
 * Used when generating class that implements the interface (GenerateResults) for retrieving a signature result.
 */
public final class GenerateResultsImpl implements GenerateResults {

    /**
     * serial Version UID
     */
    private static final long serialVersionUID = 20080123091215000L;

    /**
     * Message: null was set as the parameter.
     */
    private static final String ERR_MSG_001 = "パラメータにnullが設定されました。";

    /**
     * Message: the parameter is out of range.
     */
    private static final String ERR_MSG_002 = "パラメータが範囲外です。";

    /**
     * Message: null or an empty value was set as the parameter.
     */
    private static final String ERR_MSG_003 = "パラメータにnull又は空値が設定されました。";

    /**
     * Information related to the "failed to set the data. "
     */
    private static final String LOG_MSG_SEVERE_001 = "データの設定に失敗しました。";

    /**
     * Information related to the "failed to retrieve the data. "
     */
    private static final String LOG_MSG_SEVERE_002 = "データの取得に失敗しました。";

    /**
     * Information related to the "failed to set the data. "
     */
    private static final String LOG_MSG_SEVERE_003 = "データの設定に失敗しました。";

    /**
     * List of signature generation results.
     */
    private ArrayList<GenerateResult> m_aGenerateResult = null;

    /**
     * Encoded signature data.
     */
    private byte[] m_bEncodeData = null;

    /**
     * Creates an empty list of signature generation results.
     */
    public GenerateResultsImpl() {
        // The list is created here, so a fresh object reports a count of 0 and reports a bad index
        // rather than failing with a NullPointerException.
        m_aGenerateResult = new ArrayList<GenerateResult>();
    }

    /**
     * Gets the signature results with specified address.
     *
     * @return The specified address signature results.
     * @exception CAdESParameterException Sets the elements indicating that the error index.
     * @param nIndex Index of the details of the signature result.
     */
    public GenerateResult getGenerateResult(int nIndex)
        throws CAdESParameterException {
        GenerateResult oResult = null;
        try {
            // Negative indexes and indexes at or past countGenerateResult both raise
            // IndexOutOfBoundsException from the list. For example, with two results stored, index
            // 2 fails.
            oResult = m_aGenerateResult.get(nIndex);
        } catch (IndexOutOfBoundsException e) {
            CAdESParameterException ee =
                new CAdESParameterException(
                    ERR_MSG_002);
            // The original exception is kept as the cause. It is also logged at WARNING with its
            // own message, ahead of the SEVERE entry for the wrapping exception.
            ee.initCause(e);
            final Logger oLog = CAdESLogManager.getLogger();
            oLog.log(Level.WARNING, e.getMessage(), e);
            oLog.log(
                Level.SEVERE, LOG_MSG_SEVERE_002, ee);
            throw ee;
        }

        return oResult;
    }

    /**
     * Adds a signature generation result at the end of the list.
     *
     * @param oResult Signature generation result to add.
     * @exception CAdESParameterException Indicates that an parameter (oResult) of the configuration is NULL.
     */
    public void addGenerateResult(GenerateResult oResult)
        throws CAdESParameterException {
        // Null entries are refused, so getGenerateResult never returns null for a valid index.
        if (CAdESUtil.isNull(oResult)) {
            CAdESParameterException ee =
                new CAdESParameterException(
                    ERR_MSG_001);
            final Logger oLog = CAdESLogManager.getLogger();
            oLog.log(
                Level.SEVERE, LOG_MSG_SEVERE_001, ee);
            throw ee;
        } else {
            // The result is appended at the end, so its index equals the count before the call.
            m_aGenerateResult.add(oResult);
        }
    }

    /**
     * Gets the number of signature results added.
     *
     * @return Number of signature results added.
     */
    public int countGenerateResult() {
        return m_aGenerateResult.size();
    }

    /**
     * Acquires the signature data that is encoded.
     *
     * @return The signature data encoded.
     */
    public byte[] getEncodeData() {
        // This is null until setEncodeData succeeds. The stored array itself is returned, so
        // changes the caller makes to it also change this object.
        return m_bEncodeData;
    }

    /**
     * Set up the signature data that is encoded.
     * @param bEncodeData Signature data that is encoded.
     * @exception CAdESParameterException Indicates that an parameter (bEncodeData) of the configuration is NULL or empty.
     */
    public void setEncodeData(byte[] bEncodeData)
        throws CAdESParameterException {

        // Only null is tested here, and a rejected call leaves any earlier data in place.
        if (CAdESUtil.isNull(bEncodeData)) {
            CAdESParameterException ee =
                new CAdESParameterException(
                    ERR_MSG_003);
            final Logger oLog = CAdESLogManager.getLogger();
            oLog.log(
                Level.SEVERE, LOG_MSG_SEVERE_003, ee);
            throw ee;
        } else {
            // The reference is stored as given, without copying the array.
            m_bEncodeData = bEncodeData;
        }

    }

    /**
     * Acquires a string representation of the self class.
     *
     * @return String representation of self class.
     */
    public String toString() {
        StringBuilder oBuffer = new StringBuilder();

        oBuffer.append("[GenerateResultsImpl:");

        oBuffer.append(" GenerateResult: ");
        oBuffer.append(m_aGenerateResult);

        oBuffer.append(" EncodeData : {");
        if (m_bEncodeData != null) {
            // The bytes are shown Base64-encoded so the binary signature prints as text, and the
            // output grows with the size of the signature.
            oBuffer.append(Base64Util.encode(m_bEncodeData));
        } else {
            oBuffer.append("null");
        }
        oBuffer.append("} ");

        oBuffer.append("]");

        return oBuffer.toString();
    }
}
