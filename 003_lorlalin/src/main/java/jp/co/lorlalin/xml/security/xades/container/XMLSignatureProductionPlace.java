/*
 * Binds the name SignatureProductionPlace and the XAdES 1.3.2 namespace to
 * SignatureProductionPlaceType. None of the constructors takes any place values; they only pass a
 * Document and namespace table, an ancestor, or an existing Element to the base and then trace the
 * exit.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.SignatureProductionPlaceType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSignatureProductionPlace extends SignatureProductionPlaceType {
    public static final String tagname = "SignatureProductionPlace";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    public XMLSignatureProductionPlace (Document doc, Hashtable nsTable)
        throws XMLSecurityException {
        // No child values are supplied at construction, so any content for this element has to
        // come through the base type.
        super (doc, nsTable);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignatureProductionPlace (XMLElementType ancestor)
        throws XMLSecurityException {
        super (ancestor);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignatureProductionPlace (Element elem) throws XMLSecurityException {
        super (elem);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public String getBaseLocalName() {
        // Returns a static constant, so the value is correct even during superclass construction.
        return tagname;
    }

    public String getBaseNamespace() {
        return defaultNamespaceURI;
    }
}
