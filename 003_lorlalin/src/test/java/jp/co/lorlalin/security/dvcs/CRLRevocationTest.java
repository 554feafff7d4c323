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
import jp.co.lorlalin.security.dvcs.revocation.RevocationResult;
import jp.co.lorlalin.security.testutil.TestPki;

/**
 * CRLManager revocation answers from a CRL folder, and CRLDownloader fetching a CRL from a loopback
 * HTTP distribution point into a folder.
 */
class CRLRevocationTest {

	@TempDir
	Path dir;

	private static Vector<String> folder(Path oPath) throws Exception {
		return new Vector<String>(java.util.List.of(Files.createDirectories(oPath).toString()));
	}

	private static int status(CRLManager oManager, java.security.cert.X509Certificate oCert) throws Exception {
		return oManager.revocationCheck(oCert, CRLManager.NUM_REGISTRATION, null, null, null,
			CRLManager.REVOCATION_CHECK_MODE_GENERAL, false).getStatus();
	}

	@Test
	void crlManagerAnswersGoodRevokedAndUnknown() throws Exception {
		TestPki oPki = new TestPki();
		oPki.revoke(oPki.signer);
		Files.write(Files.createDirectories(dir.resolve("crl")).resolve("root.crl"), oPki.crl().getEncoded());

		CRLManager oManager = new CRLManager(folder(dir.resolve("crl")), folder(dir.resolve("ta")));
		assertEquals(RevocationResult.STATUS_SUCCESS, status(oManager, oPki.tsa));
		assertEquals(RevocationResult.STATUS_REVOKED, status(oManager, oPki.signer));

		CRLManager oEmpty = new CRLManager(folder(dir.resolve("empty")), folder(dir.resolve("ta")));
		assertEquals(RevocationResult.STATUS_UNKNOWN, status(oEmpty, oPki.signer));
	}

	@Test
	void crlDownloaderFetchesIntoFolder() throws Exception {
		byte[] bCRL = new TestPki().crl().getEncoded();
		HttpServer oServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		oServer.createContext("/root.crl", oEx -> {
			oEx.sendResponseHeaders(200, bCRL.length);
			oEx.getResponseBody().write(bCRL);
			oEx.close();
		});
		oServer.start();
		try {
			String sBase = "http://127.0.0.1:" + oServer.getAddress().getPort();
			CRLDownloader oDownloader = new CRLDownloader();
			oDownloader.setCRLStoreDirectory(folder(dir.resolve("dl")).get(0));
			oDownloader.getCRL(sBase + "/root.crl");
			File[] oFiles = dir.resolve("dl").toFile().listFiles();
			assertEquals(1, oFiles.length);
			assertArrayEquals(bCRL, Files.readAllBytes(oFiles[0].toPath()));

			assertThrows(CRLDownloadException.class, () -> oDownloader.getCRL(sBase + "/missing.crl"));
		} finally {
			oServer.stop(0);
		}
	}
}
