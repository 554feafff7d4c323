package jp.co.lorlalin.security.pades.result;

import java.io.Serializable;

/**
 * Result of acquire PAdES <br>
 * Define interface to save Result after acquire PAdES.
 */
public interface PAdESGenerateResult extends Serializable  {

	/**
	 * Status Success
	 */
	int STATUS_SUCCESS = 0x0000;
	
	/**
	 * Status Failure
	 */
	int STATUS_FAILURE = 0x0003;

	/**
	 * Status Unexecution
	 */
	int STATUS_UNEXECUTION = 0x0004;

	
	
	
	//Failedfactor definition
	/**
	 * Failedfactor no error
	 */
	int REASON_NO_ERROR = 0;

	/**
	 * Failedfactor Unsupported data.
	 */
	int REASON_FAIL_UNSUPPORTED_DATA =  1;

	/**
	 * Failedfactor Failed to verify signature.
	 */
	int REASON_FAIL_VERIFY_SIGNATURE =  2;

	/**
	 * Failedfactor Failed to generate DSS,VRI.
	 */
	int REASON_FAIL_GENERATE_DSS_VRI =  3;
	
	/**
	 * Failedfactor Failed to generate object for DTS.
	 */
	int REASON_FAIL_GENERATE_OBJECT_FOR_DTS =  4;

	/**
	 * Failedfactor Failed to acquire DTS.
	 */
	int REASON_FAIL_ACQUIRE_DTS =  5;

	/**
	 * Failedfactor Failed to verify DTS.
	 */
	int REASON_FAIL_VERIFY_DTS =  6;
	
	/**
	 * Failedfactor Failed to update DTS.
	 */
	int REASON_FAIL_UPDATE_DTS =  7;
	
	/**
	 * Failedfactor Signature is indeterminate as to whether it will be valid or invalid at LTV.
	 */
	int REASON_WARNING_LTV_NOT_FIXED_DATE =  8;
	
	/**
	 * Failedfactor No signature field.
	 */
	int REASON_FAIL_SIGNATURE_NOT_EXIST =  9;

	/**
	 * Failedfactor LTV Contents are too big.
	 */
	int REASON_FAIL_DTS_EXCEEDED_CONTENTS_SIZE =  10;
	
	/**
	 * @return Status getter
	 */
	public int getStatus();
	
	/**
	 * @return Failed factor getter
	 */
	public int getFailureReason();

	/**
	 * @return PDF Data Encoded after LTV signing.
	 */
	public byte[] getEncodedData();
	
	/**
	 * @return Verified result with added signature of user data
	 */
	public PAdESVerifyResult getPAdESVerifyResult();

	/**
	 * @return DTS verified result added to signature
	 */
	public PAdESDTSVerifyResult getPAdESDTSVerifyResult();
	
	
	/**
	 * 署名再生成を行っていたかどうかを返す。<br>
	 * Return {@code true} when it has been re-generating signature when a field having no object exists.
	 * @return {@code true} - 再生成処理があった場合、 {@code false} - 無かった場合
	 */
	public boolean wasRetrySigning();
	
}
