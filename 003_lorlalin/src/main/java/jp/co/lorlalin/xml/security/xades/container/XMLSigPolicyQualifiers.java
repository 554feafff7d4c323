/*
 * Wraps the SigPolicyQualifiers list element in the XAdES 1.3.2 namespace by supplying its name
 * and namespace to SigPolicyQualifiersListType. The two building constructors take an array of
 * XMLSigPolicyQualifier children and pass it straight to the list base. The Element constructor
 * starts from an existing DOM element instead, with no array.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.SigPolicyQualifiersListType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSigPolicyQualifiers extends SigPolicyQualifiersListType {
    public static final String tagname = "SigPolicyQualifiers";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    public XMLSigPolicyQualifiers (Document doc, Hashtable nsTable,
                                XMLSigPolicyQualifier[] array)
        throws XMLSecurityException {
        // The qualifier array is forwarded as given. Nothing here checks it for null, emptiness or
        // duplicates, so those cases are left to the list base.
        super (doc, nsTable, array);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSigPolicyQualifiers (XMLElementType ancestor,
                                XMLSigPolicyQualifier[] array)
        throws XMLSecurityException {
        super (ancestor, array);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSigPolicyQualifiers (Element elem) throws XMLSecurityException {
        super (elem);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public String getBaseLocalName() {
        // This name, paired with the namespace below, is what the base class receives for this
        // element.
        return tagname;
    }

    public String getBaseNamespace() {
        return defaultNamespaceURI;
    }
}
