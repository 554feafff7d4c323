/*
 * Checks that certificates carry one of an allowed set of X.509 version numbers and reports each
 * version found. A small state machine orders the calls: init moves the checker to initialized,
 * each passing check moves it to in progress, and checkFinal or almost any failure sends it back
 * to uninitialized, so init must be called again before the next path. checkAll runs a whole list,
 * from the last element down to index 1 through check and index 0 through checkFinal, and returns
 * the distinct versions seen. When a CertPathCache is supplied, each outcome, success or
 * rejection, is stored under the certificate and the allowed set and replayed on later calls.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * A class to check the version of the certificate.
 */
public class CertificateVersionChecker extends CertificatesChecker {

    private static final Logger fLogger = 
	Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
    private static final String CLASS_NAME = "CertificateVersionChecker";
    /**
     * check needs any state but uninitialized; checkAll needs exactly initialized, so it refuses a
     * checker already midway through a path.
     */
    private static final int UNINITIALIZED_STATE = 1;
    private static final int INITIALIZED_STATE = 2;
    private static final int INPROGRESS_STATE = 3;
    /**
     * Null accepts every version. The array is kept by reference, so a caller changing it after
     * init changes what is accepted.
     */
    private int[] fAcceptableVersions;
    private int fState = UNINITIALIZED_STATE;
    /**
     * Null disables caching; only the one-argument constructor sets it.
     */
    private CertPathCache fValidatedCache;

// constructors
    public CertificateVersionChecker() {

	String method = "CertificateVersionChecker()";
	fLogger.entering(CLASS_NAME, method);
	fLogger.exiting(CLASS_NAME, method);

    }

    public CertificateVersionChecker(CertPathCache inCache) {

	String method = "CertificateVersionChecker(CertPathCache)";
	fLogger.entering(CLASS_NAME, method, inCache);
	fValidatedCache = inCache;
	fLogger.exiting(CLASS_NAME, method);

    }

// method
   /**
     * Initializes this checker with a set of acceptable versions. A value of null indicates that
     * any version is acceptable.
     *
     * @param inAcceptableVersions a set of acceptable versions
     *
     * @exception IllegalArgumentException if an acceptable version is less than or equal to 0.
     */
    public void init (int[] inAcceptableVersions) {

	String method = "init(int[])";
	fLogger.entering(CLASS_NAME, method, inAcceptableVersions);
	// Every listed version must be positive; an empty array is allowed and then rejects every
	// certificate.
	if (inAcceptableVersions != null) {
	    for (int i = 0; i < inAcceptableVersions.length; i++) {
		if (inAcceptableVersions[i] <= 0) {
		    IllegalArgumentException exp;
		    exp = new IllegalArgumentException(
			"Unsupported versions of int[](param inAcceptableVersions)");
		    fLogger.throwing(CLASS_NAME, method, exp);
		    throw exp;
		}
	    }
	}

	fAcceptableVersions = inAcceptableVersions;
	// Calling init again at any time resets the checker to initialized with the new set.
	fState = INITIALIZED_STATE;
	fLogger.exiting(CLASS_NAME, method);
	
     }
   
    public int check (X509Certificate inCertificate) throws InvalidParameterException {

	String method = "check(X509Certificate)";
	fLogger.entering(CLASS_NAME, method, inCertificate);
        int version = 0;
	boolean hasValidatedCache = false;
	CertPathCacheCertificateVersionCheckerKey key = null;
	Exception e = null;

	// A null certificate also aborts the current path by resetting the state.
	if (inCertificate == null) {
	    fState = UNINITIALIZED_STATE;
	    NullPointerException exp;
	    exp = new NullPointerException("Null certificate");
	    fLogger.throwing(CLASS_NAME, method, exp);
	    throw exp;
	}

	if (fState == UNINITIALIZED_STATE) {
	    IllegalStateException exp = new IllegalStateException("Not initialized");
	    fLogger.throwing(CLASS_NAME, method, exp);
	    throw exp;
    	}

	if (fValidatedCache != null) {
	    // The key is built from the certificate together with the allowed versions; the cache's
	    // equality rules decide which lookups match.
	    key = new CertPathCacheCertificateVersionCheckerKey(inCertificate, fAcceptableVersions);
	    Collection col = null;
	    try {
		col = fValidatedCache.get(key);
	    } catch (IllegalArgumentException ex) {
		// A key the cache rejects is treated as an internal fault and surfaces as an unchecked
		// ProviderException.
		fState = UNINITIALIZED_STATE;
		ProviderException exp;
		exp = new ProviderException("Internal Error:Illegal cache key");
		fLogger.throwing(CLASS_NAME, method, exp);
		throw exp;
	    }
	    // Only the first value of a non-empty result is used.
	    if (col != null && col.size() > 0) {
		Iterator ite = col.iterator();
		CertPathCacheValue value = (CertPathCacheValue)ite.next();
		if (! (value instanceof CertPathCacheCertificateVersionCheckerValue)) {
		    fState = UNINITIALIZED_STATE;
		    ProviderException exp = new ProviderException("Unknown cache");
		    fLogger.throwing(CLASS_NAME, method, exp);
		    throw exp;
		}
		CertPathCacheCertificateVersionCheckerValue cvalue = 
		    (CertPathCacheCertificateVersionCheckerValue)value;
		// A cached failure is replayed: a stored InvalidParameterException is rethrown with the
		// same message, any other stored exception becomes a ProviderException.
		if (cvalue.isSuccess() == false) {
		    e = cvalue.getException();
		    fState = UNINITIALIZED_STATE;
		    if (e instanceof InvalidParameterException) {
        		InvalidParameterException exp;
			exp = new InvalidParameterException(e.getMessage());
			fLogger.throwing(CLASS_NAME, method, exp);
			throw exp;
		    }
		    ProviderException exp;
		    exp = new ProviderException("Unknown cache(exception:"
							 + e.getMessage() + ")");
		    fLogger.throwing(CLASS_NAME, method, exp);
		    throw exp;
		}
		// A cached success skips reading the certificate and scanning the allowed list.
		version = cvalue.getVersion();
		hasValidatedCache = true;
	    }
	}

	if (hasValidatedCache == false) {
	    boolean success = true;
	    try {
		version = inCertificate.getVersion();

		// Returning here still runs the finally block, so success is cached with this version.
		if (fAcceptableVersions == null) {
		    fState = INPROGRESS_STATE;
		    fLogger.exiting(CLASS_NAME, method, new Integer(version));
		    return version;
		}

		// Plain linear scan, so duplicates in the allowed array are harmless; e.g. allowed {1, 3}
		// accepts a v3 certificate and rejects a v2 one.
		for (int i=0; i < fAcceptableVersions.length; i++) {
		    if (version == fAcceptableVersions[i]) {
			fState = INPROGRESS_STATE;
			fLogger.exiting(CLASS_NAME, method, new Integer(version));
			return version;
		    }
		}

		fState = UNINITIALIZED_STATE;
		e = new InvalidParameterException("Unacceptable version of certificate");
		success = false;
		fLogger.throwing(CLASS_NAME, method, e);
		throw (InvalidParameterException)e;
	    } finally {
		// Stores every fresh outcome: on success the exception is null, on rejection a new
		// InvalidParameterException with the same message, and the version read in either case.
		if (fValidatedCache != null) {
		    Exception ex = null;
		    if (e != null && e instanceof InvalidParameterException) {
			ex = new InvalidParameterException(e.getMessage());
		    } 
		    CertPathCacheCertificateVersionCheckerValue value = 
			new CertPathCacheCertificateVersionCheckerValue(
								success, ex, version);	
		    fValidatedCache.put(key, value);
		}
	    }
	}

	fState = INPROGRESS_STATE;
	fLogger.exiting(CLASS_NAME, method, new Integer(version));
	return version;

     }

    public int checkFinal(X509Certificate inCertificate)
    	throws InvalidParameterException
    {

	String method = "checkFinal(X509Certificate)";
	fLogger.entering(CLASS_NAME, method, inCertificate);
	// check does all the work and checkFinal only ends the path afterwards; when check throws,
	// check itself has already reset the state.
	int version = check(inCertificate);
	fState = UNINITIALIZED_STATE;
	fLogger.exiting(CLASS_NAME, method, new Integer(version));
	return version;

    }

    public int[] checkAll(List inCertificates) throws CertPathCheckerException {

	String method = "checkAll(List)";
	fLogger.entering(CLASS_NAME, method, inCertificates);
	if (inCertificates == null) {
	    fState = UNINITIALIZED_STATE;
	    NullPointerException exp;
	    exp = new NullPointerException("Null certificates");
	    fLogger.throwing(CLASS_NAME, method, exp);
	    throw exp;
	}

	if (inCertificates.size() == 0) {
	    fState = UNINITIALIZED_STATE;
	    IllegalArgumentException exp;
	    exp = new IllegalArgumentException("No certificate");
	    fLogger.throwing(CLASS_NAME, method, exp);
	    throw exp;
	}

	if (fState == UNINITIALIZED_STATE) {
	    IllegalStateException exp = new IllegalStateException("Not initialized");
	    fLogger.throwing(CLASS_NAME, method, exp);
	    throw exp;
    	}

	// A checker already in progress is refused and also reset, so a retry needs init.
	if (fState == INPROGRESS_STATE) {
	    fState = UNINITIALIZED_STATE;
	    IllegalStateException exp = new IllegalStateException("Already in use");
	    fLogger.throwing(CLASS_NAME, method, exp);
	    throw exp;
    	}

	// A TreeSet drops repeats and keeps Integer order, so the returned array is ascending.
	TreeSet acceptableVersionsSet = new TreeSet();
	// Walks from the end down to 1: for three certificates, indices 2 and 1 go through check and
	// index 0 is left for checkFinal.
	for (int index = inCertificates.size() - 1; index > 0; index--) {
	    Object elem = inCertificates.get(index);
	    // The element type is checked one element at a time, so later elements may already have
	    // been checked and cached before a bad one is found.
	    if (! (elem instanceof X509Certificate)) {
		fState = UNINITIALIZED_STATE;
		IllegalArgumentException exp;
		exp = new IllegalArgumentException("Invalid certificates");
		fLogger.throwing(CLASS_NAME, method, exp);
		throw exp;
	    }

	    X509Certificate cert = (X509Certificate)elem;

	    int version;
	    try {
		version = check(cert);
	    } catch (InvalidParameterException ex) {
		fState = UNINITIALIZED_STATE;
		// The failing list index is kept in the exception so callers can tell which certificate
		// was rejected.
		CertPathCheckerException exp = new CertPathCheckerException(ex, index);
		fLogger.throwing(CLASS_NAME, method, exp);
		throw exp;
	    }

	    acceptableVersionsSet.add(new Integer(version));
	}

	Object elem = inCertificates.get(0);
	if (! (elem instanceof X509Certificate)) {
	    fState = UNINITIALIZED_STATE;
	    IllegalArgumentException exp;
	    exp = new IllegalArgumentException("Invalid final certificate");
	    fLogger.throwing(CLASS_NAME, method, exp);
	    throw exp;
	}

	X509Certificate cert = (X509Certificate)elem;

	int version;
	try {
	    version = checkFinal(cert);
	} catch (InvalidParameterException ex) {
	    fState = UNINITIALIZED_STATE;
	    CertPathCheckerException exp = new CertPathCheckerException(ex, 0);
	    fLogger.throwing(CLASS_NAME, method, exp);
	    throw exp;
	}

	acceptableVersionsSet.add(new Integer(version));
	// E.g. versions 3, 3 and 1 give the array [1, 3].
	int acceptableVersionArray[] = new int[acceptableVersionsSet.size()];
	Iterator iterator = acceptableVersionsSet.iterator();
	int loc = 0;
	while (iterator.hasNext()) {
	    version = ((Integer)iterator.next()).intValue();
	    acceptableVersionArray[loc++] = version;
	}

	// checkFinal has already reset the state; init is needed before the next checkAll.
	fState = UNINITIALIZED_STATE;
	fLogger.exiting(CLASS_NAME, method, acceptableVersionArray);
	return acceptableVersionArray;

    }

}
