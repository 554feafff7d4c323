/*
 * Wraps an XML element whose text holds Base64-encoded PKI data and which may carry an Encoding
 * attribute with no namespace. Construction and Base64 handling are passed to the parent type.
 * This level adds byte-array accessors that forward to the parent's Base64 text methods, and
 * attribute accessors that work on the inherited DOM element directly. Concrete subclasses supply
 * the element name.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *	<dl>
 *		<dt><b>取り込まれたPKIDataであることを表す要素の基底クラス</b></dt>
 *		<dd>Base64エンコーディングされたPKIデータを保持する要素の基底クラスである。</dd>
 *	</dl>
 *	<p>
 *		その基底クラスは{@link XAdESBase64BinaryType}クラスが担う。<br>
 *		<br>
 *		<code>EncapsulatedPKIDataType</code>要素はオプションのEncoding属性を持つ。
 *	</p>
 *
 *	@see jp.co.lorlalin.xml.security.xades.schema.XAdESBase64BinaryType
 */
public abstract class EncapsulatedPKIDataType extends XAdESBase64BinaryType{
	/**
	 *	新規にEncapsulatedPKIDataType要素を生成する
	 *
	 *	@param doc
	 *		以降の処理で利用するDOMドキュメント
	 *	@param namespaces
	 *		使用する名前空間。キーに名前空間識別子、値に名前空間のURIを持つ。
	 *	@param val
	 *		Base64エンコーディング対象のデータ
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see jp.co.lorlalin.xml.security.XMLElementType
	 *	@see org.w3c.dom.Document
	 *	@see java.util.Hashtable
	 */
	public EncapsulatedPKIDataType(Document doc, Hashtable namespaces, byte[] val) throws XMLSecurityException{
		// The bytes go to the parent unchanged; the parent builds the element in the given
		// document and namespace map and stores them as Base64 text.
		super(doc, namespaces, val);
	}
	
	/**
	 *	新規にEncapsulatedPKIDataType要素を生成する
	 *
	 * 	@param ancestor
	 * 		親のXMLノードを表すXMLElementType
 	 * 	@param val
	 *		Base64エンコーディング対象のデータ
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see jp.co.lorlalin.xml.security.XMLElementType
	 */
	public EncapsulatedPKIDataType(XMLElementType ancestor, byte[] val) throws XMLSecurityException{
		// Same as the document-based form, except that the document and namespaces come from the
		// given ancestor wrapper.
		super(ancestor, val);
	}
	
	/**
	 *	既存のDOMノードを元にEncapsulatedPKIDataType要素を生成する
	 *
	 *	@param elem
	 *		EncapsulatedPKIDataType要素を表すDOMノード
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see jp.co.lorlalin.xml.security.XMLElementType
	 *	@see org.w3c.dom.Element
	 */
	public EncapsulatedPKIDataType(Element elem) throws XMLSecurityException{
		// Only wraps an element that already exists; nothing is read here because this type
		// declares no children of its own.
		super(elem);
	}
	
	/**
	 *	EncapsulatedPKIDataType要素が構成要素を持つことを判定する
	 *	
	 *	@param namespace 	判定対象の子の名前空間
	 *	@param name		判定対象の子の要素名
	 */
	protected boolean isChild(String namespace, String name){
		// The recognized children are exactly the parent's, so any subclass that adds children
		// must override this again and chain up to it.
		boolean retval = false;
		/* Check against the super since we have no direct elements */
		if(super.isChild(namespace, name)){
			retval = true;
		} else {
			/* Not contain */
		}
		return retval;
	}
	
	/**
	 *	<dl>
	 *		<dt><b>Base64エンコーディング対象のデータ</b></dt>
	 *		<dd>Base64エンコーディング対象のデータを設定する</dd>
	 *	</dl>
	 *
	 *	@param val
	 *		Base64エンコーディング対象のデータ
	 *
	 *	@see jp.co.lorlalin.xml.security.xades.schema.XAdESBase64BinaryType#setBase64Text
	 */
	public void setBase64(byte[] val){
		// Delegates to the parent, which writes the bytes as the element's Base64 text.
		setBase64Text(val);
	}
	
	/**
	 *	<dl>
	 *		<dt><b>Base64エンコーディング対象のデータ</b></dt>
	 *		<dd>Base64エンコーディング対象のデータを取得する</dd>
	 *	</dl>
	 *
	 *	@return 
	 *		Base64エンコーディング対象のデータ
	 *
	 *	@see jp.co.lorlalin.xml.security.xades.schema.XAdESBase64BinaryType#getBase64Text
	 */
	public byte[] getBase64(){
		// Returns whatever the parent decodes from the element's current text, so a value stored
		// by setBase64 comes back here.
		return getBase64Text();
	}	
	
	/**
	 *	<dl>
	 *		<dt><b>Encoding属性</b></dt>
	 *		<dd>データのエンコーディングを表す文字列をEncoding属性に設定する。nullの場合は何もしない</dd>
	 *	</dl>
	 *
	 *	@param enc
	 *		データのエンコーディングを表す文字列
	 */
	public void setEncoding(String enc){
		// A null argument leaves any existing Encoding attribute in place, because the else branch
		// does nothing.
		if(enc != null){
			// The null namespace creates an unqualified attribute, which is the form getEncoding
			// looks up.
			element.setAttributeNS(null, "Encoding", enc);
		} else {
			/* If not any string setted, doing nothing */
		}
	}
	
	/**
	 *	<dl>
	 *		<dt><b>Encoding属性</b></dt>
	 *		<dd>データのエンコーディングを表す文字列をEncoding属性から取得する</dd>
	 *	</dl>
	 *
	 *	@return 
	 *		データのエンコーディングを表す文字列
	 */
	public String getEncoding(){
		// Uses the same null namespace as setEncoding, so it also finds an unqualified Encoding
		// attribute on a parsed element.
		String enc = element.getAttributeNS(null, "Encoding");
		return enc;
	}		
}
