/*
 * Holds one XAdES time-stamp property as an ordered list of XAdESEncapsulatedTimeStamp entries, a
 * table from each entry's id to its position, the property's own id and its canonicalization
 * algorithm. It is filled in one of two ways: setXAdESTimeStampType copies every encapsulated
 * token from a parsed element in document order, while setTSToken wraps raw token bytes and puts
 * them at the front. Readers then fetch entries by position, by the id each entry reports through
 * getId, or by a scan over getEncapsulatedTimeStampId. The setters are protected, so the package
 * builds these objects and callers outside it only read them.
 */
package jp.co.lorlalin.security.xades.validate;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLCanonicalizationMethod;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLEncapsulatedTimeStamp;
import jp.co.lorlalin.xml.security.xades.schema.XAdESTimeStampType;

public class XAdESTimeStamp {

    private String m_sXAdESTimeStampId = null;

    /**
     * Maps the value of each entry's getId to its position in m_vList; lookups by id rely on these
     * positions matching the list.
     */
    private Hashtable<String, Integer> m_hRelateTable = null;

    /**
     * Entries in insertion order; XAdESTimeStampList sorts whole objects by the generation time of
     * the entry at position 0.
     */
    private LinkedList<XAdESEncapsulatedTimeStamp> m_vList = null;

    /**
     * Algorithm string of the CanonicalizationMethod child, or null when the element has none.
     */
    private String m_sC14NAlg = null;

    private static final String SXTS_WO_XTST = "XAdESTimeStampTypeが設定されていません";
    private static final String SXTS_IVD_ETS = "EncapsulatedTimeStampの取得に失敗しました";
    private static final String SXTS_IVD_C14N = "CanonicalizationMethodの取得に失敗しました";
    private static final String STST_WO_TST = "TSTokenが設定されていません";
    private static final String GXETS_WO_ID = "IDが設定されていません";
    private static final String GXETSEID_WO_ID = "XAdESEncapsulatedTimeStampIDが設定されていません";
    private static final String GETXENCAPTS_IVD_INDEX = "インデックス値が不正です";
    private static final String SXTS_LOG_IVD_ETS =
        "getEncapsulatedTimeStamp()からcatch";
    private static final String SXTS_LOG_IVD_C14N =
        "getCanonicalizationMethod()からcatch";

    protected XAdESTimeStamp() {
        m_hRelateTable =
            new Hashtable<String, Integer>();
        m_vList =
            new LinkedList<XAdESEncapsulatedTimeStamp>();
    }

    /**
     * Clears and drops both collections and the id when the object is collected, then runs the
     * inherited finalizer.
     */
    protected final void finalize() throws Throwable {

        if (m_hRelateTable!=null) {
            m_hRelateTable.clear();
            m_hRelateTable=null;
        }

        if (m_vList!=null) {
            m_vList.clear();
            m_vList=null;
        }

        m_sXAdESTimeStampId = null;

        super.finalize();
    }

    /**
     * Failures from the element are logged twice: first the original cause at WARNING, then the
     * wrapping XAdESParameterException at SEVERE. The exception is then rethrown with the cause
     * attached.
     */
    protected final void setXAdESTimeStampType(XAdESTimeStampType oTimeStampType) throws
        XAdESParameterException {

        final Logger oLogger = XAdESLogManager.getLogger();

        if (oTimeStampType==null) {
            final XAdESParameterException e =
                new XAdESParameterException(SXTS_WO_XTST );
            oLogger.log(
                Level.SEVERE,
                SXTS_WO_XTST,
                e);
            throw e;
        }

        // An empty id is stored as null, so this path never leaves an empty string in the id
        // field.
        String sXAdESTimeStampId = oTimeStampType.getId();
        if (sXAdESTimeStampId.length()==0) {
            sXAdESTimeStampId = null;
        }
        String sC14NAlg = null;

        XMLCanonicalizationMethod oMethod = null;

        try {
            oMethod = oTimeStampType.getCanonicalizationMethod();
        }
        catch (final XMLSecurityException e) {
            final XAdESParameterException ee =
                new XAdESParameterException(SXTS_IVD_C14N );
            oLogger.log(Level.WARNING, SXTS_LOG_IVD_C14N , e);
            oLogger.log(
                Level.SEVERE,
                SXTS_IVD_C14N,
                ee);
            ee.initCause(e);
            throw ee;
        }

        // A missing CanonicalizationMethod element leaves the algorithm null rather than failing.
        if (oMethod!=null) {
            sC14NAlg = oMethod.getAlgorithm();
        }

        final int nCount = oTimeStampType.getEncapsulatedTimeStampLength();

        XAdESEncapsulatedTimeStamp oXAdESEncapsulatedTimeStamp;

        // Each token is inserted at its own index i, so list order follows document order; with
        // two tokens the table ends as {id0→0, id1→1}. If two entries report the same id, the
        // later put wins and the earlier entry stays reachable only by index.
        for(int i = 0; i < nCount; i++) {

            XMLEncapsulatedTimeStamp oEncapsulatedTimeStamp = null;
            try {
                oEncapsulatedTimeStamp = oTimeStampType.getEncapsulatedTimeStamp(i);
            }
            catch (final XMLSecurityException e) {
                final XAdESParameterException ee =
                    new XAdESParameterException(SXTS_IVD_ETS );
                oLogger.log(Level.WARNING, SXTS_LOG_IVD_ETS , e);
                oLogger.log(
                    Level.SEVERE,
                    SXTS_IVD_ETS,
                    ee);
                ee.initCause(e);
                throw ee;
            }

            oXAdESEncapsulatedTimeStamp = null;
            oXAdESEncapsulatedTimeStamp = new XAdESEncapsulatedTimeStamp();

            oXAdESEncapsulatedTimeStamp.setXAdESEncapsulatedTimeStamp(oEncapsulatedTimeStamp);
            m_vList.add(i, oXAdESEncapsulatedTimeStamp);
            m_hRelateTable.put(oXAdESEncapsulatedTimeStamp.getId(), new Integer(i));
        }
        // The id and algorithm are assigned only after every token was read, so a failure partway
        // through leaves them unchanged, although entries added before the failure remain in the
        // list.
        m_sC14NAlg = sC14NAlg;

        m_sXAdESTimeStampId=sXAdESTimeStampId;
    }

    protected final void setId(String sId) {

        m_sXAdESTimeStampId=sId;
    }

    /**
     * Wraps the raw token bytes in a new entry, places it at position 0 ahead of any existing
     * entries, and maps its id to 0.
     */
    protected final void setTSToken(byte[] bTSToken) throws XAdESParameterException {

        final Logger oLogger = XAdESLogManager.getLogger();

        if (bTSToken==null) {
            final XAdESParameterException e =
                new XAdESParameterException(STST_WO_TST);
            oLogger.log(
                Level.SEVERE,
                STST_WO_TST,
                e);
            throw e;
        }

        XAdESEncapsulatedTimeStamp oXAdESEncapsulatedTimeStamp = null;
        oXAdESEncapsulatedTimeStamp = new XAdESEncapsulatedTimeStamp();
        oXAdESEncapsulatedTimeStamp.setXAdESEncapsulatedTimeStamp(bTSToken);

        m_vList.add(0, oXAdESEncapsulatedTimeStamp);
        m_hRelateTable.put(oXAdESEncapsulatedTimeStamp.getId(), 0);
    }

    /**
     * Adds the token as the one-argument form does, then replaces the property id only when sId is
     * non-empty; a null or empty sId keeps the previous id.
     */
    protected final void setTSToken(byte[] bTSToken, String sId) throws XAdESParameterException {

        final Logger oLogger = XAdESLogManager.getLogger();

        if (bTSToken==null) {
            final XAdESParameterException e =
                new XAdESParameterException(STST_WO_TST);
            oLogger.log(
                Level.SEVERE,
                STST_WO_TST,
                e);
            throw e;
        }

        setTSToken(bTSToken);

        if (sId==null) {
        }
        else {
            if (sId.length()!=0) {
                m_sXAdESTimeStampId = sId;
            }
        }
    }

    public final String getXAdESTimeStampId() {
        return m_sXAdESTimeStampId;
    }

    /**
     * Looks the id up in the table in constant time; an unknown id yields null, while a null id is
     * a parameter error.
     */
    public final XAdESEncapsulatedTimeStamp getXAdESEncapTimeStampFromId(String sId) throws
        XAdESParameterException {

        final Logger oLogger = XAdESLogManager.getLogger();

        if (sId==null) {
            final XAdESParameterException e =
                new XAdESParameterException(GXETS_WO_ID);
            oLogger.log(
                Level.SEVERE,
                GXETS_WO_ID,
                e);
            throw e;
        }

        final Integer nInteger = m_hRelateTable.get(sId);

        if (nInteger==null) {
            return null;
        }

        return m_vList.get(nInteger.intValue());
    }

    /**
     * Walks the entries in order and returns the first whose EncapsulatedTimeStamp id equals sId.
     * Entries without such an id are skipped, and null means no match.
     */
    public final XAdESEncapsulatedTimeStamp getXAdESEncapTimeStampFromXAdESEncapsulatedTimeStampId(String sId) throws
        XAdESParameterException {

        final Logger oLogger = XAdESLogManager.getLogger();

        if (sId==null) {
            final XAdESParameterException e =
                new XAdESParameterException(GXETSEID_WO_ID);
            oLogger.log(
                Level.SEVERE,
                GXETSEID_WO_ID,
                e);
            throw e;
        }

        final int nCount=m_vList.size();
        String sEncapsulatedTimeStampId = null;

        for(int i =0 ; i< nCount; i++) {
            sEncapsulatedTimeStampId =
                m_vList.get(i).getEncapsulatedTimeStampId();

            if (sEncapsulatedTimeStampId!=null) {
                if( sId.equals(sEncapsulatedTimeStampId)) {
                    return m_vList.get(i);
                }
            }
        }

        return null;
    }

    /**
     * A negative index is an error, but an index past the end returns null, so callers must check
     * the result; with two entries, index 2 gives null.
     */
    public final XAdESEncapsulatedTimeStamp getXAdESEncapTimeStamp(int nIndex) throws
        XAdESParameterException {

        final Logger oLogger = XAdESLogManager.getLogger();

        if (nIndex < 0) {
            final XAdESParameterException e =
                new XAdESParameterException (GETXENCAPTS_IVD_INDEX);
            oLogger.log(
                Level.SEVERE,
                GETXENCAPTS_IVD_INDEX ,
                e);
            throw e;
        }

        if (nIndex >= m_vList.size()) {
            return null;
        }

        return m_vList.get(nIndex);
    }

    public final int countXAdESEncapTimeStamp() {

        return m_vList.size();
    }

    public final String getCanonicalizationMethod() {

        return m_sC14NAlg;
    }

    /**
     * Debug text listing the id, the id table and each entry as the list renders it.
     */
    public final String toString() {

        final StringBuffer buffer = new StringBuffer();

        buffer.append("[XAdESTimeStamp:");
        buffer.append(" m_sXAdESTimeStampId: ");
        buffer.append(m_sXAdESTimeStampId);
        buffer.append("\n");
        buffer.append(" m_hRelateTable: ");
        buffer.append(m_hRelateTable);
        buffer.append("\n");
        buffer.append(" m_vList: ");
        buffer.append(m_vList);
        buffer.append("]");
        buffer.append("\n");

        return buffer.toString();
    }

}
