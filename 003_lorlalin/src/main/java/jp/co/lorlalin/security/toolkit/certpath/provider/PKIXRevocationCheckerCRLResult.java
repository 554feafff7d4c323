/*
 * Holds the outcome of one revocation check: an integer status code and, optionally, the CRL it
 * came from. The status starts as STATUS_UNREVOKED and setCertStatus rejects codes outside the
 * defined set; the checker's checkResult reads the code and decides whether to throw.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.cert.X509CRL;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

public class PKIXRevocationCheckerCRLResult {
	
	private static final Logger fLogger =
		Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
	private static final String CLASS_NAME = 
		"PKIXRevocationCheckerCRLResult";
	
	/** Revocation status as given in ReasonFlags in CRL */	
	public static final int STATUS_UNSPECIFIED = 0;
	/**
	 * Values 0 to 10 follow the X.509 CRL reason code numbering with 7 left out; 11 and 12 extend
	 * it with outcomes that are not revocation reasons.
	 */
	public static final int STATUS_KEY_COMPROMISE = 1;
	public static final int STATUS_CA_COMPROMISE = 2;
	public static final int STATUS_AFFILIATION_CHANGED = 3;
	public static final int STATUS_SUPERSEDED = 4;
	public static final int STATUS_CESSATION_OF_OPERATION = 5;
	public static final int STATUS_CERTIFICATE_HOLD = 6;
	public static final int STATUS_REMOVE_FROM_CRL = 8;	
	/** information unique to AttributeCertificate */
	public static final int STATUS_PRIVILEGE_WITHDRAWN = 9;
	public static final int STATUS_AA_COMPROMISE       = 10;
	
	public static final int STATUS_UNDETERMINED = 11;
	/** Default status: the certificate was not found to be revoked. */
	public static final int STATUS_UNREVOKED = 12;

	/**
	 * A result that is never updated therefore reports the certificate as not revoked.
	 */
	private int fCertStatus = PKIXRevocationCheckerCRLResult.STATUS_UNREVOKED;
	/**
	 * Stays null until setCRL is called, and setCRL also accepts null.
	 */
	private X509CRL fCRL = null;

	public PKIXRevocationCheckerCRLResult() {
		String method  = "PKIXRevocationCheckerCRLResult()";
		fLogger.entering(CLASS_NAME, method);
		fLogger.exiting(CLASS_NAME, method);
	}
	
	public void setCertStatus(int inCertStatus) {
		String method  = "setCertStatus(int)";
		fLogger.entering(CLASS_NAME, method, new Integer(inCertStatus));
		// 7 is an unused reason code
		if ((inCertStatus < PKIXRevocationCheckerCRLResult.STATUS_UNSPECIFIED) 
			|| (inCertStatus == 7)	
			|| (inCertStatus > PKIXRevocationCheckerCRLResult.STATUS_UNREVOKED)) {
			// Reached for any value below 0, exactly 7, or above 12, for example -1 or 13; values
			// 0 to 6 and 8 to 12 are stored as given.
			IllegalArgumentException ex = 
				new IllegalArgumentException("Invalid int(param:inCertStatus)");
			fLogger.throwing(CLASS_NAME, method, ex);
			throw ex;
		}
		fCertStatus = inCertStatus;
		fLogger.exiting(CLASS_NAME, method);
	}
	
	public int getCertStatus() {
		String method  = "getCertStatus()";
		fLogger.entering(CLASS_NAME, method);
		fLogger.exiting(CLASS_NAME, method, new Integer(fCertStatus));
		return fCertStatus;
	}

	public void setCRL(X509CRL inCRL) {
		String method  = "setCRL(X509CRL)";
		fLogger.entering(CLASS_NAME, method, "");
		fCRL = inCRL;
		fLogger.exiting(CLASS_NAME, method);
	}

	public X509CRL getCRL() {
		String method  = "getCRL()";
		fLogger.entering(CLASS_NAME, method);
		fLogger.exiting(CLASS_NAME, method, fCRL);
		return fCRL;
	}
}
