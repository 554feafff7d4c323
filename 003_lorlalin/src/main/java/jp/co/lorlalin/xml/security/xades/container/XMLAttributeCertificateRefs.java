/*
 * Represents the AttributeCertificateRefs element on top of CompleteCertificateRefsType, adding
 * only its local name and namespace. The two building constructors take an XMLCertRefs and pass
 * it, with either a Document and Hashtable or an ancestor element, to the superclass. The third
 * wraps an existing element, and each logs its exit after the superclass constructor returns.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.CompleteCertificateRefsType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLAttributeCertificateRefs extends CompleteCertificateRefsType {
    /** Tag name of this element */
    public static final String tagname = "AttributeCertificateRefs";
    
    /** The namespace of the element. */
    public static final String  defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    
	/**
	 * The XMLCertRefs argument goes to the superclass unchanged; no check for null is made here.
	 */
	public XMLAttributeCertificateRefs(Document doc, Hashtable set, XMLCertRefs cr) throws XMLSecurityException {
		super(doc,set,cr);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}
	public XMLAttributeCertificateRefs(XMLElementType ancestor, XMLCertRefs cr) throws XMLSecurityException {
		super(ancestor,cr);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	public XMLAttributeCertificateRefs(Element element) throws XMLSecurityException {
		super(element);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	/**
	 * @inheritDoc
	 */
	public String getBaseLocalName() {
		return tagname;
	}

	/**
	 * @inheritDoc
	 */
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}
}
