/*
 * Represents the XAdES CertifiedRole element as encapsulated PKI data via EncapsulatedPKIDataType.
 * Each placement, either a Document with a namespace table or an ancestor, has two entry points.
 * One takes a Certificate and encodes it with getEncoded, and the other takes bytes that are
 * already encoded; both end in the same superclass call with a byte array. The Element form wraps
 * an existing node, and every constructor logs its exit after delegating.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.EncapsulatedPKIDataType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class realizes element "{http://uri.etsi.org/01903/v1.3.2#}CertifiedRole" in XAdES specification.
 */
public class XMLCertifiedRole extends EncapsulatedPKIDataType {

	/**
	 * local name part of CertifiedRole element tag.
	 */
	public final static String tagname = "CertifiedRole";
	
	/**
	 * default namespace part of CertifiedRole element tag.
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * Construction function of XMLCertifiedRole Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @param cert: This instance's validating target.
	 * @throws XMLSecurityException
	 * @throws CertificateEncodingException
	 */
	public XMLCertifiedRole(Document doc, Hashtable namespaces, Certificate cert) throws XMLSecurityException, CertificateEncodingException {
		// A null certificate becomes a null byte array rather than a NullPointerException here. No
		// cast is made, so any Certificate subtype is accepted and its own getEncoded decides the
		// byte format.
		super(doc, namespaces, cert != null ? cert.getEncoded() : null);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCertifiedRole Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @param cert: This instance's validating target.
	 * @throws XMLSecurityException
	 * @throws CertificateEncodingException
	 */
	public XMLCertifiedRole(Document doc, Hashtable namespaces, byte[] cert) throws XMLSecurityException, CertificateEncodingException {
		// The bytes go straight to the superclass without being parsed, so nothing at this point
		// checks that they form a certificate.
		super(doc, namespaces, cert);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}
	/**
	 * Construction function of XMLCertifiedRole Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @param cert: This instance's validating target.
	 * @throws XMLSecurityException
	 * @throws CertificateEncodingException
	 */
	public XMLCertifiedRole(XMLElementType ancestor, Certificate cert) throws XMLSecurityException, CertificateEncodingException {
		// Same null-to-null conversion as the Document variant, with placement taken from
		// ancestor.
		super(ancestor, cert != null ? cert.getEncoded() : null);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCertifiedRole Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @param cert: This instance's validating target.
	 * @throws XMLSecurityException
	 * @throws CertificateEncodingException
	 */
	public XMLCertifiedRole(XMLElementType ancestor, byte[] cert) throws XMLSecurityException, CertificateEncodingException {
		// Raw-bytes form under an ancestor; the array is forwarded unchanged.
		super(ancestor, cert);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}
	/**
	 * Construction function of XMLCertifiedRole Class.
	 * 
	 * @param elem: An Element object instance or an Element-type node in a Document object.
	 * @throws XMLSecurityException
	 */
	public XMLCertifiedRole(Element elem) throws XMLSecurityException {
		// Reading path: the encapsulated data is taken from elem, not from a certificate argument.
		super(elem);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Returns this CertifiedRole element tag name.
	 * @return this CertifiedRole element tag name.
	 */
	@Override
	public String getBaseLocalName() {
		// A static constant, so it is correct even when called during superclass construction.
		return (XMLCertifiedRole.tagname);
	}

	
	/**
	 * Returns this CertifiedRole element namespace name.
	 * @return this CertifiedRole element namespace name.
	 */
	@Override
	public String getBaseNamespace() {
		return (XMLCertifiedRole.defaultNamespaceURI);
	}
}
