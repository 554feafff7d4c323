/*
 * Models an XML Signature RetrievalMethod element whose URI attribute is required and whose
 * optional Transforms child is mirrored in the transforms field. The building constructors set URI
 * first and then append any given Transforms. A null URI, or a null Transforms in the three- and
 * four-argument forms, is rejected with SigException 105. The Element constructor only picks up an
 * existing Transforms child, and isChild adds Transforms to the children the parent accepts.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;
import jp.co.lorlalin.xml.security.sig.transform.XMLTransforms;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * RetrievalMethodTypeスキーマクラス。
 */
public abstract class RetrievalMethodType extends SigElementType {

        /**
         * Stays null when built without Transforms or when the wrapped element has no Transforms
         * child.
         */
        XMLTransforms transforms = null;

    public RetrievalMethodType(Document doc, Hashtable namespaces, String uri) throws XMLSecurityException {
        super(doc, namespaces);
        if (uri != null) {
            element.setAttribute("URI", uri);
        } else {
            throw new SigException(105, "uri cannot be null");
        }
    }

    public RetrievalMethodType(XMLElementType ancestor, String uri) throws XMLSecurityException {
        super(ancestor);
        if (uri != null) {
            element.setAttribute("URI", uri);
        } else {
            throw new SigException(105, "uri cannot be null");
        }
    }

    /**
     * URI is written before transforms is checked, so a null transforms throws after the attribute
     * is already on element.
     */
    public RetrievalMethodType(Document doc, Hashtable namespaces, String uri, XMLTransforms transforms) throws XMLSecurityException {
        super(doc, namespaces);
        if (uri != null) {
            element.setAttribute("URI", uri);
            if (transforms != null) {
                this.transforms = transforms;
                element.appendChild(transforms.getElement());
            } else {
                throw new SigException(105, "Transforms element cannot be null");
            }
        } else {
            throw new SigException(105, "uri cannot be null");
        }
    }

    public RetrievalMethodType(XMLElementType ancestor, String uri, XMLTransforms transforms) throws XMLSecurityException {
        super(ancestor);
        if (uri != null) {
            element.setAttribute("URI", uri);
            if (transforms != null) {
                this.transforms = transforms;
                element.appendChild(transforms.getElement());
            } else {
                throw new SigException(105, "Transforms element cannot be null");
            }
        } else {
            throw new SigException(105, "uri cannot be null");
        }
    }

    public RetrievalMethodType(Element elem) throws XMLSecurityException {
        super(elem);

        /* 子element取得 */
        Element child = null;

        // A missing Transforms child is not an error, unlike a missing DigestMethod in a
        // Reference.
        if ((child = getDirectChildElement("http://www.w3.org/2000/09/xmldsig#", "Transforms", 0)) != null) {
            transforms = new XMLTransforms(child);
        }
    }

    /*
     * 指定の名前空間、名前を持つ自身の子要素として許容されるか否かを判断します。
     */
    protected boolean isChild(String namespace, String localName) {
        // Accepts the parent's children plus Transforms in the XML Signature namespace.
        boolean retval = false;
        if (super.isChild(namespace, localName)) {
            retval = true;
        } else if (namespace.equals("http://www.w3.org/2000/09/xmldsig#") &&
                localName.equals("Transforms")) {
            retval = true;
        }
        return retval;
    }
}
