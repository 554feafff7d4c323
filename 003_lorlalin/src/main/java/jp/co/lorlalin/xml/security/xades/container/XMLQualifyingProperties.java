/*
 * Models the QualifyingProperties element by fixing a local name and namespace on top of
 * QualifyingPropertiesType. The creation constructors take the target object's URI as a string,
 * paired with either a document and namespace context table or an ancestor element. The parsing
 * constructor reuses an existing DOM element. Each constructor passes its arguments to the
 * superclass unchanged and then logs an exit trace.
 */
package jp.co.lorlalin.xml.security.xades.container;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.QualifyingPropertiesType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLQualifyingProperties extends QualifyingPropertiesType {
    public static final String tagname = "QualifyingProperties";
    /** default namespace uri*/
    public static final java.lang.String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
    *  constructor for creation
    *
    *  @param doc    document
    *  @param nscxt  namespace contexts
    *  @param target URI of Target Object
    */
    public XMLQualifyingProperties(Document doc,java.util.Hashtable nscxt,String target) throws XMLSecurityException{
        // The target string is not validated here, so any check for a null or malformed URI is up
        // to the superclass.
        super(doc,nscxt,target);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  constructor for creation
    *
    *  @param ancestor  Base Element of the created element
    *  @param target   URI of Target Object
    */
    public XMLQualifyingProperties(XMLElementType ancestor,String target) throws XMLSecurityException{
        // The exit trace is logged only after super(ancestor,target) completes without throwing
        // XMLSecurityException.
        super(ancestor,target);
        logger.exiting(getClass().getName(),getBaseLocalName());
    };

    /**
    *  constructor for parsing
    *
    *  @param elem   Reused DOM Element
    */
    public XMLQualifyingProperties(Element elem) throws XMLSecurityException{
        super(elem);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  This method get the namespace of this element
    */
    public String getBaseNamespace(){
        return XMLQualifyingProperties.defaultNamespaceURI;
    }

    /**
    *  This method get the local name of this element
    */
    public String getBaseLocalName(){
        return XMLQualifyingProperties.tagname;
    }
}
