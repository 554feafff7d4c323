/*
 * Concrete Transform element of XML Signature. Every constructor passes straight through to
 * TransformType: one with just the transform algorithm URI, one with a text expression, one with a
 * child element wrapper, and one that parses an existing element. The two overrides fix the
 * element's identity as local name Transform in the signature namespace, which the base types use
 * when creating and matching the element.
 */
package jp.co.lorlalin.xml.security.sig.transform;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.TransformType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Adds no state of its own; all content handling lives in TransformType.
 */
public class XMLTransform extends TransformType{

	public static final String tagname="Transform";
	public static final String defaultNamespaceURI="http://www.w3.org/2000/09/xmldsig#";

	public XMLTransform(Document doc, Hashtable namespaceSupport, String transformURI)throws XMLSecurityException{
		super(doc,namespaceSupport,transformURI);
	}
	/**
	 * Variant taking an expression string, which TransformType receives along with the algorithm
	 * URI.
	 */
	public XMLTransform(Document doc, Hashtable namespaces, String transformURI, String expression)throws XMLSecurityException{
		super(doc,namespaces,transformURI,expression);
	}
	/**
	 * Variant that hands a prebuilt child element wrapper to TransformType as the transform's
	 * parameter content.
	 */
	public XMLTransform(Document doc, Hashtable namespaces, String transformURI, XMLElementType child)throws XMLSecurityException{
		super(doc,namespaces,transformURI,child);
	}
	public XMLTransform(Element elem)throws XMLSecurityException{
		super(elem);
	}

	/**
	* <code>Transform</code>要素のネームスペースを返します。
	* @return	<code>Transform</code>要素のネームスペース。
	*/
	public String getBaseNamespace(){
		return defaultNamespaceURI;
	}

	/**
	* <code>Transform</code>要素のタグ名を返します。
	* @return	<code>Transform</code>要素のタグ名。
	*/
	public String getBaseLocalName(){
		return tagname;
	}
}
