/*
 * Checks that an X.509 CRL was signed by a trusted issuer: first with the public keys of matching
 * trust anchors, then with issuer certificates from the configured cert stores whose own
 * certification path can be built. validate is the entry point. It calls validateByTrustAnchors
 * and, only if that fails, validateByCertStores; both try candidate keys through verifyCRL. The
 * results of the costly lookups are kept in fields: matching anchors, candidate certificates, and
 * certificates whose path was built. They are reused while successive CRLs share the same issuer
 * DN and cleared when the issuer changes. Nothing here synchronizes access to that shared state.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertPathBuilderSpi;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.util.CertPathPublicKeyUtil;
import jp.co.lorlalin.security.toolkit.util.TrustAnchorFinderCRL;
import jp.co.lorlalin.security.toolkit.util.TrustAnchorFinderException;
import jp.co.lorlalin.security.toolkit.util.TrustAnchorFinderParameters;
import jp.co.lorlalin.security.toolkit.util.X501CRLDNComparator;
import jp.co.lorlalin.security.toolkit.util.X509CoreCRLFactory;
import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X500PrincipalEx;
import jp.co.lorlalin.security.toolkit.x509.X509AuthorityKeyIdentifier;

/**
 * Validation by CRL class.
 *
 */
public class PKIXRevocationCheckerCRLValidator
{
	private static final Logger fLogger =
			Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");
	private static final String CLASS_NAME = "PKIXRevocationCheckerCRLValidator";

	/**
	 * Clone of the constructor's parameters; supplies the date, cert stores, trust anchors,
	 * builder parameters and signature provider read by the methods below.
	 */
	private PKIXRevocationCheckerCRLValidatorParameters fParameters = null;
	/**
	 * Builder used to build a certification path for each candidate issuer certificate before its
	 * key is trusted.
	 */
	private CertPathBuilderSpi fBuilder = null;
	/**
	 * Issuer DN of the CRL whose lookups are cached; null until the first validate call, then
	 * always an X500PrincipalEx.
	 */
	private Principal fIssuerDN = null;
	/**
	 * Trust anchors matching fIssuerDN; null means not yet searched for this issuer, while an
	 * empty set means searched with no match.
	 */
	private Set fIssuerTAs = null;
	/**
	 * Candidate issuer certificates not yet path-checked; entries are removed from the front as
	 * they are tried, so the list only shrinks until the issuer changes.
	 */
	private PKIXRevocationCheckerX509CertificateListSet fUnValidateIssuerCerts = null;
	/**
	 * Candidates whose path was built successfully; on later calls for the same issuer they are
	 * tried before any remaining unvalidated ones.
	 */
	private PKIXRevocationCheckerX509CertificateListSet fValidatedIssuerCerts = null;

	/**
	 * Pattern for X509CertSelector.setKeyUsage: index 6 is the cRLSign bit of X.509 KeyUsage, so
	 * selected certificates must allow CRL signing, and false entries impose no requirement.
	 */
	private static final boolean[] KEYUSAGE_CRLSIGN =
			new boolean[] {false, false, false, false, false, false, true, false, false};
	/**
	 * Platform line separator, used to build the multi-line log messages.
	 */
	private static final String LS = System.getProperty("line.separator");

	/**
	 * Constructor.
	 * @param inParameters PKIXRevocationCheckerCRLValidatorParameters
	 * @param inBuilder CertPathBuilderSpi
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public PKIXRevocationCheckerCRLValidator(
							PKIXRevocationCheckerCRLValidatorParameters inParameters, CertPathBuilderSpi inBuilder)
	{
		final String method = "PKIXRevocationCheckerCRLValidator()";
		fLogger.entering(CLASS_NAME, method, new Object[] { inParameters, inBuilder });
		// Checks run in order and the first failing one throws: a null parameters object or
		// builder gives NullPointerException, while a missing date, empty cert store list, empty
		// trust anchor set or missing builder parameters give IllegalArgumentException.
		if (null == inParameters) {
			NullPointerException ex =
					new NullPointerException(
						"Null PKIXRevocationCheckerCRLValidatorParameters(param:inParameters)");
			fLogger.throwing(CLASS_NAME, method, ex);
			throw ex;
		}
		if (null == inParameters.getDate()) {
			IllegalArgumentException ex =
					new IllegalArgumentException(
						"Null Date in the PKIXRevocationCheckerCRLValidatorParameters(param:inParameters)");
			fLogger.throwing(CLASS_NAME, method, ex);
			throw ex;
		}
		if (inParameters.getCertStores().isEmpty()) {
			IllegalArgumentException ex =
					new IllegalArgumentException(
						"Empty CertStore in the PKIXRevocationCheckerCRLValidatorParameters(param:inParameters)");
			fLogger.throwing(CLASS_NAME, method, ex);
			throw ex;
		}
		Set curTrustAnchors = inParameters.getTrustAnchors();
		if (curTrustAnchors.isEmpty()) {
			IllegalArgumentException ex =
					new IllegalArgumentException(
						"Empty TrustAnchor in the PKIXRevocationCheckerCRLValidatorParameters(param:inParameters)");
			fLogger.throwing(CLASS_NAME, method, ex);
			throw ex;
		}
		if (null == inParameters.getPKIXBuilderParameters()) {
			IllegalArgumentException ex =
					new IllegalArgumentException(
						"Null PKIXBuilderParameters in the PKIXRevocationCheckerCRLValidatorParameters(param:inParameters)");
			fLogger.throwing(CLASS_NAME, method, ex);
			throw ex;
		}
		if (null == inBuilder) {
			NullPointerException ex = new NullPointerException("Null CertPathBuilderSpi(param:inBuilder)");
			fLogger.throwing(CLASS_NAME, method, ex);
			throw ex;
		}

		// Keeps a clone rather than the caller's object; all later reads go through fParameters.
		fParameters = (PKIXRevocationCheckerCRLValidatorParameters) inParameters.clone();
		fBuilder = inBuilder;
		fLogger.exiting(CLASS_NAME, method);
	}

	/**
	 * Validate CRL.
	 * @param inCRL X509CRL
	 * @throws CRLException
	 * @throws NoSuchProviderException
	 * @throws NullPointerException
	 */
	public void validate(X509CRL inCRL)
			throws CRLException, NoSuchProviderException
	{
		final String method = "validate(X509CRL)";
		fLogger.entering(CLASS_NAME, method, "");
		boolean result = false;
		if (null == inCRL) {
			NullPointerException ex = new NullPointerException("Null X509CRL(param:inCRL)");
			fLogger.throwing(CLASS_NAME, method, ex);
			throw ex;
		}
		// Is the issuer in the processed CRL is same as the previous CRL?
		X501CRLDNComparator cRLComparator = new X501CRLDNComparator(inCRL);
		// When the issuer differs from the cached one, all three caches are dropped so the lookups
		// below start afresh (state S0); otherwise the anchors and certificates found for an
		// earlier CRL are reused.
		if (!cRLComparator.equalsIssuerDNTo(fIssuerDN)) {
			fIssuerTAs = null;
			fUnValidateIssuerCerts = null;
			fValidatedIssuerCerts = null;
			fLogger.logp(Level.FINEST, CLASS_NAME, method, "STATE S0");
			Principal issuerDNPrincipal = inCRL.getIssuerDN();
			// Issuers of any other Principal type are rebuilt from their string name so fIssuerDN
			// always holds an X500PrincipalEx.
			if (!(issuerDNPrincipal instanceof X500PrincipalEx)) {
				issuerDNPrincipal = new X500PrincipalEx(issuerDNPrincipal.getName());
			}
			fIssuerDN = issuerDNPrincipal;
		}
	// Verification by TrustAnchor.
		result = validateByTrustAnchors(inCRL);
	// Verification by CertStore.
		if (true != result) {
			result = validateByCertStores(inCRL);
		}
		// Neither route found a key that verifies the signature, so the CRL is rejected; a normal
		// return means it was accepted.
		if (true != result) {
			CRLException ex = new CRLException("Untrust X509CRL(param:inCRL)");
			fLogger.throwing(CLASS_NAME, method, ex);
			throw ex;
		}

		fLogger.logp(Level.FINE, CLASS_NAME, method, "Success: validate CRL.");
	}

	/**
	 * Validate by TrustAnchor.
	 * @param inCRL X509CRL
	 * @return validate result
	 * @throws CRLException
	 * @throws NoSuchProviderException
	 */
	private boolean validateByTrustAnchors(X509CRL inCRL)
			throws CRLException, NoSuchProviderException
	{
		final String method = "validateByTrustAnchors(X509CRL)";
		fLogger.enteringp(Level.FINEST, CLASS_NAME, method, "");
		boolean result = false;
		// The anchor search runs only once per issuer; fIssuerTAs stays set across calls until
		// validate sees a different issuer.
		if (null == fIssuerTAs) {
			TrustAnchorFinderCRL tAFinder = new TrustAnchorFinderCRL();
			TrustAnchorFinderParameters tAFinderParam =
					new TrustAnchorFinderParameters(fParameters.getTrustAnchors());
			Set issuerTAs = new HashSet();
			// The finder only matches anchors by issuer name; signature checking is off here
			// because verifyCRL checks each candidate key below.
			tAFinderParam.setIssuerCompared(true);
			tAFinderParam.setSignatureVerified(false);
			tAFinder.init(tAFinderParam);
			tAFinder.set(inCRL);
			// findNext returns anchors one at a time and null when exhausted; only then is the set
			// published to fIssuerTAs, so a finder exception leaves the cache null and the search
			// is retried on the next call.
			while (true) {
				TrustAnchor trustAnchor;
				try {
					trustAnchor = tAFinder.findNext();
				} catch (TrustAnchorFinderException e) {
					CRLException ex = new CRLException("Invalid X509CRL(param:inCRL) " + e.toString());
					fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
					throw ex;
				}
				if (null == trustAnchor) {
					fIssuerTAs = issuerTAs;
					fLogger.logp(Level.FINEST, CLASS_NAME, method, "STATE S1");
					break;
				}
				issuerTAs.add(trustAnchor);
			}
		}
		if (fLogger.isLoggable(Level.FINE)) {
			fLogger.logp(Level.FINE, CLASS_NAME, method,
					"The TrustAnchors found " + Integer.toString(fIssuerTAs.size()) + " from TrustAnchors.");
		}
		Iterator iterator = fIssuerTAs.iterator();
		while (iterator.hasNext()) {
			PublicKey pubKey = null;
			TrustAnchor issuerTA = (TrustAnchor) iterator.next();
			// An anchor holds either a CA public key or a trusted certificate; when the key is
			// null the certificate's public key is used instead.
			pubKey = issuerTA.getCAPublicKey();
			if (null == pubKey) {
				X509Certificate tACert = issuerTA.getTrustedCert();
				pubKey = tACert.getPublicKey();
				if (fLogger.isLoggable(Level.FINE)) {
					fLogger.logp(Level.FINE, CLASS_NAME, method,
							"TrustAnchor's information" + LS
							+ "Issuer    :" + tACert.getIssuerDN().getName() + LS
							+ "SerialNo  :" + tACert.getSerialNumber().toString());
				}
			} else {
				if (fLogger.isLoggable(Level.FINE)) {
					fLogger.logp(Level.FINE, CLASS_NAME, method,
							"TrustAnchor's information" + LS
							+ "CAName    :" + issuerTA.getCAName());
				}
			}
			if (fLogger.isLoggable(Level.FINEST)) {
				fLogger.logp(Level.FINEST, CLASS_NAME, method,
							"TrustAnchor's information" + "  " + LS
							+ "toString  :" + issuerTA.toString());
			}
			// The first anchor whose key verifies the signature ends the loop; with several
			// matches, the set's iteration order decides which is tried first.
			result = verifyCRL(inCRL, pubKey);
			if (true == result) {
				fLogger.logp(Level.FINEST, CLASS_NAME, method,
								"RESULT The CA which has issued CRL is" + issuerTA.toString());
				break;
			}
		}

		fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(result));
		return result;
	}

	/**
	 * Validate by Certificate.
	 * @param inCRL X509CRL
	 * @return validate result
	 * @throws CRLException
	 * @throws NoSuchProviderException
	 */
	private boolean validateByCertStores(X509CRL inCRL)
			throws CRLException, NoSuchProviderException
	{
		final String method = "validateByCertStores(X509CRL)";
		fLogger.enteringp(Level.FINEST, CLASS_NAME, method, inCRL);
		boolean result = false;
		// Candidates are collected once per issuer: subject equal to the CRL issuer DN, cRLSign
		// key usage, and validity on the parameters' date.
		if (null == fUnValidateIssuerCerts) {
			X509CertSelector issuerCertSelector = new X509CertSelector();
			List certStoreList = fParameters.getCertStores();
			X509CoreCRLFactory coreFactory = new X509CoreCRLFactory(inCRL);
			X509AuthorityKeyIdentifier authorityKeyID = null;
			PKIXRevocationCheckerX509CertificateListSet issuerCertListSet =
						new PKIXRevocationCheckerX509CertificateListSet();
			try {
				// setSubject parses the DN string; a parse failure is reported as an invalid CRL.
				issuerCertSelector.setSubject(inCRL.getIssuerDN().getName());
			} catch (IOException ex) {
				 CRLException e = new CRLException("Invalid X509CRL(param:inCRL)");
				 fLogger.throwing(CLASS_NAME, method, e);
				 throw e;
			}
		// Set filter of CRL signature.
			issuerCertSelector.setKeyUsage(KEYUSAGE_CRLSIGN);
			issuerCertSelector.setCertificateValid(fParameters.getDate());

			int size = certStoreList.size();
			for (int index = 0; index < size; ++index) {
				Collection collection;
				try {
					// A store that fails is skipped, so candidates come only from the stores that
					// answered; if every store fails, the candidate list is empty and only
					// path-built certificates are left to try.
					collection = ((CertStore) certStoreList.get(index)).getCertificates(issuerCertSelector);
				} catch (CertStoreException ex) {
					continue;
				}
				Vector list = new Vector();
				Iterator i = collection.iterator();
				while (i.hasNext()) {
					X509Certificate cert = (X509Certificate) i.next();
					X509Certificate wrapper = null;
					try {
						// Each certificate is converted to the X509CertificateWrapper form; one
						// that cannot be converted is dropped and logged rather than failing the
						// whole check.
						wrapper = X509CertificateWrapper.convert(cert);
					} catch (Exception ex) {
						String message = "Since wrap of a certificate went wrong, the certificate was thrown away";
						fLogger.logp(Level.FINE, CLASS_NAME, method, message);
						fLogger.logp(Level.FINEST, CLASS_NAME, method, message + " (" + cert.toString() + ")");
						fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
						continue;
					}
					list.add(wrapper);
				}
				issuerCertListSet.addAll(list);
			}
			try {
				// A decoding error in the CRL's authority key identifier rejects the CRL, but a
				// null result just leaves the collected order unchanged.
				authorityKeyID = coreFactory.generateX509AuthorityKeyIdentifier();
			} catch (ASN1DecodingException ex) {
				CRLException e = new CRLException("Invalid X509CRL(param:inCRL)");
				fLogger.throwingp(Level.FINEST, CLASS_NAME, method, e);
				throw e;
			}
			if (null != authorityKeyID) {
				// Sorting by the key identifier decides which candidate the path-building loop
				// below tries first.
				issuerCertListSet.sort(authorityKeyID.getKeyIdentifier());
			}
			// Publishing both lists marks state S2; the validated list starts empty for this
			// issuer.
			fUnValidateIssuerCerts = issuerCertListSet;
			fValidatedIssuerCerts = new PKIXRevocationCheckerX509CertificateListSet();

			fLogger.logp(Level.FINEST, CLASS_NAME, method, "STATE S2");
		}
		// Certificates whose path was already built for an earlier CRL of this issuer are tried
		// first, with no new path build.
		int size = fValidatedIssuerCerts.size();
		if (fLogger.isLoggable(Level.FINE)) {
			fLogger.logp(Level.FINE, CLASS_NAME, method, "The validated issuer's certificates found " + Integer.toString(size) + ".");
		}
		for (int index = 0; index < size; ++index) {
			X509Certificate issuerCert = fValidatedIssuerCerts.get(index);
			if (fLogger.isLoggable(Level.FINE)) {
				fLogger.logp(Level.FINE, CLASS_NAME, method,
						"Issuer certificate's information" + LS
						+ "Issuer    :" + issuerCert.getIssuerDN().getName() + LS
						+ "SerialNo  :" + issuerCert.getSerialNumber().toString());
			}
			PublicKey pubKey = issuerCert.getPublicKey();
			result = verifyCRL(inCRL, pubKey);
			if (true == result) {
				fLogger.logp(Level.FINEST, CLASS_NAME, method,
							"RESULT The CA which has issued CRL is" + issuerCert.toString());
				break;
			}
		}

		// Path building, the costlier step, starts only when no already-validated certificate
		// verified the CRL.
		if (true != result) {
			fLogger.logp(Level.FINEST, CLASS_NAME, method, "CONDITION UnValidate Certificates");
		// Build CertPath.
			PKIXBuilderParameters builderParam = fParameters.getPKIXBuilderParameters();
			// One selector is reused; setCertificate replaces the previous target, and the builder
			// parameters' target constraints are overwritten for each candidate.
			X509CertSelector certSelector = new X509CertSelector();
			if (fLogger.isLoggable(Level.FINE)) {
				fLogger.logp(Level.FINE, CLASS_NAME, method, "The unvalidated issuer's certificates found " + Integer.toString(fUnValidateIssuerCerts.size()) + ".");
			}
			// Always takes the head of the list. Example: with candidates [A, B, C], where A's
			// path fails and B's path builds and verifies, A is dropped, B moves to the validated
			// list, and the loop stops with C still pending for the next CRL of this issuer.
			while (0 < fUnValidateIssuerCerts.size()) {
				X509Certificate issuerCert = fUnValidateIssuerCerts.get(0);
				if (fLogger.isLoggable(Level.FINE)) {
					fLogger.logp(Level.FINE, CLASS_NAME, method,
							"Issuer certificate's information" + LS
							+ "Issuer    :" + issuerCert.getIssuerDN().getName() + LS
							+ "SerialNo  :" + issuerCert.getSerialNumber().toString());
				}
				certSelector.setCertificate(issuerCert);
				builderParam.setTargetCertConstraints(certSelector);
				try {
					// A normal return from engineBuild is what marks the certificate as validated;
					// the returned path itself is not used.
					fBuilder.engineBuild(builderParam);
					fValidatedIssuerCerts.add(issuerCert);
				} catch (GeneralSecurityException e) {
					fLogger.logp(Level.FINE, CLASS_NAME, method,
												"Failure: build CertPath of issuer certificate.");
					// The finally block still runs on this continue, so the failed candidate is
					// removed and the loop advances; a failed candidate is never retried for this
					// issuer.
					continue;
				} finally {
					fUnValidateIssuerCerts.remove(0);
				}
				// A built path does not show this certificate signed the CRL, so its key is still
				// checked; on failure the loop moves to the next candidate.
				PublicKey pubKey = issuerCert.getPublicKey();
				result = verifyCRL(inCRL, pubKey);
				if (true == result) {
					fLogger.logp(Level.FINEST, CLASS_NAME, method,
								"RESULT The CA which has issued CRL is" + issuerCert.toString());
					break;
				}
			}
		}

		fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(result));
		return result;
	}

	/**
	 * Verify CRL.
	 * @param inCRL X509CRL
	 * @param inPubKey PublicKey
	 * @return verify result
	 * @throws CRLException
	 * @throws NoSuchProviderException
	 */
	private boolean verifyCRL(X509CRL inCRL, PublicKey inPubKey)
			throws CRLException, NoSuchProviderException
	{
		final String method = "verifyCRL(X509CRL, PublicKey)";
		fLogger.enteringp(Level.FINEST, CLASS_NAME, method, "");
		boolean result = true;
		// Keys rejected by CertPathPublicKeyUtil.isAcceptable count as a plain mismatch, without
		// attempting verification.
		if (!CertPathPublicKeyUtil.isAcceptable(inPubKey)) {
			fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(false));
			return false;
		}
		try {
			String sigProvider = null;
			sigProvider = fParameters.getSigProvider();
			// Without a configured provider, X509CRL.verify uses its default provider lookup.
			if (null == sigProvider) {
				inCRL.verify(inPubKey);
			} else {
				inCRL.verify(inPubKey, sigProvider);
			}
		} catch (SignatureException e) {
			result = false;
		} catch (InvalidKeyException e) {
			result = false;
		} catch (NoSuchProviderException e) {
			fLogger.logp(Level.WARNING, CLASS_NAME, method, "Incorrect signature provider.");
			NoSuchProviderException ex = new NoSuchProviderException("Incorrect signature provider. " + e.toString());
			fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
			throw ex;
		} catch (GeneralSecurityException e) {
			CRLException ex = new CRLException("Invalid X509CRL(param:inCRL). " + e.toString());
			fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
			throw ex;
		}
		if (false == result) {
			fLogger.logp(Level.FINE, CLASS_NAME, method, "Failure: verify CRL.");
		}
		fLogger.exitingp(Level.FINEST, CLASS_NAME, method, new Boolean(result));
		return result;
	}
}
