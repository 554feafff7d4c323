/*
 * Offers a no-argument constructor and a static setter that each only log entry and exit through
 * one class-wide logger; the class keeps no other fields.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

public class PKIXCertPathCacheProperties {
    
    // static members
    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");
    private static final String CLASS_NAME = "PKIXCertPathCacheProperties";
    
    // constructors    
    public PKIXCertPathCacheProperties() {
        String method = "PKIXCertPathCacheProperties()";
        fLogger.entering(CLASS_NAME, method);
        fLogger.exiting(CLASS_NAME, method);
    }
    
    /**
     * Logs the given flag as an argument; nothing in this class stores or reads it.
     */
    public static void setAllCacheEnabled(boolean inVal) {
        String method = "setAllCacheEnabled(boolean)";
        fLogger.entering(CLASS_NAME, method, Boolean.valueOf(inVal));
        fLogger.exiting(CLASS_NAME, method);
    }
}
