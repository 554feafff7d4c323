package jp.co.lorlalin.security.dvcs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import jp.co.lorlalin.security.dvcs.revocation.CRLDownloadException;
import jp.co.lorlalin.security.dvcs.revocation.CRLDownloader;
import jp.co.lorlalin.security.dvcs.revocation.CRLManager;
import jp.co.lorlalin.security.dvcs.revocation.CertDownloader;
import jp.co.lorlalin.security.dvcs.revocation.RevocationResult;
import jp.co.lorlalin.security.testutil.TestPki;

/**
 * CRLManager revocation answers from a CRL folder, and CRLDownloader and CertDownloader fetching a CRL
 * and a certificate from a loopback HTTP server into a folder.
 */
class CRLRevocationTest {

	@TempDir
	Path dir;

	/**
	 * Creates the folder if needed and wraps its path in a one-element Vector. CRLManager takes
	 * the Vector, and the downloaders read element 0.
	 */
	private static Vector<String> folder(Path oPath) throws Exception {
		return new Vector<String>(java.util.List.of(Files.createDirectories(oPath).toString()));
	}

	/**
	 * Checks in the general mode with NUM_REGISTRATION and returns only the status code of the
	 * RevocationResult.
	 */
	private static int status(CRLManager oManager, java.security.cert.X509Certificate oCert) throws Exception {
		return oManager.revocationCheck(oCert, CRLManager.NUM_REGISTRATION, null, null, null,
			CRLManager.REVOCATION_CHECK_MODE_GENERAL, false).getStatus();
	}

	@Test
	void crlManagerAnswersGoodRevokedAndUnknown() throws Exception {
		TestPki oPki = new TestPki();
		oPki.revoke(oPki.signer);
		// The CRL is written after the signer is revoked, so it lists the signer's serial but not
		// the TSA's.
		Files.write(Files.createDirectories(dir.resolve("crl")).resolve("root.crl"), oPki.crl().getEncoded());

		CRLManager oManager = new CRLManager(folder(dir.resolve("crl")), folder(dir.resolve("ta")));
		assertEquals(RevocationResult.STATUS_SUCCESS, status(oManager, oPki.tsa));
		assertEquals(RevocationResult.STATUS_REVOKED, status(oManager, oPki.signer));

		// A CRL folder that holds no CRL makes the status unknown rather than good.
		CRLManager oEmpty = new CRLManager(folder(dir.resolve("empty")), folder(dir.resolve("ta")));
		assertEquals(RevocationResult.STATUS_UNKNOWN, status(oEmpty, oPki.signer));
	}

	/** Serves the bytes at the path on a loopback HTTP server. */
	private static HttpServer serve(String sPath, byte[] bData) throws Exception {
		HttpServer oServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// HttpServer matches contexts by path prefix and answers 404 to any request no context
		// takes. The missing-file check in the download test relies on this.
		oServer.createContext(sPath, oEx -> {
			oEx.sendResponseHeaders(200, bData.length);
			oEx.getResponseBody().write(bData);
			oEx.close();
		});
		oServer.start();
		return oServer;
	}

	/** @return the only file's bytes in the folder */
	private static byte[] onlyFile(Path oFolder) throws Exception {
		File[] oFiles = oFolder.toFile().listFiles();
		// Exactly one file must exist, so a downloader that wrote no file or extra files fails
		// here.
		assertEquals(1, oFiles.length);
		return Files.readAllBytes(oFiles[0].toPath());
	}

	@Test
	void downloadersFetchCrlAndCertificateIntoFolder() throws Exception {
		TestPki oPki = new TestPki();
		byte[] bCRL = oPki.crl().getEncoded();
		HttpServer oServer = serve("/root.crl", bCRL);
		HttpServer oCertServer = serve("/root.cer", oPki.root.getEncoded());
		try {
			String sBase = "http://127.0.0.1:" + oServer.getAddress().getPort();
			CRLDownloader oDownloader = new CRLDownloader();
			oDownloader.setCRLStoreDirectory(folder(dir.resolve("dl")).get(0));
			oDownloader.getCRL(sBase + "/root.crl");
			assertArrayEquals(bCRL, onlyFile(dir.resolve("dl")));
			// /missing.crl does not start with /root.crl, so the server answers 404 and the
			// downloader must throw.
			assertThrows(CRLDownloadException.class, () -> oDownloader.getCRL(sBase + "/missing.crl"));

			CertDownloader oCertDownloader = new CertDownloader();
			oCertDownloader.setStoreDirectory(folder(dir.resolve("certs")).get(0));
			oCertDownloader.getCert("http://127.0.0.1:" + oCertServer.getAddress().getPort() + "/root.cer");
			assertArrayEquals(oPki.root.getEncoded(), onlyFile(dir.resolve("certs")));
		} finally {
			// Both servers stop with no delay, whether or not an assertion failed.
			oServer.stop(0);
			oCertServer.stop(0);
		}
	}
}
