/*
 * Modulus element over CryptoBinaryType in the XML-DSig namespace. It can be built empty, from a
 * BigInteger, or from a parsed element. Every constructor delegates without change, and the
 * getters supply the fixed element name and namespace.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.CryptoBinaryType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLModulus extends CryptoBinaryType 
{
	public static final String tagname = "Modulus";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLModulus(Document ownerDoc, Hashtable namespaceList)  
				throws XMLSecurityException {
		super(ownerDoc, namespaceList);
	}

	public XMLModulus(Document ownerDoc, Hashtable namespaceList,
			BigInteger modulus) throws XMLSecurityException {
		// The modulus value is forwarded as is, and no size or sign check is made here.
		super(ownerDoc, namespaceList, modulus);
	}

	public XMLModulus(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	/**
	 * Returns a compile-time constant, so the value is available even while the superclass
	 * constructor runs.
	 */
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
