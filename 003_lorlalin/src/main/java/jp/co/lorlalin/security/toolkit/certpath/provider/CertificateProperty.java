/*
 * Wraps one X509Certificate and answers two questions about it: whether its subject and issuer
 * names match, decided by X501CertificateDNComparator, and whether it also verifies its own
 * signature with its own public key. Each answer is worked out on first request and kept as a
 * value plus an already-checked flag, so later calls return at once. isSelfSigned calls
 * isSelfIssued first and only verifies a signature when the names match, using the optional
 * signature provider name. CertPathCandidate reads these wrappers through getX509Certificate and
 * isSelfIssued.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import jp.co.lorlalin.security.toolkit.util.CertPathPublicKeyUtil;
import jp.co.lorlalin.security.toolkit.util.X501CertificateDNComparator;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * A class that can provide useful info about an X509Certificate
 */
public class CertificateProperty {
    private static final Logger fLogger = 
	Logger.getLogger("jp.co.lorlalin.security.toolkit.certpath.builder");
    private final X509Certificate fCert;
    /**
     * A null name makes isSelfSigned use the single-argument verify, which picks the provider
     * itself.
     */
    private final String fSigProvider;
    private boolean fSelfIssued = false;
    /**
     * Each result has its own already-checked flag, since false is also a valid cached answer and
     * can't mark a result as not yet computed.
     */
    private boolean fSelfIssuedAlreadyChecked = false;
    private boolean fSelfSigned = false;
    private boolean fSelfSignedAlreadyChecked = false;

    /**
     * Creates a CertificateProperty for the given certificate using
     * the default signature provider.
     *
     * @param cert the certificate to use
     */
    public CertificateProperty(X509Certificate cert) {

        // Delegates first, so the null check and its logging run before this constructor's own
        // entering and exiting entries.
        this(cert, null);
	fLogger.entering("CertificateProperty", "CertificateProperty", cert);
	fLogger.exiting("CertificateProperty", "CertificateProperty");

    }

    /**
     * Creates a CertificateProperty for the given certificate using
     * the specified signature provider.
     *
     * @param cert the certificate to use
     * @param sigProvider the signature provider to use, or null if the default should be used
     */
    public CertificateProperty(X509Certificate cert, String sigProvider) {

	fLogger.entering("CertificateProperty", "CertificateProperty",
				new Object[] {cert, sigProvider});

        if (cert == null) {
            NullPointerException exception;
            exception = new NullPointerException("cert must be non-null");
	    fLogger.throwing("CertificateProperty", "CertificateProperty", exception);
            throw exception;
        }

        fCert = cert;
        fSigProvider = sigProvider;

	fLogger.exiting("CertificateProperty", "CertificateProperty");

    }

    /**
     * Gets the certificate.
     *
     * @return the certificate
     */
    public X509Certificate getX509Certificate() {

	fLogger.entering("CertificateProperty", "getX509Certificate");
	X509Certificate retVal = fCert;
	fLogger.exiting("CertificateProperty", "getX509Certificate", retVal);
        return retVal;

    }

    /**
     * Returns whether or not the cert is self issued. This method does not validate the
     * signature; no crypto operations are performed. The result is cached.
     *
     * @return true if the subject and issuer name of the certificate match, false otherwise
     */
    public boolean isSelfIssued() {

	fLogger.entering("CertificateProperty", "isSelfIssued");
	// Once checked, the stored value is returned without building a comparator again.
	if (fSelfIssuedAlreadyChecked == true){
	    boolean retVal = fSelfIssued;
	    fLogger.exiting("CertificateProperty", "isSelfIssued", new Boolean(retVal));
	    return retVal;
	}
	X501CertificateDNComparator certDNComparator =
	    new X501CertificateDNComparator(fCert);
	fSelfIssued = certDNComparator.isSelfIssuedCertificate();
        fSelfIssuedAlreadyChecked = true;
	boolean retVal = fSelfIssued;
	fLogger.exiting("CertificateProperty", "isSelfIssued", new Boolean(retVal));
	return retVal;

    }

    /**
     * Returns whether or not the cert is self-signed. This call is relatively expensive
     * since a signature is being verified. The result is cached.
     *
     * @return true if the certificate is self issued and it validates
     * its own signature, false otherwise
     */
    public boolean isSelfSigned() throws NoSuchAlgorithmException, NoSuchProviderException,
	CertificateException {

	fLogger.entering("CertificateProperty", "isSelfSigned");
	if (fSelfSignedAlreadyChecked == true) {
	    boolean retVal = fSelfSigned;
	    fLogger.exiting("CertificateProperty", "isSelfSigned", new Boolean(retVal));
	    return retVal;
	}

	// first, check for the possibly less expensive operation
	if (isSelfIssued()) {
	    // verify signature
	    if (!CertPathPublicKeyUtil.isAcceptable(fCert.getPublicKey())){
                // An unacceptable key throws before the cached flag is set, so every later call
                // repeats the name check and throws again.
                NoSuchAlgorithmException ex;
                ex = new NoSuchAlgorithmException("public key is not acceptable");
                throw ex;
            }

	    // Signature and key failures both mean not self-signed and are cached as false; other
	    // exceptions from verify propagate and leave the result uncached.
	    try {
		if (fSigProvider == null) {
		    fCert.verify(fCert.getPublicKey());
		    fSelfSigned = true;
		} else {
		    fCert.verify(fCert.getPublicKey(), fSigProvider);
		    fSelfSigned = true;
		}
	    } catch (SignatureException ex) {
		fSelfSigned = false;
	    } catch (InvalidKeyException ex) {
		fSelfSigned = false;
	    }

	} else {
	    // Different subject and issuer names rule out self-signing without any crypto work.
	    fSelfSigned = false;
	}

        // Reached only when no exception escaped, so only a definite true or false is ever cached.
        fSelfSignedAlreadyChecked = true;
        boolean retVal = fSelfSigned;
	fLogger.exiting("CertificateProperty", "isSelfSigned", new Boolean(retVal));
	return retVal;

    }

    /**
     * Always returns the subject DN of the certificate
     *
     * @return the subject DN as a string
     */
    public String toString(){
        String retVal = null;
        // subject is good enough
        fLogger.entering("CertificateProperty", "toString");
        // getSubjectDN's string form is used, so the text follows the certificate's Principal
        // implementation.
        retVal =  fCert.getSubjectDN().toString();
	fLogger.exiting("CertificateProperty", "toString", retVal);
	return retVal;
    }
}
