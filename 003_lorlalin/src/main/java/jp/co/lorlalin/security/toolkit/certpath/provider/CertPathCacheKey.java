package jp.co.lorlalin.security.toolkit.certpath.provider;

/**
 * Interface of class that can used as key of cache for CertPathValidatorSpi class
 */
public interface CertPathCacheKey {
    /**
     * Compare CertPathCacheKey objects to see if their internal equality is maintained
     * 
     * @param inKey CertPathCacheKey object
     * @return boolean is value True if both CertPathCacheKey match
     *                 is value False if both CertPathCacheKey don't match
     */ 
    public boolean equals(CertPathCacheKey inKey);
}
