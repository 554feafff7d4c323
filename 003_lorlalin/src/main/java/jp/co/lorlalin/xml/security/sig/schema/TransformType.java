/*
 * Models one xmldsig Transform element: the Algorithm attribute names the transform, and optional
 * child content, either an xmldsig XPath element or any caller-supplied element, carries its
 * parameters. Building constructors set the attribute, refuse null arguments and append the child;
 * the wrapping constructor takes an existing element as is. perform looks up the transform
 * implementation by the Algorithm URI and hands it this object, from which parameters such as
 * getXPath or getInclusiveNamespaces can be read. It then returns the implementation's output.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.algorithm.TransformAlgorithmSpi;
import jp.co.lorlalin.xml.security.sig.algorithm.TransformContainer;
import jp.co.lorlalin.xml.security.sig.algorithm.TransformerLoader;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigTransformException;
import jp.co.lorlalin.xml.security.sig.transform.XMLXPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * こちらはxmldsigにおけるTransformのクラスです。
 */
public abstract class TransformType extends SigElementType {

	/**
	 * 新しく作成されたエレメントがあるインスタンスを構築します。
	 *
	 * @param doc 新しく作成されたエレメントのために使用するドキュメント。
	 * @param transformURI 変換アルゴリズムのURI
	 * @throws XMLSecurityException ライブラリが定義する例外。
	 */
	public TransformType(Document doc, Hashtable namespaces, String transformURI) throws XMLSecurityException {
		super(doc, namespaces);
		// set transform algorithm
		if (transformURI != null) {
			element.setAttribute("Algorithm", transformURI);
		} else {
			throw new SigException(105, "transform algorithm cannot be null");
		}
	}

	/**
	 * 新しく作成されたエレメントがあるインスタンスを構築します。
	 *
	 * @param ancestor 親となるユーザが指定したエレメント
	 * @param transformURI 変換アルゴリズムのURI
	 * @throws XMLSecurityException ライブラリが定義する例外。
	 */
	public TransformType(XMLElementType ancestor, String transformURI) throws XMLSecurityException {
		super(ancestor);
		// set transform algorithm
		if (transformURI != null) {
			element.setAttribute("Algorithm", transformURI);
		} else {
			throw new SigException(105, "transform algorithm cannot be null");
		}
	}

	/**
	 * 新しく作成されたエレメントがあるインスタンスを構築します。
	 *
	 * @param doc 新しく作成されたエレメントのために使用するドキュメント。
	 * @param transformURI 変換アルゴリズムのURI
	 * @param expression XPath式
	 * @throws XMLSecurityException ライブラリが定義する例外。
	 */
	public TransformType(Document doc, Hashtable namespaces, String transformURI, String expression) throws XMLSecurityException {
		super(doc, namespaces);
		// set transform algorithm
		if (transformURI != null) {
			element.setAttribute("Algorithm", transformURI);
			// The attribute is set first, so when the expression is null the exception is thrown
			// with Algorithm already present on the element.
			if (expression != null) {
				XMLXPath xpath = new XMLXPath(doc, getNamespaces(), expression);
				element.appendChild(xpath.getElement());
			} else {
				throw new SigException(105, "xpath expression cannot be null");
			}
		} else {
			throw new SigException(105, "transform algorithm cannot be null");
		}
	}

	/**
	 * 新しく作成されたエレメントがあるインスタンスを構築します。
	 *
	 * @param ancestor 親となるユーザが指定したエレメント
	 * @param transformURI 変換アルゴリズムのURI
	 * @param expression XPath式
	 * @throws XMLSecurityException ライブラリが定義する例外。
	 */
	public TransformType(XMLElementType ancestor, String transformURI, String expression)
			throws XMLSecurityException {
		super(ancestor);
		// set transform algorithm
		if (transformURI != null) {
			element.setAttribute("Algorithm", transformURI);
			if (expression != null) {
				XMLXPath xpath = new XMLXPath(doc, getNamespaces(), expression);
				element.appendChild(xpath.getElement());
			} else {
				throw new SigException(105, "xpath expression cannot be null");
			}
		} else {
			throw new SigException(105, "transform algorithm cannot be null");
		}
	}

	/**
	 * 新しく作成されたエレメントがあるインスタンスを構築します。
	 *
	 * @param doc 新しく作成されたエレメントのために使用するドキュメント。
	 * @param transformURI 変換アルゴリズムのURI
	 * @param child 子となるエレメント
	 * @throws XMLSecurityException ライブラリが定義する例外。
	 */
	public TransformType(Document doc, Hashtable namespaces, String transformURI, XMLElementType child) throws XMLSecurityException {
		super(doc, namespaces);
		// set transform algorithm
		if (transformURI != null) {
			element.setAttribute("Algorithm", transformURI);
			// The caller's element is appended directly; DOM appendChild requires it to belong to
			// the same document as this element.
			if (child != null) {
				element.appendChild(child.getElement());
			} else {
				throw new SigException(105, "child element cannot be null");
			}
		} else {
			throw new SigException(105, "transform algorithm cannot be null");
		}
	}

	/**
	 * 新しく作成されたエレメントがあるインスタンスを構築します。
	 *
	 * @param ancestor 親となるユーザが指定したエレメント
	 * @param transformURI 変換アルゴリズムのURI
	 * @param child 子となるエレメント
	 * @throws XMLSecurityException ライブラリが定義する例外。
	 */
	public TransformType(XMLElementType ancestor, String transformURI, XMLElementType child)
			throws XMLSecurityException {
		super(ancestor);
		// set transform algorithm
		if (transformURI != null) {
			element.setAttribute("Algorithm", transformURI);
			if (child != null) {
				element.appendChild(child.getElement());
			} else {
				throw new SigException(105, "child element cannot be null");
			}
		} else {
			throw new SigException(105, "transform algorithm cannot be null");
		}
	}

	/**
	 * 既存のTransformエレメントをラップしたインスタンスを構築します。
	 *
	 * @param elem 元となるXMLドキュメントのエレメントです。
	 * @throws XMLSecurityException XMLString形式が正しくないことを表します。
	 */
	public TransformType(Element elem) throws XMLSecurityException {
		super(elem);
	}

	/**
	 * XPathエレメントからXMLXPathオブジェクトを返します。
	 *
	 * @return XPathエレメントのXMLXPathオブジェクトを返します。
	 */
	public XMLXPath getXPath() {
		XMLXPath retval = null;
		// Only the first XPath child in the xmldsig namespace is used. A new XMLXPath is built on
		// each call, and a failure to wrap the element gives a null result, the same as a missing
		// child.
		Element elem = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "XPath", 0);
		if (elem != null) {
			try {
				retval = new XMLXPath(elem);
			} catch (XMLSecurityException e) {
				retval = null;
			}
		}
		return retval;
	}

	/**
	 * PrefixListを返します。
	 * 
	 * @return プレフィックスリストを返します。
	 */
	public String getInclusiveNamespaces() {
		// Reads the PrefixList attribute of the first InclusiveNamespaces child in the exclusive
		// canonicalization namespace. With no such child the result is an empty string, never
		// null.
		String retval = "";
		Element elem = getDirectChildElement("http://www.w3.org/2001/10/xml-exc-c14n#", "InclusiveNamespaces", 0);
		if (elem != null) {
			retval = elem.getAttribute("PrefixList");
		}
		return retval;
	}

	@Override
	protected boolean isChild(String namespace, String name) {
		// Every child is allowed here, whatever its namespace or name, and the superclass rule is
		// not consulted.
		boolean retval = true;
		return retval;
	}

	public void setAlgorithm(String algorithm) {
		// A null algorithm is ignored, leaving the current value in place; any other value
		// replaces the attribute, which has no namespace.
		if (algorithm != null) {
			element.setAttributeNS(null, "Algorithm", algorithm);
		}
	}

	public String getAlgorithm() {
		// Reads the attribute without a namespace; under DOM rules an absent attribute comes back
		// as an empty string.
		String algorithm = element.getAttributeNS(null, "Algorithm");
		return algorithm;
	}

	public TransformContainer perform(TransformContainer obj) throws SigTransformException {
		logger.entering(getClass().getName(), "perform", new Object[]{obj});
		TransformAlgorithmSpi trans;
		// The implementation is loaded anew from the current Algorithm value on each call, so a
		// setAlgorithm call changes what later calls run. setTransform is called first, so the
		// implementation already holds this transform when its perform runs; its result replaces
		// the input object.
		trans = TransformerLoader.classLoad(this.getAlgorithm());
		trans.setTransform(this);
		obj = trans.perform(obj);
		logger.exiting(getClass().getName(), "perform", obj);
		return obj;
	}

}
