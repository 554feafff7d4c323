/*
 * Builds a new XML Signature DigestMethod element or wraps an existing one; the only content this
 * class manages is the Algorithm attribute. The two short constructors pass the SHA-1 digest
 * identifier to the constructors that take a URI, so every newly built element gets an Algorithm
 * attribute. The Element constructor wraps existing markup and leaves the attribute as it finds
 * it. getAlgorithm reads the attribute from the shared element field that the superclass
 * constructors set up.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.exceptions.SigException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML Digital Signature DigestMethod type
 */
public abstract class DigestMethodType extends SigElementType 
{
	/**
	 * Generate a DigestMethod element (using SHA-1 digest algorithm)
	 * @param		doc		Document object that will contain a new element
	 * @param		nsArray	Array of namespaces
	 */
	public DigestMethodType(Document doc, Hashtable nsArray)
		throws XMLSecurityException
	{
		// Chains to the three-argument constructor, so the null check and the attribute write live
		// in one place.
		this(doc, nsArray, "http://www.w3.org/2000/09/xmldsig#sha1");	
	}
	
	/**
	 * Generate a DigestMethod element (using SHA-1 digest algorithm)
	 * @param		parent			Element to wrap a new element
	 */
	public DigestMethodType(XMLElementType parent)
		throws XMLSecurityException
	{
		this(parent, "http://www.w3.org/2000/09/xmldsig#sha1");
	}
	
	/**
	 * Generate a DigestMethod element
	 * @param		doc				Document object that will contain a new element
	 * @param		nsArray			Array of namespaces
	 * @param		digestURI		digest algorithm
	 */
	public DigestMethodType(Document doc, Hashtable nsArray, String digestURI)
		throws XMLSecurityException
	{
		super(doc, nsArray);
		// The attribute is written only after super has created element. A null URI raises
		// SigException rather than leaving a DigestMethod with no Algorithm.
		if (digestURI != null) {
			logger.finer("digest algorithm = " + digestURI);
			element.setAttribute("Algorithm", digestURI);
		}
		else {
			throw new SigException(
				105, "digest algorithm cannot be null");
		}
	}
	
	/**
	 * Generate a DigestMethod element
	 * @param		parent			Element to wrap a new element
	 * @param		digestURI		digest algorithm
	 */
	public DigestMethodType(XMLElementType parent, String digestURI)
		throws XMLSecurityException
	{
		super(parent);
		// Follows the same rule as the document-based constructor, applied to the element that the
		// parent-based super call created.
		if (digestURI != null) {
			logger.finer("digest algorithm = " + digestURI);
			element.setAttribute("Algorithm", digestURI);
		}
		else {
			throw new SigException(
				105, "digest algorithm cannot be null");
		}
	}
	
	/**
	 * Make a DigestMethod object
	 * @param		elem			Element object (must have a namespace)
	 */
	public DigestMethodType(Element elem)
		throws XMLSecurityException
	{
		// No Algorithm check happens here, so a wrapped element without the attribute is accepted
		// as it is.
		super(elem);
	}
	
	/**
	 * Returns exactly what super.isChild returns; DigestMethod adds no allowed children of its
	 * own.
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
	 * Get an Algorithm attribute
	 * @return		algorithm to digest
	 */
	public String getAlgorithm()
	{
		// Under DOM rules, an absent attribute gives an empty string rather than null, so callers
		// must test for emptiness and not for null.
		String digestURI = element.getAttribute("Algorithm");
		logger.exiting(getClass().getName(), "getAlgorithm", digestURI);
		return digestURI;
	}
}
