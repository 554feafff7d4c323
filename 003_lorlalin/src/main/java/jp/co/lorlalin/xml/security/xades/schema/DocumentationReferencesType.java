/*
 * Wraps a list of DocumentationReference children and mirrors them in a Vector kept alongside the
 * DOM. Constructors append references, given either as wrappers or built from URI strings, or
 * parse an existing element by collecting every matching child in order and rejecting one with
 * none. addDocumentationReference inserts after the leading run of base-accepted and reference
 * elements, and setDocumentationReference replaces the child at an index. The getters read only
 * the Vector, so lookups by index follow Vector order.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLDocumentationReference;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class DocumentationReferencesType extends XAdESElementType {

	/**
	 * Holds the reference wrappers in insertion order; the index-based getters read it, and the
	 * add, set and remove methods update it together with the DOM.
	 */
	Vector dr = new Vector();

	/**
	 * A null array throws, but an empty array is accepted and leaves the element with no
	 * references. Entries are appended in array order to both the list and the DOM.
	 */
	public DocumentationReferencesType(Document doc, Hashtable namespaces, XMLDocumentationReference[] dr) throws XMLSecurityException {
		super(doc, namespaces);
		if(dr != null) {
			for(int i = 0; i < dr.length; i++) {
				this.dr.add(dr[i]);
				element.appendChild(dr[i].getElement());
			}
		} else {
			throw new XAdESException(105, "DocumentationReference element cannot be null");
		}
	}

	public DocumentationReferencesType(XMLElementType ancestor, XMLDocumentationReference[] dr) throws XMLSecurityException {
		super(ancestor);
		if(dr != null) {
			for(int i = 0; i < dr.length; i++) {
				this.dr.add(dr[i]);
				element.appendChild(dr[i].getElement());
			}
		} else {
			throw new XAdESException(105, "DocumentationReference element cannot be null");
		}
	}

	/**
	 * Builds one reference per URI string, in array order; as above, an empty array yields no
	 * children.
	 */
	public DocumentationReferencesType(Document doc, Hashtable namespaces, String[] uri) throws XMLSecurityException {
		super(doc, namespaces);
		if(uri != null) {
			for(int i = 0; i < uri.length; i++) {
				XMLDocumentationReference dr = new XMLDocumentationReference(doc, getNamespaces(), uri[i]);
				this.dr.add(dr);
				element.appendChild(dr.getElement());
			}
		} else {
			throw new XAdESException(105, "uri value cannot be null");
		}
	}

	public DocumentationReferencesType(XMLElementType ancestor, String[] uri) throws XMLSecurityException {
		super(ancestor);
		if(uri != null) {
			for(int i = 0; i < uri.length; i++) {
				XMLDocumentationReference dr = new XMLDocumentationReference(doc, getNamespaces(), uri[i]);
				this.dr.add(dr);
				element.appendChild(dr.getElement());
			}
		} else {
			throw new XAdESException(105, "uri value cannot be null");
		}
	}

	public DocumentationReferencesType(Element elem) throws XMLSecurityException {
		super(elem);
		Element child = null;
		// Requests children at increasing indexes until getDirectChildElement returns null, so all
		// matching children are collected in document order. The size check below then rejects an
		// element that had none.
		for(int i = 0; (child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "DocumentationReference", i)) != null; i++)
			dr.add(new XMLDocumentationReference(child));
		if(getDocumentationReferenceLength() == 0) {
			throw new XAdESException(104, "invalid child element");
		}
	}

	/**
	 * The walk passes over base-accepted elements and existing references and stops at the first
	 * other element. For example, with children [DocumentationReference, DocumentationReference]
	 * the walk ends with child null and dr is appended as the third. In the list, the new wrapper
	 * is always added at the end.
	 */
	public void addDocumentationReference(XMLDocumentationReference dr) throws XMLSecurityException {
		logger.entering(getClass().getName(), "addDocumentationReference", new Object[] { dr });
		// 見つからないときに入れるところ
		Node child = null;

		if(dr != null) {
			// まず挿入位置を探す
			for(child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
				if(child.getNodeType() == Node.ELEMENT_NODE) {
					String namespace = child.getNamespaceURI();
					String name = child.getLocalName();
					// 前に来る要素か
					if(super.isChild(namespace, name)) {
					} else if((namespace.equals("http://uri.etsi.org/01903/v1.3.2#")) && (name.equals("DocumentationReference"))) {
					} else {
						break;//ない！！
					}
				}
			}
			// 挿入
			if(child != null)
				element.insertBefore(dr.getElement(), child);
			else
				element.appendChild(dr.getElement());
			// 自分としても保持
			this.dr.add(dr);
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(getClass().getName(), "addDocumentationReference");
	}

	/**
	 * Replaces the index-th DocumentationReference child in the DOM, counting matching children
	 * only, and throws when there is no such child. In the list, any earlier occurrence of the
	 * same dr object is removed first, then dr is inserted at index.
	 */
	public void setDocumentationReference(XMLDocumentationReference dr, int index) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setDocumentationReference", new Object[] { dr, Integer.valueOf(index) });
		if(dr != null) {
			Element child;
			if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "DocumentationReference", index)) != null) {
				child.getParentNode().replaceChild(dr.getElement(), child);
				this.dr.remove(dr);
				this.dr.add(index, dr);
			} else {
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(getClass().getName(), "setDocumentationReference");
	}

	public int getDocumentationReferenceLength() {
		int length = dr.size();
		logger.exiting(getClass().getName(), "getDocumentationReferenceLength", Integer.valueOf(length));
		return length;
	}

	/**
	 * Returns null for an index at or past the list size, rather than throwing.
	 */
	public XMLDocumentationReference getDocumentationReference(int index) throws XMLSecurityException {
		logger.entering(getClass().getName(), "getDocumentationReference", new Object[] { Integer.valueOf(index) });
		XMLDocumentationReference retval = null;
		if(index < this.getDocumentationReferenceLength()) {
			retval = (XMLDocumentationReference)dr.elementAt(index);
		}
		logger.exiting(getClass().getName(), "getDocumentationReference", retval);
		return retval;
	}

	/**
	 * Returns a new array filled from the list at call time; later adds or removes do not change
	 * it.
	 */
	public XMLDocumentationReference[] getDocumentationReference() throws XMLSecurityException {
		XMLDocumentationReference[] retval = (XMLDocumentationReference[])dr.toArray(new XMLDocumentationReference[this.getDocumentationReferenceLength()]);
		logger.exiting(getClass().getName(), "getDocumentationReference", retval);
		return retval;
	}

	/**
	 * Removes dr from the list first, then from the DOM. A DOMException from removeChild, such as
	 * when dr is not a direct child, becomes an XAdESException. A null dr throws before either
	 * step.
	 */
	public XMLDocumentationReference removeDocumentationReference(XMLDocumentationReference dr) throws XMLSecurityException {
		logger.entering(getClass().getName(), "removeDocumentationReference", new Object[] { dr });
		if(dr != null) {
			try {
				this.dr.remove(dr);
				element.removeChild(dr.getElement());
			} catch(DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
			logger.exiting(getClass().getName(), "removeDocumentationReference", dr);
			return dr;
		} else {
			throw new XAdESException(200, "target node cannot be null");
		}
	}

	/**
	 * Adds DocumentationReference to the children the base class accepts.
	 */
	@Override
	protected boolean isChild(String namespace, String name) {
		boolean retval = false;
		if(super.isChild(namespace, name)) {
			retval = true;
		} else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("DocumentationReference")) {
			retval = true;
		}
		return retval;
	}

}
