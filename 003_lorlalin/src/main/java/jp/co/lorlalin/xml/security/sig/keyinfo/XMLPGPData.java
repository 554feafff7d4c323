/*
 * PGPData element over PGPDataType in the XML-DSig namespace. It starts either as an empty new
 * element in a document or as a wrapper around a parsed one. Any child content is left to
 * PGPDataType and to the caller.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.PGPDataType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLPGPData extends PGPDataType 
{

	public static final String tagname = "PGPData";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLPGPData(Document ownerDoc, Hashtable namespaceList)  
			throws XMLSecurityException {
		super(ownerDoc, namespaceList);
	}

	public XMLPGPData(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	/**
	 * Returns a compile-time constant, so the value is ready even during superclass construction.
	 */
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
