/*
 * Builds the result caches that the PKIX path checkers can share, one per checker kind. Each cache
 * is created only when PKIXCertPathValidatorCacheProperties reports it enabled, and its size comes
 * from the same properties. Six checkers get a single CertPathCache, while the name constraints,
 * policy and basic constraints checkers get a List whose first element is a CertPathCache. The
 * getters return the stored reference without copying it, so a disabled cache shows up as null and
 * every caller of one instance shares the same cache objects.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.util.ArrayList;
import java.util.List;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * <code>PKIXCertPathValidatorCaches</code> implements
 * certificates checker caches for specified chain.<br>
 * The size of caches are setted via
 * PKIXCertPathValidatorCacheProperties.<br>
 * @see PKIXCertPathValidatorCacheProperties
 */
public class PKIXCertPathValidatorCaches extends PKIXCertPathCaches {

  /**
   * Used only for entering, exiting and throwing traces, and shared by all instances.
   */
  private static final Logger fLogger =
    Logger.getLogger( "jp.co.mitshbishielectric.security.toolkit.certpath" );
  /**
   * Passed with each trace call so the log entries name this class.
   */
  private static final String CLASS_NAME = "PKIXCertPathValidatorCaches";
  
  /**
   * Each field stays null when its cache is disabled in the properties at construction, and no
   * field is assigned outside the constructor.
   */
  private CertPathCache fCertificateVersionCheckerCache;
  private CertPathCache fSignatureCheckerCache;
  private CertPathCache fValidityCheckerCache;
  private CertPathCache fPKIXNameCheckerCache;
  /**
   * Unlike the single-cache fields, these three hold a List. When enabled it starts with exactly
   * one CertPathCache at index 0, and the list itself is handed out, so any element a caller adds
   * is seen by all later users of this instance.
   */
  private List fPKIXNameConstraintsCheckerCache;
  private List fPolicyCheckerCache;
  private List fBasicConstraintsCheckerCache;
  private CertPathCache fKeyUsageCheckerCache;
  private CertPathCache fPKIXExtendedKeyUsageCheckerCache;


  /**
   * Creates a <code>PKIXCertPathValidatorCaches</code> instance.
   * PKIXCertPathValidatorCaches seek the cache size via
   * PKIXCertPathValidatorCacheProperties.
   * @see PKIXCertPathValidatorCacheProperties
   */
  public PKIXCertPathValidatorCaches() {
    super();
    String method = "PKIXCertPathValidatorCaches()";
    fLogger.entering( CLASS_NAME, method );

    // Each enabled flag and size is read here and nowhere else, so a property change made after
    // construction has no effect on this instance.
    if( PKIXCertPathValidatorCacheProperties.isCertificateVersionCheckerCacheEnabled() ) {
      fCertificateVersionCheckerCache =
          new CertPathCache( PKIXCertPathValidatorCacheProperties.
            getCertificateVersionCheckerCacheSize() );
    }
    if( PKIXCertPathValidatorCacheProperties.isSignatureCheckerCacheEnabled() ) {
      fSignatureCheckerCache =
          new CertPathCache( PKIXCertPathValidatorCacheProperties.
            getSignatureCheckerCacheSize() );
    }
    if( PKIXCertPathValidatorCacheProperties.isValidityCheckerCacheEnabled() ) {
      fValidityCheckerCache =
          new CertPathCache( PKIXCertPathValidatorCacheProperties.
            getValidityCheckerCacheSize() );
    }
    if( PKIXCertPathValidatorCacheProperties.isPKIXNameCheckerCacheEnabled() ) {
      fPKIXNameCheckerCache =
          new CertPathCache( PKIXCertPathValidatorCacheProperties.
            getPKIXNameCheckerCacheSize() );
    }
    // The size goes to the CertPathCache inside the list, not to the ArrayList, whose own capacity
    // is left at the default.
    if( PKIXCertPathValidatorCacheProperties.isPKIXNameConstraintsCheckerCacheEnabled() ) {
      int initial_size = PKIXCertPathValidatorCacheProperties.
        getPKIXNameConstraintsCheckerCacheSize();
      fPKIXNameConstraintsCheckerCache = new ArrayList();
      // Adding at index 0 of an empty list is the same as appending, so the list has size 1 after
      // construction.
      fPKIXNameConstraintsCheckerCache.add( 0, new CertPathCache( initial_size ) );
    }
    if( PKIXCertPathValidatorCacheProperties.isPolicyCheckerCacheEnabled() ) {
      int initial_size = PKIXCertPathValidatorCacheProperties.
        getPolicyCheckerCacheSize();
      fPolicyCheckerCache = new ArrayList();
      fPolicyCheckerCache.add( 0, new CertPathCache( initial_size ) );
    }
    if( PKIXCertPathValidatorCacheProperties.isBasicConstraintsCheckerCacheEnabled() ) {
      int initial_size = PKIXCertPathValidatorCacheProperties.
        getBasicConstraintsCheckerCacheSize();
      fBasicConstraintsCheckerCache = new ArrayList();
      fBasicConstraintsCheckerCache.add( 0, new CertPathCache( initial_size ) );
    }
    if( PKIXCertPathValidatorCacheProperties.isKeyUsageCheckerCacheEnabled() ) {
      fKeyUsageCheckerCache =
          new CertPathCache( PKIXCertPathValidatorCacheProperties
            .getKeyUsageCheckerCacheSize() );
    }
    if( PKIXCertPathValidatorCacheProperties.isPKIXExtendedKeyUsageCheckerCacheEnabled() ) {
      fPKIXExtendedKeyUsageCheckerCache =
          new CertPathCache( PKIXCertPathValidatorCacheProperties
            .getPKIXExtendedKeyUsageCheckerCacheSize() );
    }
    fLogger.exiting( CLASS_NAME, method );
  }


  /**
   * Gets the certificate version checker cache.
   * @return certificate version checker cache or null; null if no cache is supplied for the certificate version checker.
   */
  public CertPathCache getCertificateVersionCheckerCache() {
    String method = "getCertificateVersionCheckerCache()";
    fLogger.entering( CLASS_NAME, method );
    // Returns the field itself, so two calls on one instance yield the same cache object, and the
    // trace logs that returned value.
    CertPathCache cache = fCertificateVersionCheckerCache;
    fLogger.exiting( CLASS_NAME, method, cache );
    return cache;
  }


  /**
   * Gets the signature checker cache.
   * @return signature checker cache or null; null if no cache is supplied for the signature checker.
   */
  public CertPathCache getSignatureCheckerCache() {
    String method = "getSignatureCheckerCache()";
    fLogger.entering( CLASS_NAME, method );
    CertPathCache cache = fSignatureCheckerCache;
    fLogger.exiting( CLASS_NAME, method, cache );
    return cache;
  }


  /**
   * Gets the certificate validity checker cache.
   * @return certificate validity checker cache or null; null if no cache is supplied for the certificate validity checker.
   */
  public CertPathCache getValidityCheckerCache() {
    String method = "getValidityCheckerCache()";
    fLogger.entering( CLASS_NAME, method );
    CertPathCache cache = fValidityCheckerCache;
    fLogger.exiting( CLASS_NAME, method, cache );
    return cache;
  }


  /**
   * Gets the PKIX name checker cache.
   * @return PKIX name checker cache or null; null if no cache is supplied for the PKIX name checker.
   */
  public CertPathCache getPKIXNameCheckerCache() {
    String method = "getPKIXNameCheckerCache()";
    fLogger.entering( CLASS_NAME, method );
    CertPathCache cache = fPKIXNameCheckerCache;
    fLogger.exiting( CLASS_NAME, method, cache );
    return cache;
  }


  /**
   * Gets the PKIX name constraints checker cache.
   * @return PKIX name constraints checker cache or null; null if no cache is supplied for the PKIX name constraints checker.
   */
  public List getPKIXNameConstraintsCheckerCache() {
    String method = "getPKIXNameConstraintsCheckerCache()";
    fLogger.entering( CLASS_NAME, method );
    // The caller receives the live List, not a copy. When the cache was enabled it holds the
    // initial CertPathCache at index 0; otherwise the result is null.
    List cache = fPKIXNameConstraintsCheckerCache;
    fLogger.exiting( CLASS_NAME, method, cache );
    return cache;
  }


  /**
   * Gets the policy checker cache.
   * @return policy checker cache or null; null if no cache is supplied for the policy checker.
   */
  public List getPolicyCheckerCache() {
    String method = "getPolicyCheckerCache()";
    fLogger.entering( CLASS_NAME, method );
    List cache = fPolicyCheckerCache;
    fLogger.exiting( CLASS_NAME, method, cache );
    return cache;
  }


  /**
   * Gets the basic constraints checker cache.
   * @return basic constraints checker cache or null; null if no cache is supplied for the basic constraints checker.
   */
  public List getBasicConstraintsCheckerCache() {
    String method = "getBasicConstraintsCheckerCache()";
    fLogger.entering( CLASS_NAME, method );
    List cache = fBasicConstraintsCheckerCache;
    fLogger.exiting( CLASS_NAME, method, cache );
    return cache;
  }


  /**
   * Gets the key usage checker cache.
   * @return key usage checker cache or null; null if no cache is supplied for the key usage checker.
   */
  public CertPathCache getKeyUsageCheckerCache() {
    String method = "getKeyUsageCheckerCache()";
    fLogger.entering( CLASS_NAME, method );
    CertPathCache cache = fKeyUsageCheckerCache;
    fLogger.exiting( CLASS_NAME, method, cache );
    return cache;
  }


  /**
   * Gets the extended key usage checker cache.
   * @return extended key usage checker cache or null; null if no cache is supplied for the extended key usage checker.
   */
  public CertPathCache getPKIXExtendedKeyUsageCheckerCache() {
    String method = "getPKIXExtendedKeyUsageCheckerCache()";
    fLogger.entering( CLASS_NAME, method );
    // A null result matches how PKIXExtendedKeyUsageChecker behaves with a null cache: it then
    // checks every certificate fully and stores nothing.
    CertPathCache cache = fPKIXExtendedKeyUsageCheckerCache;
    fLogger.exiting( CLASS_NAME, method, cache );
    return cache;
  }

}
