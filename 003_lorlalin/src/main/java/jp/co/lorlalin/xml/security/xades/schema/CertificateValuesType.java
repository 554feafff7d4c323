/*
 * Manages a list element of certificate entries of two kinds, encapsulated X.509 certificates and
 * other certificates, held only in the DOM with no Java-side copy. Adders place a new entry after
 * the run of existing entries of either kind, so both kinds share one mixed sequence in insertion
 * order. Setters replace the entry at a per-name index, getters count or wrap children on demand,
 * and removers detach a given wrapper's element. Because every read goes back to the tree, changes
 * made directly to the element are seen by later calls.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLEncapsulatedX509Certificate;
import jp.co.lorlalin.xml.security.xades.container.XMLOtherCertificate;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class CertificateValuesType extends XAdESElementType {


public CertificateValuesType(
	Document					doc,
	Hashtable					namespaces
) throws XMLSecurityException {
	super(doc, namespaces);
}


public CertificateValuesType(
	XMLElementType				ancestor
) throws XMLSecurityException {
	super(ancestor);
}


public CertificateValuesType(
	Element						elem
) throws XMLSecurityException {
	super(elem);
}


public void addEncapsulatedX509Certificate(
	XMLEncapsulatedX509Certificate			ex509
) throws XMLSecurityException {
	logger.entering(getClass().getName(), "addEncapsulatedX509Certificate", new Object[]{ex509});
	Node					child = null;
	String					namespace;
	String					name;

	if(ex509 != null)
	{
		// insert before the first element that may not precede a certificate
		for(child =element.getFirstChild();child != null;child =child.getNextSibling())
		{
			// Text and comment nodes are stepped over; only element children decide where the scan
			// stops.
			if( child.getNodeType() == Node.ELEMENT_NODE )
			{
				namespace = child.getNamespaceURI();
				name = child.getLocalName();

				// Base-class children and certificate entries of either kind are passed over, and
				// the first other element ends the scan. Example: with children [base child,
				// EncapsulatedX509Certificate, OtherCertificate, X], the loop stops at X and the
				// new entry goes between OtherCertificate and X.
				if( super.isChild(namespace, name) ) continue;
				if( namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&  name.equals("EncapsulatedX509Certificate") ) continue;
				if( namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&  name.equals("OtherCertificate") ) continue;

				break;
			}
		}

		// Reaching the end of the children leaves child null, so the entry becomes the last child.
		if(child != null)
		{
			element.insertBefore(ex509.getElement(), child);
		}
		else
		{
			element.appendChild(ex509.getElement());
		}
	}
	else
	{
		throw new XAdESException(200, "element cannot be null");
	}

	logger.exiting(getClass().getName(), "addEncapsulatedX509Certificate");

}


public void setEncapsulatedX509Certificate(
	XMLEncapsulatedX509Certificate			ex509,
	int						index
) throws XMLSecurityException {
	logger.entering(getClass().getName(), "setEncapsulatedX509Certificate", new Object[]{ex509, new Integer(index)});
	Element					child;

	if(ex509 != null)
	{
		// The index is passed with this one name, so it selects among EncapsulatedX509Certificate
		// children; no match, including an out-of-range index, raises an exception instead of
		// appending.
		if( (child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedX509Certificate",index)) != null )
		{
			child.getParentNode().replaceChild(ex509.getElement(), child);
		}
		else
		{
			throw new XAdESException(200, "target element cannot be founded");
		}
	}
	else
	{
		throw new XAdESException(200, "element cannot be null");
	}

	logger.exiting(getClass().getName(), "setEncapsulatedX509Certificate");

}


public int getEncapsulatedX509CertificateLength(
) {
	int						retval;

	// Counted from the DOM on every call, so the result reflects direct edits to the element.
	retval = getLength("http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedX509Certificate");

	logger.exiting(getClass().getName(), "getEncapsulatedX509CertificateLength", new Integer(retval));

	return(retval);
}


public XMLEncapsulatedX509Certificate getEncapsulatedX509Certificate(
	int						index
) throws XMLSecurityException {
	logger.entering(getClass().getName(), "getEncapsulatedX509Certificate", new Object[]{new Integer(index)});
	XMLEncapsulatedX509Certificate	retval = null;
	Element							child;

	// An index with no matching child returns null instead of throwing; each call builds a new
	// wrapper around the child found.
	if( (child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedX509Certificate",index)) != null )
	{
		retval = new XMLEncapsulatedX509Certificate(child);	
	}

	logger.exiting(getClass().getName(), "getEncapsulatedX509Certificate", retval);

	return(retval);
}


public XMLEncapsulatedX509Certificate[] getEncapsulatedX509Certificate(
) throws XMLSecurityException {
	logger.entering(getClass().getName(), "getEncapsulatedX509Certificate");
	XMLEncapsulatedX509Certificate[]	list;
	int						length;
	int						i;

	// The count is taken once, then each position is fetched by index, so the array holds fresh
	// wrappers in document order.
	length = getEncapsulatedX509CertificateLength();

	list = new XMLEncapsulatedX509Certificate[length];

	for(i =0 ;i < length ;i++)
	{
		list[i] = getEncapsulatedX509Certificate(i);
	}

	logger.exiting(getClass().getName(), "getEncapsulatedX509Certificate", list);

	return(list);
}


public XMLEncapsulatedX509Certificate removeEncapsulatedX509Certificate(
	XMLEncapsulatedX509Certificate			ex509
) throws XMLSecurityException {
	logger.entering(getClass().getName(), "removeEncapsulatedX509Certificate", new Object[]{ex509});

	if(ex509 != null)
	{
		try
		{
			// Removal goes by the wrapper's element; the DOM raises DOMException when that element
			// is not a child of this one, and that is reported as an XAdESException instead.
			element.removeChild(ex509.getElement());
		}
		catch(DOMException oe)
		{
			throw new XAdESException(200, "target node cannot be founded");
		}

	}
	else
	{
		throw new XAdESException(200, "target node cannot be null");
	}

	logger.exiting(getClass().getName(), "removeEncapsulatedX509Certificate", ex509);

	return(ex509);
}


public void addOtherCertificate(
	XMLOtherCertificate			other
) throws XMLSecurityException {
	logger.entering(getClass().getName(), "addOtherCertificate", new Object[]{other});
	Node					child = null;
	String					namespace;
	String					name;

	if(other != null)
	{
		// insert before the first element that may not precede a certificate
		for(child =element.getFirstChild();child != null;child =child.getNextSibling())
		{
			if( child.getNodeType() == Node.ELEMENT_NODE )
			{
				namespace = child.getNamespaceURI();
				name = child.getLocalName();

				if( super.isChild(namespace, name) ) continue;
				if( namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&  name.equals("EncapsulatedX509Certificate") ) continue;
				if( namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&  name.equals("OtherCertificate") ) continue;

				break;
			}
		}

		if(child != null)
		{
			element.insertBefore(other.getElement(), child);
		}
		else
		{
			element.appendChild(other.getElement());
		}
	}
	else
	{
		throw new XAdESException(200, "element cannot be null");
	}

	logger.exiting(getClass().getName(), "addOtherCertificate");

}


public void setOtherCertificate(
	XMLOtherCertificate			other,
	int							index
) throws XMLSecurityException {
	logger.entering(getClass().getName(), "setOtherCertificate", new Object[]{other, new Integer(index)});
	Element					child;

	if(other != null)
	{
		// The index selects among OtherCertificate children only, as with the encapsulated setter.
		if( (child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OtherCertificate",index)) != null )
		{
			child.getParentNode().replaceChild(other.getElement(), child);
		}
		else
		{
			throw new XAdESException(200, "target element cannot be founded");
		}
	}
	else
	{
		throw new XAdESException(200, "element cannot be null");
	}

	logger.exiting(getClass().getName(), "setOtherCertificate");

}


public int getOtherCertificateLength(
) {
	int						retval;

	retval = getLength("http://uri.etsi.org/01903/v1.3.2#", "OtherCertificate");

	logger.exiting(getClass().getName(), "getOtherCertificateLength", new Integer(retval));

	return retval;
}


public XMLOtherCertificate getOtherCertificate(
	int							index
) throws XMLSecurityException {
	logger.entering(getClass().getName(), "getOtherCertificate", new Object[]{new Integer(index)});
	XMLOtherCertificate	retval = null;
	Element							child;

	// Returns null for an index with no match; a new wrapper is built on each call.
	if( (child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "OtherCertificate",index)) != null )
	{
		retval = new XMLOtherCertificate(child);	
	}

	logger.exiting(getClass().getName(), "getOtherCertificate", retval);

	return retval;
}


public XMLOtherCertificate[] getOtherCertificate(
) throws XMLSecurityException {
	logger.entering(getClass().getName(), "getOtherCertificate");
	XMLOtherCertificate[]	list;
	int						length;
	int						i;

	length = getOtherCertificateLength();

	list = new XMLOtherCertificate[length];

	for(i =0 ;i < length ;i++)
	{
		list[i] = getOtherCertificate(i);
	}

	logger.exiting(getClass().getName(), "getOtherCertificate", list);

	return list;
}


public XMLOtherCertificate removeOtherCertificate(
	XMLOtherCertificate			other
) throws XMLSecurityException {
	logger.entering(getClass().getName(), "removeOtherCertificate", new Object[]{other});

	if(other != null)
	{
		try
		{
			// A DOMException from removing an element that is not a child is turned into an
			// XAdESException.
			element.removeChild(other.getElement());
		}
		catch(DOMException oe)
		{
			throw new XAdESException(200, "target node cannot be founded");
		}

	}
	else
	{
		throw new XAdESException(200, "target node cannot be null");
	}

	logger.exiting(getClass().getName(), "removeOtherCertificate", other);

	return other;
}


protected boolean isChild(
	String						namespace,
	String						name
) {
	boolean						retval =false;

	// Widens the base class's recognised child set with both certificate kinds.
	if( super.isChild(namespace, name) )
	{
		retval =true;
	}
	else if( namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&  name.equals("EncapsulatedX509Certificate") )
	{
		retval =true;
	}
	else if( namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&  name.equals("OtherCertificate") )
	{
		retval =true;
	}

	return retval;
}


public void setId(
	String						id
) {
	// Delegates straight to the base class with no added behaviour.
	super.setId(id);
}


public String getId(
) {
	return super.getId();
}


}
