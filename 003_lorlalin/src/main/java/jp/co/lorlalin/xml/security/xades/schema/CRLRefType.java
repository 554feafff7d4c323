/*
 * CRLRef element: a DigestAlgAndValue of the CRL's DER encoding, then an optional CRLIdentifier
 * (issuer, issue time, number). Built from a digest element or from an X509CRL (digested with
 * SHA-1, as the certificate references are), or read from an element.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLCRLIdentifier;
import jp.co.lorlalin.xml.security.xades.container.XMLDigestAlgAndValue;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CRLRefType extends XAdESElementType {

	private static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * Digest algorithm URI used by the constructors that take an X509CRL.
	 */
	private static final String SHA1 = "http://www.w3.org/2000/09/xmldsig#sha1";

	/**
	 * Digest is set by every constructor; identifier stays null until setCRLIdentifier is called
	 * or a parsed CRLIdentifier is found.
	 */
	XMLDigestAlgAndValue digest = null;

	XMLCRLIdentifier identifier = null;

	/**
	 * Uses a digest element the caller has already built; a null dv throws XAdESException 105.
	 */
	public CRLRefType(Document document, Hashtable namespaces, XMLDigestAlgAndValue dv)
		throws XMLSecurityException {
		super(document, namespaces);
		setDigest(dv);
	}

	/**
	 * Digests the CRL's DER encoding from getEncoded. A null crl reaches setDigest as null and
	 * throws code 105; a CRL that cannot be encoded throws CRLException.
	 */
	public CRLRefType(Document document, Hashtable namespaces, X509CRL crl)
		throws XMLSecurityException, CRLException, NoSuchAlgorithmException, NoSuchProviderException {
		super(document, namespaces);
		setDigest(crl != null ? new XMLDigestAlgAndValue(doc, getNamespaces(), SHA1, crl.getEncoded()) : null);
	}

	/**
	 * Same as the document form, except that the element is set up from an existing
	 * XMLElementType.
	 */
	public CRLRefType(XMLElementType ancestor, XMLDigestAlgAndValue dv) throws XMLSecurityException {
		super(ancestor);
		setDigest(dv);
	}

	/**
	 * Same SHA-1 digest of the CRL encoding as the document form, on an element set up from an
	 * ancestor.
	 */
	public CRLRefType(XMLElementType ancestor, X509CRL crl)
		throws XMLSecurityException, CRLException, NoSuchAlgorithmException, NoSuchProviderException {
		super(ancestor);
		setDigest(crl != null ? new XMLDigestAlgAndValue(doc, getNamespaces(), SHA1, crl.getEncoded()) : null);
	}

	/**
	 * DigestAlgAndValue is required, and its absence throws XAdESException 104. CRLIdentifier is
	 * looked for only after the digest is found.
	 */
	public CRLRefType(Element element) throws XMLSecurityException {
		super(element);
		Element childElement = getDirectChildElement(XADES, "DigestAlgAndValue", 0);
		if(childElement!=null){
			digest = new XMLDigestAlgAndValue(childElement);
			// A missing CRLIdentifier is not an error and leaves identifier null.
			childElement = getDirectChildElement(XADES, "CRLIdentifier", 0);
			if(childElement!=null){
				identifier = new XMLCRLIdentifier(childElement);
			}
		}else{
			throw new XAdESException(104, "invalid child element");
		}
	}

	/**
	 * Every building constructor passes through here before anything else is appended, so
	 * DigestAlgAndValue is always the first child and any CRLIdentifier follows it.
	 */
	private void setDigest(XMLDigestAlgAndValue dv) throws XMLSecurityException {
		if(dv!=null){
			this.digest = dv;
			element.appendChild(dv.getElement());
		}else{
			throw new XAdESException(105, "DigestAlgAndValue element cannot be null");
		}
	}

	public XMLDigestAlgAndValue getDigestAlgAndValue() throws XMLSecurityException{
		return digest;
	}

	/**
	 * Sets the CRLIdentifier, replacing the one there or appending it after the digest.
	 */
	public void setCRLIdentifier(XMLCRLIdentifier child) throws XMLSecurityException{
		if(child!=null){
			if(identifier!=null){
				// replaceChild keeps the old identifier's position, which stays after the digest.
				element.replaceChild(child.getElement(), identifier.getElement());
			}else{
				element.appendChild(child.getElement());
			}
			identifier = child;
		}else{
			// A null identifier is rejected with code 200, not with the 105 used for a missing
			// digest.
			throw new XAdESException(200, "element cannot be null");
		}
	}

	public XMLCRLIdentifier getCRLIdentifier() throws XMLSecurityException{
		return identifier;
	}

	/**
	 * Adds DigestAlgAndValue and CRLIdentifier in the XAdES namespace to the children the base
	 * type accepts.
	 */
	protected boolean isChild(String namespace, String name) {
		return super.isChild(namespace, name) || (namespace.equals(XADES)
			&& (name.equals("DigestAlgAndValue") || name.equals("CRLIdentifier")));
	}
}
