/*
 * Represents a DigestValue element whose text is base64. All encoding and decoding is inherited
 * from SigBase64BinaryType, and this class only adds digest-named accessors with trace logging.
 * The constructors that take a byte array hand it to the superclass, so the element is created and
 * filled in one step, while the Element constructor wraps content that already exists.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML Digital Signature DigestValue type
 */
public abstract class DigestValueType extends SigBase64BinaryType
{
	/**
	 * Generate a DigestValue object
	 * @param		doc		Document object which will contain a new element
	 * @param		nsArray	Array of namespaces
	 */
	public DigestValueType(Document doc, Hashtable nsArray)
		throws XMLSecurityException
	{
		super(doc, nsArray);
	}
	
	/**
	 * Generate a DigestValue object
	 * @param		parent			Element to wrap a new element
	 */
	public DigestValueType(XMLElementType parent)
		throws XMLSecurityException
	{
		super(parent);
	}
	
	/**
	 * Generate a DigestValue object
	 * @param		doc		Document object that will contain a new element
	 * @param		nsArray	Array of namespaces
	 * @param		digest	digest value
	 */
	public DigestValueType(Document doc, Hashtable nsArray, byte[] digest)
	    throws XMLSecurityException
	{
		// The digest bytes go to the superclass constructor, which builds the element and its
		// base64 content together.
		super(doc, nsArray, digest);
	}
		    
	/**
	 * Generate a DigestValue object
	 * @param		parent			Element tha will wrap a new element
	 * @param		digest	digest value
	 */
	public DigestValueType(XMLElementType parent, byte[] digest)
	    throws XMLSecurityException
	{
		// Same as the document-based form, except the new element is created through the parent
		// wrapper.
		super(parent, digest);
	}
	    
		/**
		 * Make a DigestValue object
		 * @param		elem			Element object which will be based on(the object must have a namespace)
		 */
	public DigestValueType(Element elem)
		throws XMLSecurityException
	{
		super(elem);
	}
		
	/**
	 * Returns exactly what super.isChild returns; DigestValue allows no extra child names.
	 */
	protected boolean isChild(String namespace, String name)
	{
		boolean retval = false;
		if (super.isChild(namespace, name)) {
			retval = true;
		}
			
		return retval;
	}
	    
	/**
	 * Set a DigestValue
	 * @param		digestValue		digest bit strings
	 */
	public void setDigest(byte[] digestValue)
	{
	    logger.entering(
	        getClass().getName(), "setDigest", new Object[]{digestValue});

	    // The raw digest bytes go in, and setBase64Text decides how they become the element's
	    // text.
	    super.setBase64Text(digestValue);
	}
		    
	/**
	 * Get a DigestValue
	 */
	public byte[] getDigest()
	{
	    // The bytes are decoded from the element's current base64 text by the inherited getter, so
	    // they reflect any later change to the DOM.
	    byte[] retval = super.getBase64Text();
	    logger.exiting(getClass().getName(), "getDigest", retval);
	    return retval;
	}
}
