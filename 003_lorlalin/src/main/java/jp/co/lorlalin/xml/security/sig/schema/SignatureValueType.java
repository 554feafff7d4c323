/*
 * Models the xmldsig SignatureValue element as base64 binary content, taking its construction and
 * encoding behaviour from SigBase64BinaryType; the three constructors only pass their arguments
 * up.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * これはxmldsigのSignatureValue構造エレメントのためのクラスです。
 */
public abstract class SignatureValueType extends SigBase64BinaryType {

	/**
	 * 新しく作成されたエレメントがあるインスタンスを構築します。
	 * 
	 * @param doc  新しく作成されたエレメントのために使用するドキュメント。
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public SignatureValueType(Document doc, Hashtable namespaces) throws XMLSecurityException {
		super(doc, namespaces);
	}

	/**
	 * 新しく作成されたエレメントがあるインスタンスを構築します。
	 * 
	 * @param ancestor  親となるユーザによって指定されたエレメント
	 * @throws XMLSecurityException ライブラリが定義する例外
	 */
	public SignatureValueType(XMLElementType ancestor)
			throws XMLSecurityException {
		super(ancestor);
		
	}

	/**
	 * 既存の変換エレメントをラップしたインスタンスを構築します。
	 *
	 * @param elem 元となるXMLドキュメントのエレメント。
	 * @throws XMLSecurityException XMLString形式が正しくないことを表します。
	 */
	public SignatureValueType(Element elem) throws XMLSecurityException {
		super(elem);
	}

	@Override
	protected boolean isChild(String namespace, String name) {
		boolean retval = false;
		// Allows exactly the children the superclass allows and adds none of its own, so a
		// SignatureValue element accepts no extra child names at this level.
		if (super.isChild(namespace, name)) {
			retval = true;
		}
		return retval;
	}

}
