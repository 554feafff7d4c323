/*
 * Represents the XAdES Cert element, which identifies one certificate by its digest and by its
 * issuer and serial number, on top of CertIDType. Callers either supply the prepared XMLCertDigest
 * and XMLIssuerSerial children or pass a java.security.cert.Certificate and leave CertIDType to
 * derive both. That second path is why those overloads declare encoding, algorithm and provider
 * exceptions. Every constructor delegates to the superclass and then logs its exit, and the two
 * getters fix the element's local name and namespace.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.CertIDType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class realizes element "{http://uri.etsi.org/01903/v1.3.2#}Cert" in XAdES specification.
 */
public class XMLCert extends CertIDType {
	/**
	 * local name part of Cert element tag.
	 */
	public final static String tagname = "Cert";
	
	/**
	 * default namespace part of Cert element tag.
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * Construction function of XMLCert Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @param cd: Target object of parent element.
	 * @param is: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLCert(Document doc, Hashtable namespaces, XMLCertDigest cd, XMLIssuerSerial is) throws XMLSecurityException {
		// The two children are passed as given; nothing in this class checks that cd and is
		// describe the same certificate.
		super(doc, namespaces, cd, is);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCert Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @param cert: Certificate in which CertDigest and IssuerSerial is included.
	 * @throws XMLSecurityException
	 * @throws CertificateEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	public XMLCert(Document doc, Hashtable namespaces, Certificate cert) throws XMLSecurityException, CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException {
		// The only statement here that can raise CertificateEncodingException,
		// NoSuchAlgorithmException or NoSuchProviderException is this superclass call, so callers
		// must catch or declare all three even though this class does no conversion itself.
		super(doc, namespaces, cert);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCert Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @param cd: Target object of parent element.
	 * @param is: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLCert(XMLElementType ancestor, XMLCertDigest cd, XMLIssuerSerial is) throws XMLSecurityException {
		// Same pairing as the Document form, but the element is placed relative to ancestor
		// instead of being given a Document and a namespace table.
		super(ancestor, cd, is);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCert Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @param cert: Certificate in which CertDigest and IssuerSerial is included.
	 * @throws XMLSecurityException
	 * @throws CertificateEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	public XMLCert(XMLElementType ancestor, Certificate cert) throws XMLSecurityException, CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException {
		// Certificate-based counterpart under an ancestor; it propagates the same three checked
		// exceptions from CertIDType.
		super(ancestor, cert);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	
	/**
	 * Construction function of XMLCert Class.
	 * 
	 * @param elem: An Element object instance or an Element-type node in a Document object.
	 * @throws XMLSecurityException
	 */
	public XMLCert(Element elem) throws XMLSecurityException {
		// No digest, issuer-serial or certificate argument is taken here, so whatever content the
		// Cert element carries must come from elem itself.
		super(elem);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Returns this Cert element tag name.
	 * @return this Cert element tag name.
	 */
	@Override
	public String getBaseLocalName() {
		// A static constant, so the name stays valid even when read during superclass
		// construction.
		return (XMLCert.tagname);
	}

	
	/**
	 * Returns this Cert element namespace name.
	 * @return this Cert element namespace name.
	 */
	@Override
	public String getBaseNamespace() {
		return (XMLCert.defaultNamespaceURI);
	}
}
