/*
 * Cache key for a certificate version check, pairing one certificate, matched by reference through
 * the parent key, with a list of accepted version numbers. The constructor validates the version
 * array and copies it. equals first requires the same certificate object and then an identical
 * array. getAcceptableVersions hands back a fresh copy, so the stored array never leaves the key.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.cert.Certificate;
import java.util.Arrays;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * Cache key of CertificateVersionChecker
 * Result of matching with both CertificateVersionChecker key (out of <code>java.security.cert.Certificate</code>
 * object only) and that of CertificateVersionChecker class constant.
 */
public class CertPathCacheCertificateVersionCheckerKey extends CertPathCacheCertificateKey {
    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");
    private static final String CLASS_NAME = "CertPathCacheCertificateVersionCheckerKey";
    
    /** Accepted certificate versions */
    private int[] fAcceptableVersions;

    /**
     * Constructor
     * 
     * @param inCertificate <code>java.security.cert.Certificate</code> object
     * @param inAcceptableVersions Accepted certificate versions
     * @exception IllegalArgumentException In case of element of parameter Accepted certificate versions is illegal
     */
    public CertPathCacheCertificateVersionCheckerKey(Certificate inCertificate, int[] inAcceptableVersions) {
        // A null certificate is rejected by the superclass chain before the version array is
        // looked at.
        super(inCertificate);

        final String method = "CertPathCacheCertificateVersionCheckerKey(Certificate, int[])";
        fLogger.entering(CLASS_NAME, method, new Object[] { inCertificate, inAcceptableVersions });
        
        /* Enter Accepted certificate versions */
        if (inAcceptableVersions != null) {
            int size = inAcceptableVersions.length;

            for (int i = 0; i < size; i++) {
                // Every version must be positive; a single zero or negative element, as in {1, 0,
                // 3}, rejects the whole array.
                if (inAcceptableVersions[i] <= 0) {
                    IllegalArgumentException exp = new IllegalArgumentException("Illegal value of the element of int[](param:inAcceptableVersions");
                    fLogger.throwing(CLASS_NAME, method, exp);
                    throw exp;
                }
            }
            
            fAcceptableVersions = new int[size];

            // Because of this copy, later changes to the caller's array cannot change which cached
            // entries this key matches.
            System.arraycopy(inAcceptableVersions, 0, fAcceptableVersions, 0, size);
        }

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Compare CertPathCacheCertificateVersionCheckerKey objects to see if they match.
     * <code>java.security.cert.Certificate</code> object and accepted certificate
     * versions have to be the complete matches to be true.
     * 
     * @param inKey CertPathCacheKey object
     * @return boolean result of comparing
     * @exception NullPointerException In case of parameter CertPathCacheKey object is null
     * @exception IllegalArgumentException In case of parameter CertPathCacheKey object doesn't CertPathCacheCertificateVersionCheckerKey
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
        if (!(inKey instanceof CertPathCacheCertificateVersionCheckerKey)) {
            IllegalArgumentException exp = new IllegalArgumentException("Illegal CertPathCacheKey(param:inKey)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }

        // The parent type check passes because this class is a certificate key, and the parent
        // then compares the certificates by reference. Versions are compared only when that
        // succeeds.
        boolean isEqualsCertificate = super.equals(inKey);
        
        boolean isEqual = false;
        if (isEqualsCertificate) {
            CertPathCacheCertificateVersionCheckerKey key = (CertPathCacheCertificateVersionCheckerKey)inKey;
            int[] acceptableVersions = key.fAcceptableVersions;
            // One null and one non-null array leave isEqual false.
            if (acceptableVersions == null && fAcceptableVersions == null) {
                isEqual = true;
            } else if (acceptableVersions != null && fAcceptableVersions != null) {
                // Order and duplicates matter: {1, 3} does not match {3, 1}, and {3} does not
                // match {3, 3}.
                isEqual = Arrays.equals(acceptableVersions, fAcceptableVersions);
            }
        }

        fLogger.exiting(CLASS_NAME, method, new Boolean(isEqual));
        return isEqual;
    }
    
    /**
     * Get accepted certificate versions of the certification path validation from cache key.
     * 
     * @return accepted certificate versions
     */
    public int[] getAcceptableVersions() {
        final String method = "getAcceptableVersions()";
        fLogger.entering(CLASS_NAME, method);

        int[] acceptableVersions = null;
        
        if (fAcceptableVersions != null) {
            int size = fAcceptableVersions.length;
            acceptableVersions = new int[size];

            // A fresh copy on each call keeps callers from changing the stored versions.
            System.arraycopy(fAcceptableVersions, 0, acceptableVersions, 0, size);
        }
        
        fLogger.exiting(CLASS_NAME, method, acceptableVersions);
        return acceptableVersions;
    }
}
