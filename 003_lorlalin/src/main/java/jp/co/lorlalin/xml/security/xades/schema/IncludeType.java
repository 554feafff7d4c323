/*
 * Wraps a DOM element whose own content is a URI attribute and an optional ReferencedData flag,
 * both read and written directly on the element. The two building constructors reject a null URI
 * with error 105. The constructor that wraps an existing element accepts whatever attributes that
 * element already has.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class IncludeType extends XAdESElementType {

	public IncludeType(Document document, Hashtable namespaces, String uri) throws XMLSecurityException {
		super(document, namespaces);
		// The null check happens here because setURI would silently skip a null and leave the
		// element without a URI.
		if(uri!=null){
			setURI(uri);
		}else{
			throw new XAdESException(105, "uri value cannot be null");
		}
	}

	public IncludeType(XMLElementType ancestor, String uri) throws XMLSecurityException {
		super(ancestor);
		if(uri!=null){
			setURI(uri);
		}else{
			throw new XAdESException(105, "uri value cannot be null");
		}
	}

	public IncludeType(Element element) throws XMLSecurityException {
		super(element);
	}

	/**
	 * Adds no child names of its own, so only the children the base class accepts are counted.
	 */
	protected boolean isChild(String namespace, String name) {
		boolean retval = false;
		if(super.isChild(namespace, name)){
			retval = true;
		}
		return retval;
	}

  	public void setURI(String URI){
		logger.entering(getClass().getName(), "setURI", new Object[]{URI});
		if(URI!=null){
	  		element.setAttributeNS(null, "URI", URI);
		}
	}

  	public String getURI(){
		String URI = element.getAttributeNS(null, "URI");
  		logger.exiting(getClass().getName(), "getURI", URI);
		return URI;
	}

  	public void setReferencedData(boolean referencedData){
		logger.entering(getClass().getName(), "setReferencedData", new Object[]{Boolean.valueOf(referencedData)});
  		// Stored as the text "true" or "false".
  		element.setAttributeNS(null, "ReferencedData", ""+referencedData);
	}

  	public boolean getReferencedData(){
		String referencedData = element.getAttributeNS(null, "ReferencedData");
  		logger.exiting(getClass().getName(), "getReferencedData", referencedData);
		// A missing attribute reads as an empty string and therefore as false.
		return Boolean.valueOf(referencedData).booleanValue();
	}

}
