/*
 * Represents the CRLRefs element on top of CRLRefsType, adding only its local name and namespace.
 * Its content is a list of CRL references, given either as ready XMLCRLRef wrappers or as raw CRL
 * objects, each with a Document and Hashtable or with an ancestor element; a fifth constructor
 * wraps an existing element. Every constructor forwards its arguments unchanged and logs its exit
 * afterwards.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.CRLRefsType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLCRLRefs extends CRLRefsType {
    /** Tag name of this element */
    public static final String tagname = "CRLRefs";
    
    /** The namespace of the element. */
    public static final String  defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    
	public XMLCRLRefs(Document doc, Hashtable set, XMLCRLRef[] crl) throws XMLSecurityException {
		super(doc,set,crl);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}
	/**
	 * Takes the general CRL type, not X509CRL, and declares the same three checked exceptions as
	 * the X509CRL constructors of XMLCRLRef; the XMLCRLRef[] overloads declare only
	 * XMLSecurityException, and a null array needs a cast to pick between them.
	 */
	public XMLCRLRefs(Document doc, Hashtable set, CRL[] list) 
		throws XMLSecurityException, CRLException, NoSuchAlgorithmException, NoSuchProviderException {
		super(doc,set,list);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}
	public XMLCRLRefs(XMLElementType ancestor, XMLCRLRef[] crl) throws XMLSecurityException {
		super(ancestor,crl);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}
	public XMLCRLRefs(XMLElementType ancestor, CRL[] list) 
		throws XMLSecurityException, CRLException, NoSuchAlgorithmException, NoSuchProviderException {
		super(ancestor,list);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	public XMLCRLRefs(Element elem) throws XMLSecurityException {
		super(elem);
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
