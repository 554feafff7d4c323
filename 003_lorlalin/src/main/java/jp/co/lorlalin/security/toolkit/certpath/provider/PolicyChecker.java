/*
 * Runs policy checking over a certification path by driving a CertificationPolicyProcessor, either
 * one certificate per call or for a whole list at once, and returns the resulting valid policy
 * tree. The caller must call init first, then check for every certificate but the last and
 * checkFinal for the last, or call checkAll once instead. An optional CertPathCache stores each
 * step's outcome and processor under a key built from the certificates seen so far, the parameters
 * and a final flag. A later run over the same prefix can then reuse the stored processor or
 * rethrow the stored failure. Any error resets the checker through finishProc, so a new init is
 * needed afterwards.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.ProviderException;
import java.security.cert.CertificateException;
import java.security.cert.PolicyNode;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

public class PolicyChecker
extends CertificatesChecker {

    private static final Logger fLogger = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");

    private static final String CLASS_NAME = "PolicyChecker";

    /**
     * Lifecycle values for fState: init moves to INITIALIZED_STATE, check moves to
     * INPROGRESS_STATE, and checkFinal, checkAll or any failure return to UNINITIALIZED_STATE.
     */
    private static final int UNINITIALIZED_STATE = 1;

    private static final int INITIALIZED_STATE = 2;

    private static final int INPROGRESS_STATE = 3;
    
    private static final int DRC_COUNTER_LAST_VALUE = 1;
    
    private static final int DRC_COUNTER_VOID_VALUE = 0;

    /**
     * check and checkFinal accept both INITIALIZED_STATE and INPROGRESS_STATE; checkAll accepts
     * only INITIALIZED_STATE, so it cannot be mixed into a run that check has already started.
     */
    private int fState = UNINITIALIZED_STATE;

    /**
     * Carries the policy processing state from one certificate to the next; a cache hit replaces
     * it with the processor stored for that prefix, and finishProc sets it to null.
     */
    private CertificationPolicyProcessor fProcesser;

    /**
     * Number of certificates still to be processed, counting the final one. For a path of 3: init
     * sets 3, two check calls leave 1, and checkFinal requires exactly 1.
     */
    private int fCountOfCertPath;

    private PolicyCheckerParameters fParams;

    /**
     * Set only by the List constructor; when it is null, every cache branch below is skipped.
     */
    private CertPathCache fValidatingCache;

    /**
     * Grows by one certificate on each check or checkFinal call, in call order, so each cache key
     * describes the path prefix processed so far. Only init replaces it with a new list.
     */
    private List fCacheKeyInformation;

    public PolicyChecker() {
        String method = "PolicyChecker()";
        fLogger.entering(CLASS_NAME, method);

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * A null list means no cache is used. Otherwise the list must be non-empty and its first
     * element must be a CertPathCache. Any later elements are ignored.
     */
    public PolicyChecker(List inCaches) {
        String method = "PolicyChecker(List)";
        fLogger.entering(CLASS_NAME, method, inCaches);

        if (inCaches != null) {
            if (inCaches.size() < 1) {
                IllegalArgumentException exp
                    = new IllegalArgumentException("Illegal size of caches");
                fLogger.throwing(CLASS_NAME, method, exp);
                throw exp;
            }

            Object obj = inCaches.get(0);
            if (!(obj instanceof CertPathCache)) {
                IllegalArgumentException exp
                    = new IllegalArgumentException("Illegal first element of caches");
                fLogger.throwing(CLASS_NAME, method, exp);
                throw exp;
            }

            fValidatingCache = (CertPathCache)obj;
        }

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Must be called before each run. It replaces the processor, the count, the parameters and the
     * key list, so it also restarts a run that was left unfinished.
     */
    public void init(PolicyCheckerParameters inParams) {
        String method = "init(PolicyCheckerParameters)";
        fLogger.entering(CLASS_NAME, method, inParams);

        // A null argument still resets the checker before throwing, so an earlier initialisation
        // cannot be reused by mistake.
        if (inParams == null) {
        	finishProc();
            NullPointerException ex
                = new NullPointerException("Null PolicyCheckerParameters");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        // An IllegalStateException from the parameters resets the checker and is rethrown
        // unchanged.
        try {
            fCountOfCertPath = inParams.getLengthOfCertPath();
        } catch(IllegalStateException ex) {
           finishProc();          
           fLogger.throwing(CLASS_NAME, method, ex);
           throw ex;
        }

        fParams = inParams;

        fProcesser = new CertificationPolicyProcessor(inParams);

        // The key list exists only when a cache is present, so check and checkFinal touch it only
        // under the same condition.
        if (fValidatingCache != null) {
            fCacheKeyInformation = new ArrayList();
        }

        fState = INITIALIZED_STATE;

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Processes one certificate that is not the final one and decrements the remaining count.
     * Certificates must be passed in the order the processor expects, one per call, until only the
     * final one is left for checkFinal.
     */
    public void check(X509Certificate inCertificate)
    throws CertificateException {

        boolean hasValidatedCache = false;
        CertPathCacheCertificatesKey key = null;
        Exception e = null;

        String method = "check(X509Certificate)";
        fLogger.entering(CLASS_NAME, method, inCertificate);

        if (inCertificate == null) {
            finishProc();
            NullPointerException ex
                = new NullPointerException("Null certificate");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        if (fState == UNINITIALIZED_STATE) {
            finishProc();
            IllegalStateException ex
                = new IllegalStateException("Not initialized");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        // Needs at least two remaining certificates, because the last one must go through
        // checkFinal. With a count of 1, a further check call fails here.
        if (fCountOfCertPath <= 1) {
           finishProc();
            throw new CertificateException("Invalid length of certPath");
        }

        if (fValidatingCache != null) {
        	fCacheKeyInformation.add(inCertificate);
        	// The false flag keeps non-final keys apart from checkFinal keys for the same
        	// certificates, since the final step also runs wrapup.
        	key = new CertPathCachePolicyCheckerKey(fCacheKeyInformation, fParams, false);
        	Collection col = fValidatingCache.get(key);
        	if(col != null && col.size() > 0) {
        		Iterator ite = col.iterator();
        		// Only the first value in the collection is examined. A value of any other type
        		// raises ProviderException.
        		CertPathCacheValue value = (CertPathCacheValue)ite.next();
        		if(!(value instanceof CertPathCacheResultPolicyChecker)) {
        			ProviderException exp = new ProviderException("Unknown cache");
        			fLogger.throwing(CLASS_NAME, method, exp);
        			throw exp;
        		} else {
        			CertPathCacheResultPolicyChecker cvalue = (CertPathCacheResultPolicyChecker)value;
        			// A stored failure is replayed as a new exception of the same kind with the
        			// same message. IllegalArgumentException and CertificateException keep their
        			// types; anything else is wrapped in ProviderException.
        			if (!cvalue.isSuccess()) {
        				finishProc();
        				e = cvalue.getException();
        				if (e instanceof IllegalArgumentException) {
        					IllegalArgumentException exp = new IllegalArgumentException(e.getMessage());
        	        		fLogger.throwing(CLASS_NAME, method, exp);
        	        		throw exp;
        				} else if (e instanceof CertificateException) {
        					CertificateException exp = new CertificateException(e.getMessage());
        	        		fLogger.throwing(CLASS_NAME, method, exp);
        	        		throw exp;
        				} else {
        	            	ProviderException exp = new ProviderException("Unknown cache(exception:" + e.getMessage() + ")");
        	            	fLogger.throwing(CLASS_NAME, method, exp);
        	            	throw exp;
        	            }
        			}
        			// On a stored success, the cached processor takes over, so the certificate
        			// itself is not processed again.
        			fProcesser = cvalue.getCertificationPolicyProcessor();
        			hasValidatedCache = true;
        		}
        	}
        }

        if (!hasValidatedCache) {
	        try {
	            // Each step's failure is stored in the cache, together with the current processor,
	            // before it is rethrown, so a repeat of the same prefix fails without
	            // reprocessing.
	            fProcesser.processPolicyInfo(inCertificate, false);
	        } catch(CertificateException ex) {
	           finishProc();
	           if (fValidatingCache != null) {
	        	   CertPathCacheResultPolicyChecker value =
	        		   new CertPathCacheResultPolicyChecker(false, ex, fProcesser);
	        	   fValidatingCache.put(key, value);
	           }
                fLogger.throwing(CLASS_NAME, method, ex);
                throw ex;
	        }
	
	        try {
	            // prepareForNext runs only after processPolicyInfo has succeeded, and only for
	            // non-final certificates; checkFinal calls wrapup instead.
	            fProcesser.prepareForNext();
	        } catch(CertificateException ex) {
	           finishProc();
	           if (fValidatingCache != null) {
	        	   CertPathCacheResultPolicyChecker value =
	        		   new CertPathCacheResultPolicyChecker(false, ex, fProcesser);
	        	   fValidatingCache.put(key, value);
	           }
                fLogger.throwing(CLASS_NAME, method, ex);
                throw ex;
	        }
	
	        // e is always null here, because it is only assigned on the failure path, which always
	        // throws. The success entry therefore carries no exception.
	        if (fValidatingCache != null) {
	     	   CertPathCacheResultPolicyChecker value =
	     		   new CertPathCacheResultPolicyChecker(true, e, fProcesser);
	     	   fValidatingCache.put(key, value);
	        }
        }

        // The remaining count is decremented on both the cache-hit and the processing path, so the
        // length check in checkFinal sees the same count either way.
        if (fCountOfCertPath > 0)
            fCountOfCertPath --;

        fState = INPROGRESS_STATE;
        fLogger.logp(Level.FINER, CLASS_NAME, method,
            "state = INPROGRESS_STATE");

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Processes the last certificate of the path and returns the processor's valid policy tree.
     * Afterwards the checker is uninitialised and needs a new init.
     */
    public PolicyNode checkFinal(X509Certificate inCertificate)
    throws CertificateException {
        String method = "checkFinal(X509Certificate)";
        fLogger.entering(CLASS_NAME, method, inCertificate);

        boolean hasValidatedCache = false;
        CertPathCacheCertificatesKey key = null;
        Exception e = null;

        if (inCertificate == null) {
            finishProc();
            NullPointerException ex
                = new NullPointerException("Null certificate");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        if (fState == UNINITIALIZED_STATE) {
            finishProc();
            IllegalStateException ex
                = new IllegalStateException("Not initialized");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        // Requires exactly one remaining certificate. For example, calling checkFinal straight
        // after init on a path of 2 fails here, because the count is still 2.
        if (fCountOfCertPath != 1) {
           finishProc();
            CertificateException ex =
                new CertificateException("Invalid length of certPath");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        if (fValidatingCache != null) {
        	fCacheKeyInformation.add(inCertificate);
        	// This key uses the final flag true and includes every certificate passed to check,
        	// plus this one.
        	key = new CertPathCachePolicyCheckerKey(fCacheKeyInformation, fParams, true);
        	Collection col = fValidatingCache.get(key);
        	if(col != null && col.size() > 0) {
        		Iterator ite = col.iterator();
        		CertPathCacheValue value = (CertPathCacheValue)ite.next();
        		if(!(value instanceof CertPathCacheResultPolicyChecker)) {
        			ProviderException exp = new ProviderException("Unknown cache");
        			fLogger.throwing(CLASS_NAME, method, exp);
        			throw exp;
        		} else {
        			CertPathCacheResultPolicyChecker cvalue = (CertPathCacheResultPolicyChecker)value;
        			if (!cvalue.isSuccess()) {
        				finishProc();
        				e = cvalue.getException();
        				if (e instanceof IllegalArgumentException) {
        					IllegalArgumentException exp = new IllegalArgumentException(e.getMessage());
        	        		fLogger.throwing(CLASS_NAME, method, exp);
        	        		throw exp;
        				} else if (e instanceof CertificateException) {
        					CertificateException exp = new CertificateException(e.getMessage());
        	        		fLogger.throwing(CLASS_NAME, method, exp);
        	        		throw exp;
        				} else {
        	            	ProviderException exp = new ProviderException("Unknown cache(exception:" + e.getMessage() + ")");
        	            	fLogger.throwing(CLASS_NAME, method, exp);
        	            	throw exp;
        	            }
        			}
        			fProcesser = cvalue.getCertificationPolicyProcessor();
        			hasValidatedCache = true;
        		}
        	}
        }

        if (!hasValidatedCache) {
	        try {
	            // The true flag marks the certificate as final for the processor, and wrapup then
	            // completes the processing in place of prepareForNext.
	            fProcesser.processPolicyInfo(inCertificate, true);
	        } catch(CertificateException ex) {
	        finishProc();
	        if (fValidatingCache != null) {
	     	   CertPathCacheResultPolicyChecker value =
	     		   new CertPathCacheResultPolicyChecker(false, ex, fProcesser);
	     	   fValidatingCache.put(key, value);
	        }
                fLogger.throwing(CLASS_NAME, method, ex);
                throw ex;
	     }
	
	     try {
	         fProcesser.wrapup();
	     } catch(CertificateException ex) {
	         finishProc();
	         if (fValidatingCache != null) {
	      	   CertPathCacheResultPolicyChecker value =
	      		   new CertPathCacheResultPolicyChecker(false, ex, fProcesser);
	      	   fValidatingCache.put(key, value);
	         }
                fLogger.throwing(CLASS_NAME, method, ex);
                throw ex;
	     }
	
	     if (fValidatingCache != null) {
	  	  	CertPathCacheResultPolicyChecker value =
	  	  		new CertPathCacheResultPolicyChecker(true, e, fProcesser);
	  	  	fValidatingCache.put(key, value);
	     }
     }

        // The tree comes from either the processor that just finished or the one restored from the
        // cache.
        PolicyNode policyNode = fProcesser.getValidPolicyTree();

        // Clearing the count means any further check or checkFinal call fails the length test
        // until init sets a new count.
        fCountOfCertPath = 0;

        fState = UNINITIALIZED_STATE;
        fLogger.logp(Level.FINER, CLASS_NAME, method,
            "state = UNINITIALIZED_STATE");

        fLogger.exiting(CLASS_NAME, method);
        return policyNode;
    }

    /**
     * Validates a whole path in a single call. All failures are reported as
     * CertPathCheckerException, carrying the index of the certificate that failed.
     */
    public PolicyNode checkAll(List inCertificates)
    throws CertPathCheckerException {

        boolean hasValidatedCache = false;
        CertPathCacheCertificatesKey key = null;
        Exception e = null;

        String method = "checkAll(List)";
        fLogger.entering(CLASS_NAME, method, inCertificates);

        if (inCertificates == null) {
            finishProc();
            NullPointerException ex =
                new NullPointerException("Null certificates");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        if (inCertificates.isEmpty()) {
            finishProc();
            IllegalArgumentException ex =
                new IllegalArgumentException("No certificate");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        // Accepts only a freshly initialised checker. Once check has started a run, the state is
        // INPROGRESS_STATE and this method refuses.
        if (fState == UNINITIALIZED_STATE) {
            finishProc();
            IllegalStateException ex =
                new IllegalStateException("Not initialized");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        } else if (fState == INPROGRESS_STATE) {
            finishProc();
            IllegalStateException ex =
                new IllegalStateException("Already in use");
            fLogger.throwing(CLASS_NAME, method, ex);
            throw ex;
        }

        // The list size must equal the length given to init. For example, a list of 3 after an
        // init for 2 fails, with index 3 in the exception.
        int size = inCertificates.size();
        if (fCountOfCertPath != size) {
           finishProc();
           CertificateException exTmp =
              new CertificateException("Invalid length of certPath");
           CertPathCheckerException ex =
              new CertPathCheckerException(exTmp, size);
           fLogger.throwing(CLASS_NAME, method, ex);
           throw ex;
        }

        if (fValidatingCache != null) {
        	// The key covers the whole list with the final flag true. It does not reuse
        	// fCacheKeyInformation, which only check and checkFinal fill.
        	key = new CertPathCachePolicyCheckerKey(inCertificates, fParams, true);
        	Collection col = fValidatingCache.get(key);
        	if(col != null && col.size() > 0) {
        		Iterator ite = col.iterator();
        		CertPathCacheValue value = (CertPathCacheValue)ite.next();
        		if(!(value instanceof CertPathCacheResultPolicyChecker)) {
        			ProviderException exp = new ProviderException("Unknown cache");
        			fLogger.throwing(CLASS_NAME, method, exp);
        			throw exp;
        		} else {
        			CertPathCacheResultPolicyChecker cvalue = (CertPathCacheResultPolicyChecker)value;
        			if (!cvalue.isSuccess()) {
        				finishProc();
        				e = cvalue.getException();
        				if (e instanceof IllegalArgumentException) {
        					IllegalArgumentException exp = new IllegalArgumentException(e.getMessage());
        	        		fLogger.throwing(CLASS_NAME, method, exp);
        	        		throw exp;
        				} else if (e instanceof CertPathCheckerException) {
        					// A stored CertPathCheckerException is rebuilt with the same cause and
        					// index, so the caller sees the same failing position as in the first
        					// run.
        					CertPathCheckerException exp = new CertPathCheckerException(((CertPathCheckerException)e).getCause(), ((CertPathCheckerException)e).getIndex());
        	        		fLogger.throwing(CLASS_NAME, method, exp);
        	        		throw exp;
        				} else {
        	            	ProviderException exp = new ProviderException("Unknown cache(exception:" + e.getMessage() + ")");
        	            	fLogger.throwing(CLASS_NAME, method, exp);
        	            	throw exp;
        	            }
        			}
        			fProcesser = cvalue.getCertificationPolicyProcessor();
        			hasValidatedCache = true;
        		}
        	}
        }

        if (!hasValidatedCache) {
        	// Certificates are processed from the highest index down to 0, so index 0 is the final
        	// certificate. For a list of 3, indexes 2 and 1 take the non-final path, and index 0
        	// takes the final path.
        	for (int index = size-1; index >=0; index --) {
	           Object cert = inCertificates.get(index);
	           // Every element is type-checked just before it is processed, so a bad element fails
	           // at its own index only after all higher indexes have been processed.
	           if (!(cert instanceof X509Certificate)) {
	              finishProc();
	              CertificateException exTmp
	                  = new CertificateException("Invalid certificate");
	              CertPathCheckerException ex
	                  = new CertPathCheckerException(exTmp, index);
	              fLogger.throwing(CLASS_NAME, method, ex);
	              throw ex;
	           }
	
	             if (index != 0) { // not the last certificate processed

	                try {
	                    fProcesser.processPolicyInfo((X509Certificate)cert,
	                        false);
	                } catch (CertificateException exTmp) {
		               finishProc();
		               CertPathCheckerException ex =
		                   new CertPathCheckerException(exTmp, index);
		               // Failures in checkAll are stored with a null processor, unlike in check
		               // and checkFinal. Only the exception is ever read back from a failed entry.
		               if (fValidatingCache != null) {
		            	   CertPathCacheResultPolicyChecker value =
		            		   new CertPathCacheResultPolicyChecker(false, ex, null);
		            	   fValidatingCache.put(key, value);
		               }
		               fLogger.throwing(CLASS_NAME, method, ex);
		               throw ex;
	                }
	
	                try {
	                    fProcesser.prepareForNext();
	                } catch (CertificateException exTmp) {
		               finishProc();
		               CertPathCheckerException ex =
		                   new CertPathCheckerException(exTmp, index);
		               if (fValidatingCache != null) {
		            	   CertPathCacheResultPolicyChecker value =
		            		   new CertPathCacheResultPolicyChecker(false, ex, null);
		            	   fValidatingCache.put(key, value);
		               }
		               fLogger.throwing(CLASS_NAME, method, ex);
		               throw ex;
	                }
	
	             } else {
	
	                 try {
	                     fProcesser.processPolicyInfo((X509Certificate)cert,
	                         true);
	                 } catch (CertificateException exTmp) {
		                finishProc();
		                CertPathCheckerException ex =
		                   new CertPathCheckerException(exTmp, index);
		                if (fValidatingCache != null) {
		                   CertPathCacheResultPolicyChecker value =
		                	   new CertPathCacheResultPolicyChecker(false, ex, null);
		                   fValidatingCache.put(key, value);
		                }
		                fLogger.throwing(CLASS_NAME, method, ex);
		                throw ex;
                        }
	
	                 try {
	                     fProcesser.wrapup();
	                 } catch (CertificateException exTmp) {
		                finishProc();
		                CertPathCheckerException ex =
		                   new CertPathCheckerException(exTmp, index);
		                if (fValidatingCache != null) {
		                   CertPathCacheResultPolicyChecker value =
		                	   new CertPathCacheResultPolicyChecker(false, ex, null);
		                   fValidatingCache.put(key, value);
		                }
		                fLogger.throwing(CLASS_NAME, method, ex);
		                throw ex;
                        }
 	         }
         }
	
	         // Only the complete, successful run is stored for this key. There are no
	         // per-certificate entries as in check.
	         if (fValidatingCache != null) {
	      	  	CertPathCacheResultPolicyChecker value =
	      	  		new CertPathCacheResultPolicyChecker(true, e, fProcesser);
	      	  	fValidatingCache.put(key, value);
	         }
        }
         
        PolicyNode policyNode = fProcesser.getValidPolicyTree();

        fCountOfCertPath = 0;

        fState = UNINITIALIZED_STATE;
        fLogger.logp(Level.FINER, CLASS_NAME, method,
            "state = UNINITIALIZED_STATE");

        fLogger.exiting(CLASS_NAME, method);
        return policyNode;
    }

    /**
     * Returns a new mutable set of the four extension OIDs handled here on every call. The same
     * four strings are removed by confirmSupportedExtensionOIDs.
     */
    public static Set getSupportedExtensionOIDs() {

        String method = "getSupportedExtensionOIDs()";
        fLogger.entering(CLASS_NAME, method);

        Set set = new HashSet();
        set.add("2.5.29.32");
        set.add("2.5.29.36");
        set.add("2.5.29.33");
        set.add("2.5.29.54");

        fLogger.exiting(CLASS_NAME, method);
        return set;
    }

    /**
     * Removes from inOIDs the extension OIDs that this checker processes.
     **/
    public static void confirmSupportedExtensionOIDs(Collection inOIDs) {
        String method =
            "confirmSupportedExtensionOIDs(Collection inOIDs)";
        fLogger.entering(CLASS_NAME, method, inOIDs);

        Iterator iterator = inOIDs.iterator();
        while (iterator.hasNext()) {

            // Every element must be a non-null String, or the cast or equals call throws. At most
            // one of the four comparisons can match, so remove is called at most once per element.
            final String string = (String) iterator.next();
            if (string.equals("2.5.29.32")) {
                iterator.remove();
            }
            if (string.equals("2.5.29.36")) {
                iterator.remove();
            }

            if (string.equals("2.5.29.33")) {
                iterator.remove();
            }

            if (string.equals("2.5.29.54")) {
                iterator.remove();
            }
        }

        fLogger.exiting(CLASS_NAME, method);
    }

    /**
     * Common reset used on every failure path: it drops the processor and returns to
     * UNINITIALIZED_STATE. The count and the key list are left as they are, and the next init
     * replaces them.
     */
    private void finishProc() {
        String method = "finishProc()";
        fLogger.entering(CLASS_NAME, method);

        fProcesser = null;

        fState = UNINITIALIZED_STATE;
        fLogger.logp(Level.FINER, CLASS_NAME, method,
            "state = UNINITIALIZED_STATE");

        fLogger.exiting(CLASS_NAME, method);
    }
}
