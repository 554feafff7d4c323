/*
 * G element over CryptoBinaryType in the XML-DSig namespace. It can be built empty, from a
 * BigInteger, or from an existing element. Every constructor delegates directly, and the two
 * getters supply the fixed name and namespace.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.CryptoBinaryType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLG extends CryptoBinaryType 
{
	public static final String tagname = "G";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLG(Document ownerDoc, Hashtable namespaceList)  
				throws XMLSecurityException {
		super(ownerDoc, namespaceList);
	}

	public XMLG(Document ownerDoc, Hashtable namespaceList, BigInteger g) 
				throws XMLSecurityException {
		// The BigInteger goes to the superclass untouched, and no validation happens in this
		// class.
		super(ownerDoc, namespaceList, g);
	}

	public XMLG(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	/**
	 * A compile-time constant, so the value is ready even if it is requested before this subclass
	 * finishes constructing.
	 */
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
