/*
 * Represents the AllDataObjectsTimeStamp element by pairing a fixed local name and namespace with
 * timestamp handling inherited from XAdESTimeStampType. Each constructor hands its arguments
 * unchanged to the matching superclass constructor and then logs its exit. One builds a new
 * element from a Document, a Hashtable and encapsulated timestamps, one builds it under an
 * ancestor, and one wraps an existing element.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLEncapsulatedTimeStamp;
import jp.co.lorlalin.xml.security.xades.schema.XAdESTimeStampType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLAllDataObjectsTimeStamp extends XAdESTimeStampType {
    /** Tag name of this element */
    public static final String tagname = "AllDataObjectsTimeStamp";
    
    /** The namespace of the element. */
    public static final String  defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    
	public XMLAllDataObjectsTimeStamp(Document doc, Hashtable set, XMLEncapsulatedTimeStamp[] ets) throws XMLSecurityException {
		super(doc,set,ets);
		// Reached only when the superclass constructor returns normally, so a thrown
		// XMLSecurityException leaves no exit record.
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}
	public XMLAllDataObjectsTimeStamp(XMLElementType ancestor, XMLEncapsulatedTimeStamp[] ets) throws XMLSecurityException {
		super(ancestor,ets);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	public XMLAllDataObjectsTimeStamp(Element element) throws XMLSecurityException {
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
