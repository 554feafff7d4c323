/*
 * Maintains a CertIDList element and a Vector of XMLCert wrappers for its Cert children, and every
 * mutator changes the inherited DOM element and the vector together. Constructors either take
 * prepared XMLCert wrappers or build one per Certificate, and the Element constructor wraps the
 * existing Cert children and rejects a list that has none. The count and both getters read only
 * the vector, setCert finds its target in the DOM and then replaces the vector entry at the same
 * index, and addCert picks a DOM position using the same name test that isChild applies. The
 * index-based methods agree only while the i-th vector entry stays aligned with the i-th Cert
 * child.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLCert;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class describes the content to be enclosed in CertIDList element.<br>
 * XAdES specification requires to include Cert elements. <br>
 * 
 */
public abstract class CertIDListType extends XAdESElementType {

    /**
     * Cert wrappers in the order they were added or read. It is package-private and is the only
     * source for getCertLength, getCert and removeCert.
     */
    Vector cert = new Vector();

    /**
     * This is a constructor for DOM classes which are generated from XMLSchema.
     * 
     * @param doc the Document instance to create the element.
     * @param nsTable the hash table between the namespaces and its prefixes.
     * @param certList Cert elements.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public CertIDListType(Document doc, Hashtable nsTable, XMLCert[] certList)
            throws XMLSecurityException {

        super(doc, nsTable);

        // Null is rejected with code 105 before the element gets any children, while an empty
        // array is accepted. Each wrapper is put into the vector and its element appended, so both
        // hold the same order.
        if (certList != null) {
            for (int i = 0; i < certList.length; i++) {
                cert.add(certList[i]);
                element.appendChild(certList[i].getElement());
            }
        } else {
            throw new XAdESException(105, "Cert element cannot be null");
        }
    }

    /**
     * This is a constructor for DOM classes which are generated from XMLSchema.
     * 
     * @param fatherNode the fatherNode of root element.
     * @param certList Cert elements.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public CertIDListType(XMLElementType fatherNode, XMLCert[] certList)
            throws XMLSecurityException {

        super(fatherNode);

        // Fills the element the same way as the Document constructor, with this-qualified access
        // to the inherited element and this class's vector.
        if (certList != null) {
            for (int i = 0; i < certList.length; i++) {
                this.cert.add(certList[i]);
                this.element.appendChild(certList[i].getElement());
            }
        } else {
            throw new XAdESException(105, "Cert element cannot be null");
        }
    }

    /**
     * This is a constructor for encode.
     * 
     * @param doc the Document instance to create the element.
     * @param nsTable the hash table between the namespaces and its prefixes.
     * @param certList Cert elements.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     * @throws CertificateEncodingException if this operation cannot be completed fine.
     * @throws NoSuchAlgorithmException if this operation cannot be completed fine.
     * @throws NoSuchProviderException if this operation cannot be completed fine.
     */
    public CertIDListType(Document doc, Hashtable nsTable, Certificate[] certList)
            throws XMLSecurityException, CertificateEncodingException,
            NoSuchAlgorithmException, NoSuchProviderException {

        super(doc, nsTable);

        if (certList != null) {
            for (int i = 0; i < certList.length; i++) {
                // Certificates are passed to XMLCert as they are, with no cast. The wrapper is
                // created in doc using the namespace table from getNamespaces, and its
                // CertificateEncodingException, NoSuchAlgorithmException and
                // NoSuchProviderException propagate.
                XMLCert x509 = new XMLCert(doc, getNamespaces(),
                        certList[i]);
                cert.add(x509);
                element.appendChild(x509.getElement());
            }
        } else {
            throw new XAdESException(105, "X509Certificate cannot be null");
        }
    }

    /**
     * This is a constructor for encode.
     * 
     * @param fatherNode the fatherNode of root element.
     * @param certList Cert elements.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     * @throws CertificateEncodingException if this operation cannot be completed fine.
     * @throws NoSuchAlgorithmException if this operation cannot be completed fine.
     * @throws NoSuchProviderException if this operation cannot be completed fine.
     */
    public CertIDListType(XMLElementType fatherNode, Certificate[] certList)
            throws XMLSecurityException, CertificateEncodingException,
            NoSuchAlgorithmException, NoSuchProviderException {

        super(fatherNode);

        if (certList != null) {
            for (int i = 0; i < certList.length; i++) {
                // Here doc is the inherited field, because this constructor receives no Document;
                // the new Cert is created in that document.
                XMLCert x509 = new XMLCert(doc, getNamespaces(),
                        certList[i]);
                cert.add(x509);
                element.appendChild(x509.getElement());
            }
        } else {
            throw new XAdESException(105, "X509Certificate cannot be null");
        }
    }

    /**
     * This is a constructor for decode.
     * 
     * @param elem the XML data. The element of root node must be CertIDList.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public CertIDListType(Element elem) throws XMLSecurityException {

        super(elem);

        Element el;

        // Requests the i-th Cert direct child in the XAdES namespace until none remains, which
        // gives the wrappers in document order.
        for (int i = 0; (el = getDirectChildElement(
                "http://uri.etsi.org/01903/v1.3.2#", "Cert", i)) != null; i++) {
            cert.add(new XMLCert(el));
        }

        // Code 104 is raised when no Cert child was found; the test reads the vector size that was
        // just filled.
        if (getCertLength() == 0) {
            throw new XAdESException(104, "invalid child element");
        }
    }

    /**
     * Add a Cert element to CertIDList element.
     * 
     * @param certID Cert element to be added.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public void addCert(XMLCert certID) throws XMLSecurityException {

        logger.entering(getClass().getName(), "addCert",
                new Object[] { certID });

        // node lives outside the loop because the place where it stops decides the insertion
        // point.
        Node node = null;

        if (certID != null) {
            // Skips non-element nodes and breaks at the first element that is neither a base-class
            // child nor a Cert. Example: with Cert, Cert and then an element Baz that neither test
            // accepts, the new Cert goes before Baz as the third child; if every element passes,
            // node is null and the new Cert is appended.
            for (node = element.getFirstChild(); node != null; node = node
                    .getNextSibling()) {

                if (node.getNodeType() == Node.ELEMENT_NODE) {

                    String namespace = node.getNamespaceURI();
                    String localName = node.getLocalName();

                    if (!super.isChild(namespace, localName)
                            && !(namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                                    && localName.equals("Cert"))) {
                        break;
                    }
                }
            }

            if (node != null) {
                element.insertBefore(certID.getElement(), node);
            } else {
                element.appendChild(certID.getElement());
            }

            // The vector grows at its end, regardless of the DOM position chosen.
            this.cert.add(certID);

            logger.exiting(getClass().getName(), "addCert");
        } else {
            // Null gives code 200 and nothing is changed.
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * Change a Cert element in CertIDList element.
     * 
     * @param certID Cert element to be changed.
     * @param index index of Cert element.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public void setCert(XMLCert certID, int index)
            throws XMLSecurityException {

        logger.entering(getClass().getName(), "setCert", new Object[] {
                certID, Integer.valueOf(index) });

        if (certID != null) {

            // Locates the index-th Cert direct child in the DOM; the vector is changed at the same
            // index afterwards.
            Element el = getDirectChildElement(
                    "http://uri.etsi.org/01903/v1.3.2#", "Cert", index);

            if (el != null) {
                // The new element takes the old one's place through its parent. Removing and then
                // adding at index keeps the vector size and replaces just that entry.
                el.getParentNode().replaceChild(certID.getElement(), el);
                cert.remove(index);
                cert.add(index, certID);
                logger.exiting(getClass().getName(), "setCert");
            } else {
                // No Cert at index means code 200 is thrown and nothing changes.
                throw new XAdESException(200, "target element cannot be founded");
            }
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * Obtain the number of Cert element.
     * 
     * @return the number of Cert element.
     */
    public int getCertLength() {
        // Counts the vector, not the DOM; the exit is logged without a matching entry log.
        int value = cert.size();
        logger.exiting(getClass().getName(), "getCertLength", Integer.valueOf(value));
        return value;
    }

    /**
     * Obtain a Cert element from CertIDList element.
     * 
     * @param index index of Cert element to be obtained.
     * @return index-th Cert element.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public XMLCert getCert(int index)
            throws XMLSecurityException {

        logger.entering(getClass().getName(), "getCert", new Object[] { Integer.valueOf(index) });
        XMLCert value = null;

        // An index not below the count returns null rather than throwing; with three certs,
        // getCert(3) is null.
        if (index < this.getCertLength()) {
            value = (XMLCert) cert.elementAt(index);
        }
        logger.exiting(getClass().getName(), "getCert", value);
        return value;
    }

    /**
     * Obtain an array of Cert element.
     * 
     * @return an array of Cert element.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public XMLCert[] getCert()
            throws XMLSecurityException {
        // toArray fills the exactly sized array and returns it, so later edits to the array do not
        // alter the vector. With no entries, the result has length zero.
        XMLCert[] value = (XMLCert[]) cert
                .toArray(new XMLCert[this.getCertLength()]);
        logger.exiting(getClass().getName(), "getCert", value);
        return value;
    }

    /**
     * Remove a Cert element from CertIDList element.
     * 
     * @param certID Cert element to be removed.
     * @return the removed element.
     * @throws XMLSecurityException if this operation cannot be completed fine.
     */
    public XMLCert removeCert(XMLCert certID)
            throws XMLSecurityException {

        logger.entering(getClass().getName(), "removeCert", new Object[] { certID });

        if (certID != null) {
            try {
                // The vector drops the first equal entry, ignoring whether one was found.
                // removeChild then detaches the element, and a DOMException there, such as for an
                // element that is not a child, is reported as code 200.
                cert.remove(certID);
                element.removeChild(certID.getElement());
            } catch (DOMException dome) {
                throw new XAdESException(200, "target node cannot be founded");
            }

            logger.exiting(getClass().getName(), "removeCert", certID);

            // Returns the argument itself, not a copy.
            return certID;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }

    /**
     * Verify whether the input Element is a valid Cert element.
     * 
     * @param namespace the namespace URI.
     * @param localName the local name.
     * @return true: valid, false: invalid.
     */
    @Override
    protected boolean isChild(String namespace, String localName) {

        boolean ret = false;

        // True for any name the base class accepts; otherwise true only for Cert in the XAdES
        // namespace.
        if (super.isChild(namespace, localName)) {
            ret = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#")
                && localName.equals("Cert")) {
            ret = true;
        }

        return ret;
    }
}
