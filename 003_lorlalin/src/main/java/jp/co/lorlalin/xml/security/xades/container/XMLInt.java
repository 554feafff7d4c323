/*
 * Binds the XAdES element local name "int" and the XAdES namespace to the BigInteger-valued
 * XAdESIntegerType, so that type's build and parse logic produces or reads this exact element.
 * Three constructors cover three entry paths: a new element in a given Document with a namespace
 * table, a new element that takes its context from an existing ancestor, and a wrapper over an
 * already parsed DOM Element. Each path hands all work to the superclass and then logs an exit.
 * The two overrides supply the name and namespace that the superclass works from.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESIntegerType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLInt class of XAdES.
 *
 */
public class XMLInt extends XAdESIntegerType {

    /** Tag name of this Element. */
    public static final String tagname = "int";

    /** The default namespace URI of the Element. */
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Constructor to be used when creating new Element.
     * @param doc             the Document representing the XML document.
     * @param namespaces      the Hashtable including the namespaces.
     * @param val             the BigInteger corresponding to the value of
     *                        this Element.
     * @throws XMLSecurityException
     */
    public XMLInt(Document           doc,
                  Hashtable          namespaces,
                  BigInteger         val)
        throws XMLSecurityException
    {
        // All element construction is left to the superclass; this class contributes only its
        // identity through the overrides below.
        super(doc, namespaces, val);
        // getClass().getName() reports the runtime class, so a subclass of this type would log
        // under its own name rather than XMLInt.
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when creating new Element.
     * @param ancestor       the ancestor XMLElementType.
     * @param val            the value of this Element.
     * @throws XMLSecurityException
     */
    public XMLInt(XMLElementType ancestor, BigInteger val)
        throws XMLSecurityException
    {
        super(ancestor, val);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when parsing an XML document.
     * @param elem       the Element from which we construct this object.
     * @throws XMLSecurityException
     *            if the internal format of <code>elem</code> is incorrect.
     */
    public XMLInt(Element elem)
        throws XMLSecurityException
    {
        // If the superclass rejects the element, the XMLSecurityException propagates from here and
        // the exit entry below is never logged.
        super(elem);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Returns the base local name of our element.
     * @return the base local name.
     */
    public String getBaseLocalName()
    {
        // Returns a static compile-time constant, so the answer is already correct even if the
        // superclass constructor calls this override before this object's own initialisation has
        // run.
        return tagname;
    }

    /**
     * Returns the base namespace of this XML Element.
     * @return the base namespace.
     */
    public String getBaseNamespace()
    {
        return defaultNamespaceURI;
    }
}
