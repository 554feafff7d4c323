/*
 * Names the string-valued XAdES element "Issuer" by pairing that tag and the XAdES namespace with
 * XAdESStringType. The type can be created fresh from a Document and namespace table, created
 * under an existing ancestor, or wrapped around a parsed Element. All three constructors delegate
 * straight to the superclass and then log their exit. The string value itself is handled entirely
 * by XAdESStringType.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESStringType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLIssuer class of XAdES.
 *
 */
public class XMLIssuer extends XAdESStringType {

    /** Tag name of this Element. */
    public static final String tagname = "Issuer";

    /** The default namespace URI of the Element. */
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Constructor to be used when creating new Element.
     * @param doc             the Document representing the XML document.
     * @param namespaces      the Hashtable including the namespaces.
     * @param val             the value of this Element.
     * @throws XMLSecurityException
     */
    public XMLIssuer(Document           doc,
                     Hashtable          namespaces,
                     String             val)
        throws XMLSecurityException
    {
        // The String value is passed through untouched; any checks on it belong to
        // XAdESStringType.
        super(doc, namespaces, val);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when creating new Element.
     * @param ancestor       the ancestor XMLElementType.
     * @param val            the value of this Element.
     * @throws XMLSecurityException
     */
    public XMLIssuer(XMLElementType ancestor, String val)
        throws XMLSecurityException
    {
        // Uses the ancestor in place of an explicit Document and namespace table.
        super(ancestor, val);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when parsing an XML document.
     * @param elem       the Element from which we construct this object.
     * @throws XMLSecurityException
     *            if the internal format of <code>elem</code> is incorrect.
     */
    public XMLIssuer(Element elem)
        throws XMLSecurityException
    {
        super(elem);
        // Runs only after super(elem) returns normally, so a rejected element produces no exit log
        // entry.
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Returns the base local name of our element.
     * @return the base local name.
     */
    public String getBaseLocalName()
    {
        // The value is a static constant and so is safe to read during superclass construction,
        // unlike an instance field, which would still be null at that point.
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
