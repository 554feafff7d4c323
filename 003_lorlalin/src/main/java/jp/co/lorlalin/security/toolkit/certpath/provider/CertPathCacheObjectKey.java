/*
 * Base cache key that wraps a single non-null object and matches another key only when both wrap
 * the identical object reference. The certificate key classes build on it: they tighten the type
 * check in equals and cast the result of getObject.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * Cache key of object
 * The cache key of this class is the base of the cache key
 * of object of all kinds. Matching is confirmed in the matching of
 * two internal objects(exactly matching).
 */
public class CertPathCacheObjectKey implements CertPathCacheKey {
    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");
    private static final String CLASS_NAME = "CertPathCacheObjectKey";
    
    /** object */
    private Object fObject;
    
    /**
     * Constructor
     * 
     * @param inObject cache key object
     * @exception NullPointerException In case of parameter cache key object is null
     */
    public CertPathCacheObjectKey(Object inObject) {
        final String method = "CertPathCacheObjectKey(Object)";
        fLogger.entering(CLASS_NAME, method, inObject);

        // Null is refused, so every key holds an object and the identity test never compares two
        // nulls.
        if (inObject == null) {
            NullPointerException exp = new NullPointerException("Null Object(param:inObject)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        fObject = inObject;

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Compare CertPathCacheObjectKey objects to see if they totally can match internally holding object.
     * 
     * @param inKey CertPathCacheKey object
     * @return boolean is value True if both CertPathCacheKey match
     *                 is value False if both CertPathCacheKey don't match
     * @exception NullPointerException In case of parameter CertPathCacheKey object is null
     * @exception IllegalArgumentException In case of parameter CertPathCacheKey object doesn't CertPathCacheObjectKey
     */ 
    @Override
    public boolean equals(CertPathCacheKey inKey) {
        final String method = "equals(CertPathCacheKey)";
        fLogger.entering(CLASS_NAME, method, inKey);

        if (inKey == null) {
            NullPointerException exp = new NullPointerException("Null CertPathCacheKey(param:inKey)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        // Any subclass instance passes this check, so the base comparison also accepts keys of the
        // derived key classes.
        if (!(inKey instanceof CertPathCacheObjectKey)) {
            IllegalArgumentException exp = new IllegalArgumentException("Illegal CertPathCacheKey(param:inKey)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }

        boolean isEqual = false;
        CertPathCacheObjectKey key = (CertPathCacheObjectKey)inKey;
        
        // This is a reference comparison, not equals(Object): two separately built but equal
        // objects never match, and the wrapped class's own equals is never called.
        if (key.fObject == this.fObject) {
            isEqual = true;
        }
        
        fLogger.exiting(CLASS_NAME, method, new Boolean(isEqual));
        return isEqual;
    }
    
    /**
     * Get object from cache key
     * 
     * @return Object
     */
    public Object getObject() {
        final String method = "getObject()";
        fLogger.entering(CLASS_NAME, method);

        // The stored object itself is returned, not a copy.
        Object object = fObject;
        
        fLogger.exiting(CLASS_NAME, method, object);
        return object;
    }

}
