/*
 * Records two separate facts for a certificate during forward path building: whether it was issued
 * by a trust anchor, and whether it was issued by another certificate. Each fact has its own
 * "already checked" flag. The flags separate a false answer that was actually set from a question
 * never asked. Each setter stores its result and raises its own flag only; the two pairs never
 * affect each other. Getters just return the stored values, so callers should test the matching
 * AlreadyChecked getter before trusting a false result.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * The ForwardCertificationPathConstructionStatus Class maintains the building status for the
 * Certification Path in the Forward Direction.
 * <p>
 * This class states that the certification path building has controlled the
 *certification status or not.
 *
 **/
public class ForwardCertificationPathConstructionStatus implements
        CertificationPathConstructionStatus {
    private final static Logger fLogger = Logger
            .getLogger("jp.co.lorlalin.security.toolkit.certpath.builder");
    
    /**
     * Result of the trust anchor issuer test; it is false until setIssuedByTrustAnchor is called.
     */
    private boolean fIssuedByTrustAnchor;

    /**
     * Turns true once setIssuedByTrustAnchor has been called with any value, and never returns to
     * false.
     */
    private boolean fIssuedByTrustAnchorAlreadyChecked;

    /**
     * Result of the test for issuance by another certificate; it is false until its setter is
     * called.
     */
    private boolean fIssuedByAnotherCertificate;

    /**
     * Turns true once setIssuedByAnotherCertificate has been called with any value.
     */
    private boolean fIssuedByAnotherCertificateAlreadyChecked;

    /**
     * Creates a ForwardCertificationPathConstructionStatus.
     *  
     */
    public ForwardCertificationPathConstructionStatus() {
        final String method = "ForwardCertificationPathConstructionStatus";
        final String className = "ForwardCertificationPathConstructionStatus";
        // Every flag starts false, meaning that neither issuer test has been recorded.
        fIssuedByTrustAnchor = false;
        fIssuedByTrustAnchorAlreadyChecked = false;
        fIssuedByAnotherCertificate = false;
        fIssuedByAnotherCertificateAlreadyChecked = false;
        fLogger.entering(className, method);
        fLogger.exiting(className, method);
    }

    /**
     * Sets issuedByTrustAnchor result.
     * @param inResult An issued by TrustAnchor result.
     */
    public void setIssuedByTrustAnchor(boolean inResult) {
        final String method = "setIssuedByTrustAnchor";
        final String className = "ForwardCertificationPathConstructionStatus";
        fLogger.entering(className, method, new Boolean(inResult));
        fIssuedByTrustAnchor = inResult;
        // Marks the trust anchor test as done, so a stored false now means the test failed rather
        // than never ran.
        fIssuedByTrustAnchorAlreadyChecked = true;
        fLogger.exiting(className, method);
    }

    /**
     * Determines if a certificate is issued by TrustAnchor.
     * @return An issued by TrustAnchor.
     */
    public boolean isIssuedByTrustAnchor() {
        final String method = "isIssuedByTrustAnchor";
        final String className = "ForwardCertificationPathConstructionStatus";
        fLogger.entering(className, method);

        boolean result = fIssuedByTrustAnchor;
        
        fLogger.exiting(className, method, new Boolean(result));
        return result;
    }

    /**
     * Determines if the issued by TrustAnchor result has been set.
     * @return Whether the issued by TrustAnchor result has been set.
     */
    public boolean isIssuedByTrustAnchorAlreadyChecked() {
        final String method = "isIssuedByTrustAnchorAlreadyChecked";
        final String className = "ForwardCertificationPathConstructionStatus";
        fLogger.entering(className, method);

        boolean result = fIssuedByTrustAnchorAlreadyChecked;

        fLogger.exiting(className, method, new Boolean(result));
        return result;
    }

    /**
     * Sets issuedByAnotherCertificate result.
     * @param inResult An issued by another certificate result.
     */
    public void setIssuedByAnotherCertificate(boolean inResult) {
        final String method = "setIssuedByAnotherCertificate";
        final String className = "ForwardCertificationPathConstructionStatus";
        fLogger.entering(className, method, new Boolean(inResult));
        
        fIssuedByAnotherCertificate = inResult;
        // Only the another-certificate pair changes here; the trust anchor pair keeps its earlier
        // values.
        fIssuedByAnotherCertificateAlreadyChecked = true;

        fLogger.exiting(className, method);
    }

    /**
     * Determines if a certificate is issued by another certificate.
     * @return An issued by another certificate result.
     */
    public boolean isIssuedByAnotherCertificate() {
        final String method = "isIssuedByAnotherCertificate";
        final String className = "ForwardCertificationPathConstructionStatus";
        fLogger.entering(className, method);
        
        boolean result = fIssuedByAnotherCertificate;
        
        fLogger.exiting(className, method, new Boolean(result));
        return result;
    }

    /**
     * Determines if the issued by another certificate result has been set.
     * @return Whether the issued by another certificate result has been set.
     */
    public boolean isIssuedByAnotherCertificateAlreadyChecked() {
        final String method = "isIssuedByAnotherCertificateAlreadyChecked";
        final String className = "ForwardCertificationPathConstructionStatus";
        fLogger.entering(className, method);

        boolean result = fIssuedByAnotherCertificateAlreadyChecked;

        fLogger.exiting(className, method, new Boolean(result));
        return result;
    }
}
