/*
 * Cached result of a certificate version check. The parent result class holds the success flag and
 * exception, and this class adds a non-negative version number read back through getVersion.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * Validation result value of CertificateVersionChecker
 */
public class CertPathCacheCertificateVersionCheckerValue extends CertPathCacheValidateResultBasicValue {
    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");
    private static final String CLASS_NAME = "CertPathCacheCertificateVersionCheckerValue";
    
    /** Certificate version */
    private int fVersion = 0;

    /**
     * Constructer
     * 
     * @param inSuccess validation result
     * @param inException Exception object if error occured
     * @param inVersion Certificate version
     * @exception IllegalArgumentException In case of parameter Certificate version is illegal
     */
    public CertPathCacheCertificateVersionCheckerValue(boolean inSuccess, Exception inException, int inVersion) {
        // The parent stores the flag and exception first, and the version is checked only
        // afterwards, so a negative version still makes construction fail.
        super(inSuccess, inException);

        final String method = "CertPathCacheCertificateVersionCheckerValue(boolean, Exception, int)";
        fLogger.entering(CLASS_NAME, method, new Object[] { new Boolean(inSuccess), inException, new Integer(inVersion) });

        // Zero is allowed; only negative versions are refused.
        if (inVersion < 0) {
            IllegalArgumentException exp = new IllegalArgumentException("Illegal int(param:inVersion)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        fVersion = inVersion;

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Get the certificate version
     * 
     * @return certificate version
     */
    public int getVersion() {
        final String method = "getVersion()";
        fLogger.entering(CLASS_NAME, method);

        int version = fVersion;
        
        fLogger.exiting(CLASS_NAME, method, new Integer(version));
        return version;
    }
}
