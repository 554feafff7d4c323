/*
 * Wraps an element whose content is one CertRefs child, held in cr and mirrored in the DOM. The
 * building constructors either take a ready XMLCertRefs or build one from a certificate chain,
 * then append its element. The parsing constructor requires an existing CertRefs child.
 * setCertRefs can only replace that child, never add it, so it depends on every constructor having
 * put one there.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLCertRefs;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CompleteCertificateRefsType extends XAdESElementType {

	/**
	 * CertRefs wrapper for the single CertRefs child; every constructor either sets it or throws,
	 * so it is non-null on any built instance.
	 */
	XMLCertRefs cr = null;
	public CompleteCertificateRefsType(Document doc, Hashtable namespaces, XMLCertRefs cr)
	throws XMLSecurityException {
		super(doc, namespaces);
		if (cr != null) {
			this.cr = cr;
			// Appended after whatever the superclass constructor already placed in element.
			element.appendChild(cr.getElement());
		} else {
			throw new XAdESException(105, "CertRefs element cannot be null");
		}
	}

	public CompleteCertificateRefsType(XMLElementType ancestor, XMLCertRefs cr)
	throws XMLSecurityException {
		super(ancestor);
		if (cr != null) {
			this.cr = cr;
			element.appendChild(cr.getElement());
		} else {
			throw new XAdESException(105, "CertRefs element cannot be null");
		}
	}

	public CompleteCertificateRefsType(Document doc, Hashtable namespaces, Certificate[] chain)
	throws XMLSecurityException, CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException {
		super(doc, namespaces);
		if (chain != null) {
			// The CertRefs element is built in doc with this element's namespaces. The
			// certificate-encoding and algorithm exceptions declared by this constructor come from
			// this call. An empty chain is passed on; only null is rejected.
			XMLCertRefs cr = new XMLCertRefs(doc, getNamespaces(), chain);
			this.cr = cr;
			element.appendChild(cr.getElement());
		} else {
			throw new XAdESException(105, "X509Certificate cannot be null");
		}
	}

	public CompleteCertificateRefsType(XMLElementType ancestor, Certificate[] chain)
	throws XMLSecurityException, CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException {
		super(ancestor);
		if (chain != null) {
			// Same as the Document variant, but doc and the namespaces are whatever
			// super(ancestor) set up.
			XMLCertRefs cr = new XMLCertRefs(doc, getNamespaces(), chain);
			this.cr = cr;
			element.appendChild(cr.getElement());
		} else {
			throw new XAdESException(105, "X509Certificate cannot be null");
		}
	}

	public CompleteCertificateRefsType(Element elem) throws XMLSecurityException {
		super(elem);
		Element child;
		// Only the first CertRefs child is read; if there is none, parsing fails, so a parsed
		// instance always has cr set.
		if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CertRefs", 0)) != null) {
			cr = new XMLCertRefs(child);
		} else {
			throw new XAdESException(104, "invalid child element");
		}
	}

	public XMLCertRefs getCertRefs() {
		XMLCertRefs retval;
		retval = cr;
		logger.exiting(getClass().getName(), "getCertRefs", retval);
		return retval;
	}

	public void setCertRefs(XMLCertRefs cr) throws XMLSecurityException {
		logger.entering(getClass().getName(), "setCertRefs", new Object[] {cr});
		if (cr != null) {
			Element child;
			// Replaces the existing child in place, keeping its position. With no CertRefs child
			// there is nothing to replace, so an exception is thrown and cr is left unchanged.
			if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CertRefs", 0)) != null) {
				child.getParentNode().replaceChild(cr.getElement(), child);
			} else {
				throw new XAdESException(200, "target element cannot be founded");
			}
			this.cr = cr;
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(getClass().getName(), "setCertRefs");
	}

	/**
	 * @param namespace
	 *           specify the namespaceURI of the child element
	 * @param name
	 *           specify the local name of the child element
	 * @return
	 *           true if the namespaceURI and the name is allowed to be a child of this element,
	 *           like as CertRefs. otherwise false.
	 */
	@Override
	protected boolean isChild(String namespace, String name) {
		boolean retval = false;
		// Accepts the base-class children plus CertRefs in the namespace used throughout this
		// class.
		if (super.isChild(namespace, name)) {
			retval = true;
		} else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("CertRefs")) {
			retval = true;
		}
		return retval;
	}

}
