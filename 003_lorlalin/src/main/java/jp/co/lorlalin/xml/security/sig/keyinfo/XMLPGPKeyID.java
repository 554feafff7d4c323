/*
 * PGPKeyID element over SigBase64BinaryType in the XML-DSig namespace. It can only be created
 * empty or from a parsed element, since no constructor takes a value. Both constructors delegate
 * unchanged.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.SigBase64BinaryType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLPGPKeyID extends SigBase64BinaryType 
{
	public static final String tagname = "PGPKeyID";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLPGPKeyID(Document ownerDoc, Hashtable namespaceList)  
				throws XMLSecurityException 
	{
		super(ownerDoc, namespaceList);
	}

	public XMLPGPKeyID(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	/**
	 * Returns a constant, so the result does not depend on whether construction has finished.
	 */
	public String getBaseLocalName() 
	{
		return tagname;
	}
	
	public String getBaseNamespace() 
	{
		return defaultNamespaceURI;
	}

}
