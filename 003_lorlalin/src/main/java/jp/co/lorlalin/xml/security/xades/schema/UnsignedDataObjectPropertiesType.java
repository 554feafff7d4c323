/*
 * Keeps a DOM element whose repeatable UnsignedDataObjectProperty children, in the XAdES 1.3.2
 * namespace, are also held as wrapper objects in the property Vector. The element-wrapping
 * constructor fills that Vector by fetching the children by position. The add, set and remove
 * methods change the DOM and the Vector in the same call. The count and get methods read only the
 * Vector. New elements go in front of the first child element the base type does not recognize.
 * isChild adds this element name to the base type's set of recognized children.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLUnsignedDataObjectProperty;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class UnsignedDataObjectPropertiesType extends XAdESElementType {
    /**
     * Wrappers in the order they were read or added; the count and get methods answer from here,
     * never from the DOM.
     */
    Vector property = new Vector();

    public UnsignedDataObjectPropertiesType(Document doc, Hashtable namespaces) throws XMLSecurityException {
        super(doc, namespaces);
    }

    public UnsignedDataObjectPropertiesType(XMLElementType ancestor) throws XMLSecurityException {
        super(ancestor);
    }

    /**
     * Fetches the children by increasing position until getDirectChildElement returns null,
     * wrapping each one; an element with no such child leaves the Vector empty.
     */
    public UnsignedDataObjectPropertiesType(Element elem) throws XMLSecurityException {
        super(elem);
        int i = 0;
        Element child;
        while ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "UnsignedDataObjectProperty", i)) != null) {
            property.add(new XMLUnsignedDataObjectProperty(child));
            i++;
        }
    }

    /**
     * Inserts the new element into the DOM and appends its wrapper to the end of the Vector; a
     * null argument throws XAdESException code 200 before anything changes.
     */
    public void addUnsignedDataObjectProperty(XMLUnsignedDataObjectProperty udop) throws XMLSecurityException {
        logger.entering(getClass().getName(), "addUnsignedDataObjectProperty", new Object[] { udop });
        if (udop != null) {
            // Insert after the children that belong to the base type
            Node child = null;
            // Text and comment nodes are skipped, and the scan stops at the first element the base
            // type's isChild rejects; with children [base-known X, UnsignedDataObjectProperty P]
            // it stops at P, so the new element goes just before P.
            for (child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String namespace = child.getNamespaceURI();
                    String name = child.getLocalName();
                    if (!(super.isChild(namespace, name))) {
                        break;
                    }
                }
            }
            // child is null only when every element child is base-known, or there are none, and
            // the new element is then appended as the last child.
            if (child != null) {
                element.insertBefore(udop.getElement(), child);
            } else {
                element.appendChild(udop.getElement());
            }
            property.add(udop);
            logger.exiting(getClass().getName(), "addUnsignedDataObjectProperty");
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * index counts only UnsignedDataObjectProperty children, not all nodes; an index with no such
     * child throws code 200, and a null argument throws code 200 as well.
     */
    public void setUnsignedDataObjectProperty(XMLUnsignedDataObjectProperty udop, int index) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setUnsignedDataObjectProperty", new Object[] { udop, Integer.valueOf(index) });
        if (udop != null) {
            Element child;
            if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "UnsignedDataObjectProperty", index)) != null) {
                child.getParentNode().replaceChild(udop.getElement(), child);
                // Removing at index and then inserting at the same index keeps the Vector size and
                // leaves every other wrapper where it was.
                property.remove(index);
                property.add(index, udop);
                logger.exiting(getClass().getName(), "setUnsignedDataObjectProperty");
            } else {
                throw new XAdESException(200, "target element cannot be founded");
            }
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * Logs only an exit record; there is no matching entry record.
     */
    public int getUnsignedDataObjectPropertyLength() {
        int length = property.size();
        logger.exiting(getClass().getName(), "getUnsignedDataObjectPropertyLength", Integer.valueOf(length));
        return length;
    }

    public XMLUnsignedDataObjectProperty getUnsignedDataObjectProperty(int index) throws XMLSecurityException {
        logger.entering(getClass().getName(), "getUnsignedDataObjectProperty", new Object[] { Integer.valueOf(index) });
        XMLUnsignedDataObjectProperty retval = null;
        // Only the upper bound is checked, so an index equal to or above the length returns null
        // instead of throwing.
        if (index < getUnsignedDataObjectPropertyLength())
            retval = (XMLUnsignedDataObjectProperty) property.elementAt(index);
        logger.exiting(getClass().getName(), "getUnsignedDataObjectProperty", retval);
        return retval;
    }

    public XMLUnsignedDataObjectProperty[] getUnsignedDataObjectProperty() throws XMLSecurityException {
        // The array passed to toArray already has the Vector's size, so it is filled and returned;
        // an empty Vector gives a zero-length array.
        XMLUnsignedDataObjectProperty[] retval = (XMLUnsignedDataObjectProperty[]) property.toArray(new XMLUnsignedDataObjectProperty[getUnsignedDataObjectPropertyLength()]);
        logger.exiting(getClass().getName(), "getUnsignedDataObjectProperty", retval);
        return retval;
    }

    /**
     * Removes the wrapper from the Vector by equals, then detaches its element from this element
     * and returns the argument. A DOMException from removeChild is rethrown as code 200, for
     * example when the element is not a direct child.
     */
    public XMLUnsignedDataObjectProperty removeUnsignedDataObjectProperty(XMLUnsignedDataObjectProperty udop) throws XMLSecurityException {
        logger.entering(getClass().getName(), "removeUnsignedDataObjectProperty", new Object[] { udop });
        if (udop != null)
            try {
                property.remove(udop);
                element.removeChild(udop.getElement());
            } catch (DOMException e) {
                throw new XAdESException(200, "target node cannot be founded");
            }
        else {
            throw new XAdESException(200, "target node cannot be null");
        }
        logger.exiting(getClass().getName(), "removeUnsignedDataObjectProperty", udop);
        return udop;
    }

    /**
     * namespace must not be null, because equals is called on it whenever the base check fails.
     */
    @Override
    protected boolean isChild(String namespace, String name) {
        boolean retval = false;
        if (super.isChild(namespace, name)) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("UnsignedDataObjectProperty")) {
            retval = true;
        }
        return retval;
    }
}
