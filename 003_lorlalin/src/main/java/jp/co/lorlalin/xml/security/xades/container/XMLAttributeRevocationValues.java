/*
 * Represents the AttributeRevocationValues element, using RevocationValuesType for its behaviour
 * and supplying only the local name and namespace. A new element is built from a Document and
 * Hashtable or under an ancestor element, or an existing element is wrapped. Each constructor
 * forwards to the superclass and then logs its exit.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.RevocationValuesType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLAttributeRevocationValues extends RevocationValuesType {
    /** Tag name of this element */
    public static final String tagname = "AttributeRevocationValues";
    
    /** The namespace of the element. */
    public static final String  defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    
	public XMLAttributeRevocationValues(Document doc, Hashtable set) throws XMLSecurityException {
		super(doc,set);
		// Runs only once the superclass constructor has returned without an XMLSecurityException.
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}
	public XMLAttributeRevocationValues(XMLElementType ancestor) throws XMLSecurityException {
		super(ancestor);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	public XMLAttributeRevocationValues(Element element) throws XMLSecurityException {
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
