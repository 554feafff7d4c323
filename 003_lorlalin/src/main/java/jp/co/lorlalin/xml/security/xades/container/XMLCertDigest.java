/*
 * Represents the XAdES CertDigest element, which pairs a digest algorithm with a digest value, on
 * top of DigestAlgAndValueType. Two constructor forms take ready-made XMLDigestMethod and
 * XMLDigestValue children. Two others accept a Certificate, encode it, and hand the bytes to the
 * superclass together with the fixed XML-DSig SHA-1 algorithm URI; the algorithm and provider
 * exceptions that can follow come from that superclass call. The Element form wraps an existing
 * DOM node, and every constructor logs its exit after the superclass returns.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLDigestMethod;
import jp.co.lorlalin.xml.security.sig.XMLDigestValue;
import jp.co.lorlalin.xml.security.xades.schema.DigestAlgAndValueType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class realizes element "{http://uri.etsi.org/01903/v1.3.2#}CertDigest" in XAdES specification.
 */
public class XMLCertDigest extends DigestAlgAndValueType {
	/**
	 * local name part of CertDigest element tag.
	 */
	public final static String tagname = "CertDigest";
	
	/**
	 * default namespace part of CertDigest element tag.
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * Construction function of XMLCertDigest Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @param dm: Target object of parent element.
	 * @param dv: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLCertDigest(Document doc, Hashtable namespaces, XMLDigestMethod dm, XMLDigestValue dv) throws XMLSecurityException {
		// dm and dv are used exactly as supplied, so the algorithm named in dm and the value in dv
		// must already belong together; nothing here verifies it.
		super(doc, namespaces, dm, dv);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCertDigest Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @param cert: Certificate this instance validates.
	 * @throws XMLSecurityException
	 * @throws CertificateEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	public XMLCertDigest(Document doc, Hashtable namespaces, Certificate cert) throws XMLSecurityException, CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException {
		// Only SHA-1 can be chosen through this overload, so any other algorithm needs the dm/dv
		// form. The cast means a Certificate that is not an X509Certificate fails with
		// ClassCastException. A null cert forwards null bytes instead of throwing here, and
		// otherwise the bytes handed on are the certificate's full DER encoding.
		super(doc, namespaces, "http://www.w3.org/2000/09/xmldsig#sha1", cert != null ? ((X509Certificate) cert).getEncoded() : null);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCertDigest Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @param dm: Target object of parent element.
	 * @param dv: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLCertDigest(XMLElementType ancestor, XMLDigestMethod dm, XMLDigestValue dv) throws XMLSecurityException {
		// Ancestor counterpart of the dm/dv form, with the same requirement that the method and
		// value children match.
		super(ancestor, dm, dv);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCertDigest Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @param cert: Certificate this instance validates.
	 * @throws XMLSecurityException
	 * @throws CertificateEncodingException
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 */
	public XMLCertDigest(XMLElementType ancestor, Certificate cert) throws XMLSecurityException, CertificateEncodingException, NoSuchProviderException, NoSuchAlgorithmException {
		// Same conversion as the Document variant: fixed SHA-1 URI, cast to X509Certificate, and a
		// null certificate forwarded as null bytes.
		super(ancestor, "http://www.w3.org/2000/09/xmldsig#sha1", cert != null ? ((X509Certificate) cert).getEncoded() : null);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}
	
	/**
	 * Construction function of XMLCertDigest Class.
	 * 
	 * @param elem: An Element object instance or an Element-type node in a Document object.
	 * @throws XMLSecurityException
	 */
	public XMLCertDigest(Element elem) throws XMLSecurityException {
		super(elem);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Returns this CertDigest element tag name.
	 * @return this CertDigest element tag name.
	 */
	@Override
	public String getBaseLocalName() {
		// Constant-backed, so it is usable from the superclass constructor before this class's
		// constructor body runs.
		return (XMLCertDigest.tagname);
	}

	
	/**
	 * Returns this CertDigest element namespace name.
	 * @return this CertDigest element namespace name.
	 */
	@Override
	public String getBaseNamespace() {
		return (XMLCertDigest.defaultNamespaceURI);
	}

}
