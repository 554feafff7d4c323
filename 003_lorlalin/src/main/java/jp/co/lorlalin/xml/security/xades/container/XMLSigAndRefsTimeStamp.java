/*
 * Models the SigAndRefsTimeStamp element on XAdESTimeStampType, adding a fixed local name and
 * namespace. It can be created from either of two time-stamp forms, an array of
 * XMLEncapsulatedTimeStamp or an array of XMLXMLTimeStamp. Each form comes with a
 * document-and-namespace-table variant and an ancestor variant, giving four creation constructors
 * plus one for parsing. All of them forward their arguments to the matching superclass constructor
 * and then log an exit trace.
 */
package jp.co.lorlalin.xml.security.xades.container;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLEncapsulatedTimeStamp;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLXMLTimeStamp;
import jp.co.lorlalin.xml.security.xades.schema.XAdESTimeStampType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSigAndRefsTimeStamp extends XAdESTimeStampType {
    public static final String tagname = "SigAndRefsTimeStamp";
    /** default namespace uri*/
    public static final java.lang.String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
    *  create the SigAndRefs time stamp.
    *
    *  @param doc    document
    *  @param nscxt  namespace contexts
    *  @param tss    array of EncapsulatedTimeStamp elements
    */
    public XMLSigAndRefsTimeStamp(Document doc,java.util.Hashtable nscxt,XMLEncapsulatedTimeStamp[] tss)throws XMLSecurityException{
        // Passing a bare null as the third argument does not compile, because it matches both this
        // overload and the XMLXMLTimeStamp[] one; a caller must cast it, for example to
        // (XMLEncapsulatedTimeStamp[])null, to choose one.
        super(doc,nscxt,tss);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  create the SigAndRefs time stamp.
    *
    *  @param doc    document
    *  @param nscxt  namespace contexts
    *  @param xts    array of XMLTimeStamp elements
    */
    public XMLSigAndRefsTimeStamp(Document doc,java.util.Hashtable nscxt,XMLXMLTimeStamp[] xts)throws XMLSecurityException{
        // This mirrors the constructor above, but the XMLXMLTimeStamp array is forwarded to a
        // different superclass overload, so the array type decides which form is built.
        super(doc,nscxt,xts);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  create the SigAndRefs time stamp.
    *
    *  @param ancestor Base Element of the created element
    *  @param tss      array of EncapsulatedTimeStamp elements
    */
    public XMLSigAndRefsTimeStamp(XMLElementType ancestor,XMLEncapsulatedTimeStamp[] tss)throws XMLSecurityException{
        // An untyped null tss is ambiguous here too, because of the XMLXMLTimeStamp[] overload
        // that takes an ancestor.
        super(ancestor,tss);
        logger.exiting(getClass().getName(),getBaseLocalName());
    };

    /**
    *  create the SigAndRefs time stamp.
    *
    *  @param ancestor Base Element of the created element
    *  @param xts      array of XMLTimeStamp elements
    */
    public XMLSigAndRefsTimeStamp(XMLElementType ancestor,XMLXMLTimeStamp[] xts)throws XMLSecurityException{
        // The superclass overload is selected at compile time from the declared array type, not
        // from the runtime contents.
        super(ancestor,xts);
        logger.exiting(getClass().getName(),getBaseLocalName());
    };

    /**
    *  constructor for parsing
    *
    *  @param elem   Reused DOM Element
    */
    public XMLSigAndRefsTimeStamp(Element elem) throws XMLSecurityException{
        // When parsing, which time-stamp form is present is determined by the superclass from
        // elem, not chosen here.
        super(elem);
        logger.exiting(getClass().getName(),getBaseLocalName());
    }

    /**
    *  This method get the namespace of this element
    */
    public String getBaseNamespace(){
        return XMLSigAndRefsTimeStamp.defaultNamespaceURI;
    }

    /**
    *  This method get the local name of this element
    */
    public String getBaseLocalName(){
        return XMLSigAndRefsTimeStamp.tagname;
    }
}
