/*
 * Represents a certificate issuer-and-serial pair as the XAdES element "IssuerSerial", reusing
 * X509IssuerSerialType from the signature schema package for its structure and content. Only the
 * tag name and namespace are redefined here, so the same issuer-name and serial-number layout
 * appears under the XAdES namespace instead. New instances take a Principal for the issuer name
 * and a BigInteger for the serial number. Parsed instances wrap an existing Element. Every
 * constructor delegates to the superclass and then logs its exit.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.math.BigInteger;
import java.security.Principal;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.X509IssuerSerialType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLIssuerSerial class of XAdES.
 *
 */
public class XMLIssuerSerial extends X509IssuerSerialType {

    /** Tag name of this Element. */
    public static final String tagname = "IssuerSerial";

    /** The default namespace URI of the Element. */
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Constructor to be used when creating new Element.
     * @param doc             the Document representing the XML document.
     * @param namespaces      the Hashtable including the namespaces.
     * @param dn              the Principal corresponding to the X509IssuerName.
     * @param sn              the BigInteger corresponding to the
     *                        X509SerialNumber.
     * @throws XMLSecurityException
     */
    public XMLIssuerSerial(Document           doc,
                           Hashtable          namespaces,
                           Principal          dn,
                           BigInteger         sn)
        throws XMLSecurityException
    {
        // The Principal and BigInteger are forwarded unchanged; how they become the X509IssuerName
        // and X509SerialNumber content is decided by X509IssuerSerialType.
        super(doc, namespaces, dn, sn);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when creating new Element.
     * @param ancestor       the ancestor XMLElementType.
     * @param dn             the Principal corresponding to the X509IssuerName.
     * @param sn             the BigInteger corresponding to the
     *                       X509SerialNumber.
     * @throws XMLSecurityException
     */
    public XMLIssuerSerial(XMLElementType ancestor,
                           Principal      dn,
                           BigInteger     sn)
        throws XMLSecurityException
    {
        // Same pair of values, with the document context taken from the ancestor instead of passed
        // explicitly.
        super(ancestor, dn, sn);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Constructor to be used when parsing an XML document.
     * @param elem       the Element from which we construct this object.
     * @throws XMLSecurityException
     *            if the internal format of <code>elem</code> is incorrect.
     */
    public XMLIssuerSerial(Element elem)
        throws XMLSecurityException
    {
        // Reading the issuer name and serial number out of the element is done by the superclass,
        // which throws XMLSecurityException on a bad layout.
        super(elem);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }

    /**
     * Returns the base local name of our element.
     * @return the base local name.
     */
    public String getBaseLocalName()
    {
        return tagname;
    }

    /**
     * Returns the base namespace of this XML Element.
     * @return the base namespace.
     */
    public String getBaseNamespace()
    {
        // This override, not the superclass, selects the XAdES namespace, which lets an inherited
        // signature-schema type live inside XAdES content.
        return defaultNamespaceURI;
    }
}
