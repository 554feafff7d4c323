/*
 * Supplies the element name SignerRole and the XAdES 1.3.2 namespace to SignerRoleType. None of
 * the constructors takes any role values; each one only forwards a Document and namespace table,
 * an ancestor, or an existing Element to the base and then traces its exit.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.SignerRoleType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSignerRole extends SignerRoleType {
    public static final String tagname = "SignerRole";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    public XMLSignerRole (Document doc, Hashtable nsTable)
        throws XMLSecurityException {
        // No role content is set here, so it has to come through the base type.
        super (doc, nsTable);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignerRole (XMLElementType ancestor)
        throws XMLSecurityException {
        super (ancestor);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignerRole (Element elem) throws XMLSecurityException {
        super (elem);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public String getBaseLocalName() {
        // Returns a static constant, so the value is valid even when called from the superclass
        // constructor.
        return tagname;
    }

    public String getBaseNamespace() {
        return defaultNamespaceURI;
    }
}
