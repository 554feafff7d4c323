/*
 * Root node with no certificate of its own, which can still take children through the inherited
 * setChildren. Every certificate and status accessor logs and throws
 * UnsupportedOperationException, so code walking the tree has to recognise the root and read data
 * only from its descendants. canBeChild returns false, so setChildren rejects this node as a child
 * and it can only sit at the top of a tree.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

public class CertificationPathConstructionTreeVirtualRootNode extends CertificationPathConstructionTreeNode
{
	private final static Logger fLogger =
	    Logger.getLogger("jp.co.lorlalin.security.toolkit.certpath.builder");

	private final static String CLASS_NAME = "CertificationPathConstructionTreeVirtualRootNode";

	/**
	 * Holds no state of its own; parent, index and children all come from the base class.
	 */
	public CertificationPathConstructionTreeVirtualRootNode() {
		final String METHOD_NAME = "CertificationPathConstructionTreeVirtualRootNode";
		fLogger.entering(CLASS_NAME, METHOD_NAME);
		fLogger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Throws instead of returning null, so a caller that forgets to skip the root fails at once
	 * rather than working on a missing certificate.
	 */
	public CertificateProperty getCertificateProperty() {
		final String METHOD_NAME = "getCertificateProperty";
		fLogger.entering(CLASS_NAME, METHOD_NAME);
		UnsupportedOperationException exception = new UnsupportedOperationException();
		fLogger.throwing(CLASS_NAME, METHOD_NAME, exception);
		throw exception;
	}

	/**
	 * Setters throw as well, so no status can ever be recorded on the root; the getters below
	 * follow the same rule.
	 */
	public void setCertificatesVerificationStatus
	(final CertificatesVerificationStatus certificatesVerificationStatus) {
		final String METHOD_NAME = "setCertificatesVerificationStatus";
		fLogger.entering(CLASS_NAME, METHOD_NAME, certificatesVerificationStatus);
		UnsupportedOperationException exception = new UnsupportedOperationException();
		fLogger.throwing(CLASS_NAME, METHOD_NAME, exception);
		throw exception;
	}

	public CertificatesVerificationStatus getCertificatesVerificationStatus() {
		final String METHOD_NAME = "getCertificatesVerificationStatus";
		fLogger.entering(CLASS_NAME, METHOD_NAME);
		UnsupportedOperationException exception = new UnsupportedOperationException();
		fLogger.throwing(CLASS_NAME, METHOD_NAME, exception);
		throw exception;
	}

	public void setCertificateVerificationStatus
	(final CertificateVerificationStatus certificateVerificationStatus) {
		final String METHOD_NAME = "setCertificateVerificationStatus";
		fLogger.entering(CLASS_NAME, METHOD_NAME, certificateVerificationStatus);
		UnsupportedOperationException exception = new UnsupportedOperationException();
		fLogger.throwing(CLASS_NAME, METHOD_NAME, exception);
		throw exception;
	}

	public CertificateVerificationStatus getCertificateVerificationStatus() {
		final String METHOD_NAME = "getCertificateVerificationStatus";
		fLogger.entering(CLASS_NAME, METHOD_NAME);
		UnsupportedOperationException exception = new UnsupportedOperationException();
		fLogger.throwing(CLASS_NAME, METHOD_NAME, exception);
		throw exception;
	}

	public void setCertificationPathConstructionStatus
	(final CertificationPathConstructionStatus constructionStatus) {
		final String METHOD_NAME = "setCertificationPathConstructionStatus";
		fLogger.entering(CLASS_NAME, METHOD_NAME, constructionStatus);
		UnsupportedOperationException exception = new UnsupportedOperationException();
		fLogger.throwing(CLASS_NAME, METHOD_NAME, exception);
		throw exception;
	}

	public CertificationPathConstructionStatus getCertificationPathConstructionStatus() {
		final String METHOD_NAME = "getCertificationPathConstructionStatus";
		fLogger.entering(CLASS_NAME, METHOD_NAME);
		UnsupportedOperationException exception = new UnsupportedOperationException();
		fLogger.throwing(CLASS_NAME, METHOD_NAME, exception);
		throw exception;
	}

	/**
	 * Always false: setChildren refuses any list containing this node, which keeps it at the top.
	 */
	public boolean canBeChild() {
		final String METHOD_NAME = "canBeChild";
		fLogger.entering(CLASS_NAME, METHOD_NAME);
		boolean retVal = false;
		fLogger.exiting(CLASS_NAME, METHOD_NAME, new Boolean(retVal));
		return retVal;
	}

}
