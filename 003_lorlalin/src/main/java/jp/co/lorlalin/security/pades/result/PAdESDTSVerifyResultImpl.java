/*
 * Holds the outcome of verifying a document time stamp. The inherited VerifyResult carries the
 * result code, reason, certificates and CRLs. This subclass adds the token's TSTInfo, its
 * generation time, the DER token bytes, a validation date, the base16 hash of the stamped object,
 * and that object's PDF object and generation numbers. Every setter rejects null or out-of-range
 * input by logging at SEVERE and throwing PAdESParameterException, so a field that was never set
 * keeps its null or -1 default. getEarliestInvalidationDate turns each certificate's notAfter into
 * a UTC calendar through toUTCCalendar and then picks the minimum with chooseEarliestDate.
 */
package jp.co.lorlalin.security.pades.result;

import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;

import jp.co.melco.tslib.TSTInfo;
import jp.co.melco.tslib.VerifyResult;
import jp.co.lorlalin.security.ades.log.LogDateFormat;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.PAdESUtil;
import jp.co.lorlalin.security.toolkit.base64.Base64;

/**
 * PAdESDTSVerifyResult implement class
 */
public final class PAdESDTSVerifyResultImpl extends VerifyResult
		implements PAdESDTSVerifyResult {
	
	//(時刻情報成分)タイムスタンプトークン格納用構造体
	private TSTInfo m_oTSTInfo = null;
	//(時刻情報成分)署名生成時刻格納用構造体
	private Calendar m_oGenTime = null;
	//(DTS成分)タイムスタンプトークン格納用byte配列
	private byte[] m_bDiscardedTS = null;
	//(DTS成分)有効性確認日
	private Calendar m_oValidationDate = null;
	//(DTS成分)タイムスタンプ対象ハッシュ値（base16）
	private String m_sSHA1HashBase16 = null;
	//(DTS成分)タイムスタンプ対象オブジェクトのオブジェクト番号
	private int m_nObjectNumber = -1;
	//(DTS成分)タイムスタンプ対象オブジェクトの世代番号
	private int m_nGenerationNumber = -1;

	/**
	 * Serializable interface ID
	 */
	private static final long serialVersionUID = -4234336822283473740L;

	/**
	 * Constructor
	 */
	public PAdESDTSVerifyResultImpl(int nResult) {
		super(nResult);
	}

	/**
	 * Constructor
	 */
	public PAdESDTSVerifyResultImpl(int nResult, int nReason) {
		super(nResult,nReason);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TSTInfo getTSTInfo() {
		return m_oTSTInfo;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Calendar getGenTime() {
		return m_oGenTime;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getDiscardedTS() {
		// Goes through PAdESUtil.copyByteArray, the same helper setDiscardedTS uses when storing
		// the token.
		return PAdESUtil.copyByteArray(m_bDiscardedTS);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Calendar getValidationDate() {
		return m_oValidationDate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSHA1HashBase16() {
		return m_sSHA1HashBase16;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getObjectNumber() {
		return m_nObjectNumber;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getGenerationNumber() {
		return m_nGenerationNumber;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Calendar getEarliestInvalidationDate() {
		Calendar oEarlyCal = null;
		// Each stored certificate is cast to X509Certificate to read notAfter, so this method
		// requires every added certificate to be an X.509 one, or the cast throws.
		int nSize = countCertificate();
		ArrayList<Calendar> vCals = new ArrayList<Calendar>(nSize);
		for (int i = 0; i < nSize; ++i) {
			vCals.add(toUTCCalendar(((X509Certificate)getCertificate(i)).
					getNotAfter()));
		}
		// With no certificates the list is empty and null is returned. With two certificates whose
		// notAfter values differ, the calendar of the one that expires first comes back.
		oEarlyCal = chooseEarliestDate(vCals);

		return oEarlyCal;
	}

	/**
	 * Setting (Time Stamp Token component) TSTInfo
	 * 
	 * @param oTSTInfo TSTInfo of the time stamp token
	 */
	public void setTSTInfo(TSTInfo oTSTInfo) throws PAdESParameterException {
		// Rejection follows the pattern of every setter here: build the message, log it with the
		// exception at SEVERE, then throw, so the stored field is left unchanged.
		if( CAdESUtil.isNull( oTSTInfo ) ) {
			String sErr = "Illegal TSTInfo: null";
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		m_oTSTInfo = oTSTInfo;
	}

	/**
	 * Setting (Time Stamp Token component) Signature generation time
	 * 
	 * @param oGenTime Signature generation time
	 */
	public void setGenTime(Calendar oGenTime) throws PAdESParameterException {
		if( CAdESUtil.isNull( oGenTime ) ) {
			String sErr = "Illegal GenTime: null";
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		m_oGenTime = oGenTime;
	}

	/**
	 * Setting (DTS component) TimeStampToken data
	 * 
	 * @param bDiscardedTS TimeStampToken data for DER format
	 */
	public void setDiscardedTS(byte[] bDiscardedTS) 
			throws PAdESParameterException {
		if (PAdESUtil.isNull(bDiscardedTS)) {
			String sErr = "Illegal DiscardedTS: null";
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		// The token is stored through copyByteArray, mirroring the getter, rather than by keeping
		// the caller's reference.
		m_bDiscardedTS = PAdESUtil.copyByteArray(bDiscardedTS);
	}

	/**
	 * Setting (DTS component) Validation date
	 * 
	 * @param oValidationDate Validation date
	 */
	public void setValidationDate(Calendar oValidationDate) 
			throws PAdESParameterException {
		if (PAdESUtil.isNull(oValidationDate)) {
			String sErr = "Illegal ValidationDate: null";
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		m_oValidationDate = oValidationDate;
	}

	/**
	 * Setting (DTS component) Hash of the time stamp object
	 * 
	 * @param sSHA1HashBase16 Hash value
	 */
	public void setSHA1HashBase16(String sSHA1HashBase16) 
			throws PAdESParameterException {
		if (PAdESUtil.isNull(sSHA1HashBase16)) {
			String sErr = "Illegal SHA1HashBase16: null or empty";
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr, ee);
			throw ee;
		}
		m_sSHA1HashBase16 = sSHA1HashBase16;
	}

	/**
	 * Setting (DTS component) Object number of time stamp
	 * 
	 * @param nObjectNumber Object number
	 */
	public void setObjectNumber(int nObjectNumber) 
			throws PAdESParameterException {
		// Object numbers must be positive: 0 and negatives are refused, so the default -1 can only
		// mean "not set".
		if (PAdESUtil.isZeroOrMinus(nObjectNumber)) {
			String sErr = "Illegal ObjectNumber:" + nObjectNumber;
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr , ee);
			throw ee;
		}
		m_nObjectNumber = nObjectNumber;
	}

	/**
	 * Setting (DTS component) Generation number of time stamp
	 * 
	 * @param nGenerationNumber Generation number
	 */
	public void setGenerationNumber(int nGenerationNumber)
			throws PAdESParameterException {
		// Generation numbers may be zero; only negatives are refused, for example 0 is stored
		// while -1 throws.
		if (PAdESUtil.isMinus(nGenerationNumber)) {
			String sErr = "Illegal GenerationNumber:" + nGenerationNumber;
			PAdESParameterException ee = new PAdESParameterException(sErr);
			PAdESLogManager.getLogger().log(Level.SEVERE, sErr , ee);
			throw ee;
		}
		m_nGenerationNumber = nGenerationNumber;
	}

	/**
	 * Setting Verify result(error detail)(only detail)
	 * 
	 * @param nReason Verify error
	 */
	@Override
	public void setReason(int nReason) {
		// Pure delegation to VerifyResult; unlike the field setters above, no validation or
		// logging is added, and the same holds for the three overrides below.
		super.setReason(nReason);
	}
	/**
	 * Setting Verify result(OK NG  UnKnown)(only result)
	 * 
	 * @param nResult OK NG  UnKnown
	 */
	@Override
	public void setResult(int nResult) {
		super.setResult(nResult);
	}

	/**
	 * Add certificate(only certificate)
	 * 
	 * @param oCert Certificate
	 */
	@Override
	public void addCertificate(Certificate oCert) {
		super.addCertificate(oCert);
	}

	/**
	 * Add CRL(only CRL)
	 * 
	 * @param oCRL CRL
	 */
	@Override
	public void addCRL(CRL oCRL) {
		super.addCRL(oCRL);
	}

	@Override
	public String toString() {
		StringBuilder oBuffer = new StringBuilder();

		oBuffer.append("[PAdESDTSVerifyResultImpl:");
		// Base result, certificates and reason text come first via VerifyResult.toString, then the
		// time stamp fields follow.
		oBuffer.append(super.toString());
		oBuffer.append(" TSTInfo: [");
		oBuffer.append(m_oTSTInfo);
		oBuffer.append("] GenTime: ");
		oBuffer.append(LogDateFormat.getDateString(m_oGenTime));
		oBuffer.append(" ValidationDate: ");
		oBuffer.append(LogDateFormat.getDateString(m_oValidationDate));
		oBuffer.append(" SHA1HashBase16: ");
		oBuffer.append(m_sSHA1HashBase16);
		oBuffer.append(" ObjectNumber: ");
		oBuffer.append(m_nObjectNumber);
		oBuffer.append(" GenerationNumber: ");
		oBuffer.append(m_nGenerationNumber);
		oBuffer.append(" DiscardedTS: {");

		// The null check keeps Base64.encode from being called for an unset token, which is
		// printed as the word null instead.
		if (m_bDiscardedTS != null) {
			oBuffer.append(new String(Base64.encode(m_bDiscardedTS)));
		} else {
			oBuffer.append("null");
		}
		oBuffer.append("} ");
		oBuffer.append("]");

		return oBuffer.toString();
	}

	/**
	 * Choose earliest date from Calendar array
	 * 
	 * @param vCals Calendar array
	 * @return Earliest date
	 */
	private Calendar chooseEarliestDate(ArrayList<Calendar> vCals) {
		Calendar cal = null;
		int nCertSize = vCals.size();
		Calendar oDate = null;
		for (int i = 0; i < nCertSize; i++) {
			oDate = vCals.get(i);
			// The first entry seeds cal and only strictly earlier dates replace it, so on a tie
			// the entry with the lowest index is kept.
			if (cal == null || oDate.before(cal)) {
				cal = oDate;
			}
		}
		return cal;
	}

	/**
	 * Transform UTC Calendar from the date
	 * 
	 * @param oDate CertificateInfo notAfter
	 * @return UTC Calendar
	 */
	private Calendar toUTCCalendar(Date oDate) {
		// notAfter is a Date instant; placing it in a UTC calendar makes the returned Calendar's
		// field values independent of the JVM's default time zone.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTime(oDate);
		return cal;
	}
}
