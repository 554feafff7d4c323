/*
 * Ties the DSAKeyValue element name and the XML-DSig namespace to DSAKeyValueType. An instance
 * starts either from a DSA public key placed in an owner document or from an existing element.
 * Both routes hand everything to the superclass and then log.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.security.interfaces.DSAPublicKey;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.DSAKeyValueType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLDSAKeyValue extends DSAKeyValueType
{

	public static final String tagname = "DSAKeyValue";

	public static final String defaultNamespaceURI = "http://www.w3.org/2000/09/xmldsig#";

	public XMLDSAKeyValue(Document ownerDoc, Hashtable namespaceList, DSAPublicKey pk)
			throws XMLSecurityException
	{
		super(ownerDoc, namespaceList, pk);

		// This runs only after the superclass constructor has returned. It logs exit with the
		// runtime class name and uses the tag name as the method label.
		logger.exiting(getClass().getName(), this.getBaseLocalName());
	}

	public XMLDSAKeyValue(Element element) throws XMLSecurityException
	{
		super(element);

		logger.exiting(getClass().getName(), this.getBaseLocalName());
	}

	/**
	 * Returns a compile-time constant, so the value is already fixed even if it is called while
	 * the superclass constructor is still running.
	 */
	public String getBaseLocalName()
	{
		return tagname;
	}

	public String getBaseNamespace()
	{
		return defaultNamespaceURI;
	}
}
