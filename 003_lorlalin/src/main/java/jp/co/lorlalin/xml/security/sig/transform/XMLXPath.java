/*
 * Concrete XPath element of XML Signature, holding an XPath expression as text through
 * SigStringType. One constructor creates the element from a string, the other wraps an existing
 * element, and the overrides pin its name and namespace.
 */
package jp.co.lorlalin.xml.security.sig.transform;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.SigStringType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLXPath extends SigStringType{

	public static final String tagname="XPath";
	public static final String defaultNamespaceURI="http://www.w3.org/2000/09/xmldsig#";

	//要素作成用
	public XMLXPath(Document doc, Hashtable namespaces, String xpath)throws XMLSecurityException{
		// The xpath string becomes the element's text content through SigStringType.
		super(doc,namespaces,xpath);
	}

	//要素読み込み用
	public XMLXPath(Element elem)throws XMLSecurityException{
		super(elem);
	}

	/**
	* <code>XPath</code>要素のネームスペースを返します。
	* @return	<code>XPath</code>要素のネームスペース。
	*/
	public String getBaseNamespace(){
		return defaultNamespaceURI;
	}

	/**
	* <code>XPath</code>要素のタグ名を返します。
	* @return	<code>XPath</code>要素のタグ名。
	*/
	public String getBaseLocalName(){
		return tagname;
	}
}
