/*
 * UnsignedDataObjectProperty element of XAdES. Its content is of any type, so it is only wrapped
 * and its child elements are taken as they are.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESElementType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLUnsignedDataObjectProperty extends XAdESElementType {
    public static final String tagname = "UnsignedDataObjectProperty";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    public XMLUnsignedDataObjectProperty (Document doc, Hashtable nsTable) throws XMLSecurityException {
        super (doc, nsTable);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLUnsignedDataObjectProperty (Element elem) throws XMLSecurityException {
        super (elem);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    protected boolean isChild(String namespace, String name) {
        return true;
    }

    public String getBaseLocalName() {
        return tagname;
    }

    public String getBaseNamespace() {
        return defaultNamespaceURI;
    }
}
