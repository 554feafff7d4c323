/*
 * Manages a list element of certified-role entries, keeping each entry both as a DOM child and in
 * a Vector of wrappers. The build constructors take an array and append every entry, while the
 * parse constructor wraps each matching child in order and rejects an element with none. Adders,
 * setters and removers change the tree and the Vector together, and the getters read only the
 * Vector, so both must keep the same order for index-based calls to agree.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLCertifiedRole;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class CertifiedRolesListType extends XAdESElementType {


/**
 * Java-side mirror of the role children in the order they were added or parsed;
 * getCertifiedRoleLength and the getters read this rather than the DOM.
 */
Vector					role = new Vector();


public CertifiedRolesListType(
	Document					doc,
	Hashtable					namespaces,
	XMLCertifiedRole[]			role
) throws XMLSecurityException {
	super(doc, namespaces);

	// Only a null array is rejected; an empty array yields no roles, and every entry must be
	// non-null because its element is appended.
	if(role != null)
	{
		for(int i =0;i < role.length;i++)
		{
			this.role.add(role[i]);
			element.appendChild(role[i].getElement());
		}
	}
	else
	{
		throw new XAdESException(105, "CertifiedRole element cannot be null");
	}

}


public CertifiedRolesListType(
	XMLElementType				ancestor,
	XMLCertifiedRole[]			role
) throws XMLSecurityException {
	super(ancestor);

	if(role != null)
	{
		for(int i =0;i < role.length;i++)
		{
			this.role.add(role[i]);
			element.appendChild(role[i].getElement());
		}
	}
	else
	{
		throw new XAdESException(105, "CertifiedRole element cannot be null");
	}

}


public CertifiedRolesListType(
	Element						elem
) throws XMLSecurityException {
	super(elem);
	Element						child;

	// Indexes 0, 1, 2 and so on are requested until none is found, so the Vector ends up in
	// document order.
	for(int i =0;(child =getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CertifiedRole",i)) != null;i++)
	{
		role.add(new XMLCertifiedRole(child));
	}

	// At least one role is required when parsing; zero matches raises the error.
	if(getCertifiedRoleLength() == 0)
	{
        throw new XAdESException(104, "invalid child element");
	}

}


public void addCertifiedRole(
	XMLCertifiedRole			cr
) throws XMLSecurityException {
	logger.entering(getClass().getName(), "addCertifiedRole", new Object[]{cr});
	Node					child = null;
	String					namespace;
	String					name;

	if(cr != null)
	{
		// insert before the first element that may not precede a role
		for(child =element.getFirstChild();child != null;child =child.getNextSibling())
		{
			if( child.getNodeType() == Node.ELEMENT_NODE )
			{
				namespace = child.getNamespaceURI();
				name = child.getLocalName();

				// Base-class children and existing roles are skipped, so the new role lands after
				// the last role and before any other element.
				if( super.isChild(namespace, name) ) continue;
				if( namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&  name.equals("CertifiedRole") ) continue;

				break;
			}
		}

		if(child != null)
		{
			element.insertBefore(cr.getElement(), child);
		}
		else
		{
			element.appendChild(cr.getElement());
		}

		// The wrapper goes to the end of the Vector, matching its DOM position when the roles form
		// one run.
		role.add(cr);
	}
	else
	{
		throw new XAdESException(200, "element cannot be null");
	}

	logger.exiting(getClass().getName(), "addCertifiedRole");

}


public void setCertifiedRole(
	XMLCertifiedRole			cr,
	int							index
) throws XMLSecurityException {
	logger.entering(getClass().getName(), "setCertifiedRole", new Object[]{cr, new Integer(index)});
	Element					child;

	if(cr != null)
	{
		if( (child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CertifiedRole",index)) != null )
		{
			child.getParentNode().replaceChild(cr.getElement(), child);
			// Removing then inserting at the same index swaps the entry in place; with roles [A,
			// B, C] and index 1 the Vector becomes [A, cr, C].
			role.remove(index);
			role.add(index, cr);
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

	logger.exiting(getClass().getName(), "setCertifiedRole");

}


public int getCertifiedRoleLength(
) {
	int						length;

	length = role.size();

	logger.exiting(getClass().getName(), "getCertifiedRoleLength", new Integer(length));

	return(length);
}


public XMLCertifiedRole getCertifiedRole(
	int							index
) throws XMLSecurityException {
	logger.entering(getClass().getName(), "getCertifiedRole", new Object[]{new Integer(index)});
	XMLCertifiedRole		retval = null;

	// An index at or past the Vector size returns null rather than throwing.
	if(index < getCertifiedRoleLength())
	{
		retval = (XMLCertifiedRole)role.elementAt(index);	
	}

	logger.exiting(getClass().getName(), "getCertifiedRole", retval);

	return(retval);
}


public XMLCertifiedRole[] getCertifiedRole(
) throws XMLSecurityException {
	XMLCertifiedRole[]		retval;

	// Returns a new array copied from the Vector, so changes to the array do not affect this
	// object.
	retval =(XMLCertifiedRole[])role.toArray(new XMLCertifiedRole[getCertifiedRoleLength()]);

	logger.exiting(getClass().getName(), "getCertifiedRole", retval);

	return retval;
}


public XMLCertifiedRole removeCertifiedRole(
	XMLCertifiedRole				cr
) throws XMLSecurityException {
	logger.entering(getClass().getName(), "removeCertifiedRole", new Object[]{cr});
	if(cr != null)
	{
		try
		{
			role.remove(cr);
			element.removeChild(cr.getElement());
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

	logger.exiting(getClass().getName(), "removeCertifiedRole", cr);

	return(cr);
}


protected boolean isChild(
	String						namespace,
	String						name
) {
	boolean					retval =false;

	if( super.isChild(namespace, name) )
	{
		retval =true;
	}
	else if( namespace.equals("http://uri.etsi.org/01903/v1.3.2#") &&  name.equals("CertifiedRole") )
	{
		retval =true;
	}

	return(retval);
}


}
