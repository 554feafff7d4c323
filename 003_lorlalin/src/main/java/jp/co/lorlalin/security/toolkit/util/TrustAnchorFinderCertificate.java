/*
 * Checks one X.509 certificate against candidate trust anchors, either by issuer name or by
 * signature. A certificate is bound through set (a bare certificate) or setCertificates (the last
 * entry of a list). Each requires the inherited fState to be 1, builds an
 * X501CertificateDNComparator over the certificate and moves the state to 2. On any failure,
 * clearFields wipes the certificate and comparator and the state drops to 0.
 * checkTrustAnchorByIssuer and checkTrustAnchorBySignature read that shared certificate and
 * comparator, so they depend on a successful bind first. A wrong key or bad signature gives false,
 * while missing algorithms or providers and encoding errors become TrustAnchorFinderException.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X500PrincipalEx;

public class TrustAnchorFinderCertificate extends TrustAnchorFinder {

    private static final String CLASS_NAME
                                         = "TrustAnchorFinderCertificate";


    private static final Logger fLogger
                           = Logger.getLogger("jp.co.lorlalin.security.toolkit.certpath");

    /**
     * The certificate under test, assigned only after the argument and state checks pass and reset
     * to null by clearFields on any failed bind.
     */
    private X509Certificate fCertificate;
    /**
     * Built from fCertificate during a bind. checkTrustAnchorByIssuer delegates the issuer-name
     * match to it, so it must be non-null before that check runs.
     */
    private X501CertificateDNComparator fComparator;

    public TrustAnchorFinderCertificate() {

        final String METHOD_NAME = "TrustAnchorFinderCertificate";
        fLogger.entering(CLASS_NAME, METHOD_NAME);

        fLogger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Validates in this order: null gives NullPointerException, a non-X509Certificate gives
     * IllegalArgumentException, and a state other than 1 gives IllegalStateException. Because
     * every path runs through the finally, even a rejected argument resets an initialized finder
     * to state 0 and clears its fields.
     */
    public void set(Object inCertificate) {

        final String METHOD_NAME = "set";
        fLogger.entering(CLASS_NAME, METHOD_NAME, inCertificate);

        // Set true only as the last step of the try, so any exception thrown earlier reaches the
        // finally with it false and triggers the reset.
        boolean isAllDone = false;
        try {

            if (null == inCertificate) {

                NullPointerException e
                  = new NullPointerException("Null Object(param:inCertificate)");

                fLogger.throwing(CLASS_NAME, METHOD_NAME, e);

                throw e;
            }
            if (!(inCertificate instanceof X509Certificate)) {

                IllegalArgumentException e
                  = new IllegalArgumentException("Illegal Object(param:inCertificate)");

                fLogger.throwing(CLASS_NAME, METHOD_NAME, e);

                throw e;
            }

            // state 1: initialized
            if (1 != fState) {

                IllegalStateException e
                  = new IllegalStateException("Not initialized");

                fLogger.throwing(CLASS_NAME, METHOD_NAME, e);

                throw e;
            }

            // The certificate is stored before the comparator is built. If the comparator
            // constructor throws, the finally's clearFields removes this half-bound certificate.
            fCertificate = (X509Certificate)inCertificate;

            try {

                // These catches only log; the same exception objects propagate unchanged to the
                // caller.
                fComparator = new X501CertificateDNComparator(fCertificate);

            } catch (NullPointerException e) {

                fLogger.throwing(CLASS_NAME, METHOD_NAME, e);

                throw e;

            } catch (IllegalArgumentException e) {

                fLogger.throwing(CLASS_NAME, METHOD_NAME, e);

                throw e;
            }

            // state 2: in progress
            fState = 2;

            isAllDone = true;

        } finally {

            // The failure path always leaves the finder uninitialized, so the caller must
            // re-initialize it before another bind.
            if (false == isAllDone) {

                clearFields();

                // state 0: uninitialized
                fState = 0;

                fLogger.logp(Level.FINEST,
                             CLASS_NAME,
                             METHOD_NAME,
                             "STATE S0(UNINITIALIZED_STATE)");
            }
        }

        // Reached only on success, since every failure leaves the method through an exception.
        fLogger.logp(Level.FINEST,
                     CLASS_NAME,
                     METHOD_NAME,
                     "STATE S2(INPROGRESS_STATE)");

        fLogger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Only the last list element is bound and type-checked; earlier entries are ignored. For
     * example, a three-element list binds index 2. A null list fails before the state check, and
     * an empty list fails after it.
     */
    public void setCertificates(List inCertificates) {

        final String METHOD_NAME = "setCertificates";
        fLogger.entering(CLASS_NAME, METHOD_NAME, inCertificates);

        boolean isAllDone = false;
        try {

            if (null == inCertificates) {

                NullPointerException e
                  = new NullPointerException("Null List(param:setCertificates)");

                fLogger.throwing(CLASS_NAME, METHOD_NAME, e);

                throw e;
            }

            // state 1: initialized
            if (1 != fState) {

                IllegalStateException e
                  = new IllegalStateException("Not initialized");

                fLogger.throwing(CLASS_NAME, METHOD_NAME, e);

                throw e;
            }

            int count = inCertificates.size();
            if (1 > count) {

                IllegalArgumentException e
                  = new IllegalArgumentException("Illegal List(param:inCertificates.size())");

                fLogger.throwing(CLASS_NAME, METHOD_NAME, e);

                throw e;
            }
            // count is at least 1 here, so count - 1 is a valid index; with size 1 it picks index
            // 0.
            Object obj = inCertificates.get(count - 1);
            if (!(obj instanceof X509Certificate)) {

                IllegalArgumentException e
                  = new IllegalArgumentException("Illegal X509Certificate in List(param:inCertificates)");

                fLogger.throwing(CLASS_NAME, METHOD_NAME, e);

                throw e;
            }

            fCertificate = (X509Certificate)obj;

            try {

                fComparator = new X501CertificateDNComparator(fCertificate);

            } catch (NullPointerException e) {

                fLogger.throwing(CLASS_NAME, METHOD_NAME, e);

                throw e;

            } catch (IllegalArgumentException e) {

                fLogger.throwing(CLASS_NAME, METHOD_NAME, e);

                throw e;
            }

            // state 2: in progress
            fState = 2;

            isAllDone = true;

        } finally {

            if (false == isAllDone) {

                clearFields();

                // state 0: uninitialized
                fState = 0;

                fLogger.logp(Level.FINEST,
                             CLASS_NAME,
                             METHOD_NAME,
                             "STATE S0(UNINITIALIZED_STATE)");
            }
        }

        fLogger.logp(Level.FINEST,
                     CLASS_NAME,
                     METHOD_NAME,
                     "STATE S2(INPROGRESS_STATE)");

        fLogger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Clears the superclass state first, then this class's certificate and comparator.
     */
    protected void clearFields() {

        final String METHOD_NAME = "clearFields";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, METHOD_NAME);

        super.clearFields();

        fCertificate = null;
        fComparator = null;

        fLogger.exitingp(Level.FINEST, CLASS_NAME, METHOD_NAME);
    }

    /**
     * An X500PrincipalEx is used directly; any other Principal is rebuilt from getName(). A null
     * inIssuer also lands in the NullPointerException catch, because getName() is called inside
     * the try. Both caught runtime exceptions are rewrapped as the checked
     * TrustAnchorFinderException.
     */
    protected boolean checkTrustAnchorByIssuer(Principal inIssuer)
        throws TrustAnchorFinderException {

        final String METHOD_NAME = "checkTrustAnchorByIssuer";
        fLogger.enteringp(Level.FINEST, CLASS_NAME, METHOD_NAME, inIssuer);

        X500PrincipalEx issuerEx = null;
        if (inIssuer instanceof X500PrincipalEx) {

            issuerEx = (X500PrincipalEx)inIssuer;

        } else {

            try {
                issuerEx = new X500PrincipalEx(inIssuer.getName());

            } catch (NullPointerException npe) {

                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, npe);

                TrustAnchorFinderException e
                  = new TrustAnchorFinderException("Null String(param:inIssuer.getName())");

                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);

                throw e;

            } catch (IllegalArgumentException iae) {

                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, iae);

                TrustAnchorFinderException e
                  = new TrustAnchorFinderException("Illegal String(param:inIssuer.getName())");

                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);

                throw e;
            }
        }

        // Assumes a prior successful bind; fComparator is null after clearFields.
        boolean isResult = fComparator.equalsIssuerDNTo(issuerEx);

        fLogger.exitingp(Level.FINEST, CLASS_NAME, METHOD_NAME, new Boolean(isResult));

        return isResult;
    }

    /**
     * Returns false without verifying when CertPathPublicKeyUtil.isAcceptable rejects the key.
     * Otherwise it verifies fCertificate's signature with the key, optionally through a named
     * provider.
     */
    protected boolean checkTrustAnchorBySignature(PublicKey inPublicKey, String inSigProvider)
        throws TrustAnchorFinderException {

        final String METHOD_NAME = "checkTrustAnchorBySignature";
        fLogger.enteringp(Level.FINEST,
                          CLASS_NAME,
                          METHOD_NAME,
                          new Object[] { inPublicKey, inSigProvider });

        boolean isResult = false;
        if (CertPathPublicKeyUtil.isAcceptable(inPublicKey)) {

            try {
                if (null == inSigProvider) {

                    // With no provider name, verify uses the platform's default provider lookup.
                    fCertificate.verify(inPublicKey);

                } else {

                    fCertificate.verify(inPublicKey, inSigProvider);
                }

                isResult = true;

            } catch (InvalidKeyException ike) {

                // A key that doesn't fit or a signature that doesn't match is an ordinary
                // non-match. It is only logged, and isResult stays false.
                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, ike);

            } catch (SignatureException se) {

                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, se);

            } catch (NoSuchAlgorithmException nsae) {

                // Missing algorithms, unknown providers and certificate encoding errors are
                // treated as environment or data errors rather than non-matches, so they are
                // rethrown.
                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, nsae);

                TrustAnchorFinderException e
                       = new TrustAnchorFinderException("No such algorithm PublicKey(param:inPublicKey)");

                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);

                throw e;

            } catch (NoSuchProviderException nspe) {

                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, nspe);

                TrustAnchorFinderException e
                       = new TrustAnchorFinderException("No such provider String(param:inSigProvider)");

                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);

                throw e;

            } catch (CertificateException ce) {

                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, ce);

                TrustAnchorFinderException e
                       = new TrustAnchorFinderException("Encoding error X509Certificate(field:fCertificate)");

                fLogger.throwingp(Level.FINEST, CLASS_NAME, METHOD_NAME, e);

                throw e;
            }
        }

        fLogger.exitingp(Level.FINEST, CLASS_NAME, METHOD_NAME, new Boolean(isResult));

        return isResult;
    }
}
