/*
 * Builds candidate certification paths by searching forward from target certificates toward a
 * trust anchor, keeping the search position in a tree held in fForwardTree. init clones the PKIX
 * builder parameters, gathers the certificates matching the target constraints from every
 * CertStore, adds them as the tree's first children and moves onto the first one. Each getNext
 * call resumes from the current node. It returns the path if the node's issuer is a trust anchor;
 * otherwise it queries the stores for that issuer, adds the issuers as children and advances,
 * skipping loops and, when requested, certificates that fail signature checks. getNext is only
 * usable after init, and the parameters, conditions and tree are shared by all of these steps.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.util.CertPathPublicKeyUtil;
import jp.co.lorlalin.security.toolkit.util.X501CertificateDNComparator;
import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X509AuthorityKeyIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509KeyIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509SubjectKeyIdentifier;

/**
 * This class builds a list of candidates of CertPath for the specified target
 * certificate from a set of trust anchors and a set of certificates.
 * 
 * @see CertPathCandidate
 */

public class BasicCertPathCandidateBuilder {

    /**
     * One static logger shared by every instance; each method reports entry, exit and thrown
     * exceptions through it, the private helpers at FINEST and search progress at FINER.
     */
    private static final Logger fLogger = Logger
            .getLogger("jp.co.lorlalin.security.toolkit.certpath.builder");

    /**
     * a parameter object for certification path searching.
     * 
     * @see PKIXBuilderParameters
     */
    private PKIXBuilderParameters fPKIXBuilderParameters = null;

    /**
     * conditions for certification path searching.
     */
    private final CertificationPathConstructionConditions fConditions;

    /**
     * a data structure to store certificates needed for certification path
     * searching and to handle search request.
     */
    private ForwardCertificationPathConstructionTree fForwardTree = null;

    /**
     * The object identifier for Authority Key Identifier extension of X.509
     * certificate.
     */
    private final String AUTHORITY_KID_OID = new String("2.5.29.35");

    /**
     * The object identifier for Subject Key Identifier extension of X.509
     * certificate.
     */
    private final String SUBJECT_KID_OID = new String("2.5.29.14");

    /**
     * Constants for sort key.
     */
    private final int SKID_SORT_KEY_MATCH_AKID = 0;
    /**
     * Smaller keys sort earlier in sortIssuerCertificate. Issuers whose SKID equals the child's
     * AKID come first (0), then issuers without an SKID (1), then issuers whose SKID differs (2).
     */
    private final int SKID_SORT_KEY_NO_SKID = 1;
    private final int SKID_SORT_KEY_UNMATCH_AKID = 2;

    /**
     * class constructor.
     * 
     */

    public BasicCertPathCandidateBuilder() {
        // Uses a default-constructed conditions object, so loop detection, signature and other
        // checks follow whatever that object reports.
        fLogger.entering("BasicCertPathCandidateBuilder", "BasicCertPathCandidateBuilder");
        fConditions = new CertificationPathConstructionConditions();
        fLogger.exiting("BasicCertPathCandidateBuilder", "BasicCertPathCandidateBuilder");
    }

    /**
     * class constructor.
     * 
     * @param conditions certification path construction conditions.
     * 
     * @throws NullPointerException if conditions is null.
     */

    public BasicCertPathCandidateBuilder(CertificationPathConstructionConditions conditions) {
        // The null check comes before the clone, so a null argument gives a clear message instead
        // of failing inside clone().
        fLogger.entering("BasicCertPathCandidateBuilder", "BasicCertPathCandidateBuilder", conditions);
        if (conditions == null) {
            NullPointerException nullException = new NullPointerException("conditions must be non-null");
            fLogger.throwing("BasicCertPathCandidateBuilder", "BasicCertPathCandidateBuilder", nullException);

            throw nullException;
        }
        // The builder keeps the clone made here; every later init and getNext reads this object,
        // not the caller's.
        fConditions = (CertificationPathConstructionConditions) conditions.clone();
        fLogger.exiting("BasicCertPathCandidateBuilder", "BasicCertPathCandidateBuilder");
    }

    /**
     * initializes the internal state of this builder.
     * 
     * @param builderParameters input PKIX builder parameter.
     * 
     * @throws CertPathBuilderException if certification path search engine
     *         can't be initialized.
     * 
     */

    public void init(PKIXBuilderParameters builderParameters) throws CertPathBuilderException {
        // A null argument raises NullPointerException, which the javadoc does not list, before any
        // state is changed.
        fLogger.entering("BasicCertPathCandidateBuilder", "init", builderParameters);
        if (builderParameters == null) {
            NullPointerException nullException = new NullPointerException("builderParameters must be non-null");
            fLogger.throwing("BasicCertPathCandidateBuilder", "init", nullException);
            throw nullException;
        }
        // From here on the trust anchors, cert stores, max path length and signature provider are
        // all read from this clone, including inside helpers that reach fPKIXBuilderParameters
        // directly.
        fPKIXBuilderParameters = (PKIXBuilderParameters) builderParameters.clone();
        // Dropping the old tree means a second init restarts the search from the targets instead
        // of continuing a previous traversal.
        fForwardTree = null;
        // initPrivate creates the new tree before it can fail, so if it throws, fForwardTree may
        // already be non-null.
        initPrivate(fPKIXBuilderParameters, fConditions);
        fLogger.exiting("BasicCertPathCandidateBuilder", "init");
    }

    /**
     * Begins searching for a certification paths and return the next candidate
     * of CertPath for "valid" certification path.
     * 
     * @return a candidate of CertPath.
     *         
     * @see CertPathCandidate
     * @throws CertPathBuilderException if no more candidate of CertPath are
     *         available or the certification path construction tree has
     *         already been corrupted, and can't continue.
     * 
     */

    public CertPathCandidate getNext() throws CertPathBuilderException {
        // Each call yields at most one candidate and leaves the tree positioned at it, so
        // successive calls walk through alternative paths until the tree is exhausted and a
        // CertPathBuilderException is thrown.
        fLogger.entering("BasicCertPathCandidateBuilder", "getNext");
        CertPathCandidate certPathCandidate = null;
        String path = null;
        // A null tree means init has never been called; this is reported as IllegalStateException,
        // not the documented CertPathBuilderException.
        if (fForwardTree == null) {
            IllegalStateException stateException = new IllegalStateException("not initialized");
            fLogger.throwing("BasicCertPathCandidateBuilder", "getNext", stateException);
            throw stateException;
        }
        // getNextPrivate either returns a candidate or throws, so certPathCandidate is never null
        // below.
        certPathCandidate = getNextPrivate(fPKIXBuilderParameters, fConditions);
        // The DN listing is built on every call, whether or not FINER logging is enabled, and is
        // framed by a header and a "path end" line.
        path = getCertPathStringFromCertPathCandidate(certPathCandidate);
        path = "candidate of CertPath:" + path + System.getProperty("line.separator") + "path end";
        // The log record names getNextPrivate as its source method even though it is written from
        // getNext.
        fLogger.logp(Level.FINER, "BasicCertPathCandidateBuilder", "getNextPrivate", path);
        CertPathCandidate result = certPathCandidate;
        fLogger.exiting("BasicCertPathCandidateBuilder", "getNext", result);
        return result;
    }

    /**
     * returns debugging information for this builder.
     * 
     * @return String form of dumped debugging information of certpath
     *         searching.
     * 
     */

    public String toString() {
        // Before init this returns null rather than an empty string, so callers concatenating or
        // printing it must allow for null.
        fLogger.entering("BasicCertPathCandidateBuilder", "toString");
        if (fForwardTree == null) {
            String result = null;
            fLogger.exiting("BasicCertPathCandidateBuilder", "toString", result);
            return result;
        } else {
            String result = fForwardTree.toString();
            fLogger.exiting("BasicCertPathCandidateBuilder", "toString", result);
            return result;
        }
    }

    /**
     * extract and return the DNs in a certification path .
     * This is used for a log message output.
     * 
     * @param certPathCandidate candidate CertPath which is found by
     *        the search processing.
     * 
     * @return DN in candidate of CertPath as a whole.
     */

    private static String getCertPathStringFromCertPathCandidate(CertPathCandidate certPathCandidate) {

        // Starts empty so that a failed getCertPath still yields a usable string.
        String path = "";

        CertPath certPath = null;
        try {
            // A CertificateException here is swallowed and the empty string returned, so producing
            // a log message can never abort getNext.
            certPath = certPathCandidate.getCertPath();
        } catch (CertificateException ex) {
            return path;
        }

        // The list is expected to hold only X509Certificate instances; any other type would fail
        // the cast below.
        List certList = certPath.getCertificates();

        for (int i = 0; i < certList.size(); i++) {
            X509Certificate cert = (X509Certificate) certList.get(i);
            // Each DN is preceded by a line separator, so two certificates give
            // "\nSubjectA\nSubjectB" with no trailing separator.
            path = path + System.getProperty("line.separator") + cert.getSubjectDN().getName();
        }

        return path;
    }

    /**
     * extract candidates of certificates matching the target certificate from
     * CertStore.
     * 
     * @param builderParameters certification parameter for certification path
     *        searching, which has information about trust anchor and
     *        certificate store.
     * @param certificationPathConstructionConditions a condition for
     *        certification path that user requested, sign verification,
     *        valid period validation and so on.
     * @throws CertPathBuilderException if it failed to initialize the
     *         certification path searching engine.
     */

    private void initPrivate(PKIXBuilderParameters builderParameters,
            CertificationPathConstructionConditions certificationPathConstructionConditions)
            throws CertPathBuilderException {
        // Creates the tree, fills its first level with target certificates and puts both status
        // objects on the first target node; getNextPrivate relies on all three being in place.
        fLogger.enteringp(Level.FINEST, "BasicCertPathCandidateBuilder", "initPrivate", new Object[] {
                builderParameters, certificationPathConstructionConditions });
        // make tree with the memory saving mode of the conditions
        fForwardTree = new ForwardCertificationPathConstructionTree(certificationPathConstructionConditions
                .isMemorySavingEnabled());

        // extract the candidates target certificate from the certificate store specified in CertPath building parameter.
        List targetCertList = getTargetCertificate(builderParameters);

        // getTargetCertificate never returns null, so in practice this branch handles only an
        // empty result, for example when no store holds a certificate matching the target
        // constraints.
        if ((targetCertList == null) || (targetCertList.isEmpty())) {
            try {
                // in case of no certificate, try to move in the tree with no target certificate.
                fForwardTree.moveToNext();
            } catch (CertificationPathConstructionTreeException ex) {
                CertPathBuilderException pathException = new CertPathBuilderException(
                        "target certificates are not found");
                fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "initPrivate", pathException);
                throw pathException;
            }
        }

        // The target properties become the top-level branches, tried in the order
        // sortTargetCertificate produced them.
        fForwardTree.setChildren(targetCertList);

        // move to the new child as start point
        try {
            // Moving makes the first target the current node; getNextPrivate reads the certificate
            // property from this position.
            fForwardTree.moveToNext();
        } catch (CertificationPathConstructionTreeException ex) {
            CertPathBuilderException pathException = new CertPathBuilderException(ex);
            fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "initPrivate", pathException);
            throw pathException;
        }
        // set the initial status for the tree
        ForwardCertificatesVerificationStatus forwardCertificatesVerificationStatus = new ForwardCertificatesVerificationStatus();
        // The new status objects start out with nothing recorded, so the first getNext performs
        // the trust anchor check on the first target.
        ForwardCertificationPathConstructionStatus forwardCertificationPathConstructionStatus = new ForwardCertificationPathConstructionStatus();
        // The statuses are attached to the node just moved to, which is why this comes after
        // moveToNext.
        fForwardTree.setCertificatesVerificationStatus(forwardCertificatesVerificationStatus);
        fForwardTree.setCertificationPathConstructionStatus(forwardCertificationPathConstructionStatus);
        fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "initPrivate");
    }

    /**
     * Search for a certification paths with certification path search engine,
     * and return candidate of CertPath for "valid" certification
     * path which may leads to valid trust anchor.
     * <p><blockquote><pre>
     * 1. If the issuer of the current certificate is a trust anchor (and, if requested, the signature verifies with its key), return the current candidate.
     * 2. Otherwise, search the certificate stores for issuers of the current certificate (only self-issued ones once the maximum path length is reached) and add them to the tree.
     * 3. Move to the next certificate in the tree, skipping loops and, if requested, certificates whose signature can not be verified.
     * </pre></blockquote></p> 
     * @param builderParameters certification parameter for certification path
     *        searching, which has information about trust anchor and
     *        certificate store.
     * @param certificationPathConstructionConditions a condition for
     *        certification path that user requested, sign verification,
     *        valid period validation and so on.
     * @return a candidate of CertPath.
     *         
     * @see CertPathCandidate
     * @throws NullPointerException if builderParameters is null.
     * 
     */

    private CertPathCandidate getNextPrivate(PKIXBuilderParameters builderParameters,
            CertificationPathConstructionConditions certificationPathConstructionConditions)
            throws CertPathBuilderException {
        // Alternates two phases: test whether the current node's issuer is a trust anchor, then
        // expand and advance to another node that passes the loop and signature checks, until a
        // candidate is found or the tree runs out.
        fLogger.enteringp(Level.FINEST, "BasicCertPathCandidateBuilder", "getNextPrivate", new Object[] {
                builderParameters, certificationPathConstructionConditions });

        CertificateProperty currentCertProperty = null;
        X509Certificate currentCertificate = null;
        CertPathCandidate certPathCandidate = null;
        boolean connectionCheckWithTA = false;
        boolean connectionCheckWithTAResult = false;
        boolean selfIssuedFlag = false;
        Principal subjectDN = null;
        ForwardCertificationPathConstructionStatus forwardCertificationPathConstructionStatus = null;
        ForwardCertificatesVerificationStatus forwardCertificatesVerificationStatus = null;
        int pathLen = 0;
        // A negative value, such as -1, disables the limit; zero or more caps the number of
        // certificates searched before only self-issued issuers are accepted.
        int maxPathLen = builderParameters.getMaxPathLength();

        // The tree reports a finished traversal with IllegalStateException; it is rethrown with a
        // clearer message instead of being wrapped as a CertPathBuilderException.
        try {
            //get the target certificate property from the search tree.
            currentCertProperty = fForwardTree.getCertificateProperty();
        } catch (IllegalStateException e) {
            IllegalStateException stateException = new IllegalStateException("traversal has already finished");
            fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "getNextPrivate", stateException);
            throw stateException;
        }

        // From here on currentCertificate always tracks the certificate of the tree's current node
        // and is replaced each time the inner loop moves.
        currentCertificate = currentCertProperty.getX509Certificate();

        // proceed the search if using the input target certificate
        forwardCertificationPathConstructionStatus = fForwardTree.getCertificationPathConstructionStatus();
        // Each pass handles one node; the loop is left only by returning a candidate or throwing,
        // never by a normal exit.
        while (true) {
            // When the node's status already records a check, as after a candidate was returned
            // for it, the trust anchor test is skipped and the node is expanded instead of being
            // returned again.
            connectionCheckWithTA = forwardCertificationPathConstructionStatus.isIssuedByTrustAnchorAlreadyChecked();
            if (connectionCheckWithTA == false) {
                try {
                    //compare trust anchor with certificate in the input target certificate property
                    connectionCheckWithTAResult = isCurrentPathLeadsToTA(builderParameters,
                            certificationPathConstructionConditions, currentCertificate);
                } catch (CertificateException ex) {
                    CertPathBuilderException pathException = new CertPathBuilderException(ex);
                    fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "getNextPrivate", pathException);
                    throw pathException;
                } catch (NoSuchProviderException ex) {
                    CertPathBuilderException pathException = new CertPathBuilderException(ex);
                    fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "getNextPrivate", pathException);
                    throw pathException;
                }
                // Writing the result back marks the node as checked, so the next getNext call goes
                // straight to expanding its issuers.
                forwardCertificationPathConstructionStatus.setIssuedByTrustAnchor(connectionCheckWithTAResult);
                fForwardTree.setCertificationPathConstructionStatus(forwardCertificationPathConstructionStatus);
                // The returned candidate is the path from the current node down to its target; the
                // tree stays on this node so the next call can continue from it.
                if (connectionCheckWithTAResult) {
                    CertPathCandidate result = fForwardTree.getCertPathCandidate();
                    fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "getNextPrivate", result);
                    return result;
                }
            }
            //The length of current certification path
            certPathCandidate = fForwardTree.getCertPathCandidate();
            // pathLen is measured on the path ending at the current node, before any issuers are
            // added.
            pathLen = certPathCandidate.getPathLength();

            selfIssuedFlag = false;
            // With maxPathLen 2 and a current path of length 2, pathLen >= maxPathLen holds, so
            // only certificates whose subject and issuer both equal the current issuer DN are
            // fetched.
            if ((maxPathLen >= 0) && (pathLen >= maxPathLen)) {
                selfIssuedFlag = true;
                fLogger
                        .logp(Level.FINER, "BasicCertPathCandidateBuilder", "getNextPrivate",
                                "max length of CertPath - search for only self-issued certificates");
            }

            // search the certificates that issued the certificate in the input target certificate property
            subjectDN = currentCertificate.getIssuerDN();
            // The variable named subjectDN holds the current certificate's issuer DN;
            // getIssuerCertificate uses it as the subject to look for.
            List issuerCertList = getIssuerCertificate(builderParameters, certificationPathConstructionConditions,
                    currentCertificate, subjectDN, selfIssuedFlag);
            // When no issuer is found, the node gets no children and the following moveToNext goes
            // to a sibling or back up the tree instead.
            if ((issuerCertList != null) && (issuerCertList.isEmpty() == false)) {
                // add the certificate properties of the candidate issuers to the tree.
                fForwardTree.setChildren(issuerCertList);

                // set status information as "Issued by another Certificate".
                forwardCertificationPathConstructionStatus.setIssuedByAnotherCertificate(true);
            } else {
                // set status information as "not Issued by another Certificate".
                forwardCertificationPathConstructionStatus.setIssuedByAnotherCertificate(false);
            }

            // setup status for the certification path construction tree for the certificate property.
            fForwardTree.setCertificationPathConstructionStatus(forwardCertificationPathConstructionStatus);
            // The tree was made. Moving to the next property of certificate.
            loop1: while (true) {
                // Failing to move means every branch has been tried, so the search ends with the
                // exception getNext documents for "no more candidates".
                try {
                    // Move to the next property of certificate
                    fForwardTree.moveToNext();
                } catch (CertificationPathConstructionTreeException e) {
                    CertPathBuilderException pathException = new CertPathBuilderException(
                            "unable to find valid certification path to requested target");
                    fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "getNextPrivate", pathException);
                    throw pathException;
                }
                // setup status for the certification path construction tree for the certificate property.
                forwardCertificatesVerificationStatus = new ForwardCertificatesVerificationStatus();
                forwardCertificationPathConstructionStatus = new ForwardCertificationPathConstructionStatus();
                fForwardTree.setCertificatesVerificationStatus(forwardCertificatesVerificationStatus);
                fForwardTree.setCertificationPathConstructionStatus(forwardCertificationPathConstructionStatus);

                // get certificate property and its ancestors from the certification path construction tree.
                currentCertProperty = fForwardTree.getCertificateProperty();
                // currentCertificate is replaced before the checks below, so the outer loop works
                // on the node that survives them.
                currentCertificate = currentCertProperty.getX509Certificate();
                // The ancestors form the path below the current node, ending with the certificate
                // it should have issued; both checks below compare against it.
                certPathCandidate = fForwardTree.getAncestors();

                // loop detection
                try {
                    // A looping node is skipped by moving on in the tree; its own issuers are
                    // never searched.
                    if (isCurrentPathConstitutesLoop(currentCertProperty, certPathCandidate)) {
                        fLogger.logp(Level.FINER, "BasicCertPathCandidateBuilder", "getNextPrivate", "loop detected");
                        // if looped then move to the next branch
                        continue loop1;
                    }
                } catch (NoSuchAlgorithmException e) {
                    // skip this certificate and move to the next branch
                    continue loop1;
                } catch (NoSuchProviderException e) {
                    CertPathBuilderException pathException = new CertPathBuilderException("NoSuchProviderException", e);
                    fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "getNextPrivate", pathException);
                    throw pathException;
                } catch (CertificateException e) {
                    CertPathBuilderException pathException = new CertPathBuilderException("CertificateException", e);
                    fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "getNextPrivate", pathException);
                    throw pathException;
                }

                // sign verification not performed
                if (!certificationPathConstructionConditions.isVerifyingSignature()) {
                    // Without signature checking, every node that is not a loop is accepted and
                    // handed to the outer loop.
                    break loop1;
                }

                // verify if the previous certificate is signed by the public key of the certificate in the certificate property
                try {
                    // The current node's key must verify the certificate below it; on success the
                    // result is recorded and the outer loop tests the node against the trust
                    // anchors.
                    if (isSignatureVerificationSucceeded(currentCertProperty, certPathCandidate)) {
                        // checked ok
                        forwardCertificatesVerificationStatus.setSignatureVerified(true);
                        fForwardTree.setCertificatesVerificationStatus(forwardCertificatesVerificationStatus);
                        break loop1;
                    } else {
                        // move to the next branch
                        fLogger.logp(Level.FINER, "BasicCertPathCandidateBuilder", "getNextPrivate",
                                "signature verification failed");
                        // A failed verification is recorded on the node and the inner loop moves
                        // on, so this certificate is not expanded.
                        forwardCertificatesVerificationStatus.setSignatureVerified(false);
                        fForwardTree.setCertificatesVerificationStatus(forwardCertificatesVerificationStatus);
                    }
                } catch (NoSuchAlgorithmException ex) {
                    // An unsupported algorithm is treated like a failed verification for this
                    // node, though nothing is recorded in its status.
                    continue loop1;
                } catch (NoSuchProviderException ex) {
                    CertPathBuilderException pathException = new CertPathBuilderException(ex);
                    fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "getNextPrivate", pathException);
                    throw pathException;
                } catch (CertificateException ex) {
                    CertPathBuilderException pathException = new CertPathBuilderException(ex);
                    fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "getNextPrivate", pathException);
                    throw pathException;
                }
            } // end of infinite loop1 to move to the property
        } // end of infinite outer loop to check Trust anchor
    }

    /**
     * Check if the signature of the last certificate in the candidate of certification path can be verified by the public key of the certificate in the certificate property.
     * In this case, the certificate in the certificate property will be the authority.
     *
     * @param certificateProperty certificate property of the authority
     * @param certPathCandidate the candidate of CertPath of the certificate property of the higher
     *
     * @return true if signature can verify and false if signature can not verify
     * 
     */

    private boolean isSignatureVerificationSucceeded(CertificateProperty certificateProperty,
            CertPathCandidate certPathCandidate) throws NoSuchAlgorithmException, NoSuchProviderException,
            CertificateException {
        // Returns true only when the authority's key verifies the last certificate of the given
        // path; key and signature problems give false, while other failures are thrown to the
        // caller.
        fLogger.enteringp(Level.FINEST, "BasicCertPathCandidateBuilder", "isSignatureVerificationSucceeded",
                new Object[] { certificateProperty, certPathCandidate });
        // The last element is the nearest certificate below the authority, the one it should have
        // signed.
        List certProperties = certPathCandidate.getCertificateProperties();
        // length of the candidate of the certification path
        int pathLen = certProperties.size();
        // nothing to verify
        if (pathLen == 0) {
            // An empty path, as for a target node, has nothing to verify and counts as success.
            boolean result = true;
            fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "isSignatureVerificationSucceeded",
                    new Boolean(result));

            return result;
        }
        // The provider comes from the builder's cloned parameters, not from the candidate or the
        // certificate property.
        String sigProvider = fPKIXBuilderParameters.getSigProvider();

        // certificate property which will be signature verified.
        CertificateProperty preCertificateProperty = (CertificateProperty) certProperties.get(pathLen - 1);
        // Only this single link is checked; certificates further down were verified when their own
        // nodes were accepted.
        X509Certificate certToBeVerified = preCertificateProperty.getX509Certificate();

        // Public key for the signature verification the input target certificate property
        PublicKey publicKey = certificateProperty.getX509Certificate().getPublicKey();
        // A key that CertPathPublicKeyUtil rejects gives false without attempting verification, so
        // such an authority is skipped rather than aborting the search.
        if (!CertPathPublicKeyUtil.isAcceptable(publicKey)) {
            boolean result = false;
            fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "isSignatureVerificationSucceeded",
                    new Boolean(result));

            return result;
        }
        try {
            // With no provider set, the two-argument-free verify lets the platform choose any
            // installed provider for the signature algorithm.
            if (sigProvider == null) {
                certToBeVerified.verify(publicKey);
                boolean result = true;
                fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "isSignatureVerificationSucceeded",
                        new Boolean(result));

                return result;
            } else {
                certToBeVerified.verify(publicKey, sigProvider);
                boolean result = true;
                fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "isSignatureVerificationSucceeded",
                        new Boolean(result));

                return result;
            }
        } catch (SignatureException ex) {
            // A mismatched signature or an unusable key means this authority did not sign the
            // certificate, so both map to false.
            boolean result = false;
            fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "isSignatureVerificationSucceeded",
                    new Boolean(result));

            return result;
        } catch (InvalidKeyException ex) {
            boolean result = false;
            fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "isSignatureVerificationSucceeded",
                    new Boolean(result));

            return result;
        }
    }

    /**
     * Extract the candidate of search target certificate from certificate
     * store.
     * 
     * @param builderParameters certification parameter which has information about target certificate matching condition and cert store and so on.
     * @return List of target certificate property.
     */

    private List getTargetCertificate(PKIXBuilderParameters builderParameters) throws CertPathBuilderException {
        // Returns target certificates as CertificateProperty objects from every cert store, or an
        // empty immutable list when none match.
        fLogger.enteringp(Level.FINEST, "BasicCertPathCandidateBuilder", "getTargetCertificate", builderParameters);
        // The target constraints must be an X509CertSelector or the cast fails; a null selector
        // makes CertStore.getCertificates return every certificate in the store.
        X509CertSelector certSelector = (X509CertSelector) builderParameters.getTargetCertConstraints();

        // An empty store list leaves selectCertCollectionList empty, so the result is the empty
        // list.
        List certStoreList = builderParameters.getCertStores();
        Iterator certStoreIterator = certStoreList.iterator();
        ArrayList selectCertCollectionList = new ArrayList();

        while (certStoreIterator.hasNext()) {
            CertStore certStoreObject = (CertStore) certStoreIterator.next();
            try {
                // Only non-empty results are kept; one failing store aborts the whole init instead
                // of being skipped.
                Collection selectCertCollection = certStoreObject.getCertificates(certSelector);
                if (selectCertCollection.isEmpty() == false) {
                    // add certificate found in the certificate store specified by builder parameters.
                    selectCertCollectionList.add(selectCertCollection);
                }
            } catch (CertStoreException e) {
                CertPathBuilderException pathException = new CertPathBuilderException(e);
                fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "getTargetCertificate", pathException);
                throw pathException;
            }
        }

        if (selectCertCollectionList.isEmpty()) {
            // Collections.EMPTY_LIST cannot be modified, so callers must not add to the returned
            // list.
            List result = Collections.EMPTY_LIST;
            fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "getTargetCertificate", result);
            return result;
        }
        // Collections are flattened in store order; a certificate returned by two stores appears
        // twice.
        List targetCertList = sortTargetCertificate(selectCertCollectionList);
        fLogger.logp(Level.FINER, "BasicCertPathCandidateBuilder", "getTargetCertificate", targetCertList.size()
                + " target certificate(s) found");
        List result = targetCertList;
        fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "getTargetCertificate", result);
        return result;
    }

    /**
     * convert List of collection with X509Certificate into a list of certificate properties, in the order found.
     * Certificates which can not be wrapped are thrown away.
     * 
     * @see ForwardCertificationPathConstructionTree
     * @param selectCertCollectionList the list which has the target certificates which is extracted from the certificate store specified by builder parameters.
     * @return List of target certificate property which corresponding to the certificate which
     *        was extracted from certificate store.
     */

    private List sortTargetCertificate(List selectCertCollectionList) throws CertPathBuilderException {
        // Flattens the store results into CertificateProperty objects without reordering: stores
        // in list order, then each collection's iteration order.
        fLogger.enteringp(Level.FINEST, "BasicCertPathCandidateBuilder", "sortTargetCertificate", selectCertCollectionList);
        Iterator certCollectionIterator = selectCertCollectionList.iterator();
        List targetCertificateList = new ArrayList();
        while (certCollectionIterator.hasNext()) {
            Collection certCollection = (Collection) certCollectionIterator.next();
            Iterator certIterator = certCollection.iterator();
            while (certIterator.hasNext()) {
                X509Certificate cert = (X509Certificate) certIterator.next();

                // make the wrapper for the certificate in certificate store for selecting the target certificate
                X509Certificate wrapper = null;
                try {
                    // Any exception from the wrapper, checked or not, drops only that certificate;
                    // the rest of the list is still built.
                    wrapper = X509CertificateWrapper.convert(cert);
                } catch (Exception e) {
                    String message = "since wrap of a certificate went wrong, the certificate was thrown away";
                    // if wrap of a certificate went wrong, the certificate was thrown away
                    fLogger.logp(Level.FINE, "BasicCertPathCandidateBuilder", "sortTargetCertificate", message);
                    fLogger.logp(Level.FINEST, "BasicCertPathCandidateBuilder", "sortTargetCertificate", message
                            + " (" + cert.toString() + ")");
                    fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "sortTargetCertificate", e);
                    continue;
                }

                // create a property of target certificate from the certificate in certificate store specified by builder parameters and its signature provider.
                String sigProvider = fPKIXBuilderParameters.getSigProvider();
                // Each property carries the builder's signature provider, which may be null.
                CertificateProperty certProperty = new CertificateProperty(wrapper, sigProvider);

                // add property of the target certificate which is created from the certificate in certificate store specified by builder parameters.
                targetCertificateList.add(certProperty);
            }
        }
        List result = targetCertificateList;
        fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "sortTargetCertificate", result);
        return result;
    }

    /**
     * Extract the candidate of searching certificate corresponding to the
     * certificate property in search tree created from the search
     * certificate SubjectDN of certificate property.
     * 
     * @param builderParameters certification path builder parameters.
     * @param certificationPathConstructionConditions certification path
     *        construction conditions.
     * @param selfIssuedFlag flag for extract self-issued certificates only.
     * @param currentCertificate certificate of target certificate property which will be signed
     *        representing the target certificate property entry of the
     *        higher level in search tree.
     * @param subjectDN DN of the target certificate property in search tree.
     * @return List of SubTree certificate property corresponding to the
     *        certificate which was extracted from certificate store and
     *        has the next highest level in validation tree.
     * @throws CertPathBuilderException if it failed to extract the
     *         certificates.
     */

    private List getIssuerCertificate(PKIXBuilderParameters builderParameters,
            CertificationPathConstructionConditions certificationPathConstructionConditions,
            X509Certificate currentCertificate, Principal subjectDN, boolean selfIssuedFlag)
            throws CertPathBuilderException {
        // Looks up possible issuers of currentCertificate in all cert stores and returns them as
        // properties ordered by sortIssuerCertificate, or an empty immutable list.
        fLogger.enteringp(Level.FINEST, "BasicCertPathCandidateBuilder", "getIssuerCertificate", new Object[] {
                builderParameters, certificationPathConstructionConditions, currentCertificate, subjectDN,
                new Boolean(selfIssuedFlag) });
        List certStoreList = builderParameters.getCertStores();
        Iterator certStoreIterator = certStoreList.iterator();
        ArrayList selectCertCollectionList = new ArrayList();

        // A fresh selector per call matches only on the subject (and optionally the issuer) set
        // below; validity, key usage and basic constraints play no part in the lookup.
        X509CertSelector certSelector = new X509CertSelector();
        try {
            // X509CertSelector.setSubject parses the string form of the DN and throws IOException
            // if it cannot, which ends the search.
            certSelector.setSubject(subjectDN.getName());
        } catch (IOException e) {
            CertPathBuilderException pathException = new CertPathBuilderException(e);
            fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "getIssuerCertificate", pathException);
            throw pathException;
        }
        // Setting issuer equal to subject restricts matches to self-issued certificates, which is
        // how the maximum path length is enforced.
        if (selfIssuedFlag) {
            try {
                certSelector.setIssuer(subjectDN.getName());
            } catch (IOException e) {
                CertPathBuilderException pathException = new CertPathBuilderException(e);
                fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "getIssuerCertificate", pathException);
                throw pathException;
            }
        }
        // the period, key-usage and basic-constraints conditions are not added to the certificate selection information
        if (certificationPathConstructionConditions.isVerifyingValidity()) {
        }
        if (certificationPathConstructionConditions.isVerifyingKeyUsage()) {
        }
        if (certificationPathConstructionConditions.isVerifyingBasicConstraints()) {
        }

        // As with the targets, store errors abort the search and empty results are dropped.
        while (certStoreIterator.hasNext()) {
            CertStore certStoreObject = (CertStore) certStoreIterator.next();
            try {
                Collection selectCertCollection = certStoreObject.getCertificates(certSelector);
                if (selectCertCollection.isEmpty() == false) {
                    selectCertCollectionList.add(selectCertCollection);
                }
            } catch (CertStoreException e) {
                CertPathBuilderException pathException = new CertPathBuilderException(e);
                fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "getIssuerCertificate", pathException);
                throw pathException;
            }
        }
        if (selectCertCollectionList.isEmpty()) {
            List result = Collections.EMPTY_LIST;
            fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "getIssuerCertificate", result);
            return result;
        }
        // Wrapping and ordering by key identifiers happen only when some store returned a match.
        List issuerCertList = sortIssuerCertificate(currentCertificate, selectCertCollectionList);
        fLogger.logp(Level.FINER, "BasicCertPathCandidateBuilder", "getIssuerCertificate", issuerCertList.size()
                + " issuer certificate(s) found");
        List result = issuerCertList;
        fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "getIssuerCertificate", result);
        return result;
    }

    /**
     * Sort and return the candidate certificate property by the
     * relationship of Key Identifier extension for the certificate in
     * certificate property to be certified and certificate in
     * certificate property to certify.
     * 
     * @param currentCertificate certificate of certificate property to be
     *        certified.
     * @param selectCertCollectionList candidate certificate properties to
     *        certify.
     * @return List which means property of the certificate which is sorted.
     * @throws CertPathBuilderException if it failed to decode ASN1 value.
     */

    private List sortIssuerCertificate(X509Certificate currentCertificate, List selectCertCollectionList)
            throws CertPathBuilderException {
        // Wraps all candidate issuers and, if the child has an AKID with a key identifier,
        // reorders them so the issuers whose SKID matches are tried first.
        fLogger.enteringp(Level.FINEST, "BasicCertPathCandidateBuilder", "sortIssuerCertificate", new Object[] {
                currentCertificate, selectCertCollectionList });
        Iterator certCollectionIterator = selectCertCollectionList.iterator();
        List issuerCertificateList = new ArrayList();
        while (certCollectionIterator.hasNext()) {
            Collection certCollection = (Collection) certCollectionIterator.next();
            Iterator certIterator = certCollection.iterator();
            while (certIterator.hasNext()) {
                X509Certificate cert = (X509Certificate) certIterator.next();

                // make the wrapper for a certificate in certificate store
                X509Certificate wrapper = null;
                // Failed wraps are dropped here, so issuerCertificateList, elems and index below
                // all count wrapped certificates only.
                try {
                    wrapper = X509CertificateWrapper.convert(cert);
                } catch (Exception e) {
                    String message = "since wrap of a certificate went wrong, the certificate was thrown away";
                    // since wrap of a certificate went wrong, the certificate was thrown away
                    fLogger.logp(Level.FINE, "BasicCertPathCandidateBuilder", "sortIssuerCertificate", message);
                    fLogger.logp(Level.FINEST, "BasicCertPathCandidateBuilder", "sortIssuerCertificate", message
                            + " (" + cert.toString() + ")");
                    fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "sortIssuerCertificate", e);
                    continue;
                }
                String sigProvider = fPKIXBuilderParameters.getSigProvider();
                // property of certificate created from certificate store.
                CertificateProperty certProperty = new CertificateProperty(wrapper, sigProvider);
                issuerCertificateList.add(certProperty);
            }
        }

        // elems is filled in the same order as issuerCertificateList, one slot per wrapped
        // certificate.
        SortElement[] elems = new SortElement[issuerCertificateList.size()];

        // getExtensionValue returns the DER OCTET STRING that wraps the extension value, which is
        // why it is decoded twice: first the outer octet string, then the AKID inside.
        byte[] authorityKeyIdentifierValueOCT = currentCertificate.getExtensionValue(AUTHORITY_KID_OID);
        byte[] subjectKeyIdentifierValueOCT = null;
        Iterator issuerCertificatIterator = issuerCertificateList.iterator();
        CertificateProperty certificateProperty = null;

        // Without an AKID there is nothing to compare, so the list is returned in store order.
        if (authorityKeyIdentifierValueOCT != null) {
            ASN1BERDecoder decoder = new ASN1BERDecoder();
            ASN1OctetString asn1Oct = null;

            // decode the ASN.1 and reconstruct the AKID Value
            try {
                // A malformed AKID in the child certificate makes the whole search fail instead of
                // leaving the issuers unsorted.
                asn1Oct = new ASN1OctetString(authorityKeyIdentifierValueOCT, decoder);
            } catch (ASN1DecodingException e) {
                CertPathBuilderException pathException = new CertPathBuilderException(
                        "X509AuthorityKeyIdentifier ASN1DecodingException", e);
                fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "sortIssuerCertificate", pathException);
                throw pathException;
            }

            byte[] AuthorityKeyIdentifierValue = asn1Oct.getBytes();

            // make the AKID to compare
            X509AuthorityKeyIdentifier akid = null;
            try {
                akid = new X509AuthorityKeyIdentifier(AuthorityKeyIdentifierValue, decoder);
            } catch (ASN1DecodingException e) {
                CertPathBuilderException pathException = new CertPathBuilderException(
                        "X509AuthorityKeyIdentifier ASN1DecodingException", e);
                fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "sortIssuerCertificate", pathException);
                throw pathException;
            }
            // index moves in step with the iterator, so elems[index] always pairs
            // issuerCertificateList.get(index) with its own key.
            int index = 0;
            X509KeyIdentifier x509akid = akid.getKeyIdentifier();
            byte[] akidValue = null;
            // An AKID holding only other fields and no key identifier falls through to the
            // unsorted return below.
            if (x509akid != null) {
                akidValue = x509akid.getValue();

                // get the SKID of searched candidate certificate in the certificate store
                while (issuerCertificatIterator.hasNext()) {
                    certificateProperty = (CertificateProperty) issuerCertificatIterator.next();
                    X509Certificate cert = certificateProperty.getX509Certificate();
                    subjectKeyIdentifierValueOCT = cert.getExtensionValue(SUBJECT_KID_OID);
                    // sort key of the corresponding certificate property without SKID
                    if (subjectKeyIdentifierValueOCT == null) {
                        // A certificate with no SKID extension gets the middle key, ahead of
                        // issuers whose SKID differs.
                        elems[index] = new SortElement(issuerCertificateList.get(index), SKID_SORT_KEY_NO_SKID);
                    } else {
                        try {
                            // A malformed SKID on any candidate issuer aborts the search, not just
                            // that candidate.
                            asn1Oct = new ASN1OctetString(subjectKeyIdentifierValueOCT, decoder);
                        } catch (ASN1DecodingException e) {
                            CertPathBuilderException pathException = new CertPathBuilderException(
                                    "X509SubjectKeyIdentifier ASN1DecodingException", e);
                            fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "sortIssuerCertificate",
                                    pathException);
                            throw pathException;
                        }

                        byte[] SubjectKeyIdentifierValue = asn1Oct.getBytes();

                        X509SubjectKeyIdentifier skid = null;
                        try {
                            skid = new X509SubjectKeyIdentifier(SubjectKeyIdentifierValue, decoder);
                        } catch (ASN1DecodingException e) {
                            CertPathBuilderException pathException = new CertPathBuilderException(
                                    "X509SubjectKeyIdentifier ASN1DecodingException", e);
                            fLogger.throwingp(Level.FINEST, "BasicCertPathCandidateBuilder", "sortIssuerCertificate",
                                    pathException);
                            throw pathException;
                        }
                        // A decoded SKID object that is null is ranked like a missing SKID and
                        // reported at FINE.
                        if (skid == null) {
                            elems[index] = new SortElement(issuerCertificateList.get(index), SKID_SORT_KEY_NO_SKID);
                            fLogger.logp(Level.FINE, "BasicCertPathCandidateBuilder", "sortIssuerCertificate",
                                    "issuer certificate without SKID");
                        } else {
                            byte[] skidValue = null;

                            // Both values are compared byte for byte with Arrays.equals; two null
                            // values would count as a match.
                            skidValue = skid.getValue();
                            // compare the SKID and AKID
                            if (Arrays.equals(akidValue, skidValue)) {
                                // sort key of the matched certificate property
                                elems[index] = new SortElement(issuerCertificateList.get(index),
                                        SKID_SORT_KEY_MATCH_AKID);
                                // sort key of the unmatched certificate property
                            } else {
                                // A differing SKID sorts last but is still kept, so the issuer can
                                // be tried if the better matches fail.
                                elems[index] = new SortElement(issuerCertificateList.get(index),
                                        SKID_SORT_KEY_UNMATCH_AKID);
                            }
                        }
                    }
                    index++;
                }
                // compare the sort key using Arrays.sort
                Arrays.sort(elems, new Comparator() {
                    // Sorts keys in ascending order. Arrays.sort on objects is stable, so issuers
                    // with equal keys keep store order; keys [2, 0, 1, 0] give the order second,
                    // fourth, third, first.
                    public int compare(Object o1, Object o2) {
                        SortElement elem1 = (SortElement) o1;
                        SortElement elem2 = (SortElement) o2;
                        if (elem1.fKey == elem2.fKey) {
                            return 0;
                        } else {
                            if (elem1.fKey < elem2.fKey) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }
                    }
                });
                // Unwraps the sorted elements into the CertificateProperty list that becomes the
                // tree's children.
                List sortList = new ArrayList();
                for (int i = 0; i < issuerCertificateList.size(); i++) {
                    sortList.add(elems[i].fObj);
                }
                List result = sortList;
                fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "sortIssuerCertificate", result);

                return result;
            }
        }
        // the current certificate does not contain an AKID key identifier, the listed properties of the certificates are not sorted
        fLogger.logp(Level.FINE, "BasicCertPathCandidateBuilder", "sortIssuerCertificate", "current certificate without AKID");

        // Returned unsorted both when the AKID is missing and when it lacks a key identifier.
        List result = issuerCertificateList;
        fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "sortIssuerCertificate", result);
        return result;
    }

    /**
     * Check if the input target certificate property is issued by a trust anchor or not.
     * This method checks if the specified trust anchor name is equal to the issuer of the input target certificate property, and verifies the signature of the input target certificate property if requested.
     *
     * @param builderParameters certification path parameter.
     * @param certificationPathConstructionConditions certification path construction conditions.
     * @param currentCertificate certificate of target certificate property which will be checked.
     * @return true if current Certificate Path leads to trust anchor, false otherwise.
     *
     * @exception NoSuchProviderException - if Security Provider does not exists in builderParameters.
     * @exception CertificateException if certificate is not valid.
     * 
     */

    private boolean isCurrentPathLeadsToTA(PKIXBuilderParameters builderParameters,
            CertificationPathConstructionConditions certificationPathConstructionConditions,
            X509Certificate currentCertificate) throws NoSuchProviderException, CertificateException {
        // Returns true for the first trust anchor whose name equals the certificate's issuer and,
        // when signature checking is on, whose key verifies the certificate; false if no anchor
        // qualifies.
        fLogger.enteringp(Level.FINEST, "BasicCertPathCandidateBuilder", "isCurrentPathLeadsToTA", new Object[] {
                builderParameters, certificationPathConstructionConditions, currentCertificate });

        TrustAnchor taTmp;
        Iterator trustAnchorIterator = builderParameters.getTrustAnchors().iterator();
        String caName;
        boolean verifyingSignature = certificationPathConstructionConditions.isVerifyingSignature();
        Principal issuerDN = currentCertificate.getIssuerDN();
        Principal subjectDN = null;
        X509Certificate taCert = null;
        // comparator object for compare issuer DN of the trust anchor and issuer DN of the input target certificate property
        X501CertificateDNComparator currentDNComparator = new X501CertificateDNComparator(currentCertificate);

        // Anchors are tried in the set's iteration order, and the first one that passes ends the
        // search.
        while (trustAnchorIterator.hasNext()) {
            // go through all of the trust anchor set
            taTmp = (TrustAnchor) trustAnchorIterator.next();
            caName = taTmp.getCAName();
            // An anchor built from a certificate has no CA name, so the trusted certificate's
            // subject DN is used instead.
            if (caName == null) {
                // name of the trusted certificate of the trust anchor
                caName = taTmp.getTrustedCert().getSubjectDN().getName();
            }
            // The comparison goes through X501CertificateDNComparator against the name string, not
            // a plain string equality.
            if (currentDNComparator.equalsIssuerDNTo(caName)) {
                if (verifyingSignature) {
                    // get value of specified signature provider in the builder parameters
                    String sigProvider = builderParameters.getSigProvider();
                    // signature verification of the input target certificate property
                    PublicKey publicKey = taTmp.getCAPublicKey();
                    // An anchor built from a name and key supplies the key directly; otherwise the
                    // trusted certificate's key is used.
                    if (publicKey == null) {
                        publicKey = taTmp.getTrustedCert().getPublicKey();
                    }
                    // A rejected key moves on to the next anchor instead of failing, so another
                    // anchor with the same name can still match.
                    if (!CertPathPublicKeyUtil.isAcceptable(publicKey)) {
                        continue;
                    }
                    try {
                        if (sigProvider == null) {
                            currentCertificate.verify(publicKey);
                            boolean result = true;
                            fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "isCurrentPathLeadsToTA",
                                    new Boolean(result));

                            return result;
                        } else {
                            currentCertificate.verify(publicKey, sigProvider);
                            boolean result = true;
                            fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "isCurrentPathLeadsToTA",
                                    new Boolean(result));

                            return result;
                        }
                    } catch (SignatureException ex) {
                        // A bad signature or unusable key for this anchor is not final; other
                        // anchors with a matching name are still tried.
                        continue;
                    } catch (InvalidKeyException ex) {
                        continue;
                    } catch (NoSuchAlgorithmException ex) {
                        // An unsupported algorithm returns false at once without trying the
                        // remaining anchors.
                        boolean result = false;
                        fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "isCurrentPathLeadsToTA",
                                new Boolean(result));

                        return result;
                    }
                } else {
                    // Without signature checking, a matching name alone is enough to end the path
                    // at this anchor.
                    boolean result = true;
                    fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "isCurrentPathLeadsToTA",
                            new Boolean(result));
                    return result;
                }
            }
        }
        // Reached when no anchor name matches, or every matching anchor failed its key or
        // signature check.
        boolean result = false;
        fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "isCurrentPathLeadsToTA", new Boolean(result));

        return result;
    }

    /**
     * Detect a loop between the searching target certificates.
     * 
     * @param certificateProperty property of the certificate which is in the
     *        search tree.
     * @param certPathCandidate candidate of CertPath for a certificate
     *        property which is upper level of the certificate property
     *        for the search tree.
     * @return true if a loop is detected, false otherwise.
     */

    private boolean isCurrentPathConstitutesLoop(CertificateProperty certificateProperty,
            CertPathCandidate certPathCandidate) throws NoSuchAlgorithmException, NoSuchProviderException,
            CertificateException {
        // Checks whether the current node would repeat part of the path below it; a true result
        // makes getNextPrivate skip the node.
        fLogger.enteringp(Level.FINEST, "BasicCertPathCandidateBuilder", "isCurrentPathConstitutesLoop", new Object[] {
                certificateProperty, certPathCandidate });
        // Reads the builder's own conditions, not a parameter, so this check always follows the
        // conditions given at construction.
        boolean isLoopDetectionEnabled = fConditions.isLoopDetectionEnabled();
        int i = 0;

        List certProperties = certPathCandidate.getCertificateProperties();
        int pathLen = certProperties.size();
        // With no ancestors, as for a target node, there is nothing to repeat.
        if (pathLen <= 0) {
            boolean result = false;
            fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "isCurrentPathConstitutesLoop", new Boolean(
                    result));

            return result;
        }

        // A self-signed certificate always counts as a loop once it has ancestors, so it is never
        // accepted as an intermediate; such paths can only end through the trust anchor check of
        // the node below.
        if (certificateProperty.isSelfSigned()) {
            boolean result = true;
            fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "isCurrentPathConstitutesLoop", new Boolean(
                    result));

            return result;
        }

        // Catches the exact certificate property appearing again in the path, whether or not
        // extended detection is enabled.
        if (certPathCandidate.contains(certificateProperty)) {
            boolean result = true;
            fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "isCurrentPathConstitutesLoop", new Boolean(
                    result));

            return result;
        }

        // The extended check also catches different certificates that share an issuer with a
        // certificate already in the path.
        if (isLoopDetectionEnabled) {
            X509Certificate currentCert = certificateProperty.getX509Certificate();
            X501CertificateDNComparator currentComparator = new X501CertificateDNComparator(currentCert);
            Principal currentIssuerDN = currentComparator.getIssuerDN();
            // The raw extension bytes are compared below, so two AKIDs match only if their
            // encodings are identical.
            byte[] currentAKID = currentCert.getExtensionValue(AUTHORITY_KID_OID);
            for (i = 0; i < pathLen; i++) {
                X509Certificate selectedCert = ((CertificateProperty) certProperties.get(i)).getX509Certificate();
                X501CertificateDNComparator selectedComparator = new X501CertificateDNComparator(selectedCert);
                // Any certificate in the path with the same issuer DN as the current one makes a
                // non-self-issued current certificate a loop.
                if (selectedComparator.equalsIssuerDNTo(currentIssuerDN)) {
                    if (certificateProperty.isSelfIssued() == false) {
                        boolean result = true;
                        fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder",
                                "isCurrentPathConstitutesLoop", new Boolean(result));

                        return result;
                    }
                    // A self-issued certificate such as a key rollover certificate counts as a
                    // loop only if its AKID equals the ancestor's; without an AKID it is never
                    // flagged here.
                    if (currentAKID != null) {
                        // a self-issued certificate with the same issuer DN and the same AKID means a loop.
                        byte[] selectedAKID = selectedCert.getExtensionValue(AUTHORITY_KID_OID);
                        if (Arrays.equals(currentAKID, selectedAKID)) {

                            boolean result = true;
                            fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder",
                                    "isCurrentPathConstitutesLoop", new Boolean(result));

                            return result;
                        }
                    }
                }
            }
        }
        boolean result = false;
        fLogger.exitingp(Level.FINEST, "BasicCertPathCandidateBuilder", "isCurrentPathConstitutesLoop", new Boolean(
                result));

        return result;
    }

    /**
     * Pairs a certificate property with its sort key so Arrays.sort can order the properties by
     * key.
     */
    private class SortElement {
        private int fKey;
        private Object fObj;

        SortElement(Object inObj, int inKey) {
            fKey = inKey;
            fObj = inObj;
        }
    }

}
