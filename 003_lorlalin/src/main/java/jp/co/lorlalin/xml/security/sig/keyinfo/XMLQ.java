/*
 * Q element over CryptoBinaryType in the XML-DSig namespace. It can be created empty, from a
 * BigInteger, or from an existing element. All constructors delegate directly, and no state is
 * added.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.CryptoBinaryType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLQ extends CryptoBinaryType 
{
	public static final String tagname = "Q";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLQ(Document ownerDoc, Hashtable namespaceList)  
				throws XMLSecurityException {
		super(ownerDoc, namespaceList);
	}

	public XMLQ(Document ownerDoc, Hashtable namespaceList, BigInteger d) 
				throws XMLSecurityException {
		// The value arrives as d and is passed on unchanged to the superclass.
		super(ownerDoc, namespaceList, d);
	}

	public XMLQ(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	/**
	 * Returns a constant, so the result is the same before and after subclass initialization.
	 */
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
