/*
 * MgmtData element over SigStringType in the XML-DSig namespace. A new element must be given its
 * text value, and an existing one is wrapped directly. Both constructors only delegate.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.SigStringType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLMgmtData extends SigStringType 
{
	public static final String tagname = "MgmtData";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLMgmtData(Document ownerDoc, Hashtable namespaceList, String value)  
					throws XMLSecurityException 
	{
		// The string is handed on without any empty or null handling in this class.
		super(ownerDoc, namespaceList, value);
	}

	public XMLMgmtData(Element element)  throws XMLSecurityException 
	{
		super(element);
	}
	
	/**
	 * Returns a constant, so the result is independent of construction state.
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
