/*
 * Models the RefsOnlyTimeStamp element on XAdESTimeStampType, adding a fixed local name and
 * namespace. The creation constructors accept only arrays of XMLEncapsulatedTimeStamp, with either
 * a document and namespace context table or an ancestor element. Unlike XMLSigAndRefsTimeStamp,
 * this class has no overload for XMLXMLTimeStamp arrays. The parsing constructor wraps an existing
 * DOM element, and every constructor logs an exit trace after the superclass returns.
 */
package jp.co.lorlalin.xml.security.xades.container;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLEncapsulatedTimeStamp;
import jp.co.lorlalin.xml.security.xades.schema.XAdESTimeStampType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLRefsOnlyTimeStamp extends XAdESTimeStampType {
    public static final String tagname = "RefsOnlyTimeStamp";
    /** default namespace uri*/
    public static final java.lang.String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
    *  Constructor to create this element by the summand element 
    *
    *  @param doc    document
    *  @param nscxt  namespace contexts
    *  @param tss    array of EncapsulatedTimeStamp
    */
    public XMLRefsOnlyTimeStamp(Document doc,java.util.Hashtable nscxt,XMLEncapsulatedTimeStamp[] tss)throws XMLSecurityException{
        // tss is passed on as given; this class does not check whether it is null, empty or
        // contains null entries.
        super(doc,nscxt,tss);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  Constructor to create this element by the summand element 
    *
    *  @param ancestor  Base Element of the created element
    *  @param tss array of EncapsulatedTimeStamp
    */
    public XMLRefsOnlyTimeStamp(XMLElementType ancestor,XMLEncapsulatedTimeStamp[] tss)throws XMLSecurityException{
        // This is the same as the document-based constructor, except that the superclass receives
        // the ancestor element in place of a document and namespace table.
        super(ancestor,tss);
        logger.exiting(getClass().getName(),getBaseLocalName());
    };

    /**
    *  Constructor to parse this element from DOM.
    *
    *  @param elem         DOM Element to be parsed.
    */
    public XMLRefsOnlyTimeStamp(Element elem) throws XMLSecurityException{
        // When parsing, the contained time stamps come from whatever the superclass reads out of
        // elem.
        super(elem);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  This method get the namespace of this element
    */
    public String getBaseNamespace(){
        return XMLRefsOnlyTimeStamp.defaultNamespaceURI;
    }

    /**
    *  This method get the local name of this element
    */
    public String getBaseLocalName(){
        return XMLRefsOnlyTimeStamp.tagname;
    }
}
