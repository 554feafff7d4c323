/*
 * Represents the OtherValue element on top of XAdESElementType, adding only a fixed local name and
 * namespace. Unlike the other creation constructors in this package, these take no content
 * argument: just a document with a namespace context table, or an ancestor element. The parsing
 * constructor wraps an existing DOM element, and each constructor logs an exit trace after the
 * superclass finishes.
 */
package jp.co.lorlalin.xml.security.xades.container;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESElementType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLOtherValue extends XAdESElementType {
    public static final String tagname = "OtherValue";
    /** default namespace uri*/
    public static final java.lang.String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
    *  constructor for creation
    *
    *  @param doc    document
    *  @param nscxt  namespace contexts
    */
    public XMLOtherValue(Document doc,java.util.Hashtable nscxt)throws XMLSecurityException{
        super(doc,nscxt);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  constructor for creation
    *
    *  @param ancestor  Base Element of the created element
    */
    public XMLOtherValue(XMLElementType ancestor)throws XMLSecurityException{
        super(ancestor);
        // If super(ancestor) throws, this trace is skipped and the exception propagates to the
        // caller.
        logger.exiting(getClass().getName(),getBaseLocalName());
    };

    /**
    *  constructor for parsing
    *
    *  @param elem   Reused DOM Element
    */
    public XMLOtherValue(Element elem) throws XMLSecurityException{
        super(elem);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  This method get the namespace of this element
    */
    public String getBaseNamespace(){
        return XMLOtherValue.defaultNamespaceURI;
    }

    /**
    *  This method get the local name of this element
    */
    public String getBaseLocalName(){
        // This returns a static constant, so the answer never depends on how far construction has
        // progressed.
        return XMLOtherValue.tagname;
    }
}
