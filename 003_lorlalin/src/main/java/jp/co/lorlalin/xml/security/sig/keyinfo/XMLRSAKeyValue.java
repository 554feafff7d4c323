/*
 * RSAKeyValue element over RSAKeyValueType in the XML-DSig namespace. It is created empty, from an
 * RSA public key, or from a parsed element. An instance of this class can be handed as a ready
 * child to the matching XMLKeyValue constructor.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.security.interfaces.RSAPublicKey;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.RSAKeyValueType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * RSA公開鍵要素を表すキー値クラス
 *
 */
public class XMLRSAKeyValue extends RSAKeyValueType 
{

	public static final String tagname = "RSAKeyValue";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLRSAKeyValue(Document ownerDoc, Hashtable namespaceList)  
				throws XMLSecurityException {
		super(ownerDoc, namespaceList);
	}

	public XMLRSAKeyValue(Document ownerDoc, Hashtable namespaceList, RSAPublicKey pk) 
				throws XMLSecurityException {
		// The key goes to RSAKeyValueType unchanged, and this class reads none of its parts.
		super(ownerDoc, namespaceList, pk);
	}

	public XMLRSAKeyValue(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	/**
	 * Returns a compile-time constant, so the value is available even during superclass
	 * construction.
	 */
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
