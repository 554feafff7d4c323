/*
 * Wraps an xmldsig element whose content is a plain string. The two building constructors create
 * the element through the superclass and require a non-null text value. The wrapping constructor
 * takes an existing element as is and checks no text. The text accessors only delegate to the
 * superclass.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * このクラスは、xmldsigのXMLDataType構造で、xsd:stringであるエレメントを表します。
 */
public abstract class SigStringType extends SigElementType {

	/**
	 * 新しく構築されたエレメントでインスタンスを構築します。
	 * 
	 * @param doc 新しく構築されたエレメントを作成するために使用されるドキュメント。
	 * @param val エレメントのテキスト値。
	 * @throws XMLSecurityException ライブラリで定義済みの例外。
	 */
	public SigStringType(Document doc, Hashtable namespaces, String val) throws XMLSecurityException {
		super(doc, namespaces);
		// A null value is refused with a SigException rather than leaving the new element without
		// text; an empty string passes this check.
		if (val != null) {
			setText(val);
		} else {
			throw new SigException(105,
					"string value cannot be null");
		}
	}

	/**
	 * 新しく構築されたエレメントでインスタンスを構築します。
	 * 
	 * @param ancestor  親となるユーザが指定したエレメント
	 * @param val エレメントのテキスト値。
	 * @throws XMLSecurityException ライブラリで定義済みの例外。
	 */
	public SigStringType(XMLElementType ancestor, String val) throws XMLSecurityException {
		super(ancestor);
		if (val != null) {
			setText(val);
		} else {
			throw new SigException(105,
					"string value cannot be null");
		}
	}

	/**
	 *
	 * 既存のエレメントをラップしたインスタンスを構築します。
	 *
	 * @param elem 元となるXMLドキュメントでのエレメント
	 * @throws XMLSecurityException ライブラリで定義済みの例外。
	 */
	public SigStringType(Element elem) throws XMLSecurityException {
		// No text check is made here, so a wrapped element may hold any content.
		super(elem);
	}

	/**
	 * エレメントのテキストバリューを設定します。
	 *
	 * @param val のテキスト値
	 */
	@Override
	public void setText(String val) {
		super.setText(val);
	}

	/**
	 * テキストバリューを返します。
	 *
	 * @return エレメントのテキスト値です
	 */
	@Override
	public String getText() {
		return super.getText();
	}

}
