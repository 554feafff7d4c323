/*
 * Represents the AttrAuthoritiesCertValues element, taking its certificate-value handling from
 * CertificateValuesType and contributing only the local name and namespace returned by the two
 * getters. Construction goes through a Document with a Hashtable, an ancestor element, or an
 * existing element, each passed to the superclass before the exit is logged.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.CertificateValuesType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLAttrAuthoritiesCertValues extends CertificateValuesType {
    /** Tag name of this element */
    public static final String tagname = "AttrAuthoritiesCertValues";
    
    /** The namespace of the element. */
    public static final String  defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    
	public XMLAttrAuthoritiesCertValues(Document doc, Hashtable set) throws XMLSecurityException {
		super(doc,set);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}
	public XMLAttrAuthoritiesCertValues(XMLElementType ancestor) throws XMLSecurityException {
		super(ancestor);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	public XMLAttrAuthoritiesCertValues(Element element) throws XMLSecurityException {
		super(element);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	/**
	 * @inheritDoc
	 */
	public String getBaseLocalName() {
		// Fixed value, so this wrapper reports the same name whether it built the element or wraps
		// a parsed one.
		return tagname;
	}

	/**
	 * @inheritDoc
	 */
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}
}
