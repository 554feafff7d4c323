/*
 * Models the OtherValues element as a subclass of OtherCertStatusValuesType that fixes its local
 * name and namespace. The creation constructors take an array of XMLOtherValue children, paired
 * with either a document and namespace context table or an existing ancestor element. The parsing
 * constructor reuses a DOM element. All three pass their arguments unchanged to the superclass,
 * then log an exit trace naming the runtime class and OtherValues.
 */
package jp.co.lorlalin.xml.security.xades.container;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.OtherCertStatusValuesType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLOtherValues extends OtherCertStatusValuesType {
    public static final String tagname = "OtherValues";
    /** default namespace uri*/
    public static final java.lang.String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
    *  constructor for creation
    *
    *  @param doc    document
    *  @param nscxt  namespace contexts
    *  @param vals  OtherValue elements array
    */
    public XMLOtherValues(Document doc,java.util.Hashtable nscxt,XMLOtherValue[] vals) throws XMLSecurityException{
        super(doc,nscxt,vals);
        // Neither the array nor its entries are checked here, so a null or empty vals reaches the
        // superclass exactly as given.
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  constructor for creation
    *
    *  @param ancestor  Base Element of the created element
    *  @param vals  Array of OtherValue element
    */
    public XMLOtherValues(XMLElementType ancestor,XMLOtherValue[] vals) throws XMLSecurityException{
        super(ancestor,vals);
        logger.exiting(getClass().getName(),getBaseLocalName());
    };

    /**
    *  constructor for parsing
    *
    *  @param elem   Reused DOM Element
    */
    public XMLOtherValues(Element elem) throws XMLSecurityException{
        super(elem);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  This method get the namespace of this element
    */
    public String getBaseNamespace(){
        // The value comes from a static constant, so it is available even during superclass
        // construction.
        return XMLOtherValues.defaultNamespaceURI;
    }

    /**
    *  This method get the local name of this element
    */
    public String getBaseLocalName(){
        return XMLOtherValues.tagname;
    }
}
