/*
 * Represents the CRLIdentifier element on top of CRLIdentifierType, adding only its local name and
 * namespace. The building constructors take an XMLIssuer and an XMLIssueTime, in that order, with
 * either a Document and Hashtable or an ancestor element; the third wraps an existing element.
 * Each forwards to the superclass and logs its exit afterwards.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.CRLIdentifierType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLCRLIdentifier extends CRLIdentifierType {
    /** Tag name of this element */
    public static final String tagname = "CRLIdentifier";
    
    /** The namespace of the element. */
    public static final String  defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    
	/**
	 * Both child wrappers are passed unchanged and unchecked to the superclass.
	 */
	public XMLCRLIdentifier(Document doc, Hashtable set, XMLIssuer issuer, XMLIssueTime issueTime) throws XMLSecurityException {
		super(doc,set,issuer,issueTime);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}
	public XMLCRLIdentifier(XMLElementType ancestor, XMLIssuer issuer, XMLIssueTime issueTime) throws XMLSecurityException {
		super(ancestor,issuer,issueTime);
		logger.exiting(this.getClass().getName(), this.getBaseLocalName());
	}

	public XMLCRLIdentifier(Element element) throws XMLSecurityException {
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
