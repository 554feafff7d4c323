/*
 * Records the outcome of a signature check for forward-direction path processing. A second flag
 * records whether any outcome has been set. isSignatureVerified alone cannot tell a failed check
 * from one that never ran, because both give false; isSignatureAlreadyChecked makes that
 * distinction. Callers should therefore read isSignatureAlreadyChecked first.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * The ForwardCertificatesVerificationStatus Class maintains the verification status for the
 * Certification Path in the Forward Direction.
 * <p>
 * This class states that the certification path valuator has controlled the
 *certification status or not.
 *
 **/
public class ForwardCertificatesVerificationStatus implements
		CertificatesVerificationStatus {
	private final static Logger fLogger = Logger
			.getLogger("jp.co.lorlalin.security.toolkit.certpath.builder");
	
	/**
	 * The last result passed to setSignatureVerified; it is false until one is given.
	 */
	private boolean fSignatureVerified;
	
	/**
	 * Becomes true on the first setSignatureVerified call, whatever the result, and nothing here
	 * resets it.
	 */
	private boolean fSignatureAlreadyChecked;
	
	/**
	 * Creates a VerificationStatus.
	 * 
	 */
	public ForwardCertificatesVerificationStatus() {
		String METHOD = "ForwardCertificatesVerificationStatus";
		String CLAZZ = "ForwardCertificatesVerificationStatus";
		// Both flags start false: no check has run and no success has been recorded.
		fSignatureVerified = false;
		fSignatureAlreadyChecked = false;
		
		fLogger.entering(CLAZZ, METHOD);
		fLogger.exiting(CLAZZ, METHOD);
	}

	
	/**
	 * Sets a signature verify result.
	 * @param inResult A verification result.
	 */
	public void setSignatureVerified(boolean inResult) {
		String METHOD = "setSignatureVerified";
		String CLAZZ = "ForwardCertificatesVerificationStatus";
		fLogger.entering(CLAZZ, METHOD, new Boolean(inResult));
		
		fSignatureVerified = inResult;
		// Setting any result, even false, marks the signature as checked, so a stored false now
		// means the check failed.
		fSignatureAlreadyChecked = true;

		fLogger.exiting(CLAZZ, METHOD);
	}

	/**
	 * Determines signature is verified or not.
	 * @return A verification result.
	 */
	public boolean isSignatureVerified() {
		String METHOD = "isSignatureVerified";
		String CLAZZ = "ForwardCertificatesVerificationStatus";
		fLogger.entering(CLAZZ, METHOD);
		
		boolean result = fSignatureVerified;
		
		fLogger.exiting(CLAZZ, METHOD, new Boolean(result));
		return result;
	}


	/**
	 * Determines signature is already checked or not.
	 * @return Whether a verification result has been set.
	 */
	public boolean isSignatureAlreadyChecked() {
		String METHOD = "isSignatureAlreadyChecked";
		String CLAZZ = "ForwardCertificatesVerificationStatus";
		fLogger.entering(CLAZZ, METHOD);
		
		boolean result = fSignatureAlreadyChecked;
		
		fLogger.exiting(CLAZZ, METHOD, new Boolean(result));
		return result;
	}
}
