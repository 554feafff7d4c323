/*
 * Models an element whose only content is an unqualified URI attribute pointing at qualifying
 * properties. The two building constructors refuse a null uri and then store it through setURI.
 * The parsing constructor wraps an existing element without checking that the attribute is
 * present. setURI and getURI read and write the attribute directly on the element, so no separate
 * field is kept.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <pre>
 * &lt;simpleType name="AnyURI" /&gt;
 *
 * &lt;complexType name="QualifyingPropertiesReference"&gt;
 *   &lt;attribute name="URI" type="xades:AnyURI" /&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
public abstract class QualifyingPropertiesReferenceType extends XAdESElementType {
    /**
     * Constructor which create a top-level element of this type.<br>
     *
     * @param doc top-level document
     * @param prefixes a table of prefixes and namespaces to be used in this document
     * @param uri QualifyingProperties reference
     * @throws XMLSecurityException signature error
     */
    public QualifyingPropertiesReferenceType(Document doc, Hashtable prefixes, String uri)
    throws XMLSecurityException {
        super(doc, prefixes);

        // Checked here because setURI quietly ignores null; without this test a new element could
        // be built with no URI attribute.
        if (uri != null) {
            setURI(uri);
        } else {
            throw new XAdESException(105, "uri cannot be null");
        }
    }

    /**
     * Constructor which create object with top-level is ancestor and child with "xmlns" attribute.<br>
     *
     * @param ancestor top-level element of document
     * @param uri QualifyingProperties reference
     * @throws XMLSecurityException signature error
     */
    public QualifyingPropertiesReferenceType(XMLElementType ancestor, String uri) throws XMLSecurityException {
        super(ancestor);

        if (uri != null) {
            setURI(uri);
        } else {
            throw new XAdESException(105, "uri cannot be null");
        }
    }

    /**
     * Constructor which create an existing object.<br>
     *
     * @param elem QualifyingPropertiesReferenceType element
     * @throws XMLSecurityException signature error
     */
    public QualifyingPropertiesReferenceType(Element elem) throws XMLSecurityException {
        // No URI check is made when parsing, so an element lacking the attribute is still
        // accepted.
        super(elem);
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

        // Adds no names of its own, so the element accepts exactly the children the base class
        // accepts.
        if (super.isChild(namespace, name)) {
            retval = true;
        }

        return retval;
    }

	/**
	 * Sets URI value of QualifyingProperties.<br>
	 *
	 * @param uri URI value of QualifyingProperties
	 */
    public void setURI(String uri) {
        // A null value leaves any existing URI attribute unchanged rather than removing it.
        if (uri != null) {
            // A null namespace makes URI an unprefixed attribute, matching the attribute declared
            // in the schema above.
            element.setAttributeNS(null, "URI", uri);
        }
    }

	/**
	 * Gets URI value of QualifyingProperties.<br>
	 *
	 * @return URI value
	 */
    public String getURI() {
        // Reads the same null-namespace attribute that setURI writes, straight from the element
        // each time.
        String uri = element.getAttributeNS(null, "URI");
        return uri;
    }
}
