/*
 * X509Certificate element (a DER certificate in Base64) over SigBase64BinaryType.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.io.ByteArrayInputStream;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.JCAMapper;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.SigBase64BinaryType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLX509Certificate extends SigBase64BinaryType 
{
	public static final String tagname = "X509Certificate";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLX509Certificate(Document ownerDoc, Hashtable namespaceList, Certificate cert)
			throws XMLSecurityException, CertificateEncodingException {
		// A null certificate hands null to the base instead of failing in getEncoded. Otherwise
		// the certificate is stored as its DER encoding.
		super(ownerDoc, namespaceList, cert != null ? cert.getEncoded() : null);
	}

	/**
	 * Returns the DER encoding of the certificate.
	 */
	public byte[] getCertificateAsByteArray() {
		// These are the bytes that XAdESSignerCertificateVerifier hands to a CertificateFactory to
		// find the signer.
		return getBase64();
	}

	/**
	 * Decodes the certificate with the certificate factory that the mapper names for the raw
	 * X.509 certificate URI.
	 */
	public Certificate getCertificate(JCAMapper mapper) throws CertificateException, NoSuchProviderException {
		// The same URI selects both the factory type and the provider, so the mapper must know it.
		// Each call decodes anew; nothing is cached.
		String uri = "http://www.w3.org/2000/09/xmldsig#rawX509Certificate";
		CertificateFactory cf = CertificateFactory.getInstance(mapper.getAlgorithmName(uri), mapper.getProvider(uri));
		return cf.generateCertificate(new ByteArrayInputStream(getBase64()));
	}

	/**
	 * Wraps an X509Certificate element already present in a parsed document.
	 */
	public XMLX509Certificate(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
