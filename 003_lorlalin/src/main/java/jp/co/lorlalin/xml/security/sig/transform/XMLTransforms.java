/*
 * Concrete Transforms container element of XML Signature. Creation and parsing are delegated to
 * TransformsType, and this class only fixes the element's identity: local name Transforms in the
 * signature namespace.
 */
package jp.co.lorlalin.xml.security.sig.transform;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.TransformsType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLTransforms extends TransformsType{

	public static final String tagname="Transforms";
	public static final String defaultNamespaceURI="http://www.w3.org/2000/09/xmldsig#";

	//要素作成用
	public XMLTransforms(Document doc, Hashtable namespaces)throws XMLSecurityException{
		// Creates a new Transforms element with the given namespace table; transforms are added
		// through TransformsType.
		super(doc,namespaces);
	}
	//要素読み込み用
	public XMLTransforms(Element elem)throws XMLSecurityException{
		super(elem);
	}

	/**
	* <code>Transforms</code>要素のネームスペースを返します。
	* @return	<code>Transforms</code>要素のネームスペース。
	*/
	public String getBaseNamespace(){
		return defaultNamespaceURI;
	}

	/**
	* <code>Transforms</code>要素のタグ名を返します。
	* @return	<code>Transforms</code>要素のタグ名。
	*/
	public String getBaseLocalName(){
		return tagname;
	}
}
