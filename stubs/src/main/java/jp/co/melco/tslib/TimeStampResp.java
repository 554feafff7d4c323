/*
 * Stand-in for the outside time-stamp library jp.co.melco.tslib (RFC 3161): only the members the
 * project calls, with the ASN.1 and CMS work done by BouncyCastle.
 */
package jp.co.melco.tslib;

import java.io.IOException;

import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampResponse;

/** A decoded RFC 3161 TimeStampResp. */
public class TimeStampResp {

	private TimeStampResponse m_oResponse = null;

	public void decode(byte[] bResponse) throws TSException {
		if (bResponse == null || bResponse.length == 0) {
			throw new TSInvalidParameterException("response is empty");
		}
		try {
			m_oResponse = new TimeStampResponse(bResponse);
		} catch (TSPException | IOException | RuntimeException e) {
			throw new TSDecodingException("response decoding failed", e);
		}
	}

	public PKIStatusInfo getStatus() throws TSCallingSequenceException {
		check();
		return new PKIStatusInfo(m_oResponse.getStatus(), m_oResponse.getStatusString(),
			m_oResponse.getFailInfo() == null ? 0 : m_oResponse.getFailInfo().intValue());
	}

	/** @return the encoded token, or null when the response holds none */
	public byte[] getTimeStampToken() throws TSException {
		check();
		if (m_oResponse.getTimeStampToken() == null) {
			return null;
		}
		try {
			return m_oResponse.getTimeStampToken().getEncoded();
		} catch (IOException e) {
			throw new TSEncodingException("token encoding failed", e);
		}
	}

	private void check() throws TSCallingSequenceException {
		if (m_oResponse == null) {
			throw new TSCallingSequenceException("response is not decoded");
		}
	}
}
