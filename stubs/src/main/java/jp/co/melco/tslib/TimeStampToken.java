/*
 * Stand-in for the outside time-stamp library jp.co.melco.tslib (RFC 3161): only the members the
 * project calls, with the ASN.1 and CMS work done by BouncyCastle.
 */
package jp.co.melco.tslib;

import java.io.IOException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.util.CollectionStore;

/**
 * A time-stamp token (CMS SignedData over a TSTInfo). Certificates and CRLs can be added to the
 * unsigned part of the SignedData, and the token encoded again.
 */
public class TimeStampToken {

	private CMSSignedData m_oSignedData = null;
	private org.bouncycastle.tsp.TimeStampToken m_oToken = null;
	private TSTInfo m_oTSTInfo = null;

	public void decode(byte[] bToken) throws TSDecodingException, TSUnsupportedAlgorithmException {
		if (bToken == null || bToken.length == 0) {
			throw new TSDecodingException("token is empty");
		}
		try {
			set(new CMSSignedData(bToken));
		} catch (TSUnsupportedAlgorithmException e) {
			throw e;
		} catch (CMSException | TSException | TSPException | IOException | RuntimeException e) {
			throw new TSDecodingException("token decoding failed", e);
		}
	}

	public byte[] encode() throws TSCallingSequenceException, TSEncodingException {
		check();
		try {
			return m_oSignedData.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new TSEncodingException("token encoding failed", e);
		}
	}

	/** @return the TSTInfo, or null before decode */
	public TSTInfo getTSTInfo() {
		return m_oTSTInfo;
	}

	/** @return the certificates of the SignedData as X509Certificate objects */
	public Vector<Certificate> getAllCertificates() throws TSCallingSequenceException, TSDecodingException {
		check();
		Vector<Certificate> vCerts = new Vector<Certificate>();
		try {
			for (Object o : m_oSignedData.getCertificates().getMatches(null)) {
				vCerts.add(new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) o));
			}
		} catch (CertificateException e) {
			throw new TSDecodingException("certificate decoding failed", e);
		}
		return vCerts;
	}

	/** @return the CRLs of the SignedData as X509CRL objects */
	public Vector<CRL> getAllCRLs() throws TSCallingSequenceException, TSDecodingException {
		check();
		Vector<CRL> vCRLs = new Vector<CRL>();
		try {
			for (Object o : m_oSignedData.getCRLs().getMatches(null)) {
				vCRLs.add(new JcaX509CRLConverter().getCRL((X509CRLHolder) o));
			}
		} catch (CRLException e) {
			throw new TSDecodingException("CRL decoding failed", e);
		}
		return vCRLs;
	}

	public void addCertificate(Certificate oCert) throws TSException {
		check();
		try {
			Vector<Object> vCerts = new Vector<Object>(m_oSignedData.getCertificates().getMatches(null));
			vCerts.add(new X509CertificateHolder(((X509Certificate) oCert).getEncoded()));
			replace(new CollectionStore<Object>(vCerts), m_oSignedData.getCRLs());
		} catch (CertificateException | IOException e) {
			throw new TSEncodingException("certificate encoding failed", e);
		}
	}

	public void addCrl(CRL oCrl) throws TSException {
		check();
		try {
			Vector<Object> vCRLs = new Vector<Object>(m_oSignedData.getCRLs().getMatches(null));
			vCRLs.add(new X509CRLHolder(((X509CRL) oCrl).getEncoded()));
			replace(m_oSignedData.getCertificates(), new CollectionStore<Object>(vCRLs));
		} catch (CRLException | IOException e) {
			throw new TSEncodingException("CRL encoding failed", e);
		}
	}

	/** @return the BouncyCastle token, for the verifier */
	org.bouncycastle.tsp.TimeStampToken getToken() {
		return m_oToken;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void replace(org.bouncycastle.util.Store oCerts, org.bouncycastle.util.Store oCRLs) throws TSException {
		try {
			set(CMSSignedData.replaceCertificatesAndCRLs(m_oSignedData, oCerts, m_oSignedData.getAttributeCertificates(), oCRLs));
		} catch (CMSException | TSPException | IOException e) {
			throw new TSEncodingException("token update failed", e);
		}
	}

	private void set(CMSSignedData oSignedData) throws TSException, TSPException, IOException {
		org.bouncycastle.tsp.TimeStampToken oToken = new org.bouncycastle.tsp.TimeStampToken(oSignedData);
		m_oTSTInfo = new TSTInfo(oToken.getTimeStampInfo());
		m_oToken = oToken;
		m_oSignedData = oSignedData;
	}

	private void check() throws TSCallingSequenceException {
		if (m_oSignedData == null) {
			throw new TSCallingSequenceException("token is not decoded");
		}
	}
}
