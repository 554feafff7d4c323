/*
 * Represents the XAdES ClaimedRoles element, a list of ClaimedRole entries, on top of
 * ClaimedRolesListType. The Document and ancestor forms take the entries as an XMLClaimedRole
 * array, and the Element form wraps an existing DOM node. Every constructor delegates first and
 * logs its exit afterwards.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.ClaimedRolesListType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class realizes element "{http://uri.etsi.org/01903/v1.3.2#}ClaimedRoles" in XAdES specification.
 */
public class XMLClaimedRoles extends ClaimedRolesListType {

	/**
	 * local name part of ClaimedRoles element tag.
	 */
	public final static String tagname = "ClaimedRoles";
	
	/**
	 * default namespace part of ClaimedRoles element tag.
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * Construction function of XMLClaimedRoles Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @param role: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLClaimedRoles(Document doc, Hashtable namespaces, XMLClaimedRole[] role) throws XMLSecurityException {
		// The array is forwarded unchanged; entry order and the handling of null or empty arrays
		// are decided by ClaimedRolesListType.
		super(doc, namespaces, role);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLClaimedRoles Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @param role: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLClaimedRoles(XMLElementType ancestor, XMLClaimedRole[] role) throws XMLSecurityException {
		// Ancestor counterpart with the same array rules.
		super(ancestor, role);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	
	/**
	 * Construction function of XMLClaimedRoles Class.
	 * 
	 * @param elem: An Element object instance or an Element-type node in a Document object.
	 * @throws XMLSecurityException
	 */
	public XMLClaimedRoles(Element elem) throws XMLSecurityException {
		// Without a role array, the entries can only come from elem.
		super(elem);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Returns this ClaimedRoles element tag name.
	 * @return this ClaimedRoles element tag name.
	 */
	@Override
	public String getBaseLocalName() {
		// Constant-backed, so it is usable during superclass construction.
		return (XMLClaimedRoles.tagname);
	}

	
	/**
	 * Returns this ClaimedRoles element namespace name.
	 * @return this ClaimedRoles element namespace name.
	 */
	@Override
	public String getBaseNamespace() {
		return (XMLClaimedRoles.defaultNamespaceURI);
	}
}
