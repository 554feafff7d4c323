/*
 * Wraps a DOM element with two optional XAdES 1.3.2 children, NoticeRef followed by ExplicitText,
 * and mirrors each one in a cached wrapper field. The element constructor fills the fields from
 * the first matching children. A setter replaces an existing child in place or inserts a new one
 * at its schema position, then updates the field. The getters return only the fields, and the
 * remove methods clear the field before detaching the element.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLExplicitText;
import jp.co.lorlalin.xml.security.xades.container.XMLNoticeRef;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** <p>SPUserNoticeType schema</p>
 * <pre>
 * &lt;element name="NoticeRef" type="xad:NoticeReferenceType" minOccurs="0"/&gt;
 * &lt;element name="ExplicitText" type="xad:DisplayTextType" minOccurs="0"/&gt;
 * </pre>
 */
public abstract class SPUserNoticeType extends XAdESElementType{
	//member variable
	XMLNoticeRef notice = null;
	/**
	 * notice and text are null until a matching child is parsed or set, and again after the
	 * matching remove call.
	 */
	XMLExplicitText text = null;
	
	/** <p>constructor</p>
	 * @param doc
	 * @param namespaces
	 * @throws XMLSecurityException 
	 */
	public SPUserNoticeType(Document doc,Hashtable namespaces) throws XMLSecurityException {
		// Only the parent constructor runs here, so both fields start null.
		super(doc,namespaces);
	}
	
	/** <p>constructor</p>
	 * @param ancestor
	 * @throws XMLSecurityException 
	 */
	public SPUserNoticeType(XMLElementType ancestor) throws XMLSecurityException {
		super(ancestor);
	}
	
	/** <p>constructor</p>
	 * @param elem
	 * @throws XMLSecurityException 
	 */
	public SPUserNoticeType(Element elem) throws XMLSecurityException {
		// Only the first child of each name (index 0) is wrapped. An absent child leaves its field
		// null, since both are optional.
		super(elem);
		Element child = null;
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "NoticeRef", 0)) != null){
			this.notice = new XMLNoticeRef(child);
		}
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ExplicitText", 0)) != null){
			this.text = new XMLExplicitText(child);
		}
	}
	
	//XMLNoticeRef
	/** <p>set XMLNoticeRef class</p>
	 * @param notice
	 * @throws XMLSecurityException 
	 */
	public void setNoticeRef(XMLNoticeRef notice) throws XMLSecurityException{
		logger.entering(this.getClass().getName(), "setNoticeRef"
				,new Object[]{notice});
		Node child = null;
		// An existing NoticeRef is swapped in place. Otherwise the scan finds the first element
		// child that the parent class's isChild does not accept, and NoticeRef is inserted before
		// it, which puts it ahead of any ExplicitText. If no such child exists, NoticeRef is
		// appended.
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "NoticeRef", 0)) == null){
			for(child=this.element.getFirstChild(); child!=null; child=child.getNextSibling()){
				if(child.getNodeType() == Node.ELEMENT_NODE){
					String namespace = child.getNamespaceURI();
					String name = child.getLocalName();
					// This uses the parent's isChild, not the override here. The override also
					// accepts NoticeRef and ExplicitText and would push a new NoticeRef past an
					// existing ExplicitText.
					if(super.isChild(namespace, name) == true){
						continue;
					}
					break;
				}
			}
			if(child != null){
				this.element.insertBefore(notice.getElement(), child);
			}else{
				this.element.appendChild(notice.getElement());
			}
			this.notice = notice;
		}else{
			child.getParentNode().replaceChild(notice.getElement(), child);
			this.notice = notice;
		}
		logger.exiting(this.getClass().getName(), "setNoticeRef");
	}
	
	/** <p>get XMLNoticeRef class</p>
	 * @return
	 * @throws XMLSecurityException 
	 */
	public XMLNoticeRef getNoticeRef() throws XMLSecurityException{
		// Returns the cached field only; the DOM is not consulted.
		XMLNoticeRef retval = null;
		retval = this.notice;
		logger.exiting(this.getClass().getName(), "getNoticeRef", retval);
		return(retval);
	}
	
	/** <p>remove XMLNoticeRef class</p>
	 * @param notice
	 * @return
	 * @throws XMLSecurityException 
	 */
	public XMLNoticeRef removeNoticeRef(XMLNoticeRef notice) throws XMLSecurityException{
		logger.entering(this.getClass().getName(), "removeNoticeRef"
				,new Object[]{notice});
		// The field is cleared before the DOM removal, so it is null afterwards even if
		// removeChild throws because the element is not a child. That DOMException becomes
		// XAdESException code 200, and a null argument gives code 200.
		if(notice != null){
			try{
				this.notice = null;
				this.element.removeChild(notice.getElement());
			}catch (DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
			logger.exiting(this.getClass().getName(), "removeNoticeRef", notice);
			return(notice);
		}
		throw new XAdESException(200, "target node cannot be null");
	}
	
	//XMLExplicitText
	/** <p>set XMLExplicitText class</p>
	 * @param text
	 * @throws XMLSecurityException 
	 */
	public void setExplicitText(XMLExplicitText text) throws XMLSecurityException{
		logger.entering(this.getClass().getName(), "setExplicitText"
				,new Object[]{text});
		Node child = null;
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ExplicitText", 0)) == null){
			// NoticeRef is also passed over, so ExplicitText lands after it. For example, with
			// children [NoticeRef] the scan skips it, child ends null, and ExplicitText is
			// appended, giving [NoticeRef, ExplicitText].
			for(child=this.element.getFirstChild(); child!=null; child=child.getNextSibling()){
				if(child.getNodeType() == Node.ELEMENT_NODE){
					String namespace = child.getNamespaceURI();
					String name = child.getLocalName();
					if(super.isChild(namespace, name) == true){
						continue;
					}
					if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("NoticeRef")){
						continue;
					}
					break;
				}
			}
			if(child != null){
				this.element.insertBefore(text.getElement(), child);
			}else{
				this.element.appendChild(text.getElement());
			}
			this.text = text;
		}else{
			// Replacing in place keeps ExplicitText at its current position.
			child.getParentNode().replaceChild(text.getElement(), child);
			this.text = text;
		}
		logger.exiting(this.getClass().getName(), "setExplicitText");
	}
	
	/** <p>get XMLExplicitText class</p>
	 * @return
	 * @throws XMLSecurityException 
	 */
	public XMLExplicitText getExplicitText() throws XMLSecurityException{
		XMLExplicitText retval = null;
		retval = this.text;
		logger.exiting(this.getClass().getName(), "getExplicitText", retval);
		return(retval);
	}
	
	/** <p>remove XMLExplicitText class</p>
	 * @param text
	 * @return
	 * @throws XMLSecurityException 
	 */
	public XMLExplicitText removeExplicitText(XMLExplicitText text) throws XMLSecurityException{
		logger.entering(this.getClass().getName(), "removeExplicitText"
				,new Object[]{text});
		// This follows the same rules as removeNoticeRef: the field is cleared first, a
		// DOMException becomes code 200, and null gives code 200.
		if(text != null){
			try{
				this.text = null;
				this.element.removeChild(text.getElement());
			}catch (DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
			logger.exiting(this.getClass().getName(), "removeExplicitText", text);
			return(text);
		}
		throw new XAdESException(200, "target node cannot be null");
	}
	
	protected boolean isChild(String namespace, String name)
	{
		// Adds NoticeRef and ExplicitText to the names the parent class recognises. The setters
		// call the parent version instead.
		boolean retval = false;
		if(super.isChild(namespace, name) == true){
			retval = true;
		}else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("NoticeRef")){
			retval = true;
		}else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("ExplicitText")){
			retval = true;
		}
		return (retval);
	}
}
