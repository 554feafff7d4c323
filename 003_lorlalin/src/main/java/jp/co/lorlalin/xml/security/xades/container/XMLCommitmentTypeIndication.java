/*
 * Represents the XAdES CommitmentTypeIndication element on top of CommitmentTypeIndicationType.
 * Besides the commitment type id, each placement has two overloads that mirror the standard's
 * choice of what the commitment covers: a list of ObjectReference entries or a single
 * AllSignedDataObjects marker. Choosing an overload chooses the branch, and no constructor accepts
 * both. The Element form wraps an existing node, and every constructor logs its exit after
 * delegating.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.CommitmentTypeIndicationType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class realizes element "{http://uri.etsi.org/01903/v1.3.2#}CommitmentTypeIndication" in XAdES specification.
 */
public class XMLCommitmentTypeIndication extends CommitmentTypeIndicationType {
	/**
	 * local name part of CommitmentTypeIndication element tag.
	 */
	public final static String tagname = "CommitmentTypeIndication";
	
	/**
	 * default namespace part of CommitmentTypeIndication element tag.
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * Construction function of XMLCommitmentTypeIndication Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @param ct: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLCommitmentTypeIndication(Document doc, Hashtable namespaces, XMLCommitmentTypeId ct, XMLObjectReference[] or) throws XMLSecurityException {
		// The ObjectReference array is passed unchanged. A bare null literal as the last argument
		// matches both this overload and the asdo one, so it does not compile; the caller must
		// cast it to pick a branch.
		super(doc, namespaces, ct, or);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCommitmentTypeIndication Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @param ct: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLCommitmentTypeIndication(Document doc, Hashtable namespaces, XMLCommitmentTypeId ct, XMLAllSignedDataObjects asdo) throws XMLSecurityException {
		// Selects the branch where the commitment applies to all signed data objects instead of to
		// listed references.
		super(doc, namespaces, ct, asdo);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCommitmentTypeIndication Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @param ct: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLCommitmentTypeIndication(XMLElementType ancestor, XMLCommitmentTypeId ct, XMLObjectReference[] or) throws XMLSecurityException {
		// Ancestor counterpart of the ObjectReference form; the same null-literal ambiguity
		// applies.
		super(ancestor, ct, or);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCommitmentTypeIndication Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @param ct: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLCommitmentTypeIndication(XMLElementType ancestor, XMLCommitmentTypeId ct, XMLAllSignedDataObjects asdo) throws XMLSecurityException {
		// Ancestor counterpart of the AllSignedDataObjects form.
		super(ancestor, ct, asdo);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCommitmentTypeIndication Class.
	 * 
	 * @param elem: An Element object instance or an Element-type node in a Document object.
	 * @throws XMLSecurityException
	 */
	public XMLCommitmentTypeIndication(Element elem) throws XMLSecurityException {
		// Which branch is present is determined by elem, not by the constructor chosen.
		super(elem);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Returns this CommitmentTypeIndication element tag name.
	 * @return this CommitmentTypeIndication element tag name.
	 */
	@Override
	public String getBaseLocalName() {
		// A compile-time constant, so it is correct whenever the superclass asks for it.
		return (XMLCommitmentTypeIndication.tagname);
	}

	
	/**
	 * Returns this CommitmentTypeIndication element namespace name.
	 * @return this CommitmentTypeIndication element namespace name.
	 */
	@Override
	public String getBaseNamespace() {
		return (XMLCommitmentTypeIndication.defaultNamespaceURI);
	}

}
