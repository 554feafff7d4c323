/*
 * Gives SignatureProductionPlace's sibling SignaturePolicyId its element name and XAdES namespace
 * on top of SignaturePolicyIdType. The building constructors need both an XMLSigPolicyId and an
 * XMLSigPolicyHash and forward the pair in that order. The Element form wraps an existing element
 * without them.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.SignaturePolicyIdType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSignaturePolicyId extends SignaturePolicyIdType {
    public static final String tagname = "SignaturePolicyId";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    public XMLSignaturePolicyId (Document doc, Hashtable nsTable, XMLSigPolicyId id, XMLSigPolicyHash hash)
        throws XMLSecurityException {
        // The id and the hash are passed to the base in a fixed order, id first. Neither is
        // checked for null here.
        super (doc, nsTable, id, hash);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignaturePolicyId (XMLElementType ancestor, XMLSigPolicyId id, XMLSigPolicyHash hash)
        throws XMLSecurityException {
        super (ancestor, id, hash);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignaturePolicyId (Element elem) throws XMLSecurityException {
        super (elem);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public String getBaseLocalName() {
        // A static constant, so it is valid even when called from the superclass constructor.
        return tagname;
    }

    public String getBaseNamespace() {
        return defaultNamespaceURI;
    }
}
