/*
 * Checks X.509 certificates for revocation through a core CRL checker that this class creates and
 * owns, and turns the status that checker reports into exceptions. The constructor builds the core
 * from a path builder, init hands it parameters, and both static methods forward to the core's
 * extension OID support. checkRevocation queries the core once for a version 3 certificate and
 * twice otherwise, passing each result to checkResult, which throws for any revoked or
 * undetermined status. checkRevocationAll applies that single-certificate check to a list and
 * reports the failing position.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.GeneralSecurityException;
import java.security.cert.CRLException;
import java.security.cert.CertPathBuilderSpi;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

public class PKIXRevocationCheckerCRL extends CertificatesChecker {
	
	private static final Logger fLogger =
		Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
	private static final String CLASS_NAME = 
		"PKIXRevocationCheckerCRL";
	
	/**
	 * Assigned only in the constructor and then used by every later init and check on this
	 * instance.
	 */
	private PKIXRevocationCheckerCRLCore fPKIXRevChecker = null;

	public PKIXRevocationCheckerCRL(CertPathBuilderSpi inBuilder) {
		String method  = "PKIXRevocationCheckerCRL()";
		fLogger.entering(CLASS_NAME, method);

		this.fPKIXRevChecker = new PKIXRevocationCheckerCRLCore(inBuilder);

		fLogger.exiting(CLASS_NAME, method);		
	}
	
	public void init(PKIXRevocationCheckerCRLParameters inParameters) {
		String method  = "init(PKIXRevocationCheckerCRLParameters)";
		fLogger.entering(CLASS_NAME, method, inParameters);
		
		fPKIXRevChecker.init(inParameters);

		fLogger.exiting(CLASS_NAME, method);		
	}

	/**
	 * Returns normally only when every status the core reports matches no throwing case in
	 * checkResult; a revoked status throws CertificateException and an undetermined one throws
	 * CRLException.
	 */
	public void checkRevocation(X509Certificate inCertificate)
		throws CRLException, CertificateException {
		String method  = "checkRevocation(X509Certificate)";
		fLogger.entering(CLASS_NAME, method, inCertificate);
		if (null == inCertificate) {
			NullPointerException ex = 
				new NullPointerException(
					"Null X509Certificate(param:inCertificate)");
			fLogger.throwing(CLASS_NAME, method, ex);
			throw ex;
		}
		// For a version 3 certificate the core is asked once; for any other version it is asked
		// twice, with true and then false, and both results must pass, so a failure on the first
		// call means the second is never made.
		if (3 == inCertificate.getVersion()) {
			// v3 certificate
			fLogger.logp(Level.FINEST, CLASS_NAME, method,
				"CONDITION The certificate is v3.");
			checkResult(
				this.fPKIXRevChecker.checkCertStatus(inCertificate));
		} else {
			// not v3 certificate
			fLogger.logp(Level.FINEST, CLASS_NAME, method,
				"CONDITION The certificate isn't v3.");
			checkResult(
				this.fPKIXRevChecker.checkCertStatus(inCertificate, true));
			checkResult(
				this.fPKIXRevChecker.checkCertStatus(inCertificate, false));
		}
		fLogger.exiting(CLASS_NAME, method);		
	}
	
	public void checkRevocationAll(List inCertificates)
		throws CertPathCheckerException {
		String method  = "checkRevocationAll(List)";
		fLogger.entering(CLASS_NAME, method, inCertificates);
		if (null == inCertificates) {
			NullPointerException ex = 
				new NullPointerException(
					"Null List(param:inCertificates)");
			fLogger.throwing(CLASS_NAME, method, ex);
			throw ex;
		}
		if (inCertificates.isEmpty()) {
			IllegalArgumentException ex = 
				new IllegalArgumentException(
					"Empty List(param:inCertificates)");
			fLogger.throwing(CLASS_NAME, method, ex);
			throw ex;
		}
		// Walks from the last index down to 0 and checks each element's type just before checking
		// it, so for a three-item list whose index 0 is not a certificate, indices 2 and 1 are
		// revocation-checked before the IllegalArgumentException is thrown.
		for (int i = inCertificates.size() - 1; i >= 0; i--) {
			Object obj = inCertificates.get(i);
			// check if obj is not a X509Certificate object
			if (!(obj instanceof X509Certificate)) {
				IllegalArgumentException ex = 
					new IllegalArgumentException(
						"Invalid X509Certificate in the List(param:inCertificates)");
				fLogger.throwing(CLASS_NAME, method, ex);
				throw ex;		    
			}
			try {
				checkRevocation((X509Certificate) obj);
			} catch (GeneralSecurityException e) {
				CertPathCheckerException ex = 
					new CertPathCheckerException(e, i);
				fLogger.throwing(CLASS_NAME, method, ex);
				throw ex;
			}
		}

		fLogger.exiting(CLASS_NAME, method);		
	}
	
	/**
	 * Delegates to the core without an instance, so it can be called before any checker is
	 * constructed.
	 */
	public static Set getSupportedExtensionOIDs() {
		String method  = "getSupportedExtensionOIDs()";
		fLogger.entering(CLASS_NAME, method);
		Set returnSet = PKIXRevocationCheckerCRLCore.getSupportedExtensionOIDs();
		fLogger.exiting(CLASS_NAME, method, returnSet);		
		return returnSet;
	}
	
	public static void confirmSupportedExtensionOIDs(Collection oids) {
		String method  = "confirmSupportedExtensionOIDs(Collection)";
		fLogger.entering(CLASS_NAME, method, oids);
		
		PKIXRevocationCheckerCRLCore.confirmSupportedExtensionOIDs(oids);
		
		fLogger.exiting(CLASS_NAME, method);		
	}
	
	
	/**
	 * Only the statuses named in the switch throw; STATUS_REMOVE_FROM_CRL and STATUS_UNREVOKED
	 * match no case, so they fall through and the method returns normally, which is how an
	 * unrevoked certificate passes.
	 */
	private void checkResult(PKIXRevocationCheckerCRLResult inResult)
		throws CRLException, CertificateException {
		String method  = "checkResult(PKIXRevocationCheckerCRLResult)";
		fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inResult);
		GeneralSecurityException ex;
		switch (inResult.getCertStatus()) {
			case PKIXRevocationCheckerCRLResult.STATUS_UNSPECIFIED:
				ex = new CertificateException(
					"Certificate revoked, unspecified");
				fLogger.throwingp(Level.FINER, CLASS_NAME, method, ex);
				throw (CertificateException) ex;
			case PKIXRevocationCheckerCRLResult.STATUS_KEY_COMPROMISE:
				ex = new CertificateException(
					"Certificate revoked, keyCompromise");
				fLogger.throwingp(Level.FINER, CLASS_NAME, method, ex);
				throw (CertificateException) ex;
			case PKIXRevocationCheckerCRLResult.STATUS_CA_COMPROMISE:
				ex = new CertificateException(
					"Certificate revoked, cACompromise");
				fLogger.throwingp(Level.FINER, CLASS_NAME, method, ex);
				throw (CertificateException) ex;
			case PKIXRevocationCheckerCRLResult.STATUS_AFFILIATION_CHANGED:
				ex = new CertificateException(
					"Certificate revoked, affiliationChanged");
				fLogger.throwingp(Level.FINER, CLASS_NAME, method, ex);
				throw (CertificateException) ex;
			case PKIXRevocationCheckerCRLResult.STATUS_SUPERSEDED:
				ex = new CertificateException(
					"Certificate revoked, superseded");
				fLogger.throwingp(Level.FINER, CLASS_NAME, method, ex);
				throw (CertificateException) ex;
			case PKIXRevocationCheckerCRLResult.STATUS_CESSATION_OF_OPERATION:
				ex = new CertificateException(
					"Certificate revoked, cessationOfOperation");
				fLogger.throwingp(Level.FINER, CLASS_NAME, method, ex);
				throw (CertificateException) ex;
			case PKIXRevocationCheckerCRLResult.STATUS_CERTIFICATE_HOLD:
				ex = new CertificateException(
					"Certificate revoked, certificateHold");
				fLogger.throwingp(Level.FINER, CLASS_NAME, method, ex);
				throw (CertificateException) ex;
			case PKIXRevocationCheckerCRLResult.STATUS_PRIVILEGE_WITHDRAWN:
				ex = new CertificateException(
					"Certificate revoked, privilegeWithdrawn");
				fLogger.throwingp(Level.FINER, CLASS_NAME, method, ex);
				throw (CertificateException) ex;
			case PKIXRevocationCheckerCRLResult.STATUS_AA_COMPROMISE:
				ex = new CertificateException(
					"Certificate revoked, aACompromise");
				fLogger.throwingp(Level.FINER, CLASS_NAME, method, ex);
				throw (CertificateException) ex;
			// Undetermined is reported as CRLException rather than CertificateException, letting
			// callers tell an unknown status apart from an actual revocation.
			case PKIXRevocationCheckerCRLResult.STATUS_UNDETERMINED:
				ex = new CRLException(
					"The status of the certificate is UNDETERMINED.");
				fLogger.throwingp(Level.FINER, CLASS_NAME, method, ex);
				throw ((CRLException) ex);
		}
		fLogger.exitingp(Level.FINEST, CLASS_NAME, method);		
		return;
	}

}
