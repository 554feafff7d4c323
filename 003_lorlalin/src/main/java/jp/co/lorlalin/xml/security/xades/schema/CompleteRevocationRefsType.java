/*
 * Models an element with three optional children, CRLRefs, OCSPRefs and OtherRefs, which follow
 * the base children in that order. Each child has a field and a set, get and remove method. A set
 * replaces an existing child in place or, if the child is absent, inserts the new one at the slot
 * its order requires, found by scanning past the children allowed before it. A remove detaches the
 * node and clears the field. The parsing constructor picks up whichever of the three children are
 * present, and the CRL[] constructors create a CRLRefs at build time.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLCRLRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLOCSPRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLOtherRefs;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class CompleteRevocationRefsType extends XAdESElementType {

	/**
	 * Each field mirrors the matching child element and is null while that child is absent.
	 */
	XMLCRLRefs crl = null;
	XMLOCSPRefs ocsp = null;
	XMLOtherRefs other = null;

	public CompleteRevocationRefsType(Document doc, Hashtable namespaces) throws XMLSecurityException {
		super(doc, namespaces);
	}

	public CompleteRevocationRefsType(XMLElementType ancestor) throws XMLSecurityException {
		super(ancestor);
	}

	public CompleteRevocationRefsType(Document doc, Hashtable namespaces, CRL[] list)
	throws XMLSecurityException, CRLException, NoSuchAlgorithmException, NoSuchProviderException {
		super(doc, namespaces);
		if (list != null) {
			// Builds the CRLRefs element in doc from the given CRLs; the declared CRL-encoding and
			// algorithm exceptions come from this call. An empty array is passed on; only null is
			// rejected.
			XMLCRLRefs crl = new XMLCRLRefs(doc, getNamespaces(), list);
			this.crl = crl;
			element.appendChild(crl.getElement());
		} else {
			throw new XAdESException(105, "X509CRL cannot be null");
		}
	}

	public CompleteRevocationRefsType(XMLElementType ancestor, CRL[] list)
	throws XMLSecurityException, CRLException, NoSuchAlgorithmException, NoSuchProviderException {
		super(ancestor);
		if (list != null) {
			XMLCRLRefs crl = new XMLCRLRefs(doc, getNamespaces(), list);
			this.crl = crl;
			element.appendChild(crl.getElement());
		} else {
			throw new XAdESException(105, "X509CRL cannot be null");
		}
	}

	public CompleteRevocationRefsType(Element elem) throws XMLSecurityException {
		super(elem);
		Element child;
		// The three lookups are optional and independent, so an element with none of these
		// children parses with all three fields null and raises no error.
		if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CRLRefs", 0)) != null) {
			crl = new XMLCRLRefs(child);
		}
		if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OCSPRefs", 0)) != null) {
			ocsp = new XMLOCSPRefs(child);
		}
		if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OtherRefs", 0)) != null) {
			other = new XMLOtherRefs(child);
		}
	}

	public void setCRLRefs(XMLCRLRefs crl) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setCRLRefs", new Object[] {crl});
		if (crl != null) {
			Node child;
			// The Element found here is kept in a Node variable so the same variable can carry the
			// scan position in the loop below.
			if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CRLRefs", 0)) == null) {
				// insert after the base children
				for (child = element.getFirstChild();child != null;child = child.getNextSibling()) {
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						String namespace = child.getNamespaceURI();
						String name = child.getLocalName();
						// Stops at the first element the base class does not accept, such as an
						// OCSPRefs or OtherRefs, so CRLRefs ends up first among the three. For
						// example, base children followed by an OtherRefs puts the new CRLRefs
						// just before the OtherRefs.
						if (!super.isChild(namespace,name)) {
							break;
						}
					}
				}
				// A null child means only base children follow, or there are no children at all,
				// so appending puts CRLRefs in the right place.
				if (child != null) {
					element.insertBefore(crl.getElement(), child);
				} else {
					element.appendChild(crl.getElement());
				}
				this.crl = crl;
			} else {
				// An existing CRLRefs is swapped in place, so its position among the siblings is
				// kept.
				child.getParentNode().replaceChild(crl.getElement(), child);
				this.crl = crl;
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(getClass().getName(), "setCRLRefs");
	}

	public XMLCRLRefs getCRLRefs() throws XMLSecurityException {
		XMLCRLRefs retval = null;
		retval = crl;
		logger.exiting(getClass().getName(), "getCRLRefs", retval);
		return retval;
	}
	public XMLCRLRefs removeCRLRefs(XMLCRLRefs crl) throws XMLSecurityException {
		logger.entering(getClass().getName(), "removeCRLRefs", new Object[] {crl});
		// The argument, not the stored field, decides which node is detached. A DOMException from
		// removeChild, for example when that node is not a child of element, is rethrown as an
		// XAdESException.
		if (crl != null) {
			try {
				this.crl = null;
				element.removeChild(crl.getElement());
			} catch (DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else {
			throw new XAdESException(200, "target node cannot be null");
		}
		logger.exiting(getClass().getName(), "removeCRLRefs", crl);
		return crl;
	}

	public void setOCSPRefs(XMLOCSPRefs ocsp) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setOCSPRefs", new Object[] {ocsp});
		if (ocsp != null) {
			Node child;
			if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OCSPRefs", 0)) == null) {
				// insert after the base children and CRLRefs
				for (child = element.getFirstChild();child != null;child = child.getNextSibling()) {
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						String namespace = child.getNamespaceURI();
						String name = child.getLocalName();
						// Skips base children and a CRLRefs, so the new OCSPRefs goes after
						// CRLRefs and before OtherRefs. For example, children CRLRefs and
						// OtherRefs become CRLRefs, OCSPRefs, OtherRefs.
						if (!(super.isChild(namespace,name)) &&
						!(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("CRLRefs"))) {
							break;
						}
					}
				}
				if (child != null) {
					element.insertBefore(ocsp.getElement(), child);
				} else {
					element.appendChild(ocsp.getElement());
				}
				this.ocsp = ocsp;
			} else {
				// An existing OCSPRefs is replaced in place, so the order of the siblings is kept.
				child.getParentNode().replaceChild(ocsp.getElement(), child);
				this.ocsp = ocsp;
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(getClass().getName(), "setOCSPRefs");
	}

	public XMLOCSPRefs getOCSPRefs() throws XMLSecurityException {
		XMLOCSPRefs retval = null;
		retval = ocsp;
		logger.exiting(getClass().getName(), "getOCSPRefs", retval);
		return retval;
	}
	public XMLOCSPRefs removeOCSPRefs(XMLOCSPRefs ocsp) throws XMLSecurityException {
		logger.entering(getClass().getName(), "removeOCSPRefs", new Object[] {ocsp});
		// Follows the same removal steps as removeCRLRefs, applied to the OCSPRefs node passed in.
		if (ocsp != null) {
			try {
				this.ocsp = null;
				element.removeChild(ocsp.getElement());
			} catch (DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else {
			throw new XAdESException(200, "target node cannot be null");
		}
		logger.exiting(getClass().getName(), "removeOCSPRefs", ocsp);
		return ocsp;
	}

	public void setOtherRefs(XMLOtherRefs other) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setOtherRefs", new Object[] {other});
		if (other != null) {
			Node child;
			if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OtherRefs", 0)) == null) {
				// insert after the base children, CRLRefs and OCSPRefs
				for (child = element.getFirstChild();child != null;child = child.getNextSibling()) {
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						String namespace = child.getNamespaceURI();
						String name = child.getLocalName();
						// Skips base children, CRLRefs and OCSPRefs, so OtherRefs lands after both
						// of them; when nothing else follows, it is appended at the end.
						if (!(super.isChild(namespace,name)) &&
						!(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("CRLRefs")) &&
						!(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("OCSPRefs"))) {
							break;
						}
					}
				}
				if (child != null) {
					element.insertBefore(other.getElement(), child);
				} else {
					element.appendChild(other.getElement());
				}
				this.other = other;
			} else {
				child.getParentNode().replaceChild(other.getElement(), child);
				this.other = other;
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(getClass().getName(), "setOtherRefs");
	}

	public XMLOtherRefs getOtherRefs() {
		XMLOtherRefs retval;
		retval = other;
		logger.exiting(getClass().getName(), "getOtherRefs", retval);
		return retval;
	}

	public XMLOtherRefs removeOtherRefs(XMLOtherRefs other) throws XMLSecurityException {
		logger.entering(getClass().getName(), "removeOtherRefs", new Object[] {other});
		// Follows the same removal steps as removeCRLRefs, applied to the OtherRefs node passed
		// in.
		if (other != null) {
			try {
				this.other = null;
				element.removeChild(other.getElement());
			} catch (DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else {
			throw new XAdESException(200, "target node cannot be null");
		}
		logger.exiting(getClass().getName(), "removeOtherRefs", other);
		return other;
	}
	/**
	 * @param namespace
	 *           specify the namespaceURI of the child element
	 * @param name
	 *           specify the local name of the child element
	 * @return
	 *           true if the namespaceURI and the name is allowed to be a child of this element,
	 *           like as CRLRefs, OCSPRefs or OtherRefs. otherwise false.
	 */
	@Override
	protected boolean isChild(String namespace, String name) {
		boolean retval = false;
		// Lists every child this type accepts on top of the base set. The scans in the setters use
		// narrower tests so that each child keeps its slot in the order.
		if (super.isChild(namespace, name)) {
			retval = true;
		} else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("CRLRefs")) {
			retval = true;
		} else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("OCSPRefs")) {
			retval = true;
		} else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("OtherRefs")) {
			retval = true;
		}
		return retval;
	}

}
