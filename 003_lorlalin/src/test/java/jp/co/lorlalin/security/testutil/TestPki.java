package jp.co.lorlalin.security.testutil;

import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import jp.co.lorlalin.stubs.tsa.TsaServer;

/**
 * A small test PKI made with BouncyCastle: a root CA, a signer certificate, a TSA certificate
 * with the critical timeStamping extended key usage, CRLs of the root with revocation, and the
 * TSA stand-in started on 127.0.0.1 with a free port.
 */
public final class TestPki {

	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

	public final KeyPair rootKey = newKeyPair();
	public final X509Certificate root;
	public final KeyPair signerKey = newKeyPair();
	public final X509Certificate signer;
	public final KeyPair tsaKey = newKeyPair();
	public final X509Certificate tsa;
	private final Map<BigInteger, Date> m_oRevoked = new LinkedHashMap<BigInteger, Date>();

	public TestPki() throws Exception {
		root = issue("CN=Test Root CA,O=Test,C=JP", rootKey, null, null, true, null);
		signer = issue("CN=Test Signer,O=Test,C=JP", signerKey, root, rootKey, false, null);
		tsa = issue("CN=Test TSA,O=Test,C=JP", tsaKey, root, rootKey, false, KeyPurposeId.id_kp_timeStamping);
	}

	/** @return a new 2048-bit RSA key pair */
	public static KeyPair newKeyPair() {
		try {
			KeyPairGenerator oGen = KeyPairGenerator.getInstance("RSA");
			oGen.initialize(2048);
			return oGen.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Issues a certificate valid from a day ago for a year.
	 * @param oIssuer issuing certificate, null for a self-signed one
	 * @param oEku extended key usage, set critical; null for none
	 */
	public static X509Certificate issue(String sSubject, KeyPair oKey, X509Certificate oIssuer, KeyPair oIssuerKey,
		boolean fCA, KeyPurposeId oEku) throws Exception {
		long lNow = System.currentTimeMillis();
		X500Principal oSubject = new X500Principal(sSubject);
		X509v3CertificateBuilder oBuilder = new JcaX509v3CertificateBuilder(
			oIssuer == null ? oSubject : oIssuer.getSubjectX500Principal(), BigInteger.valueOf(SERIAL.incrementAndGet()),
			new Date(lNow - DAY), new Date(lNow + 365 * DAY), oSubject, oKey.getPublic());
		JcaX509ExtensionUtils oUtil = new JcaX509ExtensionUtils();
		oBuilder.addExtension(Extension.subjectKeyIdentifier, false, oUtil.createSubjectKeyIdentifier(oKey.getPublic()));
		if (oIssuer != null) {
			oBuilder.addExtension(Extension.authorityKeyIdentifier, false, oUtil.createAuthorityKeyIdentifier(oIssuer));
		}
		oBuilder.addExtension(Extension.basicConstraints, true, new BasicConstraints(fCA));
		oBuilder.addExtension(Extension.keyUsage, true, new KeyUsage(fCA ? KeyUsage.keyCertSign | KeyUsage.cRLSign
			: KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		if (oEku != null) {
			oBuilder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(oEku));
		}
		return new JcaX509CertificateConverter().getCertificate(oBuilder.build(
			new JcaContentSignerBuilder("SHA256withRSA").build((oIssuerKey == null ? oKey : oIssuerKey).getPrivate())));
	}

	/** Marks a certificate issued by the root as revoked now; later CRLs list it. */
	public void revoke(X509Certificate oCert) {
		m_oRevoked.put(oCert.getSerialNumber(), new Date(System.currentTimeMillis() - 1000));
	}

	/** @return a new CRL of the root, thisUpdate now, nextUpdate in a week */
	public X509CRL crl() throws Exception {
		Date oNow = new Date();
		X509v2CRLBuilder oBuilder = new JcaX509v2CRLBuilder(root.getSubjectX500Principal(), oNow);
		oBuilder.setNextUpdate(new Date(oNow.getTime() + 7 * DAY));
		for (Map.Entry<BigInteger, Date> oEntry : m_oRevoked.entrySet()) {
			oBuilder.addCRLEntry(oEntry.getKey(), oEntry.getValue(), CRLReason.keyCompromise);
		}
		return new JcaX509CRLConverter().getCRL(oBuilder.build(new JcaContentSignerBuilder("SHA256withRSA").build(rootKey.getPrivate())));
	}

	/** @return the root as the only trust anchor */
	public Set<TrustAnchor> trustAnchors() {
		return Set.of(new TrustAnchor(root, null));
	}

	/** Writes a PKCS#12 key store with the TSA key and chain (alias "tsa"). */
	public void writeTsaKeyStore(Path oFile, char[] cPassword) throws Exception {
		try (OutputStream oOut = Files.newOutputStream(oFile)) {
			tsaKeyStore(cPassword).store(oOut, cPassword);
		}
	}

	/**
	 * Starts the TSA stand-in on 127.0.0.1 with a free port (stop it when done).
	 * @param sUser user for Basic authentication and session login, null for none
	 */
	public TsaServer startTsa(String sUser, String sPassword) throws Exception {
		char[] cPassword = "changeit".toCharArray();
		return new TsaServer(tsaKeyStore(cPassword), cPassword, "127.0.0.1", 0, sUser, sPassword);
	}

	private KeyStore tsaKeyStore(char[] cPassword) throws Exception {
		KeyStore oStore = KeyStore.getInstance("PKCS12");
		oStore.load(null, null);
		oStore.setKeyEntry("tsa", tsaKey.getPrivate(), cPassword, new Certificate[] { tsa, root });
		return oStore;
	}
}
