/*
 * Represents the QualifyingPropertiesReference element as a QualifyingPropertiesReferenceType with
 * a fixed local name and namespace. The creation constructors take the target URI string, paired
 * with either a document and namespace context table or an ancestor element. The parsing
 * constructor wraps an existing DOM element. Unlike its sibling classes, this one keeps its tag
 * name constant private, so outside code can get the name only through getBaseLocalName.
 */
package jp.co.lorlalin.xml.security.xades.container;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.QualifyingPropertiesReferenceType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLQualifyingPropertiesReference extends QualifyingPropertiesReferenceType {
    /**
     * Because this constant is private, references such as
     * XMLQualifyingPropertiesReference.tagname from other classes will not compile, whereas the
     * same reference works for the sibling classes.
     */
    private static final String tagname = "QualifyingPropertiesReference";
    /** default namespace uri*/
    public static final java.lang.String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
    *  constructor for creation
    *
    *  @param doc    document
    *  @param nscxt  namespace contexts
    *  @param targetURI URI of Target Object
    */
    public XMLQualifyingPropertiesReference(Document doc,java.util.Hashtable nscxt,String targetURI) throws XMLSecurityException{
        // targetURI is passed unchanged; this class adds only the exit trace after the superclass
        // returns.
        super(doc,nscxt,targetURI);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  constructor for creation
    *
    *  @param ancestor  Base Element of the created element
    *  @param targetURI   URI of Target Object
    */
    public XMLQualifyingPropertiesReference(XMLElementType ancestor,String targetURI) throws XMLSecurityException{
        super(ancestor,targetURI);
        logger.exiting(getClass().getName(),getBaseLocalName());
    };

    /**
    *  constructor for parsing
    *
    *  @param elem   Reused DOM Element
    */
    public XMLQualifyingPropertiesReference(Element elem) throws XMLSecurityException{
        super(elem);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  This method get the namespace of this element
    */
    public String getBaseNamespace(){
        return XMLQualifyingPropertiesReference.defaultNamespaceURI;
    }

    /**
    *  This method get the local name of this element
    */
    public String getBaseLocalName(){
        return XMLQualifyingPropertiesReference.tagname;
    }
}
