/*
 * Keeps the optional signed signature properties of one XAdES element in step with five cached
 * wrapper objects, one per property. The Element constructor fills the cache from the matching
 * direct children. The other two constructors start with every property absent. Each setter either
 * replaces an existing child of the same name where it stands, or inserts the new element at its
 * schema position. It finds that position by walking past the children allowed to precede it: the
 * superclass's own children, then SigningTime, SigningCertificate, SignaturePolicyIdentifier,
 * SignatureProductionPlace and SignerRole, in that order. Getters read only the cache, and
 * removers clear a field and detach the given wrapper's element.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLSignaturePolicyIdentifier;
import jp.co.lorlalin.xml.security.xades.container.XMLSignatureProductionPlace;
import jp.co.lorlalin.xml.security.xades.container.XMLSignerRole;
import jp.co.lorlalin.xml.security.xades.container.XMLSigningCertificate;
import jp.co.lorlalin.xml.security.xades.container.XMLSigningTime;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents the XML element &lt;xades:SignedSignatureProperties/&gt; and is used in deriving classes
 */
public abstract class SignedSignaturePropertiesType extends XAdESElementType {
    /**
     * some child elements data
     */
    XMLSigningTime time = null;
    /**
     * These fields and the time field above are null while their child is absent. The Element
     * constructor and the setters fill them, and the matching remover clears them. The getters
     * return them without re-reading the DOM, so changes made directly to the element's children
     * are not seen through the getters.
     */
    XMLSigningCertificate cert = null;
    XMLSignaturePolicyIdentifier id = null;
    XMLSignatureProductionPlace place = null;
    XMLSignerRole role = null;
    /**
     * Constructor to instantiate a new XML Security <xades:SignedSignaturePropertiesType/> object from scratch.
     * 
     * @param doc
     *            the Document object will be used
     * @param namespaces
     *            a list of namespace/prefix pairs which are sensible in this element
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public SignedSignaturePropertiesType(Document doc, Hashtable namespaces) throws XMLSecurityException {
        // Nothing is read from the document here, so all five fields stay null and every getter
        // returns null until its setter is called.
        super(doc, namespaces);
    }
    /**
     * Constructor to instantiate a new XML Security <xades:SignedSignaturePropertiesType/> object from scratch.
     * 
     * @param ancestor
     *            an XMLElementType object which is or will be an ancestor of this element
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public SignedSignaturePropertiesType(XMLElementType ancestor) throws XMLSecurityException {
        // As with the Document constructor, no children are cached, so all five getters return
        // null at first.
        super(ancestor);
    }
    /**
     * Constructor to instantiate a XML Security <xades:SignedSignaturePropertiesType/> object on the basis of an
     * existing <xades:SignedSignaturePropertiesType/> element.
     * 
     * @param elem
     *            an Element object that must of type <xades:SignedSignaturePropertiesType/>
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public SignedSignaturePropertiesType(Element elem) throws XMLSecurityException {
        // The superclass wraps elem first, so the lookups below search this element's direct
        // children.
        super(elem);
        /**
         * get child elements data
         */
        Element child;
        // Each lookup uses index 0, so only the first child with that name and the XAdES namespace
        // is cached, and any later duplicate is ignored. The lookups do not depend on child order,
        // so a property found out of schema order is still cached. A property that is missing
        // leaves its field null.
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SigningTime", 0)) != null) {
            time = new XMLSigningTime(child);
        }
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SigningCertificate", 0)) != null) {
            cert = new XMLSigningCertificate(child);
        }
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SignaturePolicyIdentifier", 0)) != null) {
            id = new XMLSignaturePolicyIdentifier(child);
        }
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SignatureProductionPlace", 0)) != null) {
            place = new XMLSignatureProductionPlace(child);
        }
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SignerRole", 0)) != null) {
            role = new XMLSignerRole(child);
        }
    }
    /**
     * add a child element <xades:SigningTime/>
     * 
     * @param time
     *            the <xades:SigningTime/> element to be added.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public void setSigningTime(XMLSigningTime time) throws XMLSecurityException {
        // Only the exit is logged, not the entry.
        logger.entering(getClass().getName(), "setSigningTime", new Object[] { time });
        /**
         * get the specified element
         */
        Node child;
        // An existing SigningTime is swapped in place in the else branch, keeping its position.
        // Otherwise the new element must go right after the superclass's own children, because
        // SigningTime is the first property in the sequence.
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SigningTime", 0)) == null) {
            /**
             * put the specified element right place
             */
            for (child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                // Only element nodes are tested. Text and comment nodes between elements are
                // stepped over, so the loop ends either on an element or with child null.
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String namespace = child.getNamespaceURI();
                    String name = child.getLocalName();
                    // This calls the superclass's isChild and not this class's override, which
                    // would also accept every property name and push the new element past all of
                    // them. For example, with children [SigningCertificate, SignerRole] the walk
                    // stops at SigningCertificate, and SigningTime is inserted ahead of it.
                    if (!super.isChild(namespace, name)) {
                        break;
                    }
                }
            }
            // child is non-null only when the loop broke on a later element. Null means there are
            // no children, or every child may come before SigningTime, so the new element goes at
            // the end.
            if (child != null) {
                element.insertBefore(time.getElement(), child);
            } else {
                element.appendChild(time.getElement());
            }
            // The cache is updated in both branches, so getSigningTime returns the new wrapper
            // whichever path was taken.
            this.time = time;
        } else {
            // Replacing through the found node's parent keeps the old element's position, even if
            // it was out of schema order.
            child.getParentNode().replaceChild(time.getElement(), child);
            this.time = time;
        }
        logger.exiting(getClass().getName(), "setSigningTime");
    }
    /**
     * get the <xades:SigningTime/> element.
     * 
     * @return the get <xades:SigningTime/> element.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public XMLSigningTime getSigningTime() throws XMLSecurityException {
        // Returns the cached wrapper, which is null when no SigningTime was read or set.
        XMLSigningTime retval = this.time;
        logger.exiting(getClass().getName(), "getSigningTime", retval);
        return retval;
    }
    /**
     * remove the <xades:SigningTime/> element.
     * 
     * @param time
     *            the <xades:SigningTime/> element to be removed.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public XMLSigningTime removeSigningTime(XMLSigningTime time) throws XMLSecurityException {
        logger.entering(getClass().getName(), "removeSigningTime", new Object[] { time });
        // A null argument and a DOMException from removeChild, as when the element is not a direct
        // child here, both end in XAdESException code 200.
        if (time != null) {
            try {
                this.time = null;
                // This removes the element held by the passed wrapper, not by the cached field, so
                // the caller must pass a wrapper whose element is a child of this element.
                element.removeChild(time.getElement());
            } catch (DOMException e) {
                throw new XAdESException(200, "target node cannot be founded");
            }
            logger.exiting(getClass().getName(), "removeSigningTime", time);
            return time;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }
    /**
     * add a child element <xades:SigningCertificate/>
     * 
     * @param cert
     *            the <xades:SigningCertificate/> element to be added.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public void setSigningCertificate(XMLSigningCertificate cert) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setSigningCertificate", new Object[] { cert });
        /**
         * get the specified element
         */
        Node child;
        // An existing SigningCertificate is replaced in place. Otherwise the walk finds the slot
        // after the superclass children and any SigningTime.
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SigningCertificate", 0)) == null) {
            /**
             * put the specified element right place
             */
            for (child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String namespace = child.getNamespaceURI();
                    String name = child.getLocalName();
                    if (!super.isChild(namespace, name)) {
                        // The loop skips SigningTime as well as superclass children, so the
                        // certificate always lands after it. For example, children [SigningTime,
                        // SignerRole] break at SignerRole, giving [SigningTime,
                        // SigningCertificate, SignerRole].
                        if (!namespace.equals("http://uri.etsi.org/01903/v1.3.2#") || !name.equals("SigningTime")) {
                            break;
                        }
                    }
                }
            }
            // If the walk ran off the end, for instance when only SigningTime is present, the
            // certificate is appended after it.
            if (child != null) {
                element.insertBefore(cert.getElement(), child);
            } else {
                element.appendChild(cert.getElement());
            }
            this.cert = cert;
        } else {
            // The found node is swapped where it stands, and the cache is then pointed at the new
            // wrapper.
            child.getParentNode().replaceChild(cert.getElement(), child);
            this.cert = cert;
        }
        logger.exiting(getClass().getName(), "setSigningCertificate");
    }
    /**
     * get the <xades:SigningCertificate/> element.
     * 
     * @return the get <xades:SigningCertificate/> element.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public XMLSigningCertificate getSigningCertificate() throws XMLSecurityException {
        // Returns the cached certificate wrapper, or null when none was read or set.
        XMLSigningCertificate retval = this.cert;
        logger.exiting(getClass().getName(), "getSigningCertificate", retval);
        return retval;
    }
    /**
     * remove the <xades:SigningCertificate/> element.
     * 
     * @param cert
     *            the <xades:SigningCertificate/> element to be removed.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public XMLSigningCertificate removeSigningCertificate(XMLSigningCertificate cert) throws XMLSecurityException {
        logger.entering(getClass().getName(), "removeSigningCertificate", new Object[] { cert });
        if (cert != null) {
            try {
                this.cert = null;
                // This detaches the passed wrapper's element. If it is not a child here, the
                // DOMException becomes XAdESException code 200.
                element.removeChild(cert.getElement());
            } catch (DOMException e) {
                throw new XAdESException(200, "target node cannot be founded");
            }
            logger.exiting(getClass().getName(), "removeSigningCertificate", cert);
            return cert;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }
    /**
     * add a child element <xades:SignaturePolicyIdentifier/>
     * 
     * @param id
     *            the <xades:SignaturePolicyIdentifier/> element to be added.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public void setSignaturePolicyIdentifier(XMLSignaturePolicyIdentifier id) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setSignaturePolicyIdentifier", new Object[] { id });
        /**
         * get the specified element
         */
        Node child;
        // The policy identifier is the third property, so the walk must pass superclass children,
        // SigningTime and SigningCertificate before it can stop.
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SignaturePolicyIdentifier", 0)) == null) {
            /**
             * put the specified element right place
             */
            for (child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String namespace = child.getNamespaceURI();
                    String name = child.getLocalName();
                    if (!super.isChild(namespace, name)) {
                        if (!namespace.equals("http://uri.etsi.org/01903/v1.3.2#") || !name.equals("SigningTime")) {
                            // The two nested tests skip both earlier properties. For example,
                            // children [SigningCertificate, SignatureProductionPlace] stop at
                            // SignatureProductionPlace, and the identifier goes between the two.
                            if (!namespace.equals("http://uri.etsi.org/01903/v1.3.2#") || !name.equals("SigningCertificate")) {
                                break;
                            }
                        }
                    }
                }
            }
            // An empty element, or one holding only earlier siblings, leaves child null, and the
            // identifier is appended.
            if (child != null) {
                element.insertBefore(id.getElement(), child);
            } else {
                element.appendChild(id.getElement());
            }
            this.id = id;
        } else {
            // An existing identifier keeps its position, and only the node and the cached field
            // change.
            child.getParentNode().replaceChild(id.getElement(), child);
            this.id = id;
        }
        logger.exiting(getClass().getName(), "setSignaturePolicyIdentifier");
    }
    /**
     * get the <xades:SignaturePolicyIdentifier/> element.
     * 
     * @return the get <xades:SignaturePolicyIdentifier/> element.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public XMLSignaturePolicyIdentifier getSignaturePolicyIdentifier() throws XMLSecurityException {
        // Returns the cached identifier wrapper, or null.
        XMLSignaturePolicyIdentifier retval = this.id;
        logger.exiting(getClass().getName(), "getSignaturePolicyIdentifier", retval);
        return retval;
    }
    /**
     * remove the <xades:SignaturePolicyIdentifier/> element.
     * 
     * @param id
     *            the <xades:SignaturePolicyIdentifier/> element to be removed.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public XMLSignaturePolicyIdentifier removeSignaturePolicyIdentifier(XMLSignaturePolicyIdentifier id)
            throws XMLSecurityException {
        logger.entering(getClass().getName(), "removeSignaturePolicyIdentifier", new Object[] { id });
        if (id != null) {
            try {
                this.id = null;
                // The passed wrapper's element is removed. A failure raises XAdESException code
                // 200, the same code used for a null argument.
                element.removeChild(id.getElement());
            } catch (DOMException e) {
                throw new XAdESException(200, "target node cannot be founded");
            }
            logger.exiting(getClass().getName(), "removeSignaturePolicyIdentifier", id);
            return id;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }
    /**
     * add a child element <xades:SignatureProductionPlace/>
     * 
     * @param place
     *            the <xades:SignatureProductionPlace/> element to be added.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public void setSignatureProductionPlace(XMLSignatureProductionPlace place) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setSignatureProductionPlace", new Object[] { place });
        /**
         * get the specified element
         */
        Node child;
        // The production place is fourth, so all three earlier property names plus superclass
        // children are skipped while searching for the slot.
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SignatureProductionPlace", 0)) == null) {
            /**
             * put the specified element right place
             */
            for (child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String namespace = child.getNamespaceURI();
                    String name = child.getLocalName();
                    if (!super.isChild(namespace, name)) {
                        if (!namespace.equals("http://uri.etsi.org/01903/v1.3.2#") || !name.equals("SigningTime")) {
                            if (!namespace.equals("http://uri.etsi.org/01903/v1.3.2#") || !name.equals("SigningCertificate")) {
                                // The walk breaks at the first element outside that set, for
                                // example a SignerRole. Children [SigningTime, SignerRole]
                                // therefore become [SigningTime, SignatureProductionPlace,
                                // SignerRole].
                                if (!namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                                        || !name.equals("SignaturePolicyIdentifier")) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // When no later element exists, the production place is appended at the end.
            if (child != null) {
                element.insertBefore(place.getElement(), child);
            } else {
                element.appendChild(place.getElement());
            }
            this.place = place;
        } else {
            // An existing production place is replaced in place, even if it sits out of order.
            child.getParentNode().replaceChild(place.getElement(), child);
            this.place = place;
        }
        logger.exiting(getClass().getName(), "setSignatureProductionPlace");
    }
    /**
     * get the <xades:SignatureProductionPlace/> element.
     * 
     * @return the get <xades:SignatureProductionPlace/> element.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public XMLSignatureProductionPlace getSignatureProductionPlace() throws XMLSecurityException {
        // Returns the cached production place wrapper, or null.
        XMLSignatureProductionPlace retval = this.place;
        logger.exiting(getClass().getName(), "getSignatureProductionPlace", retval);
        return retval;
    }
    /**
     * remove the <xades:SignatureProductionPlace/> element.
     * 
     * @param place
     *            the <xades:SignatureProductionPlace/> element to be removed.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public XMLSignatureProductionPlace removeSignatureProductionPlace(XMLSignatureProductionPlace place)
            throws XMLSecurityException {
        logger.entering(getClass().getName(), "removeSignatureProductionPlace", new Object[] { place });
        if (place != null) {
            try {
                this.place = null;
                // This detaches the passed wrapper's element. A DOMException becomes
                // XAdESException code 200.
                element.removeChild(place.getElement());
            } catch (DOMException e) {
                throw new XAdESException(200, "target node cannot be founded");
            }
            logger.exiting(getClass().getName(), "removeSignatureProductionPlace", place);
            return place;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }
    /**
     * add a child element <xades:SignerRole/>
     * 
     * @param role
     *            the <xades:SignerRole/> element to be added.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public void setSignerRole(XMLSignerRole role) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setSignerRole", new Object[] { role });
        /**
         * get the specified element
         */
        Node child;
        // SignerRole is the last property, so the walk skips superclass children and all four
        // other property names.
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SignerRole", 0)) == null) {
            /**
             * put the specified element right place
             */
            for (child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String namespace = child.getNamespaceURI();
                    String name = child.getLocalName();
                    if (!super.isChild(namespace, name)) {
                        if (!namespace.equals("http://uri.etsi.org/01903/v1.3.2#") || !name.equals("SigningTime")) {
                            if (!namespace.equals("http://uri.etsi.org/01903/v1.3.2#") || !name.equals("SigningCertificate")) {
                                if (!namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                                        || !name.equals("SignaturePolicyIdentifier")) {
                                    // With every known name skipped, the loop breaks only on an
                                    // element in neither set. For children [SigningTime,
                                    // SignatureProductionPlace] it runs off the end, and the role
                                    // is appended.
                                    if (!namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                                            || !name.equals("SignatureProductionPlace")) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // child is non-null only when an element outside the accepted names follows the
            // properties; the role is inserted ahead of that element.
            if (child != null) {
                element.insertBefore(role.getElement(), child);
            } else {
                element.appendChild(role.getElement());
            }
            this.role = role;
        } else {
            // An existing SignerRole is swapped in place, and the field then holds the new
            // wrapper.
            child.getParentNode().replaceChild(role.getElement(), child);
            this.role = role;
        }
        logger.exiting(getClass().getName(), "setSignerRole");
    }
    /**
     * get the <xades:SignerRole/> element.
     * 
     * @return the get <xades:SignerRole/> element.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public XMLSignerRole getSignerRole() throws XMLSecurityException {
        // Returns the cached role wrapper, or null.
        XMLSignerRole retval = this.role;
        logger.exiting(getClass().getName(), "getSignerRole", retval);
        return retval;
    }
    /**
     * remove the <xades:SignerRole/> element.
     * 
     * @param role
     *            the <xades:SignerRole/> element to be removed.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public XMLSignerRole removeSignerRole(XMLSignerRole role) throws XMLSecurityException {
        logger.entering(getClass().getName(), "removeSignerRole", new Object[] { role });
        if (role != null) {
            try {
                this.role = null;
                // The passed wrapper's element is removed. A failure becomes XAdESException code
                // 200.
                element.removeChild(role.getElement());
            } catch (DOMException e) {
                throw new XAdESException(200, "target node cannot be founded");
            }
            logger.exiting(getClass().getName(), "removeSignerRole", role);
            return role;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }
    /**
     * refer to the <code>XMLElementType.isChild</code>
     */
    protected boolean isChild(String namespace, String name) {
        // Accepts every name the superclass accepts, plus the five property names in the XAdES
        // namespace. Both strings are compared exactly, so the same local name under another
        // namespace URI returns false. The setters above deliberately bypass this override and
        // call the superclass version.
        boolean retval = false;
        if (super.isChild(namespace, name)) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("SigningTime")) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("SigningCertificate")) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("SignaturePolicyIdentifier")) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("SignatureProductionPlace")) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("SignerRole")) {
            retval = true;
        }
        return retval;
    }
}
