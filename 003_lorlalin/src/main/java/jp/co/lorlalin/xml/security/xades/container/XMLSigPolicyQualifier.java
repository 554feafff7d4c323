/*
 * Binds the element name SigPolicyQualifier and the XAdES 1.3.2 namespace to the generic
 * XAdESElementType base through the two overridden getters. Each of the three constructors hands
 * its arguments to the base unchanged and then records an exit trace.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESElementType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSigPolicyQualifier extends XAdESElementType {
    public static final String tagname = "SigPolicyQualifier";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    public XMLSigPolicyQualifier (Document doc, Hashtable nsTable)
        throws XMLSecurityException {
        super (doc, nsTable);
        // The trace uses getClass().getName(), which is the runtime class, so a subclass would log
        // under its own name rather than this one.
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSigPolicyQualifier (XMLElementType ancestor)
        throws XMLSecurityException {
        super (ancestor);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSigPolicyQualifier (Element elem) throws XMLSecurityException {
        super (elem);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public String getBaseLocalName() {
        // Returns a static constant, so the value is already correct even if it is read during
        // superclass construction, before this object's own instance fields are set.
        return tagname;
    }

    public String getBaseNamespace() {
        return defaultNamespaceURI;
    }
}
