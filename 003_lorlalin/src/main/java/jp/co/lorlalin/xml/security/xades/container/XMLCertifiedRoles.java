/*
 * Represents the XAdES CertifiedRoles element, a list of CertifiedRole entries, using
 * CertifiedRolesListType for the list behaviour. The Document and ancestor forms take the entries
 * as an XMLCertifiedRole array, and the Element form wraps an existing node. Each constructor
 * delegates and then logs its exit.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.CertifiedRolesListType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class realizes element "{http://uri.etsi.org/01903/v1.3.2#}CertifiedRoles" in XAdES specification.
 */
public class XMLCertifiedRoles extends CertifiedRolesListType {

	/**
	 * local name part of CertifiedRoles element tag.
	 */
	public final static String tagname = "CertifiedRoles";
	
	/**
	 * default namespace part of CertifiedRoles element tag.
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * Construction function of XMLCertifiedRoles Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @param role: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLCertifiedRoles(Document doc, Hashtable namespaces, XMLCertifiedRole[] role) throws XMLSecurityException {
		// The role array is passed as given, so the order of entries and the handling of null or
		// empty arrays belong to CertifiedRolesListType.
		super(doc, namespaces, role);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCertifiedRoles Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @param role: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLCertifiedRoles(XMLElementType ancestor, XMLCertifiedRole[] role) throws XMLSecurityException {
		// Ancestor counterpart; the same array rules apply.
		super(ancestor, role);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	
	/**
	 * Construction function of XMLCertifiedRoles Class.
	 * 
	 * @param elem: An Element object instance or an Element-type node in a Document object.
	 * @throws XMLSecurityException
	 */
	public XMLCertifiedRoles(Element elem) throws XMLSecurityException {
		// No role array is supplied, so the entries must come from elem.
		super(elem);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Returns this CertifiedRoles element tag name.
	 * @return this CertifiedRoles element tag name.
	 */
	@Override
	public String getBaseLocalName() {
		// A constant, valid at any stage of construction.
		return (XMLCertifiedRoles.tagname);
	}

	
	/**
	 * Returns this CertifiedRoles element namespace name.
	 * @return this CertifiedRoles element namespace name.
	 */
	@Override
	public String getBaseNamespace() {
		return (XMLCertifiedRoles.defaultNamespaceURI);
	}
}
