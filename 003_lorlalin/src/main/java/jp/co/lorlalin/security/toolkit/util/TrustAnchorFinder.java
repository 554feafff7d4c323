/*
 * Searches a supplied collection of trust anchors for the ones that match a reference object,
 * checking each anchor against it by subject name, by public key, or both. Callers must call init
 * with parameters, then the subclass's set with the reference object, then findNext repeatedly;
 * each call resumes the same iterator and returns the next accepted anchor, or null once none
 * remain. Accepted anchors are remembered so that later anchors equal to one in subject, encoded
 * key and name constraints are skipped. Any failure in init or findNext clears all state and drops
 * back to the uninitialized state.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X500PrincipalEx;

/**
 * Subclasses supply set and the two checkTrustAnchorBy hooks; this class owns the state machine,
 * the iteration and the duplicate filtering.
 */
public abstract class TrustAnchorFinder {
    /**
     * Life cycle: UNINITIALIZED (0) until init succeeds, INITIALIZED (1) until a subclass's set
     * succeeds, INPROGRESS (2) while findNext may be called.
     */
    protected static final int UNINITIALIZED_STATE = 0;
    protected static final int INITIALIZED_STATE   = 1;
    protected static final int INPROGRESS_STATE    = 2;

    private static final String CLASS_NAME = "TrustAnchorFinder";

    private static final Logger fLogger = Logger
            .getLogger("jp.co.lorlalin.security.toolkit.certpath");

    /**
     * Shared with subclasses: set checks for INITIALIZED_STATE and moves to INPROGRESS_STATE, and
     * findNext refuses to run in any other state.
     */
    protected int fState = UNINITIALIZED_STATE;
    /**
     * Both check flags start true and clearFields resets them to true, so with no parameters in
     * effect both checks are enabled.
     */
    private boolean fIsIssuerCompared     = true;
    private boolean fIsSignatureVerified  = true;
    private String  fSigProvider;
    /**
     * Shared across findNext calls, so each call continues from where the previous one stopped
     * instead of restarting the scan.
     */
    private Iterator fTrustAnchors;
    /**
     * Anchors already returned by findNext, used by compareTrustAnchor to suppress later
     * duplicates; it is recreated empty on every init.
     */
    private Set      fFoundTrustAnchors;

    public TrustAnchorFinder() {
        String METHOD_NAME = "TrustAnchorFinder";
        fLogger.entering(CLASS_NAME, METHOD_NAME);

        fLogger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "STATE S0(UNINITIALIZED_STATE)");
        fLogger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * May be called in any state and starts a fresh search with a new iterator and an empty found
     * set; a null argument, or getTrustAnchors() returning null, fails and leaves the object
     * uninitialized.
     */
    public void init(TrustAnchorFinderParameters inParameters) {
        String METHOD_NAME = "init";
        fLogger.entering(CLASS_NAME, METHOD_NAME, inParameters);

        boolean isAllDone = false;
        try {
            if (null == inParameters) {
                NullPointerException e = new NullPointerException("Null TrustAnchorFinderParameters(param:inParameters)");
                fLogger.throwing(CLASS_NAME, METHOD_NAME, e);
                throw e;
            }
            fIsIssuerCompared = inParameters.isIssuerCompared();
            fIsSignatureVerified = inParameters.isSignatureVerified();
            fSigProvider = inParameters.getSigProvider();
            fTrustAnchors = inParameters.getTrustAnchors().iterator();
            fFoundTrustAnchors = new HashSet();
            fState = INITIALIZED_STATE;
            isAllDone = true;
        } finally {
            if (false == isAllDone) {
                clearFields();
                fState = UNINITIALIZED_STATE;
                fLogger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "STATE S0(UNINITIALIZED_STATE)");
            }
        }
        fLogger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "STATE S1(INITIALIZED_STATE)");
        fLogger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Implementations must accept the reference object only in INITIALIZED_STATE and move to
     * INPROGRESS_STATE, because findNext checks for that state.
     */
    public abstract void set(Object inCrl);

    /**
     * Returns the next anchor that is neither a duplicate of an earlier result nor rejected by
     * checkTrustAnchor, or null once the iterator is exhausted.
     */
    public TrustAnchor findNext() throws TrustAnchorFinderException {
        String METHOD_NAME = "findNext";
        fLogger.entering(CLASS_NAME, METHOD_NAME);

        TrustAnchor candidate = null;
        boolean isAllDone = false;
        try {
            if (INPROGRESS_STATE != fState) {
                IllegalStateException e = new IllegalStateException("Not set or setCertificates");
                fLogger.throwing(CLASS_NAME, METHOD_NAME, e);
                throw e;
            }
            // Skipped anchors are consumed from the iterator, so they are never examined again in
            // this search.
            while (fTrustAnchors.hasNext()) {
                candidate = (TrustAnchor) fTrustAnchors.next();

                // Duplicates are tested first, so an anchor equal to an earlier result is never
                // passed to the subclass checks.
                boolean isFounded = compareTrustAnchor(candidate);
                if (isFounded) {
                    candidate = null;
                    continue;
                }
                boolean isTrusted = checkTrustAnchor(candidate);
                if (isTrusted) {
                    // Recorded before returning so that later anchors with the same subject, key
                    // and name constraints are skipped.
                    fFoundTrustAnchors.add(candidate);
                    break;
                } else {
                    candidate = null;
                    continue;
                }
            }
            isAllDone = true;
        } finally {
            // Any exception from the checks discards the iterator and the found set, so init and
            // set must be called again before the next findNext.
            if (false == isAllDone) {
                clearFields();
                fState = UNINITIALIZED_STATE;
                fLogger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "STATE S0(UNINITIALIZED_STATE)");
            }
        }
        fLogger.exiting(CLASS_NAME, METHOD_NAME, candidate);
        // When the loop runs out the state stays INPROGRESS, so further calls keep returning null
        // without throwing.
        return candidate;
    }

    /**
     * Subclasses override this to drop their own fields as well; the base class calls it on every
     * failure path.
     */
    protected void clearFields() {
        String METHOD_NAME = "clearFields";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, METHOD_NAME);

        fIsIssuerCompared   = true;
        fIsSignatureVerified = true;
        fSigProvider       = null;
        fTrustAnchors      = null;
        fFoundTrustAnchors = null;

        fLogger.exitingp(Level.FINEST, CLASS_NAME, METHOD_NAME);
    }

    /**
     * Hook that returns true if the anchor's subject name matches the reference object; it
     * receives the anchor's certificate subject or its parsed CA name.
     */
    protected abstract boolean checkTrustAnchorByIssuer(Principal inIssuer)
            throws TrustAnchorFinderException;
    /**
     * Hook that returns true if the reference object checks out against the anchor's public key,
     * using the signature provider name taken from the parameters.
     */
    protected abstract boolean checkTrustAnchorBySignature(
            PublicKey inPublicKey, String inSigProvider)
                throws TrustAnchorFinderException;


    /**
     * The issuer check runs first when enabled; the signature check runs only if it is enabled and
     * the issuer check passed or was skipped. With both disabled, every anchor is accepted.
     */
    private boolean checkTrustAnchor(TrustAnchor inCandidate)
            throws TrustAnchorFinderException {
        String METHOD_NAME = "checkTrustAnchor";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, METHOD_NAME, inCandidate);

        boolean isResult = true;

        // A TrustAnchor holds either a trusted certificate or a CA name plus key, so each step
        // reads from whichever form is present.
        X509Certificate certificate = inCandidate.getTrustedCert();
        if (fIsIssuerCompared) {
            Principal subject = null;
            if (null == certificate) {
                try {
                    // Both constructor failures become TrustAnchorFinderException, which findNext
                    // propagates after resetting the state.
                    subject = new X500PrincipalEx(inCandidate.getCAName());
                } catch (NullPointerException npe) {
                    fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, npe);
                    TrustAnchorFinderException e = new TrustAnchorFinderException("Null String(param:inCandidate.getCAName())");
                    fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);
                    throw e;
                } catch (IllegalArgumentException iae) {
                    fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, iae);
                    TrustAnchorFinderException e = new TrustAnchorFinderException("Illegal String(param:inCandidate.getCAName())");
                    fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);
                    throw e;
                }
            } else {
                subject = certificate.getSubjectDN();
                if (null == subject) {
                    TrustAnchorFinderException e = new TrustAnchorFinderException(
                            "Null Principal(param:inCandidate.getTrustedCert().getSubjectDN())");
                    fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);
                    throw e;
                }
            }
            isResult = checkTrustAnchorByIssuer(subject);
        }
        if (fIsSignatureVerified && isResult) {
            PublicKey publicKey = null;
            if (null == certificate) {
                publicKey = inCandidate.getCAPublicKey();
                if (null == publicKey) {
                    TrustAnchorFinderException e = new TrustAnchorFinderException(
                            "Null PublicKey(param:inCandidate.getCAPublicKey())");
                    fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);
                    throw e;
                }
            } else {
                publicKey = certificate.getPublicKey();
                if (null == publicKey) {
                    TrustAnchorFinderException e = new TrustAnchorFinderException(
                            "Null PublicKey(param:inCandidate.getTrustedCert().getPublicKey())");
                    fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);
                    throw e;
                }
            }
            isResult = checkTrustAnchorBySignature(publicKey, fSigProvider);
        }
        // Reports the boolean result at exit.
        fLogger.enteringp(Level.FINEST, CLASS_NAME, METHOD_NAME, new Boolean(isResult));
        return isResult;
    }

    /**
     * Returns true only if some anchor already found matches the candidate in subject, then
     * encoded key, then name constraints; the later, more costly comparisons run only while the
     * earlier ones match.
     */
    private boolean compareTrustAnchor(TrustAnchor inCandidate)
            throws TrustAnchorFinderException {
        String METHOD_NAME = "compareTrustAnchor";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, METHOD_NAME, inCandidate);

        boolean isResult = false;

        Iterator i = fFoundTrustAnchors.iterator();
        while (i.hasNext()) {
            TrustAnchor found = (TrustAnchor) i.next();

            isResult = compareTrustAnchorBySubject(found, inCandidate);
            if(!isResult) continue;

            isResult = compareTrustAnchorByPublicKey(found, inCandidate);
            if(!isResult) continue;

            isResult = compareTrustAnchorByNameConstraints(found, inCandidate);
            // A full match ends the search; otherwise isResult is false, so the loop ending
            // without a match returns false, and an empty found set also returns false.
            if(isResult) break;
        }

        fLogger.enteringp(Level.FINEST, CLASS_NAME, METHOD_NAME, new Boolean(isResult));
        return isResult;
    }

    /**
     * Both names are rebuilt as X500PrincipalEx from their string form, whether they come from the
     * certificate subject or from the CA name, so the two anchor forms can be compared with each
     * other.
     */
    private boolean compareTrustAnchorBySubject(
            TrustAnchor inFound, TrustAnchor inCandidate)
                throws TrustAnchorFinderException {
        String METHOD_NAME = "compareTrustAnchorBySubject";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, METHOD_NAME, new Object[] { inFound, inCandidate });

        X509Certificate certificateFound = inFound.getTrustedCert();
        X500PrincipalEx principalFound = null;
        String nameFound = null;
        try {
            if (null == certificateFound) {
                nameFound = inFound.getCAName();
            } else {
                // A null subject principal makes getName() throw NullPointerException, which the
                // catch below reports as a null name.
                nameFound = certificateFound.getSubjectDN().getName();
            }
            principalFound = new X500PrincipalEx(nameFound);
        } catch (NullPointerException npe) {
            fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, npe);
            String message = null;
            if (null == certificateFound) {
                message = "Null String(param:inFound.getCAName())";
            } else {
                message = "Null String(param:inFound.getTrustedCert().getSubjectDN().getName())";
            }
            TrustAnchorFinderException e = new TrustAnchorFinderException(message);
            fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);
            throw e;
        } catch (IllegalArgumentException iae) {
            fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, iae);
            String message = null;
            if (null == certificateFound) {
                message = "Illegal String(param:inFound.getCAName())";
            } else {
                message = "Illegal String(param:inFound.getTrustedCert().getSubjectDN().getName())";
            }
            TrustAnchorFinderException e = new TrustAnchorFinderException(message);
            fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);
            throw e;
        }

        X509Certificate certificateCandidate = inCandidate.getTrustedCert();
        X500PrincipalEx principalCandidate = null;
        String nameCandidate = null;
        try {
            if (null == certificateCandidate) {
                nameCandidate = inCandidate.getCAName();
            } else {
                nameCandidate = certificateCandidate.getSubjectDN().getName();
            }
            principalCandidate = new X500PrincipalEx(nameCandidate);
        } catch (NullPointerException npe) {
            fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, npe);
            String message = null;
            if (null == certificateCandidate) {
                message = "Null String(param:inCandidate.getCAName())";
            } else {
                message = "Null String(param:inCandidate.getTrustedCert().getSubjectDN().getName())";
            }
            TrustAnchorFinderException e = new TrustAnchorFinderException(message);
            fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);
            throw e;
        } catch (IllegalArgumentException iae) {
            fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, iae);
            String message = null;
            if (null == certificateCandidate) {
                message = "Illegal String(param:inCandidate.getCAName())";
            } else {
                message = "Illegal String(param:inCandidate.getTrustedCert().getSubjectDN().getName())";
            }
            TrustAnchorFinderException e = new TrustAnchorFinderException(message);
            fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);
            throw e;
        }

        // The comparison is X500PrincipalEx.equals, so any normalization of the two names is up to
        // that class.
        boolean isResult = principalFound.equals(principalCandidate);

        fLogger.enteringp(Level.FINEST, CLASS_NAME, METHOD_NAME, new Boolean(isResult));
        return isResult;
    }

    /**
     * Compares the encoded forms of the two keys byte by byte, so keys held as different PublicKey
     * implementations still match if their encodings are identical.
     */
    private boolean compareTrustAnchorByPublicKey(
            TrustAnchor inFound, TrustAnchor inCandidate)
                throws TrustAnchorFinderException {
        String METHOD_NAME = "compareTrustAnchorByPublicKey";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, METHOD_NAME, new Object[] { inFound, inCandidate });

        PublicKey keyFound = null;
        X509Certificate certificateFound = inFound.getTrustedCert();
        if (null == certificateFound) {
            keyFound = inFound.getCAPublicKey();
            if (null == keyFound) {
                TrustAnchorFinderException e = new TrustAnchorFinderException(
                        "Null PublicKey(param:inFound.getCAPublicKey())");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);
                throw e;
            }
        } else {
            keyFound = certificateFound.getPublicKey();
            if (null == keyFound) {
                TrustAnchorFinderException e = new TrustAnchorFinderException(
                        "Null PublicKey(param:inFound.getTrustedCert().getPublicKey())");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);
                throw e;
            }
        }
        // A key whose getEncoded() returns null compares equal only to another null encoding,
        // because of how compareBytes handles nulls.
        byte[] bytesFound = keyFound.getEncoded();

        PublicKey keyCandidate = null;
        X509Certificate certificateCandidate = inCandidate.getTrustedCert();
        if (null == certificateCandidate) {
            keyCandidate = inCandidate.getCAPublicKey();
            if (null == keyCandidate) {
                TrustAnchorFinderException e = new TrustAnchorFinderException(
                        "Null PublicKey(param:inCandidate.getCAPublicKey())");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);
                throw e;
            }
        } else {
            keyCandidate = certificateCandidate.getPublicKey();
            if (null == keyCandidate) {
                TrustAnchorFinderException e = new TrustAnchorFinderException(
                        "Null PublicKey(param:inCandidate.getTrustedCert().getPublicKey())");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);
                throw e;
            }
        }
        byte[] bytesCandidate = keyCandidate.getEncoded();

        boolean isResult = compareBytes(bytesFound, bytesCandidate);

        fLogger.enteringp(Level.FINEST, CLASS_NAME, METHOD_NAME, new Boolean(isResult));
        return isResult;
    }

    /**
     * Both the certificate's NameConstraints extension and the anchor's own name-constraints bytes
     * must match. For example, if both anchors lack a certificate, both extension values are null
     * and both criticality flags are false, so only getNameConstraints() decides the result.
     */
    private boolean compareTrustAnchorByNameConstraints(
            TrustAnchor inFound, TrustAnchor inCandidate)
                throws TrustAnchorFinderException {
        String METHOD_NAME = "compareTrustAnchorByNameConstraints";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, METHOD_NAME, new Object[] { inFound, inCandidate });

        // "2.5.29.30" is the OID of the NameConstraints extension
        byte[] ncCertF = null;
        byte[] ncAnchorF = null;
        boolean isCriticalF = false;
        X509Certificate certF = inFound.getTrustedCert();
        // For anchors without a certificate the extension value stays null and the criticality
        // stays false.
        if (null != certF) {
            try {
                ncCertF = X509CoreFactory.getExtensionValue(certF, "2.5.29.30");
                isCriticalF = X509CoreFactory.isCritical(certF, "2.5.29.30");
            } catch (ASN1DecodingException ade) {
                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, ade);
                TrustAnchorFinderException e = new TrustAnchorFinderException(
                        "Decoding error X509CoreFactory.getExtensionValue(param:inFound.getTrustedCert(), CONSTANTS)");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);
                throw e;
            } catch (NullPointerException npe) {
                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, npe);
                TrustAnchorFinderException e = new TrustAnchorFinderException(
                        "InternalError -- Null X509CoreFactory.getExtensionValue(param:inFound.getTrustedCert(), CONSTANTS)");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);
                throw e;
            }
        }
        ncAnchorF = inFound.getNameConstraints();

        byte[] ncCertC = null;
        byte[] ncAnchorC = null;
        boolean isCriticalC = false;
        X509Certificate certC = inCandidate.getTrustedCert();
        if (null != certC) {
            try {
                ncCertC = X509CoreFactory.getExtensionValue(certC, "2.5.29.30");
                isCriticalC = X509CoreFactory.isCritical(certC, "2.5.29.30");
            } catch (ASN1DecodingException ade) {
                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, ade);
                TrustAnchorFinderException e = new TrustAnchorFinderException(
                        "Decoding error X509CoreFactory.getExtensionValue(param:inCandidate.getTrustedCert(), CONSTANTS)");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);
                throw e;
            } catch (NullPointerException npe) {
                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, npe);
                TrustAnchorFinderException e = new TrustAnchorFinderException(
                        "InternalError -- Null X509CoreFactory.getExtensionValue(param:inCandidate.getTrustedCert(), CONSTANTS)");
                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);
                throw e;
            }
        }
        ncAnchorC = inCandidate.getNameConstraints();

        boolean isResultCert = false;
        // A difference in criticality alone rules out a match: if both certificates carry
        // identical extension bytes but only one marks the extension critical, isResultCert stays
        // false.
        if (isCriticalC == isCriticalF) {
            isResultCert = compareBytes(ncCertC, ncCertF);
        }
        boolean isResultAnchor = compareBytes(ncAnchorC, ncAnchorF);

        boolean isResult = isResultCert && isResultAnchor;

        fLogger.enteringp(Level.FINEST, CLASS_NAME, METHOD_NAME, new Boolean(isResult));
        return isResult;
    }

    /**
     * Treats two nulls as equal and null against non-null as unequal. For example, {1,2} against
     * {1,2} gives true, {1,2} against {1,3} fails at index 1, and {1,2} against {1,2,3} fails on
     * the length check.
     */
    private boolean compareBytes(byte[] target1, byte[] target2) {
        if ((null == target1) && (null == target2)) {
            return true;
        } else if (null == target1) {
            return false;
        } else if (null == target2) {
            return false;
        }

        int size1 = target1.length;
        int size2 = target2.length;
        if (size1 != size2) {
            return false;
        }

        for (int i = 0; i < size1; i++) {
            if (target1[i] != target2[i]) {
                return false;
            }
        }
        return true;
    }

}
