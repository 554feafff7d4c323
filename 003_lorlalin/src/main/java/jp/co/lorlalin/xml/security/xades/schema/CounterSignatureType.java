/*
 * Wraps an element holding one XML-DSig Signature child, used as a counter signature, and keeps
 * the XMLSignature wrapper in sig. The building constructors append the given signature's element,
 * first importing a deep copy when that element belongs to another document. The parsing
 * constructor requires an existing Signature child. setSignature only replaces that existing child
 * and cannot add one.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLSignature;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class CounterSignatureType extends XAdESElementType {

	/**
	 * Wrapper for the Signature child; every constructor sets it or throws, so it is non-null
	 * after construction.
	 */
	XMLSignature sig = null;

	public CounterSignatureType(Document doc, Hashtable namespaces, XMLSignature sig) throws XMLSecurityException {
		super(doc, namespaces);
		if (sig != null) {
			this.sig = sig;
			Node node = sig.getElement();
			Node insertNode;
			// import the signature if it belongs to another document
			if (this.doc != node.getOwnerDocument()) {
				// A DOM node cannot be appended under a different document, so importNode with
				// deep set to true copies the whole signature subtree into this.doc.
				insertNode = this.doc.importNode(node, true);
			} else {
				insertNode = node;
			}

			element.appendChild(insertNode);

		} else {
			throw new XAdESException(105, "Signature element cannot be null");
		}
	}

	public CounterSignatureType(XMLElementType ancestor, XMLSignature sig) throws XMLSecurityException {
		super(ancestor);
		if (sig != null) {
			this.sig = sig;
			Node node = sig.getElement();
			Node insertNode;
			// Same ownership check as the Document constructor, using the doc set up by
			// super(ancestor).
			if (doc != node.getOwnerDocument()) {
				insertNode = doc.importNode(node, true);
			} else {
				insertNode = node;
			}

			element.appendChild(insertNode);

		} else {
			throw new XAdESException(105, "Signature element cannot be null");
		}
	}

	public CounterSignatureType(Element elem) throws XMLSecurityException {
		super(elem);
		Element child;
		// Only the first Signature child is read; without one, the element is rejected.
		if ((child
		= getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "Signature", 0)) != null) {
			sig = new XMLSignature(child);
		} else {
			throw new XAdESException(104, "invalid child element");
		}

	}

	public void setSignature(XMLSignature sig) throws XMLSecurityException {

		logger.entering(getClass().getName(), "setSignature", new Object[] {sig});
		if (sig != null) {
			Element child;
			if ((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "Signature", 0)) != null) {
				// The replacement keeps the Signature in its place among the siblings, and sig is
				// updated only after the DOM change succeeds.
				child.getParentNode().replaceChild(sig.getElement(), child);
			} else {
				throw new
				XAdESException(200, "target element cannot be founded");
			}
			this.sig = sig;
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(getClass().getName(), "setSignature");

	}

	public XMLSignature getSignature() throws XMLSecurityException {
		XMLSignature retval = null;
		retval = sig;
		logger.exiting(getClass().getName(), "getSignature", retval);
		return retval;
	}

	/**
	 * @param namespace
	 *           specify the namespaceURI of the child element
	 * @param name
	 *           specify the local name of the child element
	 * @return
	 *           true if the namespaceURI and the name is allowed to be a child of this element,
	 *           like as Signature. otherwise false.
	 */
	@Override
	protected boolean isChild(String namespace, String name) {
		boolean retval = false;
		// Accepts the base-class children plus a Signature in the XML-DSig namespace.
		if (super.isChild(namespace, name)) {
			retval = true;
		} else if (namespace.equals("http://www.w3.org/2000/09/xmldsig#") && name.equals("Signature")) {
			retval = true;
		}
		return retval;
	}

}
