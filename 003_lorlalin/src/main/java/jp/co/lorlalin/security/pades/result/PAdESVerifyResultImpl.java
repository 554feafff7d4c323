/*
 * Holds the overall verification verdict together with the CAdES, XAdES and document timestamp
 * result lists. The list setters store their argument without checks, while setAllVerifyResult
 * accepts only the four RESULT constants. PAdESResultUtil.setupAllVerifyResult reads the three
 * lists through the getters and writes the verdict back, so the lists must be set before that
 * call. isLTV derives its answer from the same lists.
 */
package jp.co.lorlalin.security.pades.result;

import java.util.logging.Level;

import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;

/**
 * 動作: 入力された電子署名全体に対する検証を行った結果をすべて保持する.
 *
 * 機能: 入力された電子署名全体に対する検証を行った結果をすべて保持する.
 * 
 */
public final class PAdESVerifyResultImpl implements PAdESVerifyResult {

	/**
	 * SerialUID.
	 * 
	 */
	private static final long serialVersionUID = 6638304663261116996L;
	/**
	 * 全体検証結果.
	 * 
	 */
	private int m_nAllVerifyResult;
	/**
	 * PAdESCAdESVerifyResults.
	 * 
	 */
	private PAdESCAdESVerifyResults m_oCVRs;
	/**
	 * PAdESXAdESVerifyResults.
	 * 
	 */
	private PAdESXAdESVerifyResults m_oXVRs;
	/**
	 * PAdESDTSVerifyResults.
	 * 
	 */
	private PAdESDTSVerifyResults m_oDVRs;

	/**
	 * 電子署名全体の検証結果を取得する.
	 *
	 * @return 検証結果 <br> 初期値:0(RESULT_SUCCESS)
	 * @see PAdESVerifyResult#RESULT_SUCCESS
	 * @see PAdESVerifyResult#RESULT_WARNING
	 */
	public int getAllVerifyResult() {
		// The field is never initialised, so the int default 0, equal to RESULT_SUCCESS, is
		// returned until a setter runs.
		return m_nAllVerifyResult;
	}

	/**
	 * {@inheritDoc}
 	 * 
	 */
	public PAdESCAdESVerifyResults getPAdESCAdESVerifyResults() {
		return m_oCVRs;
	}

	/**
	 * {@inheritDoc}
 	 * 
	 */
	public PAdESXAdESVerifyResults getPAdESXAdESVerifyResults() {
		return m_oXVRs;
	}

	/**
	 * {@inheritDoc}
 	 * 
	 */
	public PAdESDTSVerifyResults getPAdESDTSVerifyResults() {
		return m_oDVRs;
	}
	
	/**
	 * {@inheritDoc}
 	 * 
	 */
	public boolean isLTV() {
		PAdESDTSVerifyResults oDVRs = getPAdESDTSVerifyResults();
		// A non-empty DTS list alone makes the signature LTV. This test runs before any form is
		// read, so this path cannot throw.
		if ((oDVRs != null) && (oDVRs.size() > 0)) {
			return true;
		}
		try {
			PAdESCAdESVerifyResults oCVRs = getPAdESCAdESVerifyResults();
			if (oCVRs != null) {
				for (int i = 0; i < oCVRs.size(); i++) {
					// 形式:LTV
					if (oCVRs.get(i).getPAdESForm() == PAdESCAdESVerifyResult.FORM_LTV) {
						return true;
					}
				}
			}
			// The XAdES list is examined only when no CAdES entry has form 3.
			PAdESXAdESVerifyResults oXVRs = getPAdESXAdESVerifyResults();
			if (oXVRs != null) {
				for (int i = 0; i < oXVRs.size(); i++) {
					if (oXVRs.get(i).getPAdESForm() == PAdESXAdESVerifyResult.FORM_LTV) {
						return true;
					}
				}
				// Reached when a XAdES list exists but holds no LTV entry; this gives the same
				// answer as falling through to the end.
				return false;
			}
		} catch (PAdESParameterException e) {
			// A PAdESParameterException from either loop is logged at INFO and yields false, even
			// if later entries would have been LTV.
			PAdESLogManager.getLogger().log(Level.INFO, "検証結果のLTV判定で例外発生", e);
		}
		return false;
	}	

	/**
	 * 検証結果を設定する.
	 *
	 * @param nAllVerifyResult 検証結果
	 * @throws PAdESParameterException 想定されていない値を渡した場合
	 * @see PAdESVerifyResult#RESULT_SUCCESS
	 * @see PAdESVerifyResult#RESULT_WARNING
	 * @see PAdESVerifyResult#RESULT_FAILURE
	 * @see PAdESVerifyResult#RESULT_NO_SIGNATURE
	 */
	public void setAllVerifyResult(int nAllVerifyResult) throws PAdESParameterException {
		// Accepts 0, 1, 2 and 255. A component failure status of 3 is rejected with "Unknown
		// AllVerifyResult:0x3", because the overall failure value here is 1.
		if (!isSupportedResult(nAllVerifyResult)) {
			String sErr = new StringBuilder("Unknown AllVerifyResult:0x").append(Integer.toHexString(nAllVerifyResult)).toString();
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		m_nAllVerifyResult = nAllVerifyResult;
	}

	/**
	 * PAdESCAdESVerifyResultを設定する.
	 * @param oCVRs PAdESCAdESVerifyResults
	 */
	public void setPAdESCAdESVerifyResults(PAdESCAdESVerifyResults oCVRs) {
		// A null list is accepted; setupAllVerifyResult and isLTV both skip null lists.
		m_oCVRs = oCVRs;
	}

	/**
	 * PAdESXAdESVerifyResultを設定する.
	 * @param oXVRs PAdESXAdESVerifyResults
	 */
	public void setPAdESXAdESVerifyResults(PAdESXAdESVerifyResults oXVRs) {
		m_oXVRs = oXVRs;
	}

	/**
	 * PAdESDTSVerifyResultsを設定する.
	 * 
	 * @param oDVRs PAdESDTSVerifyResults
	 */
	public void setPAdESDTSVerifyResults(PAdESDTSVerifyResults oDVRs) {
		m_oDVRs = oDVRs;
	}
	
	/**
	 * ダンプ文字列を取得する.
	 *
	 * @return ダンプ文字列
	 */
	@Override
	public String toString() {
		StringBuilder oBuffer = new StringBuilder();
		oBuffer.append("[PAdESVerifyResultImpl:");
		oBuffer.append(" AllVerifyResult: ");
		// Written as unpadded hex, so RESULT_NO_SIGNATURE prints as "ff".
		oBuffer.append(Integer.toHexString(m_nAllVerifyResult));
		
		oBuffer.append(" PAdESCAdESVerifyResults: {");
		if (getPAdESCAdESVerifyResults() != null) {
			oBuffer.append(getPAdESCAdESVerifyResults());
		} else {
			oBuffer.append("null");
		}
		oBuffer.append("} ");
		oBuffer.append(" PAdESXAdESVerifyResults: {");
		if (getPAdESXAdESVerifyResults() != null) {
			oBuffer.append(getPAdESXAdESVerifyResults());
		} else {
			oBuffer.append("null");
		}
		oBuffer.append("} ");
		oBuffer.append(" PAdESDTSVerifyResults: {");
		if (getPAdESDTSVerifyResults() != null) {
			oBuffer.append(getPAdESDTSVerifyResults());
		} else {
			oBuffer.append("null");
		}
		oBuffer.append("} ");
		
		oBuffer.append("]");
		return oBuffer.toString();
	}

	/**
	 * PAdES ライブラリの内部判定:検証結果が対応範囲未満または超過していないかどうかを確認する.
	 *
	 * @param nResult 確認する検証結果
	 * @return true： 範囲内、false：範囲超過
	 * @see PAdESVerifyResult#RESULT_SUCCESS
	 * @see PAdESVerifyResult#RESULT_FAILURE
	 * @see PAdESVerifyResult#RESULT_WARNING
	 * @see PAdESVerifyResult#RESULT_NO_SIGNATURE
	 */
	boolean isSupportedResult(int nResult) {
		switch (nResult) {
		case RESULT_SUCCESS:
		case RESULT_FAILURE:
		case RESULT_WARNING:
		case RESULT_NO_SIGNATURE:
			return true;
		default:
			return false;
		}
	}
}
