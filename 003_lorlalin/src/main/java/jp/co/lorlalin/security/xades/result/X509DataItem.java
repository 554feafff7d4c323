/*
 * Pairs an X509Data object with an IncludingEECertChain flag, both fixed in the constructor
 * because the setters are private. Equality and hash code depend on the X509Data object alone, so
 * items holding equal data but different flags count as the same, which matters when items sit in
 * a set or serve as map keys. A null X509Data is rejected at construction with a logged
 * XAdESParameterException, so every item built has data.
 */
package jp.co.lorlalin.security.xades.result;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;

/**
 *
 *        The class is Definition of X509Data structure.
 *
 */
class X509DataItem {

    // Error messages
    private static final String ERR_MSG_001 = "パラメータにnullが設定されました。";

    // shared field
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    // Log messages
    private static final String LOG_MSG_SEVERE_001 = "データの設定に失敗しました。";

    /**
     * X509Data
     */
    private boolean m_fIncludingEECertChain = false;
    /**
     * Never null once construction succeeds, because setX509Data rejects null; equals and hashCode
     * call methods on it without a check.
     */
    private Object m_oX509Data = null;

    /**
     * Constructor
     *
     * @param oX509Data object data of X509Data
     * @param fIncludingEECertChain     include publickey certificate flag of authentication object
     * @throws jp.co.lorlalin.security.xades.XAdESParameterException
     *         Parameter exception
     */
    X509DataItem(Object oX509Data, boolean fIncludingEECertChain)
            throws XAdESParameterException {
        // The data is set first, so a null argument fails construction before the flag is touched.
        setX509Data(oX509Data);
        setIncludingEECertChain(fIncludingEECertChain);
    }

    /**
     * Override equals method of the object
     *
     * @param obj candidate to compare object
     * @return compare result of objects
     */
    @Override
    public boolean equals(Object obj) {

        // Matching goes by class name ignoring case, so only an object whose class name matches
        // X509DataItem's can be equal; null or another type gives false.
        if (obj == null
                || !obj.getClass().getName().equalsIgnoreCase(X509DataItem.class.getName())
                || ((X509DataItem) obj).getX509Data() == null) {
            return false;
        }

        // The flag is left out of the comparison: two items built from the same data object, one
        // with true and one with false, are equal.
        return this.m_oX509Data.equals(((X509DataItem) obj).getX509Data());
    }

    /**
     * X509Data acquisition
     *
     * @return X509Data
     */
    Object getX509Data() {
        return this.m_oX509Data;
    }

    /**
     * Override hashcode method of the object
     *
     * @return hashcode value
     */
    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal items always give the same hash code.
        return this.m_oX509Data.hashCode();
    }

    /**
     * include publickey certificate flag of authentication object is acquired
     *
     * @return include publickey certificate flag of authentication object
     */
    boolean isIncludingEECertChain() {
        return this.m_fIncludingEECertChain;
    }

    /**
     * Set include publickey certificate flag about completion object
     *
     * @param includingEECertChain include publickey certificate flag about completion object
     */
    private void setIncludingEECertChain(boolean includingEECertChain) {
        this.m_fIncludingEECertChain = includingEECertChain;
    }

    /**
     * Set X509Data .
     *
     * @param oX509Data X509Data
     * @throws jp.co.lorlalin.security.xades.XAdESParameterException
     *         Parameter exception
     */
    private void setX509Data(Object oX509Data)
            throws XAdESParameterException {
        if (null == oX509Data) {
            XAdESParameterException oXPE = new XAdESParameterException(ERR_MSG_001);
            Logger oLog = XAdESLogManager.getLogger();
            oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, oXPE);
            throw oXPE;
        }
        // Reached only with a non-null value; the null path above logs at SEVERE and throws,
        // leaving the field unset.
        this.m_oX509Data = oX509Data;
    }

    /**
     * Override String value of the object
     *
     * @return value of X509Data Structures
     */
    @Override
    public String toString() {

        StringBuilder oBuffer = new StringBuilder();
        oBuffer.append("[X509DataItem:");
        oBuffer.append(LINE_SEPARATOR);

        oBuffer.append("IncludingEECertChain: ");
        oBuffer.append(this.m_fIncludingEECertChain);
        oBuffer.append(" ");
        oBuffer.append(LINE_SEPARATOR);

        oBuffer.append("X509Data: ");
        oBuffer.append(LINE_SEPARATOR);
        // The data appears through its own toString, after the flag line, with lines split by the
        // platform separator read once into LINE_SEPARATOR.
        oBuffer.append(this.m_oX509Data);
        oBuffer.append(LINE_SEPARATOR);

        oBuffer.append("]");

        return oBuffer.toString();
    }
}
