/*
 * Represents the XAdES City element, a plain string-valued element built on XAdESStringType. The
 * Document and ancestor constructors carry the text value, while the Element form wraps an
 * existing node. Each constructor logs its exit after delegating, and the getters give the
 * qualified name.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESStringType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class realizes element "{http://uri.etsi.org/01903/v1.3.2#}City" in XAdES specification.
 */
public class XMLCity extends XAdESStringType {

	/**
	 * local name part of City element tag.
	 */
	public final static String tagname = "City";
	
	/**
	 * default namespace part of City element tag.
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * Construction function of XMLCity Class.
	 * 
	 * @param doc: Document object to which this instance will be attached.
	 * @param namespaces: namespaces used in this instance.
	 * @param val: String value of this instance.
	 * @throws XMLSecurityException
	 */
	public XMLCity(Document doc, Hashtable namespaces, String val) throws XMLSecurityException {
		// val is handed on unchanged; this class does no trimming and no emptiness or null check.
		super(doc, namespaces, val);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Construction function of XMLCity Class.
	 * 
	 * @param ancestor: XMLBase instance of ancestor element of this instance.
	 * @param val: String value of this instance.
	 * @throws XMLSecurityException
	 */
	public XMLCity(XMLElementType ancestor, String val) throws XMLSecurityException {
		// Ancestor counterpart carrying the same unchanged string.
		super(ancestor, val);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	
	/**
	 * Construction function of XMLCity Class.
	 * 
	 * @param elem: An Element object instance or an Element-type node in a Document object.
	 * @throws XMLSecurityException
	 */
	public XMLCity(Element elem) throws XMLSecurityException {
		// The text is taken from elem rather than from an argument.
		super(elem);
		logger.exiting(getClass().getName(), getBaseLocalName());
	}

	/**
	 * Returns this City element tag name.
	 * @return this City element tag name.
	 */
	@Override
	public String getBaseLocalName() {
		// A static constant, so it is valid even if the superclass reads it while the object is
		// still being constructed.
		return (XMLCity.tagname);
	}

	
	/**
	 * Returns this City element namespace name.
	 * @return this City element namespace name.
	 */
	@Override
	public String getBaseNamespace() {
		return (XMLCity.defaultNamespaceURI);
	}
}
