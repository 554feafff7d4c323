/*
 * Enforces the basic constraints rules along a certificate path, one CA certificate at a time.
 * Each certificate must be a CA, and the remaining allowed count of non-self-issued intermediates,
 * kept in fPathLen, must not run out. fState follows a small life cycle: init() makes it
 * initialized and check() moves it to in progress. checkFinal(), checkAll() or any error return it
 * to uninitialized, so init() is needed before each new path. checkAll() drives check() over a
 * list from its last element down to index 1 and hands index 0 to checkFinal(). With an optional
 * CertPathCache, the path length reached after each prefix of checked certificates is stored and
 * reused.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.util.X501CertificateDNComparator;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * It is a checker for Basic Constraints extension attribute.
 */
public class BasicConstraintsChecker extends CertificatesChecker {
    // Log
    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
    
    private static final String CLASS_NAME = "BasicConstraintsChecker";
    
    
    /** State value for uninitialized state. init() must be called before check( inCert ).
     *  This state brings out an error when check( inCert ).
     */
    private static final int UNINITIALIZED_STATE = 1;
    
     /** State value for initialized state. i.e. init() was called and no certificate was checked yet.
      */
    private static final int INITIALIZED_STATE = 2;
    
     /** State value for in-progress state. i.e. check(inCert) was called, but the processing is not finished.
      */
    private static final int INPROGRESS_STATE = 3;
    
    /** It keeps processing state.
     */
    private int fState;
    
    /**
     * It keeps path length.
     */
    private int fPathLen;
    
        
    
    /** Cache for certificate validation. Null means no caching.
     */
    private CertPathCache fValidatingCache;

    /** Cache Information held by BasicConstraintsChecker
     * List of each certificate in basic constraints check
     */
    private List fCacheKeyInformation;
    
    
    /** BasicConstraintsChecker constructor
     *  It creates a checker without cache and initializes it.
     */
    public BasicConstraintsChecker() {
        String method = "BasicConstraintsChecker()";
        fLogger.entering(CLASS_NAME, method);
        
        fState = UNINITIALIZED_STATE;
        
        // The constructor leaves the checker ready for check() or checkAll() without a separate
        // init() call.
        init();
        
        fLogger.exiting(CLASS_NAME, method);
    }        

    /** BasicConstraintsChecker constructor
     *  It creates a checker and initializes it.
     *
     *  @param inCaches a list holding CertPathCache as its first element, or null for no caching
     */
    public BasicConstraintsChecker(List inCaches) {
        String method = "BasicConstraintsChecker(List)";
        fLogger.entering(CLASS_NAME, method, inCaches);
        
        fState = UNINITIALIZED_STATE;

        // A null list means no caching. Only the first element is used; any further elements are
        // ignored.
        if(inCaches != null){
            if(inCaches.size() < 1) {
                IllegalArgumentException exp = new IllegalArgumentException("Illegal size of caches");
                fLogger.throwing(CLASS_NAME, method, exp);
                throw exp;	// no caches
            }
            Object obj = inCaches.get(0);
            if(!(obj instanceof CertPathCache)){
                IllegalArgumentException exp = new IllegalArgumentException("Illegal first element of caches");
                fLogger.throwing(CLASS_NAME, method, exp);
                throw exp;	// invalid cache
            }
           
            fValidatingCache = (CertPathCache)obj;
        }

        init();
        fLogger.exiting(CLASS_NAME, method);
    }
    
	        /*********************************************************
	         *                implementation
	         *********************************************************/

    /**
     *  initializes the internal state of the checker for a new CertPath
     *  validation.
     */
    public void init() 
    {
    	String method = "init()";
    	fLogger.entering(CLASS_NAME, method);

        // Integer.MAX_VALUE means no limit yet. check() decrements it for each non-self-issued
        // certificate and lowers it to any smaller pathLenConstraint, so it never grows within a
        // path.
        fPathLen = Integer.MAX_VALUE;
        
        if(fValidatingCache != null){
            // A fresh list per path keeps the cache keys limited to the certificates of the
            // current path, in the order they were checked.
            fCacheKeyInformation = new ArrayList();
        }
        
        fState = INITIALIZED_STATE;	// add state
            
        fLogger.exiting(CLASS_NAME, method);

    }
    
   
    /**
     * Checks the basic constraints of a CA certificate.
     * 
     *  @exception InvalidParameterException 
     *  if the certificate is not a CA certificate or the path length is exceeded.
     */
    public void check( X509Certificate inCert )
                        throws InvalidParameterException {

    	String method = "check(X509Certificate)";
    	fLogger.entering(CLASS_NAME, method, inCert);

    	boolean hasValidatedCache = false;
    	CertPathCacheCertificatesKey key = null;
    	Exception e = null;
    	
        // A null certificate also ends the current path, so init() is required before trying
        // again.
        if( inCert == null ){
        	fState = UNINITIALIZED_STATE;	// forced call on init()
        	NullPointerException exp = new NullPointerException("Null certificate");
        	fLogger.throwing(CLASS_NAME, method, exp);
        	throw exp;
        }

        if( fState == UNINITIALIZED_STATE ){
        	IllegalStateException exp = new IllegalStateException("Not initialized");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;	// not initialized
        }

        // The key covers every certificate checked so far in this path, ending with inCert. A hit
        // therefore means the same chain prefix was already processed, and its stored path length
        // can be taken as is. inCert is added to the key list before the lookup and stays there
        // even if the checks below fail.
        if(fValidatingCache != null){ //Internal cache is still valid even after error.
            fCacheKeyInformation.add(inCert);
            key = new CertPathCacheCertificatesKey(fCacheKeyInformation);
            Collection col = null;
        	try{
        		col = fValidatingCache.get(key);
        	}catch(IllegalArgumentException ex){
        		fState = UNINITIALIZED_STATE;	// forced call on init()
        		ProviderException exp = new ProviderException("Internal Error:Illegal cache key");
        		fLogger.throwing(CLASS_NAME, method, exp);
        		throw exp;
        	}

        	// Only the first value in the collection is read. A value of any other type is treated
        	// as an unknown cache entry and ends the path.
        	if(col != null && col.size() > 0) {
        		Iterator ite = col.iterator();
        		CertPathCacheValue value = (CertPathCacheValue)ite.next();
        		if(!(value instanceof CertPathCacheBasicConstraintsCheckerValue)) {
        			fState = UNINITIALIZED_STATE;	// forced call on init()
        			ProviderException exp = new ProviderException("Unknown cache");
        			fLogger.throwing(CLASS_NAME, method, exp);
        			throw exp;
        		}
        		CertPathCacheBasicConstraintsCheckerValue cvalue = (CertPathCacheBasicConstraintsCheckerValue)value;
        		fPathLen = cvalue.getPathLength();
        		hasValidatedCache = true;
        	}
        }
        if(!hasValidatedCache){
        	

        // a. the certificate must be a CA certificate
        //    (getBasicConstraints() returns -1 otherwise).
        int pathLenConstraint = inCert.getBasicConstraints(); 
        // X509Certificate.getBasicConstraints() returns the pathLenConstraint when one is set and
        // Integer.MAX_VALUE for a CA without a limit, so any non-negative value means a CA.
        if( pathLenConstraint < 0 ){
        	fState = UNINITIALIZED_STATE;	// forced call on init()
        	InvalidParameterException exp = new InvalidParameterException("Not CA certificate");
        	fLogger.throwing(CLASS_NAME, method, exp);
        	throw exp;	// invalid certificate
        }
        
        // b. pathLength must be greater than zero.
        //    pathLength never should be decremented under zero.
        X501CertificateDNComparator  comparator = new X501CertificateDNComparator( inCert ); 
        // Self-issued certificates neither need nor use up path length, so fPathLen is unchanged
        // for them. Example starting from Integer.MAX_VALUE: a non-self-issued CA with
        // pathLenConstraint 1 leaves fPathLen at 1. A second non-self-issued CA without a limit
        // passes and reduces it to 0, and a third non-self-issued CA then fails here.
        if( comparator.isSelfIssuedCertificate() == false ){
            if( fPathLen <= 0 ) {
            	fState = UNINITIALIZED_STATE;	// forced call on init()
            	InvalidParameterException exp = new InvalidParameterException("Path length exceeds the limit of pathLenConstraint");
            	fLogger.throwing(CLASS_NAME, method, exp);
            	throw exp;
            }

            fPathLen --;
        }

        // c. If pathLenConstraint is less than fPathLen, fPathLen = pathLenConstraint
        if( pathLenConstraint < fPathLen )  fPathLen = pathLenConstraint;
        
            // The stored value is fPathLen after this certificate, so a later hit restores exactly
            // this state. Nothing is stored for a failing certificate, because those paths throw
            // first.
            if(fValidatingCache != null){
                CertPathCacheBasicConstraintsCheckerValue value=
                    new CertPathCacheBasicConstraintsCheckerValue(fPathLen);
                fValidatingCache.put(key,value);
            }
        }
        // This state is reached both after a cache hit and after a passing check, and checkAll()
        // refuses to start from it.
        fState = INPROGRESS_STATE;

        fLogger.exiting(CLASS_NAME, method);
    }
    
    /**
     * Finishes the check of a path. The final certificate itself is not checked;
     * the checker has to be initialized again afterwards.
     * 
     * @exception IllegalStateException 
     * if the BasicConstraintsChecker is not initialized
     */
    public void checkFinal( X509Certificate inCert ) 
                      throws InvalidParameterException {
    	String method = "checkFinal(X509Certificate)";
    	fLogger.entering(CLASS_NAME, method, inCert);

        if( fState == UNINITIALIZED_STATE ){
            IllegalStateException exp = new IllegalStateException("Not initialized");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;   // not initialized
        }
        
        // inCert is not examined, so the target need not be a CA certificate. This call only
        // closes the path, and init() is needed before the next one.
        fState = UNINITIALIZED_STATE;	// forced call on init()

        fLogger.exiting(CLASS_NAME, method);

    }

    /**
     * It checks basic constraints on a whole path, from the last certificate to the first one.
     * It can be called only when check( inCert ) was not called since the initialization.
     *  @exception CertPathCheckerException if an exception occurred validating a cerficate
     */
    public void checkAll( List inCerts )
                    throws CertPathCheckerException
 {

        String method = "checkAll(List)";
        fLogger.entering(CLASS_NAME, method, inCerts);

        // A null or empty input resets the state before the initialization check runs, so it also
        // discards a path in progress.
        if(inCerts == null) {
        	fState = UNINITIALIZED_STATE;	// forced call on init()
        	NullPointerException exp = new NullPointerException("Null certificates");
        	fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;	// empty argument
        }

        if(inCerts.size() == 0) {
        	fState = UNINITIALIZED_STATE;	// forced call on init()
        	IllegalArgumentException exp = new IllegalArgumentException("No certificate");
        	fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;	// empty argument
        }

        if(fState == UNINITIALIZED_STATE) {
            IllegalStateException exp = new IllegalStateException("Not initialized");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;	// not initialized
        }

        if(fState == INPROGRESS_STATE) {
        	// mixing check() and checkAll() calls is not supported, so it is treated as error.
        	fState = UNINITIALIZED_STATE;	// forced call on init()
        	IllegalStateException exp = new IllegalStateException("Already in use");
        	fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;	// inproper reuse
        }

        // just checks in each elements
        for(int i = inCerts.size()-1; i>0 ; --i) {
            Object elem = inCerts.get(i);
            if(!(elem instanceof X509Certificate)) {
            	fState = UNINITIALIZED_STATE;	// forced call on init()
            	IllegalArgumentException exp = new IllegalArgumentException("Invalid certificate");
            	fLogger.throwing(CLASS_NAME, method, exp);
                throw exp;	// invalid argument
            }

            X509Certificate cert = (X509Certificate)elem;

            try {
                check(cert);
            } catch(InvalidParameterException ex) {
                fState = UNINITIALIZED_STATE;	// forced call on init()
                // The failing index i travels with the exception so the caller can tell which
                // certificate broke the constraints. Other exceptions from check(), such as
                // ProviderException from the cache, pass through unwrapped.
                CertPathCheckerException exp = new CertPathCheckerException(ex,i);
                fLogger.throwing(CLASS_NAME, method, exp);
                throw exp;
            }
        }
        
        Object elem = inCerts.get(0);
        if(!(elem instanceof X509Certificate)) {
        	fState = UNINITIALIZED_STATE;	// forced call on init()
        	IllegalArgumentException exp = new IllegalArgumentException("Invalid final certificate");
        	fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;	// invalid argument
        }

        X509Certificate cert = (X509Certificate)elem;

        try {
            checkFinal(cert);
        } catch(InvalidParameterException ex) {
            fState = UNINITIALIZED_STATE;	// forced call on init()
            CertPathCheckerException exp = new CertPathCheckerException(ex,0);
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        
        // Even on success the checker ends uninitialized and needs init() before another path.
        fState = UNINITIALIZED_STATE;	// forced call on init()

        fLogger.exiting(CLASS_NAME, method);

    }

    /**
     * Returns the extension OIDs that this checker supports.
     * @return Set
     * set of OID's of the extensions that this checker supports.
     */
    public static Set getSupportedExtensionOIDs() {
        
        String method = "getSupportedExtensionOIDs()";
        fLogger.entering(CLASS_NAME, method);
        
        // A new set is built on every call, so a caller's changes to it do not affect later calls.
        HashSet set = new HashSet();
        set.add("2.5.29.19");

        fLogger.exiting(CLASS_NAME, method, set);

        return set;
    }   

    /**
     * Checks whether inOIDs contains the Basic Constraints extension OID. If it does,
     * remove it from inOIDs.
     * @param inOIDs a collection of extension OIDs.
     */
    public static void confirmSupportedExtensionOIDs(Collection inOIDs) {
        
        String method = "confirmSupportedExtensionOIDs(Collection)";
        fLogger.entering(CLASS_NAME, method, inOIDs);
                
        // Every occurrence of the basic constraints OID is removed through the iterator, so inOIDs
        // must support removal. Null elements are tolerated because equals is called on the
        // literal.
        Iterator iterator = inOIDs.iterator();
        while(iterator.hasNext()) {
            if("2.5.29.19".equals(iterator.next()))
                iterator.remove();
        }
        
        fLogger.exiting(CLASS_NAME, method);

    }     
}
