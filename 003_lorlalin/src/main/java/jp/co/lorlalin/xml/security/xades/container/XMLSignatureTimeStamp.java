/*
 * Names the SignatureTimeStamp element for XAdESTimeStampType. The constructors come in two
 * families: one takes XMLEncapsulatedTimeStamp arrays and the other takes XMLXMLTimeStamp arrays.
 * Each family is offered with either a Document and namespace table or an ancestor element. One
 * instance therefore gets stamps of a single kind only, and the Element constructor wraps an
 * existing stamp element.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLEncapsulatedTimeStamp;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLXMLTimeStamp;
import jp.co.lorlalin.xml.security.xades.schema.XAdESTimeStampType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSignatureTimeStamp extends XAdESTimeStampType {
    public static final String tagname = "SignatureTimeStamp";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    public XMLSignatureTimeStamp (Document doc, Hashtable nsTable, XMLEncapsulatedTimeStamp[] array)
        throws XMLSecurityException {
        // Encapsulated-stamp form. The array goes to the base unchanged, with no null or empty
        // check here.
        super (doc, nsTable, array);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignatureTimeStamp (Document doc, Hashtable nsTable, XMLXMLTimeStamp[] array)
        throws XMLSecurityException {
        // XML-stamp form. Because the two array types are unrelated, a null literal as the third
        // argument is ambiguous, and the caller must cast it to pick one of the two overloads.
        super (doc, nsTable, array);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignatureTimeStamp (XMLElementType ancestor, XMLEncapsulatedTimeStamp[] array)
        throws XMLSecurityException {
        super (ancestor, array);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignatureTimeStamp (XMLElementType ancestor, XMLXMLTimeStamp[] array)
        throws XMLSecurityException {
        // This is the ancestor-based version of the XML-stamp form. It mixes with the encapsulated
        // form only through separate instances.
        super (ancestor, array);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignatureTimeStamp (Element elem) throws XMLSecurityException {
        super (elem);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public String getBaseLocalName() {
        // Returns a static constant, so the value is already set if the base reads it during
        // construction.
        return tagname;
    }

    public String getBaseNamespace() {
        return defaultNamespaceURI;
    }
}
