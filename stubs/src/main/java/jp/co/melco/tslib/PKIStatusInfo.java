/*
 * Stand-in for the outside time-stamp library jp.co.melco.tslib (RFC 3161): only the members the
 * project calls, with the ASN.1 and CMS work done by BouncyCastle.
 */
package jp.co.melco.tslib;

/** The status part of a TimeStampResp: 0 granted, 1 grantedWithMods, 2 rejection, ... */
public class PKIStatusInfo {

	private final int m_nStatus;
	private final String m_sStatusString;
	private final int m_nFailInfo;

	PKIStatusInfo(int nStatus, String sStatusString, int nFailInfo) {
		m_nStatus = nStatus;
		m_sStatusString = sStatusString;
		m_nFailInfo = nFailInfo;
	}

	public int getStatus() {
		return m_nStatus;
	}

	public String toString() {
		return "[PKIStatusInfo: status " + m_nStatus + " statusString " + m_sStatusString
			+ " failInfo " + m_nFailInfo + "]";
	}
}
