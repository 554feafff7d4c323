/*
 * Fetches a time-stamp token for a SHA-256 hash from a TSA running on loopback through TSAClient,
 * then checks CAdESTimeStampTokenVerifier against that token. The token is fetched once and the
 * server is stopped before any verification. Every verify call then works on the same bytes,
 * changing only the hash, the trusted root or the CRLs.
 */
package jp.co.lorlalin.security.cades.timestamp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.MessageDigest;
import java.security.cert.X509Extension;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

import jp.co.lorlalin.security.cades.config.CAdESConfiguration;
import jp.co.lorlalin.security.cades.config.CAdESTSAConfiguration;
import jp.co.lorlalin.security.cades.result.TimeStampTokenVerifyResult;
import jp.co.lorlalin.security.testutil.TestPki;
import jp.co.lorlalin.stubs.tsa.TsaServer;

/** CAdES TSAClient and CAdESTimeStampTokenVerifier against the TSA stand-in on loopback. */
class TSAClientTest {

	/**
	 * The result code the verifier gives on failure. Success is 0 in these assertions.
	 */
	private static final int FAILURE = 0x20000000;

	private static CAdESTSAConfiguration config(String sUrl) throws Exception {
		CAdESTSAConfiguration oConfig = new CAdESTSAConfiguration();
		oConfig.setTSAUrl(sUrl);
		oConfig.setHashAlgorithmForTSToken(CAdESTSAConfiguration.HASH_ALGORITHM_SHA256);
		oConfig.setUseNonceInTSRequest(true);
		// A retry count of 0 makes a failing request fail at once rather than be repeated.
		oConfig.setRetryCount(0);
		return oConfig;
	}

	/**
	 * Trusts only the given PKI's root and verifies at the current time. CRL checking follows
	 * fCRL, with vCRLs as the CRLs to use.
	 */
	private static TimeStampTokenVerifyResult verify(byte[] bToken, byte[] bHash, TestPki oPki, boolean fCRL,
		List<X509Extension> vCRLs) throws Exception {
		CAdESConfiguration oConfig = new CAdESConfiguration();
		oConfig.setCRLVerify(fCRL);
		return CAdESTimeStampTokenVerifier.verify(bToken, bHash, List.of(oPki.root), Calendar.getInstance(), true,
			oConfig, vCRLs);
	}

	@Test
	void tokenForHashIsValidOnlyForThatHashAndTrustAnchor() throws Exception {
		TestPki oPki = new TestPki();
		TsaServer oTsa = oPki.startTsa(null, null);
		byte[] bHash = MessageDigest.getInstance("SHA-256").digest("data".getBytes());
		byte[] bToken;
		try {
			TSAClient oClient = new TSAClient();
			oClient.init(config(oTsa.getUrl()), bHash);
			bToken = oClient.getTimeStampToken();
		} finally {
			oTsa.stop();
		}
		assertEquals(0, verify(bToken, bHash, oPki, false, null).getResult());
		TimeStampTokenVerifyResult oOther = verify(bToken, MessageDigest.getInstance("SHA-256").digest("other".getBytes()),
			oPki, false, null);
		assertEquals(FAILURE, oOther.getResult());
		assertEquals(TimeStampTokenVerifyResult.REASON_UNMATCH_MESSAGEIMPRINT, oOther.getReason());
		// A fresh TestPki has its own root key. The token chains to the first root, so it finds no
		// trust anchor here and fails.
		assertEquals(FAILURE, verify(bToken, bHash, new TestPki(), false, null).getResult());
		// With CRL checking, the CRLs handed in decide: the TSA certificate unrevoked, then revoked.
		assertEquals(0, verify(bToken, bHash, oPki, true, List.of(oPki.crl())).getResult());
		// Every crl() call after this lists the TSA certificate's serial as revoked.
		oPki.revoke(oPki.tsa);
		assertEquals(FAILURE, verify(bToken, bHash, oPki, true, List.of(oPki.crl())).getResult());
	}
}
