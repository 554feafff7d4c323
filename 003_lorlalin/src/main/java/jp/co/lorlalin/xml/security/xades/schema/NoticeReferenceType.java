/*
 * Wraps an element holding two children, Organization followed by NoticeNumbers, and caches their
 * XMLOrganization and XMLNoticeNumbers wrappers in fields that the getters return without touching
 * the DOM. The building constructors append the two children in that order and reject a null for
 * either with error 105. Wrapping an existing element requires both children and fails with error
 * 104 otherwise. The setters swap a child in place, so the order set up at construction is kept.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLNoticeNumbers;
import jp.co.lorlalin.xml.security.xades.container.XMLOrganization;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class NoticeReferenceType extends XAdESElementType {

	/**
	 * Cached wrapper of the Organization child, kept in step with the DOM only by the constructors
	 * and setOrganization.
	 */
	XMLOrganization org = null;

	XMLNoticeNumbers notice = null;

	public NoticeReferenceType(Document document, Hashtable namespaces,
		XMLOrganization org, XMLNoticeNumbers notice) throws XMLSecurityException{
		super(document, namespaces);

		// Organization is appended before NoticeNumbers, which fixes the child order; a null org
		// throws before anything is appended.
		if(org!=null){
			this.org = org;
			element.appendChild(org.getElement());
		}else{
			throw new XAdESException(105, "Organization element cannot be null");
		}
		if(notice!=null){
			this.notice = notice;
			element.appendChild(notice.getElement());
		}else{
			throw new XAdESException(105, "NoticeNumbers element cannot be null");
		}
	}

	public NoticeReferenceType(XMLElementType ancestor, XMLOrganization org,
		XMLNoticeNumbers notice) throws XMLSecurityException{
		super(ancestor);

		if(org!=null){
			this.org = org;
			element.appendChild(org.getElement());
		}else{
			throw new XAdESException(105, "Organization element cannot be null");
		}
		if(notice!=null){
			this.notice = notice;
			element.appendChild(notice.getElement());
		}else{
			throw new XAdESException(105, "NoticeNumbers element cannot be null");
		}
	}

	public NoticeReferenceType(Element element) throws XMLSecurityException{
		super(element);

		// Organization is looked up first, so either missing child gives the same error 104. Only
		// the first match of each name is used.
		Element childElement = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "Organization", 0);
		if(childElement!=null){
			org = new XMLOrganization(childElement);
			childElement = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "NoticeNumbers", 0);
			if(childElement!=null){
				notice = new XMLNoticeNumbers(childElement);
			}else{
				throw new XAdESException(104, "invalid child element");
			}
		}else{
			throw new XAdESException(104, "invalid child element");
		}
	}


	public void setOrganization(XMLOrganization element) throws XMLSecurityException{
		logger.entering(getClass().getName(), "setOrganization", new Object[]{element});
		if(element!=null){
			// Replacing in place keeps Organization ahead of NoticeNumbers, and the field is
			// updated only after the DOM swap succeeds.
			Element childElement = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "Organization", 0);
			if(childElement!=null){
				Node parent = childElement.getParentNode();
				parent.replaceChild(element.getElement(), childElement);
				org = element;
				logger.exiting(getClass().getName(), "setOrganization");
			}else{
				throw new XAdESException(200, "target element cannot be founded");
			}
		}else{
			throw new XAdESException(200, "element cannot be null");
		}
	}

	public XMLOrganization getOrganization() throws XMLSecurityException{
		XMLOrganization retval = org;
		logger.exiting(getClass().getName(), "getOrganization", retval);
		return retval;
	}

	public void setNoticeNumbers(XMLNoticeNumbers notice) throws XMLSecurityException{
		logger.entering(getClass().getName(), "setNoticeNumbers", new Object[]{notice});
		if(notice!=null){
			// Same in-place swap as setOrganization; with no NoticeNumbers child it throws error
			// 200 and leaves both the DOM and the field unchanged.
			Element childElement = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "NoticeNumbers", 0);
			if(childElement!=null){
				Node parent = childElement.getParentNode();
				parent.replaceChild(notice.getElement(), childElement);
				this.notice = notice;
				logger.exiting(getClass().getName(), "setNoticeNumbers");
			}else{
				throw new XAdESException(200, "target element cannot be founded");
			}
		}else{
			throw new XAdESException(200, "element cannot be null");
		}
	}

	public XMLNoticeNumbers getNoticeNumbers() throws XMLSecurityException{
		XMLNoticeNumbers retval = notice;
		logger.exiting(getClass().getName(), "getNoticeNumbers", retval);
		return retval;
	}

	/**
	 * Extends the base set of accepted child names with Organization and NoticeNumbers in the
	 * XAdES namespace.
	 */
	protected boolean isChild(String namespace, String name) {
		boolean retval = false;
		if(super.isChild(namespace, name)){
			retval = true;
		}else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
			name.equals("Organization")){
			retval = true;
		}else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&
			name.equals("NoticeNumbers")){
			retval = true;
		}
		return retval;
	}
}
