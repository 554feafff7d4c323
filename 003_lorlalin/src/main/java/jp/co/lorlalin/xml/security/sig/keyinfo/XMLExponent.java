/*
 * Exponent element over CryptoBinaryType in the XML-DSig namespace. Callers create it empty, from
 * a BigInteger, or by wrapping a parsed element. Each constructor passes its arguments to the
 * superclass unchanged and adds no state.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.CryptoBinaryType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLExponent extends CryptoBinaryType 
{
	public static final String tagname = "Exponent";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLExponent(Document ownerDoc, Hashtable namespaceList)  
				throws XMLSecurityException {
		super(ownerDoc, namespaceList);
	}

	public XMLExponent(Document ownerDoc, Hashtable namespaceList, 
			BigInteger exponent) throws XMLSecurityException {
		// The numeric value is given to CryptoBinaryType as is, and no range or sign check happens
		// here.
		super(ownerDoc, namespaceList, exponent);
	}

	public XMLExponent(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	/**
	 * Returns a static final constant, so the value is available even during superclass
	 * construction.
	 */
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
