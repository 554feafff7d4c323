/*
 * Represents the SPURI element as a URI-valued XAdESAnyURIType with a fixed local name and
 * namespace. The creation constructors take the URI text plus either a document with a namespace
 * context table or an ancestor element; the parsing constructor reuses an existing DOM element.
 * This class neither parses nor checks the URI and forwards it unchanged.
 */
package jp.co.lorlalin.xml.security.xades.container;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESAnyURIType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSPURI extends XAdESAnyURIType {
    public static final String tagname = "SPURI";
    /** default namespace uri*/
    public static final java.lang.String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
    *  constructor for creation
    *
    *  @param doc    document
    *  @param nscxt  namespace contexts
    *  @param val    uri
    */
    public XMLSPURI(Document doc,java.util.Hashtable nscxt,String val) throws XMLSecurityException{
        // val is forwarded as a plain String, so any URI syntax check is left to the superclass.
        super(doc,nscxt,val);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  constructor for creation
    *
    *  @param ancestor  Base Element of the created element
    *  @param val   URI
    */
    public XMLSPURI(XMLElementType ancestor,String val) throws XMLSecurityException{
        super(ancestor,val);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  constructor for parsing
    *
    *  @param elem   Reused DOM Element
    */
    public XMLSPURI(Element elem) throws XMLSecurityException{
        // The exit trace is logged only if the superclass accepts elem without throwing
        // XMLSecurityException.
        super(elem);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  This method get the namespace of this element
    */
    public String getBaseNamespace(){
        return XMLSPURI.defaultNamespaceURI;
    }

    /**
    *  This method get the local name of this element
    */
    public String getBaseLocalName(){
        return XMLSPURI.tagname;
    }
}
