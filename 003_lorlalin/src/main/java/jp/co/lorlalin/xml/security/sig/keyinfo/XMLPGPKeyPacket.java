/*
 * PGPKeyPacket element over CryptoBinaryType in the XML-DSig namespace. Unlike the numeric
 * siblings here, it has no BigInteger constructor, so it is made empty or by wrapping an existing
 * element.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.CryptoBinaryType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLPGPKeyPacket extends CryptoBinaryType 
{

	public static final String tagname = "PGPKeyPacket";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLPGPKeyPacket(Document ownerDoc, Hashtable namespaceList)  
				throws XMLSecurityException {
		super(ownerDoc, namespaceList);
	}

	public XMLPGPKeyPacket(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	/**
	 * Returns a constant, so it is safe to call while the superclass constructor is running.
	 */
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
