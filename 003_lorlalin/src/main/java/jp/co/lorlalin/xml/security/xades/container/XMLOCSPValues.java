/*
 * Builds the XAdES element "OCSPValues" from an array of XMLEncapsulatedOCSPValue objects through
 * OCSPValuesType. This element holds the encapsulated response values, while XMLOCSPRefs holds
 * only references to them. The array may be given with a Document and namespace table or with an
 * ancestor element. The Element constructor wraps a parsed instance instead. The superclass does
 * the work on every path, and the subclass then logs an exit.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.OCSPValuesType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLOCSPValues class of XAdES.
 *
 */
public class XMLOCSPValues extends OCSPValuesType {

    /** Tag name of this Element. */
    public static final String tagname = "OCSPValues";

    /** The default namespace URI of the Element. */
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Constructor to be used when creating new Element.
     * @param doc             the Document representing the XML document.
     * @param namespaces      the Hashtable including the namespaces.
     * @param eovs            the array of XMLEncapsulatedOCSPValue
     *                        to which we construct this object.
     * @throws XMLSecurityException
     */
    public XMLOCSPValues(Document           doc,
                           Hashtable          namespaces,
                           XMLEncapsulatedOCSPValue[] eovs)
        throws XMLSecurityException
    {
        // eovs is forwarded unchanged; the superclass decides how its entries become child
        // elements and what happens with an empty array.
        super(doc, namespaces, eovs);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when creating new Element.
     * @param ancestor       the ancestor XMLElementType.
     * @param eovs           the array of XMLEncapsulatedOCSPValue
     *                       to which we construct this object.
     * @throws XMLSecurityException
     */
    public XMLOCSPValues(XMLElementType ancestor,
                           XMLEncapsulatedOCSPValue[] eovs)
        throws XMLSecurityException
    {
        // Unlike XMLOCSPRefs, this form passes the ancestor itself to the superclass rather than
        // its document and namespaces.
        super(ancestor, eovs);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when parsing an XML document.
     * @param elem       the Element from which we construct this object.
     * @throws XMLSecurityException
     *            if the internal format of <code>elem</code> is incorrect.
     */
    public XMLOCSPValues(Element elem)
        throws XMLSecurityException
    {
        // The encapsulated values inside a parsed element are read by OCSPValuesType, and a wrong
        // format is reported as XMLSecurityException.
        super(elem);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Returns the base local name of our element.
     * @return the base local name.
     */
    public String getBaseLocalName()
    {
        // This name and the XAdES namespace below are the only details this class adds to
        // OCSPValuesType.
        return tagname;
    }

    /**
     * Returns the base namespace of this XML Element.
     * @return the base namespace.
     */
    public String getBaseNamespace()
    {
        return defaultNamespaceURI;
    }
}
