/*
 * Keeps the XAdES time-stamp properties of a signature as XAdESTimeStamp objects, sorted by the
 * generation time of each one's first encapsulated token, plus a table from property id to list
 * position. addTSToken builds an entry from raw token bytes and addXAdESTimeStamp builds one from
 * a parsed element. Both insert before the first entry generated strictly later, shift table
 * positions at or past that point, and otherwise append. Readers fetch entries by position or by
 * id through the two getXAdESTimeStamp overloads.
 */
package jp.co.lorlalin.security.xades.validate;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESTimeStampType;

public class XAdESTimeStampList {

    /**
     * Property id to position in m_vList; it must be shifted on every insertion in the middle so
     * each id keeps pointing at the same object.
     */
    private Hashtable<String, Integer> m_hRelateTable = null;

    /**
     * Kept in ascending order of the generation time of each object's encapsulated token at
     * position 0.
     */
    private LinkedList<XAdESTimeStamp> m_vList = null;

    private static final String ATT_WO_TSTOKEN="TSTokenが設定されていません";
    private static final String AXTS_WO_XTST="XAdESTimeStampTypeが設定されていません";

    private static final String AXTS_IVD_ETS_VALUE =
        "EncapsulatedTimeStampのValueの取得に失敗しました";

    private static final String GXTS_IVD_INDEX = "インデックス値が不正です";
    private static final String GXTS_WO_ID = "IDが設定されていません";

    private static final String AXTS_LOG_IVD_ETS_VALUE =
        "getEncapsulatedTimeStamp()からcatch";

    public XAdESTimeStampList() {

        m_hRelateTable = new Hashtable<String, Integer>();
        m_vList = new LinkedList<XAdESTimeStamp>();
    }

    protected final void finalize() throws Throwable {

        if (m_hRelateTable!=null) {
            m_hRelateTable.clear();
            m_hRelateTable=null;
        }

        if (m_vList!=null) {
            m_vList.clear();
            m_vList=null;
        }

        super.finalize();
    }

    /**
     * Entries added this way get no id in the table, so they are reachable only by position.
     */
    public final void addTSToken(byte[] bTST) throws XAdESParameterException {

        final Logger oLogger = XAdESLogManager.getLogger();

        if (bTST==null) {
            final XAdESParameterException e =
                new XAdESParameterException(ATT_WO_TSTOKEN);
            oLogger.log(
                Level.SEVERE,
                ATT_WO_TSTOKEN,
                e);
            throw e;
        }

        int i = 0;
        final int nCount;
        Calendar dGenTime = XAdESEncapsulatedTimeStamp.getGenTimeForTimeStamp(bTST);
        XAdESTimeStamp oTimeStamp = null;
        XAdESTimeStamp oXAdESTimeStamp = null;

        nCount = countXAdESTimeStamp();

        // keep the list ordered by generation time
        for(i = 0; i < nCount; i++) {

            oTimeStamp = getXAdESTimeStamp(i);
            // Because after() is strict, a new token goes behind entries with an equal time. With
            // times 10, 20, 30 and a new 20, indexes 0 and 1 fail the test, index 2 passes, and
            // the new entry lands at 2.
            if (oTimeStamp.getXAdESEncapTimeStamp(0).getGenTime().after(
                dGenTime)) {

                oXAdESTimeStamp = new XAdESTimeStamp();
                oXAdESTimeStamp.setTSToken(bTST);
                // entries at or after the insertion point move down by one
                for (Map.Entry<String, Integer> oEntry : m_hRelateTable.entrySet()) {
                    // With ids mapped as {a→0, b→1} and an insertion at 1, b becomes 2 and a stays
                    // 0.
                    if (oEntry.getValue() >= i) {
                        oEntry.setValue(oEntry.getValue() + 1);
                    }
                }
                m_vList.add(i, oXAdESTimeStamp);

                break;
            }
        }

        // i equals nCount only when the loop finished without a break, which includes an empty
        // list, so the new token is the latest and goes last.
        if (i==nCount) {
            oXAdESTimeStamp=new XAdESTimeStamp();
            oXAdESTimeStamp.setTSToken(bTST);
            m_vList.addLast(oXAdESTimeStamp);
        }
    }

    /**
     * Only the first encapsulated token decides the sort position; setXAdESTimeStampType still
     * loads every token in the element.
     */
    public final void addXAdESTimeStamp(XAdESTimeStampType oXAdESTimeStampType) throws
        XAdESParameterException {

        final Logger oLogger = XAdESLogManager.getLogger();

        if (oXAdESTimeStampType==null) {
            final XAdESParameterException e =
                new XAdESParameterException(AXTS_WO_XTST);
            oLogger.log(
                Level.SEVERE,
                AXTS_WO_XTST,
                e);
            throw e;
        }

        byte[] bEncapsulatedTimeStampBase64 = null;
        int i;
        final int nCount;
        Calendar dGenTime;
        String sId = null;
        XAdESTimeStamp oTimeStamp = null;
        XAdESTimeStamp oXAdESTimeStamp = null;

        try {
            // Failures are logged at WARNING with the original cause and at SEVERE with the
            // wrapper, then rethrown with the cause attached.
            bEncapsulatedTimeStampBase64 =
                oXAdESTimeStampType.getEncapsulatedTimeStamp(0).getBase64();
        }
        catch (final XMLSecurityException e) {
            final XAdESParameterException ee =
                new XAdESParameterException(AXTS_IVD_ETS_VALUE );
            oLogger.log(Level.WARNING, AXTS_LOG_IVD_ETS_VALUE , e);
            oLogger.log(
                Level.SEVERE,
                AXTS_IVD_ETS_VALUE,
                ee);
            ee.initCause(e);
            throw ee;
        }

        dGenTime = XAdESEncapsulatedTimeStamp.getGenTimeForTimeStamp(bEncapsulatedTimeStampBase64);
        i = 0;
        nCount = countXAdESTimeStamp();
        // keep the list ordered by generation time
        for(i = 0; i < nCount; i++) {

            oTimeStamp = getXAdESTimeStamp(i);

            if (oTimeStamp.getXAdESEncapTimeStamp(0).getGenTime().after(
                dGenTime)) {

                oXAdESTimeStamp = new XAdESTimeStamp();
                oXAdESTimeStamp.setXAdESTimeStampType(oXAdESTimeStampType);
                // entries at or after the insertion point move down by one
                for (Map.Entry<String, Integer> oEntry : m_hRelateTable.entrySet()) {
                    if (oEntry.getValue() >= i) {
                        oEntry.setValue(oEntry.getValue() + 1);
                    }
                }
                m_vList.add(i, oXAdESTimeStamp);

                // The id is registered at i after the shift, so the shift does not move it; a null
                // or empty id leaves the entry reachable only by index.
                sId = oXAdESTimeStamp.getXAdESTimeStampId();

                if (sId!=null) {
                    if (sId.length()!=0) {
                        m_hRelateTable.put(sId, new Integer(i));
                    }
                }
                break;
            }
        }

        // An appended entry maps to nCount, the index that addLast has just filled.
        if (i==nCount) {
            oXAdESTimeStamp = new XAdESTimeStamp();
            oXAdESTimeStamp.setXAdESTimeStampType(oXAdESTimeStampType);
            m_vList.addLast(oXAdESTimeStamp);
            sId = oXAdESTimeStamp.getXAdESTimeStampId();

            if (sId!=null) {
                if (sId.length()!=0) {
                    m_hRelateTable.put(sId, new Integer(nCount));
                }
            }
        }
    }

    public final int countXAdESTimeStamp() {

        return m_vList.size();
    }

    /**
     * A negative index throws, while an index past the end returns null.
     */
    public final XAdESTimeStamp getXAdESTimeStamp(int nIndex) throws XAdESParameterException {

        final Logger oLogger = XAdESLogManager.getLogger();

        if (nIndex<0) {
            final XAdESParameterException e =
                new XAdESParameterException(GXTS_IVD_INDEX );
            oLogger.log(
                Level.SEVERE,
                GXTS_IVD_INDEX ,
                e);
            throw e;
        }

        if (nIndex>=m_vList.size()) {
            return null;
        }

        return m_vList.get(nIndex);
    }

    /**
     * Resolves the id through the table and then by position, returning the object now stored at
     * the mapped index.
     */
    public final XAdESTimeStamp getXAdESTimeStamp(String sId) throws XAdESParameterException {

        final Logger oLogger = XAdESLogManager.getLogger();

        if (sId==null) {
            final XAdESParameterException e =
                new XAdESParameterException(GXTS_WO_ID );
            oLogger.log(
                Level.SEVERE,
                GXTS_WO_ID ,
                e);
            throw e;
        }

        final Integer nInteger = m_hRelateTable.get(sId);

        if (nInteger==null) {
            return null;
        }

        return getXAdESTimeStamp(nInteger.intValue());
    }

    /**
     * Debug text listing the id table and each entry as the list renders it.
     */
    public final String toString() {

        final StringBuffer buffer = new StringBuffer();

        buffer.append("[XAdESTimeStampList:");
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
