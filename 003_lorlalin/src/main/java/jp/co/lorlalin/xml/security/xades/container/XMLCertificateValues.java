/*
 * Represents the XAdES CertificateValues element on top of CertificateValuesType. Unlike most of
 * its siblings, no constructor takes child content: the Document and ancestor forms receive only
 * placement information, and the Element form wraps a node already in a DOM tree. Each constructor
 * logs its exit after delegating, and the getters supply the qualified name.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.CertificateValuesType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class realizes element "{http://uri.etsi.org/01903/v1.3.2#}CertificateValues" in XAdES specification.
 */
public class XMLCertificateValues extends CertificateValuesType {

	/**
	 * local name part of CertificateValues element tag.
	 */
	public final static String tagname = "CertificateValues";
	
	/**
	 * default namespace part of CertificateValues element tag.
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * Construction function of XMLCertificateValues Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @throws XMLSecurityException
	 */
	public XMLCertificateValues(Document doc, Hashtable namespaces) throws XMLSecurityException {
		// Only the document and namespace table are forwarded; any initial children are up to
		// CertificateValuesType.
		super(doc, namespaces);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCertificateValues Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @throws XMLSecurityException
	 */
	public XMLCertificateValues(XMLElementType ancestor) throws XMLSecurityException {
		// The ancestor form likewise carries no content, only the position relative to an existing
		// element.
		super(ancestor);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	
	/**
	 * Construction function of XMLCertificateValues Class.
	 * 
	 * @param elem: An Element object instance or an Element-type node in a Document object.
	 * @throws XMLSecurityException
	 */
	public XMLCertificateValues(Element elem) throws XMLSecurityException {
		// Any certificate values present in elem are left for the superclass to read.
		super(elem);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Returns this CertificateValues element tag name.
	 * @return this CertificateValues element tag name.
	 */
	@Override
	public String getBaseLocalName() {
		// Backed by a static constant, so the value holds even if read before this constructor
		// finishes.
		return (XMLCertificateValues.tagname);
	}

	
	/**
	 * Returns this CertificateValues element namespace name.
	 * @return this CertificateValues element namespace name.
	 */
	@Override
	public String getBaseNamespace() {
		return (XMLCertificateValues.defaultNamespaceURI);
	}
}
