package jp.co.lorlalin.security.timestamp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.security.MessageDigest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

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
		oReq.setNonce("12345");
		oReq.setCertReq(true);
		return oReq.encode();
	}

	private static void assertGranted(byte[] bResponse) throws Exception {
		TimeStampResp oResp = new TimeStampResp();
		oResp.decode(bResponse);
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
		assertThrows(LoginException.class, () -> oRequester.login("user", "wrong"));
		oRequester.login("user", "secret");
		assertGranted(oRequester.getTimeStampResponse(request()));
		oRequester.sendReceipt();
		oRequester.logout();
		assertThrows(GetTimeStampException.class, () -> oRequester.getTimeStampResponse(request()));
		oRequester.destroy();
	}

	@Test
	void nothingListening() throws Exception {
		int nPort;
		try (ServerSocket oSocket = new ServerSocket(0)) {
			nPort = oSocket.getLocalPort();
		}
		GeneralHttpTSRequester oRequester = new GeneralHttpTSRequester("test", "http://127.0.0.1:" + nPort + "/tsa");
		assertThrows(GetTimeStampException.class, () -> oRequester.getTimeStampResponse(request()));
	}
}
