/*
 * Exercises GeneralHttpTSRequester and PFUTSRequester against a loopback TSA that requires the
 * user and password given at start. Each call sends a freshly encoded time-stamp request for the
 * SHA-256 hash of a fixed string. The reply is decoded to check that it was granted and carries a
 * token. Beyond the plain cases, the tests cover login state across logout and destroy, Basic
 * authentication through an HTTP proxy, and a port with nothing listening.
 */
package jp.co.lorlalin.security.timestamp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import jp.co.lorlalin.security.testutil.TestPki;
import jp.co.lorlalin.security.timestamp.requester.GeneralHttpTSRequester;
import jp.co.lorlalin.security.timestamp.requester.GetTimeStampException;
import jp.co.lorlalin.security.timestamp.requester.LoginException;
import jp.co.lorlalin.security.timestamp.requester.PFUTSRequester;
import jp.co.lorlalin.stubs.tsa.TsaServer;
import jp.co.melco.tslib.MessageImprint;
import jp.co.melco.tslib.TimeStampReq;
import jp.co.melco.tslib.TimeStampResp;

/** The 001 requesters against the TSA stand-in on loopback. */
class TimeStampRequestersTest {

	/**
	 * One server for the whole class, started in start with the credentials user and secret and
	 * stopped in stop.
	 */
	private static TsaServer tsa;

	@BeforeAll
	static void start() throws Exception {
		tsa = new TestPki().startTsa("user", "secret");
	}

	@AfterAll
	static void stop() {
		tsa.stop();
	}

	private static byte[] request() throws Exception {
		TimeStampReq oReq = new TimeStampReq();
		oReq.setMessageImprint(new MessageImprint(MessageImprint.SHA256,
			MessageDigest.getInstance("SHA-256").digest("data".getBytes())));
		// Uses a fixed nonce and asks for the TSA certificate. The request is rebuilt and
		// re-encoded for every call.
		oReq.setNonce("12345");
		oReq.setCertReq(true);
		return oReq.encode();
	}

	private static void assertGranted(byte[] bResponse) throws Exception {
		TimeStampResp oResp = new TimeStampResp();
		oResp.decode(bResponse);
		// Status 0 in the response's status info means granted, and a granted reply must include
		// the token.
		assertEquals(0, oResp.getStatus().getStatus());
		assertNotNull(oResp.getTimeStampToken());
	}

	@Test
	void generalHttpRequesterWithBasicAuthentication() throws Exception {
		GeneralHttpTSRequester oRequester = new GeneralHttpTSRequester("test", tsa.getUrl());
		// Without credentials the TSA answers 401, which the requester reports as its own exception.
		assertThrows(GetTimeStampException.class, () -> oRequester.getTimeStampResponse(request()));
		oRequester.login("user", "secret");
		assertGranted(oRequester.getTimeStampResponse(request()));
	}

	@Test
	void pfuRequesterSession() throws Exception {
		PFUTSRequester oRequester = new PFUTSRequester(tsa.getUrl());
		// A wrong password fails at login itself with LoginException. The general requester
		// differs: missing credentials only show up when it makes a request.
		assertThrows(LoginException.class, () -> oRequester.login("user", "wrong"));
		oRequester.login("user", "secret");
		assertGranted(oRequester.getTimeStampResponse(request()));
		oRequester.sendReceipt();
		oRequester.logout();
		// After logout the session is gone, so a request fails until the next login.
		assertThrows(GetTimeStampException.class, () -> oRequester.getTimeStampResponse(request()));
		oRequester.login("user", "secret");
		assertGranted(oRequester.getTimeStampResponse(request()));
		oRequester.destroy();
		// destroy also ends the session. The calls after it show that logout and a new login are
		// still accepted on the same object.
		assertThrows(GetTimeStampException.class, () -> oRequester.getTimeStampResponse(request()));
		oRequester.logout();
		oRequester.login("user", "secret");
		oRequester.logout();
	}

	@Test
	void generalHttpRequesterThroughAuthenticatingProxy() throws Exception {
		// A loopback HTTP proxy that asks for Basic authentication and forwards to the TSA.
		HttpServer oProxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		oProxy.createContext("/", oExchange -> {
			// A request without the exact Basic Proxy-Authorization value gets 407 with a
			// challenge and no body (-1).
			if (!("Basic " + Base64.getEncoder().encodeToString("proxyuser:proxypass".getBytes()))
					.equals(oExchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
				oExchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
				oExchange.sendResponseHeaders(407, -1);
			} else {
				// The forwarded call goes straight to the TSA with NO_PROXY, whatever host the
				// client asked for. It copies the Content-Type and the client's Authorization
				// header, so the TSA's own Basic authentication still applies.
				HttpURLConnection oConn = (HttpURLConnection) new URL(tsa.getUrl()).openConnection(Proxy.NO_PROXY);
				oConn.setDoOutput(true);
				oConn.setRequestProperty("Content-Type", oExchange.getRequestHeaders().getFirst("Content-Type"));
				oConn.setRequestProperty("Authorization", oExchange.getRequestHeaders().getFirst("Authorization"));
				oConn.getOutputStream().write(oExchange.getRequestBody().readAllBytes());
				byte[] bReply = oConn.getInputStream().readAllBytes();
				oExchange.getResponseHeaders().add("Content-Type", oConn.getContentType());
				oExchange.sendResponseHeaders(oConn.getResponseCode(), bReply.length);
				oExchange.getResponseBody().write(bReply);
			}
			oExchange.close();
		});
		oProxy.start();
		// Loopback addresses bypass a proxy by default, so the requester names a host only the proxy serves.
		GeneralHttpTSRequester oRequester = new GeneralHttpTSRequester("test", "http://tsa.test/tsa");
		try {
			// The TSA credentials reach the TSA only because the proxy copies the Authorization
			// header when it forwards.
			oRequester.login("user", "secret");
			String sPort = Integer.toString(oProxy.getAddress().getPort());
			oRequester.setProxy("127.0.0.1", sPort, "proxyuser", "proxypass", null);
			assertGranted(oRequester.getTimeStampResponse(request()));
			// With the wrong proxy password the proxy keeps answering 407, and the requester
			// reports that as a communication failure.
			oRequester.setProxy("127.0.0.1", sPort, "proxyuser", "wrong", null);
			GetTimeStampException e =
				assertThrows(GetTimeStampException.class, () -> oRequester.getTimeStampResponse(request()));
			// The message is the requester name given at construction, a colon, then the
			// requester's fixed communication-error text.
			assertEquals("test:通信エラー", e.getMessage());
		} finally {
			oRequester.destroy();
			oProxy.stop(0);
		}
	}

	@Test
	void nothingListening() throws Exception {
		int nPort;
		// Binding port 0 and then closing the socket leaves a port with nothing listening, so the
		// connection is refused.
		try (ServerSocket oSocket = new ServerSocket(0)) {
			nPort = oSocket.getLocalPort();
		}
		GeneralHttpTSRequester oRequester = new GeneralHttpTSRequester("test", "http://127.0.0.1:" + nPort + "/tsa");
		assertThrows(GetTimeStampException.class, () -> oRequester.getTimeStampResponse(request()));
	}
}
