/*
 * Signs fixed content as a detached CAdES-BES with BouncyCastle, extends it to CAdES-T and then
 * CAdES-A with CAdESGenerator, and checks that CAdESVerifier reports status 0 and the expected
 * form after each step. Two further tests check the status and reason code for changed content and
 * for a revoked signer. The PKI and the time-stamp server come from TestPki and are started once
 * for all tests. Each test gets a fresh temporary folder, which config fills with the root
 * certificate and a newly issued CRL.
 */
package jp.co.lorlalin.security.cades;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.config.CAdESTSAConfiguration;
import jp.co.lorlalin.security.cades.generate.CAdESGenerator;
import jp.co.lorlalin.security.cades.result.GenerateResults;
import jp.co.lorlalin.security.cades.result.SignerInfoVerifyResult;
import jp.co.lorlalin.security.cades.validate.CAdESSignerInfoInterface;
import jp.co.lorlalin.security.cades.verify.CAdESVerifier;
import jp.co.lorlalin.security.testutil.TestPki;
import jp.co.lorlalin.stubs.tsa.TsaServer;

/**
 * CAdES-BES (made here with BouncyCastle) extended to CAdES-T and CAdES-A through the TSA
 * stand-in, and verified by CAdESVerifier.
 */
class CAdESGeneratorVerifierTest {

	/**
	 * The signature is detached, so these bytes have to be passed again to generateEST,
	 * generateESA and verify.
	 */
	private static final byte[] CONTENT = "CAdES test content".getBytes(StandardCharsets.UTF_8);

	private static TestPki pki;
	private static TsaServer tsa;

	/**
	 * JUnit makes a new folder for each test method, so every test must call config to create the
	 * trust-anchor and CRL folders.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		pki = new TestPki();
		tsa = pki.startTsa(null, null);
	}

	@AfterAll
	static void stop() {
		tsa.stop();
	}

	/** A detached CAdES-BES over CONTENT with the signing-certificate-v2 attribute. */
	private static byte[] bes(X509Certificate oCert, KeyPair oKey) throws Exception {
		// SHA-256 hash of the signer certificate's DER encoding, put into the
		// signing-certificate-v2 attribute to bind the signature to oCert.
		ESSCertIDv2 oId = new ESSCertIDv2(MessageDigest.getInstance("SHA-256").digest(oCert.getEncoded()));
		AttributeTable oAttrs = new AttributeTable(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
			new DERSet(new SigningCertificateV2(oId))));
		CMSSignedDataGenerator oGen = new CMSSignedDataGenerator();
		// DefaultSignedAttributeTableGenerator adds the standard signed attributes, such as
		// content type and message digest, on top of oAttrs.
		oGen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
			.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(oAttrs))
			.build(new JcaContentSignerBuilder("SHA256withRSA").build(oKey.getPrivate()), oCert));
		oGen.addCertificate(new JcaX509CertificateHolder(oCert));
		// False leaves the content out of the CMS structure, which makes the signature detached.
		return oGen.generate(new CMSProcessableByteArray(CONTENT), false).getEncoded();
	}

	/** Trust anchor, signer and TSA folders with the root and its current CRL, and the TSA. */
	private CAdESConfiguration config() throws Exception {
		// The root certificate is the only trust anchor, so every chain must end at pki.root.
		Files.write(Files.createDirectories(dir.resolve("ta")).resolve("root.cer"), pki.root.getEncoded());
		publishCrl();
		CAdESConfiguration oConfig = new CAdESConfiguration();
		oConfig.addTrustAnchorFolder(dir.resolve("ta").toString());
		oConfig.addESCertStoreFolder(dir.resolve("es").toString());
		oConfig.addTSACertStoreFolder(dir.resolve("ts").toString());
		CAdESTSAConfiguration oTSA = new CAdESTSAConfiguration();
		oTSA.setTSAUrl(tsa.getUrl());
		// Time-stamp requests sent to the TSA use SHA-256 hashes.
		oTSA.setHashAlgorithmForTSToken(CAdESTSAConfiguration.HASH_ALGORITHM_SHA256);
		oConfig.addTSAConfiguration(oTSA);
		return oConfig;
	}

	/** Writes a new CRL of the root (thisUpdate now) into the signer and TSA folders. */
	private void publishCrl() throws Exception {
		// Each call issues a new CRL, so a later call gives a later issue time, and it lists every
		// certificate revoked so far.
		byte[] bCRL = pki.crl().getEncoded();
		Files.write(Files.createDirectories(dir.resolve("es")).resolve("root.crl"), bCRL);
		Files.write(Files.createDirectories(dir.resolve("ts")).resolve("root.crl"), bCRL);
	}

	private static SignerInfoVerifyResult verify(CAdESConfiguration oConfig, byte[] bSig, byte[] bContent)
		throws Exception {
		CAdESVerifier oVerifier = new CAdESVerifier();
		oVerifier.setConfiguration(oConfig);
		// Only the first signature's signer-info result is checked; each signature made here has a
		// single signer.
		return oVerifier.verify(bSig, bContent).getVerifyResult(0).getSignerInfoVerifyResult();
	}

	/** A CRL issued after the newest time stamp (grace period) lets the form verify without warning. */
	private void waitAndPublishCrl() throws Exception {
		// The pauses of more than a second on each side put the new CRL's issue time strictly
		// after the time stamp just made and before verification, even at whole-second resolution.
		Thread.sleep(1100);
		publishCrl();
		Thread.sleep(1100);
	}

	@Test
	void extendsBesToTAndAAndVerifiesEach() throws Exception {
		CAdESConfiguration oConfig = config();
		CAdESGenerator oGen = new CAdESGenerator();
		oGen.setConfiguration(oConfig);

		// generateEST adds a signature time stamp to the BES; status 0 means the step succeeded.
		GenerateResults oT = oGen.generateEST(bes(pki.signer, pki.signerKey), CONTENT);
		assertEquals(0, oT.getGenerateResult(0).getSignerInfoGenerateResult().getStatus());
		waitAndPublishCrl();
		SignerInfoVerifyResult oVT = verify(oConfig, oT.getEncodeData(), CONTENT);
		assertEquals(0, oVT.getStatus());
		assertEquals(CAdESSignerInfoInterface.FORM_ES_T, oVT.getCAdESForm());

		// generateESA extends the CAdES-T bytes rather than the original BES, so the check below
		// expects the A form.
		GenerateResults oA = oGen.generateESA(oT.getEncodeData(), CONTENT);
		assertEquals(0, oA.getGenerateResult(0).getSignerInfoGenerateResult().getStatus());
		waitAndPublishCrl();
		SignerInfoVerifyResult oVA = verify(oConfig, oA.getEncodeData(), CONTENT);
		assertEquals(0, oVA.getStatus());
		assertEquals(CAdESSignerInfoInterface.FORM_ES_A, oVA.getCAdESForm());
	}

	@Test
	void changedContentIsInvalid() throws Exception {
		// The BES is made over CONTENT but verified against other bytes, so the check of the
		// signed content fails.
		SignerInfoVerifyResult oResult = verify(config(), bes(pki.signer, pki.signerKey),
			"changed".getBytes(StandardCharsets.UTF_8));
		assertEquals(3, oResult.getStatus());
		// Exactly one reason code is expected, and any extra reason fails the test.
		assertArrayEquals(new int[] { 0x000a0001 }, oResult.getFailureReason());
	}

	@Test
	void revokedSignerIsReported() throws Exception {
		// A separate key and certificate issued by the root, so that revoking it leaves pki.signer
		// valid for the other tests.
		KeyPair oKey = TestPki.rsa(2048);
		X509Certificate oCert = TestPki.issue("CN=Revoked Signer,O=Test,C=JP", oKey, pki.root, pki.rootKey, false, null);
		// Revocation has to come before config, because config publishes the CRL that must list
		// this certificate.
		pki.revoke(oCert);
		SignerInfoVerifyResult oResult = verify(config(), bes(oCert, oKey), CONTENT);
		assertEquals(3, oResult.getStatus());
		assertArrayEquals(new int[] { 0x00060008 }, oResult.getFailureReason());
	}
}
