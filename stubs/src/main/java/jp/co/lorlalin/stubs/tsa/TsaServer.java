/*
 * Stand-in for a time-stamp authority (TSA) server: RFC 3161 over HTTP POST
 * (application/timestamp-query in, application/timestamp-reply out), signed with the key and
 * certificate of a PKCS#12 key store, plus the session endpoints used by com.fujitsu.pfu.tslib.TSHttp:
 * POST .../login (form user, password; replies a session id), .../request (time-stamp query with
 * header X-TS-Session), .../confirm and .../logout. Time stamping is done by BouncyCastle.
 */
package jp.co.lorlalin.stubs.tsa;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** A small TSA over HTTP. */
public final class TsaServer {

	/** Policy of the tokens when the request names none. */
	public static final String POLICY = "1.3.6.1.4.1.0.1";

	private final HttpServer m_oServer;
	private final TimeStampResponseGenerator m_oGenerator;
	private final String m_sUser;
	private final String m_sPassword;
	private final AtomicLong m_oSerial = new AtomicLong(System.currentTimeMillis());
	/** Session id to the number of time stamps issued in it. */
	private final Map<String, Integer> m_oSessions = new ConcurrentHashMap<String, Integer>();

	/**
	 * Starts the server.
	 * @param oKeyStore key store holding the TSA key entry (certificate with critical timeStamping EKU)
	 * @param cPassword key store and key password
	 * @param sHost address to listen on, e.g. 127.0.0.1
	 * @param nPort port, 0 for a free one
	 * @param sUser user for Basic authentication and session login; null: no authentication
	 * @param sPassword password of the user
	 */
	public TsaServer(KeyStore oKeyStore, char[] cPassword, String sHost, int nPort, String sUser, String sPassword)
		throws Exception {
		String sAlias = null;
		for (String s : java.util.Collections.list(oKeyStore.aliases())) {
			if (oKeyStore.isKeyEntry(s)) {
				sAlias = s;
				break;
			}
		}
		if (sAlias == null) {
			throw new IllegalArgumentException("no key entry in the key store");
		}
		Certificate[] oChain = oKeyStore.getCertificateChain(sAlias);
		TimeStampTokenGenerator oTokenGen = new TimeStampTokenGenerator(
			new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
				(PrivateKey) oKeyStore.getKey(sAlias, cPassword), (X509Certificate) oChain[0]),
			new JcaDigestCalculatorProviderBuilder().build().get(
				new org.bouncycastle.asn1.x509.AlgorithmIdentifier(org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1)),
			new ASN1ObjectIdentifier(POLICY));
		oTokenGen.addCertificates(new JcaCertStore(Arrays.asList(oChain)));
		m_oGenerator = new TimeStampResponseGenerator(oTokenGen,
			new java.util.HashSet<ASN1ObjectIdentifier>(Arrays.asList(TSPAlgorithms.SHA1, TSPAlgorithms.SHA256,
				TSPAlgorithms.SHA384, TSPAlgorithms.SHA512)));
		m_sUser = sUser;
		m_sPassword = sPassword;
		m_oServer = HttpServer.create(new InetSocketAddress(sHost, nPort), 0);
		m_oServer.createContext("/", this::handle);
		m_oServer.start();
	}

	/** @return the URL of the RFC 3161 endpoint, e.g. http://127.0.0.1:8318/tsa */
	public String getUrl() {
		return "http://" + m_oServer.getAddress().getHostString() + ":" + m_oServer.getAddress().getPort() + "/tsa";
	}

	public void stop() {
		m_oServer.stop(0);
	}

	private void handle(HttpExchange oEx) throws IOException {
		try {
			byte[] bBody = oEx.getRequestBody().readAllBytes();
			String sPath = oEx.getRequestURI().getPath();
			String sSession = oEx.getRequestHeaders().getFirst("X-TS-Session");
			if (!"POST".equals(oEx.getRequestMethod())) {
				reply(oEx, 405, "text/plain", new byte[0]);
			} else if (sPath.endsWith("/login")) {
				Map<String, String> oForm = form(new String(bBody, StandardCharsets.UTF_8));
				if (m_sUser != null && !(m_sUser.equals(oForm.get("user")) && m_sPassword.equals(oForm.get("password")))) {
					reply(oEx, 401, "text/plain", new byte[0]);
				} else {
					String sId = UUID.randomUUID().toString();
					m_oSessions.put(sId, 0);
					reply(oEx, 200, "text/plain", sId.getBytes(StandardCharsets.US_ASCII));
				}
			} else if (sPath.endsWith("/request") || sPath.endsWith("/confirm") || sPath.endsWith("/logout")) {
				if (sSession == null || !m_oSessions.containsKey(sSession)) {
					reply(oEx, 403, "text/plain", new byte[0]);
				} else if (sPath.endsWith("/request")) {
					m_oSessions.merge(sSession, 1, Integer::sum);
					reply(oEx, 200, "application/timestamp-reply", timeStamp(bBody));
				} else if (sPath.endsWith("/confirm")) {
					reply(oEx, 200, "text/plain", m_oSessions.get(sSession).toString().getBytes(StandardCharsets.US_ASCII));
				} else {
					m_oSessions.remove(sSession);
					reply(oEx, 200, "text/plain", new byte[0]);
				}
			} else if (m_sUser != null && !basic().equals(oEx.getRequestHeaders().getFirst("Authorization"))) {
				oEx.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"tsa\"");
				reply(oEx, 401, "text/plain", new byte[0]);
			} else if (!"application/timestamp-query".equalsIgnoreCase(oEx.getRequestHeaders().getFirst("Content-Type"))) {
				reply(oEx, 415, "text/plain", new byte[0]);
			} else {
				reply(oEx, 200, "application/timestamp-reply", timeStamp(bBody));
			}
		} catch (Exception e) {
			reply(oEx, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			oEx.close();
		}
	}

	/** @return the DER TimeStampResp for a DER TimeStampReq (a rejection when it can't be parsed) */
	private byte[] timeStamp(byte[] bRequest) throws Exception {
		TimeStampRequest oReq;
		try {
			oReq = new TimeStampRequest(bRequest);
		} catch (IOException | RuntimeException e) {
			return m_oGenerator.generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.badDataFormat,
				"request cannot be parsed").getEncoded();
		}
		return m_oGenerator.generate(oReq, BigInteger.valueOf(m_oSerial.incrementAndGet()), new Date()).getEncoded();
	}

	private String basic() {
		return "Basic " + Base64.getEncoder().encodeToString((m_sUser + ":" + m_sPassword).getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> form(String sBody) {
		Map<String, String> oForm = new java.util.HashMap<String, String>();
		for (String sPair : sBody.split("&")) {
			int i = sPair.indexOf('=');
			if (i > 0) {
				oForm.put(URLDecoder.decode(sPair.substring(0, i), StandardCharsets.UTF_8),
					URLDecoder.decode(sPair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return oForm;
	}

	private static void reply(HttpExchange oEx, int nStatus, String sType, byte[] bBody) throws IOException {
		oEx.getResponseHeaders().set("Content-Type", sType);
		oEx.sendResponseHeaders(nStatus, bBody.length == 0 ? -1 : bBody.length);
		try (OutputStream oOut = oEx.getResponseBody()) {
			oOut.write(bBody);
		}
	}

	/**
	 * Starts the TSA on 127.0.0.1.
	 * Arguments: PKCS#12 key store, its password, port (0: free), and optionally user and password.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 3 && args.length != 5) {
			System.err.println("usage: TsaServer <keystore.p12> <password> <port> [<user> <password>]");
			System.exit(2);
		}
		KeyStore oKeyStore = KeyStore.getInstance("PKCS12");
		try (InputStream oIn = new FileInputStream(args[0])) {
			oKeyStore.load(oIn, args[1].toCharArray());
		}
		TsaServer oServer = new TsaServer(oKeyStore, args[1].toCharArray(), "127.0.0.1", Integer.parseInt(args[2]),
			args.length == 5 ? args[3] : null, args.length == 5 ? args[4] : null);
		System.out.println("TSA listening at " + oServer.getUrl());
	}
}
