/*
 * Stand-in for the outside time-stamp library jp.co.melco.tslib (RFC 3161): only the members the
 * project calls, with the ASN.1 and CMS work done by BouncyCastle.
 */
package jp.co.melco.tslib;

import java.security.GeneralSecurityException;
import java.security.cert.CRL;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509CRLSelector;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Verifies a time-stamp token in steps: the TSA certificate path (with or without CRL checking),
 * the signature, RFC 3161 conformance of the TSTInfo and TSA certificate, and the message imprint.
 * Certificates come from the token and the cert stores set; CRLs from the cert stores.
 */
public class TimeStampTokenVerifier {

	private static final String OID_KP_TIMESTAMPING = "1.3.6.1.5.5.7.3.8";
	private static final String OID_EXTENDED_KEY_USAGE = "2.5.29.37";
	private static final java.security.Provider BC = new BouncyCastleProvider();

	private final TimeStampToken m_oToken = new TimeStampToken();
	private final List<CertStore> m_vCertStores = new ArrayList<CertStore>();
	private Set<TrustAnchor> m_oTrustAnchors = null;
	private Set<String> m_oPolicyIds = null;
	private boolean m_fCRLVerify = false;

	public TimeStampTokenVerifier(byte[] bToken) throws TSException {
		m_oToken.decode(bToken);
		try {
			m_vCertStores.add(CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(m_oToken.getAllCertificates())));
		} catch (GeneralSecurityException e) {
			throw new TSDecodingException("certificate store of the token failed", e);
		}
	}

	/** Adds a store of certificates and CRLs for path building and revocation checking. */
	public void setCertStore(CertStore oCertStore) {
		m_vCertStores.add(oCertStore);
	}

	public void setTrustAnchors(Set<TrustAnchor> oTrustAnchors) {
		m_oTrustAnchors = oTrustAnchors;
	}

	/** Turns the revocation check of the TSA certificate path on or off. */
	public void setCRLVerify(boolean fCRLVerify) {
		m_fCRLVerify = fCRLVerify;
	}

	/** Sets the certificate policies the TSA certificate path must be valid for (none: any). */
	public void setCertPolicyIdentifiers(Set<String> oPolicyIds) {
		m_oPolicyIds = oPolicyIds;
	}

	/**
	 * Builds and validates the TSA certificate path at a date; with CRL checking on, each
	 * certificate of the path needs a CRL from its issuer that does not list it.
	 * The result holds the path (signer first, trust anchor last) and the CRLs used.
	 */
	public VerifyResult verifySignerCertificate(Date oDate) throws TSException {
		VerifyResult oResult = new VerifyResult(VerifyResult.SUCCESS);
		if (m_oTrustAnchors == null || m_oTrustAnchors.isEmpty()) {
			throw new TSCallingSequenceException("trust anchors are not set");
		}
		List<X509Certificate> vPath = new ArrayList<X509Certificate>();
		if (getSignerCertificate() == null) {
			return new VerifyResult(VerifyResult.FAILURE, VerifyResult.REASON_CERTPATH);
		}
		try {
			X509CertSelector oSel = new X509CertSelector();
			oSel.setCertificate(getSignerCertificate());
			PKIXBuilderParameters oParams = new PKIXBuilderParameters(m_oTrustAnchors, oSel);
			oParams.setCertStores(m_vCertStores);
			oParams.setDate(oDate);
			oParams.setRevocationEnabled(false);
			if (m_oPolicyIds != null && !m_oPolicyIds.isEmpty()) {
				oParams.setInitialPolicies(m_oPolicyIds);
				oParams.setExplicitPolicyRequired(true);
			}
			PKIXCertPathBuilderResult oBuilt =
				(PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX", BC).build(oParams);
			for (Certificate oCert : oBuilt.getCertPath().getCertificates()) {
				vPath.add((X509Certificate) oCert);
			}
			X509Certificate oAnchor = oBuilt.getTrustAnchor().getTrustedCert();
			if (oAnchor != null) {
				vPath.add(oAnchor);
			}
		} catch (GeneralSecurityException e) {
			return new VerifyResult(VerifyResult.FAILURE, VerifyResult.REASON_CERTPATH);
		}
		for (X509Certificate oCert : vPath) {
			oResult.addCertificate(oCert);
		}
		for (int i = 0; m_fCRLVerify && i < vPath.size() - 1; i++) {
			int nReason = checkRevocation(vPath.get(i), vPath.get(i + 1), oDate, oResult);
			if (nReason != 0) {
				oResult.setResult(VerifyResult.FAILURE);
				oResult.setReason(nReason);
				break;
			}
		}
		return oResult;
	}

	/** Verifies the token signature with the TSA certificate (and its ESSCertID binding). */
	public VerifyResult verifySignature() throws TSException {
		X509Certificate oSigner = getSignerCertificate();
		VerifyResult oResult = new VerifyResult(VerifyResult.SUCCESS);
		if (oSigner == null) {
			return new VerifyResult(VerifyResult.FAILURE, VerifyResult.REASON_SIGNATURE);
		}
		try {
			m_oToken.getToken().validate(new JcaSimpleSignerInfoVerifierBuilder()
				.setProvider(BC).build(oSigner));
		} catch (Exception e) {
			return new VerifyResult(VerifyResult.FAILURE, VerifyResult.REASON_SIGNATURE);
		}
		oResult.addCertificate(oSigner);
		return oResult;
	}

	/**
	 * Checks RFC 3161 rules: the TSA certificate holds one critical extended key usage,
	 * timeStamping, and is valid at genTime. With CRL checking on, the TSA certificate must not be
	 * revoked at genTime by a CRL of the cert stores. The date is not compared with genTime: the
	 * generators verify a token they have just fetched at the time their run began.
	 */
	public VerifyResult verifyTSTInfo(Date oDate) throws TSException {
		X509Certificate oSigner = getSignerCertificate();
		Date oGenTime = m_oToken.getTSTInfo().getGenTime();
		VerifyResult oResult = new VerifyResult(VerifyResult.SUCCESS);
		try {
			if (oSigner == null
				|| !oSigner.getCriticalExtensionOIDs().contains(OID_EXTENDED_KEY_USAGE)
				|| !Arrays.asList(OID_KP_TIMESTAMPING).equals(oSigner.getExtendedKeyUsage())) {
				return new VerifyResult(VerifyResult.FAILURE, VerifyResult.REASON_TSTINFO);
			}
			oSigner.checkValidity(oGenTime);
		} catch (GeneralSecurityException e) {
			return new VerifyResult(VerifyResult.FAILURE, VerifyResult.REASON_TSTINFO);
		}
		oResult.addCertificate(oSigner);
		if (m_fCRLVerify) {
			X509Certificate oIssuer = findIssuer(oSigner);
			int nReason = oIssuer == null ? VerifyResult.REASON_NO_CRL
				: checkRevocation(oSigner, oIssuer, oGenTime, oResult);
			if (nReason != 0) {
				oResult.setResult(VerifyResult.FAILURE);
				oResult.setReason(nReason);
			}
		}
		return oResult;
	}

	/** @return whether the hash equals the hashed message of the token's message imprint */
	public boolean verifyMessageImprintHash(byte[] bHashedMessage) throws TSException {
		if (bHashedMessage == null) {
			throw new TSInvalidParameterException("hashed message is null");
		}
		return Arrays.equals(m_oToken.getTSTInfo().getMessageImprint().getHashedMessage(), bHashedMessage);
	}

	/**
	 * Looks for the newest CRL of the issuer (signed by it); adds it to the result.
	 * @return 0, or the reason: no such CRL, or the certificate revoked at the date
	 */
	private int checkRevocation(X509Certificate oCert, X509Certificate oIssuer, Date oDate, VerifyResult oResult) {
		X509CRLSelector oSel = new X509CRLSelector();
		oSel.addIssuer(oIssuer.getSubjectX500Principal());
		X509CRL oNewest = null;
		for (CertStore oStore : m_vCertStores) {
			try {
				for (CRL oObj : oStore.getCRLs(oSel)) {
					X509CRL oCRL = (X509CRL) oObj;
					if (oNewest == null || oCRL.getThisUpdate().after(oNewest.getThisUpdate())) {
						oCRL.verify(oIssuer.getPublicKey());
						oNewest = oCRL;
					}
				}
			} catch (GeneralSecurityException e) {
				continue;
			}
		}
		if (oNewest == null) {
			return VerifyResult.REASON_NO_CRL;
		}
		oResult.addCRL(oNewest);
		X509CRLEntry oEntry = oNewest.getRevokedCertificate(oCert);
		return oEntry != null && !oEntry.getRevocationDate().after(oDate) ? VerifyResult.REASON_REVOKED : 0;
	}

	private X509Certificate findIssuer(X509Certificate oCert) throws TSException {
		X509CertSelector oSel = new X509CertSelector();
		oSel.setSubject(oCert.getIssuerX500Principal());
		for (TrustAnchor oAnchor : m_oTrustAnchors == null ? Set.<TrustAnchor>of() : m_oTrustAnchors) {
			if (oSel.match(oAnchor.getTrustedCert())) {
				return oAnchor.getTrustedCert();
			}
		}
		for (Certificate o : select(oSel)) {
			return (X509Certificate) o;
		}
		return null;
	}

	private X509Certificate getSignerCertificate() throws TSException {
		org.bouncycastle.cms.SignerId oSid = m_oToken.getToken().getSID();
		try {
			for (Certificate o : select(new X509CertSelector())) {
				if (oSid.match(new org.bouncycastle.cert.jcajce.JcaX509CertificateHolder((X509Certificate) o))) {
					return (X509Certificate) o;
				}
			}
		} catch (java.security.cert.CertificateEncodingException e) {
			throw new TSDecodingException("certificate decoding failed", e);
		}
		return null;
	}

	private List<Certificate> select(X509CertSelector oSel) throws TSException {
		List<Certificate> vFound = new ArrayList<Certificate>();
		for (CertStore oStore : m_vCertStores) {
			try {
				vFound.addAll(oStore.getCertificates(oSel));
			} catch (GeneralSecurityException e) {
				throw new TSDecodingException("certificate store failed", e);
			}
		}
		return vFound;
	}
}
