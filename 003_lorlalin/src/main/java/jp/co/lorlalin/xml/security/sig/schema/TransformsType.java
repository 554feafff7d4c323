/*
 * Models the xmldsig Transforms element as an ordered chain of Transform children, kept both in
 * the private transform list and as child elements in the DOM. Every add method updates both in
 * the same order, and the wrapping constructor fills the list from existing children. perform runs
 * the chain over a TransformContainer, feeding each output into the next transform.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.algorithm.TransformContainer;
import jp.co.lorlalin.xml.security.sig.exceptions.SigTransformException;
import jp.co.lorlalin.xml.security.sig.transform.XMLTransform;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * こちらはxmldsigのTransforms構造です。
 */
public abstract class TransformsType extends SigElementType {

	// initialization
	private Vector transform = new Vector();

	/**
	 * 新しく作成されたエレメントがあるインスタンスを構築します。
	 *
	 * @param doc  新しく作成されたエレメントのために使用するドキュメント
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public TransformsType(Document doc, Hashtable namespaces) throws XMLSecurityException {
		super(doc, namespaces);
	}

	/**
	 * 新しく作成されたエレメントがあるインスタンスを構築します。
	 *
	 * @param ancestor 親となるユーザが指定したエレメント
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public TransformsType(XMLElementType ancestor) throws XMLSecurityException {
		super(ancestor);
	}

	/**
	 * 既存のTransformsエレメントをラップしたインスタンスを構築します。
	 *
	 * @param elem 元となるXMLドキュメントのエレメント。
	 * @throws XMLSecurityException XMLString形式が正しくないことを表します。
	 */
	public TransformsType(Element elem) throws XMLSecurityException {
		super(elem);
		Element child;
		// Collects xmldsig Transform children by increasing index until none is found, so the list
		// follows document order; an element with no Transform children gives an empty list.
		for (int i = 0;
				(child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "Transform", i)) != null;
				i++) {
			transform.add(new XMLTransform(child));
		}
	}

	/**
	 * 署名用の変換アルゴリズムを追加します。
	 *
	 * @param transformURI 変換アルゴリズムのURI
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public void addTransform(String transformURI) throws XMLSecurityException {
		// The new Transform is appended after any existing ones, so the order of the add calls is
		// the order in which perform applies the transforms.
		XMLTransform trans = new XMLTransform(doc, getNamespaces(), transformURI);
		transform.add(trans);
		element.appendChild(trans.getElement());
	}

	/**
	 * 署名用の変換アルゴリズムを追加します。
	 *
	 * @param transformURI 変換アルゴリズムのURI
	 * @param xpath XPath式
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public void addTransform(String transformURI, String xpath) throws XMLSecurityException {
		XMLTransform trans = new XMLTransform(doc, getNamespaces(), transformURI, xpath);
		transform.add(trans);
		element.appendChild(trans.getElement());
	}

	/**
	 * 署名用の変換アルゴリズムを追加します。
	 *
	 * @param trans 変換エレメント
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public void addTransform(XMLTransform trans) throws XMLSecurityException {
		transform.add(trans);
		element.appendChild(trans.getElement());
	}

	/**
	 * 複数の署名用の変換アルゴリズムを追加します。
	 *
	 * @param list 複数の変換エレメントが含まれる配列です。
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public void addTransform(XMLTransform[] list) throws XMLSecurityException {
		// Adds entries in array order, each handled like the single-transform form; an empty array
		// adds nothing.
		for (int i = 0; i < list.length; i++) {
			XMLTransform trans = list[i];
			transform.add(trans);
			element.appendChild(trans.getElement());
		}
	}

	/**
	 * 指定した数の変換エレメントを返します。
	 *
	 * @param index 変換エレメントのインデックス。
	 * @return 指定した数の変換エレメントオブジェクトを返します。
	 */
	public XMLTransform getTransform(int index) {
		XMLTransform retval = null;
		// A negative index passes this test and Vector.elementAt throws; an index at or past the
		// size returns null.
		if (index < getTransformLength()) {
			retval = (XMLTransform) transform.elementAt(index);
		}
		return retval;
	}

	/**
	 * 変換エレメントの数を返します。
	 *
	 * @return 変換エレメントの数を返します。
	 */
	public int getTransformLength() {
		return transform.size();
	}

	@Override
	protected boolean isChild(String namespace, String name) {
		boolean retval = false;
		// Only the superclass's children and xmldsig Transform elements are allowed; the namespace
		// must be non-null when the superclass declines.
		if (super.isChild(namespace, name)) {
			retval = true;
		} else if (namespace.equals("http://www.w3.org/2000/09/xmldsig#")
				&& name.equals("Transform")) {
			retval = true;
		}
		return retval;
	}

	public TransformContainer perform(TransformContainer obj) throws SigTransformException {
		// Applies the transforms in list order, each taking the previous output: with transforms A
		// then B, the result is B applied to A's output. With no transforms the input object is
		// returned unchanged, and the first failure stops the chain with a SigTransformException.
		for (int i = 0; i < getTransformLength(); i++) {
			XMLTransform t = getTransform(i);
			obj = t.perform(obj);
		}
		return obj;
	}

}
