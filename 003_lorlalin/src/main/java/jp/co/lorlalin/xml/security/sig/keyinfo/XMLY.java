/*
 * Y element (the DSA public value) over CryptoBinaryType in the XML-DSig namespace.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.CryptoBinaryType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLY extends CryptoBinaryType 
{
	public static final String tagname = "Y";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	/**
	 * Creates an empty Y element in ownerDoc; the number can be written later through the
	 * inherited setBigInteger.
	 */
	public XMLY(Document ownerDoc, Hashtable namespaceList)  
				throws XMLSecurityException {
		super(ownerDoc, namespaceList);
	}

	/**
	 * Stores y as Base64 of its unsigned big-endian bytes; a null y makes the CryptoBinaryType
	 * constructor throw SigException 105.
	 */
	public XMLY(Document ownerDoc, Hashtable namespaceList,
			BigInteger y) throws XMLSecurityException {
		super(ownerDoc, namespaceList, y);
	}

	/**
	 * Wraps a parsed Y element, whose number is read back with getBigInteger.
	 */
	public XMLY(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
