/*
 * Specialises the result base for CAdES: the wrapped lower-library results are a VerifyResults,
 * and the three isSupported methods fix which status, reason and form codes the base setters
 * accept.
 */
package jp.co.lorlalin.security.pades.result;

import jp.co.lorlalin.security.cades.result.VerifyResults;
import jp.co.lorlalin.security.pades.PAdESParameterException;

/**
 * ＜CAdESの検証結果格納用クラス＞<br>
 * CAdESのVerifyResultsを包含し、追加情報格納用メンバを持つクラス
 * @see PAdESCAdESVerifyResult
 */
public final class PAdESCAdESVerifyResultImpl extends AbstractPAdESCXVerifyResultImpl<VerifyResults> implements PAdESCAdESVerifyResult {


	private static final long serialVersionUID = 205771398315494525L;


	public VerifyResults getCAdESVerifyResults() {
		return getLowLibVerifyResults();
	}

	/**
	 * Delegates to the base setter, so a null VerifyResults is logged and rejected there.
	 */
	public void setCAdESVerifyResults(VerifyResults oVRs) throws PAdESParameterException {
		setLowLibVerifyResults(oVRs);
	}

	boolean isSupportedStatus(int nStatus) {
		switch (nStatus) {
		//基底クラスで持つ分
		case STATUS_SUCCESS:
		case STATUS_WARNING:
		case STATUS_FAILURE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Only the eight REASON_ codes of PAdESCAdESVerifyResult pass. DTS-level codes from
	 * PAdESDTSVerifyResult, such as 0x20000000, are rejected by addFailureReason.
	 */
	boolean isSupportedFailureReason(int nReason) {
		switch (nReason) {
		case REASON_DTS_VERIFY_FAILURE:
		case REASON_DTS_VERIFY_WARNING:
		case REASON_CADES_VERIFY_FAILURE:
		case REASON_CADES_VERIFY_WARNING:
		case REASON_PDF_UNSUPPORT_TYPE:
		case REASON_PDF_UNSUPPORT_SUBFILTER:
		case REASON_PDF_NO_BYTERANGE:
		case REASON_PDF_EXIST_TS_AND_TU:
			return true;
		default:
			return false;
		}
	}

	boolean isSupportedPAdESForm(int nForm) {
		switch (nForm) {
		case PAdESCAdESVerifyResult.FORM_BES:
		case PAdESCAdESVerifyResult.FORM_EPES:
		case PAdESCAdESVerifyResult.FORM_T:
		case PAdESCAdESVerifyResult.FORM_LTV:
			return true;
		default:
			return false;
		}
	}

	String getLowLibVerifyResultClassName() {
		return VerifyResults.class.getSimpleName();
	}

	/**
	 * Adds nothing, so toString ends right after the base fields.
	 */
	void toStringSub(StringBuilder oBuf) {
	}
}
