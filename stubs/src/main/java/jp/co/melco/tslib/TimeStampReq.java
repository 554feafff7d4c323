/*
 * Stand-in for the outside time-stamp library jp.co.melco.tslib (RFC 3161): only the members the
 * project calls, with the ASN.1 and CMS work done by BouncyCastle.
 */
package jp.co.melco.tslib;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.tsp.TimeStampRequestGenerator;

/** An RFC 3161 TimeStampReq under construction. */
public class TimeStampReq {

	private MessageImprint m_oMessageImprint = null;
	private String m_sReqPolicy = null;
	private BigInteger m_oNonce = null;
	private boolean m_fCertReq = false;

	public void setMessageImprint(MessageImprint oMessageImprint) throws TSInvalidParameterException {
		if (oMessageImprint == null) {
			throw new TSInvalidParameterException("messageImprint is null");
		}
		m_oMessageImprint = oMessageImprint;
	}

	/** @param sReqPolicy policy OID in dotted form */
	public void setReqPolicy(String sReqPolicy) throws TSInvalidParameterException {
		try {
			new ASN1ObjectIdentifier(sReqPolicy);
		} catch (RuntimeException e) {
			throw new TSInvalidParameterException("invalid policy: " + sReqPolicy, e);
		}
		m_sReqPolicy = sReqPolicy;
	}

	/** @param sNonce nonce as a decimal string */
	public void setNonce(String sNonce) throws TSInvalidParameterException {
		try {
			m_oNonce = new BigInteger(sNonce);
		} catch (RuntimeException e) {
			throw new TSInvalidParameterException("invalid nonce: " + sNonce, e);
		}
	}

	public void setCertReq(boolean fCertReq) {
		m_fCertReq = fCertReq;
	}

	/** @return DER encoding of the request */
	public byte[] encode() throws TSException {
		if (m_oMessageImprint == null) {
			throw new TSCallingSequenceException("messageImprint is not set");
		}
		TimeStampRequestGenerator oGen = new TimeStampRequestGenerator();
		oGen.setCertReq(m_fCertReq);
		if (m_sReqPolicy != null) {
			oGen.setReqPolicy(new ASN1ObjectIdentifier(m_sReqPolicy));
		}
		try {
			return oGen.generate(MessageImprint.toOID(m_oMessageImprint.getAlgorithmID()),
				m_oMessageImprint.getHashedMessage(), m_oNonce).getEncoded();
		} catch (IOException e) {
			throw new TSEncodingException("request encoding failed", e);
		}
	}
}
