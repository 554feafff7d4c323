/*
 * KeyValue element over KeyValueType in the XML-DSig namespace. It can be built around an already
 * prepared DSAKeyValue or RSAKeyValue child, from a raw PublicKey, or by wrapping a parsed
 * element. Each constructor forwards to the matching superclass constructor, so the choice of
 * overload is fixed by the static type of the third argument.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.security.PublicKey;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.KeyValueType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 公開鍵要素を表すキー値クラス
 *
 */
public class XMLKeyValue extends KeyValueType 
{
	public static final String tagname = "KeyValue";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLKeyValue(Document ownerDoc, Hashtable namespaceList, 
					XMLDSAKeyValue dsaKeyValue) throws XMLSecurityException 
	{
		// The child is prepared by the caller, normally with the same owner document, and it is
		// handed over as is.
		super(ownerDoc, namespaceList, dsaKeyValue);
	}

	public XMLKeyValue(Document ownerDoc, Hashtable namespaceList, 
					XMLRSAKeyValue rsaKeyValue) throws XMLSecurityException 
	{
		super(ownerDoc, namespaceList, rsaKeyValue);
	}
	
	/**
	 * This overload takes any PublicKey. Which key kinds are accepted, and what happens to others,
	 * is left to KeyValueType.
	 */
	public XMLKeyValue(Document ownerDoc, Hashtable namespaceList, PublicKey pk)
				throws XMLSecurityException 
	{
		super(ownerDoc, namespaceList, pk);
	}

	public XMLKeyValue(Element element)  throws XMLSecurityException 
	{
		super(element);
	}
	
	/**
	 * Returns a compile-time constant, so the result is the same even during superclass
	 * construction.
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
