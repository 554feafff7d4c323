package jp.co.lorlalin.xml.security.xades.container;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.ResponderIDType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents the ResponderID element as a ResponderIDType with a fixed local name and namespace.
 * The creation constructors take both an XMLByName and an XMLByKey argument, with either a
 * document and namespace context table or an ancestor element. This class does not decide which of
 * the two is used, or what happens when one is null; both are forwarded to the superclass. The
 * parsing constructor wraps an existing DOM element.
 */
public class XMLResponderID extends ResponderIDType {
    public static final String tagname = "ResponderID";
    /** default namespace uri*/
    public static final java.lang.String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
    *  constructor for creation
    *
    *  @param doc    document
    *  @param nscxt  namespace contexts
    *  @param name  ByName element
    *  @param key  ByKey element
    */
    public XMLResponderID(Document doc,java.util.Hashtable nscxt,XMLByName name,XMLByKey key) throws XMLSecurityException{
        // Both name and key are always forwarded together, in this order, whatever their values.
        super(doc,nscxt,name,key);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  constructor for creation
    *
    *  @param ancestor  Base Element of the created element
    *  @param name  ByName element
    *  @param key   ByKey element
    */
    public XMLResponderID(XMLElementType ancestor,XMLByName name,XMLByKey key) throws XMLSecurityException{
        super(ancestor,name,key);
        logger.exiting(getClass().getName(),getBaseLocalName());
    };

    /**
    *  constructor for parsing
    *
    *  @param elem   Reused DOM Element
    */
    public XMLResponderID(Element elem) throws XMLSecurityException{
        super(elem);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  This method get the namespace of this element
    */
    public String getBaseNamespace(){
        // The namespace is a static constant, so it does not depend on construction state.
        return XMLResponderID.defaultNamespaceURI;
    }

    /**
    *  This method get the local name of this element
    */
    public String getBaseLocalName(){
        return XMLResponderID.tagname;
    }
}
