/*
 * Tree node that carries one certificate: the CertificateProperty is fixed at construction and
 * never null, while the certificate verification status, the verification status of certificates
 * and the path construction status are plain mutable fields behind the overridden accessors. All
 * three status fields start null and hold whatever the last setter passed, null included.
 * canBeChild always answers true, so these are the nodes that setChildren accepts as children.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

public class CertificationPathConstructionTreeRealNode extends CertificationPathConstructionTreeNode
{
	private final static Logger fLogger =
	    Logger.getLogger("jp.co.lorlalin.security.toolkit.certpath.builder");

	private final static String CLASS_NAME = "CertificationPathConstructionTreeRealNode";

	/**
	 * Final and checked in the constructor, so getCertificateProperty never returns null.
	 */
	private final CertificateProperty fCertificateProperty;
	/**
	 * The status fields carry no checks; each getter returns null until its setter has been
	 * called.
	 */
	private CertificateVerificationStatus fCertificateVerificationStatus = null;
	private CertificatesVerificationStatus fCertificatesVerificationStatus = null;
	private CertificationPathConstructionStatus fConstructionStatus = null;

	public CertificationPathConstructionTreeRealNode(final CertificateProperty cert) {
		final String METHOD_NAME = "CertificationPathConstructionTreeRealNode";
		fLogger.entering(CLASS_NAME, METHOD_NAME, cert);
		// Null is rejected here rather than on later use, so every real node holds a certificate.
		if ( cert == null ) {
			NullPointerException exception =
				new NullPointerException("cert must be non-null");
			fLogger.throwing(CLASS_NAME, METHOD_NAME, exception);
			throw exception;
		}
		fCertificateProperty = cert;
		fLogger.exiting(CLASS_NAME, METHOD_NAME);
	}

	public CertificateProperty getCertificateProperty() {
		final String METHOD_NAME = "getCertificateProperty";
		fLogger.entering(CLASS_NAME, METHOD_NAME);
		CertificateProperty retVal = fCertificateProperty;
		fLogger.exiting(CLASS_NAME, METHOD_NAME, retVal);
		return retVal;
	}

	/**
	 * No null check: passing null clears the stored value.
	 */
	public void setCertificatesVerificationStatus
	(final CertificatesVerificationStatus certificatesVerificationStatus) {
		final String METHOD_NAME = "setCertificatesVerificationStatus";
		fLogger.entering(CLASS_NAME, METHOD_NAME, certificatesVerificationStatus);
		fCertificatesVerificationStatus = certificatesVerificationStatus;
		fLogger.exiting(CLASS_NAME, METHOD_NAME);
	}

	public CertificatesVerificationStatus getCertificatesVerificationStatus() {
		final String METHOD_NAME = "getCertificatesVerificationStatus";
		fLogger.entering(CLASS_NAME, METHOD_NAME);
		CertificatesVerificationStatus retVal = fCertificatesVerificationStatus;
		fLogger.exiting(CLASS_NAME, METHOD_NAME, retVal);
		return retVal;
	}

	public void setCertificateVerificationStatus
	(final CertificateVerificationStatus certificateVerificationStatus) {
		final String METHOD_NAME = "setCertificateVerificationStatus";
		fLogger.entering(CLASS_NAME, METHOD_NAME, certificateVerificationStatus);
		fCertificateVerificationStatus = certificateVerificationStatus;
		fLogger.exiting(CLASS_NAME, METHOD_NAME);
	}

	public CertificateVerificationStatus getCertificateVerificationStatus() {
		final String METHOD_NAME = "getCertificateVerificationStatus";
		fLogger.entering(CLASS_NAME, METHOD_NAME);
		CertificateVerificationStatus retVal = fCertificateVerificationStatus;
		fLogger.exiting(CLASS_NAME, METHOD_NAME, retVal);
		return retVal;
	}

	public void setCertificationPathConstructionStatus
	(final CertificationPathConstructionStatus constructionStatus) {
		final String METHOD_NAME = "setCertificationPathConstructionStatus";
		fLogger.entering(CLASS_NAME, METHOD_NAME, constructionStatus);
		fConstructionStatus = constructionStatus;
		fLogger.exiting(CLASS_NAME, METHOD_NAME);
	}

	public CertificationPathConstructionStatus getCertificationPathConstructionStatus() {
		final String METHOD_NAME = "getCertificationPathConstructionStatus";
		fLogger.entering(CLASS_NAME, METHOD_NAME);
		CertificationPathConstructionStatus retVal = fConstructionStatus;
		fLogger.exiting(CLASS_NAME, METHOD_NAME, retVal);
		return retVal;
	}

	/**
	 * Always true, so setChildren accepts any real node that has no parent yet.
	 */
	public boolean canBeChild() {
		final String METHOD_NAME = "canBeChild";
		fLogger.entering(CLASS_NAME, METHOD_NAME);
		boolean retVal = true;
		fLogger.exiting(CLASS_NAME, METHOD_NAME, new Boolean(retVal));
		return retVal;
	}

}
