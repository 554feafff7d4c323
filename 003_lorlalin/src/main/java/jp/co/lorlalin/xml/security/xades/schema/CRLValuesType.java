/*
 * Maintains a CRLValues element whose EncapsulatedCRLValue children are mirrored in a Vector of
 * XMLEncapsulatedCRLValue wrappers, and each mutator changes the inherited DOM element and the
 * vector together. Building constructors take either ready wrappers or CRL objects, which are
 * encoded into new wrappers. The Element constructor wraps the existing EncapsulatedCRLValue
 * children and refuses a CRLValues that has none. The count, the indexed get and the array get
 * look only at the vector, while setEncapsulatedCRLValue locates its target in the DOM and then
 * updates the vector at the same index, so both must list the entries in one order.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLEncapsulatedCRLValue;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class describes the content to be enclosed in CRLValues element.<br>
 * XAdES specification requires to include EncapsulatedCRLValue elements. <br>
 * 
 */
public abstract class CRLValuesType extends XAdESElementType {

    /**
     * Wrappers of the EncapsulatedCRLValue children, in insertion or document order. It is
     * package-private and is the only source for the count and the getters.
     */
    Vector ecv = new Vector();

    /**
     * This is a constructor for DOM classes which are generated from XMLSchema.
     * 
     * @param doc the Document instance to create the element.
     * @param nsTable the hash table between the namespaces and its prefixes.
     * @param ecvList EncapsulatedCRLValue elements.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public CRLValuesType(Document doc, Hashtable nsTable,
            XMLEncapsulatedCRLValue[] ecvList) throws XMLSecurityException {

        super(doc, nsTable);

        // A null array fails with code 105 before any child is added, while a zero-length array is
        // accepted and leaves the element empty. Entries are appended in array order to both the
        // vector and the DOM, so index i means the same value in each.
        if (ecvList != null) {
            for (int i = 0; i < ecvList.length; i++) {
                ecv.add(ecvList[i]);
                element.appendChild(ecvList[i].getElement());
            }
        } else {
            throw new XAdESException(105,
                    "EncapsulatedCRLValue element cannot be null");
        }
    }

    /**
     * This is a constructor for DOM classes which are generated from XMLSchema.
     * 
     * @param fatherNode the fatherNode of root element.
     * @param ecvList EncapsulatedCRLValue elements.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public CRLValuesType(XMLElementType fatherNode,
            XMLEncapsulatedCRLValue[] ecvList) throws XMLSecurityException {

        super(fatherNode);

        // Fills the element the same way as the Document constructor; the explicit this qualifiers
        // refer to the same inherited element and this class's vector.
        if (ecvList != null) {
            for (int i = 0; i < ecvList.length; i++) {
                this.ecv.add(ecvList[i]);
                this.element.appendChild(ecvList[i].getElement());
            }
        } else {
            throw new XAdESException(105,
                    "EncapsulatedCRLValue element cannot be null");
        }
    }

    /**
     * This is a constructor for encode.
     * 
     * @param doc the Document instance to create the element.
     * @param nsTable the hash table between the namespaces and its prefixes.
     * @param crlList EncapsulatedCRLValue elements.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     * @throws CRLException if this operation cannot be completed fine.
     */
    public CRLValuesType(Document doc, Hashtable nsTable, CRL[] crlList)
            throws XMLSecurityException, CRLException {

        super(doc, nsTable);

        if (crlList != null) {
            for (int i = 0; i < crlList.length; i++) {
                // Each array entry is cast to X509CRL, so a CRL of any other type ends the
                // constructor with ClassCastException. The wrapper is built in doc with the table
                // from getNamespaces, and any CRLException it throws propagates to the caller.
                XMLEncapsulatedCRLValue value = new XMLEncapsulatedCRLValue(
                        doc, getNamespaces(), (X509CRL) crlList[i]);
                ecv.add(value);
                element.appendChild(value.getElement());
            }
        } else {
            throw new XAdESException(105, "X509CRL cannot be null");
        }
    }

    /**
     * This is a constructor for encode.
     * 
     * @param fatherNode the fatherNode of root element.
     * @param crlList EncapsulatedCRLValue elements.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     * @throws CRLException if this operation cannot be completed fine.
     */
    public CRLValuesType(XMLElementType fatherNode, X509CRL[] crlList)
            throws XMLSecurityException, CRLException {

        super(fatherNode);

        if (crlList != null) {
            // The array is already typed X509CRL, so no cast is needed. The wrapper is created in
            // the Document held by the inherited doc field, because this constructor has no
            // Document parameter.
            for (int i = 0; i < crlList.length; i++) {
                XMLEncapsulatedCRLValue value = new XMLEncapsulatedCRLValue(
                        doc, getNamespaces(), crlList[i]);
                ecv.add(value);
                element.appendChild(value.getElement());
            }
        } else {
            throw new XAdESException(105, "X509CRL cannot be null");
        }
    }

    /**
     * This is a constructor for decode.
     * 
     * @param elem the XML data. The element of root node must be CRLValues.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public CRLValuesType(Element elem) throws XMLSecurityException {

        super(elem);

        Element el;

        // The loop asks for the i-th EncapsulatedCRLValue direct child in the XAdES namespace and
        // stops at the first null. Wrappers are therefore added in document order, and other
        // children are left unwrapped.
        for (int i = 0; (el = getDirectChildElement(
                "http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedCRLValue", i)) != null; i++) {
            ecv.add(new XMLEncapsulatedCRLValue(el));
        }

        // After the scan, the vector size decides whether the input is valid: zero
        // EncapsulatedCRLValue children raises code 104.
        if (getEncapsulatedCRLValueLength() == 0) {
            throw new XAdESException(104, "invalid child element");
        }
    }

    /**
     * Add a EncapsulatedCRLValue element to CRLValues element.
     * 
     * @param encapsulatedCRLValue EncapsulatedCRLValue element to be added.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public void addEncapsulatedCRLValue(
            XMLEncapsulatedCRLValue encapsulatedCRLValue)
            throws XMLSecurityException {

        logger.entering(getClass().getName(), "addEncapsulatedCRLValue", new Object[] { encapsulatedCRLValue });

        // node is kept outside the loop because its value after the loop is the insertion point,
        // or null to append.
        Node node = null;

        if (encapsulatedCRLValue != null) {
            // Stops at the first element child that is neither accepted by the base class nor an
            // EncapsulatedCRLValue, and steps over non-element nodes such as whitespace. Example:
            // with an EncapsulatedCRLValue followed by an element Bar that neither test accepts,
            // node ends on Bar and the new value becomes the second child; with only
            // EncapsulatedCRLValue children, node ends null and the new one goes last.
            for (node = element.getFirstChild(); node != null; node = node
                    .getNextSibling()) {

                if (node.getNodeType() == Node.ELEMENT_NODE) {

                    String namespace = node.getNamespaceURI();
                    String localName = node.getLocalName();

                    if (!super.isChild(namespace, localName)
                            && !(namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                                    && localName
                                            .equals("EncapsulatedCRLValue"))) {
                        break;
                    }
                }
            }

            if (node != null) {
                element.insertBefore(encapsulatedCRLValue.getElement(), node);
            } else {
                element.appendChild(encapsulatedCRLValue.getElement());
            }

            // Whatever DOM position was chosen, the wrapper is appended to the end of the vector.
            this.ecv.add(encapsulatedCRLValue);

            logger.exiting(getClass().getName(), "addEncapsulatedCRLValue");
        } else {
            // Null is refused with code 200 and nothing is changed.
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * Change a EncapsulatedCRLValue element in CRLValues element.
     * 
     * @param encapsulatedCRLValue EncapsulatedCRLValue element to be changed.
     * @param index index of EncapsulatedCRLValue element.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public void setEncapsulatedCRLValue(
            XMLEncapsulatedCRLValue encapsulatedCRLValue, int index)
            throws XMLSecurityException {

        logger.entering(getClass().getName(), "setEncapsulatedCRLValue", new Object[] { encapsulatedCRLValue, Integer.valueOf(index) });

        if (encapsulatedCRLValue != null) {

            // The DOM is searched by position among the EncapsulatedCRLValue direct children, and
            // the vector is then changed at that same index.
            Element el = getDirectChildElement(
                    "http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedCRLValue", index);

            if (el != null) {
                // Replacing through the found node's parent keeps the new element in the old
                // place. Removing and then adding at index swaps the vector entry without changing
                // the size: for index 1 of three values, the second entry is replaced and the
                // others keep their places.
                el.getParentNode().replaceChild(
                        encapsulatedCRLValue.getElement(), el);
                ecv.remove(index);
                ecv.add(index, encapsulatedCRLValue);
                logger.exiting(getClass().getName(), "setEncapsulatedCRLValue");
            } else {
                // When no child exists at index, code 200 is thrown before any change is made.
                throw new XAdESException(200, "target element cannot be founded");
            }
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * Obtain the number of EncapsulatedCRLValue element.
     * 
     * @return the number of EncapsulatedCRLValue element.
     */
    public int getEncapsulatedCRLValueLength() {
        // The count comes from the vector, not from a DOM scan, and it also decides whether the
        // decode constructor accepts its input.
        int value = ecv.size();
        logger.exiting(getClass().getName(), "getEncapsulatedCRLValueLength", Integer.valueOf(value));
        return value;
    }

    /**
     * Obtain a EncapsulatedCRLValue element from CRLValues element.
     * 
     * @param index index of EncapsulatedCRLValue element to be obtained.
     * @return index-th EncapsulatedCRLValue element.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public XMLEncapsulatedCRLValue getEncapsulatedCRLValue(int index)
            throws XMLSecurityException {

        logger.entering(getClass().getName(), "getEncapsulatedCRLValue", new Object[] { Integer.valueOf(index) });
        XMLEncapsulatedCRLValue value = null;

        // An index equal to or above the count yields null; with one value,
        // getEncapsulatedCRLValue(1) returns null.
        if (index < this.getEncapsulatedCRLValueLength()) {
            value = (XMLEncapsulatedCRLValue) ecv.elementAt(index);
        }
        logger.exiting(getClass().getName(), "getEncapsulatedCRLValue", value);
        return value;
    }

    /**
     * Obtain an array of EncapsulatedCRLValue element.
     * 
     * @return an array of EncapsulatedCRLValue element.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public XMLEncapsulatedCRLValue[] getEncapsulatedCRLValue()
            throws XMLSecurityException {
        // The target array is sized to the count, so toArray fills it and returns it. The caller
        // receives a new array, and changing it leaves the vector untouched.
        XMLEncapsulatedCRLValue[] value = (XMLEncapsulatedCRLValue[]) ecv
                .toArray(new XMLEncapsulatedCRLValue[this
                        .getEncapsulatedCRLValueLength()]);
        logger.exiting(getClass().getName(), "getEncapsulatedCRLValue", value);
        return value;
    }

    /**
     * Remove a EncapsulatedCRLValue element from CRLValues element.
     * 
     * @param encapsulatedCRLValue EncapsulatedCRLValue element to be removed.
     * @return the removed element.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public XMLEncapsulatedCRLValue removeEncapsulatedCRLValue(
            XMLEncapsulatedCRLValue encapsulatedCRLValue)
            throws XMLSecurityException {

        logger.entering(getClass().getName(), "removeEncapsulatedCRLValue", new Object[] { encapsulatedCRLValue });

        if (encapsulatedCRLValue != null) {
            try {
                // Vector.remove(Object) drops the first equal entry and its result is ignored, so
                // a wrapper that is not in the vector leaves it as it was. The DOM removal comes
                // second, and a DOMException from removeChild, such as when the element is not a
                // child of element, is turned into code 200.
                ecv.remove(encapsulatedCRLValue);
                element.removeChild(encapsulatedCRLValue.getElement());
            } catch (DOMException dome) {
                throw new XAdESException(200, "target node cannot be founded");
            }

            logger.exiting(getClass().getName(), "removeEncapsulatedCRLValue", encapsulatedCRLValue);

            // Returns the same wrapper that was passed in.
            return encapsulatedCRLValue;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }

    /**
     * Verify whether the input Element is a valid EncapsulatedCRLValue element.
     * 
     * @param namespace the namespace URI.
     * @param localName the local name.
     * @return true: valid, false: invalid.
     */
    @Override
    protected boolean isChild(String namespace, String localName) {

        boolean ret = false;

        // The base-class set is checked first, then EncapsulatedCRLValue in the XAdES namespace;
        // any other name gives false.
        if (super.isChild(namespace, localName)) {
            ret = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                && localName.equals("EncapsulatedCRLValue")) {
            ret = true;
        }

        return ret;
    }
}
