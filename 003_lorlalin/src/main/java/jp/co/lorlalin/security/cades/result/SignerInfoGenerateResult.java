package jp.co.lorlalin.security.cades.result;

import java.io.Serializable;

/**
 * The interface to retrieve information on the signature generation results stored in SignerInfo.
 */
public interface SignerInfoGenerateResult extends Serializable {

    /**
     * Completed normally.
     */
    public static final int STATUS_SUCCESS = 0x00000000;

    /**
     * Completed with modifications.
     */
    public static final int STATUS_SUCCESS_WITH_MODS = 0x00000001;

    /**
     * Failed.
     */
    public static final int STATUS_FAILURE = 0x00000003;

    /**
     * Not executed.
     */
    public static final int STATUS_UNEXECUTION = 0x00000004;

    /**
     * Normally terminated.
     */
    public static final int REASON_NO_ERROR = 0x00000000;

    /**
     * An error occurred during the acquisition of the ES-Type.
     */
    public static final int REASON_FAIL_EST_UNSUPPORTED_TYPE =
        0x10000001;

    /**
     * An error occurred during the signature validation process of ES-Type.
     */
    public static final int REASON_FAIL_EST_VERIFY_SIGNATURE =
        0x10000002;

    /**
     * An error occurred while acquiring the ES-Type time stamp token.
     */
    public static final int REASON_FAIL_EST_ACQUIRE_TSTOKEN =
        0x10000003;

    /**
     * An error occurred during the verification procedure of the ES-Type time stamp token.
     */
    public static final int REASON_FAIL_EST_VERIFY_TSTOKEN =
        0x10000004;

    /**
     * An error occurred during the ES-Type time stamp token addition process.
     */
    public static final int REASON_FAIL_EST_UPDATE_TSTOKEN =
        0x10000005;

    /**
     * An error occurred during the acquisition of ES-A type.
     */
    public static final int REASON_FAIL_ESA_UNSUPPORTED_TYPE =
        0x40000001;

    /**
     * An error occurred during the signature validation process of ES-A type.
     */
    public static final int REASON_FAIL_ESA_VERIFY_SIGNATURE =
        0x40000002;

    /**
     * An error occurred while acquiring the ES-A type time stamp token.
     */
    public static final int REASON_FAIL_ESA_ACQUIRE_TSTOKEN =
        0x40000003;

    /**
     * An error occurred during the verification procedure of the ES-A type time stamp token.
     */
    public static final int REASON_FAIL_ESA_VERIFY_TSTOKEN =
        0x40000004;

    /**
     * An error occurred while updating the ES-A type time stamp token.
     */
    public static final int REASON_FAIL_ESA_UPDATE_TSTOKEN =
        0x40000005;

    /**
     * Warning: the ES-A type date is not fixed.
     */
    public static final int REASON_WARNING_ESA_NOT_FIXED_DATE =
        0x40000006;

    /**
     * Error: Acquisition of ES-A archive time stamp field has failed.
     */
    public static final int REASON_FAIL_ESA_GET_ATS_TARGET_DATA =
        0x40000007;

    /**
     * Error: constructing the ES-A validation data has failed.
     */
    public static final int REASON_FAIL_ESA_CONSTRUCT_VALIDATION_DATA =
        0x40000008;

    /**
     * Get signature verification results (SignerInfoVerifyResult) in the signature generation with the SignerInfo.  
     * @return Signature verification results (SignerInfoVerifyResult) to generate results.
     * 
     */
    public SignerInfoVerifyResult getSignerInfoVerifyResult();

    /**
     * Acquires the reason for the failure of the signature generation.<br>
     *             One of REASON_NO_ERROR, the REASON_FAIL_EST_* values,
     *             the REASON_FAIL_ESA_* values or REASON_WARNING_ESA_NOT_FIXED_DATE.
     *
     * @return The reason code.
     */
    public int getFailureReason();

    /**
     * Acquires the state of the information SignerInfo signature generation result.<br>
     *             Acquisition values are as follows: <br>
     *             STATUS_SUCCESS ................... Normal termination without modifications
     *             STATUS_SUCCESS_WITH_MODS ................. Normal termination with modifications
     *             STATUS_FAILURE ................... Abnormal termination
     *             STATUS_UNEXECUTION ................. Not executed
     */
    public int getStatus();
}
