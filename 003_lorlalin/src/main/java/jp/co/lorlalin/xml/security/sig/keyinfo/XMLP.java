/*
 * P element over CryptoBinaryType in the XML-DSig namespace. It can be created empty, from a
 * BigInteger, or from an existing element. All three constructors pass straight through, and this
 * class adds no fields.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.CryptoBinaryType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLP extends CryptoBinaryType {
	public static final String tagname = "P";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLP(Document ownerDoc, Hashtable namespaceList)  
				throws XMLSecurityException {
		super(ownerDoc, namespaceList);
	}

	public XMLP(Document ownerDoc, Hashtable namespaceList, BigInteger p) 
				throws XMLSecurityException {
		// The BigInteger reaches CryptoBinaryType unchanged, with no check in this class.
		super(ownerDoc, namespaceList, p);
	}

	public XMLP(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	/**
	 * Returns a constant, so it gives the same value at any point of construction.
	 */
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
