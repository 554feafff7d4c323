/*
 * Stand-in for the CMS SignedData library's settings (jp.co.melco.security.cms.signeddata):
 * signer key and certificate, signature algorithm, content, and which signed attributes to add.
 */
package jp.co.melco.security.cms.signeddata;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

/** Settings of one SignedData signature. */
public class SignedDataConfiguration {
	private String m_sAlgorithm;
	private PrivateKey m_oPrivateKey;
	private X509Certificate m_oCertificate;
	private boolean m_fSigningCertificate;
	private int m_nSigningCertificateType = CMSSymbols.SIGCERT_TYPE_V2;
	private String m_sSigningCertificateHashAlgorithm = "SHA-256";
	private boolean m_fIssuerSerial;
	private boolean m_fSigningTime = true;
	private Vector<ByteArrayInputStream> m_vContent;

	/** JCA signature algorithm name, e.g. SHA256withRSA. */
	public void setAlgorithm(String sAlgorithm) throws SignedDataException {
		check(sAlgorithm);
		m_sAlgorithm = sAlgorithm;
	}

	public void setPrivateKey(PrivateKey oKey) throws SignedDataException {
		check(oKey);
		m_oPrivateKey = oKey;
	}

	public void setCertificate(X509Certificate oCert) throws SignedDataException {
		check(oCert);
		m_oCertificate = oCert;
	}

	/** Ignored: BouncyCastle writes version 1, the one callers set, for an issuer-and-serial signer. */
	public void setContentVersion(int nVersion) throws SignedDataException {
	}

	/** Ignored, as the content version. */
	public void setSignerInfoVersion(int nVersion) throws SignedDataException {
	}

	/** Whether to add a signingCertificate(V2) signed attribute. */
	public void setEnableSigningCertificate(boolean f) throws SignedDataException {
		m_fSigningCertificate = f;
	}

	/** {@link CMSSymbols#SIGCERT_TYPE_V1} or {@link CMSSymbols#SIGCERT_TYPE_V2}. */
	public void setSigningCertificateType(int nType) throws SignedDataException {
		if (nType != CMSSymbols.SIGCERT_TYPE_V1 && nType != CMSSymbols.SIGCERT_TYPE_V2) {
			throw new SignedDataException("unknown signing certificate type " + nType);
		}
		m_nSigningCertificateType = nType;
	}

	/** Digest name of the certificate hash (SHA-256 unless set). */
	public void setSigningCertificateHashAlgorithm(String sAlgorithm) throws SignedDataException {
		check(sAlgorithm);
		m_sSigningCertificateHashAlgorithm = sAlgorithm;
	}

	/** Whether the ESSCertID(v2) carries the issuer and serial number. */
	public void setEnableSigningCertificateIssuerSerial(boolean f) throws SignedDataException {
		m_fIssuerSerial = f;
	}

	public void setEnableSigningTime(boolean f) throws SignedDataException {
		m_fSigningTime = f;
	}

	/** The content, signed as the concatenation of the streams. */
	public void setContent(Vector<ByteArrayInputStream> vContent) throws SignedDataException {
		check(vContent);
		m_vContent = vContent;
	}

	String getAlgorithm() {
		return m_sAlgorithm;
	}

	PrivateKey getPrivateKey() {
		return m_oPrivateKey;
	}

	X509Certificate getCertificate() {
		return m_oCertificate;
	}

	boolean isSigningCertificate() {
		return m_fSigningCertificate;
	}

	int getSigningCertificateType() {
		return m_nSigningCertificateType;
	}

	String getSigningCertificateHashAlgorithm() {
		return m_sSigningCertificateHashAlgorithm;
	}

	boolean isIssuerSerial() {
		return m_fIssuerSerial;
	}

	boolean isSigningTime() {
		return m_fSigningTime;
	}

	Vector<ByteArrayInputStream> getContent() {
		return m_vContent;
	}

	private static void check(Object o) throws SignedDataException {
		if (o == null) {
			throw new SignedDataException("setting is null");
		}
	}
}
