/*
 * SPKIData element over SPKIDataType in the XML-DSig namespace. It starts either as an empty new
 * element or as a wrapper around a parsed element. Any content is left to SPKIDataType and to the
 * caller.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.SPKIDataType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSPKIData extends SPKIDataType 
{
	public static final String tagname = "SPKIData";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLSPKIData(Document ownerDoc, Hashtable namespaceList) 
					throws XMLSecurityException {
		super(ownerDoc, namespaceList);
	}

	public XMLSPKIData(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	/**
	 * Returns a compile-time constant, so the value is ready at any stage of construction.
	 */
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}
}
