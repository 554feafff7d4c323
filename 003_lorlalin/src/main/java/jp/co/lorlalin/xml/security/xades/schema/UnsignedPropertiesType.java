/*
 * Manages an element that holds at most one UnsignedSignatureProperties child and one
 * UnsignedDataObjectProperties child, in the XAdES 1.3.2 namespace, each cached in a field. The
 * element-wrapping constructor fills the fields from the first child of each name. Each setter
 * either replaces the existing child in place or inserts a new one, and each remove method clears
 * its field and detaches the element. Insertion keeps the order: base-type children, then
 * UnsignedSignatureProperties, then UnsignedDataObjectProperties. That is why the two setters skip
 * different sets of leading children.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLUnsignedDataObjectProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLUnsignedSignatureProperties;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class UnsignedPropertiesType extends XAdESElementType {
    /**
     * Wrapper for the UnsignedSignatureProperties child, or null when there is none; changed only
     * by the constructor, the setter and the remove method.
     */
    XMLUnsignedSignatureProperties usp = null;

    /**
     * Wrapper for the UnsignedDataObjectProperties child, or null when there is none; kept up to
     * date the same way as usp.
     */
    XMLUnsignedDataObjectProperties udop = null;

    public UnsignedPropertiesType(Document doc, Hashtable namespaces) throws XMLSecurityException {
        super(doc, namespaces);
    }

    public UnsignedPropertiesType(XMLElementType ancestor) throws XMLSecurityException {
        super(ancestor);
    }

    /**
     * Only the first child of each name is read, at position 0, and a missing child leaves its
     * field null.
     */
    public UnsignedPropertiesType(Element elem) throws XMLSecurityException {
        super(elem);
        Element child;
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties", 0)) != null)
            usp = new XMLUnsignedSignatureProperties(child);
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "UnsignedDataObjectProperties", 0)) != null)
            udop = new XMLUnsignedDataObjectProperties(child);
    }

    /**
     * If a child of this name already exists, the new element takes its place, so its position is
     * kept; otherwise the new element is inserted. A null argument throws code 200.
     */
    public void setUnsignedSignatureProperties(XMLUnsignedSignatureProperties usp) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setUnsignedSignatureProperties", new Object[] { usp });
        if (usp != null) {
            Node child;
            if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties", 0)) == null) {
                // Insert after the children that belong to the base type
                for (child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        String namespace = child.getNamespaceURI();
                        String name = child.getLocalName();
                        if (!super.isChild(namespace, name))
                            break;
                    }
                }
                // child is left at the first element the base type does not recognize, such as an
                // existing UnsignedDataObjectProperties, so insertBefore puts the signature
                // properties ahead of it. A null child means every element child is base-known,
                // and the new element is appended.
                if (child != null) {
                    element.insertBefore(usp.getElement(), child);
                } else {
                    element.appendChild(usp.getElement());
                }
                this.usp = usp;
            } else {
                // Replacing through the old child's parent keeps the new element at the same place
                // among its siblings.
                child.getParentNode().replaceChild(usp.getElement(), child);
                this.usp = usp;
            }
            logger.exiting(getClass().getName(), "setUnsignedSignatureProperties");
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * Returns the cached wrapper without looking in the DOM; null if none was read or set.
     */
    public XMLUnsignedSignatureProperties getUnsignedSignatureProperties() throws XMLSecurityException {
        XMLUnsignedSignatureProperties retval = usp;
        logger.exiting(getClass().getName(), "getUnsignedSignatureProperties", retval);
        return retval;
    }

    /**
     * Clears the field before detaching the element, then returns the argument; a DOMException
     * from removeChild, for example when the element is not a child of this one, is rethrown as
     * code 200.
     */
    public XMLUnsignedSignatureProperties removeUnsignedSignatureProperties(XMLUnsignedSignatureProperties usp) throws XMLSecurityException {
        logger.entering(getClass().getName(), "removeUnsignedSignatureProperties", new Object[] { usp });
        if (usp != null)
            try {
                this.usp = null;
                element.removeChild(usp.getElement());
            } catch (DOMException e) {
                throw new XAdESException(200, "target node cannot be founded");
            }
        else {
            throw new XAdESException(200, "target node cannot be null");
        }
        logger.exiting(getClass().getName(), "removeUnsignedSignatureProperties", usp);
        return usp;
    }

    /**
     * Works like setUnsignedSignatureProperties, but the insertion scan also steps over an
     * existing UnsignedSignatureProperties child.
     */
    public void setUnsignedDataObjectProperties(XMLUnsignedDataObjectProperties udop) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setUnsignedDataObjectProperties", new Object[] { udop });
        if (udop != null) {
            Node child;
            if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "UnsignedDataObjectProperties", 0)) == null) {
                // Insert after the base type's children and any UnsignedSignatureProperties
                for (child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        String namespace = child.getNamespaceURI();
                        String name = child.getLocalName();
                        // Stops only at an element that is neither base-known nor
                        // UnsignedSignatureProperties; with children [base X,
                        // UnsignedSignatureProperties S] nothing stops the scan, child ends up
                        // null and the new element is appended after S.
                        if (!super.isChild(namespace, name) && (!(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("UnsignedSignatureProperties"))))
                            break;
                    }
                }
                if (child != null) {
                    element.insertBefore(udop.getElement(), child);
                } else {
                    element.appendChild(udop.getElement());
                }
                this.udop = udop;
            } else {
                child.getParentNode().replaceChild(udop.getElement(), child);
                this.udop = udop;
            }
            logger.exiting(getClass().getName(), "setUnsignedDataObjectProperties");
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }

    public XMLUnsignedDataObjectProperties getUnsignedDataObjectProperties() throws XMLSecurityException {
        XMLUnsignedDataObjectProperties retval = udop;
        logger.exiting(getClass().getName(), "getUnsignedDataObjectProperties", retval);
        return retval;
    }

    /**
     * Follows the same steps as removeUnsignedSignatureProperties for the data-object child: the
     * field is cleared first, and a DOMException becomes code 200.
     */
    public XMLUnsignedDataObjectProperties removeUnsignedDataObjectProperties(XMLUnsignedDataObjectProperties udop) throws XMLSecurityException {
        logger.entering(getClass().getName(), "removeUnsignedDataObjectProperties", new Object[] { udop });
        if (udop != null)
            try {
                this.udop = null;
                element.removeChild(udop.getElement());
            } catch (DOMException e) {
                throw new XAdESException(200, "target node cannot be founded");
            }
        else {
            throw new XAdESException(200, "target node cannot be null");
        }
        logger.exiting(getClass().getName(), "removeUnsignedDataObjectProperties", udop);
        return udop;
    }

    /**
     * Recognizes the base type's children plus both property-container names; namespace is used
     * with equals only when the base check fails, so it must not be null at that point.
     */
    @Override
    protected boolean isChild(String namespace, String name) {
        boolean retval = false;
        if (super.isChild(namespace, name)) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("UnsignedSignatureProperties")) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("UnsignedDataObjectProperties")) {
            retval = true;
        }
        return retval;
    }
}
