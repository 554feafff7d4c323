/*
 * Cache key for an ordered list of certificates that matches another key only when both hold the
 * same certificate objects in the same positions. The parent class copies the list and does the
 * element-by-element reference comparison. This class requires every element to be a Certificate
 * at construction, and in equals it accepts only other certificate list keys.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.cert.Certificate;
import java.util.List;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * Cache key of Collection of Certificate
 * Same or not is determined by the identity and sequence of all certificate objects.
 */
public class CertPathCacheCertificatesKey extends CertPathCacheObjectsKey implements CertPathCacheKey {
    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");
    private static final String CLASS_NAME = "CertPathCacheCertificatesKey";
    
    /**
     * Constructor
     * 
     * @param inCertificates Certificate List
     * @exception IllegalArgumentException In case of element of parameter Certificate List is illegal type
     */
    public CertPathCacheCertificatesKey(List inCertificates) {
        // The parent rejects a null or empty list and takes its own copy before the element types
        // are checked here.
        super(inCertificates);

        final String method = "CertPathCacheCertificatesKey(List)";
        fLogger.entering(CLASS_NAME, method, inCertificates);

        // Every element must be a Certificate. A null element also fails the instanceof test and
        // is rejected with IllegalArgumentException.
        int size = inCertificates.size();
        for (int i = 0; i < size; i++) {
            if (!(inCertificates.get(i) instanceof Certificate)) {
                IllegalArgumentException exp = new IllegalArgumentException("Illegal element of List(param:InCertificates)");
                fLogger.throwing(CLASS_NAME, method, exp);
                throw exp;
            }
        }        

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Compare CertPathCacheCertificatesKey objects to see if they-can match,
     * match with same length and same sequence of Certificate list.
     * 
     * @param inKey CertPathCacheKey object
     * @return boolean is value True if both CertPathCacheKey match
     *                 is value False if both CertPathCacheKey don't match
     * @exception NullPointerException In case of parameter CertPathCacheKey object is null
     * @exception IllegalArgumentException In case of parameter CertPathCacheKey object doesn't CertPathCacheCertificatesKey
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
        // A plain object-list key is refused here, even though the parent would compare it.
        if (!(inKey instanceof CertPathCacheCertificatesKey)) {
            IllegalArgumentException exp = new IllegalArgumentException("Illegal CertPathCacheKey(param:inKey)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }

        // The result is true only for equal length and the same reference at every index; [c1, c2]
        // against [c2, c1] is false.
        boolean isEqual = super.equals(inKey);
        
        fLogger.exiting(CLASS_NAME, method, new Boolean(isEqual));
        return isEqual;
    }
    
    /**
     * Retrieve Certificate List from cache key
     * 
     * @return Certificate List
     */
    public List getCertificates() {
        final String method = "getCertificates()";
        fLogger.entering(CLASS_NAME, method);

        // The parent builds a new list on each call, so changing it leaves the key untouched.
        List certificates = super.getObjects();
        
        fLogger.exiting(CLASS_NAME, method, certificates);
        return certificates;
    }
}
