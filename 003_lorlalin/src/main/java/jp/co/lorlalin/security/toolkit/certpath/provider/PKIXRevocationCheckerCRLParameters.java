/*
 * Extends the validator parameter set with one flag that callers set and read back; the checker's
 * init passes an instance of this class to its core.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;

public class PKIXRevocationCheckerCRLParameters
	extends PKIXRevocationCheckerCRLValidatorParameters {
	
	private static final Logger fLogger =
		Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
	private static final String CLASS_NAME = 
		"PKIXRevocationCheckerCRLParameters";

	/**
	 * Stays false unless setUseDeltas is called, and is read back unchanged through isUseDeltas.
	 */
	private boolean fUseDeltas = false;

	public PKIXRevocationCheckerCRLParameters() {
		String method  = "PKIXRevocationCheckerCRLParameters()";
		fLogger.entering(CLASS_NAME, method);
		fLogger.exiting(CLASS_NAME, method);
	}
	
	public void setUseDeltas(boolean inUseDeltas) {
		String method  = "setUseDeltas(boolean)";
		fLogger.entering(CLASS_NAME, method, new Boolean(inUseDeltas));
		fUseDeltas = inUseDeltas;
		fLogger.exiting(CLASS_NAME, method);
	}
	
	public boolean isUseDeltas() {
		String method  = "isUseDeltas()";
		fLogger.entering(CLASS_NAME, method);
		fLogger.exiting(CLASS_NAME, method, new Boolean(fUseDeltas));
		return fUseDeltas;
	}
}
