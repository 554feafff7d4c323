/*
 * Holds one non-negative path length as the cached result of a basic-constraints check, read back
 * through getPathLength. It implements CertPathCacheValue directly, so this number is all it
 * holds.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * Validation result value of BasicConstraintsChecker
 */
public class CertPathCacheBasicConstraintsCheckerValue implements CertPathCacheValue {
    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");
    private static final String CLASS_NAME = "CertPathCacheBasicConstraintsCheckerValue";
    
    /** PathLenght value in CA cartificate to authenticate certification path */
    private int fPathLength = 0;

    /**
     * Constructer
     * 
     * @param inPathLength PathLength
     * @exception IllegalArgumentException In case of PathLength is illegal
     */ 
    public CertPathCacheBasicConstraintsCheckerValue(int inPathLength) {        
        final String method = "CertPathCacheBasicConstraintsCheckerValue(int)";
        fLogger.entering(CLASS_NAME, method, new Integer(inPathLength));

        // Only negative values are refused; zero is accepted and stored.
        if (inPathLength < 0) {
            IllegalArgumentException exp = new IllegalArgumentException("Illegal int(param:inPathLength)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        fPathLength = inPathLength;

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Get PathLength value in CA cartificate to authenticate certification path.
     * 
     * @return PathLength value
     */
    public int getPathLength() {
        final String method = "getPathLength()";
        fLogger.entering(CLASS_NAME, method);
        
        int pathLength = fPathLength;

        fLogger.exiting(CLASS_NAME, method, new Integer(pathLength));
        return pathLength;
    }

}
