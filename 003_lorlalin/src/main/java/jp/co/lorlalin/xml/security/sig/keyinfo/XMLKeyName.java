/*
 * KeyName element over SigStringType in the XML-DSig namespace. A new element needs its text value
 * at construction, while an existing element is wrapped as parsed. This class stores nothing of
 * its own.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.SigStringType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLKeyName extends SigStringType 
{
	public static final String tagname = "KeyName";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLKeyName(Document ownerDoc, Hashtable namespaceList, String value) 
					throws XMLSecurityException 
	{
		// The text value goes to SigStringType unchanged, and this class does no empty or null
		// check.
		super(ownerDoc, namespaceList, value);
	}

	public XMLKeyName(Element element)  throws XMLSecurityException 
	{
		super(element);
	}
	
	/**
	 * Returns a constant, so the value is fixed even before subclass fields are set.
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
