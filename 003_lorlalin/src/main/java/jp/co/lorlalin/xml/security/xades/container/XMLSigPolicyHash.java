/*
 * Represents the SigPolicyHash element as a DigestAlgAndValueType, pairing a digest method with a
 * digest value under a fixed local name and namespace. The creation constructors take an
 * XMLDigestMethod and an XMLDigestValue, with either a document and namespace context table or an
 * ancestor element. The parsing constructor reuses an existing DOM element. Computing the digest
 * is not done here; the value arrives ready-made, and this class only forwards both objects to the
 * superclass.
 */
package jp.co.lorlalin.xml.security.xades.container;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLDigestMethod;
import jp.co.lorlalin.xml.security.sig.XMLDigestValue;
import jp.co.lorlalin.xml.security.xades.schema.DigestAlgAndValueType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSigPolicyHash extends DigestAlgAndValueType {
    public static final String tagname = "SigPolicyHash";
    /** default namespace uri*/
    public static final java.lang.String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
    *  Constructor to create this element
    *
    *  @param doc           Document
    *  @param nsctx         namespace contexts
    *  @param dm            DigestMethod object to be makeup
    *  @param dv            DigestValue element
    */
    public XMLSigPolicyHash(Document doc,java.util.Hashtable nsctx,XMLDigestMethod dm,XMLDigestValue dv) throws XMLSecurityException{

        // dm and dv are forwarded in that order and are not checked here; whether the value
        // matches the method is not verified by this class.
        super(doc,nsctx,dm,dv);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  Constructor to create this element
    *
    *  @param ancestor  Base Element of the created element
    *  @param dm            DigestMethod object to be makeup
    *  @param dv            DigestValue element
    */
    public XMLSigPolicyHash(XMLElementType ancestor,XMLDigestMethod dm,XMLDigestValue dv) throws XMLSecurityException{

        // The exit trace follows only a successful superclass call, and any XMLSecurityException
        // propagates unchanged.
        super(ancestor,dm,dv);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  Constructor to parse this element from DOM tree
    *
    *  @param elem          Reused DOM element
    */
    public XMLSigPolicyHash(Element elem) throws XMLSecurityException{
        super(elem);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  This method get the namespace of this element
    */
    public String getBaseNamespace(){
        return XMLSigPolicyHash.defaultNamespaceURI;
    }   

    /**
    *  Get the local name of this element
    *
    *  @return local name of this element
    */
    public String getBaseLocalName(){
        // The name is a static constant, so it is valid even when called before this object's own
        // construction finishes.
        return XMLSigPolicyHash.tagname;
    }
}
