/*
 * Wraps a DOM element whose direct children are unsigned signature property elements in the ETSI
 * XAdES namespace. Each of thirteen child kinds gets the same six operations: append, replace at
 * an index, count, fetch by index, fetch all, and remove. Every operation acts on the inherited
 * element field, so each change is visible at once in the owning DOM document and to the next
 * call. Lookup by kind and index goes through the inherited getDirectChildElement and getLength,
 * which are given a namespace and local name. Add and remove work only by node identity through
 * appendChild and removeChild.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLArchiveTimeStamp;
import jp.co.lorlalin.xml.security.xades.container.XMLAttrAuthoritiesCertValues;
import jp.co.lorlalin.xml.security.xades.container.XMLAttributeCertificateRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLAttributeRevocationRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLAttributeRevocationValues;
import jp.co.lorlalin.xml.security.xades.container.XMLCertificateValues;
import jp.co.lorlalin.xml.security.xades.container.XMLCompleteCertificateRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLCompleteRevocationRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLCounterSignature;
import jp.co.lorlalin.xml.security.xades.container.XMLRefsOnlyTimeStamp;
import jp.co.lorlalin.xml.security.xades.container.XMLRevocationValues;
import jp.co.lorlalin.xml.security.xades.container.XMLSigAndRefsTimeStamp;
import jp.co.lorlalin.xml.security.xades.container.XMLSignatureTimeStamp;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Nothing in this class limits how many children of a kind exist or in what order the kinds
 * appear. Any kind may be added any number of times, and children stay in the order they were
 * appended or replaced.
 */
public abstract class UnsignedSignaturePropertiesType extends XAdESElementType 
{
	/**
	 * Builds a new element in doc through the superclass, then appends each child's element in
	 * array order, so ch[0] becomes the first child. A null array throws XAdESException code 105.
	 * An empty array is accepted and leaves the element empty. A null entry fails with
	 * NullPointerException when getElement is called on it.
	 */
	public UnsignedSignaturePropertiesType(Document doc, Hashtable ne, XMLElementType[] ch) throws XMLSecurityException 
	{
		super(doc, ne);
		// The null check comes after super(doc, ne), so the superclass has already built the
		// element when code 105 is thrown.
		if(ch != null) 
		{
			for (int i=0; i<ch.length; i++) 
			{
				// appendChild first detaches a node that already has a parent, so a child taken
				// from another tree leaves that tree. A node owned by a different Document makes
				// the DOM throw DOMException, which is not caught here.
				element.appendChild(ch[i].getElement());
			}
		} else 
		{
			throw new XAdESException(105, "child element cannot be null");
		}
	}

	/**
	 * Handles children the same way as the Document constructor, but the superclass sets up
	 * element from parent. The children are appended only after super(parent) returns, so they go
	 * under the element this object holds. A null array again throws code 105.
	 */
	public UnsignedSignaturePropertiesType(XMLElementType parent, XMLElementType[] ch) throws XMLSecurityException 
	{
		super(parent);
		if(ch != null) 
		{
			for (int i=0; i<ch.length; i++) 
			{
				element.appendChild(ch[i].getElement());
			}
		} else 
		{
			// Uses the same code and message as the other constructor, so callers cannot tell the
			// two constructors apart by the exception.
			throw new XAdESException(105, "child element cannot be null");
		}
	}
	
	/**
	 * Wraps an existing element, as when reading a document. No children are added or checked, and
	 * the current child list is kept as it is.
	 */
	public UnsignedSignaturePropertiesType(Element e) throws XMLSecurityException 
	{
		super(e);
	}
	
	/**
	 * Appends after all existing children whatever their kind. A CounterSignature added after a
	 * time stamp therefore follows it, and the order of add calls across kinds fixes the document
	 * order. A null argument throws code 200 before the tree is touched.
	 */
	public void addCounterSignature(XMLCounterSignature cs) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "addCounterSignature", new Object[]{cs});
		if(cs != null) 
		{
			// A DOMException from appendChild, such as a node from another Document, is not caught
			// and reaches the caller unchanged.
			element.appendChild(cs.getElement());
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "addCounterSignature");
	}
	
	/**
	 * Replaces the index-th CounterSignature, counting only CounterSignature children from zero.
	 * With children [SignatureTimeStamp, CounterSignature, CounterSignature], index 1 selects the
	 * third node overall. The new node takes the old one's place, so its position among siblings
	 * is kept.
	 */
	public void setCounterSignature(XMLCounterSignature cs, int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "setCounterSignature", new Object[]{cs, Integer.valueOf(index)});
		// The argument is checked before the lookup, so a null cs throws code 200 even when index
		// matches nothing.
		if(cs != null) 
		{
			Element child = getDirectChildElement(
					"http://uri.etsi.org/01903/v1.3.2#", "CounterSignature", index);
			// A null result means no CounterSignature at that index. It is reported as code 200
			// and the tree is left unchanged.
			if(child != null) 
			{
				// Going through getParentNode reaches the node that actually holds the match.
				// replaceChild detaches the replacement from any earlier parent before inserting
				// it, and the replaced node is left detached.
				child.getParentNode().replaceChild(cs.getElement(), child);
			} else 
			{
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "setCounterSignature");
	}
	
	/**
	 * Uses the same namespace and local name as the index lookups, so valid indexes run from zero
	 * to this result minus one. Only an exiting log record is written, with no matching entering
	 * record.
	 */
	public int getCounterSignatureLength() 
	{
		int length = getLength("http://uri.etsi.org/01903/v1.3.2#", "CounterSignature");
		logger.exiting(this.getClass().getName(), "getCounterSignatureLength", Integer.valueOf(length));
		return length;
	}
	
	/**
	 * Returns null instead of throwing when no CounterSignature exists at index. Each call builds
	 * a new wrapper, so two calls with the same index give two distinct wrapper objects.
	 */
	public XMLCounterSignature getCounterSignature(int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getCounterSignature", new Object[]{Integer.valueOf(index)});
		XMLCounterSignature retval = null;
		Element child = getDirectChildElement(
				"http://uri.etsi.org/01903/v1.3.2#", "CounterSignature", index);
		if(child != null) 
		{
			retval = new XMLCounterSignature(child);
		}
		logger.exiting(this.getClass().getName(), "getCounterSignature", retval);
		return retval;
	}
	
	public XMLCounterSignature[] getCounterSignature() throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getCounterSignature");
		// The count is read once before the loop. The array size and the indexes fetched are fixed
		// from this single value.
		int length = getCounterSignatureLength();
		XMLCounterSignature[] list = new XMLCounterSignature[length];
		// Fetches in index order, so the array follows the children's document order. Two matches
		// give length 2, filled from getCounterSignature(0) and then getCounterSignature(1). With
		// no matches the result is an empty array, never null.
		for (int i=0; i<length; i++) 
		{
			list[i] = getCounterSignature(i);
		}
		logger.exiting(this.getClass().getName(), "getCounterSignature", list);
		return list;
	}
	
	/**
	 * Removes by node identity: cs.getElement() must itself be a child of the wrapped element. The
	 * argument is returned so the caller keeps a handle to the detached node.
	 */
	public XMLCounterSignature removeCounterSignature(XMLCounterSignature cs) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "removeCounterSignature", new Object[]{cs});
		if(cs != null) 
		{
			try 
			{
				// The element's name is not checked here, so whichever child node cs wraps is
				// removed.
				element.removeChild(cs.getElement());
			} catch (DOMException de) 
			{
				// Any DOMException from removeChild, such as a node with a different parent or no
				// parent at all, becomes code 200. The original exception is not kept.
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "target node cannot be null");
		}
		logger.exiting(this.getClass().getName(), "removeCounterSignature", cs);
		return cs;
	}
	
	/**
	 * Appends a SignatureTimeStamp after every existing child of any kind. Earlier
	 * SignatureTimeStamp children are not checked, so repeated calls add more entries instead of
	 * replacing one.
	 */
	public void addSignatureTimeStamp(XMLSignatureTimeStamp sts) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "addSignatureTimeStamp", new Object[]{sts});
		if(sts != null) 
		{
			element.appendChild(sts.getElement());
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "addSignatureTimeStamp");
	}
	
	/**
	 * The index counts SignatureTimeStamp children only. Other kinds in between do not shift it. A
	 * null argument and a missing match both give code 200, and in both cases nothing is replaced.
	 */
	public void setSignatureTimeStamp(XMLSignatureTimeStamp sts, int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "setSignatureTimeStamp", new Object[]{sts, Integer.valueOf(index)});
		if(sts != null) 
		{
			Element child = getDirectChildElement(
					"http://uri.etsi.org/01903/v1.3.2#", "SignatureTimeStamp", index);
			if(child != null) 
			{
				// The replacement keeps the old node's sibling position, unlike removing it and
				// adding anew, which would move it to the end.
				child.getParentNode().replaceChild(sts.getElement(), child);
			} else 
			{
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "setSignatureTimeStamp");
	}
	
	/**
	 * Gives the upper bound for the index methods: indexes from 0 to this value minus 1 find a
	 * SignatureTimeStamp.
	 */
	public int getSignatureTimeStampLength() 
	{
		int length = getLength("http://uri.etsi.org/01903/v1.3.2#", "SignatureTimeStamp");
		logger.exiting(this.getClass().getName(), "getSignatureTimeStampLength", Integer.valueOf(length));
		return length;
	}

	/**
	 * Yields null for an index with no SignatureTimeStamp, so callers must check the result before
	 * use.
	 */
	public XMLSignatureTimeStamp getSignatureTimeStamp(int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getSignatureTimeStamp", new Object[]{Integer.valueOf(index)});
		XMLSignatureTimeStamp retval = null;
		Element child = getDirectChildElement(
				"http://uri.etsi.org/01903/v1.3.2#", "SignatureTimeStamp", index);
		if(child != null) 
		{
			retval = new XMLSignatureTimeStamp(child);
		}
		logger.exiting(this.getClass().getName(), "getSignatureTimeStamp", retval);
		return retval;
	}

	/**
	 * Gives an array in document order, empty when the element has no SignatureTimeStamp children.
	 */
	public XMLSignatureTimeStamp[] getSignatureTimeStamp() throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getSignatureTimeStamp");
		int length = getSignatureTimeStampLength();
		XMLSignatureTimeStamp[] list = new XMLSignatureTimeStamp[length];
		for (int i=0; i<length; i++) 
		{
			list[i] = getSignatureTimeStamp(i);
		}
		logger.exiting(this.getClass().getName(), "getSignatureTimeStamp", list);
		return list;
	}

	/**
	 * Removal only succeeds when sts.getElement() is a child of the wrapped element. A
	 * DOMException becomes code 200, and the argument is returned as is.
	 */
	public XMLSignatureTimeStamp removeSignatureTimeStamp(XMLSignatureTimeStamp sts) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "removeSignatureTimeStamp", new Object[]{sts});
		if(sts != null) 
		{
			try 
			{
				element.removeChild(sts.getElement());
			} catch (DOMException de) 
			{
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "target node cannot be null");
		}
		logger.exiting(this.getClass().getName(), "removeSignatureTimeStamp", sts);
		return sts;
	}
	
	/**
	 * Appends after all current children. Calling it twice leaves two CompleteCertificateRefs
	 * elements.
	 */
	public void addCompleteCertificateRefs(XMLCompleteCertificateRefs ccr) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "addCompleteCertificateRefs", new Object[]{ccr});
		if(ccr != null) 
		{
			element.appendChild(ccr.getElement());
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "addCompleteCertificateRefs");
	}
	
	/**
	 * Finds the index-th CompleteCertificateRefs, counting from zero among that kind only, and
	 * swaps the new node into its place. If there are three such children, index 3 finds nothing
	 * and throws code 200.
	 */
	public void setCompleteCertificateRefs(XMLCompleteCertificateRefs ccr, int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "setCompleteCertificateRefs", new Object[]{ccr, Integer.valueOf(index)});
		if(ccr != null) 
		{
			Element child = getDirectChildElement(
					"http://uri.etsi.org/01903/v1.3.2#", "CompleteCertificateRefs", index);
			if(child != null) 
			{
				child.getParentNode().replaceChild(ccr.getElement(), child);
			} else 
			{
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "setCompleteCertificateRefs");
	}
	
	/**
	 * Counts CompleteCertificateRefs children with the same name pair used by the index lookups.
	 */
	public int getCompleteCertificateRefsLength() 
	{
		int length = getLength("http://uri.etsi.org/01903/v1.3.2#", "CompleteCertificateRefs");
		logger.exiting(this.getClass().getName(), "getCompleteCertificateRefsLength", Integer.valueOf(length));
		return length;
	}
	
	/**
	 * Returns a new wrapper around the matched element, or null when index is out of the counted
	 * range.
	 */
	public XMLCompleteCertificateRefs getCompleteCertificateRefs(int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getCompleteCertificateRefs", new Object[]{Integer.valueOf(index)});
		XMLCompleteCertificateRefs retval = null;
		Element child = getDirectChildElement(
				"http://uri.etsi.org/01903/v1.3.2#", "CompleteCertificateRefs", index);
		if(child != null) 
		{
			retval = new XMLCompleteCertificateRefs(child);
		}
		logger.exiting(this.getClass().getName(), "getCompleteCertificateRefs", retval);
		return retval;
	}
	
	/**
	 * Sizes the array from one count, then fills each slot by index lookup. Zero matches give an
	 * empty array.
	 */
	public XMLCompleteCertificateRefs[] getCompleteCertificateRefs() throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getCompleteCertificateRefs");
		int length = getCompleteCertificateRefsLength();
		XMLCompleteCertificateRefs[] list = new XMLCompleteCertificateRefs[length];
		for (int i=0; i<length; i++) 
		{
			list[i] = getCompleteCertificateRefs(i);
		}
		logger.exiting(this.getClass().getName(), "getCompleteCertificateRefs", list);
		return list;
	}
	
	/**
	 * Detaches the node wrapped by ccr from the element. Failure to find it as a child surfaces as
	 * code 200, and a null ccr as a separate code 200 message.
	 */
	public XMLCompleteCertificateRefs removeCompleteCertificateRefs(XMLCompleteCertificateRefs ccr) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "removeCompleteCertificateRefs", new Object[]{ccr});
		if(ccr != null) 
		{
			try 
			{
				element.removeChild(ccr.getElement());
			} catch (DOMException de) 
			{
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "target node cannot be null");
		}
		logger.exiting(this.getClass().getName(), "removeCompleteCertificateRefs", ccr);
		return ccr;
	}
	
	/**
	 * Adds a CompleteRevocationRefs at the end of the child list, whatever kinds are already
	 * present.
	 */
	public void addCompleteRevocationRefs(XMLCompleteRevocationRefs crr) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "addCompleteRevocationRefs", new Object[]{crr});
		if(crr != null) 
		{
			element.appendChild(crr.getElement());
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "addCompleteRevocationRefs");
	}
	
	/**
	 * Replaces in place the CompleteRevocationRefs at index, counted among that kind only. A null
	 * crr or no match throws code 200 and leaves the tree unchanged.
	 */
	public void setCompleteRevocationRefs(XMLCompleteRevocationRefs crr, int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "setCompleteRevocationRefs", new Object[]{crr, Integer.valueOf(index)});
		if(crr != null) 
		{
			Element child = getDirectChildElement(
					"http://uri.etsi.org/01903/v1.3.2#", "CompleteRevocationRefs", index);
			if(child != null) 
			{
				child.getParentNode().replaceChild(crr.getElement(), child);
			} else 
			{
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "setCompleteRevocationRefs");
	}
	
	/**
	 * Result bounds the index accepted by setCompleteRevocationRefs and getCompleteRevocationRefs.
	 */
	public int getCompleteRevocationRefsLength() 
	{
		int length = getLength("http://uri.etsi.org/01903/v1.3.2#", "CompleteRevocationRefs");
		logger.exiting(this.getClass().getName(), "getCompleteRevocationRefsLength", Integer.valueOf(length));
		return length;
	}
	
	/**
	 * Returns null rather than throwing when index does not select a CompleteRevocationRefs child.
	 */
	public XMLCompleteRevocationRefs getCompleteRevocationRefs(int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getCompleteRevocationRefs", new Object[]{Integer.valueOf(index)});
		XMLCompleteRevocationRefs retval = null;
		Element child = getDirectChildElement(
				"http://uri.etsi.org/01903/v1.3.2#", "CompleteRevocationRefs", index);
		if(child != null) 
		{
			retval = new XMLCompleteRevocationRefs(child);
		}
		logger.exiting(this.getClass().getName(), "getCompleteRevocationRefs", retval);
		return retval;
	}
	
	/**
	 * Collects every CompleteRevocationRefs wrapper in document order. With one match the array
	 * has length 1.
	 */
	public XMLCompleteRevocationRefs[] getCompleteRevocationRefs() throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getCompleteRevocationRefs");
		int length = getCompleteRevocationRefsLength();
		XMLCompleteRevocationRefs[] list = new XMLCompleteRevocationRefs[length];
		for (int i=0; i<length; i++) 
		{
			list[i] = getCompleteRevocationRefs(i);
		}
		logger.exiting(this.getClass().getName(), "getCompleteRevocationRefs", list);
		return list;
	}
	
	/**
	 * Removes by identity of crr.getElement(). A node that is not a child of the wrapped element
	 * makes removeChild throw, reported as code 200.
	 */
	public XMLCompleteRevocationRefs removeCompleteRevocationRefs(XMLCompleteRevocationRefs crr) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "removeCompleteRevocationRefs", new Object[]{crr});
		if(crr != null) 
		{
			try 
			{
				element.removeChild(crr.getElement());
			} catch (DOMException de) 
			{
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "target node cannot be null");
		}
		logger.exiting(this.getClass().getName(), "removeCompleteRevocationRefs", crr);
		return crr;
	}
	
	/**
	 * Appends an AttributeCertificateRefs after every existing child. The tree is unchanged when
	 * acr is null and code 200 is thrown.
	 */
	public void addAttributeCertificateRefs(XMLAttributeCertificateRefs acr) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "addAttributeCertificateRefs", new Object[]{acr});
		if(acr != null) 
		{
			element.appendChild(acr.getElement());
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "addAttributeCertificateRefs");
	}
	
	/**
	 * Replaces the index-th AttributeCertificateRefs in place. Index 0 is the first such child
	 * even if other kinds precede it.
	 */
	public void setAttributeCertificateRefs(XMLAttributeCertificateRefs acr, int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "setAttributeCertificateRefs", new Object[]{acr, Integer.valueOf(index)});
		if(acr != null) 
		{
			Element child = getDirectChildElement(
					"http://uri.etsi.org/01903/v1.3.2#", "AttributeCertificateRefs", index);
			if(child != null) 
			{
				child.getParentNode().replaceChild(acr.getElement(), child);
			} else 
			{
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "setAttributeCertificateRefs");
	}
	
	/**
	 * Number of AttributeCertificateRefs children, found through the shared getLength helper.
	 */
	public int getAttributeCertificateRefsLength() 
	{
		int length = getLength("http://uri.etsi.org/01903/v1.3.2#", "AttributeCertificateRefs");
		logger.exiting(this.getClass().getName(), "getAttributeCertificateRefsLength", Integer.valueOf(length));
		return length;
	}
	
	/**
	 * Wraps the matched AttributeCertificateRefs, or returns null when nothing matches.
	 */
	public XMLAttributeCertificateRefs getAttributeCertificateRefs(int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getAttributeCertificateRefs", new Object[]{Integer.valueOf(index)});
		XMLAttributeCertificateRefs retval = null;
		Element child = getDirectChildElement(
				"http://uri.etsi.org/01903/v1.3.2#", "AttributeCertificateRefs", index);
		if(child != null) 
		{
			retval = new XMLAttributeCertificateRefs(child);
		}
		logger.exiting(this.getClass().getName(), "getAttributeCertificateRefs", retval);
		return retval;
	}
	
	/**
	 * Array of all AttributeCertificateRefs in document order, empty when none exist.
	 */
	public XMLAttributeCertificateRefs[] getAttributeCertificateRefs() throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getAttributeCertificateRefs");
		int length = getAttributeCertificateRefsLength();
		XMLAttributeCertificateRefs[] list = new XMLAttributeCertificateRefs[length];
		for (int i=0; i<length; i++) 
		{
			list[i] = getAttributeCertificateRefs(i);
		}
		logger.exiting(this.getClass().getName(), "getAttributeCertificateRefs", list);
		return list;
	}
	
	/**
	 * Detaches the given node from the element and returns the argument. A node under another
	 * parent gives code 200.
	 */
	public XMLAttributeCertificateRefs removeAttributeCertificateRefs(XMLAttributeCertificateRefs acr) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "removeAttributeCertificateRefs", new Object[]{acr});
		if(acr != null) 
		{
			try 
			{
				element.removeChild(acr.getElement());
			} catch (DOMException de) 
			{
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "target node cannot be null");
		}
		logger.exiting(this.getClass().getName(), "removeAttributeCertificateRefs", acr);
		return acr;
	}

	/**
	 * Adds an AttributeRevocationRefs as the last child. Existing entries of the same kind are
	 * kept.
	 */
	public void addAttributeRevocationRefs(XMLAttributeRevocationRefs arr) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "addAttributeRevocationRefs", new Object[]{arr});
		if(arr != null) 
		{
			element.appendChild(arr.getElement());
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "addAttributeRevocationRefs");
	}
	
	/**
	 * The new node replaces the index-th AttributeRevocationRefs and takes its position. No match
	 * at index throws code 200.
	 */
	public void setAttributeRevocationRefs(XMLAttributeRevocationRefs arr, int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "setAttributeRevocationRefs", new Object[]{arr, Integer.valueOf(index)});
		if(arr != null) 
		{
			Element child = getDirectChildElement(
					"http://uri.etsi.org/01903/v1.3.2#", "AttributeRevocationRefs", index);
			if(child != null) 
			{
				child.getParentNode().replaceChild(arr.getElement(), child);
			} else 
			{
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "setAttributeRevocationRefs");
	}
	
	/**
	 * Counts AttributeRevocationRefs children. This bounds the index methods for that kind.
	 */
	public int getAttributeRevocationRefsLength() 
	{
		int length = getLength("http://uri.etsi.org/01903/v1.3.2#", "AttributeRevocationRefs");
		logger.exiting(this.getClass().getName(), "getAttributeRevocationRefsLength", Integer.valueOf(length));
		return length;
	}
	
	/**
	 * Null when index selects no AttributeRevocationRefs. Otherwise a fresh wrapper around the
	 * found element.
	 */
	public XMLAttributeRevocationRefs getAttributeRevocationRefs(int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getAttributeRevocationRefs", new Object[]{Integer.valueOf(index)});
		XMLAttributeRevocationRefs retval = null;
		Element child = getDirectChildElement(
				"http://uri.etsi.org/01903/v1.3.2#", "AttributeRevocationRefs", index);
		if(child != null) 
		{
			retval = new XMLAttributeRevocationRefs(child);
		}
		logger.exiting(this.getClass().getName(), "getAttributeRevocationRefs", retval);
		return retval;
	}
	
	/**
	 * Fills one slot per counted AttributeRevocationRefs, in the order they appear among the
	 * children.
	 */
	public XMLAttributeRevocationRefs[] getAttributeRevocationRefs() throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getAttributeRevocationRefs");
		int length = getAttributeRevocationRefsLength();
		XMLAttributeRevocationRefs[] list = new XMLAttributeRevocationRefs[length];
		for (int i=0; i<length; i++) 
		{
			list[i] = getAttributeRevocationRefs(i);
		}
		logger.exiting(this.getClass().getName(), "getAttributeRevocationRefs", list);
		return list;
	}
	
	/**
	 * Takes an XMLAttributeRevocationRefs. The overload below with the same name takes an
	 * XMLSigAndRefsTimeStamp, and Java picks between them by the argument's static type.
	 */
	public XMLAttributeRevocationRefs removeAttributeRevocationRefs(XMLAttributeRevocationRefs arr) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "removeAttributeRevocationRefs", new Object[]{arr});
		if(arr != null) 
		{
			try 
			{
				element.removeChild(arr.getElement());
			} catch (DOMException de) 
			{
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "target node cannot be null");
		}
		logger.exiting(this.getClass().getName(), "removeAttributeRevocationRefs", arr);
		return arr;
	}
	
	/**
	 * Appends a SigAndRefsTimeStamp after all existing children. Repeated calls accumulate
	 * entries.
	 */
	public void addSigAndRefsTimeStamp(XMLSigAndRefsTimeStamp srts) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "addSigAndRefsTimeStamp", new Object[]{srts});
		if(srts != null) 
		{
			element.appendChild(srts.getElement());
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "addSigAndRefsTimeStamp");
	}
	
	/**
	 * Replaces the SigAndRefsTimeStamp at index, counted among that kind only. A null argument or
	 * missing match throws code 200 with no change.
	 */
	public void setSigAndRefsTimeStamp(XMLSigAndRefsTimeStamp srts, int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "setSigAndRefsTimeStamp", new Object[]{srts, Integer.valueOf(index)});
		if(srts != null) 
		{
			Element child = getDirectChildElement(
					"http://uri.etsi.org/01903/v1.3.2#", "SigAndRefsTimeStamp", index);
			if(child != null) 
			{
				child.getParentNode().replaceChild(srts.getElement(), child);
			} else 
			{
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "setSigAndRefsTimeStamp");
	}
	
	/**
	 * Counts SigAndRefsTimeStamp children with the same name pair as the index lookups.
	 */
	public int getSigAndRefsTimeStampLength() 
	{
		int length = getLength("http://uri.etsi.org/01903/v1.3.2#", "SigAndRefsTimeStamp");
		logger.exiting(this.getClass().getName(), "getSigAndRefsTimeStampLength", Integer.valueOf(length));
		return length;
	}
	
	/**
	 * Returns a new wrapper around the index-th SigAndRefsTimeStamp, or null if there is none.
	 */
	public XMLSigAndRefsTimeStamp getSigAndRefsTimeStamp(int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getSigAndRefsTimeStamp", new Object[]{Integer.valueOf(index)});
		XMLSigAndRefsTimeStamp retval = null;
		Element child = getDirectChildElement(
				"http://uri.etsi.org/01903/v1.3.2#", "SigAndRefsTimeStamp", index);
		if(child != null) 
		{
			retval = new XMLSigAndRefsTimeStamp(child);
		}
		logger.exiting(this.getClass().getName(), "getSigAndRefsTimeStamp", retval);
		return retval;
	}
	
	/**
	 * Array of SigAndRefsTimeStamp wrappers in document order. Three matches fill indexes 0, 1 and
	 * 2.
	 */
	public XMLSigAndRefsTimeStamp[] getSigAndRefsTimeStamp() throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getSigAndRefsTimeStamp");
		int length = getSigAndRefsTimeStampLength();
		XMLSigAndRefsTimeStamp[] list = new XMLSigAndRefsTimeStamp[length];
		for (int i=0; i<length; i++) 
		{
			list[i] = getSigAndRefsTimeStamp(i);
		}
		logger.exiting(this.getClass().getName(), "getSigAndRefsTimeStamp", list);
		return list;
	}
	
	/**
	 * Chosen for an XMLSigAndRefsTimeStamp argument. It removes that node by identity and logs
	 * under the removeAttributeRevocationRefs name. Both null and a DOMException give code 200.
	 */
	public XMLSigAndRefsTimeStamp removeAttributeRevocationRefs(XMLSigAndRefsTimeStamp srts) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "removeAttributeRevocationRefs", new Object[]{srts});
		if(srts != null) 
		{
			try 
			{
				element.removeChild(srts.getElement());
			} catch (DOMException de) 
			{
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "target node cannot be null");
		}
		logger.exiting(this.getClass().getName(), "removeAttributeRevocationRefs", srts);
		return srts;
	}
	
	/**
	 * Adds a RefsOnlyTimeStamp as the last child, after all kinds already present.
	 */
	public void addRefsOnlyTimeStamp(XMLRefsOnlyTimeStamp rots) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "addRefsOnlyTimeStamp", new Object[]{rots});
		if(rots != null) 
		{
			element.appendChild(rots.getElement());
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "addRefsOnlyTimeStamp");
	}
	
	/**
	 * Puts the new node where the index-th RefsOnlyTimeStamp was. Counting ignores other kinds,
	 * and a miss throws code 200.
	 */
	public void setRefsOnlyTimeStamp(XMLRefsOnlyTimeStamp rots, int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "setRefsOnlyTimeStamp", new Object[]{rots, Integer.valueOf(index)});
		if(rots != null) 
		{
			Element child = getDirectChildElement(
					"http://uri.etsi.org/01903/v1.3.2#", "RefsOnlyTimeStamp", index);
			if(child != null) 
			{
				child.getParentNode().replaceChild(rots.getElement(), child);
			} else 
			{
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "setRefsOnlyTimeStamp");
	}
	
	/**
	 * Number of RefsOnlyTimeStamp children, and so the exclusive upper bound on their index.
	 */
	public int getRefsOnlyTimeStampLength() 
	{
		int length = getLength("http://uri.etsi.org/01903/v1.3.2#", "RefsOnlyTimeStamp");
		logger.exiting(this.getClass().getName(), "getRefsOnlyTimeStampLength", Integer.valueOf(length));
		return length;
	}
	
	/**
	 * Null for an index with no RefsOnlyTimeStamp. Otherwise a new wrapper per call.
	 */
	public XMLRefsOnlyTimeStamp getRefsOnlyTimeStamp(int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getRefsOnlyTimeStamp", new Object[]{Integer.valueOf(index)});
		XMLRefsOnlyTimeStamp retval = null;
		Element child = getDirectChildElement(
				"http://uri.etsi.org/01903/v1.3.2#", "RefsOnlyTimeStamp", index);
		if(child != null) 
		{
			retval = new XMLRefsOnlyTimeStamp(child);
		}
		logger.exiting(this.getClass().getName(), "getRefsOnlyTimeStamp", retval);
		return retval;
	}
	
	/**
	 * All RefsOnlyTimeStamp wrappers in document order. With none the array is empty, not null.
	 */
	public XMLRefsOnlyTimeStamp[] getRefsOnlyTimeStamp() throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getRefsOnlyTimeStamp");
		int length = getRefsOnlyTimeStampLength();
		XMLRefsOnlyTimeStamp[] list = new XMLRefsOnlyTimeStamp[length];
		for (int i=0; i<length; i++) 
		{
			list[i] = getRefsOnlyTimeStamp(i);
		}
		logger.exiting(this.getClass().getName(), "getRefsOnlyTimeStamp", list);
		return list;
	}
	
	/**
	 * Detaches rots.getElement() from the element. If that node is not a child, removeChild throws
	 * and code 200 is raised.
	 */
	public XMLRefsOnlyTimeStamp removeRefsOnlyTimeStamp(XMLRefsOnlyTimeStamp rots) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "removeRefsOnlyTimeStamp", new Object[]{rots});
		if(rots != null) 
		{
			try 
			{
				element.removeChild(rots.getElement());
			} catch (DOMException de) 
			{
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "target node cannot be null");
		}
		logger.exiting(this.getClass().getName(), "removeRefsOnlyTimeStamp", rots);
		return rots;
	}
	
	
	/**
	 * Appends a CertificateValues after every existing child. There is no check for one already
	 * present.
	 */
	public void addCertificateValues(XMLCertificateValues cv) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "addCertificateValues", new Object[]{cv});
		if(cv != null) 
		{
			element.appendChild(cv.getElement());
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "addCertificateValues");
	}
	
	/**
	 * Replaces the index-th CertificateValues in place, with index counted from zero among
	 * CertificateValues only.
	 */
	public void setCertificateValues(XMLCertificateValues cv, int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "setCertificateValues", new Object[]{cv, Integer.valueOf(index)});
		if(cv != null) 
		{
			Element child = getDirectChildElement(
					"http://uri.etsi.org/01903/v1.3.2#", "CertificateValues", index);
			if(child != null) 
			{
				child.getParentNode().replaceChild(cv.getElement(), child);
			} else 
			{
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "setCertificateValues");
	}
	
	/**
	 * Count of CertificateValues children, from the shared getLength helper.
	 */
	public int getCertificateValuesLength() 
	{
		int length = getLength("http://uri.etsi.org/01903/v1.3.2#", "CertificateValues");
		logger.exiting(this.getClass().getName(), "getCertificateValuesLength", Integer.valueOf(length));
		return length;
	}
	
	/**
	 * Returns null when no CertificateValues sits at index, so a loop past the count ends in null
	 * rather than an exception.
	 */
	public XMLCertificateValues getCertificateValues(int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getCertificateValues", new Object[]{Integer.valueOf(index)});
		XMLCertificateValues retval = null;
		Element child = getDirectChildElement(
				"http://uri.etsi.org/01903/v1.3.2#", "CertificateValues", index);
		if(child != null) 
		{
			retval = new XMLCertificateValues(child);
		}
		logger.exiting(this.getClass().getName(), "getCertificateValues", retval);
		return retval;
	}
	
	/**
	 * Reads the count once, then fetches each index, giving CertificateValues in document order.
	 */
	public XMLCertificateValues[] getCertificateValues() throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getCertificateValues");
		int length = getCertificateValuesLength();
		XMLCertificateValues[] list = new XMLCertificateValues[length];
		for (int i=0; i<length; i++) 
		{
			list[i] = getCertificateValues(i);
		}
		logger.exiting(this.getClass().getName(), "getCertificateValues", list);
		return list;
	}
	
	/**
	 * Removal by node identity. Null gives code 200 before any DOM call, and a non-child node
	 * gives code 200 through the caught DOMException.
	 */
	public XMLCertificateValues removeCertificateValues(XMLCertificateValues cv) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "removeCertificateValues", new Object[]{cv});
		if(cv != null) 
		{
			try 
			{
				element.removeChild(cv.getElement());
			} catch (DOMException de) 
			{
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "target node cannot be null");
		}
		logger.exiting(this.getClass().getName(), "removeCertificateValues", cv);
		return cv;
	}
	
	
	/**
	 * Adds a RevocationValues at the end of the child list.
	 */
	public void addRevocationValues(XMLRevocationValues rv) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "addRevocationValues", new Object[]{rv});
		if(rv != null) 
		{
			element.appendChild(rv.getElement());
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "addRevocationValues");
	}
	
	/**
	 * The new RevocationValues takes the place of the old one at index. Both a null argument and
	 * no match throw code 200.
	 */
	public void setRevocationValues(XMLRevocationValues rv, int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "setRevocationValues", new Object[]{rv, Integer.valueOf(index)});
		if(rv != null) 
		{
			Element child = getDirectChildElement(
					"http://uri.etsi.org/01903/v1.3.2#", "RevocationValues", index);
			if(child != null) 
			{
				child.getParentNode().replaceChild(rv.getElement(), child);
			} else 
			{
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "setRevocationValues");
	}
	
	/**
	 * Number of RevocationValues children, used as the array size by getRevocationValues().
	 */
	public int getRevocationValuesLength() 
	{
		int length = getLength("http://uri.etsi.org/01903/v1.3.2#", "RevocationValues");
		logger.exiting(this.getClass().getName(), "getRevocationValuesLength", Integer.valueOf(length));
		return length;
	}
	
	/**
	 * Null for a missing index. Otherwise a new wrapper around the matched RevocationValues
	 * element.
	 */
	public XMLRevocationValues getRevocationValues(int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getRevocationValues", new Object[]{Integer.valueOf(index)});
		XMLRevocationValues retval = null;
		Element child = getDirectChildElement(
				"http://uri.etsi.org/01903/v1.3.2#", "RevocationValues", index);
		if(child != null) 
		{
			retval = new XMLRevocationValues(child);
		}
		logger.exiting(this.getClass().getName(), "getRevocationValues", retval);
		return retval;
	}
	
	/**
	 * RevocationValues wrappers in document order, empty when there are none.
	 */
	public XMLRevocationValues[] getRevocationValues() throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getRevocationValues");
		int length = getRevocationValuesLength();
		XMLRevocationValues[] list = new XMLRevocationValues[length];
		for (int i=0; i<length; i++) 
		{
			list[i] = getRevocationValues(i);
		}
		logger.exiting(this.getClass().getName(), "getRevocationValues", list);
		return list;
	}
	
	/**
	 * Detaches the given node from the wrapped element and returns rv.
	 */
	public XMLRevocationValues removeRevocationValues(XMLRevocationValues rv) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "removeRevocationValues", new Object[]{rv});
		if(rv != null) 
		{
			try 
			{
				element.removeChild(rv.getElement());
			} catch (DOMException de) 
			{
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "target node cannot be null");
		}
		logger.exiting(this.getClass().getName(), "removeRevocationValues", rv);
		return rv;
	}
	
	
	/**
	 * Appends an AttrAuthoritiesCertValues after all current children, whatever their kind.
	 */
	public void addAttrAuthoritiesCertValues(XMLAttrAuthoritiesCertValues aacv) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "addAttrAuthoritiesCertValues", new Object[]{aacv});
		if(aacv != null) 
		{
			element.appendChild(aacv.getElement());
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "addAttrAuthoritiesCertValues");
	}
	
	/**
	 * Replaces the index-th AttrAuthoritiesCertValues without moving its position. Index is
	 * counted among that kind alone.
	 */
	public void setAttrAuthoritiesCertValues(XMLAttrAuthoritiesCertValues aacv, int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "setAttrAuthoritiesCertValues", new Object[]{aacv, Integer.valueOf(index)});
		if(aacv != null) 
		{
			Element child = getDirectChildElement(
					"http://uri.etsi.org/01903/v1.3.2#", "AttrAuthoritiesCertValues", index);
			if(child != null) 
			{
				child.getParentNode().replaceChild(aacv.getElement(), child);
			} else 
			{
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "setAttrAuthoritiesCertValues");
	}
	
	/**
	 * Count of AttrAuthoritiesCertValues children, which bounds the index lookups.
	 */
	public int getAttrAuthoritiesCertValuesLength() 
	{
		int length = getLength("http://uri.etsi.org/01903/v1.3.2#", "AttrAuthoritiesCertValues");
		logger.exiting(this.getClass().getName(), "getAttrAuthoritiesCertValuesLength", Integer.valueOf(length));
		return length;
	}
	
	/**
	 * Returns null when index matches no AttrAuthoritiesCertValues child.
	 */
	public XMLAttrAuthoritiesCertValues getAttrAuthoritiesCertValues(int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getAttrAuthoritiesCertValues", new Object[]{Integer.valueOf(index)});
		XMLAttrAuthoritiesCertValues retval = null;
		Element child = getDirectChildElement(
				"http://uri.etsi.org/01903/v1.3.2#", "AttrAuthoritiesCertValues", index);
		if(child != null) 
		{
			retval = new XMLAttrAuthoritiesCertValues(child);
		}
		logger.exiting(this.getClass().getName(), "getAttrAuthoritiesCertValues", retval);
		return retval;
	}
	
	/**
	 * Gathers each AttrAuthoritiesCertValues by index into an array of the counted size.
	 */
	public XMLAttrAuthoritiesCertValues[] getAttrAuthoritiesCertValues() throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getAttrAuthoritiesCertValues");
		int length = getAttrAuthoritiesCertValuesLength();
		XMLAttrAuthoritiesCertValues[] list = new XMLAttrAuthoritiesCertValues[length];
		for (int i=0; i<length; i++) 
		{
			list[i] = getAttrAuthoritiesCertValues(i);
		}
		logger.exiting(this.getClass().getName(), "getAttrAuthoritiesCertValues", list);
		return list;
	}
	
	/**
	 * Removal succeeds only when the node wrapped by aacv is a child of the element. Otherwise the
	 * DOMException becomes code 200.
	 */
	public XMLAttrAuthoritiesCertValues removeAttrAuthoritiesCertValues(XMLAttrAuthoritiesCertValues aacv) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "removeAttrAuthoritiesCertValues", new Object[]{aacv});
		if(aacv != null) 
		{
			try 
			{
				element.removeChild(aacv.getElement());
			} catch (DOMException de) 
			{
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "target node cannot be null");
		}
		logger.exiting(this.getClass().getName(), "removeAttrAuthoritiesCertValues", aacv);
		return aacv;
	}
	
	
	/**
	 * Adds an AttributeRevocationValues as the last child. Duplicates of this kind are allowed.
	 */
	public void addAttributeRevocationValues(XMLAttributeRevocationValues arv) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "addAttributeRevocationValues", new Object[]{arv});
		if(arv != null) 
		{
			element.appendChild(arv.getElement());
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "addAttributeRevocationValues");
	}
	
	/**
	 * Swaps in the new AttributeRevocationValues at the index-th position of that kind. A miss
	 * throws code 200 with the tree unchanged.
	 */
	public void setAttributeRevocationValues(XMLAttributeRevocationValues arv, int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "setAttributeRevocationValues", new Object[]{arv, Integer.valueOf(index)});
		if(arv != null) 
		{
			Element child = getDirectChildElement(
					"http://uri.etsi.org/01903/v1.3.2#", "AttributeRevocationValues", index);
			if(child != null) 
			{
				child.getParentNode().replaceChild(arv.getElement(), child);
			} else 
			{
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "setAttributeRevocationValues");
	}
	
	/**
	 * Counts AttributeRevocationValues children for the index methods.
	 */
	public int getAttributeRevocationValuesLength() 
	{
		int length = getLength("http://uri.etsi.org/01903/v1.3.2#", "AttributeRevocationValues");
		logger.exiting(this.getClass().getName(), "getAttributeRevocationValuesLength", Integer.valueOf(length));
		return length;
	}
	
	/**
	 * A new wrapper for the matched AttributeRevocationValues, or null when index finds nothing.
	 */
	public XMLAttributeRevocationValues getAttributeRevocationValues(int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getAttributeRevocationValues", new Object[]{Integer.valueOf(index)});
		XMLAttributeRevocationValues retval = null;
		Element child = getDirectChildElement(
				"http://uri.etsi.org/01903/v1.3.2#", "AttributeRevocationValues", index);
		if(child != null) 
		{
			retval = new XMLAttributeRevocationValues(child);
		}
		logger.exiting(this.getClass().getName(), "getAttributeRevocationValues", retval);
		return retval;
	}
	
	/**
	 * All AttributeRevocationValues wrappers in document order. With no children of this kind the
	 * array is empty.
	 */
	public XMLAttributeRevocationValues[] getAttributeRevocationValues() throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getAttributeRevocationValues");
		int length = getAttributeRevocationValuesLength();
		XMLAttributeRevocationValues[] list = new XMLAttributeRevocationValues[length];
		for (int i=0; i<length; i++) 
		{
			list[i] = getAttributeRevocationValues(i);
		}
		logger.exiting(this.getClass().getName(), "getAttributeRevocationValues", list);
		return list;
	}
	
	/**
	 * Detaches arv.getElement() from the element by identity and returns arv.
	 */
	public XMLAttributeRevocationValues removeAttributeRevocationValues(XMLAttributeRevocationValues arv) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "removeAttributeRevocationValues", new Object[]{arv});
		if(arv != null) 
		{
			try 
			{
				element.removeChild(arv.getElement());
			} catch (DOMException de) 
			{
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "target node cannot be null");
		}
		logger.exiting(this.getClass().getName(), "removeAttributeRevocationValues", arv);
		return arv;
	}
	
	
	/**
	 * Appends an ArchiveTimeStamp after every current child. Several calls leave several
	 * ArchiveTimeStamp children, in call order.
	 */
	public void addArchiveTimeStamp(XMLArchiveTimeStamp ats) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "addArchiveTimeStamp", new Object[]{ats});
		if(ats != null) 
		{
			element.appendChild(ats.getElement());
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "addArchiveTimeStamp");
	}
	
	/**
	 * Replaces the ArchiveTimeStamp at index, counted among ArchiveTimeStamp children only. If
	 * there are two, index 1 is the later one in document order.
	 */
	public void setArchiveTimeStamp(XMLArchiveTimeStamp ats, int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "setArchiveTimeStamp", new Object[]{ats, Integer.valueOf(index)});
		if(ats != null) 
		{
			Element child = getDirectChildElement(
					"http://uri.etsi.org/01903/v1.3.2#", "ArchiveTimeStamp", index);
			if(child != null) 
			{
				child.getParentNode().replaceChild(ats.getElement(), child);
			} else 
			{
				throw new XAdESException(200, "target element cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(this.getClass().getName(), "setArchiveTimeStamp");
	}
	
	/**
	 * Number of ArchiveTimeStamp children. Indexes from zero up to this value minus one are valid
	 * for the lookups.
	 */
	public int getArchiveTimeStampLength() 
	{
		int length = getLength("http://uri.etsi.org/01903/v1.3.2#", "ArchiveTimeStamp");
		logger.exiting(this.getClass().getName(), "getArchiveTimeStampLength", Integer.valueOf(length));
		return length;
	}
	
	/**
	 * Null when no ArchiveTimeStamp is at index. A new wrapper on each successful call.
	 */
	public XMLArchiveTimeStamp getArchiveTimeStamp(int index) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getArchiveTimeStamp", new Object[]{Integer.valueOf(index)});
		XMLArchiveTimeStamp retval = null;
		Element child = getDirectChildElement(
				"http://uri.etsi.org/01903/v1.3.2#", "ArchiveTimeStamp", index);
		if(child != null) 
		{
			retval = new XMLArchiveTimeStamp(child);
		}
		logger.exiting(this.getClass().getName(), "getArchiveTimeStamp", retval);
		return retval;
	}
	
	/**
	 * Builds the ArchiveTimeStamp array from a single count and per-index lookups, in document
	 * order.
	 */
	public XMLArchiveTimeStamp[] getArchiveTimeStamp() throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "getArchiveTimeStamp");
		int length = getArchiveTimeStampLength();
		XMLArchiveTimeStamp[] list = new XMLArchiveTimeStamp[length];
		for (int i=0; i<length; i++) 
		{
			list[i] = getArchiveTimeStamp(i);
		}
		logger.exiting(this.getClass().getName(), "getArchiveTimeStamp", list);
		return list;
	}
	
	/**
	 * Removes by node identity. A null argument and a node that is not a child both end in code
	 * 200.
	 */
	public XMLArchiveTimeStamp removeArchiveTimeStamp(XMLArchiveTimeStamp ats) throws XMLSecurityException 
	{
		logger.entering(this.getClass().getName(), "removeArchiveTimeStamp", new Object[]{ats});
		if(ats != null) 
		{
			try 
			{
				element.removeChild(ats.getElement());
			} catch (DOMException de) 
			{
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else 
		{
			throw new XAdESException(200, "target node cannot be null");
		}
		logger.exiting(this.getClass().getName(), "removeArchiveTimeStamp", ats);
		return ats;
	}

	/**
	 * Accepts every namespace URI and local name, so wherever the superclass consults isChild, any
	 * element counts as an allowed child of this type.
	 */
	@Override
	protected boolean isChild(String uri, String lname) 
	{
		return true;
	}
}
