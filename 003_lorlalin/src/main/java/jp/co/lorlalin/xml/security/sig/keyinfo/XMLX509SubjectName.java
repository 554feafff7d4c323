/*
 * X509SubjectName element over SigStringType, wrapping a parsed element.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.SigStringType;

import org.w3c.dom.Element;

/**
 * Holds no state of its own; the SigStringType base keeps the wrapped element and its text, and
 * the two getters below only supply the name that identifies it.
 */
public class XMLX509SubjectName extends SigStringType 
{
	public static final String tagname = "X509SubjectName";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLX509SubjectName(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	/**
	 * Returns the fixed local name, which is paired with the XML-DSig namespace from
	 * getBaseNamespace.
	 */
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
