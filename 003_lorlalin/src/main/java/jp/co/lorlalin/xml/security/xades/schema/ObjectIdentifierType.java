/*
 * Models an element that must hold an Identifier and may hold a Description and a
 * DocumentationReferences, all in the 1.3.2 XAdES namespace, with a wrapper for each cached in a
 * field. The building constructors need a non-null Identifier and append it as their first own
 * child. The parsing constructor reads the first matching child of each name and fails without an
 * Identifier. The setters for the optional children replace an existing child in place or insert a
 * new one so that the order Identifier, Description, DocumentationReferences is kept after any
 * children the parent recognises. isChild reports all three names as known.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLDescription;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLDocumentationReferences;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLIdentifier;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class ObjectIdentifierType extends XAdESElementType {

    /**
     * Non-null once any constructor returns. setIdentifier can only replace it, and no method
     * removes it.
     */
    XMLIdentifier                   identifier;
    XMLDescription                  description;
    XMLDocumentationReferences      documentationReferences;

    public ObjectIdentifierType(Document doc, Hashtable ns, XMLIdentifier _identifier) throws XMLSecurityException {
        super(doc, ns);

        // Only the Identifier is set by this constructor. The optional children stay null until
        // their setters are called.
        identifier = null;
        description = null;
        documentationReferences = null;

        if (_identifier != null) {
            identifier = _identifier;
            element.appendChild(_identifier.getElement());
        } else {
            // A null Identifier throws code 105, because the element cannot exist without one.
            throw new XAdESException(105, "Identifier element cannot be null");
        }
    }
    public ObjectIdentifierType(XMLElementType ancestor,  XMLIdentifier _identifier) throws XMLSecurityException {
        super(ancestor);
        identifier = null;
        description = null;
        documentationReferences = null;

        if (_identifier != null) {
            identifier = _identifier;
            element.appendChild(_identifier.getElement());
        } else {
            throw new XAdESException(105, "Identifier element cannot be null");
        }
    }
    public ObjectIdentifierType(Element elem) throws XMLSecurityException {
        super(elem);
        // This local variable hides the inherited element field. Inside this constructor, element
        // means the child just found, not the element being parsed.
        Element element;

        // Only index 0 is read for each name. Any further duplicates stay in the DOM with no
        // wrapper.
        if ((element = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "Identifier", 0))!=null) {
            identifier = new XMLIdentifier(element);
        } else {
            throw new XAdESException(104, "invalid child element");
        }
        // A missing Description or DocumentationReferences is not an error, and the field keeps
        // its default null.
        if ((element = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "Description", 0))!=null) {
            description = new XMLDescription(element);
        }
        if ((element = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "DocumentationReferences", 0))!=null) {
            documentationReferences = new XMLDocumentationReferences(element);
        }
    }

    public void setIdentifier(XMLIdentifier _identifier) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setIdentifier", new Object[]{_identifier});
        if (_identifier != null) {
            Element identifierElement;
            // Replacement needs an existing Identifier child. If none is found, code 200 is thrown
            // and the field is left unchanged.
            if ((identifierElement = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "Identifier", 0))!= null) {
                identifierElement.getParentNode().replaceChild(_identifier.getElement(), identifierElement);
                identifier = _identifier;
                logger.exiting(getClass().getName(), "setIdentifier");
            } else {
                throw new XAdESException(200, "target element cannot be founded");
            }
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }
    public XMLIdentifier getIdentifier() {
        XMLIdentifier retval = identifier;
        logger.exiting(getClass().getName(), "getIdentifier", retval);
        return retval;
    }
    public void setDescription(XMLDescription _description) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setDescription", new Object[]{_description});
        if (_description != null) {
            Node here;
            // An existing Description is swapped in place by the else branch. Otherwise a position
            // for a new one is searched.
            if ((here = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "Description", 0))==null) {
                // Stops at the first element that is neither parent-recognised nor an Identifier,
                // so the new Description goes after the Identifier and before
                // DocumentationReferences or any other element. For example, [Identifier,
                // DocumentationReferences] becomes [Identifier, Description,
                // DocumentationReferences].
                for(here = element.getFirstChild();here!=null;here=here.getNextSibling()) {
                    if (here.getNodeType() == Node.ELEMENT_NODE) {
                        String namespace = ((Element)here).getNamespaceURI();
                        String localname = ((Element)here).getLocalName();
                        if (!super.isChild(namespace,localname) &&
                            !(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && localname.equals("Identifier"))) {
                            break;
                        }
                    }
                }
                if (here!= null) {
                    element.insertBefore(_description.getElement(), here);
                } else {
                    element.appendChild(_description.getElement());
                }
                description = _description;
           } else {
                here.getParentNode().replaceChild(_description.getElement(), here);
                description = _description;
           }
           logger.exiting(getClass().getName(), "setDescription");
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }
    /**
     * Returns the cached wrapper, which is null when no Description is present.
     */
    public XMLDescription getDescription() throws XMLSecurityException {
        XMLDescription retval = description;
        logger.exiting(getClass().getName(), "getDescription", retval);
        return retval;
    }
    public XMLDescription removeDescription(XMLDescription _description) throws XMLSecurityException {
        logger.entering(getClass().getName(), "removeDescription", new Object[]{_description});
        if (_description != null) {
            try {
                // The field is cleared before the DOM removal, so it is null afterwards even if
                // the removal throws. A DOMException, for example when the element is not a child
                // here, becomes code 200.
                description = null;
                element.removeChild(_description.getElement());
            } catch(DOMException ex) {
                throw new XAdESException(200, "target node cannot be founded");
            }
            logger.exiting(getClass().getName(), "removeDescription", _description);
            return _description;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }
    public void setDocumentationReferences(XMLDocumentationReferences _doc) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setDocumentationReferences", new Object[]{_doc});
        if (_doc != null) {
            Node here;
            // An existing DocumentationReferences is replaced in place. Otherwise the loop below
            // chooses where to insert the new one.
            if ((here = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "DocumentationReferences", 0))==null) {
                for(here = element.getFirstChild();here!=null;here=here.getNextSibling()) {
                    if (here.getNodeType() == Node.ELEMENT_NODE) {
                        String namespace = ((Element)here).getNamespaceURI();
                        String localname = ((Element)here).getLocalName();
                        // Also passes over Description, so the new element follows both Identifier
                        // and Description. In [Identifier, Description] no child stops the loop,
                        // so the new element is appended at the end.
                        if (!super.isChild(namespace,localname) &&
                            !(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && localname.equals("Identifier")) &&
                            !(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && localname.equals("Description"))) {
                            break;
                        }
                    }
                }
                if (here!= null) {
                    element.insertBefore(_doc.getElement(), here);
                } else {
                    element.appendChild(_doc.getElement());
                }
                documentationReferences = _doc;
           } else {
                here.getParentNode().replaceChild(_doc.getElement(), here);
                documentationReferences = _doc;
           }
           logger.exiting(getClass().getName(), "setDocumentationReferences");
        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }
    /**
     * Returns the cached wrapper, which is null when the optional child is absent.
     */
    public XMLDocumentationReferences getDocumentationReferences() throws XMLSecurityException {
        XMLDocumentationReferences retval = documentationReferences;
        logger.exiting(getClass().getName(), "getDocumentationReferences", retval);
        return retval;
    }
    public XMLDocumentationReferences removeDocumentationReferences(XMLDocumentationReferences _doc) throws XMLSecurityException {
        logger.entering(getClass().getName(), "removeDocumentationReferences", new Object[]{_doc});
        if (_doc != null) {
            try {
                // As in removeDescription, the field is cleared first, and a failed DOM removal
                // becomes code 200.
                documentationReferences = null;
                element.removeChild(_doc.getElement());
            } catch(DOMException ex) {
                throw new XAdESException(200, "target node cannot be founded");
            }
            logger.exiting(getClass().getName(), "removeDocumentationReferences", _doc);
            return _doc;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }
    /**
     * Recognises Identifier, Description and DocumentationReferences in the 1.3.2 namespace on top
     * of the parent's set.
     */
    protected boolean isChild(String namespace, String localname) {
        boolean retval = false;
        if (super.isChild(namespace,localname)) {
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && localname.equals("Identifier")){
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && localname.equals("Description")){
            retval = true;
        } else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && localname.equals("DocumentationReferences")){
            retval = true;
        }
        return retval;
    }
}
