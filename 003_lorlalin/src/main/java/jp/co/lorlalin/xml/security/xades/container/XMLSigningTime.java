/*
 * Binds the name SigningTime and the XAdES 1.3.2 namespace to XAdESDateTimeType. The building
 * constructors take a java.util.Calendar and forward it with either a Document and namespace table
 * or an ancestor element. The Element constructor wraps an existing time element instead.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Calendar;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESDateTimeType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSigningTime extends XAdESDateTimeType {
    public static final String tagname = "SigningTime";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    public XMLSigningTime (Document doc, Hashtable nsTable, Calendar time)
        throws XMLSecurityException {
        // The Calendar is forwarded as given. Nothing here checks it for null or converts its time
        // zone, so any formatting of the value is left to XAdESDateTimeType.
        super (doc, nsTable, time);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSigningTime (XMLElementType ancestor, Calendar time)
        throws XMLSecurityException {
        super (ancestor, time);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSigningTime (Element elem) throws XMLSecurityException {
        super (elem);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public String getBaseLocalName() {
        // Returns a static constant, so the value is already valid if the base reads it during
        // construction.
        return tagname;
    }

    public String getBaseNamespace() {
        return defaultNamespaceURI;
    }
}
