/*
 * Names the SigningCertificate element for CertIDListType. The constructors accept certificates in
 * two forms: already-built XMLCert entries or raw java.security.cert.Certificate objects. Each
 * form is offered with either a Document and namespace table or an ancestor element. The two forms
 * declare different checked exceptions, so callers must catch a different set depending on which
 * array they pass. The Element constructor wraps existing markup and declares only
 * XMLSecurityException.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.CertIDListType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSigningCertificate extends CertIDListType {
    public static final String tagname = "SigningCertificate";
    public static final String defaultNamespaceURI =
        "http://uri.etsi.org/01903/v1.3.2#";

    public XMLSigningCertificate (Document doc, Hashtable nsTable,
                               XMLCert[] cert)
        throws XMLSecurityException, CertificateEncodingException {
        // The XMLCert[] form declares CertificateEncodingException but not the algorithm or
        // provider exceptions. The array is passed through without any null or empty check here.
        super (doc, nsTable, cert);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSigningCertificate (Document doc, Hashtable nsTable,
                               Certificate[] cert)
        throws XMLSecurityException, CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException {
        // The Certificate[] form also declares NoSuchAlgorithmException and
        // NoSuchProviderException, so those can escape from the base when it handles raw
        // certificates. A null literal as the third argument is ambiguous between this overload
        // and the XMLCert[] one.
        super (doc, nsTable, cert);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSigningCertificate (XMLElementType ancestor,
                               XMLCert[] cert)
        throws XMLSecurityException, CertificateEncodingException {
        super (ancestor, cert);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public XMLSigningCertificate (XMLElementType ancestor,
                               Certificate[] cert)
        throws XMLSecurityException, CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException {
        // This is the ancestor-based counterpart of the raw-certificate form, with the same wider
        // set of checked exceptions.
        super (ancestor, cert);
        logger.exiting(getClass().getName(), getBaseLocalName ());
    }

    public XMLSigningCertificate (Element elem)
        throws XMLSecurityException {
        // Only XMLSecurityException can leave this constructor, since no certificate data is
        // processed here.
        super (elem);
        logger.exiting (getClass().getName(), getBaseLocalName());
    }

    public String getBaseLocalName() {
        // Returns a static constant, so the value is correct even during superclass construction.
        return tagname;
    }

    public String getBaseNamespace() {
        return defaultNamespaceURI;
    }
}
