/*
 * Stand-in for the outside session time-stamp client com.fujitsu.pfu.tslib.TSHttp: only the members
 * the project calls. It talks to the session endpoints of the TSA stand-in
 * (jp.co.lorlalin.stubs.tsa.TsaServer): login, request, confirm and logout below the TSA URL.
 */
package com.fujitsu.pfu.tslib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** HTTP client of a session-based TSA: login, time-stamp requests, receipt, logout. */
public class TSHttp {

	private final String m_sUrl;
	private Proxy m_oProxy = Proxy.NO_PROXY;
	private String m_sProxyAuth = null;
	private int m_nConnectTimeout = 0;
	private int m_nSoTimeout = 0;
	private String m_sSession = null;

	/** @param sUrl URL of the TSA; the session endpoints lie below it */
	public TSHttp(String sUrl) {
		m_sUrl = sUrl;
	}

	public void setproxy(String sHost, int nPort) {
		m_oProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(sHost, nPort));
		m_sProxyAuth = null;
	}

	public void setproxy(String sHost, int nPort, String sUser, String sPassword) {
		setproxy(sHost, nPort);
		m_sProxyAuth = "Basic " + Base64.getEncoder().encodeToString(
			(sUser + ":" + sPassword).getBytes(StandardCharsets.UTF_8));
	}

	public void setConnectTimeout(int nMillis) {
		m_nConnectTimeout = nMillis;
	}

	public void setSoTimeout(int nMillis) {
		m_nSoTimeout = nMillis;
	}

	/** Opens a session. */
	public void login(String sUser, String sPassword) throws IOException {
		if (sUser == null || sPassword == null || sUser.isEmpty()) {
			throw new IOException("user or password is invalid");
		}
		String sForm = "user=" + URLEncoder.encode(sUser, StandardCharsets.UTF_8) + "&password="
			+ URLEncoder.encode(sPassword, StandardCharsets.UTF_8);
		m_sSession = new String(post("login", "application/x-www-form-urlencoded",
			sForm.getBytes(StandardCharsets.UTF_8), null), StandardCharsets.US_ASCII).trim();
	}

	/** @return the DER TimeStampResp for a DER TimeStampReq */
	public byte[] ts_request(byte[] bRequest) throws IOException {
		return post("request", "application/timestamp-query", bRequest, "application/timestamp-reply");
	}

	/**
	 * Sends the receipt of the last time stamp.
	 * @param nCount out: element 0 receives the count the TSA reports
	 */
	public void confirm(int[] nCount) throws IOException {
		String sCount = new String(post("confirm", "text/plain", new byte[0], null), StandardCharsets.US_ASCII);
		try {
			nCount[0] = Integer.parseInt(sCount.trim());
		} catch (NumberFormatException e) {
			throw new IOException("invalid receipt reply: " + sCount, e);
		}
	}

	/** Closes the session. */
	public void logout() throws IOException {
		post("logout", "text/plain", new byte[0], null);
		m_sSession = null;
	}

	private byte[] post(String sEndpoint, String sType, byte[] bBody, String sReplyType) throws IOException {
		if (!"login".equals(sEndpoint) && m_sSession == null) {
			throw new IOException("not logged in");
		}
		HttpURLConnection oConn = (HttpURLConnection) new URL(m_sUrl.replaceAll("/+$", "") + "/" + sEndpoint)
			.openConnection(m_oProxy);
		try {
			oConn.setConnectTimeout(m_nConnectTimeout);
			oConn.setReadTimeout(m_nSoTimeout);
			oConn.setRequestMethod("POST");
			oConn.setDoOutput(true);
			oConn.setRequestProperty("Content-Type", sType);
			if (m_sSession != null) {
				oConn.setRequestProperty("X-TS-Session", m_sSession);
			}
			if (m_sProxyAuth != null) {
				oConn.setRequestProperty("Proxy-Authorization", m_sProxyAuth);
			}
			try (OutputStream oOut = oConn.getOutputStream()) {
				oOut.write(bBody);
			}
			if (oConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(sEndpoint + " failed: HTTP " + oConn.getResponseCode());
			}
			if (sReplyType != null && !sReplyType.equalsIgnoreCase(oConn.getContentType())) {
				throw new IOException("unexpected content type: " + oConn.getContentType());
			}
			try (InputStream oIn = oConn.getInputStream()) {
				return oIn.readAllBytes();
			}
		} finally {
			oConn.disconnect();
		}
	}
}
