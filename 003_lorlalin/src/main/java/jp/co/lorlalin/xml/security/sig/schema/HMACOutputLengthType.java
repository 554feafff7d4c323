/*
 * Represents an HMACOutputLength element whose content is a BigInteger bit count. That value is
 * stored and read through the inherited setBigInteger and getBigInteger pair. Constructors either
 * create a new element, optionally writing the length at once, or wrap an existing one. setLength
 * and getLength then work on that same element, so a value set after construction replaces the one
 * written by the constructor.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.math.BigInteger;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * HMAC output size definition
 */
public abstract class HMACOutputLengthType extends SigElementType 
{
		/**
		 * Generate a HMACOutputLength object
		 * @param		doc		Document object that has a new element
		 * @param		nsArray	Array of namespaces
		 */
	public HMACOutputLengthType(Document doc, Hashtable nsArray)
	    throws XMLSecurityException
	{
		super(doc, nsArray);
	}
		    
	/**
	 * Generate a HMACOutputLength object
	 * @param		parent			Element tha will wrap a new element
	 */
	public HMACOutputLengthType(XMLElementType parent)
	    throws XMLSecurityException
	{
		super(parent);
	}
		    
	/**
	 * Generate a HMACOutputLength object
	 * @param		doc		Document object that will contain a new element
	 * @param		nsArray	Array of namespaces
	 * @param		out		output size type of BigInteger
	 * @exception	XMLSecurityException
	 */
	public HMACOutputLengthType(Document doc, Hashtable nsArray, BigInteger out)
	    throws XMLSecurityException
	{
		super(doc, nsArray);
	    // setLength can only run after super has created element, because it writes into that
	    // element.
	    setLength(out);
	}
		    
	/**
	 * Generate a HMACOutputLength object
	 * @param		parent			Element tha will wrap a new element
	 * @param		out		output size type of BigInteger
	 */
	public HMACOutputLengthType(XMLElementType parent, BigInteger out)
	    throws XMLSecurityException
	{
		super(parent);
	    // Same order as the document-based constructor: create through the parent first, then
	    // write the length.
	    setLength(out);
	}
		    
		/**
		 * Make a HMACOutputLength object
		 * @param		elem			Element object(the object must have a namespace)
		 */
	public HMACOutputLengthType(Element elem)
		throws XMLSecurityException
	{
		// The wrapped element's text is not parsed here; any problem with its content only shows
		// up when getLength is called.
		super(elem);
	}
		    
	/**
	 * Returns exactly what super.isChild returns; HMACOutputLength adds no child names.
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
	     * Set output length
	     * @param		length		output size type of BigInteger
	     */
		public void setLength(BigInteger length)
		{
		    logger.entering(
			    getClass().getName(), "setLength", new Object[]{length});

		    // The entering log records the value, and then the inherited setter turns it into
		    // element text.
		    super.setBigInteger(length);
		}
		    
	    /**
		 * Get output length
		 */
		public BigInteger getLength()
		{
		    // The value is parsed from the element's text on every call rather than cached, so it
		    // always matches the DOM.
		    BigInteger retval = super.getBigInteger();
		    logger.exiting(getClass().getName(), "getLength", retval);
		    return retval;
		}
}
