/*
 * Stand-in for the outside time-stamp library jp.co.melco.tslib (RFC 3161): only the members the
 * project calls, with the ASN.1 and CMS work done by BouncyCastle.
 */
package jp.co.melco.tslib;

import java.io.Serializable;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.Vector;

/** Plain holder of a verification outcome. */
public class VerifyResult implements VerifyResultInterface, Serializable {

	private static final long serialVersionUID = 1L;

	/** Result: success. */
	public static final int SUCCESS = 0;
	/** Result: success with a warning. */
	public static final int WARNING = 0x10000000;
	/** Result: failure. */
	public static final int FAILURE = 0x20000000;

	/** Reasons: certificate path could not be built or validated. */
	public static final int REASON_CERTPATH = 0x00000001;
	/** A certificate of the path is revoked. */
	public static final int REASON_REVOKED = 0x00000002;
	/** No CRL gives the revocation status of a certificate of the path. */
	public static final int REASON_NO_CRL = 0x00000003;
	/** The token signature does not verify. */
	public static final int REASON_SIGNATURE = 0x00000004;
	/** The TSTInfo or the TSA certificate breaks RFC 3161. */
	public static final int REASON_TSTINFO = 0x00000005;

	private int m_nResult;
	private int m_nReason;
	private final Vector<Certificate> m_vCerts = new Vector<Certificate>();
	private final Vector<CRL> m_vCRLs = new Vector<CRL>();

	public VerifyResult(int nResult) {
		this(nResult, 0);
	}

	public VerifyResult(int nResult, int nReason) {
		m_nResult = nResult;
		m_nReason = nReason;
	}

	public int getResult() {
		return m_nResult;
	}

	public void setResult(int nResult) {
		m_nResult = nResult;
	}

	public int getReason() {
		return m_nReason;
	}

	public void setReason(int nReason) {
		m_nReason = nReason;
	}

	public void addCertificate(Certificate oCert) {
		m_vCerts.add(oCert);
	}

	public int countCertificate() {
		return m_vCerts.size();
	}

	public Certificate getCertificate(int nIndex) {
		return m_vCerts.get(nIndex);
	}

	public void addCRL(CRL oCRL) {
		m_vCRLs.add(oCRL);
	}

	public int countCRL() {
		return m_vCRLs.size();
	}

	public CRL getCRL(int nIndex) {
		return m_vCRLs.get(nIndex);
	}

	public String toString() {
		return "[VerifyResult: result " + m_nResult + " reason " + m_nReason + " certificates "
			+ m_vCerts.size() + " CRLs " + m_vCRLs.size() + "]";
	}
}
