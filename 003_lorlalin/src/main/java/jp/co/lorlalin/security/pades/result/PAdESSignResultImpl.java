/*
 * Holds the outcome of a signing call: status, failure reason, signed PDF bytes, CAdES generate
 * and verify results, and whether signing was retried. Setters validate before storing. Status and
 * reason are checked by the package-private isSupported methods against the PAdESSignResult
 * constants, and objects and arrays are refused when PAdESUtil.isNull holds. A refused value is
 * logged at SEVERE and thrown, and the field keeps its previous value. Getters hand back the
 * stored references directly.
 */
package jp.co.lorlalin.security.pades.result;

import java.util.logging.Level;

import jp.co.lorlalin.security.cades.result.GenerateResults;
import jp.co.lorlalin.security.cades.result.VerifyResults;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.PAdESUtil;
import jp.co.lorlalin.security.toolkit.base64.Base64;

/**
 * PAdESライブラリAPIを呼び出した結果取得クラス.
 *
 * <p>機能:
 * <br>・PAdESライブラリAPIを呼び出した結果を保持する
 * <br>・PAdESライブラリAPI呼び出した際の成否やその理由も保持する
 * 
 * @see PAdESSignResult
 */
public final class PAdESSignResultImpl implements PAdESSignResult { 

	/**
	 * SerialUID. 
	 * 
	 */
	private static final long serialVersionUID = 2589648276970617889L;
	/** ステータス. */
	private int m_nStatus = STATUS_SUCCESS;
	/** 理由. */
	private int m_nFailureReason = REASON_NO_ERROR;
	/** 電子署名済みPDFデータ. */
	private byte[] m_bEncodedData = null;
	/** GenerateResult情報. */
	private GenerateResults m_oCAdESGRs = null;
	/** VerifyResult情報. */
	private VerifyResults m_oCAdESVRs = null;
	/** 再署名有無. */
	private boolean m_fWasRetrySigning = false;

	/**
	 * {@inheritDoc}
 	 * 
	 */
	public int getStatus() {
		// A new instance reports STATUS_SUCCESS with REASON_NO_ERROR until the setters are called.
		return m_nStatus;
	}

	/**
	 * {@inheritDoc}
 	 * 
	 */
	public int getFailureReason() {
		return m_nFailureReason;
	}

	/**
	 * {@inheritDoc}
 	 * 
	 */
	public byte[] getEncodedData() {
		// Returns the very array given to setEncodedData, not a copy, so a change made through
		// either reference is seen by both.
		return m_bEncodedData;
	}

	/**
	 * {@inheritDoc}
 	 * 
	 */
	public GenerateResults getCAdESGenerateResults() {
		return m_oCAdESGRs;
	}

	/**
	 * {@inheritDoc}
 	 * 
	 */
	public VerifyResults getCAdESVerifyResults() {
		return m_oCAdESVRs;
	}

	/**
	 * ステータスを設定する.
	 *
	 * @param nStatus ステータス
	 * @throws PAdESParameterException 想定されていない値を渡した場合
	 * @see PAdESSignResult#STATUS_SUCCESS
	 * @see PAdESSignResult#STATUS_FAILURE
	 */
	public void setStatus(int nStatus) throws PAdESParameterException {
		// Only 0 and 3 pass. For example, setStatus(1) throws "Unknown Status:0x1" and the stored
		// status is left unchanged.
		if (!isSupportedStatus(nStatus)) {
			String sErr = new StringBuilder("Unknown Status:0x").append(Integer.toHexString(nStatus)).toString();
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		m_nStatus = nStatus;
	}

	/**
	 * 理由を設定する.
	 *
	 * @param nFailureReason 理由
	 * @throws PAdESParameterException 想定されていない値を渡した場合
	 * @see PAdESSignResult#REASON_NO_ERROR
	 * @see PAdESSignResult#REASON_FAIL_UNSUPPORTED_DATA
	 * @see PAdESSignResult#REASON_FAIL_GENERATE_OBJECT_FOR_SIGNATURE
	 * @see PAdESSignResult#REASON_FAIL_SIGN_ES_BES
	 * @see PAdESSignResult#REASON_FAIL_VERIFY_ES_BES
	 * @see PAdESSignResult#REASON_FAIL_GENERATE_ES_T
	 * @see PAdESSignResult#REASON_FAIL_UPDATE_SIGNATURE
	 * @see PAdESSignResult#REASON_FAIL_SIGNATURE_EXCEEDED_CONTENTS_SIZE
	 */
	public void setFailureReason(int nFailureReason) throws PAdESParameterException {
		// Accepted reasons are 0 to 6 and 10, so 7 throws "Unknown FailureReason:0x7". Nothing
		// checks the reason against the status; SUCCESS with REASON_FAIL_SIGN_ES_BES is stored as
		// given.
		if (!isSupportedFailureReason(nFailureReason)) {
			String sErr = new StringBuilder("Unknown FailureReason:0x").append(Integer.toHexString(nFailureReason)).toString();
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		m_nFailureReason = nFailureReason;
	}

	/**
	 * 電子署名付与後のPDFデータを設定する.
	 *
	 * @param bEncodedData 電子署名付与後のPDFデータ
	 * @throws PAdESParameterException null値が渡された場合
	 */
	public void setEncodedData(byte[] bEncodedData) throws PAdESParameterException {
		// The array is stored by reference after this check, with no copy made.
		if (PAdESUtil.isNull(bEncodedData)) {
			String sErr = "Illegal EncodedData";
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		m_bEncodedData = bEncodedData;
	}

	/**
	 * CAdES拡張ライブラリにて生成したCAdES結果情報を設定する.<br>
	 *
	 * @param oCAdESGRs CAdES拡張ライブラリにて生成したCAdES結果情報（主にCAdESGenerateResult情報）
	 * @throws PAdESParameterException nullが渡された場合
	 */
	public void setCAdESGenerateResults(GenerateResults oCAdESGRs) throws PAdESParameterException {
		// Same rejection pattern as setEncodedData, applied to the CAdES generate results.
		if (PAdESUtil.isNull(oCAdESGRs)) {
			String sErr = "Illegal CAdES GenerateResults";
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		m_oCAdESGRs = oCAdESGRs;
	}

	/**
	 * CAdES拡張ライブラリにて生成したCAdES結果情報を設定する.
	 *
	 * @param oCAdESVRs CAdES拡張ライブラリにて生成したCAdES結果情報（主にCAdESVerifyResult情報）
	 * @throws PAdESParameterException nullが渡された場合
	 */
	public void setCAdESVerifyResults(VerifyResults oCAdESVRs) throws PAdESParameterException {
		if (PAdESUtil.isNull(oCAdESVRs)) {
			String sErr = "Illegal CAdES VerifyResults";
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		m_oCAdESVRs = oCAdESVRs;
	}

	/**
	 * 署名処理において、CMS領域をPDFに書き込むのに必要なバイトスロットを差し替えて再署名したかどうかを設定する.
	 * 
	 * @param fWasRetry true:新たなスロットを使う
	 */
	public void setRetrySigning(boolean fWasRetry) {
		// Any boolean is stored without a check, and toString does not include this flag.
		m_fWasRetrySigning = fWasRetry;
	}
	
	/**
	 * ダンプ文字列を取得する.
	 *
	 * @return ダンプ文字列
	 */
	@Override
	public String toString() {
		StringBuilder oBuffer = new StringBuilder();
		oBuffer.append("[PAdESSignResultImpl:");
		oBuffer.append(" Status: ");
		// Values are written in hex without padding, so status 3 prints "3" and reason 10 prints
		// "a".
		oBuffer.append(Integer.toHexString(m_nStatus));
		oBuffer.append(" FailureReason: ");
		oBuffer.append(Integer.toHexString(m_nFailureReason));
		oBuffer.append(" EncodeData: {");
		if (m_bEncodedData != null) {
			// The whole PDF is Base64-encoded into the dump, so the string grows by about 4/3 of
			// the data size; 3000 bytes become 4000 characters.
			oBuffer.append(new String(Base64.encode(m_bEncodedData)));
		} else {
			oBuffer.append("null");
		}
		oBuffer.append("} ");
		oBuffer.append(" CAdESGenerateResult: {");
		if (m_oCAdESGRs != null) {
			// The nested results are written with their own toString output.
			oBuffer.append(m_oCAdESGRs);
		} else {
			oBuffer.append("null");
		}
		oBuffer.append("} ");
		oBuffer.append(" CAdESVerifyResult: {");
		if (m_oCAdESVRs != null) {
			oBuffer.append(m_oCAdESVRs);
		} else {
			oBuffer.append("null");
		}
		oBuffer.append("} ");
		oBuffer.append("]");
		return oBuffer.toString();
	}

	/**
	 * {@inheritDoc}
 	 * 
	 */
	public boolean wasRetrySigning() {
		return m_fWasRetrySigning;
	}
	
	/**
	 * PAdES ライブラリの内部判定:ステータスが対応範囲未満または超過していないかどうかを確認する.
	 *
	 * @param nStatus 確認するステータス
	 * @return true： 範囲内、false：範囲超過
	 * @see PAdESSignResult#STATUS_SUCCESS
	 * @see PAdESSignResult#STATUS_FAILURE
	 */
	boolean isSupportedStatus(int nStatus) {
		// Package-private, so setStatus and same-package code can call it; adding a status
		// constant requires adding a case here as well.
		switch (nStatus) {
			case STATUS_SUCCESS:
			case STATUS_FAILURE:
				return true;
			default:
				return false;
		}
	}

	/**
	 * PAdES ライブラリの内部判定:失敗理由が対応範囲未満または超過していないかどうかを確認する.
	 *
	 * @param nReason 確認する理由
	 * @return true： 範囲内、false：範囲超過
	 * @see PAdESSignResult#REASON_NO_ERROR
	 * @see PAdESSignResult#REASON_FAIL_UNSUPPORTED_DATA
	 * @see PAdESSignResult#REASON_FAIL_GENERATE_OBJECT_FOR_SIGNATURE
	 * @see PAdESSignResult#REASON_FAIL_SIGN_ES_BES
	 * @see PAdESSignResult#REASON_FAIL_VERIFY_ES_BES
	 * @see PAdESSignResult#REASON_FAIL_GENERATE_ES_T
	 * @see PAdESSignResult#REASON_FAIL_UPDATE_SIGNATURE
	 * @see PAdESSignResult#REASON_FAIL_SIGNATURE_EXCEEDED_CONTENTS_SIZE
	 */
	boolean isSupportedFailureReason(int nReason) {
		// The listed cases must match the REASON constants in PAdESSignResult, or a new reason
		// will be rejected by setFailureReason.
		switch (nReason) {
			case REASON_NO_ERROR:
			case REASON_FAIL_UNSUPPORTED_DATA:
			case REASON_FAIL_GENERATE_OBJECT_FOR_SIGNATURE:
			case REASON_FAIL_SIGN_ES_BES:
			case REASON_FAIL_VERIFY_ES_BES:
			case REASON_FAIL_GENERATE_ES_T:
			case REASON_FAIL_UPDATE_SIGNATURE:
			case REASON_FAIL_SIGNATURE_EXCEEDED_CONTENTS_SIZE:
				return true;
			default:
				return false;
		}
	}
}
