/*
 * Names the SignaturePolicyIdentifier element for SignaturePolicyIdentifierType. The constructors
 * choose between two mutually exclusive contents: an explicit XMLSignaturePolicyId or an
 * XMLSignaturePolicyImplied marker. Each content is offered with either a Document and namespace
 * table or an ancestor element. The constructor taking an Element wraps existing markup.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.SignaturePolicyIdentifierType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSignaturePolicyIdentifier extends SignaturePolicyIdentifierType {
    public static final String tagname = "SignaturePolicyIdentifier";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    public XMLSignaturePolicyIdentifier (Document doc, Hashtable nsTable, XMLSignaturePolicyId id)
        throws XMLSecurityException {
        // Overloads are picked at compile time by the static type of the third argument. A bare
        // null literal there is therefore ambiguous between the id and implied forms and will not
        // compile without a cast.
        super (doc, nsTable, id);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignaturePolicyIdentifier (Document doc, Hashtable nsTable, XMLSignaturePolicyImplied implied)
        throws XMLSecurityException {
        // This is the implied-policy branch. It carries no id or hash, only the marker element.
        super (doc, nsTable, implied);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignaturePolicyIdentifier (XMLElementType ancestor, XMLSignaturePolicyId id)
        throws XMLSecurityException {
        super (ancestor, id);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignaturePolicyIdentifier (XMLElementType ancestor, XMLSignaturePolicyImplied implied)
        throws XMLSecurityException {
        // This is the ancestor-based counterpart of the implied form. The ancestor replaces the
        // Document and namespace table pair.
        super (ancestor, implied);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSignaturePolicyIdentifier (Element elem) throws XMLSecurityException {
        super (elem);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public String getBaseLocalName() {
        // This name and the namespace must stay matched with the element this class is meant to
        // read and write.
        return tagname;
    }

    public String getBaseNamespace() {
        return defaultNamespaceURI;
    }
}
