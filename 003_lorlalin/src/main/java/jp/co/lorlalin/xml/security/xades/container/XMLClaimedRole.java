/*
 * Represents the XAdES ClaimedRole element on the generic XAdESElementType base. No constructor
 * takes content: the Document and ancestor forms give only placement, and the Element form wraps
 * an existing node. Each constructor logs its exit after delegating, and the getters supply the
 * qualified name used by the inherited code.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESElementType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class realizes element "{http://uri.etsi.org/01903/v1.3.2#}ClaimedRole" in XAdES specification.
 */
public class XMLClaimedRole extends XAdESElementType {
	/**
	 * local name part of ClaimedRole element tag.
	 */
	public final static String tagname = "ClaimedRole";
	
	/**
	 * default namespace part of ClaimedRole element tag.
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * Construction function of XMLClaimedRole Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @throws XMLSecurityException
	 */
	public XMLClaimedRole(Document doc, Hashtable namespaces) throws XMLSecurityException {
		// Only the document and namespace table are forwarded, so any role content is not set
		// through this constructor.
		super(doc, namespaces);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLClaimedRole Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @throws XMLSecurityException
	 */
	public XMLClaimedRole(XMLElementType ancestor) throws XMLSecurityException {
		// Ancestor form, again with no content argument.
		super(ancestor);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	
	/**
	 * Construction function of XMLClaimedRole Class.
	 * 
	 * @param elem: An Element object instance or an Element-type node in a Document object.
	 * @throws XMLSecurityException
	 */
	public XMLClaimedRole(Element elem) throws XMLSecurityException {
		// Whatever role content exists is carried by elem.
		super(elem);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Returns this ClaimedRole element tag name.
	 * @return this ClaimedRole element tag name.
	 */
	@Override
	public String getBaseLocalName() {
		// A constant value, correct even when called from the superclass constructor.
		return (XMLClaimedRole.tagname);
	}

	
	/**
	 * Returns this ClaimedRole element namespace name.
	 * @return this ClaimedRole element namespace name.
	 */
	@Override
	public String getBaseNamespace() {
		return (XMLClaimedRole.defaultNamespaceURI);
	}
}
