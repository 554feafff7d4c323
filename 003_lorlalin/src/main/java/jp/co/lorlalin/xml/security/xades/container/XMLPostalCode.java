/*
 * Represents the PostalCode element as a string-valued XAdESStringType with a fixed local name and
 * namespace. The creation constructors take the postal code text plus either a document with a
 * namespace context table or an ancestor element; the parsing constructor wraps an existing
 * element. This class never inspects the string itself and leaves its handling to the superclass.
 */
package jp.co.lorlalin.xml.security.xades.container;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESStringType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLPostalCode extends XAdESStringType {
    public static final String tagname = "PostalCode";
    /** default namespace uri*/
    public static final java.lang.String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
    *  constructor for creation
    *
    *  @param doc    document
    *  @param nscxt  namespace contexts
    *  @param val    PostalCode
    */
    public XMLPostalCode(Document doc,java.util.Hashtable nscxt,String val) throws XMLSecurityException{
        // The string is passed on untouched: for example, "12345" reaches the superclass as is,
        // with no trimming or format check here.
        super(doc,nscxt,val);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  constructor for creation
    *
    *  @param ancestor Base Element of the created element
    *  @param val  PostalCode
    */
    public XMLPostalCode(XMLElementType ancestor,String val) throws XMLSecurityException{
        super(ancestor,val);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  constructor for parsing
    *
    *  @param elem   Reused DOM Element
    */
    public XMLPostalCode(Element elem) throws XMLSecurityException{
        // When parsing, the value is not read here; whatever the superclass extracts from elem
        // becomes this object's content.
        super(elem);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  This method get the namespace of this element
    */
    public String getBaseNamespace(){
        return XMLPostalCode.defaultNamespaceURI;
    }

    /**
    *  This method get the local name of this element
    */
    public String getBaseLocalName(){
        return XMLPostalCode.tagname;
    }
}
