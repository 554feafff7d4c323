/*
 * X509Data element over X509DataType in the XML-DSig namespace, created empty or from a parsed element.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.util.Hashtable;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.X509DataType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One constructor creates a new, empty X509Data in ownerDoc using the given namespace list. The
 * other wraps an existing element, whose X509Certificate and naming children the verifier reads.
 */
public class XMLX509Data extends X509DataType 
{
	public static final String tagname = "X509Data";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLX509Data(Document ownerDoc, Hashtable namespaceList) throws XMLSecurityException {
		super(ownerDoc, namespaceList);
	}

	public XMLX509Data(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
