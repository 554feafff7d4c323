/*
 * Models the SigPolicyId element as an ObjectIdentifierType with a fixed local name and namespace.
 * The creation constructors take an XMLIdentifier, with either a document and namespace context
 * table or an ancestor element; the parsing constructor wraps an existing DOM element. The
 * identifier is forwarded unchanged, and each constructor logs an exit trace once the superclass
 * returns.
 */
package jp.co.lorlalin.xml.security.xades.container;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLIdentifier;
import jp.co.lorlalin.xml.security.xades.schema.ObjectIdentifierType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSigPolicyId extends ObjectIdentifierType {
    public static final String tagname = "SigPolicyId";
    /** default namespace uri*/
    public static final java.lang.String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
    *  constructor for creation
    *
    *  @param doc    document
    *  @param nscxt  namespace contexts
    *  @param id    XMLIdentifier object
    */
    public XMLSigPolicyId(Document doc,java.util.Hashtable nscxt,XMLIdentifier id) throws XMLSecurityException{
        // id is passed as given; this class does not read it or check it for null.
        super(doc,nscxt,id);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  constructor for creation
    *
    *  @param ancestor  Base Element of the created element
    *  @param id    XMLIdentifier object
    */
    public XMLSigPolicyId(XMLElementType ancestor,XMLIdentifier id) throws XMLSecurityException{
        super(ancestor,id);
        logger.exiting(getClass().getName(),getBaseLocalName());
    };

    /**
    *  constructor for parsing
    *
    *  @param elem   Reused DOM Element
    */
    public XMLSigPolicyId(Element elem) throws XMLSecurityException{
        // When parsing, the identifier comes from whatever the superclass reads out of elem.
        super(elem);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  This method get the namespace of this element
    */
    public String getBaseNamespace(){
        // This returns a static constant, so it does not depend on construction state.
        return XMLSigPolicyId.defaultNamespaceURI;
    }

    /**
    *  This method get the local name of this element
    */
    public String getBaseLocalName(){
        return XMLSigPolicyId.tagname;
    }
}
