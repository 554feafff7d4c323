/*
 * Cache key that wraps one Certificate and matches another key only when both hold the very same
 * certificate object. Storage and the reference comparison come from CertPathCacheObjectKey. This
 * class adds a stricter type check in equals and a typed getter.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.cert.Certificate;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * Cache key of <code>java.security.cert.Certificate</code> object
 * match with certificate object itself
 */
public class CertPathCacheCertificateKey extends CertPathCacheObjectKey implements CertPathCacheKey {
    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath");
    private static final String CLASS_NAME = "CertPathCacheCertificateKey";
    
    /**
     * Constructer
     * 
     * @param inCertificate <code>java.security.cert.Certificate</code> object
     */ 
    public CertPathCacheCertificateKey(Certificate inCertificate) {
        // The superclass refuses a null certificate with a NullPointerException before this
        // constructor logs anything.
        super(inCertificate);

        final String method = "CertPathCacheCertificateKey(Certificate)";
        fLogger.entering(CLASS_NAME, method, inCertificate);
        
        fLogger.exiting(CLASS_NAME, method);
    }
    
    /**
     * Compare CertPathCacheCertificateKey objects to see if they-can match,
     * match with <code>java.security.cert.Certificate</code> object itself 
     * 
     * @param inKey CertPathCacheKey object
     * @return boolean is value True if both CertPathCacheKey match
     *                 is value False if both CertPathCacheKey don't match
     * @exception NullPointerException In case of parameter CertPathCacheKey object is null
     * @exception IllegalArgumentException In case of parameter CertPathCacheKey object doesn't CertPathCacheCertificateKey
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
        // Plain object keys and other key types are refused here, even though the superclass would
        // accept a plain object key. Subclasses such as CertPathCacheCertificateVersionCheckerKey
        // pass this check.
        if (!(inKey instanceof CertPathCacheCertificateKey)) {
            IllegalArgumentException exp = new IllegalArgumentException("Illegal CertPathCacheKey(param:inKey)");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }

        // This is an identity test: two distinct Certificate objects with identical encodings do
        // not match.
        boolean isEqual = super.equals(inKey);
        
        fLogger.exiting(CLASS_NAME, method, new Boolean(isEqual));
        return isEqual;
    }
    
    /**
     * Retrieve Certificate object from cache key of <code>java.security.cert.Certificate</code> object
     * 
     * @return Certificate object
     */
    public Certificate getCertificate() {
        final String method = "getCertificate()";
        fLogger.entering(CLASS_NAME, method);

        // The cast cannot fail because the only constructor takes a Certificate.
        Certificate certificate = (Certificate)super.getObject();
        
        fLogger.exiting(CLASS_NAME, method, certificate);
        return certificate;
    }
}
