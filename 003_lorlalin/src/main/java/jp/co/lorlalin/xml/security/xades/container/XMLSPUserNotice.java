/*
 * Models the SPUserNotice element as an SPUserNoticeType with a fixed local name and namespace.
 * Its creation constructors take no content, only a document with a namespace context table or an
 * ancestor element. The parsing constructor wraps an existing DOM element. Every constructor
 * delegates to the superclass first and logs an exit trace afterward.
 */
package jp.co.lorlalin.xml.security.xades.container;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.SPUserNoticeType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSPUserNotice extends SPUserNoticeType {
    public static final String tagname = "SPUserNotice";
    /** default namespace uri*/
    public static final java.lang.String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
    *  constructor for creation
    *
    *  @param doc    document
    *  @param nscxt  namespace contexts
    */
    public XMLSPUserNotice(Document doc,java.util.Hashtable nscxt)throws XMLSecurityException{
        // No notice content is given at creation, so the element holds only what the superclass
        // sets up.
        super(doc,nscxt);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  constructor for creation
    *
    *  @param ancestor  Base Element of the created element
    */
    public XMLSPUserNotice(XMLElementType ancestor)throws XMLSecurityException{
        super(ancestor);
        logger.exiting(getClass().getName(),getBaseLocalName());
    };

    /**
    *  constructor for parsing
    *
    *  @param elem   Reused DOM Element
    */
    public XMLSPUserNotice(Element elem) throws XMLSecurityException{
        super(elem);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  This method get the namespace of this element
    */
    public String getBaseNamespace(){
        return XMLSPUserNotice.defaultNamespaceURI;
    }

    /**
    *  This method get the local name of this element
    */
    public String getBaseLocalName(){
        // This returns a static constant, so the name is fixed and does not depend on construction
        // state.
        return XMLSPUserNotice.tagname;
    }
}
