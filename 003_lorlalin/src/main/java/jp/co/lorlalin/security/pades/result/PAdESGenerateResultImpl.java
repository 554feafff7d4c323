/*
 * Collects the outcome of an LTV generation run: a status code, a failure reason, the re-encoded
 * PDF bytes, the verification results for the user signature and for the added document time
 * stamp, and a flag for whether signing was retried. Status and reason start at success and no
 * error, so a fresh object reads as successful until setters change it. Setters check codes
 * against the PAdESGenerateResult constants and objects against null, logging at SEVERE and
 * throwing PAdESParameterException on rejection. setRetrySigning accepts any boolean.
 */
package jp.co.lorlalin.security.pades.result;

import java.util.logging.Level;

import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.PAdESUtil;
import jp.co.lorlalin.security.toolkit.base64.Base64;

/**
 * Result of acquire PAdES <br>
 * Implement class that save Result after acquire PAdES. <br>
 */
public final class PAdESGenerateResultImpl implements PAdESGenerateResult {

	/**
	 * Serializable<br>
	 * Unique on PAdESGenerateResultImpl
	 */
	private static final long serialVersionUID = -4812646016833490355L;

	//Status definition
	/**
	 * Status
	 */
	private int m_nStatus = PAdESGenerateResultImpl.STATUS_SUCCESS;

	//Failedfactor definition
	/**
	 * Failedfactor
	 */
	private int m_nFailureReason = PAdESGenerateResultImpl.REASON_NO_ERROR;

	/**
	 * PDF Data Encoded after LTV signing.
	 */
	private byte[] m_bEncodedData = null;

	/**
	 * Verified result with added signature of user data
	 */
	private PAdESVerifyResult m_oVR = null;

	/**
	 * DTS verified result added to signature
	 */
	private PAdESDTSVerifyResult m_oDVR = null;
	
	
	/**
	 * 署名再生成を行っていたかどうか<br>
	 * It has been re-generating signature when a field having no object exists.
	 */
	private boolean m_fWasRetrySigning = false;

	/**
	 * @return Status getter
	 */
	public int getStatus() {
		return m_nStatus;
	}

	/**
	 * @return Failed factor getter
	 */
	public int getFailureReason() {
		return m_nFailureReason;
	}

	/**
	 * @return PDF Data Encoded after LTV signing.
	 */
	public byte[] getEncodedData() {
		// Returns the stored array reference itself, with no copy, unlike the token getter of the
		// DTS result.
		return m_bEncodedData;
	}
	
	/**
	 * @return Verified result with added signature of user data
	 */
	public PAdESVerifyResult getPAdESVerifyResult() {
		return m_oVR;
	}

	/**
	 * @return DTS verified result added to signature
	 */
	public PAdESDTSVerifyResult getPAdESDTSVerifyResult() {
		return m_oDVR;
	}

	/**
	 * Status setter
	 * 
	 * @param nStatus Status
	 */
	public void setStatus(int nStatus) 
		throws PAdESParameterException{

		// Only 0x0000, 0x0003 and 0x0004 pass; e.g. 1 throws with the message "Unknown
		// Status:0x1".
		if ( !isSupportedStatus(nStatus) ) {
			String sErr = 
				  "Unknown Status:0x" + Integer.toHexString(nStatus);
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr , ee);
			throw ee;
		}

		m_nStatus = nStatus;
	}

	/**
	 * Failed factor setter
	 * 
	 * @param nFailureReason Failed factor
	 */
	public void setFailureReason(int nFailureReason)
		throws PAdESParameterException {
		// The eleven reason constants 0 through 10 are accepted; e.g. 11 throws with "Unknown
		// FailureReason:0xb".
		if ( !isSupportedFailureReason(nFailureReason) ) {
			String sErr = "Unknown FailureReason:0x" 
					+ Integer.toHexString(nFailureReason);
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr , ee);
			throw ee;
		}

		m_nFailureReason = nFailureReason;
	}

	/**
	 * PDF Data setter encoded after LTV signing.
	 * 
	 * @param bEncodedData PDF Data encoded after LTV signing
	 */
	public void setEncodedData(byte[] bEncodedData)
		throws PAdESParameterException {
		if( PAdESUtil.isNull(bEncodedData) ) {
			String sErr = "Illegal EncodedData: null";
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr , ee);
			throw ee;
		}
		// The caller's array is stored as given, so later changes to it show through
		// getEncodedData.
		m_bEncodedData = bEncodedData;
	}

	/**
	 * PAdESVerifyResult setter
	 * 
	 * @param oVR Result of user data verification
	 */
	public void setPAdESVerifyResult(PAdESVerifyResult oVR)
			throws PAdESParameterException {
		if( PAdESUtil.isNull(oVR) ) {
			String sErr = "Illegal PAdESVerifyResult: null";
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr , ee);
			throw ee;
		}
		m_oVR = oVR;
	}

	/**
	 * PAdESDTSVerifyResult setter
	 * 
	 * @param oDVR Result of DTS verification
	 */
	public void setPAdESDTSVerifyResult(PAdESDTSVerifyResult oDVR)
			throws PAdESParameterException {
		if (PAdESUtil.isNull(oDVR)) {
			String sErr = "Illegal PAdESDTSVerifyResult: null";
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr , ee);
			throw ee;
		}
		m_oDVR = oDVR;
	}

	
	/**
	 * 署名再生成を行っていたかどうかの有無をセットする。<br>
	 * Set whether it has been re-generating signature when a field having no object exists.
	 * 
	 * @param fWasRetry 署名再生成を行っていたかどうか
	 */
	public void setRetrySigning(boolean fWasRetry){
		m_fWasRetrySigning = fWasRetry;
	}
	
	/**
	 * @return PAdESGenerateResultImpl string
	 */
	@Override 
	public String toString() {
		StringBuilder oBuffer = new StringBuilder();
		
		oBuffer.append("[PAdESGenerateResultImpl:");
                oBuffer.append(" Status: ");
                // Both codes are printed in hex without a prefix, so reason 10 appears as "a"
                // while status 3 appears as "3".
                oBuffer.append(Integer.toHexString(m_nStatus));
                oBuffer.append(" FailureReason: ");
                oBuffer.append(Integer.toHexString(m_nFailureReason));
		oBuffer.append(" PAdESVerifyResult: {");
		if (m_oVR != null) {
			oBuffer.append(m_oVR);
		} else {
			oBuffer.append("null");
		}
		oBuffer.append("} ");
		oBuffer.append(" PAdESDTSVerifyResult: {");
		if (m_oDVR != null) {
			oBuffer.append(m_oDVR);
		} else {
			oBuffer.append("null");
		}
		oBuffer.append("} ");
		oBuffer.append(" EncodeData: {");
		if (m_bEncodedData != null) {
			// The entire encoded PDF goes into the string as Base64, so the output grows with the
			// document size.
			oBuffer.append(new String(Base64.encode(m_bEncodedData)));
		} else {
			oBuffer.append("null");
		}
		oBuffer.append("} ");
		oBuffer.append("]");
		
		return oBuffer.toString();
	}


    /**
     * 署名再生成を行っていたかどうかを返す。<br>
     * Return {@code true} when it has been re-generating signature when a field having no object exists.
	 * @return {@code true} - 再生成処理があった場合、 {@code false} - 無かった場合
     */
	public boolean wasRetrySigning() {
		return m_fWasRetrySigning;
	}

	/**
	 * Status validator<br>
	 * STATUS_SUCCESS、STATUS_FAILURE STATUS_UNEXECUTIONが有効<br>
	 * STATUS_SUCCESS, STATUS_FAILURE and STATUS_UNEXECUTION valid
	 * 
	 * @param nStatus Status
	 * @return {@code true} - valid status、{@code false} - invalid status
	 */
	boolean isSupportedStatus(int nStatus) {
		switch (nStatus) {
			case PAdESGenerateResultImpl.STATUS_SUCCESS:
			case PAdESGenerateResultImpl.STATUS_FAILURE:
			case PAdESGenerateResultImpl.STATUS_UNEXECUTION:
				return true;
			default:
				return false;		
		}
	}	

	/**
	 * Failure reason validator<br>
	 * REASON_NO_ERROR through REASON_FAIL_DTS_EXCEEDED_CONTENTS_SIZE valid<br>
	 * 
	 * @param nReason Failure reason
	 * @return {@code true} - valid reason、{@code false} - invalid reason
	 */
	boolean isSupportedFailureReason(int nReason) {
		// Cases fall through to one true; a reason constant added to the interface must also be
		// listed here, or setFailureReason will reject it.
		switch (nReason) {
			case PAdESGenerateResultImpl.REASON_NO_ERROR:
			case PAdESGenerateResultImpl.REASON_FAIL_UNSUPPORTED_DATA:
			case PAdESGenerateResultImpl.REASON_FAIL_VERIFY_SIGNATURE:
			case PAdESGenerateResultImpl.REASON_FAIL_GENERATE_DSS_VRI:
			case PAdESGenerateResultImpl.REASON_FAIL_GENERATE_OBJECT_FOR_DTS:
			case PAdESGenerateResultImpl.REASON_FAIL_ACQUIRE_DTS:
			case PAdESGenerateResultImpl.REASON_FAIL_VERIFY_DTS:
			case PAdESGenerateResultImpl.REASON_FAIL_UPDATE_DTS:
			case PAdESGenerateResultImpl.REASON_WARNING_LTV_NOT_FIXED_DATE:
			case PAdESGenerateResultImpl.REASON_FAIL_SIGNATURE_NOT_EXIST:
			case PAdESGenerateResultImpl.REASON_FAIL_DTS_EXCEEDED_CONTENTS_SIZE:
				return true;
			default:
				return false;		
		}
	}


	

}
