/*
 * X509SKI element (a subject key identifier) over SigBase64BinaryType, wrapping a parsed element.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.SigBase64BinaryType;

import org.w3c.dom.Element;

/**
 * The verifier compares getBase64 with the subjectKeyIdentifier extension, after skipping the four
 * wrapping bytes there.
 */
public class XMLX509SKI extends SigBase64BinaryType 
{
	public static final String tagname = "X509SKI";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLX509SKI(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
