/*
 * Keeps the ClaimedRoles and CertifiedRoles children of one XAdES element in step with two cached
 * wrappers. The Element constructor caches the first matching child of each kind, and the other
 * constructors start with both absent. A setter replaces an existing child of the same name in
 * place, or inserts the new one at its schema position. ClaimedRoles goes right after the
 * superclass's own children, and CertifiedRoles goes after ClaimedRoles. Getters read only the
 * cache, and removers clear a field and detach the given wrapper's element.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLCertifiedRoles;
import jp.co.lorlalin.xml.security.xades.container.XMLClaimedRoles;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents the XML element &lt;xades:SignerRole/&gt; and is used in deriving classes
 */
public abstract class SignerRoleType extends XAdESElementType {
    /**
     * some child elements data
     */
    XMLClaimedRoles claimed = null;
    /**
     * This field and claimed above are null while their child is absent. The setters and the
     * Element constructor set them, and the removers clear them. Getters return them without
     * re-reading the DOM.
     */
    XMLCertifiedRoles certified = null;
    /**
     * Constructor to instantiate a new XML Security <xades:SignerRoleType/> object from scratch.
     * 
     * @param doc
     *            the Document object will be used
     * @param namespaces
     *            a list of namespace/prefix pairs which are sensible in this element
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public SignerRoleType(Document doc, Hashtable namespaces) throws XMLSecurityException {
        // No children are read here, so both getters return null until a setter runs.
        super(doc, namespaces);
    }
    /**
     * Constructor to instantiate a new XML Security <xades:SignerRoleType/> object from scratch.
     * 
     * @param ancestor
     *            an XMLElementType object which is or will be an ancestor of this element
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public SignerRoleType(XMLElementType ancestor) throws XMLSecurityException {
        // Like the Document constructor, this starts with both fields null.
        super(ancestor);
    }
    /**
     * Constructor to instantiate a XML Security <xades:SignerRoleType/> object on the basis of an existing
     * <xades:SignerRoleType/> element.
     * 
     * @param elem
     *            an Element object that must of type <xades:SignerRoleType/>
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public SignerRoleType(Element elem) throws XMLSecurityException {
        // The superclass wraps elem first, so the lookups below search its direct children.
        super(elem);
        /**
         * get child elements data
         */
        Element child;
        // Index 0 caches only the first ClaimedRoles or CertifiedRoles child, and a missing one
        // leaves its field null. The lookups do not depend on order, so children out of schema
        // order are still found.
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ClaimedRoles", 0)) != null) {
            claimed = new XMLClaimedRoles(child);
        }
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CertifiedRoles", 0)) != null) {
            certified = new XMLCertifiedRoles(child);
        }
    }
    /**
     * add a child element <xades:ClaimedRoles/>
     * 
     * @param claimed
     *            the <xades:ClaimedRoles/> element to be added.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public void setClaimedRoles(XMLClaimedRoles claimed) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setClaimedRoles", new Object[] { claimed });
        /**
         * get the specified element
         */
        Node child;
        // An existing ClaimedRoles is replaced where it stands. Otherwise it must go right after
        // the superclass's children, since it is the first role element.
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "ClaimedRoles", 0)) == null) {
            /**
             * put the specified element right place
             */
            for (child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String namespace = child.getNamespaceURI();
                    String name = child.getLocalName();
                    // This uses the superclass's isChild, not the override, which would accept
                    // CertifiedRoles and push the new element past it. Children [CertifiedRoles]
                    // stop here, and ClaimedRoles is inserted ahead of it.
                    if (!super.isChild(namespace, name)) {
                        break;
                    }
                }
            }
            // A null child means there are no children, or all belong before ClaimedRoles, so the
            // element is appended.
            if (child != null) {
                element.insertBefore(claimed.getElement(), child);
            } else {
                element.appendChild(claimed.getElement());
            }
            this.claimed = claimed;
        } else {
            // Replacement keeps the old element's position, and the field is then updated, just as
            // in the insert branch.
            child.getParentNode().replaceChild(claimed.getElement(), child);
            this.claimed = claimed;
        }
        logger.exiting(getClass().getName(), "setClaimedRoles");
    }
    /**
     * get the <xades:ClaimedRoles/> element.
     * 
     * @return the get <xades:ClaimedRoles/> element.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public XMLClaimedRoles getClaimedRoles() throws XMLSecurityException {
        // Returns the cached wrapper, or null when no ClaimedRoles was read or set.
        XMLClaimedRoles retval = this.claimed;
        logger.exiting(getClass().getName(), "getClaimedRoles", retval);
        return retval;
    }
    /**
     * remove the <xades:ClaimedRoles/> element.
     * 
     * @param claimed
     *            the <xades:ClaimedRoles/> element to be removed.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public XMLClaimedRoles removeClaimedRoles(XMLClaimedRoles claimed) throws XMLSecurityException {
        logger.entering(getClass().getName(), "removeClaimedRoles", new Object[] { claimed });
        // A null argument, or a DOMException when the passed element is not a child here, ends in
        // XAdESException code 200.
        if (claimed != null) {
            try {
                this.claimed = null;
                // The passed wrapper's element is removed, not the one in the cached field, so the
                // caller must pass the wrapper actually attached here.
                element.removeChild(claimed.getElement());
            } catch (DOMException e) {
                throw new XAdESException(200, "target node cannot be founded");
            }
            logger.exiting(getClass().getName(), "removeClaimedRoles", claimed);
            return claimed;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }
    /**
     * add a child element <xades:CertifiedRoles/>
     * 
     * @param certified
     *            the <xades:CertifiedRoles/> element to be added.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public void setCertifiedRoles(XMLCertifiedRoles certified) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setCertifiedRoles", new Object[] { certified });
        /**
         * get the specified element
         */
        Node child;
        // CertifiedRoles comes after ClaimedRoles, so the walk skips superclass children and any
        // ClaimedRoles.
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CertifiedRoles", 0)) == null) {
            /**
             * put the specified element right place
             */
            for (child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String namespace = child.getNamespaceURI();
                    String name = child.getLocalName();
                    if (!super.isChild(namespace, name)) {
                        // For children [ClaimedRoles] the loop runs off the end, and
                        // CertifiedRoles is appended after it. An element outside both sets stops
                        // the walk, and CertifiedRoles goes before that element.
                        if (!namespace.equals("http://uri.etsi.org/01903/v1.3.2#") || !name.equals("ClaimedRoles")) {
                            break;
                        }
                    }
                }
            }
            if (child != null) {
                element.insertBefore(certified.getElement(), child);
            } else {
                element.appendChild(certified.getElement());
            }
            this.certified = certified;
        } else {
            // An existing CertifiedRoles is swapped in place, and the cache then holds the new
            // wrapper.
            child.getParentNode().replaceChild(certified.getElement(), child);
            this.certified = certified;
        }
        logger.exiting(getClass().getName(), "setCertifiedRoles");
    }
    /**
     * get the <xades:CertifiedRoles/> element.
     * 
     * @return the get <xades:CertifiedRoles/> element.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public XMLCertifiedRoles getCertifiedRoles() throws XMLSecurityException {
        // Returns the cached wrapper, or null.
        XMLCertifiedRoles retval = this.certified;
        logger.exiting(getClass().getName(), "getCertifiedRoles", retval);
        return retval;
    }
    /**
     * remove the <xades:CertifiedRoles/> element.
     * 
     * @param certified
     *            the <xades:CertifiedRoles/> element to be removed.
     * @exception XMLSecurityException
     *                if any error occurred from inside the library
     */
    public XMLCertifiedRoles removeCertifiedRoles(XMLCertifiedRoles certified) throws XMLSecurityException {
        logger.entering(getClass().getName(), "removeCertifiedRoles", new Object[] { certified });
        if (certified != null) {
            try {
                this.certified = null;
                // This detaches the passed wrapper's element. A DOMException becomes
                // XAdESException code 200.
                element.removeChild(certified.getElement());
            } catch (DOMException e) {
                throw new XAdESException(200, "target node cannot be founded");
            }
            logger.exiting(getClass().getName(), "removeCertifiedRoles", certified);
            return certified;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }
    /**
     * refer to the <code>XMLElementType.isChild</code>
     */
    protected boolean isChild(String namespace, String name) {
        // Accepts the superclass's names plus ClaimedRoles and CertifiedRoles in the XAdES
        // namespace, compared exactly. The setters call the superclass version instead, so they
        // can control which names they step past.
        boolean retval = false;
        if (super.isChild(namespace, name)) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("ClaimedRoles")) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("CertifiedRoles")) {
            retval = true;
        }
        return retval;
    }
}
