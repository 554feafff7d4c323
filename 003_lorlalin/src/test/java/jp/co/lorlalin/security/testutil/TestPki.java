package jp.co.lorlalin.security.testutil;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import jp.co.lorlalin.stubs.tsa.TsaServer;

/**
 * A small test PKI made with BouncyCastle: a root CA, a signer certificate, a TSA certificate
 * with the critical timeStamping extended key usage, CRLs of the root with revocation, and the
 * TSA stand-in started on 127.0.0.1 with a free port. The static methods make certificates and
 * CRLs as DER bytes, with keys and signatures of SunRsaSign whatever provider comes first.
 */
public final class TestPki {

	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

	public final KeyPair rootKey = rsa(2048);
	public final X509Certificate root;
	public final KeyPair signerKey = rsa(2048);
	public final X509Certificate signer;
	public final KeyPair tsaKey = rsa(2048);
	public final X509Certificate tsa;
	private final List<Long> m_oRevoked = new ArrayList<Long>();

	public TestPki() throws Exception {
		root = issue("CN=Test Root CA,O=Test,C=JP", rootKey, null, null, true, null);
		signer = issue("CN=Test Signer,O=Test,C=JP", signerKey, root, rootKey, false, null);
		tsa = issue("CN=Test TSA,O=Test,C=JP", tsaKey, root, rootKey, false, KeyPurposeId.id_kp_timeStamping);
	}

	/** @return a new RSA key pair of the given size */
	public static KeyPair rsa(int nBits) throws Exception {
		KeyPairGenerator oGen = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		oGen.initialize(nBits);
		return oGen.generateKeyPair();
	}

	private static ContentSigner signer(PrivateKey oKey) throws Exception {
		return new JcaContentSignerBuilder("SHA256withRSA").setProvider("SunRsaSign").build(oKey);
	}

	/**
	 * Issues a certificate valid from a day ago for a year, with subject and authority key identifiers.
	 * @param oIssuer issuing certificate, null for a self-signed one
	 * @param oEku extended key usage, set critical; null for none
	 */
	public static X509Certificate issue(String sSubject, KeyPair oKey, X509Certificate oIssuer, KeyPair oIssuerKey,
		boolean fCA, KeyPurposeId oEku) throws Exception {
		JcaX509ExtensionUtils oUtil = new JcaX509ExtensionUtils();
		List<Extension> vExtra = new ArrayList<Extension>();
		vExtra.add(new Extension(Extension.subjectKeyIdentifier, false,
			oUtil.createSubjectKeyIdentifier(oKey.getPublic()).getEncoded()));
		if (oIssuer != null) {
			vExtra.add(new Extension(Extension.authorityKeyIdentifier, false,
				oUtil.createAuthorityKeyIdentifier(oIssuer).getEncoded()));
		}
		if (oEku != null) {
			vExtra.add(new Extension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(oEku).getEncoded()));
		}
		byte[] bCert = cert(sSubject, oKey.getPublic(), oIssuer == null ? sSubject : oIssuer.getSubjectX500Principal().getName(),
			(oIssuerKey == null ? oKey : oIssuerKey).getPrivate(), SERIAL.incrementAndGet(), fCA, vExtra.toArray(new Extension[0]));
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(bCert));
	}

	/**
	 * A certificate valid from a day ago for a year: basicConstraints, keyCertSign and cRLSign for a CA,
	 * digitalSignature and nonRepudiation otherwise; extra extensions added as given.
	 * @return its DER bytes
	 */
	public static byte[] cert(String sSubject, PublicKey oKey, String sIssuer, PrivateKey oIssuerKey, long lSerial,
		boolean fCA, Extension... oExtra) throws Exception {
		long lNow = System.currentTimeMillis();
		X509v3CertificateBuilder oBuilder = new JcaX509v3CertificateBuilder(new X500Principal(sIssuer),
			BigInteger.valueOf(lSerial), new Date(lNow - DAY), new Date(lNow + 365 * DAY), new X500Principal(sSubject), oKey);
		oBuilder.addExtension(Extension.basicConstraints, true, new BasicConstraints(fCA));
		oBuilder.addExtension(Extension.keyUsage, true, new KeyUsage(fCA ? KeyUsage.keyCertSign | KeyUsage.cRLSign
			: KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		for (Extension oExtension : oExtra) {
			oBuilder.addExtension(oExtension);
		}
		return oBuilder.build(signer(oIssuerKey)).getEncoded();
	}

	/** Marks a certificate issued by the root as revoked; later CRLs list it. */
	public void revoke(X509Certificate oCert) {
		m_oRevoked.add(oCert.getSerialNumber().longValueExact());
	}

	/** @return a new CRL of the root (see the static crl) */
	public X509CRL crl() throws Exception {
		return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(
			crl(root.getSubjectX500Principal().getName(), rootKey.getPrivate(),
				m_oRevoked.stream().mapToLong(Long::longValue).toArray())));
	}

	/** The CRL below with no extensions. */
	public static byte[] crl(String sIssuer, PrivateKey oIssuerKey, long... lRevoked) throws Exception {
		return crl(sIssuer, oIssuerKey, lRevoked, new Extension[0]);
	}

	/**
	 * A CRL of the issuer, thisUpdate now, nextUpdate in a week, listing the serials as revoked a day ago
	 * (key compromise); extra CRL extensions added as given.
	 * @return its DER bytes
	 */
	public static byte[] crl(String sIssuer, PrivateKey oIssuerKey, long[] lRevoked, Extension... oExtra) throws Exception {
		Date oNow = new Date();
		X509v2CRLBuilder oBuilder = new JcaX509v2CRLBuilder(new X500Principal(sIssuer), oNow);
		oBuilder.setNextUpdate(new Date(oNow.getTime() + 7 * DAY));
		for (long lSerial : lRevoked) {
			oBuilder.addCRLEntry(BigInteger.valueOf(lSerial), new Date(oNow.getTime() - DAY), CRLReason.keyCompromise);
		}
		for (Extension oExtension : oExtra) {
			oBuilder.addExtension(oExtension);
		}
		return oBuilder.build(signer(oIssuerKey)).getEncoded();
	}

	/**
	 * Starts the TSA stand-in on 127.0.0.1 with a free port (stop it when done).
	 * @param sUser user for Basic authentication and session login, null for none
	 */
	public TsaServer startTsa(String sUser, String sPassword) throws Exception {
		char[] cPassword = "changeit".toCharArray();
		KeyStore oStore = KeyStore.getInstance("PKCS12");
		oStore.load(null, null);
		oStore.setKeyEntry("tsa", tsaKey.getPrivate(), cPassword, new Certificate[] { tsa, root });
		return new TsaServer(oStore, cPassword, "127.0.0.1", 0, sUser, sPassword);
	}
}
