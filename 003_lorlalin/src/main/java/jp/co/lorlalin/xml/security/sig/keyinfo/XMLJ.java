/*
 * J element over CryptoBinaryType in the XML-DSig namespace. It can be built empty, from a
 * BigInteger, or from a parsed element, all by plain delegation. Only the BigInteger route also
 * declares ParserConfigurationException.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.math.BigInteger;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.CryptoBinaryType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLJ extends CryptoBinaryType 
{
	public static final String tagname = "J";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLJ(Document ownerDoc, Hashtable namespaceList)  
				throws XMLSecurityException {
		super(ownerDoc, namespaceList);
	}

	/**
	 * Unlike the other constructors, this one also declares ParserConfigurationException, so
	 * callers must catch or rethrow it as well as XMLSecurityException.
	 */
	public XMLJ(Document ownerDoc, Hashtable namespaceList, BigInteger j) 
				throws XMLSecurityException, ParserConfigurationException {
		super(ownerDoc, namespaceList, j);
	}

	public XMLJ(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	/**
	 * Returns a constant, so the result is the same during and after superclass construction.
	 */
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
