/*
 * Holds one candidate certification path: a list of CertificateProperty wrappers plus two optional
 * parallel lists, one with a status per certificate and one with a cumulative status for the
 * certificates up to that index. The constructor checks that the lists line up and hold the right
 * types, and unwraps the certificates so getCertPath can turn them into a CertPath through
 * X509CertPathCertificateFactory. The list getters hand back the stored lists themselves, while
 * getPathLength and contains walk the certificate list on each call. Nothing is cached beyond the
 * constructor's arguments and the unwrapped certificates.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.cert.CertPath;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * A candidate certification path together with its verification statuses.
 */
public class CertPathCandidate {

    private static final Logger fLogger = 
	Logger.getLogger("jp.co.lorlalin.security.toolkit.certpath.builder");
    // the certificate properties of the certificates in the path
    private final List fCertProperties;
    /**
     * Raw certificates in the same order as fCertProperties, filled by the constructor so
     * getCertPath need not unwrap each CertificateProperty.
     */
    private final ArrayList fX509Certs = new ArrayList();
    // the CertificateVerificationStatuses for each certificate in the CertPath
    private final List fCertStatuses;
    // the CertificatesVerificationStatuses for the certificates before and including the
    // certificate
    // at the corresponding index in the CertPath
    private final List fCertsStatuses;

    /**
     * certs is required; either status list may be null, and when present must have exactly as
     * many entries as certs, each either null or of the matching status type.
     */
    public CertPathCandidate(List certs, List certStatuses, List certsStatuses){

        fLogger.entering("CertPathCandidate", "CertPathCandidate", 
		new Object[] {certs, certStatuses, certsStatuses});

        if (certs == null) {
            NullPointerException exception = new NullPointerException("certs must be non-null");
	    fLogger.throwing("CertPathCandidate", "CertPathCandidate", exception);
            throw exception;
        }

        int listSize = certs.size();

        // Sizes are checked before element types, so a length mismatch is reported even when
        // elements are also wrong.
        if ((certStatuses != null && listSize != certStatuses.size()) ||
                (certsStatuses != null && listSize != certsStatuses.size())){
            IllegalArgumentException exception;
            exception = new IllegalArgumentException("size of Lists must be the same");
	    fLogger.throwing("CertPathCandidate", "CertPathCandidate", exception);
            throw exception;
        }

        Object cert;
        // Each element is validated and unwrapped in one pass, so index 0 of certs becomes the
        // first certificate of the generated path.
        for (int i = 0; i < listSize; i++){
            cert = certs.get(i);
            if (!(cert instanceof CertificateProperty)){
                IllegalArgumentException exception;
                exception = new IllegalArgumentException("all elements of certs must be "
                        + "CertificateProperty");
		fLogger.throwing("CertPathCandidate", "CertPathCandidate", exception);
                throw exception;
            }
            fX509Certs.add(((CertificateProperty)cert).getX509Certificate());
        }

        Object statuses;

        if (certStatuses != null){
            for (int i = 0; i < listSize; i++){
                statuses = certStatuses.get(i);
                // Null entries pass, so a status list may have gaps; only a non-null entry of
                // another type is rejected.
                if (statuses != null && !(statuses instanceof CertificateVerificationStatus)){
                    IllegalArgumentException exception;
                    exception = new IllegalArgumentException("all elements of certStatuses " 
                            + "must be CertificateVerificationStatus");
		    fLogger.throwing("CertPathCandidate", "CertPathCandidate", exception);
                    throw exception;
                }
            }
        }

        if (certsStatuses != null){
            for (int i = 0; i < listSize; i++){
                statuses = certsStatuses.get(i);
                if (statuses != null && !(statuses instanceof CertificatesVerificationStatus)){
                    IllegalArgumentException exception;
                    exception = new IllegalArgumentException("all elements of certsStatuses " 
                            + "must be CertificatesVerificationStatus");
		    fLogger.throwing("CertPathCandidate", "CertPathCandidate", exception);
                    throw exception;
                }
            }
        }

        // lists are okay to use
        fCertProperties = certs;
        // Assigned only after every check has passed, so a candidate never exists with mismatched
        // lists.
        fCertStatuses = certStatuses;
        fCertsStatuses = certsStatuses;

	fLogger.exiting("CertPathCandidate", "CertPathCandidate");

    }

    public CertPath getCertPath()
        throws CertificateException
    {
	fLogger.entering("CertPathCandidate", "getCertPath");
        // A new factory is made on each call, and the certificates go in the order held, with
        // index 0 first in the resulting CertPath.
        X509CertPathCertificateFactory certificateFactory = new X509CertPathCertificateFactory();
        CertPath retVal = certificateFactory.engineGenerateCertPath(fX509Certs);
	fLogger.exiting("CertPathCandidate", "getCertPath", retVal);
        return retVal;
    }

    public List getCertificateProperties(){
	fLogger.entering("CertPathCandidate", "getCertificateProperties");
	List retVal = fCertProperties;
	fLogger.exiting("CertPathCandidate", "getCertificateProperties", retVal);
        return retVal;
    }

    public List getCertificateVerificationStatuses(){
	fLogger.entering("CertPathCandidate", "getCertificateVerificationStatuses");
	List retVal = fCertStatuses;
	fLogger.exiting("CertPathCandidate", "getCertificateVerificationStatuses", retVal);
        return retVal;
    }

    public List getCertificatesVerificationStatuses(){
	fLogger.entering("CertPathCandidate", "getCertificatesVerificationStatuses");
	List retVal = fCertsStatuses;
	fLogger.exiting("CertPathCandidate", "getCertificatesVerificationStatuses", retVal);
        return retVal;
    }

    // do not count self-issued non-target certificates
    public int getPathLength(){
	fLogger.entering("CertPathCandidate", "getPathLength");
        int pathLen = 0;
        int certCount = fCertProperties.size();

        CertificateProperty certificateProperty = null;

        // The loop starts at 1, so the first certificate is never counted and later ones count
        // only when not self-issued; for four certificates with only index 2 self-issued the
        // result is 2.
        for (int i = 1; i < certCount; i++){
            certificateProperty = (CertificateProperty)fCertProperties.get(i);
            if (!certificateProperty.isSelfIssued()){
                pathLen++;
            }
        }

	int retVal = pathLen;
	fLogger.exiting("CertPathCandidate", "getPathLength", new Integer(retVal));
        return retVal;
    }

    public boolean contains(CertificateProperty cert){
	fLogger.entering("CertPathCandidate", "contains", cert);
        if (cert == null){
            NullPointerException exception =new NullPointerException("cert must be non-null");
	    fLogger.throwing("CertPathCandidate", "contains", exception);
            throw exception;
        }

        int certCount = fCertProperties.size();

        CertificateProperty certificateProperty = null;

        for (int i = 0; i < certCount; i++){
            certificateProperty = (CertificateProperty)fCertProperties.get(i);
            // Matching uses X509Certificate.equals on the unwrapped certificates, so two distinct
            // CertificateProperty wrappers of the same certificate count as present.
            if(certificateProperty.getX509Certificate().equals(cert.getX509Certificate())){
		boolean retVal = true;
		fLogger.exiting("CertPathCandidate", "contains", new Boolean(retVal));
                return retVal;
            }
        }

	boolean retVal = false;
	fLogger.exiting("CertPathCandidate", "contains", new Boolean(retVal));
        return retVal;
    }
}
