/*
 * X509IssuerSerial element over X509IssuerSerialType, wrapping a parsed element.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.X509IssuerSerialType;

import org.w3c.dom.Element;

/**
 * Pairs an issuer name with a serial number. The verifier compares both parts with the
 * certificate, and a match needs both.
 */
public class XMLX509IssuerSerial extends X509IssuerSerialType 
{
	public static final String tagname = "X509IssuerSerial";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLX509IssuerSerial(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
