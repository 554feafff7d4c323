/*
 * Verifies name chaining along a certificate path: each certificate's issuer DN must equal the
 * subject DN of the certificate before it, starting from the trust anchor. Certificates carrying
 * an issuer or subject unique ID are refused. init(TrustAnchor) seeds the expected issuer, and
 * check() compares against it and then stores the current subject for the next call. checkFinal()
 * checks the last certificate and resets. fState must be initialized before checking and returns
 * to uninitialized when the path ends or on any error.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.InvalidParameterException;
import java.security.Principal;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.List;

import jp.co.lorlalin.security.toolkit.util.BasicCertificateDNComparator;
import jp.co.lorlalin.security.toolkit.util.CertificateDNComparator;

/**
 * Checks issuer/subject name chaining of a certificate path and rejects
 * certificates with issuer or subject unique IDs.
 */
public class BasicNameChecker extends CertificatesChecker {   
  /**
   * Constructor.
   * Initialization is done in init(inTrustAnchor).
   */
  public BasicNameChecker() {
    
  }
    
    /**
     * Initializes BasicNameChecker with a trust anchor, which gives the initial value
     * of the trusted issuer DN.
     */
    public void init(TrustAnchor inTrustAnchor){
        
        if(null==inTrustAnchor) {
           fState=UNINITIALIZED_STATE;
           throw new NullPointerException("Null trust anchor");
        }

        // It is cleared first so a subject DN left from an earlier path is not reused. When the
        // anchor has no certificate, the first check falls back to the anchor's CA name string.
        fIssuerDN=null;
        X509Certificate trustedCert=inTrustAnchor.getTrustedCert();

        if(trustedCert!=null) {
           CertificateDNComparator comparator =  new BasicCertificateDNComparator(trustedCert);
            fIssuerDN = comparator.getSubjectDN();
        }
        else {
           fTrustedCAName=inTrustAnchor.getCAName();
           if(fTrustedCAName==null) {
           	  fState=UNINITIALIZED_STATE;
              // This case is *never* normal case.
              // So RuntimeException is used.
              throw new IllegalArgumentException("InternalError: TrustAnchor is broken");
           }
        }
        
        fState=INITIALIZED_STATE;

    }
    
    /**
     * Checks if the issuer name of the passed X509Certificate equals
     * the stored name.
     * Stores subject name of the passed X509Certificate if DN equality is verifed.
     * Throws InvalidParameterException if issuer name not equal to 
     * the stored name or a unique ID is present.
     */
   public void check(X509Certificate inCert) throws InvalidParameterException {
     
    if(inCert==null) {
      fState=UNINITIALIZED_STATE;
      throw new NullPointerException("Null certificate");
    }

    if (fState==UNINITIALIZED_STATE) {
      fState=UNINITIALIZED_STATE;
      throw new IllegalStateException("Checker not initialized");
    }
    
    if(inCert.getIssuerUniqueID()!=null) {
       fState=UNINITIALIZED_STATE;
       throw new InvalidParameterException("issuerUniqueID not supported");
    }
    
    if(inCert.getSubjectUniqueID()!=null) {
       fState=UNINITIALIZED_STATE;
       throw new InvalidParameterException("subjectUniqueID not supported");
    }

    CertificateDNComparator comparator = new BasicCertificateDNComparator(inCert);
 
    // fIssuerDN is null only before the first passing check of a path whose anchor had no
    // certificate; after that the stored subject DN is used. Example: an anchor certificate with
    // subject CN=Root accepts a next certificate issued by CN=Root with subject CN=Sub, and the
    // one after it must then be issued by CN=Sub.
    if(fIssuerDN==null) {
       if(!comparator.equalsIssuerDNTo(fTrustedCAName)){
       fState=UNINITIALIZED_STATE;
       throw new InvalidParameterException("DN does not match");
       }
    }
    else {
       if(!comparator.equalsIssuerDNTo(fIssuerDN)) {
       fState=UNINITIALIZED_STATE;
       throw new InvalidParameterException("DN does not match");
       }
    }
    
    // It is stored only after every test has passed, so a rejected certificate never becomes the
    // expected issuer.
    fIssuerDN = comparator.getSubjectDN();
      
    fState=INPROGRESS_STATE;
  }
   
  /**
   * Calls check(inCert).
   * Resets the internal state of the checker for a new certificate path validation
   * if check(inCert) was successfull.
   * Throws InvalidParameterException if check(inCert) fails.
   */
  public void checkFinal( X509Certificate inCert) throws InvalidParameterException {
    // The final certificate gets the full unique ID and name check. The reset afterwards means
    // init() is needed before another path.
    check(inCert);
    fState=UNINITIALIZED_STATE;
  }

  /**
   * Takes a list whose last element is the certificate following the trust anchor and whose
   * element 0 is the target. check() runs from the highest index down to 1 and checkFinal() runs
   * on index 0. Any InvalidParameterException is wrapped with the index of the failing
   * certificate. Only a checker that is initialized and not yet used by check() is accepted.
   */
  public void checkAll(List inCerts) throws CertPathCheckerException  {
     
    if(inCerts==null) {
      fState=UNINITIALIZED_STATE;	 
      throw new NullPointerException("Null certificate list");
    }

    if(0==inCerts.size()) {
      fState=UNINITIALIZED_STATE;
      throw new IllegalArgumentException("Empty list");
    }

    // Unlike the other failures, this one leaves fState untouched, since it is already
    // uninitialized.
    if (fState==UNINITIALIZED_STATE) {
      throw new IllegalStateException("Checker not initialized");
    }

    if(fState==INPROGRESS_STATE) {
      fState=UNINITIALIZED_STATE;
      throw new IllegalStateException("Checker already in use");
    }   
    
    for(int i=inCerts.size()-1; i>0; --i) {
    
        Object elem=inCerts.get(i);
 
        if(!(elem instanceof X509Certificate)) {
          fState=UNINITIALIZED_STATE;
          throw new IllegalArgumentException("Invalid data in the list");
        }

        X509Certificate cert=(X509Certificate)elem;

        try {
           check(cert);
        }
        catch(InvalidParameterException ex) {
           fState=UNINITIALIZED_STATE;
           throw new CertPathCheckerException(ex,i);
        }
     }

     Object elem=inCerts.get(0);
 
     if(!(elem instanceof X509Certificate)) {
        fState=UNINITIALIZED_STATE;
        throw new IllegalArgumentException("Invalid data in the list");
      }

     X509Certificate cert=(X509Certificate)elem;

     try {
        checkFinal(cert);
     }
     catch(InvalidParameterException ex) {
        fState=UNINITIALIZED_STATE; 
        throw new CertPathCheckerException(ex,0);
     } 
     fState=UNINITIALIZED_STATE;
  }
     
    private TrustAnchor fTrustAnchor = null;
    private Principal fIssuerDN;
    private String fTrustedCAName;
    /**
     * It starts uninitialized, so check() and checkAll() fail until init() has been called.
     */
    private int fState =UNINITIALIZED_STATE;
    
    
    private static final int UNINITIALIZED_STATE=1;
    private static final int INITIALIZED_STATE=2;
    private static final int INPROGRESS_STATE=3;

}
