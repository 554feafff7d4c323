/*
 * Wraps an element whose text is an identifying URI or URN and which may carry a Qualifier
 * attribute with no namespace. Construction is passed to the parent URI type. The URI accessors
 * read and write the element's text through inherited text methods, and the Qualifier accessors
 * work on the DOM attribute directly. Concrete subclasses fix the element name.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *	<dl>
 *		<dt><b>URI型値を持つIdentifier型の要素の基底クラス</b></dt>
 *		<dd>URI型値と任意のQualifier属性を持つIdentifier型の要素を操作するクラスである。基底クラスは{@link XAdESAnyURIType}である。</dd>
 *	</dl>
 *
 *	@see jp.co.lorlalin.xml.security.xades.schema.XAdESAnyURIType
 */
public abstract class IdentifierType extends XAdESAnyURIType{
	/**
	 *	新規にURI型値を持つIdentifier型要素を生成する
	 *
	 *	@param doc
	 *		以降の処理で利用するDOMドキュメント
	 *	@param namespaces
	 *		使用する名前空間。キーに名前空間識別子、値に名前空間のURIを持つ。
	 *	@param uri
	 *		識別子となるURIまたはURN
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see jp.co.lorlalin.xml.security.XMLElementType
	 *	@see org.w3c.dom.Document
	 *	@see java.util.Hashtable
	 */
	public IdentifierType(Document doc, Hashtable namespaces, String uri) throws XMLSecurityException{
		// The URI string is handed to the parent, which builds the element in the given document
		// and namespaces.
		super(doc, namespaces, uri);
	}
	
	/**
	 *	新規にURI型値を持つIdentifier型要素を生成する
	 *
	 * 	@param ancestor
	 * 		親のXMLノードを表すXMLElementType
	 * 	@param uri
	 *		識別子となるURIまたはURN
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see jp.co.lorlalin.xml.security.XMLElementType
	 */
	public IdentifierType(XMLElementType ancestor, String uri) throws XMLSecurityException{
		// Same as the document-based form, except that the document and namespaces come from the
		// ancestor wrapper.
		super(ancestor, uri);
	}
	
	/**
	 *	既存のDOMノードを元にURI型値を持つIdentifier型要素を生成する
	 *
	 *	@param elem
	 *		URI型値を持つIdentifier型要素を表すDOMノード
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see jp.co.lorlalin.xml.security.XMLElementType
	 *	@see org.w3c.dom.Element
	 */		
	public IdentifierType(Element elem) throws XMLSecurityException{
		// Only wraps an existing element; no children are read because this type declares none of
		// its own.
		super(elem);
	}
	
	/**
	 *	URI型値を持つTypeが構成要素を持つことを判定する
	 *	
	 *	@param namespace 	判定対象の子の名前空間
	 *	@param name		判定対象の子の要素名
	 */
	protected boolean isChild(String namespace, String name){
		// The recognized children are exactly the parent's; a subclass with children of its own
		// must override this and chain up.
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
	 *		<dt><b>識別子となるURIまたはURN</b></dt>
	 *		<dd>本要素のテキストとして識別子となるURIまたはURNを設定する</dd>
	 *	</dl>
	 *
	 *	@param uri
	 *		識別子となるURIまたはURN
	 *
	 *	@see jp.co.lorlalin.xml.security.xades.schema.XAdESAnyURIType#setURI
	 */
	public void setURI(String uri){
		// Writes the value as the element's text through the inherited setText, so getURI reads
		// back the same string.
		setText(uri);
	}
	
	/**
	 *	<dl>
	 *		<dt><b>識別子となるURIまたはURN</b></dt>
	 *		<dd>本要素のテキストから識別子となるURIまたはURNを取得する</dd>
	 *	</dl>
	 *
	 *	@return
	 *		識別子となるURIまたはURN
	 *	
	 *	@see jp.co.lorlalin.xml.security.xades.schema.XAdESAnyURIType#getURI
	 */
	public String getURI(){
		// Reads the element's current text, so the URI of a parsed element is also returned here.
		return getText();
	}
	
	/**
	 *	<dl>
	 *		<dt><b>修飾子(Qualifier)</b></dt>
	 *		<dd>修飾子(Qualifier)をQualifier属性に設定する。nullの場合は何もしない</dd>
	 *	</dl>
	 *
	 *	@param qualifier
	 *		修飾子(Qualifier)
	 */	
	public void setQualifier(String qualifier){
		// A null qualifier leaves any existing Qualifier attribute untouched; nothing here removes
		// it.
		if(qualifier != null){
			// The null namespace makes the attribute unqualified, matching the lookup in
			// getQualifier.
			element.setAttributeNS(null, "Qualifier", qualifier);
		} else {
			/* If not any string setted, doing nothing */
		}
	}
	
	/**
	 *	<dl>
	 *		<dt><b>修飾子(Qualifier)</b></dt>
	 *		<dd>修飾子(Qualifier)をQualifier属性から取得する</dd>
	 *	</dl>
	 *
	 *	@return 
	 *		修飾子(Qualifier)
	 */		
	public String getQualifier(){
		// Read with the same null namespace used by setQualifier.
		String qualifier = element.getAttributeNS(null, "Qualifier");
		return qualifier;
	}	
}
