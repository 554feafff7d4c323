/*
 * Base cache key over an ordered, non-empty list of objects. It matches another key only when both
 * lists have the same length and hold the identical object at every index. The constructor copies
 * the caller's list and records its size, equals walks both lists by index comparing references,
 * and getObjects returns a new copy. The stored list is therefore never exposed and does not
 * change after construction.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.util.ArrayList;
import java.util.List;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * Cache key of object list
 * The cache key of this class is the base of the cache key 
 * of object List of all kinds. Matching is confirmed in the matching of
 * each internal object (exactly matching) if length of list matches.
 * However, not confirm the contents of object (binary).
 */
public class CertPathCacheObjectsKey implements CertPathCacheKey {
    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");
    private static final String CLASS_NAME = "CertPathCacheObjectsKey";
    
    /** object list */
    private List fObjects;
    
    /** initial size of list */
    private int fSize = 0;

    /**
     * Constructor
     * 
     * @param inObjects cache key object list
     * @exception NullPointerException In case of parameter cache key object list is null
     * @exception IllegalArgumentException In case of parameter cache key object list is empty
     */
    public CertPathCacheObjectsKey(List inObjects) {
        final String method = "CertPathCacheObjectsKey(List)";
        fLogger.entering(CLASS_NAME, method, inObjects);

        if (inObjects == null) {
            NullPointerException exp = new NullPointerException("Null List(param:inObjects)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        // The size is read once and reused by equals and getObjects. It always equals the stored
        // list's length, because that list is filled only here. An empty list is refused, so fSize
        // is at least 1.
        fSize = inObjects.size();
        if (fSize <= 0) {
            IllegalArgumentException exp = new IllegalArgumentException("Illegal element size of List(param:inObjects)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        // Copies element by element into a new list, so later additions or removals in the
        // caller's list do not change the key. The element objects themselves are shared, not
        // copied.
        fObjects = new ArrayList(fSize);        
        for (int i = 0; i < fSize; i++) {
            // addall
            fObjects.add(i, inObjects.get(i));
        }
        
        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Compare CertPathCacheObjectsKey objects to see if they totally can match internally holding object.
     * Matching is confirmed in the condition of same length and same
     * sequence of object list.
     * 
     * @param inKey CertPathCacheKey object
     * @return boolean is value True if both CertPathCacheKey match
     *                 is value False if both CertPathCacheKey don't match
     * @exception NullPointerException In case of parameter CertPathCacheKey object is null
     * @exception IllegalArgumentException In case of parameter CertPathCacheKey object doesn't CertPathCacheObjectsKey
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
        // Subclass instances pass this check, so the base comparison also accepts certificate list
        // keys.
        if (!(inKey instanceof CertPathCacheObjectsKey)) {
            IllegalArgumentException exp = new IllegalArgumentException("Illegal CertPathCacheKey(param:inKey)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }

        boolean isEqual = true;
        CertPathCacheObjectsKey key = (CertPathCacheObjectsKey)inKey;
        
        List objects = key.fObjects;
        // A length mismatch is decided without looking at any element; [a, b] against [a, b, c] is
        // false.
        if (objects.size() == this.fSize) {
            for (int i = 0; i < fSize; i++) {
                // This is a reference comparison: an equal but distinct object at any position
                // prevents a match, and [a, b] against [b, a] fails at index 0.
                if (objects.get(i) != this.fObjects.get(i)) {
                    isEqual = false;
                    break;
                }
            }
        } else {
            isEqual = false;
        }
        
        fLogger.exiting(CLASS_NAME, method, new Boolean(isEqual));
        return isEqual;
    }
    
    /**
     * Retrieve List of Object from cache key of object list( <code>Object</code> List).
     * 
     * @return List of object
     */
    public List getObjects() {
        final String method = "getObjects()";
        fLogger.entering(CLASS_NAME, method);

        // Returns a new list on each call, so callers may change it without affecting this key.
        List objects = new ArrayList(fSize);
        for (int i = 0; i < fSize; i++) {
            objects.add(i, fObjects.get(i));
        }
        fLogger.exiting(CLASS_NAME, method, objects);
        return objects;
    }
}
