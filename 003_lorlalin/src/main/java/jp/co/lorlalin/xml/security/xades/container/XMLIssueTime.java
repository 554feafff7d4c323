/*
 * Maps the XAdES element "IssueTime" in the XAdES namespace onto XAdESDateTimeType, which carries
 * a Calendar value. New elements are built either from a Document plus namespace table or from an
 * ancestor element. Parsed elements are wrapped through the Element constructor. In every case the
 * superclass does the work and the subclass then logs an exit keyed by its tag name.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Calendar;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESDateTimeType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLIssueTime class of XAdES.
 *
 */
public class XMLIssueTime extends XAdESDateTimeType {

    /** Tag name of this Element. */
    public static final String tagname = "IssueTime";

    /** The default namespace URI of the Element. */
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Constructor to be used when creating new Element.
     * @param doc             the Document representing the XML document.
     * @param namespaces      the Hashtable including the namespaces.
     * @param val             the value of this Element.
     * @throws XMLSecurityException
     */
    public XMLIssueTime(Document           doc,
                          Hashtable          namespaces,
                          Calendar           val)
        throws XMLSecurityException
    {
        // The Calendar is handed over as given. How it is formatted into text is decided by
        // XAdESDateTimeType, not here.
        super(doc, namespaces, val);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when creating new Element.
     * @param ancestor       the ancestor XMLElementType.
     * @param val            the value of this Element.
     * @throws XMLSecurityException
     */
    public XMLIssueTime(XMLElementType ancestor, Calendar val)
        throws XMLSecurityException
    {
        // The ancestor supplies the context that the Document/namespaces constructor otherwise
        // takes explicitly.
        super(ancestor, val);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when parsing an XML document.
     * @param elem       the Element from which we construct this object.
     * @throws XMLSecurityException
     */
    public XMLIssueTime(Element elem)
        throws XMLSecurityException
    {
        // Any failure while reading the Element surfaces as the declared XMLSecurityException
        // before the logging line runs.
        super(elem);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Returns the base local name of our element.
     * @return the base local name.
     */
    public String getBaseLocalName()
    {
        // Overriding this and getBaseNamespace is what makes the shared date-time type emit
        // "IssueTime" rather than some other element name.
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
