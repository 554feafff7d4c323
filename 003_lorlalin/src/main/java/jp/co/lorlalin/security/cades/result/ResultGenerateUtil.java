/*
 * Converts a set of verification results into generation results, one for each verification result
 * and in the same order. Each new GenerateResultImpl takes the overall verification result and,
 * when present, the earliest invalidation date. It also gets a SignerInfoGenerateResultImpl that
 * wraps the SignerInfo verification result. Any CAdESParameterException raised while reading or
 * setting a value stops the conversion and passes to the caller.
 */
package jp.co.lorlalin.security.cades.result;

import java.util.Calendar;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.util.CAdESUtil;

/**
 * The utility class for building signature generation results from verification results.
 */
public final class ResultGenerateUtil {

    /**
     * Builds the signature generation results from the given verification results.
     *
     * @return The new signature generation results, or null if oVerifyResults is null.
     *
     * @exception CAdESParameterException If a result cannot be read or set.
     *
     * @param oVerifyResults Signature verification results.
     */
    public static GenerateResultsImpl generateGenerateResults(VerifyResults oVerifyResults) throws CAdESParameterException {
        if (CAdESUtil.isNull(oVerifyResults)) {
            // No verification results, so there is nothing to build.
            return null;
        }

        GenerateResultsImpl oGRs = new GenerateResultsImpl();
        // An input with no verification results yields an empty GenerateResultsImpl, not null.
        int nVRSize = oVerifyResults.countVerifyResult();
        VerifyResult oVR = null;
        GenerateResultImpl oGR = null;
        SignerInfoVerifyResult oSVR = null;
        SignerInfoGenerateResultImpl oSGR = null;
        Calendar oEarliestInvalidationDate = null;
        
        for (int i = 0; i < nVRSize; i++) {
            oVR = oVerifyResults.getVerifyResult(i);
            oGR = new GenerateResultImpl();
            
            // setAllVerifyResult is not declared in GenerateResultImpl, so it is inherited from
            // AbstractResultImpl. It copies the overall verification code, and the overall
            // generation result set through setAllGenerateResult stays at 0.
            oGR.setAllVerifyResult(oVR.getAllVerifyResult());
            
            oEarliestInvalidationDate = oVR.getEarliestInvalidationDate();
            // The earliest invalidation date may be null.
            if (CAdESUtil.isNull(oEarliestInvalidationDate) != true) {
                oGR.setEarliestInvalidationDate(oEarliestInvalidationDate);
            }
            
            // Wrap the SignerInfo verification result in a generation result.
            oSVR = oVR.getSignerInfoVerifyResult();
            oSGR = new SignerInfoGenerateResultImpl();
            oSGR.setSignerInfoVerifyResult(oSVR);
            // setSignerInfoGenerateResult rejects null, but oSGR is always a newly created object
            // here, so this call cannot fail for that reason.
            oGR.setSignerInfoGenerateResult(oSGR);
            
            // Results are appended in loop order, so generation result i corresponds to
            // verification result i.
            oGRs.addGenerateResult(oGR);
        }

        return oGRs;
    }

    /**
     * Avoid generating instances.
     */
    private ResultGenerateUtil() {};

}
