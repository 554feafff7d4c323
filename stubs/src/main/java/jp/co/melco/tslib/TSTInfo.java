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

	private final String m_sPolicy;
	private final MessageImprint m_oMessageImprint;
	private final BigInteger m_oSerialNumber;
	private final Date m_oGenTime;
	private final BigInteger m_oNonce;

	TSTInfo(TimeStampTokenInfo oInfo) throws TSException {
		m_sPolicy = oInfo.getPolicy().getId();
		m_oMessageImprint = new MessageImprint(
			MessageImprint.toID(oInfo.getMessageImprintAlgOID()), oInfo.getMessageImprintDigest());
		m_oSerialNumber = oInfo.getSerialNumber();
		m_oGenTime = oInfo.getGenTime();
		m_oNonce = oInfo.getNonce();
	}

	public String getPolicy() {
		return m_sPolicy;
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

	public BigInteger getNonce() {
		return m_oNonce;
	}

	public String toString() {
		return "[TSTInfo: policy " + m_sPolicy + " " + m_oMessageImprint + " serialNumber "
			+ m_oSerialNumber + " genTime " + m_oGenTime + " nonce " + m_oNonce + "]";
	}
}
