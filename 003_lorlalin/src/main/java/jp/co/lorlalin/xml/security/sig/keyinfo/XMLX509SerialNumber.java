/*
 * X509SerialNumber element over SigIntegerType; it holds the serial number in decimal.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.SigIntegerType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLX509SerialNumber extends SigIntegerType 
{
	public static final String tagname = "X509SerialNumber";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	/**
	 * The serial number is passed on as a BigInteger. On the reading side the verifier takes
	 * getInteger and compares it with X509Certificate.getSerialNumber using BigInteger equality.
	 */
	public XMLX509SerialNumber(Document ownerDoc, Hashtable namespaceList, BigInteger sn) throws XMLSecurityException {
		super(ownerDoc, namespaceList, sn);
	}

	/**
	 * Wraps an existing element, as read from X509IssuerSerial during signer lookup.
	 */
	public XMLX509SerialNumber(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
