/*
 * Models an element whose children are a list of OtherRef entries. A Vector of XMLOtherRef
 * wrappers is kept in the same order as the OtherRef child elements. New instances append each
 * given entry's element to the element from the base class. Parsed instances rebuild the Vector by
 * walking the existing OtherRef children. Add, replace and remove change the DOM and the Vector
 * together, so an index means the same entry in both, while the getters read only the Vector.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLOtherRef;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <pre>
 * &lt;element name="OtherRef"&gt;
 *   &lt;complexType mixed="true"&gt;
 *   ・
 *   ・
 *   &lt;/complexType&gt;
 * &lt;/element&gt;
 * </pre>
 */
public abstract class OtherCertStatusRefsType extends XAdESElementType {
    /**
     * a vector of other properties information.
     */
    Vector other = new Vector();

    /**
     * Creates a top-level element of this type.<br>
     *
     * @param doc top-level document
     * @param prefixes a table of prefixes and namespaces to be used in this document
     * @param list information of other properties
     * @throws XMLSecurityException signature error
     */
    public OtherCertStatusRefsType(
        Document doc,
        Hashtable prefixes,
        XMLOtherRef[] list)
    throws XMLSecurityException {
        super(doc, prefixes);

        // Only null is refused; an empty array yields an element with no OtherRef child, a case
        // the parsing constructor would reject.
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                other.add(list[i]);
                // Elements are appended in array order, so list[0] becomes the first OtherRef
                // child after any children already present.
                element.appendChild(list[i].getElement());
            }
        } else {
            throw new XAdESException(105, "OtherRef element cannot be null");
        }
    }

    /**
     * Constructor which create object with top-level is ancestor and child with "xmlns" attribute.<br>
     *
     * @param ancestor top-level element of document
     * @param list information of other properties
     * @throws XMLSecurityException signature error
     */
    public OtherCertStatusRefsType(
            XMLElementType ancestor,
            XMLOtherRef[] list)
            throws XMLSecurityException {
        super(ancestor);

        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                other.add(list[i]);
                element.appendChild(list[i].getElement());
            }
        } else {
            throw new XAdESException(105, "OtherRef element cannot be null");
        }
    }

    /**
     * Constructor which create an existing object.<br>
     *
     * @param elem OtherCertStatusRefsType element
     * @throws XMLSecurityException signature error
     */
    public OtherCertStatusRefsType(Element elem) throws XMLSecurityException {
        super(elem);
        Element elem2;
        int i = 0;

        // The index is post-incremented, so lookups run 0, 1, 2 and so on until null comes back;
        // with three OtherRef children the loop adds three wrappers and stops at index 3. Only
        // direct children in the XAdES namespace named OtherRef count.
        while ((elem2 = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OtherRef", i++)) != null) {
            other.add(new XMLOtherRef(elem2));
        }

        // Parsed input must hold at least one OtherRef, so every instance read from existing XML
        // has one or more entries.
        if (getOtherRefLength() == 0) {
            throw new XAdESException(104, "invalid child element");
        }
    }

    /**
	 * Adds a OtherRef at the end.<br>
	 *
	 * @param or OtherRef object
	 * @exception XMLSecurityException other error
	 */
	public void addOtherRef(XMLOtherRef or) throws XMLSecurityException {
        logger.entering(getClass().getName(), "addOtherRef", new Object[] {or});

		Node node = null;

		if (or != null) {
			// Finds the first child element that neither the base class nor this class accepts;
			// text and other non-element nodes are passed over.
			for (node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					String uri = node.getNamespaceURI();
					String name = node.getLocalName();

					// Calling super.isChild plus the explicit OtherRef test checks exactly the
					// names this class accepts, regardless of any extra names a subclass's isChild
					// might add.
					if (!super.isChild(uri, name) && !(uri.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("OtherRef"))) {
						break;
					}
				}
			}

			// The new entry goes just before the first unaccepted element, so OtherRef children
			// stay ahead of it; with children [OtherRef, OtherRef, X] it lands third, before X. If
			// there is no such element it is appended.
			if (node != null) {
				element.insertBefore(or.getElement(), node);
			} else {
				element.appendChild(or.getElement());
			}

			// The wrapper goes at the end of the Vector, which keeps DOM and Vector order matched
			// while all OtherRef children precede any unaccepted element.
			other.add(or);
		} else {
			throw new XAdESException(200, "element cannot be null");
		}

        logger.exiting(getClass().getName(), "addOtherRef");
	}

	/**
	 * Replaces the new OtherRef object with a targeted position.<br>
	 *
	 * @param or OtherRef object
	 * @param pos index of target position
	 * @exception XMLSecurityException other error
	 */
	public void setOtherRef(XMLOtherRef or, int pos) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setOtherRef", new Object[] {or, Integer.valueOf(pos)});

		if (or != null) {
			Element element2;

			// pos counts OtherRef children only, the same numbering as the Vector; if none exists
			// at pos an exception is thrown and nothing is changed.
			if ((element2 = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OtherRef", pos)) != null) {
				// Replacing through the parent keeps the new element at the old spot; the Vector
				// slot at pos is then swapped by remove-then-insert so both stay aligned.
				element2.getParentNode().replaceChild(or.getElement(), element2);
				other.remove(pos);
				other.add(pos, or);
			} else {
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}

        logger.exiting(getClass().getName(), "setOtherRef");
	}

	/**
	 * Gets the number of OtherRef.<br>
	 *
	 * @return OtherRef length
	 */
	public int getOtherRefLength() {
        int retval = other.size();

        logger.exiting(getClass().getName(), "getOtherRefLength", Integer.valueOf(retval));
		return retval;
	}

	/**
	 * Gets the OtherRef of an arbitrary element.<br>
	 *
	 * @param pos index of target position
	 * @return an indicated OtherRef
	 * @exception XMLSecurityException other error
	 */
	public XMLOtherRef getOtherRef(int pos) throws XMLSecurityException {
        logger.entering(getClass().getName(), "getOtherRef", new Object[] {Integer.valueOf(pos)});

		XMLOtherRef retval = null;

		// A position at or past the count gives null instead of an exception.
		if (pos < getOtherRefLength()) {
			retval = (XMLOtherRef) other.elementAt(pos);
		}

        logger.exiting(getClass().getName(), "getOtherRef", retval);
		return retval;
	}

	/**
	 * Gets all OtherRefs.<br>
	 *
	 * @return all OtherRefs
	 * @exception XMLSecurityException other error
	 */
	public XMLOtherRef[] getOtherRef() throws XMLSecurityException {
        // The array is sized to the current count, so the Vector fills it exactly; the entries are
        // the same wrapper objects held in the Vector.
        XMLOtherRef[] retval = (XMLOtherRef[]) other.toArray(new XMLOtherRef[getOtherRefLength()]);

        logger.exiting(getClass().getName(), "getOtherRef", retval);
		return retval;
	}

	/**
	 * Deletes a specific OtherRef.<br>
	 *
	 * @param or OtherRef object
	 * @return When finishing processing normally, a targeted object is returned.
	 * @exception XMLSecurityException other error
	 */
	public XMLOtherRef removeOtherRef(XMLOtherRef or) throws XMLSecurityException {
        logger.entering(getClass().getName(), "removeOtherRef", new Object[] {or});

		if (or != null) {
			try {
				// The Vector drops the wrapper first; removeChild throws DOMException when the
				// element is not a child of this element, and that is rethrown as XAdESException.
				other.remove(or);
				element.removeChild(or.getElement());
			} catch (DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else {
			throw new XAdESException(200, "target node cannot be null");
		}

        logger.exiting(getClass().getName(), "removeOtherRef", or);
		return or;
	}

    /**
     * Judges whether child element is target or not.<br>
     * @param namespace namespace
     * @param name local name of element
     * @return true if target element is foundrd child element; otherwise return false
     */
    @Override
    protected boolean isChild(String namespace, String name) {
        boolean retval = false;

        // Accepts whatever the base class accepts, plus OtherRef in the XAdES namespace, the same
        // rule addOtherRef applies when placing new entries.
        if (super.isChild(namespace, name)) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("OtherRef")) {
            retval = true;
        }

        return retval;
    }
}
