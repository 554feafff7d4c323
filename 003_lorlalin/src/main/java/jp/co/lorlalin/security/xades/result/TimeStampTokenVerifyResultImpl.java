/*
 * Holds the outcome of verifying one time-stamp token. It adds the token's ids, generation,
 * generation time, TSTInfo, validation date, unique key and the raw bytes of a failed token to the
 * result, reason, certificates and CRLs inherited from the tslib VerifyResult. Each setter checks
 * its argument; on bad input it logs the XAdESParameterException at SEVERE through
 * XAdESLogManager, then throws it and leaves the field unchanged. Token bytes are copied on the
 * way in and out through copyByteArray, while Calendar and TSTInfo objects are kept by reference.
 * toString renders every field for logging.
 */
package jp.co.lorlalin.security.xades.result;

import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.TSTInfo;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.LogDateFormat;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.xml.utils.codec.Base64;

public final class TimeStampTokenVerifyResultImpl
        extends jp.co.melco.tslib.VerifyResult
        implements TimeStampTokenVerifyResult {
    /**
     * Lower bound for the generation; the test is strictly less than, so 0 itself is accepted.
     */
    private static final int COMPARE_GENERATION_ZERO = 0;
    /**
     * Also used for the byte length of the failure token, so an empty array is rejected just like
     * an empty string.
     */
    private static final int COMPARE_STRING_LENGTH_ZERO = 0;

    private static final String ERR_MSG_001 = "パラメータにnull又は空値が設定されました。";
    private static final String ERR_MSG_002 = "パラメータに負数が設定されました。";
    /**
     * Shared by setGenTime and setTSTInfo.
     */
    private static final String ERR_MSG_003 = "パラメータにnullが設定されました。";
    private static final String ERR_MSG_004 = "パラメータにnull又は空値が設定されました。";
    private static final String ERR_MSG_005 = "パラメータにnull又は空値が設定されました。";
    private static final String ERR_MSG_006 = "パラメータにnullが設定されました。";
    private static final String ERR_MSG_007 = "パラメータにnull又は空値が設定されました。";

    /**
     * One log text for every setter's failure path; the specific reason is carried in the
     * exception's own message.
     */
    private static final String LOG_MSG_SEVERE_001 = "データの設定に失敗しました。";

    private static final long serialVersionUID = 6732173163670617847L;

    /**
     * Private copy of the failed token; callers never get a reference to it, because both the
     * setter and the getter copy.
     */
    private byte[] m_bFailureTS = null;
    /**
     * Starts at 0, which is also the smallest value setGeneration accepts, so an unset generation
     * cannot be told apart from an explicit 0.
     */
    private int m_nGeneration = 0;
    /**
     * These fields stay null until their setters run, and once set they cannot go back to null
     * because every setter rejects null.
     */
    private Calendar m_oGenTime = null;
    private TSTInfo m_oTSTInfo = null;
    private Calendar m_oValidationDate = null;
    private String m_sEncapsulatedTimeStampId = null;
    private String m_sUniqueKey = null;
    private String m_sXAdESTimeStampId = null;

    /**
     * The superclass receives the result code; all fields declared here keep their defaults.
     */
    public TimeStampTokenVerifyResultImpl(int nResult) {
        super(nResult);
    }

    public TimeStampTokenVerifyResultImpl(int nResult, int nReason) {
        super(nResult, nReason);
    }

    /**
     * Forwards to the superclass unchanged, so certificate and CRL storage is entirely inherited.
     */
    @Override
    public void addCertificate(Certificate oCert) {
        super.addCertificate(oCert);
    }

    @Override
    public void addCRL(CRL oCRL) {
        super.addCRL(oCRL);
    }

    public String getEncapsulatedTimeStampId() {
        return m_sEncapsulatedTimeStampId;
    }

    /**
     * Returns a fresh copy on each call, or null if no token was set; changing the returned array
     * does not touch the stored bytes.
     */
    public byte[] getFailureTimeStampToken() {
        return copyByteArray(m_bFailureTS);
    }

    public int getGeneration() {
        return m_nGeneration;
    }

    /**
     * Returns the stored Calendar itself, so changes a caller makes to it show up in this result.
     */
    public Calendar getGenTime() {
        return m_oGenTime;
    }

    public TSTInfo getTSTInfo() {
        return m_oTSTInfo;
    }

    public String getUniqueKey() {
        return m_sUniqueKey;
    }

    public Calendar getValidationDate() {
        return m_oValidationDate;
    }

    public String getXAdESTimeStampId() {
        return m_sXAdESTimeStampId;
    }

    public void setEncapsulatedTimeStampId(String sId) throws XAdESParameterException {
        // Null is tested first, so length() is never called on a null reference.
        if ((sId == null) || (sId.length() == COMPARE_STRING_LENGTH_ZERO)) {
            XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_001);

            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);

            throw xpe;
        }

        m_sEncapsulatedTimeStampId = sId;
    }

    public void setFailureTimeStampToken(byte[] bFailureTS) throws XAdESParameterException {
        if ((bFailureTS == null) || (bFailureTS.length == COMPARE_STRING_LENGTH_ZERO)) {
            XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_004);

            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);

            throw xpe;
        }

        // Copied so that later changes to the caller's array cannot alter the stored token.
        m_bFailureTS = copyByteArray(bFailureTS);
    }

    public void setGeneration(int nGeneration) throws XAdESParameterException {
        // For example, -1 is rejected, while 0 and 5 are stored.
        if (nGeneration < COMPARE_GENERATION_ZERO) {
            XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_002);

            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);

            throw xpe;
        }

        m_nGeneration = nGeneration;
    }

    public void setGenTime(Calendar oGenTime) throws XAdESParameterException {
        if (oGenTime == null) {
            XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_003);

            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);

            throw xpe;
        }

        // Stored by reference, not copied.
        m_oGenTime = oGenTime;
    }

    @Override
    public void setReason(int nReason) {
        super.setReason(nReason);
    }

    @Override
    public void setResult(int nResult) {
        super.setResult(nResult);
    }

    public void setTSTInfo(TSTInfo oTSTInfo) throws XAdESParameterException {
        if (oTSTInfo == null) {
            XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_003);

            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);

            throw xpe;
        }

        m_oTSTInfo = oTSTInfo;
    }

    public void setUniqueKey(String sUniqueKey) throws XAdESParameterException {
        if ((sUniqueKey == null) || (sUniqueKey.length() == COMPARE_STRING_LENGTH_ZERO)) {
            XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_005);

            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);

            throw xpe;
        }

        m_sUniqueKey = sUniqueKey;
    }

    public void setValidationDate(Calendar oValidationDate) throws XAdESParameterException {
        if (oValidationDate == null) {
            XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_006);

            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);

            throw xpe;
        }

        m_oValidationDate = oValidationDate;
    }

    public void setXAdESTimeStampId(String sId) throws XAdESParameterException {
        if ((sId == null) || (sId.length() == COMPARE_STRING_LENGTH_ZERO)) {
            XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_007);

            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);

            throw xpe;
        }

        m_sXAdESTimeStampId = sId;
    }

    @Override
    public String toString() {
        // Output looks like "[TimeStampTokenVerifyResultImpl:<super> XAdESTimeStampId: ...
        // FailureTS: {<base64>} ]"; fields that were never set print as "null".
        StringBuilder oBuffer = new StringBuilder();

        oBuffer.append("[TimeStampTokenVerifyResultImpl:");
        oBuffer.append(super.toString());

        oBuffer.append(" XAdESTimeStampId: ");
        oBuffer.append(m_sXAdESTimeStampId);

        oBuffer.append(" EncapsulatedTimeStampId: ");
        oBuffer.append(m_sEncapsulatedTimeStampId);

        oBuffer.append(" Generation: ");
        oBuffer.append(m_nGeneration);

        oBuffer.append(" GenTime: [");
        // How dates are formatted, including an unset null one, is left to LogDateFormat.
        oBuffer.append(LogDateFormat.getDateString(m_oGenTime));
        oBuffer.append("]");

        oBuffer.append(" ValidationDate: [");
        oBuffer.append(LogDateFormat.getDateString(m_oValidationDate));
        oBuffer.append("]");

        oBuffer.append(" UniqueKey: ");
        oBuffer.append(m_sUniqueKey);

        oBuffer.append(" FailureTS: {");
        // A missing token is written as the text null rather than passed to Base64.encode.
        if (m_bFailureTS != null) {
            oBuffer.append(Base64.encode(m_bFailureTS));
        } else {
            oBuffer.append("null");
        }
        oBuffer.append("} ");

        oBuffer.append("]");

        return oBuffer.toString();
    }

    /**
     * Returns null for null input, otherwise a new array of the same length; a 3-byte input
     * allocates 3 bytes and copies indexes 0 to 2.
     */
    private byte[] copyByteArray(byte[] bFrom) {
        byte[] bTo = null;

        if (bFrom != null) {
            int len = bFrom.length;
            bTo = new byte[len];
            System.arraycopy(bFrom, 0, bTo, 0, len);
        }

        return bTo;
    }
}
