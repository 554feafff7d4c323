/*
 * Represents the XAdES CommitmentTypeId element, an object identifier built on
 * ObjectIdentifierType. The Document and ancestor forms take an XMLIdentifier child holding the
 * identifier itself, and the Element form wraps an existing node. Each constructor delegates and
 * then logs its exit, and the getters fix the element's qualified name.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLIdentifier;
import jp.co.lorlalin.xml.security.xades.schema.ObjectIdentifierType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class realizes element "{http://uri.etsi.org/01903/v1.3.2#}CommitmentTypeId" in XAdES specification.
 */
public class XMLCommitmentTypeId extends ObjectIdentifierType {
	/**
	 * local name part of CommitmentTypeId element tag.
	 */
	public final static String tagname = "CommitmentTypeId";
	
	/**
	 * default namespace part of CommitmentTypeId element tag.
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * Construction function of XMLCommitmentTypeId Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @param identifier: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLCommitmentTypeId(Document doc, Hashtable namespaces, XMLIdentifier identifier) throws XMLSecurityException {
		// The XMLIdentifier is handed over as is; no format check of the identifier happens in
		// this class.
		super(doc, namespaces, identifier);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCommitmentTypeId Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @param identifier: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLCommitmentTypeId(XMLElementType ancestor, XMLIdentifier identifier) throws XMLSecurityException {
		// Ancestor counterpart, forwarding the identifier unchanged.
		super(ancestor, identifier);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCommitmentTypeId Class.
	 * 
	 * @param elem: An Element object instance or an Element-type node in a Document object.
	 * @throws XMLSecurityException
	 */
	public XMLCommitmentTypeId(Element elem) throws XMLSecurityException {
		// The identifier is read from elem instead of being passed in.
		super(elem);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Returns this CommitmentTypeId element tag name.
	 * @return this CommitmentTypeId element tag name.
	 */
	@Override
	public String getBaseLocalName() {
		// A static constant, valid even before this constructor's body runs.
		return (XMLCommitmentTypeId.tagname);
	}

	
	/**
	 * Returns this CommitmentTypeId element namespace name.
	 * @return this CommitmentTypeId element namespace name.
	 */
	@Override
	public String getBaseNamespace() {
		return (XMLCommitmentTypeId.defaultNamespaceURI);
	}
}
