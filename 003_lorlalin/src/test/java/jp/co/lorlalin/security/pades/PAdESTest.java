/*
 * Runs PAdES signing, verification, LTV extension and document time-stamping on a one-page PDF
 * that PDFBox builds in memory. One TestPki and one loopback TSA are shared by all tests. The
 * trust anchor, signer and TSA certificate folders live in a static temporary directory. The same
 * root CRL is copied into the signer and TSA folders and is replaced before each verification, so
 * its thisUpdate follows the newest time stamp. Each step's output feeds the next (sign, then
 * generateLTV, then attachDTS), and the structure helpers are checked against every stage.
 */
package jp.co.lorlalin.security.pades;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.config.PAdESSignConfiguration;
import jp.co.lorlalin.security.pades.config.PAdESSignEnhancedConfiguration;
import jp.co.lorlalin.security.pades.config.PAdESTSAConfiguration;
import jp.co.lorlalin.security.pades.generate.PAdESGenerator;
import jp.co.lorlalin.security.pades.result.PAdESGenerateResult;
import jp.co.lorlalin.security.pades.result.PAdESSignResult;
import jp.co.lorlalin.security.pades.result.PAdESVerifyResult;
import jp.co.lorlalin.security.pades.sign.PAdESSigner;
import jp.co.lorlalin.security.pades.structure.PAdESStructure;
import jp.co.lorlalin.security.pades.verify.PAdESVerifier;
import jp.co.lorlalin.security.testutil.TestPki;
import jp.co.lorlalin.stubs.tsa.TsaServer;

/**
 * PAdES on a one-page PDF made by PDFBox: signEnhanced with and without a signature time stamp
 * (TSA stand-in), verification, LTV (DSS/VRI and a document time stamp), a document time stamp
 * alone, and the structure analysis.
 */
class PAdESTest {

	/**
	 * Shared by every test. Both are created in start, before the folders and the CRL that depend
	 * on them.
	 */
	private static TestPki pki;
	private static TsaServer tsa;

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		pki = new TestPki();
		tsa = pki.startTsa(null, null);
		// The trust anchor folder holds only the root certificate.
		Files.write(Files.createDirectories(dir.resolve("ta")).resolve("root.cer"), pki.root.getEncoded());
		publishCrl();
	}

	@AfterAll
	static void stop() {
		// Stops the TSA started once in start.
		tsa.stop();
	}

	/** Writes a new CRL of the root (thisUpdate now) into the signer and TSA folders. */
	private static void publishCrl() throws Exception {
		byte[] bCRL = pki.crl().getEncoded();
		Files.write(Files.createDirectories(dir.resolve("es")).resolve("root.crl"), bCRL);
		Files.write(Files.createDirectories(dir.resolve("ts")).resolve("root.crl"), bCRL);
	}

	/**
	 * Builds a full configuration that reads the three folders and uses the shared TSA. fSTS only
	 * switches the signature time stamp during signing, so verification and generation pass false.
	 */
	private static PAdESConfiguration config(boolean fSTS) throws Exception {
		PAdESConfiguration oConfig = new PAdESConfiguration();
		oConfig.addTrustAnchorFolder(dir.resolve("ta").toString());
		oConfig.addESCertStoreFolder(dir.resolve("es").toString());
		oConfig.addTSACertStoreFolder(dir.resolve("ts").toString());
		PAdESSignEnhancedConfiguration oSign = new PAdESSignEnhancedConfiguration();
		oSign.setPrivateKey(pki.signerKey.getPrivate());
		oSign.setSignerCertificate(pki.signer);
		oSign.setSignatureAlgorithm(PAdESSignConfiguration.SIG_ALGORITHM_SHA256WITHRSA);
		oSign.setSigningCertificateHashAlgorithm(PAdESSignConfiguration.HASH_ALGORITHM_SHA256);
		oSign.setAddingSTS(fSTS);
		oConfig.setSignConfiguration(oSign);
		PAdESTSAConfiguration oTSA = new PAdESTSAConfiguration();
		oTSA.setTSAUrl(tsa.getUrl());
		oTSA.setHashAlgorithmForTSToken(PAdESSignConfiguration.HASH_ALGORITHM_SHA256);
		oConfig.addTSAConfiguration(oTSA);
		// extend every valid signature now, without waiting for the grace period
		oConfig.setExtensionStartDayOffset(0);
		oConfig.setExtensionEndDayOffset(0);
		return oConfig;
	}

	/** @param fCompress object and xref streams (PDFBox's default), else an xref table */
	private static byte[] onePagePdf(boolean fCompress) throws Exception {
		try (PDDocument oDoc = new PDDocument()) {
			oDoc.addPage(new PDPage());
			ByteArrayOutputStream oOut = new ByteArrayOutputStream();
			oDoc.save(oOut, fCompress ? CompressParameters.DEFAULT_COMPRESSION : CompressParameters.NO_COMPRESSION);
			// These bytes are a complete unsigned PDF, which getPreviousVersion later gets back
			// from the first signed revision.
			return oOut.toByteArray();
		}
	}

	private static byte[] sign(byte[] bPDF, boolean fSTS) throws Exception {
		PAdESSigner oSigner = new PAdESSigner();
		oSigner.setConfiguration(config(fSTS));
		PAdESSignResult oResult = oSigner.signEnhanced(bPDF);
		// Status 0 is success. Any other status stops the test here instead of passing on bytes
		// that would fail later.
		assertEquals(0, oResult.getStatus());
		return oResult.getEncodedData();
	}

	private static PAdESVerifyResult verify(byte[] bPDF) throws Exception {
		PAdESVerifier oVerifier = new PAdESVerifier();
		oVerifier.setConfiguration(config(false));
		return oVerifier.verify(bPDF);
	}

	/** Sleeps past the newest time stamp and publishes a CRL issued after it (grace period). */
	private static void waitAndPublishCrl() throws Exception {
		// CRL times have one-second resolution, so the first sleep puts the new thisUpdate
		// strictly after the newest time stamp. The second sleep lets another full second pass
		// before the caller goes on.
		Thread.sleep(1100);
		publishCrl();
		Thread.sleep(1100);
	}

	@Test
	void signsWithAndWithoutSignatureTimeStampAndVerifies() throws Exception {
		byte[] bPDF = onePagePdf(true);
		// The same unsigned PDF is signed twice, first without and then with a signature time
		// stamp.
		for (boolean fSTS : new boolean[] {false, true}) {
			byte[] bSigned = sign(bPDF, fSTS);
			try (PDDocument oDoc = Loader.loadPDF(bSigned)) {
				PDSignature oSig = oDoc.getSignatureDictionaries().get(0);
				int[] nRange = oSig.getByteRange();
				// ByteRange is [offset1, length1, offset2, length2] with offset1 = 0, so the
				// unsigned gap runs from length1 to offset2. For example, [0, 1000, 19000, 500]
				// leaves bytes 1000 to 18999 unsigned and requires a 19500-byte file.
				String sContents = new String(bSigned, nRange[1], nRange[2] - nRange[1], "ISO-8859-1");
				assertEquals(0, nRange[0]);
				assertEquals(bSigned.length, nRange[2] + nRange[3]);
				assertTrue(sContents.matches("<[0-9A-F]+>"), "the gap is exactly the /Contents string");
				assertEquals("ETSI.CAdES.detached", oSig.getSubFilter());
			}
			waitAndPublishCrl();
			PAdESVerifyResult oResult = verify(bSigned);
			assertEquals(PAdESVerifyResult.RESULT_SUCCESS, oResult.getAllVerifyResult());
			// The form reported for the single CAdES signature is 2 with the signature time stamp
			// and 0 without it.
			assertEquals(fSTS ? 2 : 0, oResult.getPAdESCAdESVerifyResults().get(0).getPAdESForm());

			byte[] bChanged = bSigned.clone();
			// The signed output begins with the original PDF bytes, as getPreviousVersion confirms
			// later. The middle byte of the original therefore lies inside the signed range, so
			// flipping one bit must break verification.
			bChanged[bPDF.length / 2] ^= 1;
			assertEquals(PAdESVerifyResult.RESULT_FAILURE, verify(bChanged).getAllVerifyResult());
		}
	}

	@Test
	void addsLtvAndDocumentTimeStampAndAnalyzesStructure() throws Exception {
		// This test signs the PDF saved with an xref table, while the other test signs the
		// compressed form.
		byte[] bPDF = onePagePdf(false);
		byte[] bSigned = sign(bPDF, true);
		waitAndPublishCrl();
		PAdESGenerator oGenerator = new PAdESGenerator();
		oGenerator.setConfiguration(config(false));
		// generateLTV returns a new revision of the signed PDF. That revision must verify as LTV
		// with exactly one document time stamp.
		PAdESGenerateResult oLTV = oGenerator.generateLTV(bSigned);
		assertEquals(0, oLTV.getStatus());
		byte[] bLTV = oLTV.getEncodedData();
		waitAndPublishCrl();
		PAdESVerifyResult oResult = verify(bLTV);
		assertEquals(PAdESVerifyResult.RESULT_SUCCESS, oResult.getAllVerifyResult());
		assertTrue(oResult.isLTV());
		assertEquals(1, oResult.getPAdESDTSVerifyResults().size());

		// attachDTS adds a further document time stamp on top of the LTV revision.
		PAdESGenerateResult oDTS = oGenerator.attachDTS(bLTV);
		assertEquals(0, oDTS.getStatus());
		byte[] bDTS = oDTS.getEncodedData();
		waitAndPublishCrl();
		assertEquals(PAdESVerifyResult.RESULT_SUCCESS, verify(bDTS).getAllVerifyResult());

		int[] nAll = {PAdESStructure.KIND_CADES, PAdESStructure.KIND_DTS};
		assertEquals(1, PAdESStructure.countSignatures(bSigned, nAll));
		// After the LTV step and attachDTS there are two document time stamps plus the one CAdES
		// signature, so 1 + 2 = 3. Counting only CAdES still gives 1.
		assertEquals(3, PAdESStructure.countSignatures(bDTS, nAll));
		assertEquals(1, PAdESStructure.countSignatures(bDTS, new int[] {PAdESStructure.KIND_CADES}));
		// getPreviousVersion returns the bytes before the last revision. bDTS gives bLTV, bSigned
		// gives the unsigned bPDF, and an unsigned PDF has no earlier revision, so the result is
		// null.
		assertArrayEquals(bLTV, PAdESStructure.getPreviousVersion(bDTS));
		assertArrayEquals(bPDF, PAdESStructure.getPreviousVersion(bSigned));
		assertNull(PAdESStructure.getPreviousVersion(bPDF));
	}
}
