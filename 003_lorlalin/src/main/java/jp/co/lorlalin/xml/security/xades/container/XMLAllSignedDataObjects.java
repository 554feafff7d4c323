/*
 * Represents the AllSignedDataObjects element on top of the generic XAdESElementType, adding only
 * its local name and namespace. The constructors take no content of their own: a Document with a
 * Hashtable, an ancestor element, or an existing element to wrap, each forwarded to the superclass
 * before the exit is logged.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESElementType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLAllSignedDataObjects extends XAdESElementType {
    /** Tag name of this element */
    public static final String tagname = "AllSignedDataObjects";
    
    /** The namespace of the element. */
    public static final String  defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    
	public XMLAllSignedDataObjects(Document doc, Hashtable set) throws XMLSecurityException {
		super(doc,set);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}
	public XMLAllSignedDataObjects(XMLElementType ancestor) throws XMLSecurityException {
		super(ancestor);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	public XMLAllSignedDataObjects(Element element) throws XMLSecurityException {
		super(element);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	/**
	 * @inheritDoc
	 */
	public String getBaseLocalName() {
		// Returns the constant whatever tag a wrapped element actually carries.
		return tagname;
	}

	/**
	 * @inheritDoc
	 */
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}
}
