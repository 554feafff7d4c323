/*
 * Seed element over CryptoBinaryType in the XML-DSig namespace. It can be built empty, from a
 * BigInteger, or from an existing element. Every constructor passes its arguments straight to the
 * superclass and adds no fields.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.CryptoBinaryType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSeed extends CryptoBinaryType 
{

	public static final String tagname = "Seed";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLSeed(Document ownerDoc, Hashtable namespaceList)  
	            throws XMLSecurityException {
		super(ownerDoc, namespaceList);
	}

	public XMLSeed(Document ownerDoc, Hashtable namespaceList, BigInteger seed) 
					throws XMLSecurityException {
		// The seed value is forwarded unchanged, and no range or sign check is made in this class.
		super(ownerDoc, namespaceList, seed);
	}

	public XMLSeed(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	/**
	 * Returns a constant, so the value is available even while superclass construction is under
	 * way.
	 */
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}
}
