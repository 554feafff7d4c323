/*
 * Models an element whose children are a list of OtherValue entries. A Vector of XMLOtherValue
 * wrappers is held in the same order as those children. Building from scratch appends each given
 * entry's element. Parsing collects every direct OtherValue child and rejects an element with
 * none. Add, set and remove edit the DOM and the Vector in step so that one index names the same
 * entry in both, and the read methods answer from the Vector alone.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLOtherValue;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <pre>
 * &lt;element name="OtherValue"&gt;
 *   &lt;complexType mixed="true"&gt;
 *   ・
 *   ・
 *   &lt;/complexType&gt;
 * &lt;/element&gt;
 * </pre>
 */
public abstract class OtherCertStatusValuesType  extends XAdESElementType {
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
    public OtherCertStatusValuesType(
        Document doc,
        Hashtable prefixes,
        XMLOtherValue[] list)
    throws XMLSecurityException {
        super(doc, prefixes);

        // A null array is refused, but an empty one is allowed and leaves no OtherValue child at
        // all.
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                other.add(list[i]);
                // Appending in array order makes the DOM order and the Vector order identical from
                // the start.
                element.appendChild(list[i].getElement());
            }
        } else {
            throw new XAdESException(105, "OtherValue element cannot be null");
        }
    }

    /**
     * Constructor which create object with top-level is ancestor and child with "xmlns" attribute.<br>
     *
     * @param ancestor top-level element of document
     * @param list information of other properties
     * @throws XMLSecurityException signature error
     */
    public OtherCertStatusValuesType(
            XMLElementType ancestor,
            XMLOtherValue[] list)
            throws XMLSecurityException {
        super(ancestor);

        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                other.add(list[i]);
                element.appendChild(list[i].getElement());
            }
        } else {
            throw new XAdESException(105, "OtherValue element cannot be null");
        }
    }

    /**
     * Constructor which create an existing object.<br>
     *
     * @param elem OtherCertStatusValuesType element
     * @throws XMLSecurityException signature error
     */
    public OtherCertStatusValuesType(Element elem) throws XMLSecurityException {
        super(elem);
        Element elem2;
        int i = 0;

        // i grows after each lookup, so children 0, 1, 2 and on are read until
        // getDirectChildElement returns null; two OtherValue children give two wrappers, stopping
        // at index 2.
        while ((elem2 = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OtherValue", i++)) != null) {
            other.add(new XMLOtherValue(elem2));
        }

        // An existing element without any OtherValue child is rejected, so a parsed instance
        // always has at least one entry.
        if (getOtherValueLength() == 0) {
            throw new XAdESException(104, "invalid child element");
        }
    }

	/**
	 * Adds a OtherValue at the end.<br>
	 *
	 * @param ca OtherValue object
	 * @exception XMLSecurityException other error
	 */
	public void addOtherValue(XMLOtherValue ca) throws XMLSecurityException {
        logger.entering(getClass().getName(), "addOtherValue", new Object[] {ca});

		Node node = null;

		if (ca != null) {
			// Walks the child nodes looking for the first element whose name is not accepted here;
			// non-element nodes such as text are skipped.
			for (node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					String uri = node.getNamespaceURI();
					String name = node.getLocalName();

					// super.isChild with the explicit OtherValue test limits the check to names
					// this class knows, unaffected by any isChild override in a subclass.
					if (!super.isChild(uri, name) && !(uri.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("OtherValue"))) {
						break;
					}
				}
			}

			// Inserting before that first unaccepted element keeps OtherValue children grouped
			// ahead of it; children [OtherValue, Y] put the new entry second, before Y. When every
			// child is accepted it is appended at the end.
			if (node != null) {
				element.insertBefore(ca.getElement(), node);
			} else {
				element.appendChild(ca.getElement());
			}

			// The wrapper is appended to the Vector, matching the DOM as long as OtherValue
			// children come before any unaccepted element.
			other.add(ca);
		} else {
			throw new XAdESException(200, "element cannot be null");
		}

        logger.exiting(getClass().getName(), "addOtherValue");
	}

	/**
	 * Replaces the new OtherValue object with a targeted position.<br>
	 *
	 * @param ca OtherValue object
	 * @param pos index of target position
	 * @exception XMLSecurityException other error
	 */
	public void setOtherValue(XMLOtherValue ca, int pos) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setOtherValue", new Object[] {ca, Integer.valueOf(pos)});

		if (ca != null) {
			Element element2;

			// pos is an index among OtherValue children, the same as the Vector index; a missing
			// position throws without altering anything.
			if ((element2 = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OtherValue", pos)) != null) {
				// The new element takes the old one's place in the parent, then the Vector slot at
				// pos is replaced by removing and re-inserting, keeping both in step.
				element2.getParentNode().replaceChild(ca.getElement(), element2);
				other.remove(pos);
				other.add(pos, ca);
			} else {
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else {
			throw new XAdESException(200, "element cannot be null");
		}

        logger.exiting(getClass().getName(), "setOtherValue");
	}

	/**
	 * Gets the number of OtherValue.<br>
	 *
	 * @return OtherValue length
	 */
	public int getOtherValueLength() {
        int retval = other.size();

        logger.exiting(getClass().getName(), "getOtherValueLength", Integer.valueOf(retval));
		return retval;
	}

	/**
	 * Gets the OtherValue of an arbitrary element.<br>
	 *
	 * @param pos index of target position
	 * @return an indicated OtherValue
	 * @exception XMLSecurityException other error
	 */
	public XMLOtherValue getOtherValue(int pos) throws XMLSecurityException {
        logger.entering(getClass().getName(), "getOtherValue", new Object[] {Integer.valueOf(pos)});

		XMLOtherValue retval = null;

		// Positions at or beyond the count return null rather than throwing.
		if (pos < getOtherValueLength()) {
			retval = (XMLOtherValue) other.elementAt(pos);
		}

        logger.exiting(getClass().getName(), "getOtherValue", retval);
		return retval;
	}

	/**
	 * Gets all OtherValues.<br>
	 *
	 * @return all OtherValues
	 * @exception XMLSecurityException other error
	 */
	public XMLOtherValue[] getOtherValue() throws XMLSecurityException {
        // toArray fills an array of exactly the current size with the wrappers held in the Vector.
        XMLOtherValue[] retval = (XMLOtherValue[]) other.toArray(new XMLOtherValue[getOtherValueLength()]);

        logger.exiting(getClass().getName(), "getOtherValue", retval);
		return retval;
	}

	/**
	 * Deletes a specific OtherValue.<br>
	 *
	 * @param ca OtherValue object
	 * @return When finishing processing normally, a targeted object is returned.
	 * @exception XMLSecurityException other error
	 */
	public XMLOtherValue removeOtherValue(XMLOtherValue ca) throws XMLSecurityException {
        logger.entering(getClass().getName(), "removeOtherValue", new Object[] {ca});

		if (ca != null) {
			try {
				// The wrapper leaves the Vector before the DOM change; a DOMException from
				// removeChild, raised when the element is not a child here, surfaces as
				// XAdESException.
				other.remove(ca);
				element.removeChild(ca.getElement());
			} catch (DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else {
			throw new XAdESException(200, "target node cannot be null");
		}

        logger.exiting(getClass().getName(), "removeOtherValue", ca);
		return ca;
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

        // Extends the base class's accepted names with OtherValue in the XAdES namespace, the same
        // test addOtherValue uses to decide placement.
        if (super.isChild(namespace, name)) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("OtherValue")) {
            retval = true;
        }

        return retval;
    }
}
