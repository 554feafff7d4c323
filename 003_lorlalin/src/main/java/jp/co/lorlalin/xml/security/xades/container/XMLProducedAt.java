/*
 * Represents the ProducedAt element as a date-time value built on XAdESDateTimeType, adding only a
 * fixed local name and namespace. The creation constructors take a Calendar with either a document
 * and namespace context table or an ancestor element; the parsing constructor wraps an existing
 * DOM element. How the Calendar becomes element text is decided entirely by the superclass.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Calendar;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESDateTimeType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLProducedAt extends XAdESDateTimeType {
    public static final String tagname = "ProducedAt";
    /** default namespace uri*/
    public static final java.lang.String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
    *  constructor for creation
    *
    *  @param doc    document
    *  @param nscxt  namespace contexts
    *  @param cal    ProducedAt
    */
    public XMLProducedAt(Document doc,java.util.Hashtable nscxt,Calendar cal) throws XMLSecurityException{
        // The Calendar reference is passed straight through, and this class neither reads it nor
        // keeps it.
        super(doc,nscxt,cal);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  constructor for creation
    *
    *  @param ancestor  Base Element of the created element
    *  @param cal  ProducedAt
    */
    public XMLProducedAt(XMLElementType ancestor,Calendar cal) throws XMLSecurityException{
        super(ancestor,cal);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  constructor for parsing
    *
    *  @param elem   Reused DOM Element
    */
    public XMLProducedAt(Element elem) throws XMLSecurityException{
        super(elem);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  This method get the namespace of this element
    */
    public String getBaseNamespace(){
        // This returns a static constant, so it is usable even while the superclass constructor is
        // running.
        return XMLProducedAt.defaultNamespaceURI;
    }

    /**
    *  This method get the local name of this element
    */
    public String getBaseLocalName(){
        return XMLProducedAt.tagname;
    }
}
