/*
 * Represents the XAdES CommitmentTypeQualifier element on the generic XAdESElementType base. No
 * constructor takes content: the Document and ancestor forms give only placement, and the Element
 * form wraps a node already in a DOM tree. Each constructor logs its exit after delegating, and
 * the getters supply the qualified name.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESElementType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class realizes element "{http://uri.etsi.org/01903/v1.3.2#}CommitmentTypeQualifier" in XAdES specification.
 */
public class XMLCommitmentTypeQualifier extends XAdESElementType {
	/**
	 * local name part of CommitmentTypeQualifier element tag.
	 */
	public final static String tagname = "CommitmentTypeQualifier";
	
	/**
	 * default namespace part of CommitmentTypeQualifier element tag.
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * Construction function of XMLCommitmentTypeQualifier Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @throws XMLSecurityException
	 */
	public XMLCommitmentTypeQualifier(Document doc, Hashtable namespaces) throws XMLSecurityException {
		// Only the document and namespace table are forwarded, so any qualifier content is not
		// supplied through this constructor.
		super(doc, namespaces);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCommitmentTypeQualifier Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @throws XMLSecurityException
	 */
	public XMLCommitmentTypeQualifier(XMLElementType ancestor) throws XMLSecurityException {
		// Ancestor form, likewise without a content argument.
		super(ancestor);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	
	/**
	 * Construction function of XMLCommitmentTypeQualifier Class.
	 * 
	 * @param elem: An Element object instance or an Element-type node in a Document object.
	 * @throws XMLSecurityException
	 */
	public XMLCommitmentTypeQualifier(Element elem) throws XMLSecurityException {
		// Any qualifier content is carried by elem.
		super(elem);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Returns this CommitmentTypeQualifier element tag name.
	 * @return this CommitmentTypeQualifier element tag name.
	 */
	@Override
	public String getBaseLocalName() {
		// Backed by a static constant, so the name is available even during superclass
		// construction.
		return (XMLCommitmentTypeQualifier.tagname);
	}

	
	/**
	 * Returns this CommitmentTypeQualifier element namespace name.
	 * @return this CommitmentTypeQualifier element namespace name.
	 */
	@Override
	public String getBaseNamespace() {
		return (XMLCommitmentTypeQualifier.defaultNamespaceURI);
	}
}
