/*
 * Builds an enveloping XAdES-BES whose signature value the test computes with its own key, extends
 * it to T and then to A through a running TSA, and checks each form's verify status. The other
 * cases alter the signed content, revoke the signer or swap the KeyInfo certificate, and each
 * expects the matching failure reason. The PKI and TSA are shared by all tests. Each test writes
 * its trust anchor and CRL folders into its own temporary directory through config().
 */
package jp.co.lorlalin.security.xades;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.lorlalin.security.testutil.TestPki;
import jp.co.lorlalin.security.xades.config.XAdESConfiguration;
import jp.co.lorlalin.security.xades.config.XAdESTSAConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESEnvelopingContentsConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESSignConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESSignedPropertiesConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESSignedSignaturePropertiesConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESSigningCertificateConfiguration;
import jp.co.lorlalin.security.xades.config.sign.XAdESSigningTimeConfiguration;
import jp.co.lorlalin.security.xades.generate.XAdESGenerator;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResult;
import jp.co.lorlalin.security.xades.sign.ondemand.core.XAdESSignOnDemandSigner;
import jp.co.lorlalin.security.xades.validate.XAdESDocument;
import jp.co.lorlalin.security.xades.verify.XAdESVerifier;
import jp.co.lorlalin.stubs.tsa.TsaServer;
import jp.co.lorlalin.xml.security.sig.XMLSignature;

/**
 * XAdES-BES made by XAdESSignOnDemandSigner with the signature value computed here, extended to
 * XAdES-T and XAdES-A through the TSA stand-in, and verified by XAdESVerifier.
 */
class XAdESTest {

	/**
	 * Algorithm URIs for RSA with SHA-256, the SHA-256 digest and inclusive Canonical XML 1.0. The
	 * signature URI must match the SHA256withRSA engine used in bes().
	 */
	private static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
	private static final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";
	private static final String C14N = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

	private static TestPki pki;
	private static TsaServer tsa;

	/**
	 * A fresh directory for each test, so every config() call starts from empty folders.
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

	/** An enveloping XAdES-BES over a small document; the caller's key computes the value. */
	private static byte[] bes(X509Certificate oCert, KeyPair oKey) throws Exception {
		XAdESSignConfiguration oConfig = new XAdESSignConfiguration(RSA_SHA256, SHA256, C14N);
		oConfig.addEnvelopingContent(new XAdESEnvelopingContentsConfiguration(
			new ByteArrayInputStream("<order><item>pen</item></order>".getBytes(StandardCharsets.UTF_8)), "order", 0));
		XAdESSigningCertificateConfiguration oSC = new XAdESSigningCertificateConfiguration(SHA256);
		oSC.addCert(oCert);
		XAdESSignedSignaturePropertiesConfiguration oSSP = new XAdESSignedSignaturePropertiesConfiguration();
		oSSP.setSigningTime(new XAdESSigningTimeConfiguration());
		oSSP.setSigningCertificate(oSC);
		oConfig.setSignedProperties(new XAdESSignedPropertiesConfiguration(oSSP));

		// sign() returns the structure with an empty signature value. The value is the RSA
		// signature over the encoded SignedInfo, and it must be set as Base64 before the document
		// is serialized.
		XMLSignature oSig = XAdESSignOnDemandSigner.sign(oCert, oConfig);
		Signature oRSA = Signature.getInstance("SHA256withRSA");
		oRSA.initSign(oKey.getPrivate());
		oRSA.update(oSig.getSignedInfo().getEncoded());
		oSig.getSignatureValue().setBase64(oRSA.sign());

		ByteArrayOutputStream oOut = new ByteArrayOutputStream();
		// Serializes the whole owner document, so the returned bytes are what verify() and
		// extend() parse.
		TransformerFactory.newInstance().newTransformer().transform(
			new DOMSource(oSig.getElement().getOwnerDocument()), new StreamResult(oOut));
		return oOut.toByteArray();
	}

	/** Trust anchor, signer and TSA folders with the root and its current CRL, and the TSA. */
	private XAdESConfiguration config() throws Exception {
		Files.write(Files.createDirectories(dir.resolve("ta")).resolve("root.cer"), pki.root.getEncoded());
		// This call also creates the es and ts folders that the configuration points to.
		publishCrl();
		XAdESConfiguration oConfig = new XAdESConfiguration();
		oConfig.addTrustAnchorFolder(dir.resolve("ta").toString());
		oConfig.addESCertStoreFolder(dir.resolve("es").toString());
		oConfig.addTSACertStoreFolder(dir.resolve("ts").toString());
		XAdESTSAConfiguration oTSA = new XAdESTSAConfiguration();
		oTSA.setTSAUrl(tsa.getUrl());
		oTSA.setHashAlgorithmForTSToken(XAdESTSAConfiguration.HASH_ALGORITHM_SHA256);
		oConfig.addTSAConfiguration(oTSA);
		return oConfig;
	}

	/** Writes a new CRL of the root (thisUpdate now) into the signer and TSA folders. */
	private void publishCrl() throws Exception {
		byte[] bCRL = pki.crl().getEncoded();
		Files.write(Files.createDirectories(dir.resolve("es")).resolve("root.crl"), bCRL);
		Files.write(Files.createDirectories(dir.resolve("ts")).resolve("root.crl"), bCRL);
	}

	/** A CRL issued after the newest time stamp (grace period) lets the form verify without warning. */
	private void waitAndPublishCrl() throws Exception {
		// CRL times carry whole seconds, so waiting over a second puts thisUpdate after the newest
		// time stamp. The second wait keeps the verification that follows later than that
		// thisUpdate.
		Thread.sleep(1100);
		publishCrl();
		Thread.sleep(1100);
	}

	private static SignatureVerifyResult verify(XAdESConfiguration oConfig, byte[] bXml) throws Exception {
		XAdESVerifier oVerifier = new XAdESVerifier();
		oVerifier.setConfiguration(oConfig);
		oVerifier.setXMLDocument(bXml, null);
		// Takes the result of the first signature in the document; the documents here carry a
		// single signature, as the BES test checks.
		return oVerifier.verify().getVerifyResult(0).getSignatureVerifyResult();
	}

	private static byte[] extend(XAdESConfiguration oConfig, byte[] bXml, boolean fArchive) throws Exception {
		XAdESGenerator oGen = new XAdESGenerator();
		oGen.setConfiguration(oConfig);
		oGen.setXMLDocument(bXml, null);
		// fArchive picks generateESA over generateEST. The main test passes in the T output, so A
		// is built on T.
		return (fArchive ? oGen.generateESA() : oGen.generateEST()).getEncodeData();
	}

	@Test
	void besExtendsToTThenAAndEachVerifies() throws Exception {
		// config() runs first, so the folders and the first CRL exist before any verification.
		XAdESConfiguration oConfig = config();
		byte[] bBES = bes(pki.signer, pki.signerKey);
		assertEquals(1, new XAdESDocument(bBES).countXAdESSignature());
		SignatureVerifyResult oBES = verify(oConfig, bBES);
		assertEquals(SignatureVerifyResult.STATUS_SUCCESS, oBES.getStatus());
		assertEquals(SignatureVerifyResult.FORM_ES_BES, oBES.getXAdESForm());

		byte[] bT = extend(oConfig, bBES, false);
		// The SUCCESS expected below relies on a CRL issued after the new time stamp.
		waitAndPublishCrl();
		SignatureVerifyResult oT = verify(oConfig, bT);
		assertEquals(SignatureVerifyResult.STATUS_SUCCESS, oT.getStatus());
		assertEquals(SignatureVerifyResult.FORM_ES_T, oT.getXAdESForm());

		byte[] bA = extend(oConfig, bT, true);
		waitAndPublishCrl();
		SignatureVerifyResult oA = verify(oConfig, bA);
		assertEquals(SignatureVerifyResult.STATUS_SUCCESS, oA.getStatus());
		assertEquals(SignatureVerifyResult.FORM_ES_A, oA.getXAdESForm());
	}

	@Test
	void changedDocumentIsInvalid() throws Exception {
		byte[] bBES = bes(pki.signer, pki.signerKey);
		// Changes the signed content inside the enveloping Object; exactly one failure reason is
		// then expected.
		String sChanged = new String(bBES, StandardCharsets.UTF_8).replace(">pen<", ">ink<");
		SignatureVerifyResult oResult = verify(config(), sChanged.getBytes(StandardCharsets.UTF_8));
		assertEquals(SignatureVerifyResult.STATUS_FAILURE, oResult.getStatus());
		assertArrayEquals(new int[] { SignatureVerifyResult.REASON_SIGVAL_UMMATCH }, oResult.getFailureReason());
	}

	@Test
	void revokedSignerIsReported() throws Exception {
		KeyPair oKey = TestPki.rsa(2048);
		// A second end-entity certificate under the same root. It is revoked before config() runs,
		// so the CRL that config() writes already lists it.
		X509Certificate oCert = TestPki.issue("CN=Revoked Signer,O=Test,C=JP", oKey, pki.root, pki.rootKey, false, null);
		pki.revoke(oCert);
		SignatureVerifyResult oResult = verify(config(), bes(oCert, oKey));
		assertEquals(SignatureVerifyResult.STATUS_FAILURE, oResult.getStatus());
		assertArrayEquals(new int[] { SignatureVerifyResult.REASON_CERTPATH_ON_CRL }, oResult.getFailureReason());
	}

	@Test
	void keyInfoCertificateOtherThanSigningCertificateIsReported() throws Exception {
		String sBES = new String(bes(pki.signer, pki.signerKey), StandardCharsets.UTF_8);
		// Swaps the signer certificate's Base64 text in the serialized XML for the TSA
		// certificate. This works only while the serializer writes the certificate as one unbroken
		// string; otherwise nothing is replaced and the failure asserted below does not occur.
		String sOther = sBES.replace(Base64.getEncoder().encodeToString(pki.signer.getEncoded()),
			Base64.getEncoder().encodeToString(pki.tsa.getEncoded()));
		SignatureVerifyResult oResult = verify(config(), sOther.getBytes(StandardCharsets.UTF_8));
		assertEquals(SignatureVerifyResult.STATUS_FAILURE, oResult.getStatus());
		// Other reasons may come with this one, so the test checks only that this reason is
		// present.
		assertTrue(Arrays.stream(oResult.getFailureReason())
			.anyMatch(n -> n == SignatureVerifyResult.REASON_SIGCERT_NO_REFERENCE_OF_KEYINFO));
	}
}
