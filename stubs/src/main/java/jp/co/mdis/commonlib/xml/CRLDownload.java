/*
 * Stand-in for the outside class jp.co.mdis.commonlib.xml.CRLDownload (only the members the XAdES
 * code calls). getCRLs fetches the CRLs named in the CRL distribution points (http, https or file
 * URLs) of the given certificates, saves each one into the store directory and returns them. A
 * proxy, a connection timeout and a trust store for https can be set. The mode is passed on by the
 * callers and does not change what is fetched here.
 */
package jp.co.mdis.commonlib.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

public class CRLDownload {

	private File storeDirectory;
	private String keyStoreFile;
	private String keyStorePassword;
	private String proxyHost;
	private int proxyPort = -1;
	private int timeOut;

	public void setCRLStoreDirectory(String directory) throws CRLDownloadException {
		File dir = new File(directory);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new CRLDownloadException("not a directory: " + directory);
		}
		storeDirectory = dir;
	}

	public void setKeyStore(String fileName) throws CRLDownloadException {
		if (!new File(fileName).isFile()) {
			throw new CRLDownloadException("key store not found: " + fileName);
		}
		keyStoreFile = fileName;
	}

	public void setKeyStorePassword(String password) throws CRLDownloadException {
		keyStorePassword = password;
	}

	public void setProxyHost(String host) throws CRLDownloadException {
		proxyHost = host;
	}

	public void setProxyPort(int port) throws CRLDownloadException {
		proxyPort = port;
	}

	/** Connect and read timeout in milliseconds; 0 waits without limit. */
	public void setTimeOut(int millis) throws CRLDownloadException {
		timeOut = millis;
	}

	public List getCRLs(int mode, CertPath certPath) throws CRLDownloadException {
		return getCRLs(mode, (List<Certificate>) certPath.getCertificates());
	}

	public List getCRLs(int mode, List<Certificate> certs) throws CRLDownloadException {
		if (storeDirectory == null) {
			throw new CRLDownloadException("CRL store directory is not set");
		}
		Set<String> urls = new LinkedHashSet<String>();
		for (Certificate cert : certs) {
			urls.addAll(distributionPoints((X509Certificate) cert));
		}
		List<X509CRL> crls = new ArrayList<X509CRL>();
		for (String url : urls) {
			try {
				byte[] data = fetch(new URL(url));
				X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509")
						.generateCRL(new java.io.ByteArrayInputStream(data));
				String name = url.substring(url.lastIndexOf('/') + 1);
				Files.write(new File(storeDirectory, name.length() > 0 ? name : "crl.crl").toPath(), data);
				crls.add(crl);
			} catch (Exception e) {
				throw new CRLDownloadException("CRL download failed: " + url, e);
			}
		}
		return crls;
	}

	private static List<String> distributionPoints(X509Certificate cert) throws CRLDownloadException {
		List<String> urls = new ArrayList<String>();
		byte[] ext = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());
		if (ext == null) {
			return urls;
		}
		try {
			CRLDistPoint dps = CRLDistPoint.getInstance(JcaX509ExtensionUtils.parseExtensionValue(ext));
			for (DistributionPoint dp : dps.getDistributionPoints()) {
				DistributionPointName name = dp.getDistributionPoint();
				if (name == null || name.getType() != DistributionPointName.FULL_NAME) {
					continue;
				}
				for (GeneralName gn : GeneralNames.getInstance(name.getName()).getNames()) {
					if (gn.getTagNo() == GeneralName.uniformResourceIdentifier) {
						urls.add(gn.getName().toString());
					}
				}
			}
		} catch (Exception e) {
			throw new CRLDownloadException("bad CRL distribution points", e);
		}
		return urls;
	}

	private byte[] fetch(URL url) throws Exception {
		URLConnection conn = (proxyHost != null && url.getProtocol().startsWith("http"))
				? url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)))
				: url.openConnection();
		conn.setConnectTimeout(timeOut);
		conn.setReadTimeout(timeOut);
		if (conn instanceof HttpsURLConnection && keyStoreFile != null) {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			try (InputStream in = new FileInputStream(keyStoreFile)) {
				ks.load(in, keyStorePassword != null ? keyStorePassword.toCharArray() : null);
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, tmf.getTrustManagers(), null);
			((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
		}
		if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() != 200) {
			throw new CRLDownloadException("HTTP " + ((HttpURLConnection) conn).getResponseCode() + " from " + url);
		}
		try (InputStream in = conn.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
