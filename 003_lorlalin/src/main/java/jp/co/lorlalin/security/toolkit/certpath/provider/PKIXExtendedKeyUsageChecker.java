/*
 * Checks each certificate in a path for the extendedKeyUsage extension, and fails with
 * InvalidParameterException if that extension is critical and lists any key purpose other than
 * anyExtendedKeyUsage. An optional CertPathCache stores one result per certificate, so a
 * certificate seen before is answered from the cache, and a stored failure is thrown again. A
 * state machine governs the calls: init moves to initialized, check moves to in progress, and
 * checkFinal, checkAll or any failure returns to uninitialized, after which init must run again.
 * checkAll walks the list from its last element toward index 0, calling check on all but the first
 * element and checkFinal on the first.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.util.X509CoreCertificateFactory;
import jp.co.lorlalin.security.toolkit.util.X509CoreFactory;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X509ExtKeyUsage;

/**
 * <code>PKIXExtendedKeyUsageChecker</code> implements certificate checking
 * for extendedKeyUsage extension.
 * <p>
 * The check fails if extendedKeyUsage includes an OID other than
 * anyExtendedKeyUsage while the extension is marked as critical.<br>
 * </p>
 */
public class PKIXExtendedKeyUsageChecker extends CertificatesChecker {

  private static final Logger fLogger =
    Logger.getLogger( "jp.co.mitshbishielectric.security.toolkit.certpath.validator" );
  private static final String CLASS_NAME = "PKIXExtendedKeyUsageChecker";
  /**
   * In UNINITIALIZED, check and checkFinal are refused until init runs again; in INPROGRESS, a
   * fresh checkAll is refused.
   */
  private static final int UNINITIALIZED_STATE = 1;
  private static final int INITIALIZED_STATE = 2;
  private static final int INPROGRESS_STATE = 3;

  /**
   * Starts uninitialized, but both constructors call init, so a new instance is ready for use.
   */
  private int fState = UNINITIALIZED_STATE;
  /**
   * Null when built with the no-argument constructor, which turns off every cache lookup and store
   * in check.
   */
  private CertPathCache fValidatedCache;


  /**
   * Creates a <code>PKIXExtendedKeyUsageChecker</code> instance.
   */
  public PKIXExtendedKeyUsageChecker() {
    super();
    String method = "PKIXExtendedKeyUsageChecker()";
    fLogger.entering( CLASS_NAME, method );
    init();
    fLogger.exiting( CLASS_NAME, method );
  }


  /**
   * Creates a <code>PKIXExtendedKeyUsageChecker</code> instance
   * for certificates path.
   * This constructor uses the supplied cache to store and reuse
   * the results of certificate checking.
   * @param inCache (in) certificates cache
   * @see PKIXCertPathCaches
   */
  public PKIXExtendedKeyUsageChecker( CertPathCache inCache ) {
    super();
    String method = "PKIXExtendedKeyUsageChecker(CertPathCache)";
    fLogger.entering( CLASS_NAME, method, inCache );
    fValidatedCache = inCache;
    init();
    fLogger.exiting( CLASS_NAME, method );
  }


  /**
   * Initializes the internal state of this <code>PKIXExtendedKeyUsageChecker</code>.
   */
  public void init() {
    String method = "init()";
    fLogger.entering( CLASS_NAME, method );
    // Resets only the state; the cache and its stored results are kept across checks of several
    // paths.
    fState = INITIALIZED_STATE;
    fLogger.exiting( CLASS_NAME, method );
  }


  /**
   * Checks a certificate by this checker supplied certificate.<br>
   * @param inCertificate (in) certificate to check.
   * @see CertificatesChecker
   */
  public void check( X509Certificate inCertificate )
    throws InvalidParameterException {
    String method = "check(X509Certificate)";
    fLogger.entering( CLASS_NAME, method, inCertificate );
    // on_cache marks a stored success, which lets decoding be skipped; exception_on_cache carries
    // a failure into the finally block so that it can be cached.
    boolean on_cache = false;
    CertPathCacheCertificateKey ckey = null;
    Exception exception_on_cache = null;
    // A null certificate both resets the state and throws, so the caller must call init before
    // using this checker again.
    if( inCertificate == null ) {
      fState = UNINITIALIZED_STATE;
      NullPointerException npe = new NullPointerException( "Null certificate" );
      fLogger.throwing( CLASS_NAME, method, npe );
      throw npe;
    }
    if( fState == UNINITIALIZED_STATE ) {
      IllegalStateException ise =
        new IllegalStateException( "Not initialized" );
      fLogger.throwing( CLASS_NAME, method, ise );
      throw ise;
    }
    
    if( fValidatedCache != null ) {
      // The cache is keyed by the certificate; a key the cache rejects is reported as
      // ProviderException, not as a certificate failure.
      ckey = new CertPathCacheCertificateKey( inCertificate );
      Collection c = null;
      try {
        c = fValidatedCache.get( ckey );
      } catch( IllegalArgumentException iae ) {
        fState = UNINITIALIZED_STATE;
        ProviderException pe =
          new ProviderException( "Internal Error:Illegal cache key" );
        fLogger.throwing( CLASS_NAME, method, pe );
        throw pe;
      }
      // Only the first stored value is examined. A missing or empty collection means the
      // certificate has not been checked yet, and control falls through to a full check.
      if( c != null && c.size() > 0 ) {
        Iterator ite = c.iterator();
        CertPathCacheValue v = (CertPathCacheValue)ite.next();
        if( !(v instanceof CertPathCacheValidateResultBasicValue) ) {          
          fState = UNINITIALIZED_STATE;
          ProviderException pe =
            new ProviderException( "Unknown cache" );
          fLogger.throwing( CLASS_NAME, method, pe );
          throw pe;
        }
        CertPathCacheValidateResultBasicValue vrv =
          (CertPathCacheValidateResultBasicValue)v;
        // A stored success skips decoding entirely. A stored InvalidParameterException is thrown
        // again as a new one with the same message; any other stored failure becomes a
        // ProviderException.
        if( vrv.isSuccess() ) {
          on_cache = true;
        } else {
          exception_on_cache = vrv.getException();
          fState = UNINITIALIZED_STATE;
          if( exception_on_cache instanceof InvalidParameterException ) {
            InvalidParameterException ipe =
              new InvalidParameterException( exception_on_cache.getMessage() );
            fLogger.throwing( CLASS_NAME, method, ipe );
            throw ipe;
          } else {
            ProviderException pe =
              new ProviderException( "Unknown cache(exception:" +
                exception_on_cache.getMessage() + ")" );
            fLogger.throwing( CLASS_NAME, method, pe );
            throw pe;
          }
        }
      }
    }
    // Reached only on a cache miss or with caching off; the finally block below stores the outcome
    // whether the check passes or throws.
    if( !on_cache ) {
      try {
        //
        // create a certificate factory for the certificate.
        //
        X509CoreCertificateFactory certificatefactory =
          new X509CoreCertificateFactory( inCertificate );
        //
        // find out whether the extendedKeyUsage extension is critical.
        //
        boolean critical = X509CoreFactory.isCritical( inCertificate,
          "2.5.29.37" );
        //
        // get the X509ExtKeyUsage object.
        //
        X509ExtKeyUsage keyusage = null;
        // A decoding error becomes an InvalidParameterException and is also kept in
        // exception_on_cache, so the finally block caches it as a failure.
        try {
          keyusage = certificatefactory.generateX509ExtKeyUsage();
        } catch( ASN1DecodingException ade ) {
          fState = UNINITIALIZED_STATE;
          exception_on_cache =
            new InvalidParameterException( "Certificate decoding failed:" +
            ade.getMessage() );
          fLogger.throwing( CLASS_NAME, method, exception_on_cache );
          throw (InvalidParameterException)exception_on_cache;
        }
        //
        // look for key purposes other than anyExtendedKeyUsage if the
        // extension is critical.
        //
        if( keyusage != null ) {
          // A null keyusage skips this loop and passes. For example, a critical extension listing
          // only anyExtendedKeyUsage passes, adding any second OID fails at that entry, and a
          // non-critical extension passes whatever it lists.
          Vector keypurposeids = keyusage.getKeyPurposeIds();
          int size = keypurposeids.size();
          for( int i = 0; i < size; i++ ) {
            String keypurposeidstr = (String)keypurposeids.get( i );
            //
            // judge critical configuration if the OID is not anyExtendedKeyUsage.
            //
            if( !keypurposeidstr.equals( "2.5.29.37.0" ) ){
              // critical is read once per certificate, so with a critical extension the first OID
              // that is not anyExtendedKeyUsage ends the loop by throwing.
              if( critical ) {
                //
                // this extended key usage causes failure for
                // certificate checking.
                //
                fState = UNINITIALIZED_STATE;
                exception_on_cache =
                  new InvalidParameterException(
                    "OID except anyExtendedKeyUsage is set" );
                fLogger.throwing( CLASS_NAME, method, exception_on_cache );
                throw (InvalidParameterException)exception_on_cache;
              }
            }
          }
        }
      } finally {
        // 
        // put the result of checking if the caching is enabled.
        //
        if( fValidatedCache != null ) {
          // success becomes false whenever exception_on_cache was set, but only an
          // InvalidParameterException is copied into the stored value, as a new object with the
          // same message.
          boolean success = true;
          Exception exception_to_cache = null;
          if( exception_on_cache != null ) {
            if( exception_on_cache instanceof InvalidParameterException ) {
              exception_to_cache =
                new InvalidParameterException( exception_on_cache.getMessage() );
            }
            success = false;
          }
          CertPathCacheValue v =
            new CertPathCacheValidateResultBasicValue( success, exception_to_cache );
          // ckey is non-null here because it was built above whenever fValidatedCache is non-null.
          fValidatedCache.put( ckey, v );
        }
      }
    }
    // Reached only on success. The in-progress state still allows further check calls and
    // checkFinal, but makes checkAll refuse until init is called.
    fState = INPROGRESS_STATE;
    fLogger.exiting( CLASS_NAME, method );
  }


  /**
   * Checks a final certificate by this checker supplied certificate.<br>
   * This method does nothing but checks the checker state.
   * @param inCertificate (in) certificate to check.
   * @see CertificatesChecker
   */
  public void checkFinal( X509Certificate inCertificate )
    throws InvalidParameterException {
    String method = "checkFinal(X509Certificate)";
    fLogger.entering( CLASS_NAME, method, inCertificate );
    // checkFinal tests nothing in the certificate; it confirms the state and closes the cycle by
    // returning to uninitialized.
    if( fState == UNINITIALIZED_STATE ) {
      IllegalStateException ise =
          new IllegalStateException( "Not initialized" );
      fLogger.throwing( CLASS_NAME, method, ise );
      throw ise;
    }
    fState = UNINITIALIZED_STATE;
    fLogger.exiting( CLASS_NAME, method );
  }


  /**
   * Checks a supplied certificate path with aid of this checker.<br>
   * The first element of certificate path is the target certificate(final).<br>
   * @param inCertificates (in) certificates to check
   */
  public void checkAll( List inCertificates )
    throws CertPathCheckerException {
    String method = "checkAll(List)";
    fLogger.entering( CLASS_NAME, method, inCertificates );
    if( inCertificates == null ) {
      fState = UNINITIALIZED_STATE;
      NullPointerException npe = new NullPointerException( "Null certificates" );
      fLogger.throwing( CLASS_NAME, method, npe );
      throw npe;
    }
    // An empty list is rejected because index 0, the target certificate, must exist.
    if( inCertificates.size() == 0 ) {
      fState = UNINITIALIZED_STATE;
      IllegalArgumentException iae =
        new IllegalArgumentException( "No certificate" );
      fLogger.throwing( CLASS_NAME, method, iae );
      throw iae;
    }

    // checkAll is accepted only right after init. INPROGRESS means check was called without
    // finishing the cycle, so the state is reset and the call rejected.
    if( fState == UNINITIALIZED_STATE ) {
      IllegalStateException ise =
          new IllegalStateException( "Not initialized" );
      fLogger.throwing( CLASS_NAME, method, ise );
      throw ise;
    } else if( fState == INPROGRESS_STATE ) {
      fState = UNINITIALIZED_STATE;
      IllegalStateException ise =
          new IllegalStateException( "Already in use" );
      fLogger.throwing( CLASS_NAME, method, ise );
      throw ise;
    }
    //
    // check all certificates except final certificate.
    //
    for( int i = inCertificates.size()-1; i > 0; i-- ) {
      Object element = inCertificates.get( i );
      if( !(element instanceof X509Certificate) ) {
        fState = UNINITIALIZED_STATE;
        IllegalArgumentException iae =
          new IllegalArgumentException( "Invalid certificates" );
        fLogger.throwing( CLASS_NAME, method, iae );
        throw iae;
      }
      X509Certificate certificate = (X509Certificate)element;
      try {
        check( certificate );
      } catch( InvalidParameterException ipe ) {
        fState = UNINITIALIZED_STATE;
        // The index i is passed along so the caller can tell which certificate in the list failed.
        CertPathCheckerException cpce = new CertPathCheckerException( ipe, i );
        fLogger.throwing( CLASS_NAME, method, cpce );
        throw cpce;
      }
    }

    //
    // check final certificate
    //
    Object element = inCertificates.get( 0 );
    if( !(element instanceof X509Certificate) ) {
      fState = UNINITIALIZED_STATE;
      IllegalArgumentException iae =
        new IllegalArgumentException( "Invalid final certificate" );
      fLogger.throwing( CLASS_NAME, method, iae );
      throw iae;
    }
    X509Certificate final_certificate = (X509Certificate)element;
    try {
      checkFinal( final_certificate );
    } catch( InvalidParameterException ipe ) {
      fState = UNINITIALIZED_STATE;
      CertPathCheckerException cpce = new CertPathCheckerException( ipe, 0 );
      fLogger.throwing( CLASS_NAME, method, cpce );
      throw cpce;
    }
    // checkAll always ends uninitialized, even on success, so init must run before the checker is
    // used again.
    fState = UNINITIALIZED_STATE;
    fLogger.exiting( CLASS_NAME, method );
  }


  /**
   * Returns the set of OIDs which this checker checks.<br>
   * @return the set of OIDs
   */
  public static Set getSupportedExtensionOIDs() {
    String method = "getSupportedExtensionOIDs()";
    fLogger.entering( CLASS_NAME, method );
    // A new HashSet is built on each call, so a caller may change it without affecting later
    // results.
    HashSet set = new HashSet();
    set.add( "2.5.29.37" );
    fLogger.exiting( CLASS_NAME, method, set );
    return set;
  }
  
  
  /**
   * Confirms OIDs which can be processed by this checker.
   * The <code>inOIDs</code> contains OIDs to check supporting.
   * The supported OIDs are removed from the <code>inOIDs</code>.
   * @param inOIDs collection of OIDs to confirm
   */
  public static void confirmSupportedExtensionOIDs( Collection inOIDs ) {
    String method = "confirmSupportedExtendionOIDs(Collection)";
    fLogger.entering( CLASS_NAME, method, inOIDs );
    // Removes every occurrence of the extendedKeyUsage OID and leaves all other elements,
    // including nulls, in place. inOIDs must be non-null, and its iterator must support remove.
    for( Iterator ite = inOIDs.iterator(); ite.hasNext(); ) {
      if( "2.5.29.37".equals( ite.next() ) ) {
        ite.remove();
      }
    }
    fLogger.exiting( CLASS_NAME, method );
  }

}
