/*
 * PgenCounter element over CryptoBinaryType in the XML-DSig namespace. It can be built empty, from
 * a BigInteger, or from a parsed element. Each constructor forwards its arguments unchanged, and
 * the getters return the fixed name and namespace.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.CryptoBinaryType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLPgenCounter extends CryptoBinaryType {
	public static final String tagname = "PgenCounter";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLPgenCounter(Document ownerDoc, Hashtable namespaceList)  
			throws XMLSecurityException 
	{
		super(ownerDoc, namespaceList);
	}

	public XMLPgenCounter(Document ownerDoc, Hashtable namespaceList, 
					BigInteger pgen) throws XMLSecurityException 
	{
		// The counter value is given to CryptoBinaryType as is, so no range or sign limit is
		// applied in this class.
		super(ownerDoc, namespaceList, pgen);
	}

	public XMLPgenCounter(Element element)  throws XMLSecurityException 
	{
		super(element);
	}
	
	/**
	 * Returns a compile-time constant, so the value is already set even during superclass
	 * construction.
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
