/*
 * Serves as an abstract base for the Qualifier element, adding nothing to XAdESElementType beyond
 * its three constructors. A new element can be made at top level from a document and prefix table,
 * or under an ancestor, and an existing element can be wrapped. Each constructor simply forwards
 * to the base class, so all content handling is left to subclasses or the base.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <pre>
 * &lt;element name="Qualifier"&gt;
 *   &lt;complexType&gt;
 *   ・
 *   ・
 *   &lt;/complexType&gt;
 * &lt;/element&gt;
 * </pre>
 */
public abstract class QualifierType extends XAdESElementType {
    /**
     * Creates a top-level element of this type.<br>
     *
     * @param doc top-level document
     * @param prefixes a table of prefixes and namespaces to be used in this document
     * @throws XMLSecurityException signature error
     */
    public QualifierType(Document doc, Hashtable prefixes) throws XMLSecurityException {
        super(doc, prefixes);
    }

    /**
     * Constructor which create a child object of element of this type.<br>
     *
     * @param ancestor top-level element of document
     * @throws XMLSecurityException signature error
     */
    public QualifierType(XMLElementType ancestor) throws XMLSecurityException {
        // Nothing is checked here; any validation of the ancestor happens in the base constructor.
        super(ancestor);
    }

    /**
     * Constructor which create an existing object.<br>
     *
     * @param elem QualifierType element
     * @throws XMLSecurityException signature error
     */
    public QualifierType(Element elem) throws XMLSecurityException {
        super(elem);
    }
}
