/*
 * KeyInfo element over KeyInfoType in the XML-DSig namespace. One constructor starts a new element
 * in the given document, and the other wraps a parsed element. Both pass their arguments through
 * unchanged, and the getters report the fixed name and namespace.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.KeyInfoType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 公開鍵要素を表すキー情報クラス
 *
 */
public class XMLKeyInfo extends KeyInfoType 
{
	public static final String tagname = "KeyInfo";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLKeyInfo(Document ownerDoc, Hashtable namespaceList)  
				throws XMLSecurityException 
	{
		// No children are added here, so whatever content the element gets is left to KeyInfoType
		// and to the caller.
		super(ownerDoc, namespaceList);
	}


	public XMLKeyInfo(Element element)  throws XMLSecurityException 
	{
		super(element);
	}
	
	/**
	 * Returns a compile-time constant, so it is safe to call during superclass construction.
	 */
	public String getBaseLocalName() 
	{
		return tagname;
	}
	
	public String getBaseNamespace() 
	{
		return defaultNamespaceURI;
	}

}
