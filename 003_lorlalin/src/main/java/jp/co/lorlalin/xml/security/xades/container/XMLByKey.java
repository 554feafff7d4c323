/*
 * Represents the ByKey element, whose content handling comes from XAdESBase64BinaryType, adding
 * only its local name and namespace. The byte array given to either building constructor goes to
 * the superclass unchanged, with a Document and Hashtable or with an ancestor element. The third
 * constructor wraps an existing element.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESBase64BinaryType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLByKey extends XAdESBase64BinaryType {
    /** Tag name of this element */
    public static final String tagname = "ByKey";
    
    /** The namespace of the element. */
    public static final String  defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    
	/**
	 * The certInfo bytes are handed over as given; this class neither copies nor checks them.
	 */
	public XMLByKey(Document doc, Hashtable set, byte[] certInfo) throws XMLSecurityException {
		super(doc,set,certInfo);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}
	public XMLByKey(XMLElementType ancestor, byte[] certInfo) throws XMLSecurityException {
		super(ancestor,certInfo);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	public XMLByKey(Element element) throws XMLSecurityException {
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
