/*
 * Models the RevocationValues element by fixing a local name and namespace on
 * RevocationValuesType. The creation constructors take no content, just a document with a
 * namespace context table or an ancestor element, so the new element starts with whatever the
 * superclass builds. The parsing constructor wraps an existing DOM element, and each constructor
 * logs an exit trace once the superclass returns.
 */
package jp.co.lorlalin.xml.security.xades.container;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.RevocationValuesType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLRevocationValues extends RevocationValuesType {
    public static final String tagname = "RevocationValues";
    /** default namespace uri*/
    public static final java.lang.String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
    *  constructor for creation 
    *
    *  @param doc    document
    *  @param nscxt  namespace contexts 
    */
    public XMLRevocationValues(Document doc,java.util.Hashtable nscxt)throws XMLSecurityException{
        // There is no argument for revocation data here, so this class fixes none at creation
        // time.
        super(doc,nscxt);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  constructor for creation 
    *
    *  @param ancestor  Base Element of the created element
    */
    public XMLRevocationValues(XMLElementType ancestor)throws XMLSecurityException{
        super(ancestor);
        logger.exiting(getClass().getName(),getBaseLocalName());
    };

    /**
    *  constructor for parsing
    *
    *  @param elem   Reused DOM Element
    */
    public XMLRevocationValues(Element elem) throws XMLSecurityException{
        super(elem);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  This method get the namespace of this element
    */
    public String getBaseNamespace(){
        // This returns a static constant, so it is available even while superclass construction is
        // still in progress.
        return XMLRevocationValues.defaultNamespaceURI;
    }

    /**
    *  This method get the local name of this element
    */
    public String getBaseLocalName(){
        return XMLRevocationValues.tagname;
    }
}
