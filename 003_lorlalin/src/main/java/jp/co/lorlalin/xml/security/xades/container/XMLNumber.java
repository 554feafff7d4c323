/*
 * Binds the XAdES element "Number" to XAdESIntegerType, so its text is a BigInteger value. This is
 * the same arrangement as XMLInt, with only the tag name differing. One constructor creates a new
 * element in a Document with a namespace table and another creates it under an ancestor. A third
 * wraps a parsed Element. The superclass carries out each path and the subclass then logs an exit.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESIntegerType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLNumber class of XAdES.
 *
 */
public class XMLNumber extends XAdESIntegerType {

    /** Tag name of this Element. */
    public static final String tagname = "Number";

    /** The default namespace URI of the Element. */
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Constructor to be used when creating new Element.
     * @param doc             the Document representing the XML document.
     * @param namespaces      the Hashtable including the namespaces.
     * @param val             the value of this Element.
     * @throws XMLSecurityException
     */
    public XMLNumber(Document           doc,
                       Hashtable          namespaces,
                       BigInteger         val)
        throws XMLSecurityException
    {
        // BigInteger has no size limit, so any magnitude reaches the superclass; any range rule is
        // applied there or not at all.
        super(doc, namespaces, val);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when creating new Element.
     * @param ancestor       the ancestor XMLElementType.
     * @param val            the value of this Element.
     * @throws XMLSecurityException
     */
    public XMLNumber(XMLElementType ancestor, BigInteger val)
        throws XMLSecurityException
    {
        // The ancestor stands in for the explicit Document and namespace table.
        super(ancestor, val);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when parsing an XML document.
     * @param elem       the Element from which we construct this object.
     * @throws XMLSecurityException
     *            if the internal format of <code>elem</code> is incorrect.
     */
    public XMLNumber(Element elem)
        throws XMLSecurityException
    {
        // Errors from parsing the integer text arrive here as XMLSecurityException and skip the
        // log line.
        super(elem);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Returns the base local name of our element.
     * @return the base local name.
     */
    public String getBaseLocalName()
    {
        // Differs from XMLInt only in this constant, which is why the same superclass yields a
        // "Number" element rather than an "int" element.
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
