/*
 * Binds the XAdES CRLValues element name and namespace to the list behaviour inherited from
 * CRLValuesType. Each constructor passes its arguments straight to the matching superclass
 * constructor and then logs its exit. The two overridden getters are the only other members, and
 * they supply the qualified name the inherited code works with. There are three ways to build one:
 * inside a Document with a namespace table, under an existing ancestor element, or from an Element
 * already present in a DOM tree.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.CRLValuesType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class realizes element "{http://uri.etsi.org/01903/v1.3.2#}CRLValues" in XAdES specification.
 */
public class XMLCRLValues extends CRLValuesType {
	/**
	 * local name part of CRLValues element tag.
	 */
	public final static String tagname = "CRLValues";
	
	/**
	 * default namespace part of CRLValues element tag.
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * Construction function of XMLCRLValues Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @param ecv: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLCRLValues(Document doc, Hashtable namespaces, XMLEncapsulatedCRLValue[] ecv) throws XMLSecurityException {
		// The EncapsulatedCRLValue array is handed over unchanged, so ordering and the treatment
		// of null or empty arrays are decided by CRLValuesType.
		super(doc, namespaces, ecv);
		// getClass().getName() reports the runtime class, so a subclass of XMLCRLValues would log
		// under its own name instead of this one.
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCRLValues Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @param ecv: Target object of parent element.
	 * @throws XMLSecurityException
	 */
	public XMLCRLValues(XMLElementType ancestor, XMLEncapsulatedCRLValue[] ecv) throws XMLSecurityException {
		super(ancestor, ecv);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	
	/**
	 * Construction function of XMLCRLValues Class.
	 * 
	 * @param elem: An Element object instance or an Element-type node in a Document object.
	 * @throws XMLSecurityException
	 */
	public XMLCRLValues(Element elem) throws XMLSecurityException {
		super(elem);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Returns this CRLValues element tag name.
	 * @return this CRLValues element tag name.
	 */
	@Override
	public String getBaseLocalName() {
		// Returns a compile-time constant, not an instance field, so the value is already correct
		// if the superclass constructor calls this override before the subclass constructor body
		// has run.
		return (XMLCRLValues.tagname);
	}

	
	/**
	 * Returns this CRLValues element namespace name.
	 * @return this CRLValues element namespace name.
	 */
	@Override
	public String getBaseNamespace() {
		return (XMLCRLValues.defaultNamespaceURI);
	}
}
