/*
 * Stand-in for the outside time-stamp library jp.co.melco.tslib (RFC 3161): only the members the
 * project calls, with the ASN.1 and CMS work done by BouncyCastle.
 */
package jp.co.melco.tslib;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.tsp.TimeStampTokenInfo;

/** The TSTInfo content of a time-stamp token. */
public class TSTInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final MessageImprint m_oMessageImprint;
	private final BigInteger m_oSerialNumber;
	private final Date m_oGenTime;

	TSTInfo(TimeStampTokenInfo oInfo) throws TSException {
		m_oMessageImprint = new MessageImprint(
			MessageImprint.toID(oInfo.getMessageImprintAlgOID()), oInfo.getMessageImprintDigest());
		m_oSerialNumber = oInfo.getSerialNumber();
		m_oGenTime = oInfo.getGenTime();
	}

	public MessageImprint getMessageImprint() {
		return m_oMessageImprint;
	}

	public BigInteger getSerialNumber() {
		return m_oSerialNumber;
	}

	public Date getGenTime() {
		return (Date) m_oGenTime.clone();
	}

	/** @return genTime as a Calendar */
	public Calendar getGenTimeCalendar() {
		Calendar oCal = Calendar.getInstance();
		oCal.setTime(m_oGenTime);
		return oCal;
	}

	public String toString() {
		return "[TSTInfo: " + m_oMessageImprint + " serialNumber " + m_oSerialNumber + " genTime " + m_oGenTime + "]";
	}
}
