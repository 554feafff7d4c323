/*
 * Manages a timestamp container element whose children follow a fixed order after the parent
 * type's own children: Include or ReferenceInfo entries (never both at once), an optional
 * CanonicalizationMethod, then the EncapsulatedTimeStamp and XMLTimeStamp tokens. Include,
 * ReferenceInfo and CanonicalizationMethod wrappers are cached in fields, which every mutator must
 * keep in step with the DOM. Timestamp tokens have no cache and are always read back from the DOM
 * by index. Each add method finds its insertion point by walking the children and stopping at the
 * first element that belongs to a later group.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLCanonicalizationMethod;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLEncapsulatedTimeStamp;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLInclude;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLReferenceInfo;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLXMLTimeStamp;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *	<dl>
 *		<dt><b>タイムスタンプを表す要素の基底クラス</b></dt>
 *		<dd>タイムスタンプを取り扱う要素の基底クラス</dd>
 *	</dl>
 *
 *	<p>
 *		この要素は{@link XMLInclude}要素、{@link XMLReferenceInfo}要素、{@link XMLCanonicalizationMethod}要素、
 *		{@link XMLEncapsulatedTimeStamp}要素及び{@link XMLXMLTimeStamp}要素を子要素として管理する。<br>
 *		Include要素とReferenceInfo要素は同時には保持されず、一方を追加すると他方はすべて削除される。
 *	</p>
 *
 *	@see jp.co.lorlalin.xml.security.xades.schema.XAdESElementType
 *	@see XMLEncapsulatedTimeStamp
 *	@see XMLXMLTimeStamp
 *	@see XMLReferenceInfo
 *	@see XMLInclude
 */
public abstract class GenericTimeStampType extends XAdESElementType{
	/**
	 *	<dl>
	 *		<dt><b>Includeリスト</b></dt>
	 *		<dd>この要素に含まれる<code>Include要素</code>のリスト</dd>
	 *	</dl>
	 *
	 *	@see XMLInclude
	 */
	Vector include = new Vector();
	/**
	 *	<dl>
	 *		<dt><b>ReferenceInfoリスト</b></dt>
	 *		<dd>この要素に含まれる<code>ReferenceInfo要素</code>のリスト</dd>
	 *	</dl>
	 *
	 *	@see XMLReferenceInfo
	 */
	Vector ri = new Vector();
	/**
	 *	<dl>
	 *		<dt><b>正規化の方法</b></dt>
	 *		<dd>この要素に含まれる<code>CanonicalizationMethod要素</code>。含まれない場合はnull</dd>
	 *	</dl>
	 *
	 *	@see XMLCanonicalizationMethod
	 */
	XMLCanonicalizationMethod cm = null;
	
	/**
	 *	新規にタイムスタンプを表す要素を生成する(構成要素タイムスタンプ{@link XMLEncapsulatedTimeStamp}要素付)
	 *
	 *	@param doc
	 *		以降の処理で利用するDOMドキュメント
	 *	@param namespaces
	 *		使用する名前空間。キーに名前空間識別子、値に名前空間のURIを持つ。
	 *	@param ets
	 *		タイムスタンプを構成する{@link XMLEncapsulatedTimeStamp}要素の配列。
	 *		このパラメータがnullだった場合には{@link jp.co.lorlalin.xml.security.xades.exceptions.XAdESException}例外を発生させる。
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see jp.co.lorlalin.xml.security.XMLElementType
	 *	@see org.w3c.dom.Document
	 *	@see java.util.Hashtable
	 *	@see XMLEncapsulatedTimeStamp
	 */
	public GenericTimeStampType(Document doc, Hashtable namespaces, XMLEncapsulatedTimeStamp[] ets) throws XMLSecurityException{
		// The parent creates the element first, so the tokens appended below come after any
		// children the parent has already added.
		super(doc, namespaces);

		// A null array is rejected with code 105. An empty array is accepted and leaves the
		// element with no tokens.
		if(ets != null){
			/* Append encapsulated time stamp value */
			for(int i = 0; i < ets.length; i++){
				// Array order becomes document order. The Include, ReferenceInfo and
				// CanonicalizationMethod slots are still empty at this point, so plain appending
				// keeps the required child order.
				element.appendChild(ets[i].getElement());
			}
		} else {
			// Code 105 is used by all four token constructors for a missing array; the mutators
			// below use 200.
			throw new XAdESException(105, "EncapsulatedTimeStamp element cannot be null");
		}
	}
	
	/**
	 *	新規にタイムスタンプを表す要素を生成する(親要素指定、構成要素タイムスタンプ{@link XMLEncapsulatedTimeStamp}要素付)
 	 *
	 * 	@param ancestor
	 * 		親のXMLノードを表すXMLElementType
	 * 	@param ets
	 *		タイムスタンプを構成する{@link XMLEncapsulatedTimeStamp}要素の配列。
	 *		このパラメータがnullだった場合には{@link jp.co.lorlalin.xml.security.xades.exceptions.XAdESException}例外を発生させる。
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see jp.co.lorlalin.xml.security.XMLElementType
	 *	@see XMLEncapsulatedTimeStamp
	 */
	public GenericTimeStampType(XMLElementType ancestor, XMLEncapsulatedTimeStamp[] ets) throws XMLSecurityException{
		// The parent takes the document and namespaces from the ancestor; the tokens are then
		// appended exactly as in the document-based form.
		super(ancestor);

		if(ets != null){
			/* Append encapsulated time stamp value */
			for(int i = 0; i < ets.length; i++){
				element.appendChild(ets[i].getElement());
			}
		} else {
			throw new XAdESException(105, "EncapsulatedTimeStamp element cannot be null");
		}
	}
	
	/**
	 *	新規にタイムスタンプを表す要素を生成する(XMLタイムスタンプ{@link XMLXMLTimeStamp}要素付)
	 *
	 *	@param doc
	 *		以降の処理で利用するDOMドキュメント
	 *	@param namespaces
	 *		使用する名前空間。キーに名前空間識別子、値に名前空間のURIを持つ。
	 *	@param xts
	 *		タイムスタンプを構成する{@link XMLXMLTimeStamp}要素の配列。
	 *		このパラメータがnullだった場合には{@link jp.co.lorlalin.xml.security.xades.exceptions.XAdESException}例外を発生させる。
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see jp.co.lorlalin.xml.security.XMLElementType
	 *	@see org.w3c.dom.Document
	 *	@see java.util.Hashtable
	 *	@see XMLXMLTimeStamp
	 */
	public GenericTimeStampType(Document doc, Hashtable namespaces, XMLXMLTimeStamp[] xts) throws XMLSecurityException{
		// Same flow as the encapsulated-token constructor, except that an element created this way
		// starts with XMLTimeStamp children only.
		super(doc, namespaces);
		
		if(xts != null){
			/* Append XML time stamp value */
			for(int i = 0; i < xts.length; i++){
				element.appendChild(xts[i].getElement());
			}
		} else {
			throw new XAdESException(105, "XMLTimeStamp element cannot be null");
		}
	}
	
	/**
	 *	新規にタイムスタンプを表す要素を生成する(親要素指定、XMLタイムスタンプ{@link XMLXMLTimeStamp}要素付)
	 *
	 *	@param ancestor
	 *		親のXMLノードを表すXMLElementType
	 *	@param xts
	 *		タイムスタンプを構成する{@link XMLXMLTimeStamp}要素の配列。
	 *		このパラメータがnullだった場合には{@link jp.co.lorlalin.xml.security.xades.exceptions.XAdESException}例外を発生させる。
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see jp.co.lorlalin.xml.security.XMLElementType
	 *	@see XMLXMLTimeStamp
	 */
	public GenericTimeStampType(XMLElementType ancestor, XMLXMLTimeStamp[] xts) throws XMLSecurityException{
		// Ancestor-based counterpart of the XMLTimeStamp constructor; the null check and appending
		// are identical.
		super(ancestor);
		
		if(xts != null){
			/* Append XML time stamp value */
			for(int i = 0; i < xts.length; i++){
				element.appendChild(xts[i].getElement());
			}
		} else {
			throw new XAdESException(105, "XMLTimeStamp element cannot be null");
		}
	}	
	
	/**
	 *	既存のDOMノードを元にタイムスタンプを表す要素を生成する
	 *
	 *	@param elem
	 *		タイムスタンプを表すDOMノード
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see jp.co.lorlalin.xml.security.XMLElementType
	 *	@see org.w3c.dom.Element
	 */
	public GenericTimeStampType(Element elem) throws XMLSecurityException{
		// The parent wraps the existing element. The loops below then fill the cached lists and cm
		// from its children, so that later index-based calls see the same entries as the DOM.
		super(elem);
		
		Element child;
		
		/* Get Includes */
		int i = 0;
		// Each pass asks for the i-th direct Include child in the XAdES namespace, and the loop
		// stops at the first index that yields null. For example, three Include children become
		// list entries 0, 1 and 2, in document order.
		while((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "Include", i)) != null){
			include.add(new XMLInclude(child));
			i++;
		}
		
		/* Get Reference Information */		
		i = 0;
		// ReferenceInfo children are collected the same way. Both loops always run, so a parsed
		// element holding both kinds fills both lists.
		while((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ReferenceInfo", i)) != null){
			ri.add(new XMLReferenceInfo(child));
			i++;
		}
		
		/* Get Canonicalization Method */
		child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod", 0);
		// Only the first CanonicalizationMethod in the XML Signature namespace is wrapped; cm
		// stays null when there is none.
		if(child != null){
			cm = new XMLCanonicalizationMethod(child);
		}
	}
	
	/**
	 *	Includeグループを追加する。既存のReferenceInfoはすべて削除される
	 *
	 *	@param inc
	 *		Includeグループ。
	 *		このパラメータがnullだった場合には{@link jp.co.lorlalin.xml.security.xades.exceptions.XAdESException}例外を発生させる。
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLInclude
	 */
	public void addInclude(XMLInclude inc) throws XMLSecurityException{
		logger.entering(getClass().getName(), "addInclude", new Object[]{inc});
			
		// Declared outside the loop because the loop leaves it on the insertion point, or null
		// when every child belongs to the parent type.
		Node child = null;
		
		/* Check the argument is null or not */
		if(inc != null){
			/* Remove conflict component */
			/* Remove all reference information */
			XMLReferenceInfo[] ri = getReferenceInfo();
			// The array is a snapshot taken before the loop, so removeReferenceInfo can shrink the
			// list field without disturbing this iteration. Adding an Include therefore first
			// deletes every ReferenceInfo from both the list and the DOM.
			for(int i = 0; i < ri.length; i++){
				removeReferenceInfo(ri[i]);
			}
			
			/* Insert include in the right place of the element */
			for(child = element.getFirstChild(); child != null; child = child.getNextSibling()){
				/* Process only when the target is a element node */
				if(child.getNodeType() == Node.ELEMENT_NODE){
					/* Get namespace */
					String namespace = child.getNamespaceURI();
					/* Get local name */
					String name = child.getLocalName();
					
					// The walk stops at the first element the parent type does not recognize; text
					// and comment nodes are passed over. For example, with two parent children
					// followed by a ReferenceInfo, the walk stops on that ReferenceInfo.
					if(!super.isChild(namespace, name)){
						break;
					} else {
						/* The element is in base structure, search next */
					}
				} else {
					/* The node is not element node, search next */
				}
			}
			
			// A non-null child means an element of a later group exists, so the Include goes
			// directly in front of it; otherwise it is appended at the end.
			if(child != null){
				/* Insert before the node */
				element.insertBefore(inc.getElement(), child);
			} else {
				/* Add in the tail */
				element.appendChild(inc.getElement());
			}
			
			/* Append include to list */
			include.add(inc);
		} else {
			// Null is rejected before anything is removed, so existing ReferenceInfo entries
			// survive a call with a null argument.
			throw new XAdESException(200, "element cannot be null");
		}
			
		logger.exiting(getClass().getName(), "addInclude");
	}

	/**
	 *	Includeグループを設定する
	 *
	 *	@param inc
	 *		Includeグループ。
	 *		このパラメータがnullだった場合には{@link jp.co.lorlalin.xml.security.xades.exceptions.XAdESException}例外を発生させる。
	 *	@param index
	 *		Includeグループのうちの何番目に設定するか
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLInclude
	 */	
	public void setInclude(XMLInclude inc, int index) throws XMLSecurityException{
		logger.entering(getClass().getName(), "setInclude", new Object[]{inc, Integer.valueOf(index)});
			
		/* Check the argument is null or not */
		if(inc != null){			
			/* Get reference */
			Element child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "Include", index);
			// index counts Include children in DOM order. Replacing the node and the list entry at
			// the same index keeps the cache aligned with the document.
			if(child != null){
				/* Replace the node to the new one */
				child.getParentNode().replaceChild(inc.getElement(), child);
				/* Remove the object from the list */
				include.remove(index);
				/* Append the new object */
				include.add(index, inc);
			} else {
				// An index with no matching child, for example 2 when only two Includes exist,
				// changes neither the DOM nor the list.
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
			
		logger.exiting(getClass().getName(), "setInclude");
	}
	
	/**
	 *	Includeグループの個数を取得する
	 *
	 *	@return 
	 *		Includeグループの個数
	 */
	public int getIncludeLength(){
		// Counts the cached list, not the DOM, so it reflects only entries parsed or added through
		// this class.
		int length = include.size();
			
		logger.exiting(getClass().getName(), "getIncludeLength", Integer.valueOf(length));
		return length;
	}
	
	/**
	 *	Includeグループを取得する
	 *
	 *	@param index
	 *		取得するIncludeグループのインデックス
	 *
	 * 	@return 
	 *		Includeグループ。存在しない場合はnull
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLInclude
	 */
	public XMLInclude getInclude(int index) throws XMLSecurityException{
		logger.entering(getClass().getName(), "getInclude", new Object[]{Integer.valueOf(index)});
			
		XMLInclude retval = null;
			
		// An index at or above the count gives null instead of an exception; with two entries,
		// index 2 returns null.
		if(index < getIncludeLength()){
			retval = (XMLInclude)include.elementAt(index);
		} else {
			/* Retval as default is null */
		}
		
		logger.exiting(getClass().getName(), "getInclude", retval);
		return retval;
	}
	
	/**
	 *	Includeグループを一括で取得する
	 *
	 *	@return 
	 *		Includeグループ
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLInclude
	 */	
	public XMLInclude[] getInclude() throws XMLSecurityException{
		/* Create sized array */
		XMLInclude[] retval = (XMLInclude[])include.toArray(new XMLInclude[getIncludeLength()]);
			
		// toArray fills an array sized to the current count. The result is a separate array that
		// callers may hold while the list changes.
		logger.exiting(getClass().getName(), "getInclude", retval);
		return retval;
	}

	/**
	 *	Includeグループを削除する
	 *
	 *	@param inc
	 *		Includeグループ
	 *
	 * 	@return 
	 *		削除したIncludeグループ
	 *	
	 *	@exception jp.co.lorlalin.xml.security.xades.exceptions.XAdESException
	 *		引数がnullの場合、またはDOM例外が発生した場合に投げる
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLInclude
	 */		
	public XMLInclude removeInclude(XMLInclude inc) throws XMLSecurityException{
		logger.entering(getClass().getName(), "removeInclude", new Object[]{inc});

		XMLInclude retval;
			
		if(inc != null){
			retval = inc;
			try{
				/* Remove from list */
				include.remove(inc);
				/* Remove from document */
				element.removeChild(inc.getElement());
			}catch(DOMException e){
				// A DOMException from removeChild, such as when the node is not a child of this
				// element, is reported as code 200.
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else {
			throw new XAdESException(200, "target node cannot be null");
		}
			
		logger.exiting(getClass().getName(), "removeInclude", retval);
		// Returns the argument itself, which is the same object held in retval.
		return inc;
	}
	
	/**
	 *	ReferenceInfoを追加する。既存のIncludeグループはすべて削除される
	 *
	 *	@param ri
	 *		ReferenceInfo。
	 *		このパラメータがnullだった場合には{@link jp.co.lorlalin.xml.security.xades.exceptions.XAdESException}例外を発生させる。
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLReferenceInfo
	 */
	public void addReferenceInfo(XMLReferenceInfo ri) throws XMLSecurityException{
		logger.entering(getClass().getName(), "addReferenceInfo", new Object[]{ri});
			
		Node child = null;
		
		/* Check the argument is null or not */
		if(ri != null){
			/* Remove conflict component */
			/* Remove all includes */
			XMLInclude[] inc = getInclude();
			// Iterates over a snapshot, as addInclude does. Adding a ReferenceInfo removes every
			// Include from both the list and the DOM.
			for(int i = 0; i < inc.length; i++){
				removeInclude(inc[i]);
			}
			
			/* Insert reference information in the right place of the element */
			for(child = element.getFirstChild(); child != null; child = child.getNextSibling()){
				/* Process only when the target is a element node */
				if(child.getNodeType() == Node.ELEMENT_NODE){
					/* Get namespace */
					String namespace = child.getNamespaceURI();
					/* Get local name */
					String name = child.getLocalName();
					
					// Same search as in addInclude: the new ReferenceInfo is placed right after
					// the parent type's leading children.
					if(!super.isChild(namespace, name)){
						break;
					} else {
						/* The element is in base structure, search next */
					}
				} else {
					/* The node is not element node, search next */
				}
			}
			
			if(child != null){
				/* Insert before the node */
				element.insertBefore(ri.getElement(), child);
			} else {
				/* Add in the tail */
				element.appendChild(ri.getElement());
			}
			
			/* Append reference information to list */
			this.ri.add(ri);
		} else {
			// Null is rejected before any Include is removed.
			throw new XAdESException(200, "element cannot be null");
		}
			
		logger.exiting(getClass().getName(), "addReferenceInfo");
	}
	
	/**
	 *	ReferenceInfoを設定する
	 *
	 *	@param ri
	 *		ReferenceInfo。
	 *		このパラメータがnullだった場合には{@link jp.co.lorlalin.xml.security.xades.exceptions.XAdESException}例外を発生させる。
	 *	@param index
	 *		ReferenceInfoのリスト上において、何番目のReferenceInfoか
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLReferenceInfo
	 */
	public void setReferenceInfo(XMLReferenceInfo ri, int index) throws XMLSecurityException{
		logger.entering(getClass().getName(), "setReferenceInfo", new Object[]{ri, Integer.valueOf(index)});
			
		/* Check the argument is null or not */
		if(ri != null){			
			/* Get reference */
			Element child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ReferenceInfo", index);
			// Keeps the cache aligned with the DOM, as setInclude does. this.ri is needed because
			// the parameter shadows the list field.
			if(child != null){
				/* Replace the node to the new one */
				child.getParentNode().replaceChild(ri.getElement(), child);
				/* Remove the object from the list */
				this.ri.remove(index);
				/* Append the new object */
				this.ri.add(index, ri);
			} else {
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
			
		logger.exiting(getClass().getName(), "setReferenceInfo");
	}
	
	/**
	 *	ReferenceInfoの個数を取得する
	 *
	 *	@return 
	 *		ReferenceInfoの個数
	 */
	public int getReferenceInfoLength(){
		int length = ri.size();
			
		logger.exiting(getClass().getName(), "getReferenceInfoLength", Integer.valueOf(length));
		return length;
	}
	
	/**
	 *	ReferenceInfoを取得する
	 *
	 *	@param index
	 *		ReferenceInfoのリスト上において、取得対象のReferenceInfoのインデックス(0始まり)
	 *
 	 * 	@return 
	 *		ReferenceInfo。存在しない場合はnull
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLReferenceInfo
	 */
	public XMLReferenceInfo getReferenceInfo(int index) throws XMLSecurityException{
		logger.entering(getClass().getName(), "getReferenceInfo", new Object[]{Integer.valueOf(index)});
			
		XMLReferenceInfo retval = null;
			
		// An index at or above the cached count returns null.
		if(index < getReferenceInfoLength()){
			retval = (XMLReferenceInfo)ri.elementAt(index);
		} else {
			/* Retval as default is null */
		}
		
		logger.exiting(getClass().getName(), "getReferenceInfo", retval);
		return retval;
	}
	
	/**
	 *	ReferenceInfoを一括で取得する
	 *
	 * 	@return 
	 *		ReferenceInfoのリスト
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLReferenceInfo
	 */	
	public XMLReferenceInfo[] getReferenceInfo() throws XMLSecurityException{
		/* Create sized array */
		XMLReferenceInfo[] retval = (XMLReferenceInfo[])ri.toArray(new XMLReferenceInfo[getReferenceInfoLength()]);
			
		logger.exiting(getClass().getName(), "getReferenceInfo", retval);
		return retval;
	}

	/**
	 *	ReferenceInfoを削除する
	 *
	 *	@param ri
	 *		ReferenceInfo
	 *
 	 * 	@return 
	 *		削除したReferenceInfo
	 *
	 *	@exception jp.co.lorlalin.xml.security.xades.exceptions.XAdESException
	 *		引数がnullの場合、またはDOM例外が発生した場合に投げる
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLReferenceInfo
	 */		
	public XMLReferenceInfo removeReferenceInfo(XMLReferenceInfo ri) throws XMLSecurityException{
		logger.entering(getClass().getName(), "removeReferenceInfo", new Object[]{ri});

		XMLReferenceInfo retval = null;
			
		if(ri != null){
			retval = ri;
			try{
				/* Remove from list */
				this.ri.remove(ri);
				/* Remove from document */
				element.removeChild(ri.getElement());
			}catch(DOMException e){
				// DOM failures during removal are reported as code 200, the same as a null
				// argument.
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else {
			throw new XAdESException(200, "target node cannot be null");
		}
			
		logger.exiting(getClass().getName(), "removeReferenceInfo", retval);
		return ri;
	}
	
	/**
	 *	<dl>
	 *		<dt><b>正規化の方法を設定する</b></dt>
	 *		<dd>CanonicalizationMethod要素を設定する。既に存在する場合は置き換える</dd>
	 *	</dl>
	 *
	 *	@param cm
	 *		{@link XMLCanonicalizationMethod}要素。
	 *		このパラメータがnullだった場合には{@link jp.co.lorlalin.xml.security.xades.exceptions.XAdESException}例外を発生させる。
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLCanonicalizationMethod
	 */
	public void setCanonicalizationMethod(XMLCanonicalizationMethod cm) throws XMLSecurityException{
		logger.entering(getClass().getName(), "setCanonicalizationMethod", new Object[]{cm});
			
		/* Check the argument is null or not */
		if(cm != null){
			/* Insert canonicalization method in the right place of the element */
			Node child;
			// If a CanonicalizationMethod already exists it is replaced in place. A position is
			// searched for only when none exists.
			if((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod", 0)) == null){
				// Skips the parent type's children and any Include or ReferenceInfo, so the method
				// lands after that group and before the first timestamp token or unrecognized
				// element.
				for(child = element.getFirstChild(); child != null; child = child.getNextSibling()){
					/* Process only when the target is a element node */
					if(child.getNodeType() == Node.ELEMENT_NODE){
						/* Get namespace */
						String namespace = child.getNamespaceURI();
						/* Get local name */
						String name = child.getLocalName();
						
						/* Check original structure */
						if(!super.isChild(namespace, name)){
							/* Check reference information structures */
							if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("Include")){
								/* Skip */
							} else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("ReferenceInfo")){
								/* Skip */
							} else {
								/* Detect a target node */
								break;
							}
						} else {
							/* This is a structure of base element, skip it */
						}
					} else {
						/* This is not a element node, skip it */
					}
				}
				
				// Example: with children [parent child, Include, EncapsulatedTimeStamp], the walk
				// stops on EncapsulatedTimeStamp, so the method is inserted between the Include
				// and the token.
				if(child != null){
					element.insertBefore(cm.getElement(), child);
				} else {
					element.appendChild(cm.getElement());
				}
				// The field is updated in both branches, so getCanonicalizationMethod matches what
				// was just placed in the DOM.
				this.cm = cm;
			} else {
				// Replacement keeps the element's position, so the required child order is kept
				// without another walk.
				child.getParentNode().replaceChild(cm.getElement(), child);
				this.cm = cm;
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
			
		logger.exiting(getClass().getName(), "setCanonicalizationMethod");
	}

	/**
	 *	<dl>
	 *		<dt><b>正規化の方法を取得する</b></dt>
	 *		<dd>CanonicalizationMethod要素が設定されているならば取得する</dd>
	 *	</dl>
	 *
	 * 	@return
	 *		{@link XMLCanonicalizationMethod}要素。設定されていない場合にはnullを返す
	 *	
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLCanonicalizationMethod
	 */
	public XMLCanonicalizationMethod getCanonicalizationMethod() throws XMLSecurityException{
		// Returns the cached field rather than a fresh DOM lookup, so it reflects only the parsing
		// constructor and this class's set and remove methods.
		XMLCanonicalizationMethod retval = cm;
				
		logger.exiting(getClass().getName(), "getCanonicalizationMethod", retval);
		return retval;
	}	
	
	/**
	 *	<dl>
	 *		<dt><b>正規化の方法を削除する</b></dt>
	 *		<dd>CanonicalizationMethod要素を削除する</dd>
	 *	</dl>
	 *
	 *	@param cm
	 *		削除する{@link XMLCanonicalizationMethod}要素
 	 *
	 *	@return 
	 *		削除した{@link XMLCanonicalizationMethod}要素
	 *
	 *	@exception jp.co.lorlalin.xml.security.xades.exceptions.XAdESException
	 *		引数がnullの場合、またはDOM例外が発生した場合に投げる
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLCanonicalizationMethod
	 */		
	public XMLCanonicalizationMethod removeCanonicalizationMethod(XMLCanonicalizationMethod cm) throws XMLSecurityException{
		logger.entering(getClass().getName(), "removeCanonicalizationMethod", new Object[]{cm});

		XMLCanonicalizationMethod retval;
			
		if(cm != null){
			retval = cm;
			try{				 
				/* Remove reference */
				this.cm = null;
				/* Remove from document */
				element.removeChild(cm.getElement());
			}catch(DOMException e){
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else {
			throw new XAdESException(200, "target node cannot be null");
		}
			
		logger.exiting(getClass().getName(), "removeCanonicalizationMethod", retval);
		// Returns the argument itself, which is the same object as retval.
		return cm;
	}		
	
	/**
	 *	構成要素タイムスタンプ(Encapsulated Tokens)を追加する
	 *
	 *	@param ets
	 *		構成要素タイムスタンプ。
	 *		このパラメータがnullだった場合には{@link jp.co.lorlalin.xml.security.xades.exceptions.XAdESException}例外を発生させる。
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLEncapsulatedTimeStamp
	 */
	public void addEncapsulatedTimeStamp(XMLEncapsulatedTimeStamp ets) throws XMLSecurityException{
		logger.entering(getClass().getName(), "addEncapsulatedTimeStamp", new Object[]{ets});
			
		// Ends the walk on the insertion point, or null when no later element exists.
		Node child = null;
		
		/* Check the argument is null or not */
		if(ets != null){
			/* Insert encapsulated time stamp in the right place of the element */
			for(child = element.getFirstChild(); child != null; child = child.getNextSibling()){
				/* Process only when the target is a element node */
				if(child.getNodeType() == Node.ELEMENT_NODE){
					/* Get namespace */
					String namespace = child.getNamespaceURI();
					/* Get local name */
					String name = child.getLocalName();
					
					/* Check original structure */
					if(!super.isChild(namespace, name)){
						/* Check own structures */
						if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("Include")){
							/* Skip */
						} else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("ReferenceInfo")){
							/* Skip */
						} else if(namespace.equals("http://www.w3.org/2000/09/xmldsig#") && name.equals("CanonicalizationMethod")){
							/* Skip */
						} else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("EncapsulatedTimeStamp")){
							/* Skip */
						} else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("XMLTimeStamp")){
							/* Skip */
						} else {
							/* Detect a target node */
							break;
						}
					} else {
						/* This is a structure of base element, skip it */
					}
				} else {
					/* This is not a element node, skip it */
				}
			}
			
			// Both token kinds are skipped in the walk, so a new token goes after every existing
			// EncapsulatedTimeStamp and XMLTimeStamp. With children [Include,
			// EncapsulatedTimeStamp, XMLTimeStamp, X], where X is unrecognized, the walk stops at
			// X and the token is inserted just before it.
			if(child != null){
				element.insertBefore(ets.getElement(), child);
			} else {
				element.appendChild(ets.getElement());
			}
		} else {
			// Null is rejected with code 200 and the DOM is left untouched.
			throw new XAdESException(200, "element cannot be null");
		}
			
		logger.exiting(getClass().getName(), "addEncapsulatedTimeStamp");
	}
	
	/**
	 *	構成要素タイムスタンプ(Encapsulated Tokens)を設定する
	 *
	 *	@param ets
	 *		構成要素タイムスタンプ。
	 *		このパラメータがnullだった場合には{@link jp.co.lorlalin.xml.security.xades.exceptions.XAdESException}例外を発生させる。
	 *	@param index
	 *		構成要素タイムスタンプのインデックス(0始まり)。
	 *		指定されたインデックスにタイムスタンプが存在しない場合には{@link jp.co.lorlalin.xml.security.xades.exceptions.XAdESException}例外を発生させる。
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLEncapsulatedTimeStamp
	 */
	public void setEncapsulatedTimeStamp(XMLEncapsulatedTimeStamp ets, int index) throws XMLSecurityException{
		logger.entering(getClass().getName(), "setEncapsulatedTimeStamp", new Object[]{ets, Integer.valueOf(index)});
			
		/* Check the argument is null or not */
		if(ets != null){			
			/* Get reference */
			Element child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedTimeStamp", index);
			// Tokens have no cache, so only the DOM node is replaced. index counts
			// EncapsulatedTimeStamp children in document order.
			if(child != null){
				/* Replace the node to the new one */
				child.getParentNode().replaceChild(ets.getElement(), child);
			} else {
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
			
		logger.exiting(getClass().getName(), "setEncapsulatedTimeStamp");
	}
	
	/**
	 *	構成要素タイムスタンプの個数を取得する
	 *
	 *	@return 
	 *		構成要素タイムスタンプの個数
	 */
	public int getEncapsulatedTimeStampLength(){
		// Counts the matching direct children through the inherited getLength, using the same
		// namespace and name as the index lookups.
		int length = getLength("http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedTimeStamp");
			
		logger.exiting(getClass().getName(), "getEncapsulatedTimeStampLength", Integer.valueOf(length));
		return length;
	}
	
	/**
	 *	構成要素タイムスタンプ(Encapsulated Tokens)の情報を取得する
	 *
	 *	@param index
	 *		構成要素タイムスタンプのインデックス(0始まり)
	 *
 	 * 	@return 
	 *		構成要素タイムスタンプ。存在しない場合はnull
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLEncapsulatedTimeStamp
	 */
	public XMLEncapsulatedTimeStamp getEncapsulatedTimeStamp(int index) throws XMLSecurityException{
		logger.entering(getClass().getName(), "getEncapsulatedTimeStamp", new Object[]{Integer.valueOf(index)});

		XMLEncapsulatedTimeStamp retval = null;
		
		/* Get the reference */
		Element child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedTimeStamp", index);
		// Builds a new wrapper from the found element on every call. An index with no matching
		// child yields null.
		if(child != null){
			/* Create object */
			retval = new XMLEncapsulatedTimeStamp(child);
		} else {
			/* Null object */
		}
		
		logger.exiting(getClass().getName(), "getEncapsulatedTimeStamp", retval);
		return retval;
	}	
	
	/**
	 *	構成要素タイムスタンプ(Encapsulated Tokens)の情報を一括で取得する
	 *
	 *	@return 
	 *		構成要素タイムスタンプの配列
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLEncapsulatedTimeStamp
	 */	
	public XMLEncapsulatedTimeStamp[] getEncapsulatedTimeStamp() throws XMLSecurityException{
		/* Get number of elements */
		int length = getEncapsulatedTimeStampLength();
		/* Create object */
		XMLEncapsulatedTimeStamp[] retval = new XMLEncapsulatedTimeStamp[length];
		// Every index below the count just taken has a matching child, so no slot is left null
		// unless the element changes in between.
		for(int i = 0; i < length; i++){
			/* Get object individually */
			retval[i] = getEncapsulatedTimeStamp(i);
		}
			
		logger.exiting(getClass().getName(), "getEncapsulatedTimeStamp", retval);
		return retval;
	}
	
	/**
	 *	構成要素タイムスタンプ(Encapsulated Tokens)を削除する
	 *
	 *	@param ets
	 *		構成要素タイムスタンプ
	 *
 	 * 	@return 
	 *		削除した構成要素タイムスタンプ
	 *
	 *	@exception jp.co.lorlalin.xml.security.xades.exceptions.XAdESException
	 *		引数がnullの場合、またはDOM例外が発生した場合に投げる
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLEncapsulatedTimeStamp
	 */		
	public XMLEncapsulatedTimeStamp removeEncapsulatedTimeStamp(XMLEncapsulatedTimeStamp ets) throws XMLSecurityException{
		logger.entering(getClass().getName(), "removeEncapsulatedTimeStamp", new Object[]{ets});

		XMLEncapsulatedTimeStamp retval;
			
		if(ets != null){
			retval = ets;
			try{				 
				/* Remove from document */
				element.removeChild(ets.getElement());
			}catch(DOMException e){
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else {
			throw new XAdESException(200, "target node cannot be null");
		}
			
		logger.exiting(getClass().getName(), "removeEncapsulatedTimeStamp", retval);
		return ets;
	}	
	
	/**
	 *	XMLタイムスタンプ(XML Format Time-Stamp)を追加する
	 *
	 *	@param xts
	 *		XMLタイムスタンプ。
	 *		このパラメータがnullだった場合には{@link jp.co.lorlalin.xml.security.xades.exceptions.XAdESException}例外を発生させる。
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLXMLTimeStamp
	 */
	public void addXMLTimeStamp(XMLXMLTimeStamp xts) throws XMLSecurityException{
		logger.entering(getClass().getName(), "addXMLTimeStamp", new Object[]{xts});
			
		Node child = null;
		
		/* Check the argument is null or not */
		if(xts != null){
			/* Insert XML time stamp in the right place of the element */
			for(child = element.getFirstChild(); child != null; child = child.getNextSibling()){
				/* Process only when the target is a element node */
				if(child.getNodeType() == Node.ELEMENT_NODE){
					/* Get namespace */
					String namespace = child.getNamespaceURI();
					/* Get local name */
					String name = child.getLocalName();
					
					/* Check original structure */
					if(!super.isChild(namespace, name)){
						/* Check own structures */
						if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("Include")){
							/* Skip */
						} else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("ReferenceInfo")){
							/* Skip */
						} else if(namespace.equals("http://www.w3.org/2000/09/xmldsig#") && name.equals("CanonicalizationMethod")){
							/* Skip */
						} else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("EncapsulatedTimeStamp")){
							/* Skip */
						} else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("XMLTimeStamp")){
							/* Skip */
						} else {
							/* Detect a target node */
							break;
						}
					} else {
						/* This is a structure of base element, skip it */
					}
				} else {
					/* This is not a element node, skip it */
				}
			}
			
			// Uses the same placement rule as addEncapsulatedTimeStamp: both token kinds form one
			// run, and the new XMLTimeStamp goes at its end.
			if(child != null){
				element.insertBefore(xts.getElement(), child);
			} else {
				element.appendChild(xts.getElement());
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
			
		logger.exiting(getClass().getName(), "addXMLTimeStamp");
	}
		
	/**
	 *	XMLタイムスタンプ(XML Format Time-Stamp)を設定する
	 *
	 *	@param xts
	 *		XMLタイムスタンプ。
	 *		このパラメータがnullだった場合には{@link jp.co.lorlalin.xml.security.xades.exceptions.XAdESException}例外を発生させる。
	 *	@param index
	 *		XMLタイムスタンプのインデックス(0始まり)。
	 *		指定されたインデックスにXMLタイムスタンプが存在しない場合には{@link jp.co.lorlalin.xml.security.xades.exceptions.XAdESException}例外を発生させる。
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLXMLTimeStamp
	 */
	public void setXMLTimeStamp(XMLXMLTimeStamp xts, int index) throws XMLSecurityException{
		logger.entering(getClass().getName(), "setXMLTimeStamp", new Object[]{xts, Integer.valueOf(index)});
			
		/* Check the argument is null or not */
		if(xts != null){			
			/* Get reference */
			Element child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "XMLTimeStamp", index);
			// index counts XMLTimeStamp children only, in document order; EncapsulatedTimeStamp
			// siblings are not counted.
			if(child != null){
				/* Replace the node to the new one */
				child.getParentNode().replaceChild(xts.getElement(), child);
			} else {
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
			
		logger.exiting(getClass().getName(), "setXMLTimeStamp");
	}
	
	/**
	 *	XMLタイムスタンプの個数を取得する
	 *
	 *	@return
	 *		XMLタイムスタンプの個数
	 */	
	public int getXMLTimeStampLength(){
		// Counts live DOM children, so tokens added or removed through the DOM are seen
		// immediately.
		int length = getLength("http://uri.etsi.org/01903/v1.3.2#", "XMLTimeStamp");
			
		logger.exiting(getClass().getName(), "getXMLTimeStampLength", Integer.valueOf(length));
		return length;
	}
	
	/**
	 *	XMLタイムスタンプ(XML Format Time-Stamp)の情報を取得する
	 *
	 *	@param index
	 *		XMLタイムスタンプのインデックス(0始まり)
	 *
 	 * 	@return 
	 *		XMLタイムスタンプ。存在しない場合はnull
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLXMLTimeStamp
	 */
	public XMLXMLTimeStamp getXMLTimeStamp(int index) throws XMLSecurityException{
		logger.entering(getClass().getName(), "getXMLTimeStamp", new Object[]{Integer.valueOf(index)});

		XMLXMLTimeStamp retval = null;
		
		/* Get the reference */
		Element child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "XMLTimeStamp", index);
		// A new wrapper is built for each call; an index with no matching child gives null.
		if(child != null){
			/* Create object */
			retval = new XMLXMLTimeStamp(child);
		} else {
			/* Null object */
		}
		
		logger.exiting(getClass().getName(), "getXMLTimeStamp", retval);
		return retval;
	}	
	
	/**
	 *	XMLタイムスタンプ(XML Format Time-Stamp)の情報を一括で取得する
	 *
	 *	@return 
	 *		XMLタイムスタンプの配列
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLXMLTimeStamp
	 */	
	public XMLXMLTimeStamp[] getXMLTimeStamp() throws XMLSecurityException{
		logger.entering(getClass().getName(), "getXMLTimeStamp");

		/* Get number of elements */
		int length = getXMLTimeStampLength();
		/* Create object */
		XMLXMLTimeStamp[] retval = new XMLXMLTimeStamp[length];
		// Fills one slot per index below the count, each through the single-index lookup.
		for(int i = 0; i < length; i++){
			/* Get object individually */
			retval[i] = getXMLTimeStamp(i);
		}
			
		logger.exiting(getClass().getName(), "getXMLTimeStamp", retval);
		return retval;
	}
	
	/**
	 *	XMLタイムスタンプ(XML Format Time-Stamp)を削除する
	 *
	 *	@param xts
	 *		XMLタイムスタンプ
	 *
	 * 	@return 
	 *		削除したXMLタイムスタンプ
	 *
	 *	@exception jp.co.lorlalin.xml.security.xades.exceptions.XAdESException
	 *		引数がnullの場合、またはDOM例外が発生した場合に投げる
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLXMLTimeStamp
	 */		
	public XMLXMLTimeStamp removeXMLTimeStamp(XMLXMLTimeStamp xts) throws XMLSecurityException{
		logger.entering(getClass().getName(), "removeXMLTimeStamp", new Object[]{xts});

		XMLXMLTimeStamp retval;
			
		if(xts != null){
			retval = xts;
			try{				 
				/* Remove from document */
				element.removeChild(xts.getElement());
			}catch(DOMException e){
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else {
			throw new XAdESException(200, "target node cannot be null");
		}
			
		logger.exiting(getClass().getName(), "removeXMLTimeStamp", retval);
		return xts;
	}		
	
	/**
	 *	タイムスタンプを表す要素が構成要素を持つことを判定する
	 *	
	 *	@param namespace 	判定対象の子の名前空間
	 *	@param name		判定対象の子の要素名
	 *
	 *	@see XMLInclude
	 *	@see XMLReferenceInfo
	 *	@see XMLCanonicalizationMethod
	 *	@see XMLEncapsulatedTimeStamp
	 *	@see XMLXMLTimeStamp
	 */
	protected boolean isChild(String namespace, String name){
		// Adds the five timestamp-related names to the parent's recognized children. The insertion
		// loops in this class call super.isChild instead, so that they can tell the parent's
		// children apart from this type's own groups.
		boolean retval = false;
		/* Check the base structure first, then own structures */
		if(super.isChild(namespace, name)){
			retval = true;
		} else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("Include")){
			retval = true;
		} else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("ReferenceInfo")){
			retval = true;
		} else if(namespace.equals("http://www.w3.org/2000/09/xmldsig#") && name.equals("CanonicalizationMethod")){
			retval = true;
		} else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("EncapsulatedTimeStamp")){
			retval = true;
		} else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("XMLTimeStamp")){
			retval = true;
		} else {
			/* Not contain */
		}
		
		return retval;
	}
	
	/**
	 *	Includeグループのインデックス指定をもとに参照先URIを取得する
	 *
	 *	@param index
	 *		Includeグループのインデックス
	 *
	 * 	@return 
	 *		参照先URI
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 *
	 *	@see XMLInclude
	 */
	public String getIncludeURI(int index) throws XMLSecurityException{
		// Looks up the cached Include by list index and reads its URI; the lookup returns null for
		// an index at or above getIncludeLength.
		return getInclude(index).getURI();
	}
	
	/**
	 *	Includeグループの参照先URIの配列を取得する
	 *
	 *	@return 
	 *		Includeグループのうち参照先URIの配列
	 *
	 *	@exception jp.co.lorlalin.xml.security.XMLSecurityException
	 *		XMLエラー、各種セキュリティエラー、XAdESシンタックスエラー時に発生
	 */	
	public String[] getIncludeURI() throws XMLSecurityException{
		/* Get the number of included element */
		int length = getIncludeLength();
		
		/* Create returned array */
		String[] retval = new String[length];
		
		// Fills the array in list order; with no Includes the result is an empty array.
		for(int i = 0; i < length; i++){
			retval[i] = getIncludeURI(i);
		}
		
		return retval;
	}	
}
