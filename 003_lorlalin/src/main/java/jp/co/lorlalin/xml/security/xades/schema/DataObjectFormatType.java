/*
 * Wraps a data-object-format element with an ObjectReference attribute and four optional children:
 * Description, ObjectIdentifier, MimeType and Encoding, kept in that order. Builder constructors
 * create the element and set the attribute. The Element constructor parses an existing element and
 * caches the first occurrence of each child. Each setter either replaces the existing child in
 * place, or finds the first element that must come later and inserts before it, so the order holds
 * whatever order the setters are called in. Getters return the cached wrappers, and removers clear
 * the cache and detach the node.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLDescription;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLObjectIdentifier;
import jp.co.lorlalin.xml.security.xades.container.XMLEncoding;
import jp.co.lorlalin.xml.security.xades.container.XMLMimeType;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class DataObjectFormatType extends XAdESElementType {

	/**
	 * Cached wrappers of the current children; null means the child is absent, and each setter and
	 * remover updates the matching field together with the DOM.
	 */
	XMLDescription description = null;
	XMLObjectIdentifier obj = null;
	XMLMimeType mime = null;
	XMLEncoding enc = null;

	/**
	 * A null uri throws before anything else happens here; otherwise the value is written as the
	 * ObjectReference attribute of the new element.
	 */
	public DataObjectFormatType(Document doc, Hashtable namespaces, String uri) throws XMLSecurityException {
		super(doc, namespaces);
		if(uri != null) {
			setObjectReference(uri);
		} else {
			throw new XAdESException(105, "uri value cannot be null");
		}
	}

	/**
	 * Same null check and attribute write as above, but the base setup comes from the ancestor
	 * argument.
	 */
	public DataObjectFormatType(XMLElementType ancestor, String uri) throws XMLSecurityException {
		super(ancestor);
		if(uri != null) {
			setObjectReference(uri);
		} else {
			throw new XAdESException(105, "uri value cannot be null");
		}
	}

	/**
	 * Parses an existing element. Each child is looked up at index 0, so only the first occurrence
	 * counts, and a missing child leaves its field null instead of failing. The ObjectReference
	 * attribute is not checked here.
	 */
	public DataObjectFormatType(Element elem) throws XMLSecurityException {
		super(elem);
		Element child = null;
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "Description", 0)) != null) {
			description = new XMLDescription(child);
		}
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ObjectIdentifier", 0)) != null) {
			obj = new XMLObjectIdentifier(child);
		}
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "MimeType", 0)) != null) {
			mime = new XMLMimeType(child);
		}
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "Encoding", 0)) != null) {
			enc = new XMLEncoding(child);
		}
	}

	/**
	 * Replaces an existing Description in place, or inserts desc when none is present; the cached
	 * field is updated in both branches.
	 */
	public void setDescription(XMLDescription desc) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setDescription", new Object[] { desc });
		Node child;
		// The search walks all child nodes, passes over elements the base class accepts and stops
		// at the first other element, since Description precedes every other format child. If the
		// walk runs off the end, child is null and desc is appended.
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "Description", 0)) == null) {
			// 無いときはまず挿入位置を探す
			for(child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
				// Text and comment nodes are skipped, so only element order decides the position.
				if(child.getNodeType() == Node.ELEMENT_NODE) {
					String namespace = child.getNamespaceURI();
					String name = child.getLocalName();
					// 前に来る要素か
					if(super.isChild(namespace, name)) {
					} else {
						break;//ない！！
					}
				}
			}
			// 挿入
			if(child != null)
				element.insertBefore(desc.getElement(), child);
			else
				element.appendChild(desc.getElement());
			// 自分としても保持
			description = desc;
		} else {
			// Replacing keeps the old child's position, so setting the Description again never
			// moves it.
			child.getParentNode().replaceChild(desc.getElement(), child);
			description = desc;
		}
		logger.exiting(getClass().getName(), "setDescription");
	}

	/**
	 * Returns the cached wrapper; DOM changes made other than through these setters and removers
	 * are not seen here.
	 */
	public XMLDescription getDescription() throws XMLSecurityException {
		XMLDescription retval = description;
		logger.exiting(getClass().getName(), "getDescription", retval);
		return retval;
	}

	/**
	 * Detaches desc from this element and returns it. A DOMException, such as when desc is not a
	 * direct child, is rethrown as an XAdESException, and a null desc throws before the cache is
	 * touched.
	 */
	public XMLDescription removeDescription(XMLDescription desc) throws XMLSecurityException {
		logger.entering(getClass().getName(), "removeDescription", new Object[] { desc });
		if(desc != null) {
			try {
				description = null;
				element.removeChild(desc.getElement());
			} catch(DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
			logger.exiting(getClass().getName(), "removeDescription", desc);
			return desc;
		} else {
			throw new XAdESException(200, "target node cannot be null");
		}
	}

	/**
	 * Same pattern as setDescription, but the search also passes over a Description, so the
	 * ObjectIdentifier lands after an existing Description.
	 */
	public void setObjectIdentifier(XMLObjectIdentifier oi) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setObjectIdentifier", new Object[] { oi });
		Node child;
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ObjectIdentifier", 0)) == null) {
			// 無いときはまず挿入位置を探す
			for(child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
				if(child.getNodeType() == Node.ELEMENT_NODE) {
					String namespace = child.getNamespaceURI();
					String name = child.getLocalName();
					// 前に来る要素か
					if(super.isChild(namespace, name)) {
					} else if((namespace.equals("http://uri.etsi.org/01903/v1.3.2#")) && (name.equals("Description"))) {
					} else {
						break;//ない！！
					}
				}
			}
			// 挿入
			if(child != null)
				element.insertBefore(oi.getElement(), child);
			else
				element.appendChild(oi.getElement());
			// 自分としても保持
			obj = oi;
		} else {
			child.getParentNode().replaceChild(oi.getElement(), child);
			obj = oi;
		}
		logger.exiting(getClass().getName(), "setObjectIdentifier");
	}

	public XMLObjectIdentifier getObjectIdentifier() throws XMLSecurityException {
		XMLObjectIdentifier retval = obj;
		logger.exiting(getClass().getName(), "getObjectIdentifier", retval);
		return retval;
	}

	public XMLObjectIdentifier removeObjectIdentifier(XMLObjectIdentifier oi) throws XMLSecurityException {
		logger.entering(getClass().getName(), "removeObjectIdentifier", new Object[] { oi });
		if(oi != null) {
			try {
				obj = null;
				element.removeChild(oi.getElement());
			} catch(DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
			logger.exiting(getClass().getName(), "removeObjectIdentifier", oi);
			return oi;
		} else {
			throw new XAdESException(200, "target node cannot be null");
		}
	}

	/**
	 * Passes over base-accepted elements, Description and ObjectIdentifier before inserting. For
	 * example, with children [Description, Encoding] the walk passes Description, breaks at
	 * Encoding and inserts the MimeType before it; with [Description, ObjectIdentifier] the walk
	 * ends with child null and the MimeType is appended.
	 */
	public void setMimeType(XMLMimeType mime) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setMimeType", new Object[] { mime });
		Node child;
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "MimeType", 0)) == null) {
			// 無いときはまず挿入位置を探す
			for(child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
				if(child.getNodeType() == Node.ELEMENT_NODE) {
					String namespace = child.getNamespaceURI();
					String name = child.getLocalName();
					// 前に来る要素か
					if(super.isChild(namespace, name)) {
					} else if((namespace.equals("http://uri.etsi.org/01903/v1.3.2#")) && (name.equals("Description"))) {
					} else if((namespace.equals("http://uri.etsi.org/01903/v1.3.2#")) && (name.equals("ObjectIdentifier"))) {
					} else {
						break;//ない！！
					}
				}
			}
			// 挿入
			if(child != null)
				element.insertBefore(mime.getElement(), child);
			else
				element.appendChild(mime.getElement());
			// 自分としても保持
			this.mime = mime;
		} else {
			child.getParentNode().replaceChild(mime.getElement(), child);
			this.mime = mime;
		}
		logger.exiting(getClass().getName(), "setMimeType");
	}

	public XMLMimeType getMimeType() throws XMLSecurityException {
		XMLMimeType retval = mime;
		logger.exiting(getClass().getName(), "getMimeType", retval);
		return retval;
	}

	public XMLMimeType removeMimeType(XMLMimeType mime) throws XMLSecurityException {
		logger.entering(getClass().getName(), "removeMimeType", new Object[] { mime });
		if(mime != null) {
			try {
				this.mime = null;
				element.removeChild(mime.getElement());
			} catch(DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
			logger.exiting(getClass().getName(), "removeMimeType", mime);
			return mime;
		} else {
			throw new XAdESException(200, "target node cannot be null");
		}
	}

	/**
	 * Encoding is the last format child, so the walk passes over base-accepted elements and the
	 * other three format children. It inserts only before an element outside that set; otherwise
	 * it appends.
	 */
	public void setEncoding(XMLEncoding enc) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setEncoding", new Object[] { enc });
		Node child;
		if((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "Encoding", 0)) == null) {
			// 無いときはまず挿入位置を探す
			for(child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
				if(child.getNodeType() == Node.ELEMENT_NODE) {
					String namespace = child.getNamespaceURI();
					String name = child.getLocalName();
					// 前に来る要素か
					if(super.isChild(namespace, name)) {
					} else if((namespace.equals("http://uri.etsi.org/01903/v1.3.2#")) && (name.equals("Description"))) {
					} else if((namespace.equals("http://uri.etsi.org/01903/v1.3.2#")) && (name.equals("ObjectIdentifier"))) {
					} else if((namespace.equals("http://uri.etsi.org/01903/v1.3.2#")) && (name.equals("MimeType"))) {
					} else {
						break;//ない！！
					}
				}
			}
			// 挿入
			if(child != null)
				element.insertBefore(enc.getElement(), child);
			else
				element.appendChild(enc.getElement());
			// 自分としても保持
			this.enc = enc;
		} else {
			child.getParentNode().replaceChild(enc.getElement(), child);
			this.enc = enc;
		}
		logger.exiting(getClass().getName(), "setEncoding");
	}

	public XMLEncoding getEncoding() throws XMLSecurityException {
		XMLEncoding retval = enc;
		logger.exiting(getClass().getName(), "getEncoding", retval);
		return retval;
	}

	public XMLEncoding removeEncoding(XMLEncoding enc) throws XMLSecurityException {
		logger.entering(getClass().getName(), "removeEncoding", new Object[] { enc });
		if(enc != null) {
			try {
				this.enc = null;
				element.removeChild(enc.getElement());
			} catch(DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
			logger.exiting(getClass().getName(), "removeEncoding", enc);
			return enc;
		} else {
			throw new XAdESException(200, "target node cannot be null");
		}
	}

	/**
	 * Accepts whatever the base class accepts, plus the four format children in the XAdES
	 * namespace. The insertion searches above call super.isChild explicitly, so they use the
	 * narrower base check rather than this override.
	 */
	@Override
	protected boolean isChild(String namespace, String name) {
		boolean retval = false;
		if(super.isChild(namespace, name)) {
			retval = true;
		} else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("Description")) {
			retval = true;
		} else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("ObjectIdentifier")) {
			retval = true;
		} else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("MimeType")) {
			retval = true;
		} else if(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("Encoding")) {
			retval = true;
		}
		return retval;
	}

	/**
	 * A null uri is ignored without error, leaving any earlier value; the attribute is set with no
	 * namespace.
	 */
	public void setObjectReference(String uri) {
		if(uri != null)
			element.setAttributeNS(null, "ObjectReference", uri);
	}

	/**
	 * Reads the attribute from the DOM on every call rather than from a cached field.
	 */
	public String getObjectReference() {
		return element.getAttributeNS(null, "ObjectReference");
	}
}
