/*
 * Checks the name chain of a certification path: each certificate's issuer DN must equal the
 * subject DN of the certificate checked just before it, and the first one checked must match the
 * trust anchor's certificate subject or CA name. init fixes that starting name, each check call
 * compares one certificate and then makes its subject the name the next certificate must match,
 * and checkFinal does the same and then requires a fresh init. checkAll drives this over a whole
 * list, from its last element to its first. When a CertPathCache is given, each pair of anchor or
 * previous certificate and current certificate is a cache key, and a stored success or failure is
 * replayed instead of comparing the names again.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.InvalidParameterException;
import java.security.Principal;
import java.security.ProviderException;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import jp.co.lorlalin.security.toolkit.util.CertificateDNComparator;
import jp.co.lorlalin.security.toolkit.util.X501CertificateDNComparator;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * This class represents a checker that checks name chain.
 *
 * The check method will be called in "last certificate -> before last certificate -> ..."
 * The checkAll method will be called in "last certificate -> before last certificate -> ..." also.
 * The accuracy of the inspection proceeds in "from root to last".
 */
public class PKIXNameChecker extends CertificatesChecker {
    private static final Logger fLogger
     = Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
    private static final String CLASS_NAME = "PKIXNameChecker";

    // Check class state definition
    private static final int UNINITIALIZED_STATE = 1;
    /**
     * INITIALIZED_STATE means init succeeded and no certificate has been checked yet, which is the
     * only state checkAll accepts. INPROGRESS_STATE follows a successful check and tells check to
     * drop the oldest element of the cache key list before adding the next certificate.
     */
    private static final int INITIALIZED_STATE = 2;
    private static final int INPROGRESS_STATE = 3;

    private TrustAnchor fTrustAnchor = null;
    /**
     * DN that the next certificate's issuer must equal. It starts as the trusted certificate's
     * subject, or null when the anchor only has a CA name, and after each successful check it
     * becomes that certificate's subject.
     */
    private Principal fIssuerDN;
    /**
     * Read only while fIssuerDN is null, that is, for the first certificate checked after init
     * with an anchor that has no trusted certificate.
     */
    private String fTrustedCAName;
    private int fState = UNINITIALIZED_STATE;
    /**
     * May be null, in which case every cache step in init and check is skipped.
     */
    private CertPathCache fValidatedCache;
    /**
     * Elements of the current cache key. After init it holds the anchor; the first check makes it
     * the anchor and that certificate, and each later check keeps it as the previous certificate
     * and the current one.
     */
    private List fCacheKeyInformation;


    /**
     * Default constructor
     */
    public PKIXNameChecker() {
        final String method = "PKIXNameChecker()";
        fLogger.entering(CLASS_NAME, method);

        // When the environment does not use the cache,
        // there is nothing we can do in the constructor.

        fLogger.exiting(CLASS_NAME, method);
        return;
    }

    /**
     * Constructor with CertPathCache
     * @param inCache   Instance of CertPathCache to use
     */
    public PKIXNameChecker(CertPathCache inCache) {
        // Passing null here gives the same behaviour as the default constructor, since every use
        // of the cache is guarded by a null test.
        final String method = "PKIXNameChecker(CertPathCache)";
        fLogger.entering(CLASS_NAME, method, inCache);

        fValidatedCache = inCache;

        fLogger.exiting(CLASS_NAME, method);
        return;
    }

    /**
     * Initialize this PKIXNameChecker
     * Initializes the internal state of this checker from a TrustAnchor.
     * @param inTrustAnchor a trust anchor that will be used as the ultimate root of trust for a certification path
     * @exception NullPointerException - If inTrustAnchor is null.
     * @exception IllegalArgumentException - If both of getTrustedCert() and getCAName() of 
     *             TrustAnchor are null.
     */
    public void init(TrustAnchor inTrustAnchor) {
        final String method = "init(TrustAnchor)";
        fLogger.entering(CLASS_NAME, method, inTrustAnchor);

        // If parameter is not set, it will be NullPointerException
        if(inTrustAnchor == null) {
            fState = UNINITIALIZED_STATE;
            NullPointerException exp = new NullPointerException("Null TrustAnchor");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }

        // For initialization of "in progress" state, the function completely deletes it.
        fIssuerDN = null;
        // The trusted certificate takes priority; the CA name is used only when the anchor has no
        // certificate, and an anchor with neither is rejected.
        X509Certificate trustedCert = inTrustAnchor.getTrustedCert();
        if(trustedCert != null) {
            // Use TrsutedCert
            CertificateDNComparator comparator = new X501CertificateDNComparator(trustedCert);
            fIssuerDN = comparator.getSubjectDN();
        }
        else {
            // Use CAName, if TrustedCert is not exist
            fTrustedCAName = inTrustAnchor.getCAName();
            if(fTrustedCAName == null) {
                // If parameter is not set, it will be IllegalArgumentException
                fState = UNINITIALIZED_STATE;
                IllegalArgumentException exp = new IllegalArgumentException(
                    "InternalError: TrustAnchor is broken");
                fLogger.throwing(CLASS_NAME, method, exp);
                throw exp;
            }
        }
        // A new key list is made on every init, so a list left over from an earlier or failed run
        // is discarded.
        if(fValidatedCache != null) {
            fCacheKeyInformation = new ArrayList();
            fCacheKeyInformation.add(inTrustAnchor);
        }

        fState = INITIALIZED_STATE;

        fLogger.exiting(CLASS_NAME, method);
        return;
    }

    /**
     * Perform the check using the specified certificate and update the state of the object.
     *
     * @param inCertificate  the Certificate to be checked.
     * @exception IllegalStateException - If the class state is uninitialized.
     * @exception NullPointerException  - If inCertificate is null.
     * @exception InvalidParameterException
     *                             - If fail to name chain.
     *                             - if certificate contains non-supported extension
     */
    public void check(X509Certificate inCertificate) throws InvalidParameterException {
        final String method = "check(X509Certificate)";
        fLogger.entering(CLASS_NAME, method, inCertificate);

        boolean hasValidatedCache = false;  // does the cache hit? Flag
        CertPathCacheObjectsKey key = null; // Cache key object
        Exception e = null;                 // throw exception

        // If parameter is not set, it will be NullPointerException
        if(inCertificate == null) {
            fState = UNINITIALIZED_STATE;
            NullPointerException exp = new NullPointerException("Null certificate");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }

        // checks if the class state is uninitialized.
        if(fState == UNINITIALIZED_STATE) {
            IllegalStateException exp = new IllegalStateException("Not initialized");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }

        // Certificates with unique IDs are rejected before any cache lookup, so these failures are
        // never stored in the cache and always leave the checker uninitialized.
        if (inCertificate.getIssuerUniqueID() != null) {
            fState = UNINITIALIZED_STATE;
            InvalidParameterException exp = 
                    new InvalidParameterException("issuerUniqueID not supported");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        if (inCertificate.getSubjectUniqueID() != null) {
            fState = UNINITIALIZED_STATE;
            InvalidParameterException exp = 
                    new InvalidParameterException("subjectUniqueID not supported");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }

        // Cache check
        if(fValidatedCache != null) {
            // Sliding the key: after the first check the list holds the anchor and one
            // certificate, so removing the head and appending the new certificate keeps it at two
            // entries. For example, the list is the anchor and A, then A and B, then B and C.
            if(fState == INPROGRESS_STATE) {
                fCacheKeyInformation.remove(0);
            }
            fCacheKeyInformation.add(fCacheKeyInformation.size(), inCertificate);
            key = new CertPathCacheObjectsKey(fCacheKeyInformation);
            Collection col = null;
            try {
                // A key the cache refuses is turned into a ProviderException rather than an
                // InvalidParameterException, so checkAll does not wrap it in a
                // CertPathCheckerException.
                col = fValidatedCache.get(key);
            } catch (IllegalArgumentException ex) {
                fState = UNINITIALIZED_STATE;
                ProviderException exp = new ProviderException("Internal Error:Illegal cache key");
                fLogger.throwing(CLASS_NAME, method, exp);
                throw exp;
            }
            // Only the first value stored under the key is looked at; an empty or null collection
            // counts as a miss.
            if(col != null && col.size() > 0) {
                // Cache is hit
                // so we should be use this value.
                Iterator ite = col.iterator();
                CertPathCacheValue value = (CertPathCacheValue)ite.next();
                if(!(value instanceof CertPathCacheValidateResultBasicValue)) {
                    // Protection: Unknown type
                    fState = UNINITIALIZED_STATE;
                    ProviderException exp = new ProviderException("Unknown cache");
                    fLogger.throwing(CLASS_NAME, method, exp);
                    throw exp;
                }
                CertPathCacheValidateResultBasicValue bvalue = (CertPathCacheValidateResultBasicValue)value;
                // A stored failure is replayed as a new InvalidParameterException carrying the
                // same message, so callers see the same exception type as when the names are
                // really compared.
                if(!bvalue.isSuccess()) {
                    // Cache contains the error value
                    e = bvalue.getException();
                    fState = UNINITIALIZED_STATE;
                    if((e instanceof InvalidParameterException)) {
                        InvalidParameterException exp = 
                                new InvalidParameterException(e.getMessage());
                        fLogger.throwing(CLASS_NAME, method, exp);
                        throw exp;
                    }
                    // Protection: Unknown error type
                    ProviderException exp = new ProviderException("Unknown cache(exception:"
                                                                  + e.getMessage() + ")");
                    fLogger.throwing(CLASS_NAME, method, exp);
                    throw exp;
                }
                //Cache is success
                hasValidatedCache = true;
            }
        }

        CertificateDNComparator comparator;
        comparator = new X501CertificateDNComparator(inCertificate);
        if(!hasValidatedCache) {
            // Actual Validate Process
            try {
                // Only the first certificate of an anchor given by CA name takes this branch,
                // where the issuer is compared with the name string; every later certificate is
                // compared with a DN.
                if (fIssuerDN == null) {
                    if (!comparator.equalsIssuerDNTo(fTrustedCAName)) {
                        fState = UNINITIALIZED_STATE;
                        e = new InvalidParameterException("DN does not match");
                        fLogger.throwing(CLASS_NAME, method, e);
                        throw (InvalidParameterException)e;
                    }
                } else {
                    if (!comparator.equalsIssuerDNTo(fIssuerDN)) {
                        fState = UNINITIALIZED_STATE;
                        e = new InvalidParameterException("DN does not match");
                        fLogger.throwing(CLASS_NAME, method, e);
                        throw (InvalidParameterException)e;
                    }
                }
            } finally {
                // Runs on both success and failure, so a mismatch is cached as a failure under the
                // same key before the exception leaves check. A later call with the same pair then
                // skips the comparison.
                if(fValidatedCache != null) {
                    // Cache store processing
                    // If an error occurred, store a failure result,
                    // keeping the exception only if its type is known.
                    boolean success = true;
                    Exception ex = null;
                    if(e != null) {
                        if(e instanceof InvalidParameterException) {
                            ex = new InvalidParameterException(e.getMessage());
                        }
                        success = false;
                    }
                    CertPathCacheValidateResultBasicValue value 
                        = new CertPathCacheValidateResultBasicValue(success, ex);
                    fValidatedCache.put(key, value);
                }
            }
        }
        // Done on a cache hit too, so a replayed success still moves the expected issuer to this
        // certificate's subject.
        fIssuerDN = comparator.getSubjectDN();

        // Update state
        fState = INPROGRESS_STATE;

        fLogger.exiting(CLASS_NAME, method);
        return;
    }
    /**
     * Perform the check using the specified certificate and update the state of the object.
     * This function is to run the same process as the check method. And reset the class state.
     *
     * @param inCertificate  the Certificate to be checked.
     * @exception IllegalStateException - If the class state is uninitialized.
     * @exception NullPointerException  - If inCertificate is null.
     * @exception InvalidParameterException
     *                             - If fail to name chain.
     *                             - If certificate contains non-supported extension.
     */
    public void checkFinal(X509Certificate inCertificate) throws InvalidParameterException {
        // check already moves the state to INPROGRESS_STATE; setting UNINITIALIZED_STATE
        // afterwards means the checker cannot be used again without init. If check throws, this
        // reset is skipped, but check's own failure paths have already set that state.
        final String method = "checkFinal(X509Certificate)";
        fLogger.entering(CLASS_NAME, method, inCertificate);

        // The flow is basically run the same process as the check method.

        check(inCertificate);

        // Reset state to uninitialized
        fState = UNINITIALIZED_STATE;

        fLogger.exiting(CLASS_NAME, method);
        return;
    }

    /**
     * Validate entire chain in inCertificates.
     * The last certificate in the list is checked first, against the trust anchor,
     * and the first certificate is checked last.
     *
     * @param inCertificates - Certificates
     * @exception CertPathCheckerException 
     *                     - If error occurs
     *                     - If chain are not completed
     * @exception NullPointerException  - If inCertificates is null
     * @exception IllegalArgumentException 
     *                     - If inCertificates is empty
     *                     - If element is not X509Certificate object
     * @exception IllegalStateException 
     *                     - If this class state is uninitialized
     *                     - If this class state is InProgress
     */
    public void checkAll(List inCertificates) throws CertPathCheckerException {
        final String method = "checkAll(List)";
        fLogger.entering(CLASS_NAME, method, inCertificates);

        if(inCertificates == null) {
            fState = UNINITIALIZED_STATE;
            NullPointerException exp = new NullPointerException("Null certificates");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        if(inCertificates.size() == 0) {
            fState = UNINITIALIZED_STATE;
            IllegalArgumentException exp = new IllegalArgumentException("No certificate");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }

        // Uninitialized state check
        if(fState == UNINITIALIZED_STATE) {
            IllegalStateException exp = new IllegalStateException("Not initialized");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }

        // InProgress state check
        if(fState == INPROGRESS_STATE ) {
            // checkAll cannot continue a chain begun by single check calls, because fIssuerDN and
            // the cache key list would already refer to earlier certificates. Rejecting the call
            // also resets the state, so init is needed before any retry.
            fState = UNINITIALIZED_STATE;
            IllegalStateException exp = new IllegalStateException("Already in use");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }

        // Check from the last certificate, which is issued by the trust anchor,
        // down to the second one; the first certificate is checked as the final one.
        X509Certificate cert;
        int index;
        // Walks from the highest index down to 1 using check. With three certificates at indexes 0
        // to 2, index 2 is matched against the anchor, index 1 against the subject of index 2, and
        // index 0 is left for checkFinal. With a single certificate the loop does not run.
        for(index = inCertificates.size() - 1; index > 0; index--) {
            Object elem = inCertificates.get(index);
            // Data type check
            if(!(elem instanceof X509Certificate)) {
                fState = UNINITIALIZED_STATE;
                IllegalArgumentException exp = new IllegalArgumentException("Invalid certificates");
                fLogger.throwing(CLASS_NAME, method, exp);
                throw exp;
            }
            cert = (X509Certificate)elem;
            try {
                check(cert);
            } catch(InvalidParameterException ex) {
                fState = UNINITIALIZED_STATE;
                // The index recorded is the list position of the certificate that failed, counted
                // from the start of the list, not the number of checks done.
                CertPathCheckerException exp = new CertPathCheckerException(ex, index);
                fLogger.throwing(CLASS_NAME, method, exp);
                throw exp;
            }
        }

        // Element 0 is checked last and through checkFinal, so a full run always leaves the
        // checker uninitialized.
        Object elem = inCertificates.get(0);
        if(!(elem instanceof X509Certificate)) {
            fState = UNINITIALIZED_STATE;
            IllegalArgumentException exp = new IllegalArgumentException("Invalid final certificate");
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        cert = (X509Certificate)elem;
        try {
            // Final process
            checkFinal(cert);
        } catch(InvalidParameterException ex) {
            fState = UNINITIALIZED_STATE;
            // A failure of the final certificate is reported with index 0, the same way failures
            // inside the loop carry their own index.
            CertPathCheckerException exp = new CertPathCheckerException(ex, 0);
            fLogger.throwing(CLASS_NAME, method, exp);
            throw exp;
        }
        // Update state
        fState = UNINITIALIZED_STATE;

        // checkFinal has already reset the state, so the assignment just before this has no
        // further effect on a successful run.
        fLogger.exiting(CLASS_NAME, method);
        return;
    }
}
