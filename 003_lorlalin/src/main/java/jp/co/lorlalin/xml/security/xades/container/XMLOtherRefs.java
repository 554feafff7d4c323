/*
 * Models the OtherRefs element as a thin subclass of OtherCertStatusRefsType that only pins down
 * its local name and namespace. Two constructors build a new element from an array of XMLOtherRef
 * children: one takes a document with a namespace context table, the other an existing ancestor
 * element. A third constructor wraps an existing DOM element for parsing. Every constructor hands
 * its arguments unchanged to the superclass and then logs an exit trace.
 */
package jp.co.lorlalin.xml.security.xades.container;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.OtherCertStatusRefsType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLOtherRefs extends OtherCertStatusRefsType {
    public static final String tagname = "OtherRefs";
    /** default namespace uri*/
    public static final java.lang.String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
    *  constructor for creation
    *
    *  @param doc    document
    *  @param nscxt  namespace contexts
    *  @param refs    OtherRef elements array
    */
    public XMLOtherRefs(Document doc,java.util.Hashtable nscxt,XMLOtherRef[] refs) throws XMLSecurityException{
        super(doc,nscxt,refs);
        // This line runs only after the superclass constructor returns, so if that constructor
        // throws XMLSecurityException, no exit trace is logged; getClass() reports the runtime
        // class, so a subclass would log its own name.
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  constructor for creation
    *
    *  @param ancestor  Base Element of the created element
    *  @param refs   Array of OtherRef element
    */
    public XMLOtherRefs(XMLElementType ancestor,XMLOtherRef[] refs) throws XMLSecurityException{
        super(ancestor,refs);
        logger.exiting(getClass().getName(),getBaseLocalName());
    };

    /**
    *  constructor for parsing
    *
    *  @param elem   Reused DOM Element
    */
    public XMLOtherRefs(Element elem) throws XMLSecurityException{
        super(elem);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  This method get the namespace of this element
    */
    public String getBaseNamespace(){
        // The value is a static constant, so it is ready even when this is called while the
        // superclass constructor is still running.
        return XMLOtherRefs.defaultNamespaceURI;
    }

    /**
    *  This method get the local name of this element
    */
    public String getBaseLocalName(){
        return XMLOtherRefs.tagname;
    }
}
