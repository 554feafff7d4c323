/*
 * Pairs one DTS generation number with its DTS verification result. Both start unset: the
 * generation as -1 and the result as null. Each setter rejects invalid input by logging at SEVERE
 * and throwing PAdESParameterException, and keeps the previous value.
 */
package jp.co.lorlalin.security.pades.result;

import java.util.logging.Level;

import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * ＜PAdESのDTSの世代情報格納クラス＞<br>
 * PAdESのDTSの世代情報と、そのDTSの検証結果<br>
 *
 * @see PAdESDTSGenerations
 * @see PAdESDTSGenerationsImpl
 */
public final class PAdESDTSGenerationImpl implements PAdESDTSGeneration {
	
	
	private static final long serialVersionUID = -7036075520277842012L;
	
	
	/** PAdESのDTSの世代	*/
	private int m_nDTSGeneration = -1;

	/** PAdESのDTSの検証結果	*/
	private PAdESDTSVerifyResult m_oDVR = null;
	
	
	public int getDTSGeneration() {
		return m_nDTSGeneration;
	}
	public PAdESDTSVerifyResult getPAdESDTSVerifyResult() {
		return m_oDVR;
	}
	/**
	 * Input for which PAdESUtil.isMinus returns true is rejected, with the value reported in
	 * decimal; a rejected call leaves the earlier generation in place.
	 */
	public void setDTSGeneration(int nDTSGeneration) throws PAdESParameterException {
		if (PAdESUtil.isMinus(nDTSGeneration)) {
			String sErr =
					"Illegal DTSGeneration:" + nDTSGeneration;
			PAdESParameterException ee =
					new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		m_nDTSGeneration = nDTSGeneration;
	}
	public void setPAdESDTSVerifyResult(PAdESDTSVerifyResult oDVR) throws PAdESParameterException {
		if (PAdESUtil.isNull(oDVR)) {
			String sErr =
					"Illegal PAdESDTSVerifyResult: null";
			PAdESParameterException ee =
					new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		m_oDVR = oDVR;
	}
	
	/**
	 * Prints the generation and the nested result's own string form; with neither set, it shows -1
	 * and null.
	 */
	@Override
	public String toString() {
		
		StringBuilder oBuffer = new StringBuilder();
		
		oBuffer.append("[PAdESDTSGenerationImpl:");
		oBuffer.append(" DTSGeneration: ");
		oBuffer.append(m_nDTSGeneration);
		oBuffer.append(" PAdESDTSVerifyResult: ");
		oBuffer.append(m_oDVR);
		oBuffer.append("]");
		
		return oBuffer.toString();
	}
}
