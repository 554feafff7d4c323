/*
 * Derives summary values for verification results. It computes an overall verdict from the
 * SignerInfo status, an earliest invalidation date from the SignerInfo result, and the SignerInfo
 * invalidation date from the expiry dates of the certificates involved. The date methods collect
 * candidate Calendars into a list and pick the earliest one with a shared helper, converting
 * certificate notAfter dates to UTC calendars. The setup methods cast their arguments to the Impl
 * classes to reach the setters. setupEarliestInvalidationDate reads the date that
 * setupInvalidationDate stores, so calling it first finds no date unless one was set elsewhere.
 */
package jp.co.lorlalin.security.cades.result;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.util.CAdESUtil;

/**
 * The utility class for generating signature validation results.
 */
public final class ResultVerifyUtil {

    /**
     * Size of the array determine the total signature verification results.
     */
    private static final int ARRAY_SIZE_3 = 3;

    /**
     * Time zone ID for UTC.
     */
    static final String TIMEZONE_UTC = "UTC";

    /**
     * Selects the earliest date from the list.
     *
     * @param vCals Dates to compare.
     * @return The earliest date, or null if the list is empty.
     */
    private static Calendar chooseEarliestDate(ArrayList<Calendar> vCals) {
        // cal starts as null, so an empty list returns null and callers skip setting a date.
        Calendar cal = null;

        // Keep the earliest date found so far.
        int nCertSize = vCals.size();
        Calendar oDate = null;
        for (int i = 0; i < nCertSize; i++) {
            oDate = vCals.get(i);
            if (cal == null) {
                cal = oDate;
            } else {
                // The strict before comparison keeps the first of equal dates. For times t2, t1,
                // t1 with t1 the earliest, the entry at index 1 is returned.
                if (oDate.before(cal)) {
                    cal = oDate;
                }
            }
        }

        return cal;
    }

    /**
     * Judges whether the specified status is 0.
     * @param nStatus Status to judge.
     * @return The judgment results.<br>
     *             true if the specified status is 0.
     *             False if not.
     */
    public static boolean isLowerSuccessWithMods(int nStatus) {
        boolean bResult = false;
        // Only 0 yields true; 1 and every other value yield false.
        switch (nStatus) {
        case 0:
            bResult = true;
            break;
        default:
            break;
        }
        return bResult;
    }

    /**
     * Judges whether the specified status is 0 or 1.
     * @param nStatus Status to judge.
     * @return The judgment results.<br>
     *             true if the specified status is 0 or 1.
     *             False if not.
     */
    public static boolean isLowerWarning(int nStatus) {
        boolean bResult = false;
        // 0 and 1 yield true; any other value, e.g. 3 or 4, yields false.
        switch (nStatus) {
        case 0:
        case 1:
            bResult = true;
            break;
        default:
            break;
        }
        return bResult;
    }

    /**
     * Sets up total signature validation results.
     *
     * @param oResult Signature verification results.
     * @exception CAdESParameterException If the total result cannot be set.
     */
    public static void setupAllVerifyResult(VerifyResult oResult)
        throws CAdESParameterException {

        // Slot 0 counts status STATUS_SUCCESS, slot 1 counts status STATUS_FAILURE and slot 2 counts any other status. Only
        // one SignerInfo status is read, so exactly one slot becomes 1.
        int[] nStatusCount = new int[ARRAY_SIZE_3];
        int nStatus = oResult.getSignerInfoVerifyResult().getStatus();

        if (nStatus == SignerInfoVerifyResult.STATUS_SUCCESS) {
            nStatusCount[0]++;
        } else if (nStatus == SignerInfoVerifyResult.STATUS_FAILURE) {
            nStatusCount[1]++;
        } else {
            nStatusCount[2]++;
        }

        // With a single count the outcome follows directly: status STATUS_SUCCESS gives RESULT_SUCCESS, status STATUS_FAILURE gives RESULT_FAILURE,
        // and any other status, e.g. STATUS_SUCCESS_WITH_MODS or 4, gives RESULT_WARNING.
        if (nStatusCount[0] > 0 && nStatusCount[1] == 0
            && nStatusCount[2] == 0) {
            // Only successful statuses.
            ((VerifyResultImpl) oResult).setAllVerifyResult(VerifyResult.RESULT_SUCCESS);
        } else if (nStatusCount[1] > 0 && nStatusCount[0] == 0
            && nStatusCount[2] == 0) {
            // Only failure statuses.
            ((VerifyResultImpl) oResult).setAllVerifyResult(VerifyResult.RESULT_FAILURE);
        } else {
            // Any other combination.
            ((VerifyResultImpl) oResult).setAllVerifyResult(VerifyResult.RESULT_WARNING);
        }
    }

    /**
     * Sets up the earliest invalidation date.
     *
     * @param oVerifyResult Signature verification results.
     * @exception CAdESParameterException If the date cannot be set.
     */
    public static void setupEarliestInvalidationDate(VerifyResult oVerifyResult)
        throws CAdESParameterException {

        // The cast throws ClassCastException for any VerifyResult that is not a VerifyResultImpl.
        VerifyResultImpl oVR = (VerifyResultImpl) oVerifyResult;
        ArrayList<Calendar> vCals = new ArrayList<Calendar>();

        Calendar oCal =
            oVR.getSignerInfoVerifyResult().getInvalidationDate();
        // When the invalidation date is missing, the list stays empty, so no earliest date is set
        // and any earlier value remains.
        if (CAdESUtil.isNull(oCal) != true) {
            vCals.add(oCal);
        }

        Calendar oEarlyCal = chooseEarliestDate(vCals);
        if (CAdESUtil.isNull(oEarlyCal) != true) {
            oVR.setEarliestInvalidationDate(oEarlyCal);
        }
    }

    /**
     * Sets the invalidation date to the earliest expiry date of the relevant certificates.
     *
     * @param oResult Signature Data verification results.
     * @exception CAdESParameterException If the date cannot be set.
     */
    public static void setupInvalidationDate(SignerInfoVerifyResult oResult)
        throws CAdESParameterException {

        SignerInfoVerifyResultImpl oSVR =
            (SignerInfoVerifyResultImpl) oResult;

        int nForm = oSVR.getCAdESForm();
        ArrayList<Calendar> vDates = new ArrayList<Calendar>();
        int nCertSize = 0;

        TimeStampTokenVerifyResult oTSVR = null;
        X509Certificate oCert = null;

        // Form code FORM_ES_A takes dates only from the current archive time-stamp results. Every other
        // form uses the signer certificate, the certificate path and the signature time-stamp
        // results.
        if (nForm == SignerInfoVerifyResult.FORM_ES_A) {

            // If its form is A.
            TimeStampTokenVerifyResult[] oATSVRs =
                oSVR.getCurrentATSVerifyResults();
            // The array is read without a null check, so getCurrentATSVerifyResults must return an
            // array, which may be empty.
            int nSize = oATSVRs.length;

            for (int i = 0; i < nSize; i++) {
                // Add the expiration date of each certificate.
                oTSVR = oATSVRs[i];
                // Time-stamp results whose result code equals FAILURE contribute no certificate
                // dates.
                if (oTSVR.getResult() != jp.co.melco.tslib.VerifyResult.FAILURE) {

                    nCertSize = oTSVR.countCertificate();
                    for (int j = 0; j < nCertSize; j++) {
                        oCert = (X509Certificate) oTSVR.getCertificate(j);
                        vDates.add(toUTCCalendar(oCert.getNotAfter()));
                    }
                }
            }
        } else {

            CertPathVerifyResult oCPVR =
                oSVR.getCertPathVerifyResult();
            // A missing signer certificate or path result is skipped, so the date may come from
            // time-stamp certificates alone.
            if (oSVR.getSignerCert() != null) {
                vDates.add(toUTCCalendar(oSVR.getSignerCert().getNotAfter()));
            }

            if (oCPVR != null) {
                nCertSize = oCPVR.countAllCertificate();
                for (int i = 0; i < nCertSize; i++) {
                    oCert = oCPVR.getCertificate(i);
                    vDates.add(toUTCCalendar(oCert.getNotAfter()));
                }
            }
            
            // Add the expiration date of each certificate.
            int nSTSVRSize = oSVR.countSTSVerifyResult();
            for (int i = 0; i < nSTSVRSize; i++) {
                oTSVR = oSVR.getSTSVerifyResult(i);
                if (oTSVR.getResult() != jp.co.melco.tslib.VerifyResult.FAILURE) {

                    nCertSize = oTSVR.countCertificate();
                    for (int j = 0; j < nCertSize; j++) {
                        oCert = (X509Certificate) oTSVR.getCertificate(j);
                        vDates.add(toUTCCalendar(oCert.getNotAfter()));
                    }

                }
            }
        }

        // Set the earliest invalidation date.
        Calendar oEarlyCal = chooseEarliestDate(vDates);
        // If no certificate dates were collected, the invalidation date is left unchanged.
        if (CAdESUtil.isNull(oEarlyCal) != true) {
            oSVR.setInvalidationDate(oEarlyCal);
        }
    }

    /**
     * Converts a date to a UTC calendar.
     *
     * @param oDate Date to convert.
     * @return Calendar in UTC holding the date.
     */
    private static Calendar toUTCCalendar(Date oDate) {
        // The Calendar is set to UTC so all returned dates share one zone. The instant taken from
        // notAfter is unchanged, so comparisons with before are unaffected.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_UTC));
        cal.setTime(oDate);
        return cal;
    }

    /**
     * Avoid generating instances.
     */
    private ResultVerifyUtil() {};

}
