/*
 * RetrievalMethod element over RetrievalMethodType in the XML-DSig namespace. A new element always
 * needs a URI, and an XMLTransforms chain can be added through the second constructor.
 * Alternatively, a parsed element is wrapped as it stands. All constructors delegate without
 * change.
 */
package jp.co.lorlalin.xml.security.sig.keyinfo;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.schema.RetrievalMethodType;
import jp.co.lorlalin.xml.security.sig.transform.XMLTransforms;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLRetrievalMethod extends RetrievalMethodType 
{

	public static final String tagname = "RetrievalMethod";

	public static final String defaultNamespaceURI 
	            = "http://www.w3.org/2000/09/xmldsig#";

	public XMLRetrievalMethod(Document ownerDoc, Hashtable namespaceList,
					String uri) throws XMLSecurityException 
	{
		// This overload supplies only the URI and passes no transforms to the superclass.
		super(ownerDoc, namespaceList, uri);
	}

	public XMLRetrievalMethod(Document ownerDoc, Hashtable namespaceList, 
			String uri,XMLTransforms transforms) throws XMLSecurityException 
	{
		// The URI and the transforms object are both forwarded as given, and this class does not
		// check them.
		super(ownerDoc, namespaceList, uri, transforms);
	}

	public XMLRetrievalMethod(Element element)  throws XMLSecurityException {
		super(element);
	}
	
	/**
	 * Returns a constant, so the result is fixed even if it is called from the superclass
	 * constructor.
	 */
	public String getBaseLocalName() {
		return tagname;
	}
	
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
