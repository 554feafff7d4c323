/*
 * X509IssuerName element over SigStringType; it holds the issuer's distinguished name as text.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.security.Principal;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.SigStringType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLX509IssuerName extends SigStringType 
{
	public static final String tagname = "X509IssuerName";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	/**
	 * The text is whatever dn.getName returns, so dn must not be null. The verifier parses this
	 * text back with X500Principal, so it must be a name that X500Principal accepts.
	 */
	public XMLX509IssuerName(Document ownerDoc, Hashtable namespaceList, Principal dn) throws XMLSecurityException {
		super(ownerDoc, namespaceList, dn.getName());
	}

	/**
	 * Wraps an existing element; its getText is what the verifier compares with the certificate
	 * issuer.
	 */
	public XMLX509IssuerName(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
