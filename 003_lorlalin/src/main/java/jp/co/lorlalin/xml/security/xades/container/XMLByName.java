/*
 * Represents the ByName element, with content handled by XAdESStringType and only the local name
 * and namespace added here. Either building constructor forwards a certInfo string together with a
 * Document and Hashtable or an ancestor element. The third wraps an existing element, and all of
 * them log their exit afterwards.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESStringType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLByName extends XAdESStringType {
    /** Tag name of this element */
    public static final String tagname = "ByName";
    
    /** The namespace of the element. */
    public static final String  defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    
	/**
	 * The certInfo string is passed on unchecked, so an empty or null value reaches the superclass
	 * as given.
	 */
	public XMLByName(Document doc, Hashtable set, String certInfo) throws XMLSecurityException {
		super(doc,set,certInfo);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}
	public XMLByName(XMLElementType ancestor, String certInfo) throws XMLSecurityException {
		super(ancestor,certInfo);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	public XMLByName(Element element) throws XMLSecurityException {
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
