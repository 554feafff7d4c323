/*
 * Collects the outcome of verifying one XAdES signature: the main signature result, a list of
 * top-level counter-signature results (each may hold child counter-signatures), and the signed
 * contents taken from an XAdESSignature. findResultArrayByStatus checks the main result first and
 * then walks each counter-signature tree depth-first, gathering every entry whose status equals
 * the requested one. countResultArrayByStatus counts the result of that same search. Contents are
 * loaded only by setXAdESSignature, so getContents and countContents report nothing until it has
 * run. Rejected arguments are logged through XAdESLogManager before the exception is thrown.
 */
package jp.co.lorlalin.security.xades.result;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESGetContentsException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.validate.XAdESSignature;
import jp.co.lorlalin.xml.security.sig.algorithm.XMLContents;

public final class VerifyResultImpl
        extends AbstractResultImpl
        implements VerifyResult {
    private static final String ERR_MSG_001 = "パラメータにnullが設定されました。";
    /**
     * ERR_MSG_002 is for a bad counter-signature index, and ERR_MSG_003 for a status outside 0 to
     * 3.
     */
    private static final String ERR_MSG_002 = "パラメータが範囲外です。";
    private static final String ERR_MSG_003 = "パラメータが範囲外です。";
    private static final String ERR_MSG_004 = "パラメータにnullが設定されました。";
    private static final String ERR_MSG_005 = "署名対象コンテンツの取得に失敗しました。";

    /**
     * Also logged when findResultArrayByStatus rejects a status, even though nothing is being set
     * there.
     */
    private static final String LOG_MSG_SEVERE_001 = "データの設定に失敗しました。";
    private static final String LOG_MSG_SEVERE_002 = "データの取得に失敗しました。";

    private static final long serialVersionUID = 6126853369139969122L;

    /**
     * Created empty in the constructor and only appended to, so it is never null and keeps
     * insertion order; it holds only top-level entries, with children stored inside each entry.
     */
    private ArrayList<CounterSignatureVerifyResult> m_aCounterSignatureVerifyResult = null;
    /**
     * Null when contents were never loaded or the signature had none, so null means "no contents"
     * rather than an error.
     */
    private ArrayList<XMLContents> m_aContents = null;
    private SignatureVerifyResult m_oSignatureVerifyResult = null;

    public VerifyResultImpl() {
        m_aCounterSignatureVerifyResult = new ArrayList<>();
    }

    /**
     * Duplicates are not checked; the same result added twice is counted and found twice.
     */
    public void addCounterSignatureVerifyResult(CounterSignatureVerifyResult oResult)
            throws XAdESParameterException {
        if (oResult == null) {
            XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_001);

            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);

            throw xpe;
        }

        m_aCounterSignatureVerifyResult.add(oResult);
    }

    public int countContents() {
        int nContents = 0;

        if (m_aContents != null) {
            nContents = m_aContents.size();
        }

        return nContents;
    }

    public int countCounterSignatureVerifyResult() {
        return m_aCounterSignatureVerifyResult.size();
    }

    /**
     * Example: if the main result and one child counter-signature both have status 2, the search
     * returns two entries and this method returns 2; when nothing matches, the search returns
     * null, which becomes 0.
     */
    public int countResultArrayByStatus(int nStatus)
            throws XAdESParameterException {
        int nResultCount = 0;

        SignatureVerifyResult[] oStatusResult = findResultArrayByStatus(nStatus);
        if (oStatusResult != null) {
            nResultCount = oStatusResult.length;
        }

        return nResultCount;
    }

    /**
     * Results come out with the main signature first, then each counter-signature followed by its
     * descendants; no match gives null rather than an empty array.
     */
    public SignatureVerifyResult[] findResultArrayByStatus(int nStatus)
            throws XAdESParameterException {
        ArrayList<SignatureVerifyResult> aResult = null;
        SignatureVerifyResult[] oStatusResult = null;

        // only status values 0 to 3 are accepted
        if ((nStatus != SignatureVerifyResult.STATUS_SUCCESS)
                && (nStatus != SignatureVerifyResult.STATUS_SUCCESS_WITH_MODS)
                && (nStatus != SignatureVerifyResult.STATUS_WARNING)
                && (nStatus != SignatureVerifyResult.STATUS_FAILURE)) {
            // Any other status, such as 4 or -1, is rejected before any search takes place.
            XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_003);

            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);

            throw xpe;
        }

        // Running the main-signature check first puts the main result at index 0 whenever it
        // matches.
        aResult = new ArrayList<>();
        selectSignatureVerifyResult(nStatus, aResult);
        selectCounterSignatureVerifyResult(nStatus, aResult);

        if (aResult.size() == 0) {
            return null;
        }

        oStatusResult = new SignatureVerifyResult[aResult.size()];
        return aResult.toArray(oStatusResult);
    }

    /**
     * An index equal to or beyond the count returns null; for example, index 3 with three contents
     * gives null.
     */
    public XMLContents getContents(int nNum) {
        XMLContents oContents = null;

        if ((m_aContents != null) && (nNum < m_aContents.size())) {
            oContents = m_aContents.get(nNum);
        }

        return oContents;
    }

    /**
     * Unlike getContents, an index that ArrayList rejects raises an XAdESParameterException whose
     * cause is the original IndexOutOfBoundsException.
     */
    public CounterSignatureVerifyResult getCounterSignatureVerifyResult(int nNum)
            throws XAdESParameterException {
        CounterSignatureVerifyResult oResult = null;

        try {
            oResult = m_aCounterSignatureVerifyResult.get(nNum);
            return oResult;
        } catch (IndexOutOfBoundsException iobe) {
            XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_002);
            xpe.initCause(iobe);

            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_002, xpe);

            throw xpe;
        }
    }

    public SignatureVerifyResult getSignatureVerifyResult() {
        return m_oSignatureVerifyResult;
    }

    public void setSignatureVerifyResult(SignatureVerifyResult oResult)
            throws XAdESParameterException {
        if (oResult == null) {
            XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_001);

            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);

            throw xpe;
        }

        m_oSignatureVerifyResult = oResult;
    }

    /**
     * Replaces any earlier list with a new list of references to each content, taken in index
     * order; a count of 0 sets the list to null.
     */
    public void setXAdESSignature(XAdESSignature oXAdESSignature)
            throws XAdESParameterException, XAdESGetContentsException {
        if (oXAdESSignature == null) {
            XAdESParameterException xpe = new XAdESParameterException(ERR_MSG_001);

            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, xpe);

            throw xpe;
        }

        try {
            int nContentCnt = oXAdESSignature.countContent();
            if (nContentCnt > 0) {
                m_aContents = new ArrayList<>();
                for (int i = 0; i < nContentCnt; i++) {
                    m_aContents.add(oXAdESSignature.getContent(i));
                }
            } else {
                m_aContents = null;
            }
        } catch (Exception e) {
            XAdESGetContentsException ee = new XAdESGetContentsException(ERR_MSG_005);

            Logger oLog = XAdESLogManager.getLogger();
            ee.initCause(e);
            oLog.log(Level.WARNING, ERR_MSG_005, e);
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_002, ee);

            throw ee;
        }
    }

    /**
     * Contents are not included; the counter-signature list prints through ArrayList.toString,
     * which calls each element's toString.
     */
    @Override
    public String toString() {
        StringBuilder oBuffer = new StringBuilder();

        oBuffer.append("[VerifyResultImpl:");
        oBuffer.append(super.toString());

        oBuffer.append(" SignatureVerifyResult: ");
        oBuffer.append(m_oSignatureVerifyResult);

        oBuffer.append(" CounterSignatureVerifyResult: ");
        oBuffer.append(m_aCounterSignatureVerifyResult);

        oBuffer.append("]");

        return oBuffer.toString();
    }

    /**
     * Visits the top-level counter-signatures in list order and hands each one to the recursive
     * overload.
     */
    private void selectCounterSignatureVerifyResult(int nStatus, ArrayList<SignatureVerifyResult> aResult)
            throws XAdESParameterException {
        if (m_aCounterSignatureVerifyResult != null) {
            CounterSignatureVerifyResult oCSVRes = null;

            int nCSVResCount = m_aCounterSignatureVerifyResult.size();
            for (int nCnt = 0; nCnt < nCSVResCount; nCnt++) {
                oCSVRes = m_aCounterSignatureVerifyResult.get(nCnt);
                selectCounterSignatureVerifyResult(nStatus, aResult, oCSVRes);
            }
        }
    }

    /**
     * Pre-order recursion: a node is tested before its children, so a matching parent comes before
     * its matching descendants, and the recursion depth equals the counter-signature nesting
     * depth.
     */
    private void selectCounterSignatureVerifyResult(
            int nStatus,
            ArrayList<SignatureVerifyResult> aResult,
            CounterSignatureVerifyResult oCSVResult)
            throws XAdESParameterException {
        if (oCSVResult.getStatus() == nStatus) {
            aResult.add(oCSVResult);
        }

        int nChildCSCount = oCSVResult.countChildCounterSignatureVerifyResult();
        CounterSignatureVerifyResult oChildCSResult = null;

        for (int i = 0; i < nChildCSCount; i++) {
            oChildCSResult = oCSVResult.getChildCounterSignatureVerifyResult(i);
            selectCounterSignatureVerifyResult(nStatus, aResult, oChildCSResult);
        }
    }

    /**
     * Skipped when no main result has been set.
     */
    private void selectSignatureVerifyResult(int nStatus, ArrayList<SignatureVerifyResult> aResult) {
        if ((m_oSignatureVerifyResult != null) && (m_oSignatureVerifyResult.getStatus() == nStatus)) {
            aResult.add(m_oSignatureVerifyResult);
        }
    }
}
