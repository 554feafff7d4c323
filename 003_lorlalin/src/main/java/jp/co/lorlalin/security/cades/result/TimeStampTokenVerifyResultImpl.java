/*
 * Records the outcome of verifying one time-stamp token. The tslib VerifyResult superclass holds
 * the result status, the reason and the certificate and CRL lists; this class adds several
 * properties of the token itself, including the bytes of a failed token. Every setter checks its
 * argument with CAdESUtil first. On bad input it logs at SEVERE through the CAdESLogManager logger
 * with the exception attached, throws CAdESParameterException, and leaves the field as it was.
 * Setters may be called in any order, and a field never set reads as null, or 0 for the
 * generation. toString joins the superclass text with all of these fields.
 */
package jp.co.lorlalin.security.cades.result;

import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.TSTInfo;
import jp.co.lorlalin.security.ades.log.LogDateFormat;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.Base64Util;
import jp.co.lorlalin.security.cades.util.CAdESUtil;

/**
 * タイムスタンプトークン検証結果を表します。
 */
public final class TimeStampTokenVerifyResultImpl extends jp.co.melco.tslib.VerifyResult
	implements TimeStampTokenVerifyResult {

	/**
	 * エラーメッセージ
	 */
	private static final String ERR_MSG_001 =
		"パラメータにnull又は空値が設定されました。";
	/**
	 * エラーメッセージ
	 */
	private static final String ERR_MSG_002 =
		"パラメータに負数が設定されました。";
	/**
	 * エラーメッセージ
	 */
	private static final String ERR_MSG_003 =
		"パラメータにnullが設定されました。";
	/**
	 * エラーメッセージ
	 */
	private static final String ERR_MSG_005 =
		"パラメータにnull又は空値が設定されました。";
	/**
	 * エラーメッセージ
	 */
	private static final String ERR_MSG_006 =
		"パラメータにnullが設定されました。";
	
	 /**
	  * ログメッセージ
	  */
	private static final String LOG_MSG_SEVERE_001 =
		"データの設定に失敗しました。";
	/**
	 * シリアルバージョンUID
	 */
	private static final long serialVersionUID = 20080123120240000L;
	/**
	 * 失敗したタイムスタンプトークン
	 */
	private byte[] m_bFailureTS = null;
	/**
	 * 世代
	 */
	private int m_nGeneration = 0;
	/**
	 * 生成日時
	 */
	private Calendar m_oGenTime = null;
	/**
	 * タイムスタンプ属性のオブジェクト識別子
	 */
	private String m_sTSAttributeOID = null;
	/**
	 * タイムスタンプ情報
	 */
	private TSTInfo m_oTSTInfo = null;
	/**
	 * タイムスタンプの検証日時
	 */
	private Calendar m_oValidationDate = null;
	/**
	 * タイムスタンプトークンの一意のキー
	 */
	private String m_sUniqueKey = null;
	
	/**
	 * 検証結果ステータスを指定したTimeStampTokenVerifyResultImplの
	 * インスタンスを生成します。
	 * 
	 * @param nResult
	 *            検証結果ステータス
	 */
	public TimeStampTokenVerifyResultImpl(int nResult) {
		// Only the status is passed on; the reason and every field of this class keep their
		// defaults until a setter runs.
		super(nResult);
	}
	/**
	 * 検証結果ステータス、不正理由を指定したTimeStampTokenVerifyResultImplの
	 * インスタンスを生成します。
	 * 
	 * @param nResult
	 *            検証結果ステータス
	 * @param nReason
	 *            不正理由
	 */
	public TimeStampTokenVerifyResultImpl(int nResult, int nReason) {
		// Both values go to the superclass unchanged, with no range check made in this class.
		super(nResult, nReason);
	}

	/**
	 * 証明書検証に用いた証明書リストに証明書を追加します。
	 * 
	 * 
	 * @param oCert
	 *            証明書
	 */
	@Override
	public void addCertificate(Certificate oCert) {
		// Adds nothing to the superclass list behavior, and unlike the setters below it makes no
		// argument check of its own.
		super.addCertificate(oCert);
	}
	/**
	 * 証明書検証に用いたCRLリストに失効リストを追加します。
	 * 
	 * 
	 * @param oCRL
	 *            証明書失効リスト
	 */
	@Override
	public void addCRL(CRL oCRL) {
		// Same pass-through as addCertificate, but for the CRL list.
		super.addCRL(oCRL);
	}

	/**
	 * このオブジェクトに対応する失敗したタイムスタンプトークンを返します。
	 * 
	 * @return 失敗したタイムスタンプトークン
	 */
	public byte[] getFailureTimeStampToken() {
		// Passes the stored bytes through CAdESUtil.copyByteArray, the same helper
		// setFailureTimeStampToken stores through; before any successful set the field is null,
		// and that null is what the helper receives.
		return CAdESUtil.copyByteArray(m_bFailureTS);
	}

	
	/**
	 * このオブジェクトに対応する世代を返します。
	 * 
	 * @return 世代
	 */
	public int getGeneration() {
		// Stays 0 until setGeneration succeeds, because the field starts at 0.
		return m_nGeneration;
	}

	
	/**
	 * このオブジェクトに対応する生成日時を返します。
	 * 
	 * @return 生成日時
	 */
	public Calendar getGenTime() {
		// The Calendar given to setGenTime is stored and returned as the same object, so later
		// changes to it by the caller show up here too.
		return m_oGenTime;
	}

	/**
	 * このオブジェクトに対応するタイムスタンプ情報を返します。
	 * 
	 * @return タイムスタンプ情報
	 */
	public TSTInfo getTSTInfo() {
		return m_oTSTInfo;
	}

	/**
	 * このオブジェクトに対応するタイムスタンプトークンの一意のキーを返します。
	 * 
	 * @return タイムスタンプトークンの一意のキー
	 */
	
	public String getUniqueKey() {
		return m_sUniqueKey;
	}
	
	/**
	 * このオブジェクトに対応するタイムスタンプの検証日時を返します。
	 * 
	 * @return タイムスタンプの検証日時
	 */
	
	public Calendar getValidationDate() {
		return m_oValidationDate;
	}
	
	/**
	 * このオブジェクトに対応するタイムスタンプ属性のオブジェクト識別子を返します。
	 * 
	 * @return タイムスタンプ属性のオブジェクト識別子
	 */
	
	public String getTimeStampAttributeOID() {
		return m_sTSAttributeOID;
	}

	/**
	 * 失敗したタイムスタンプトークンを設定します。
	 * 
	 * @param bFailureTS
	 *            失敗したタイムスタンプトークン
	 * @exception CAdESParameterException
	 *                bFailureTS が null 又は、空値の場合
	 */
	public void setFailureTimeStampToken(byte[] bFailureTS)
		throws CAdESParameterException {
		// Documented as rejecting null or an empty array; a rejected call keeps whatever bytes
		// were stored before.
		if (CAdESUtil.isNull(bFailureTS)) {
			CAdESParameterException ee =
				new CAdESParameterException(
					ERR_MSG_001);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
			throw ee;
		}
		m_bFailureTS = CAdESUtil.copyByteArray(bFailureTS);
	}
	
	/**
	 * 世代を設定します。
	 * 
	 * @param nGeneration
	 *            世代
	 * @exception CAdESParameterException
	 *                nGeneration が 0 未満の場合
	 */
	public void setGeneration(int nGeneration)
		throws CAdESParameterException {
		// Per the doc, values below 0 are rejected while 0, the initial value, is allowed; for
		// example setGeneration(-1) logs and throws, and getGeneration still returns the previous
		// value.
		if(CAdESUtil.isMinus(nGeneration)) {
			CAdESParameterException ee =
				new CAdESParameterException(
					ERR_MSG_002);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
			throw ee;
		}
		m_nGeneration = nGeneration;
	}
	
	/**
	 * 生成日時を設定します。
	 * 
	 * @param oGenTime
	 *            生成日時
	 * @exception CAdESParameterException
	 *                oGenTime が null の場合
	 */
	public void setGenTime(Calendar oGenTime) throws CAdESParameterException {
		// Only null is checked; the date itself is not compared with the validation date or
		// anything else.
		if(CAdESUtil.isNull(oGenTime)) {
			CAdESParameterException ee =
				new CAdESParameterException(
					ERR_MSG_003);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
			throw ee;
		}
		m_oGenTime = oGenTime;
	}
	
	/**
	 * 不正理由を設定します。
	 * 
	 * @param nReason
	 *            不正理由
	 */
	@Override
	public void setReason(int nReason) {
		super.setReason(nReason);
	}
	/**
	 * 検証結果ステータスを設定します。
	 * 
	 * @param nResult
	 *            検証結果ステータス
	 */
	@Override
	public void setResult(int nResult) {
		super.setResult(nResult);
	}
	/**
	 * タイムスタンプ情報を設定します。
	 * 
	 * @param oTSTInfo
	 *            タイムスタンプ情報
	 * @exception CAdESParameterException
	 *                oTSTInfo が null の場合
	 */
	public void setTSTInfo(TSTInfo oTSTInfo)
		throws CAdESParameterException {
		// The null-only message ERR_MSG_003 is reused here, as in setGenTime and
		// setValidationDate.
		if(CAdESUtil.isNull(oTSTInfo)) {
			CAdESParameterException ee =
				new CAdESParameterException(
					ERR_MSG_003);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
			throw ee;
		}
		m_oTSTInfo = oTSTInfo;
	}
	
	/**
	 * タイムスタンプトークンの一意のキーを設定します。
	 * 
	 * @param sUniqueKey
	 *            タイムスタンプトークンの一意のキー
	 * @exception CAdESParameterException
	 *                sUniqueKey が null 又は、空値の場合
	 */
	public void setUniqueKey(String sUniqueKey)
		throws CAdESParameterException {
		// Documented as rejecting a null or empty key; the test is CAdESUtil.isNull on the string,
		// and no uniqueness is checked against other results.
		if(CAdESUtil.isNull(sUniqueKey)) {
			CAdESParameterException ee =
				new CAdESParameterException(
					ERR_MSG_001);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
			throw ee;
		}
		m_sUniqueKey = sUniqueKey;
	}
	
	/**
	 * タイムスタンプの検証日時を設定します。
	 * 
	 * @param oValidationDate
	 *            タイムスタンプの検証日時
	 * @exception CAdESParameterException
	 *                oValidationDate が null の場合
	 */
	public void setValidationDate(Calendar oValidationDate)
		throws CAdESParameterException {
		// As with setGenTime, the same Calendar object is kept rather than a new one.
		if(CAdESUtil.isNull(oValidationDate)) {
			CAdESParameterException ee =
				new CAdESParameterException(
					ERR_MSG_003);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
			throw ee;
		}
		m_oValidationDate = oValidationDate;
	}
	
	/**
	 * タイムスタンプ属性のオブジェクト識別子を設定します。
	 * 
	 * @param sTSAttributeOID
	 *            タイムスタンプ属性のオブジェクト識別子
	 * @exception CAdESParameterException
	 *                sTSAttributeOID が null の場合
	 */
	public void setTimeStampAttributeOID(String sTSAttributeOID)
		throws CAdESParameterException {
		// Only null is documented as rejected here, while the unique key also rejects an empty
		// value.
		if(CAdESUtil.isNull(sTSAttributeOID)) {
			CAdESParameterException ee =
				new CAdESParameterException(
					ERR_MSG_006);
			Logger oLog = CAdESLogManager.getLogger();
			oLog.log(Level.SEVERE, LOG_MSG_SEVERE_001, ee);
			throw ee;
		}
		m_sTSAttributeOID = sTSAttributeOID;
	}
	

	/**
	 * この <code>TimeStampTokenVerifyResultImpl</code> を人に読める形式へ変換した
	 * <code>String</code> を返します。
	 * 
	 * @return 人に読める形式に変換された、このオブジェクトの情報
	 */
	@Override
	public String toString() {
		// StringBuilder writes null fields as "null", except the two Calendars, which go through
		// LogDateFormat.getDateString, and the failed token bytes, handled below.
		final StringBuilder oBuffer = new StringBuilder();

		oBuffer.append("[TimeStampTokenVerifyResultImpl:");
		oBuffer.append(super.toString());
		oBuffer.append(" Generation: ");
		oBuffer.append(m_nGeneration);
		oBuffer.append(" TSAttributeOID: ");
		oBuffer.append(m_sTSAttributeOID);
		oBuffer.append(" GenTime: [");
		oBuffer.append(LogDateFormat.getDateString(m_oGenTime));
		oBuffer.append("] ValidationDate: [");
		oBuffer.append(LogDateFormat.getDateString(m_oValidationDate));
		oBuffer.append("] UniqueKey: ");
		oBuffer.append(m_sUniqueKey);
		oBuffer.append(" TSTInfo: [");
		oBuffer.append(m_oTSTInfo);
		oBuffer.append("] FailureTS: {");
		// Base64Util.encode is only called on a stored array; a null field prints as {null},
		// otherwise the Base64 text sits between the braces.
		if (m_bFailureTS != null) {
			oBuffer.append(Base64Util.encode(m_bFailureTS));
		}else {
			oBuffer.append("null");
		}
		oBuffer.append("} ");
		oBuffer.append("]");

		return oBuffer.toString();
	}
}
