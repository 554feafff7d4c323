/*
 * Holds one aggregated verification result: a status, the distinct failure or warning reasons, the
 * wrapped lower-library results, the DTS generations, two dates and an uppercase hash, plus the
 * PAdES form and the PDF numbers kept by PAdESFormatResultImpl. Each setter logs invalid input at
 * SEVERE and throws PAdESParameterException, leaving the field unchanged. The subclass's
 * isSupported methods decide which status, reason and form codes are valid, so one base serves
 * different code sets. Status and reasons are set independently, and getFailureReasons reads both.
 */
package jp.co.lorlalin.security.pades.result;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;

import jp.co.lorlalin.security.ades.log.LogDateFormat;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * ＜PAdESの検証結果格納用クラス＞<br>
 * 下位ライブラリの検証結果を包含し、追加情報格納用メンバを持つクラス
 */
public abstract class AbstractPAdESCXVerifyResultImpl<LowLibVerifyResults> extends PAdESFormatResultImpl implements AbstractPAdESCXVerifyResult<LowLibVerifyResults>, PAdESFormatResult {

	/** 集約検証ステータス	*/
	private int m_nStatus = STATUS_SUCCESS;

	/** 失敗・警告理由のリスト	*/
	private ArrayList<Integer> m_vFailureReasons = new ArrayList<Integer>();

	/** LowLibraryのVerifyResults	*/
	private LowLibVerifyResults m_oLowLibVRs = null;

	/** PAdESのDTS世代情報	*/
	private PAdESDTSGenerations m_oDGens = null;
	
	/** 検証日時	*/
	private Calendar m_oValidationDate = null;
	
	/** もっとも古い失効日	*/
	private Calendar m_oEarliestInvalidationDate = null;
	
	/** 改竄チェックしたファイルのハッシュ値(Base16, 大文字)	*/
	private String m_sSHA1HashBase16 = null;
	
	
	
	public final int getStatus() {
		return m_nStatus;
	}
	/**
	 * Copies the reason list into a new int array in first-insertion order. While the status is
	 * STATUS_SUCCESS it returns null even if reasons were recorded. For example, status 0x00000002
	 * with reasons 0x00010002 and then 0x00020002 gives {0x00010002, 0x00020002}, but the same
	 * reasons under status 0 give null.
	 */
	public final int[] getFailureReasons() {
		Integer oReason = null;
		int[] nReason = (int[])null;
		if ((getStatus() != STATUS_SUCCESS) && (m_vFailureReasons != null)) {
			nReason = new int[m_vFailureReasons.size()];
			for (int nCnt = 0; nCnt < nReason.length; nCnt++) {
				oReason = m_vFailureReasons.get(nCnt);
				nReason[nCnt] = oReason.intValue();
			}
			return nReason;
		} else {
			return (int[])null;
		}
	}
	/**
	 * Package-private, so code outside this package cannot call it directly;
	 * PAdESCAdESVerifyResultImpl exposes it as getCAdESVerifyResults.
	 */
	final LowLibVerifyResults getLowLibVerifyResults() {
		return m_oLowLibVRs;
	}
	public final PAdESDTSGenerations getPAdESDTSGenerations() {
		return m_oDGens;
	}
	public final Calendar getValidationDate() {
		return m_oValidationDate;
	}
	public final Calendar getEarliestInvalidationDate() {
		return m_oEarliestInvalidationDate;
	}
	public final String getSHA1HashBase16() {
		return m_sSHA1HashBase16;
	}
	/**
	 * Accepts only values that the subclass's isSupportedStatus allows. Any other value is
	 * reported in hex, so 1 gives "Unknown Status:0x1", and the previous status is kept. Changing
	 * the status never touches the reason list.
	 */
	public final void setStatus(int nStatus) throws PAdESParameterException {
		
		if (!isSupportedStatus(nStatus)) {
			String sErr = "Unknown Status:0x" + Integer.toHexString(nStatus);
			PAdESParameterException ee =
					new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		} else {
			m_nStatus = nStatus;
		}
	}
	/**
	 * Codes rejected by the subclass's isSupportedFailureReason throw. Accepted codes keep their
	 * first-insertion order, which getFailureReasons and toString reproduce. The status is not
	 * raised here, so a caller recording a reason must also call setStatus with a non-success
	 * value for getFailureReasons to return it.
	 */
	public final void addFailureReason(int nReason) throws PAdESParameterException {
		
		//重複した理由は追加しない
		if (!isSupportedFailureReason(nReason)) {
			String sErr = "Unknown FailureReason:0x" + Integer.toHexString(nReason);
			PAdESParameterException ee =
					new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		} else {
			Integer oReason = nReason;
			if (!m_vFailureReasons.contains(oReason))
				m_vFailureReasons.add(oReason);
		}
	}
	/**
	 * Package-private; subclasses wrap it in a typed public setter. A null argument is rejected,
	 * so once set, the wrapped results can be replaced but never cleared through this method.
	 */
	final void setLowLibVerifyResults(LowLibVerifyResults oResults) throws PAdESParameterException {
		if (PAdESUtil.isNull(oResults)) {
			String sErr = "Illegal LowLibVerifyResults: null";
			PAdESParameterException ee =
					new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		m_oLowLibVRs = oResults;
	}
	public final void setPAdESDTSGenerations(PAdESDTSGenerations oDGens) throws PAdESParameterException {
		if (PAdESUtil.isNull(oDGens)) {
			String sErr = "Illegal PAdESDTSGenerations: null";
			PAdESParameterException ee =
					new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		m_oDGens = oDGens;
	}
	public final void setValidationDate(Calendar oValidationDate) throws PAdESParameterException {
		if (PAdESUtil.isNull(oValidationDate)) {
			String sErr = "Illegal ValidationDate: null";
			PAdESParameterException ee =
					new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		m_oValidationDate = oValidationDate;
	}
	/**
	 * Checks the form against the subclass's isSupportedPAdESForm before handing it to
	 * setPAdESFormCore. An unsupported form is reported in decimal and never stored, so 4 for
	 * PAdESCAdESVerifyResultImpl gives "Illegal PAdES Form:4".
	 */
	@Override
	public final void setPAdESForm(int nPAdESForm) throws PAdESParameterException {
		//対応するForm値かチェック
		if (!(isSupportedPAdESForm(nPAdESForm))) {
			String sErr = "Illegal PAdES Form:" + nPAdESForm;
			PAdESParameterException ee =
					new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		super.setPAdESFormCore(nPAdESForm);
	}
	public final void setEarliestInvalidationDate(Calendar oEarliestInvalidationDate) throws PAdESParameterException {
		if (PAdESUtil.isNull(oEarliestInvalidationDate)) {
			String sErr = "Illegal EarliestInvalidationDate: null";
			PAdESParameterException ee =
					new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
			m_oEarliestInvalidationDate = oEarliestInvalidationDate;
	}
	/**
	 * Converts the hash to uppercase, so "ab12" is stored as "AB12" and getSHA1HashBase16 returns
	 * uppercase text. Input rejected by PAdESUtil.isNull throws before the field changes.
	 */
	public final void setSHA1HashBase16(String sSHA1HashBase16) throws PAdESParameterException {
		if (PAdESUtil.isNull(sSHA1HashBase16)) {
			String sErr = "Illegal SHA1HashBase16: null or empty";
			PAdESParameterException ee =
					new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		m_sSHA1HashBase16 = sSHA1HashBase16.toUpperCase();
	}
	
	/**
	 * 引数のステータス値を対応しているかチェックする。<br>
	 * サブクラスで実装。
	 * 
	 * @param nStatus 対応しているかチェックするステータス値
	 * @return true:対応している、false:対応していない
	 */
	abstract boolean isSupportedStatus(int nStatus);
	/**
	 * 引数の失敗・警告理由値を対応しているかチェックする。<br>
	 * サブクラスで実装。
	 * 
	 * @param nReason 対応しているかチェックする失敗・警告理由値
	 * @return true:対応している、false:対応していない
	 */
	abstract boolean isSupportedFailureReason(int nReason);
	/**
	 * 引数のForm値を対応しているかチェックする。<br>
	 * サブクラスで実装。
	 * 
	 * @param nForm 受け取ったForm値がPAdESにあわせたものかチェックする値
	 * @return true:対応している、false:対応していない
	 */
	abstract boolean isSupportedPAdESForm(int nForm);
	
	/**
	 * Builds a one-line dump in a fixed field order. The status prints in decimal and each reason
	 * in hex without leading zeros, so 0x00010001 prints as 0x10001. Because this method is final,
	 * subclasses shape the output only through getLowLibVerifyResultClassName and toStringSub,
	 * which appends its text just before the closing bracket.
	 */
	@Override
	public final String toString() {
		StringBuilder oBuf = new StringBuilder();
	
		oBuf.append("[");
		oBuf.append(this.getClass().getSimpleName());
		oBuf.append(":");
	
		oBuf.append(" Status: ");
		oBuf.append(m_nStatus);
		oBuf.append(" FailureReason: [");
		int nSize = m_vFailureReasons.size();
		for (int i = 0; i < nSize; i++) {
			oBuf.append("0x");
			oBuf.append(Integer.toHexString(m_vFailureReasons.get(i).intValue()));
			if (i < (nSize-1))
				oBuf.append(", ");
		}
		oBuf.append("]");
		oBuf.append(" ");
		oBuf.append(getLowLibVerifyResultClassName());
		oBuf.append(": ");
		oBuf.append(m_oLowLibVRs);
		oBuf.append(" DTSGenerations: ");
		oBuf.append(m_oDGens);
		oBuf.append(" ValidationDate: ");
		oBuf.append(LogDateFormat.getDateString(m_oValidationDate));
		oBuf.append(" PAdESForm: ");
		oBuf.append(getPAdESForm());
		oBuf.append(" EarliestInvalidationDate: ");
		oBuf.append(LogDateFormat.getDateString(m_oEarliestInvalidationDate));
		oBuf.append(" SHA1HashBase16: ");
		oBuf.append(m_sSHA1HashBase16);
		oBuf.append(" ObjectNumber: ");
		oBuf.append(getObjectNumber());
		oBuf.append(" GenerationNumber: ");
		oBuf.append(getGenerationNumber());
		toStringSub(oBuf);
		oBuf.append("]");
		
		return oBuf.toString();
	}
	
	/**
	 * LowLibraryのVerifyResultsのクラス名を返す。<br>
	 * サブクラスで実装。
	 * 
	 * @return LowLibraryのVerifyResultsのクラス名
	 */
	abstract String getLowLibVerifyResultClassName();
	/**
	 * オーバーライドするtoStringで継承クラス固有のメンバを追加する際に使用。<br>
	 * サブクラスで実装。
	 * 
	 * @param oBuf 検証結果の各文字列が連結されたStringのバッファ
	 * @see #toString()
	 */
	abstract void toStringSub(StringBuilder oBuf);
}
