/*
 * Represents the CRLRef element on top of CRLRefType, adding only its local name and namespace. A
 * new element can be built from a ready XMLDigestAlgAndValue or from an X509CRL, each with either
 * a Document and Hashtable or an ancestor element. A fifth constructor wraps an existing element.
 * All forward their arguments to the superclass unchanged and log their exit once it returns.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.CRLRefType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLCRLRef extends CRLRefType {
    /** Tag name of this element */
    public static final String tagname = "CRLRef";
    
    /** The namespace of the element. */
    public static final String  defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    
	public XMLCRLRef(Document doc, Hashtable set, XMLDigestAlgAndValue dv) throws XMLSecurityException {
		super(doc,set,dv);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}
	/**
	 * Only the X509CRL overloads declare CRLException, NoSuchAlgorithmException and
	 * NoSuchProviderException, so callers passing a prepared XMLDigestAlgAndValue need handle only
	 * XMLSecurityException.
	 */
	public XMLCRLRef(Document doc, Hashtable set, X509CRL crl) 
		throws XMLSecurityException, CRLException, NoSuchAlgorithmException, NoSuchProviderException {
		super(doc,set,crl);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}
	public XMLCRLRef(XMLElementType ancestor, XMLDigestAlgAndValue dv) throws XMLSecurityException {
		super(ancestor,dv);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}
	public XMLCRLRef(XMLElementType ancestor, X509CRL crl) 
		throws XMLSecurityException, CRLException, NoSuchAlgorithmException, NoSuchProviderException {
		super(ancestor,crl);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	public XMLCRLRef(Element element) throws XMLSecurityException {
		super(element);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	/**
	 * @inheritDoc
	 */
	public String getBaseLocalName() {
		return tagname;
	}

	/**
	 * @inheritDoc
	 */
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}
}
