/*
 * Maintains a CRLRefs element as a DOM subtree plus a parallel Vector of XMLCRLRef wrappers, and
 * every mutator changes the inherited DOM element and the vector in the same call. Four building
 * constructors fill the element, either from ready wrappers or from X509CRL objects that are
 * turned into new wrappers. The Element constructor wraps the CRLRef children already present and
 * refuses a CRLRefs that has none. The count and both getters read only the vector, while
 * setCRLRef finds its target in the DOM and then edits the vector at the same index, so the i-th
 * vector entry must stay the i-th CRLRef child.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLCRLRef;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class describes the content to be enclosed in CRLRefs element.<br>
 * XAdES specification requires to include CRLRef elements. <br>
 * 
 */
public abstract class CRLRefsType extends XAdESElementType {

    /**
     * Wrappers for the CRLRef children, in the order they were added or read. It is
     * package-private, and getCRLRefLength, getCRLRef and removeCRLRef use only this list, so it
     * has to be kept in step with the children of element.
     */
    Vector crl = new Vector();

    /**
     * This is a constructor for DOM classes which are generated from XMLSchema.
     * 
     * @param doc the Document instance to create the element.
     * @param nsTable the hash table between the namespaces and its prefixes.
     * @param crlList CRLRef elements.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public CRLRefsType(Document doc, Hashtable nsTable, XMLCRLRef[] crlList)
            throws XMLSecurityException {

        super(doc, nsTable);

        // A null array is rejected with code 105 before any child is added, while a zero-length
        // array is accepted and leaves the element without CRLRef children. Each wrapper goes into
        // the vector and its element is appended to the DOM, so index i names the same entry in
        // both.
        if (crlList != null) {
            for (int i = 0; i < crlList.length; i++) {
                crl.add(crlList[i]);
                element.appendChild(crlList[i].getElement());
            }
        } else {
            throw new XAdESException(105, "CRLRef element cannot be null");
        }
    }

    /**
     * This is a constructor for DOM classes which are generated from XMLSchema.
     * 
     * @param fatherNode the fatherNode of root element.
     * @param crlList CRLRef elements.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public CRLRefsType(XMLElementType fatherNode, XMLCRLRef[] crlList)
            throws XMLSecurityException {

        super(fatherNode);

        // Fills the element the same way as the Document constructor: null gives code 105, an
        // empty array is accepted, and array order becomes the order in both the vector and the
        // DOM.
        if (crlList != null) {
            for (int i = 0; i < crlList.length; i++) {
                crl.add(crlList[i]);
                element.appendChild(crlList[i].getElement());
            }
        } else {
            throw new XAdESException(105, "CRLRef element cannot be null");
        }
    }

    /**
     * This is a constructor for encode.
     * 
     * @param doc the Document instance to create the element.
     * @param nsTable the hash table between the namespaces and its prefixes.
     * @param crlList CRLRef elements.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     * @throws CRLException if this operation cannot be completed fine.
     * @throws NoSuchAlgorithmException if this operation cannot be completed fine.
     * @throws NoSuchProviderException if this operation cannot be completed fine.
     */
    public CRLRefsType(Document doc, Hashtable nsTable, CRL[] crlList)
            throws XMLSecurityException, CRLException, NoSuchAlgorithmException,
            NoSuchProviderException {

        super(doc, nsTable);

        if (crlList != null) {
            for (int i = 0; i < crlList.length; i++) {
                // Each CRL must be an X509CRL, otherwise the cast throws ClassCastException. The
                // reference is built in doc with the namespace table from getNamespaces, and the
                // CRLException, NoSuchAlgorithmException and NoSuchProviderException it may throw
                // propagate unchanged.
                XMLCRLRef ref = new XMLCRLRef(doc, getNamespaces(),
                        (X509CRL) crlList[i]);
                crl.add(ref);
                element.appendChild(ref.getElement());
            }
        } else {
            throw new XAdESException(105, "CRL cannot be null");
        }
    }

    /**
     * This is a constructor for encode.
     * 
     * @param fatherNode the fatherNode of root element.
     * @param crlList CRLRef elements.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     * @throws CRLException if this operation cannot be completed fine.
     * @throws NoSuchAlgorithmException if this operation cannot be completed fine.
     * @throws NoSuchProviderException if this operation cannot be completed fine.
     */
    public CRLRefsType(XMLElementType fatherNode, CRL[] crlList)
            throws XMLSecurityException, CRLException, NoSuchAlgorithmException,
            NoSuchProviderException {

        super(fatherNode);

        if (crlList != null) {
            for (int i = 0; i < crlList.length; i++) {
                // This constructor receives no Document, so the new CRLRef is created in the
                // Document held by the inherited doc field.
                XMLCRLRef ref = new XMLCRLRef(doc, getNamespaces(),
                        (X509CRL) crlList[i]);
                crl.add(ref);
                element.appendChild(ref.getElement());
            }
        } else {
            throw new XAdESException(105, "CRL cannot be null");
        }
    }

    /**
     * This is a constructor for decode.
     * 
     * @param elem the XML data. The element of root node must be CRLRefs.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public CRLRefsType(Element elem) throws XMLSecurityException {

        super(elem);

        Element el;

        // Asks for the i-th CRLRef direct child in the XAdES namespace until none is left, so the
        // vector gets the children in document order; other children are not wrapped.
        for (int i = 0; (el = getDirectChildElement(
                "http://uri.etsi.org/01903/v1.3.2#", "CRLRef", i)) != null; i++) {
            crl.add(new XMLCRLRef(el));
        }

        // A CRLRefs with no CRLRef child is rejected with code 104; getCRLRefLength reads the
        // vector size that was just filled.
        if (getCRLRefLength() == 0) {
            throw new XAdESException(104, "invalid child element");
        }
    }

    /**
     * Add a CRLRef element to CRLRefs element.
     * 
     * @param crlRef the CRLRef element to be added.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public void addCRLRef(XMLCRLRef crlRef) throws XMLSecurityException {

        logger.entering(getClass().getName(), "addCRLRef",
                new Object[] { crlRef });

        // node is declared outside the loop because its final value is the insertion point: the
        // first element that is not accepted, or null when the scan runs off the end.
        Node node = null;

        if (crlRef != null) {
            // Steps over text and other non-element nodes and stops at the first element that is
            // neither a base-class child nor a CRLRef. Example: with children CRLRef, CRLRef and
            // then an element Foo that neither test accepts, node ends on Foo and the new CRLRef
            // becomes the third child; with only CRLRef children, node ends null and the new one
            // is appended.
            for (node = element.getFirstChild(); node != null; node = node
                    .getNextSibling()) {

                if (node.getNodeType() == Node.ELEMENT_NODE) {

                    String namespace = node.getNamespaceURI();
                    String localName = node.getLocalName();

                    if (!super.isChild(namespace, localName)
                            && !(namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                                    && localName.equals("CRLRef"))) {
                        break;
                    }
                }
            }

            if (node != null) {
                element.insertBefore(crlRef.getElement(), node);
            } else {
                element.appendChild(crlRef.getElement());
            }

            // Whatever DOM position was chosen above, the vector always gets the new wrapper at
            // its end.
            this.crl.add(crlRef);

            logger.exiting(getClass().getName(), "addCRLRef");
        } else {
            // Null is refused with code 200 before anything is changed.
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * Change a CRLRef element in CRLRefs element.
     * 
     * @param crlRef CRLRef element to be changed.
     * @param index index of CRLRef element.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public void setCRLRef(XMLCRLRef crlRef, int index)
            throws XMLSecurityException {

        logger.entering(getClass().getName(), "setCRLRef", new Object[] {
                crlRef, Integer.valueOf(index) });

        if (crlRef != null) {

            // The target is found in the DOM by its position among the CRLRef direct children, but
            // the vector is then updated at the same index, so both must list the entries in one
            // order.
            Element el = getDirectChildElement(
                    "http://uri.etsi.org/01903/v1.3.2#", "CRLRef", index);

            if (el != null) {
                // Replacing through the found node's own parent puts the new element exactly where
                // the old one was. The old wrapper is then dropped from the vector and the new one
                // inserted at index, so the size does not change.
                el.getParentNode().replaceChild(crlRef.getElement(), el);
                crl.remove(index);
                crl.add(index, crlRef);
                logger.exiting(getClass().getName(), "setCRLRef");
            } else {
                // When index has no matching CRLRef child, code 200 is thrown and neither the DOM
                // nor the vector changes.
                throw new XAdESException(200, "target element cannot be founded");
            }
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * Obtain the number of CRLRef element.
     * 
     * @return the number of CRLRef element.
     */
    public int getCRLRefLength() {
        // Counts the vector, not the DOM; the decode constructor and getCRLRef depend on this
        // count. Only the exit is logged.
        int value = crl.size();
        logger.exiting(getClass().getName(), "getCRLRefLength", Integer.valueOf(
                value));
        return value;
    }

    /**
     * Obtain a CRLRef element from CRLRefs element.
     * 
     * @param index index of CRLRef element to be obtained.
     * @return index-th CRLRef element.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public XMLCRLRef getCRLRef(int index) throws XMLSecurityException {
        logger.entering(getClass().getName(), "getCRLRef", new Object[] { Integer.valueOf(index) });
        XMLCRLRef value = null;

        // An index at or past the count gives null instead of an exception; with two entries,
        // getCRLRef(2) returns null.
        if (index < this.getCRLRefLength()) {
            value = (XMLCRLRef) crl.elementAt(index);
        }

        logger.exiting(getClass().getName(), "getCRLRef", value);
        return value;
    }

    /**
     * Obtain an array of CRLRef element.
     * 
     * @return an array of CRLRef element.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public XMLCRLRef[] getCRLRef() throws XMLSecurityException {
        // The array passed in has exactly the current size, so toArray fills it and returns it.
        // The caller gets a separate array whose changes do not reach the vector, and an empty
        // list yields a zero-length array.
        XMLCRLRef[] value = (XMLCRLRef[]) crl.toArray(new XMLCRLRef[this
                .getCRLRefLength()]);
        logger.exiting(getClass().getName(), "getCRLRef", value);
        return value;
    }

    /**
     * Remove a CRLRef element from CRLRefs element.
     * 
     * @param crlRef CRLRef element to be removed.
     * @return the removed element.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public XMLCRLRef removeCRLRef(XMLCRLRef crlRef) throws XMLSecurityException {

        logger.entering(getClass().getName(), "removeCRLRef", new Object[] { crlRef });

        if (crlRef != null) {
            try {
                // The vector entry is removed first, by equality, and its boolean result is
                // ignored, so an unknown wrapper leaves the vector as it was. removeChild then
                // throws DOMException when the wrapper's element is not a child of element, and
                // that is reported as code 200.
                crl.remove(crlRef);
                element.removeChild(crlRef.getElement());
            } catch (DOMException dome) {
                throw new XAdESException(200, "target node cannot be founded");
            }

            logger.exiting(getClass().getName(), "removeCRLRef", crlRef);

            // Returns the argument itself, not a copy.
            return crlRef;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }

    /**
     * Verify whether the input Element is a valid CRLRef element.
     * 
     * @param namespace the namespace URI.
     * @param localName the local name.
     * @return true: valid, false: invalid.
     */
    @Override
    protected boolean isChild(String namespace, String localName) {

        boolean ret = false;

        // Accepts whatever the base class accepts, plus CRLRef in the XAdES namespace. addCRLRef's
        // scan applies the same two checks inline.
        if (super.isChild(namespace, localName)) {
            ret = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                && localName.equals("CRLRef")) {
            ret = true;
        }

        return ret;
    }
}
