/*
 * Represents the AttributeRevocationRefs element, inheriting its behaviour from
 * CompleteRevocationRefsType and supplying only the local name and namespace. Its constructors add
 * no content of their own: a Document with a Hashtable, an ancestor element, or an existing
 * element is forwarded to the superclass, and the exit is logged afterwards.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.CompleteRevocationRefsType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLAttributeRevocationRefs extends CompleteRevocationRefsType {
    /** Tag name of this element */
    public static final String tagname = "AttributeRevocationRefs";
    
    /** The namespace of the element. */
    public static final String  defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    
	public XMLAttributeRevocationRefs(Document doc, Hashtable set) throws XMLSecurityException {
		super(doc,set);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}
	public XMLAttributeRevocationRefs(XMLElementType ancestor) throws XMLSecurityException {
		super(ancestor);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	public XMLAttributeRevocationRefs(Element element) throws XMLSecurityException {
		super(element);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	/**
	 * @inheritDoc
	 */
	public String getBaseLocalName() {
		// A constant, so a wrapped element reports this name whatever its actual tag.
		return tagname;
	}

	/**
	 * @inheritDoc
	 */
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}
}
