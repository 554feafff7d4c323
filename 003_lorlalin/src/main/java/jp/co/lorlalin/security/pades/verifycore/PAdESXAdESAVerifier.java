/*
 * Verifier core for the XAdES-A case: the constructor passes document, configuration and
 * verification date to the base class, then attaches the shared result object and validation-data
 * gatherer. The status predicates match an integer status against the PAdESXAdESVerifyResult
 * constants.
 */
package jp.co.lorlalin.security.pades.verifycore;

import java.util.Calendar;

import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.parse.PAdESDocument;
import jp.co.lorlalin.security.pades.parse.PAdESParseException;
import jp.co.lorlalin.security.pades.result.PAdESXAdESVerifyResult;
import jp.co.lorlalin.security.pades.result.PAdESVerifyResultImpl;

public final class PAdESXAdESAVerifier extends AbstractPAdESVerifierCore {

	public PAdESXAdESAVerifier(
			PAdESDocument	oDoc,
			PAdESConfiguration	oConfig,
			Calendar oVerifyDate,
			ValidationDataGather oGather,
			PAdESVerifyResultImpl	oVR) throws PAdESParameterException {

		super(oDoc, oConfig, oVerifyDate);

		setResult(oVR);
		setValidationDataGather(oGather);
	}
	
	public boolean verify() throws PAdESParseException, PAdESParameterException {

		return true;
	}
	

	void toStringSub(StringBuilder oBuf) {

	}

	/**
	 * Each predicate tests equality with exactly one constant, so a status equal to none of
	 * SUCCESS, WARNING or FAILURE makes all three return false.
	 */
	boolean isSuccess(int nStatus) {

		if (nStatus == PAdESXAdESVerifyResult.STATUS_SUCCESS) return true;
		return false;
	}
	
	boolean isWarning(int nStatus) {

		if (nStatus == PAdESXAdESVerifyResult.STATUS_WARNING) return true;
		return false;
	}

	boolean isFailure(int nStatus) {

		if (nStatus == PAdESXAdESVerifyResult.STATUS_FAILURE) return true;
		return false;
	}
	

}
