/*
 * Represents the XAdES CertRefs element, a list of Cert entries, using CertIDListType for the list
 * handling. Callers supply either prepared XMLCert objects or raw Certificate objects. For raw
 * certificates, CertIDListType does the conversion and this class passes on the encoding and
 * algorithm exceptions that conversion may raise. All constructors delegate and then log their
 * exit, and the overridden getters pin the element's qualified name.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.CertIDListType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class realizes element "{http://uri.etsi.org/01903/v1.3.2#}CertRefs" in XAdES specification.
 */
public class XMLCertRefs extends CertIDListType {

	/**
	 * local name part of CertRefs element tag.
	 */
	public final static String tagname = "CertRefs";
	
	/**
	 * default namespace part of CertRefs element tag.
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * Construction function of XMLCertRefs Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @param cert: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLCertRefs(Document doc, Hashtable namespaces, XMLCert[] cert) throws XMLSecurityException {
		// The XMLCert array goes to the superclass as is; entry order and the handling of empty or
		// null arrays are settled there.
		super(doc, namespaces, cert);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCertRefs Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @param cert: Certificates this instance validates.
	 * @throws XMLSecurityException
	 * @throws CertificateEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	public XMLCertRefs(Document doc, Hashtable namespaces, Certificate[] cert) throws XMLSecurityException, CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException {
		// Converting the Certificate array is left entirely to CertIDListType, and this super call
		// is the sole source of the three checked exceptions declared on this constructor.
		super(doc, namespaces, cert);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCertRefs Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @param cert: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLCertRefs(XMLElementType ancestor, XMLCert[] cert) throws XMLSecurityException {
		// Ancestor counterpart of the XMLCert[] form.
		super(ancestor, cert);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCertRefs Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @param cert: Certificates this instance validates.
	 * @throws XMLSecurityException
	 */
	public XMLCertRefs(XMLElementType ancestor, Certificate[] cert) throws XMLSecurityException, CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException {
		// Ancestor counterpart of the Certificate[] form; it declares the same checked exceptions
		// as the Document version because it reaches the same kind of superclass conversion.
		super(ancestor, cert);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	
	/**
	 * Construction function of XMLCertRefs Class.
	 * 
	 * @param elem: An Element object instance or an Element-type node in a Document object.
	 * @throws XMLSecurityException
	 */
	public XMLCertRefs(Element elem) throws XMLSecurityException {
		// Reading path: no certificate list is passed, so the entries can only come from elem.
		super(elem);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Returns this CertRefs element tag name.
	 * @return this CertRefs element tag name.
	 */
	@Override
	public String getBaseLocalName() {
		// A compile-time constant, valid whenever it is called, including during superclass
		// construction.
		return (XMLCertRefs.tagname);
	}

	
	/**
	 * Returns this CertRefs element namespace name.
	 * @return this CertRefs element namespace name.
	 */
	@Override
	public String getBaseNamespace() {
		return (XMLCertRefs.defaultNamespaceURI);
	}
}
