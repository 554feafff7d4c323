/*
 * Keeps a list of CommitmentTypeQualifier child elements in two places at once: as children of
 * element in the DOM and as wrappers in the ctq Vector. Index i in the Vector is meant to be the
 * i-th such child in the tree. The parsing constructor fills the Vector from the qualifiers
 * already in the tree, while the other two constructors start with an empty list. Each add, set or
 * remove changes both the tree and the Vector, but the getters read only the Vector, so editing
 * these children outside this class makes the two disagree.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.container.XMLCommitmentTypeQualifier;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * a root class for CommitmentTypeQualifiersListType.
 */
public abstract class CommitmentTypeQualifiersListType extends XAdESElementType {

	/**
	 * Qualifier wrappers in the same order as their elements appear under element; the getters and
	 * setCommitmentTypeQualifier rely on that order.
	 */
	Vector ctq = new Vector();

	public CommitmentTypeQualifiersListType(Document doc, Hashtable namespaces) throws XMLSecurityException {
		super(doc, namespaces);
	}

	public CommitmentTypeQualifiersListType(XMLElementType ancestor) throws XMLSecurityException {
		super(ancestor);
	}

	public CommitmentTypeQualifiersListType(Element elem) throws XMLSecurityException {
		super(elem);
		Element child;
		// Asks for the i-th matching direct child until none is left, so three qualifiers give
		// indexes 0, 1 and 2 and the Vector keeps document order; with no qualifiers the Vector
		// stays empty.
		for (int i = 0; ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CommitmentTypeQualifier", i))
		!= null); i++) {
			ctq.add(new XMLCommitmentTypeQualifier(child));
		}
	}

	/**
	 * method to add a CommitmentTypeQualifier element.
	 *
	 * <br>the new element is inserted before the first direct child element
	 * <br>that is neither a base child nor a CommitmentTypeQualifier element;
	 * <br>if there is none, it is appended.
	 *
	 * @param  ctq
	 *           the CommitmentTypeQualifier to be added
	 * @exception  XMLSecurityException XAdES specific error.
	 */
	public void addCommitmentTypeQualifier(XMLCommitmentTypeQualifier ctq) throws XMLSecurityException {
		Node child = null;
		if (ctq != null) {
			// Finds the insertion point by skipping base children and existing qualifiers, so the
			// new qualifier lands right after the last of them and before any other element, which
			// keeps all qualifiers grouped together; non-element nodes such as text are passed
			// over.
			for (child = element.getFirstChild();child != null;child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					String namespace = child.getNamespaceURI();
					String name = child.getLocalName();
					if (!super.isChild(namespace, name) &&
					!(namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("CommitmentTypeQualifier"))) {
						break;
					}
				}
			}
			// child is null only when the scan ran off the end, meaning nothing follows the
			// qualifiers, so the new element is appended instead.
			if (child != null) {
				element.insertBefore(ctq.getElement(), child);
			} else {
				element.appendChild(ctq.getElement());
			}
			// Appending to the Vector matches the tree, because the new node was placed after
			// every earlier qualifier.
			this.ctq.add(ctq);
		} else {
			throw new XAdESException(200, "element cannot be null");
		}
	}

	/**
	 * method to replace the CommitmentTypeQualifier element at the specified position.
	 *
	 * @param  ctq
	 *           the new CommitmentTypeQualifier
	 * @param  index
	 *           the position of the element to be replaced.
	 * @exception  XMLSecurityException XAdES specific error.
	 */
	public void setCommitmentTypeQualifier(XMLCommitmentTypeQualifier ctq, int index)
	throws XMLSecurityException {
		logger.entering(getClass().getName(), "setCommitmentTypeQualifier",
		new Object[] {ctq,
		Integer.valueOf(index)});
		if (ctq != null) {
			Element child;
			// The tree lookup uses the same index as the Vector, so both must list qualifiers in
			// the same order; when no child exists at that index the exception is thrown before
			// the Vector is touched.
			if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "CommitmentTypeQualifier", index))
			!= null) {
				child.getParentNode().replaceChild(ctq.getElement(), child);
			} else {
				throw new XAdESException(200, "target element cannot be founded");
			}
			// Removing and then adding at the same index swaps the entry in place: with three
			// entries and index 1, slot 1 gets the new qualifier and the size stays 3.
			this.ctq.remove(index);
			this.ctq.add(index, ctq);

		} else {
			throw new XAdESException(200, "element cannot be null");
		}
		logger.exiting(getClass().getName(), "setCommitmentTypeQualifier");
	}

	/**
	 * to count the CommitmentTypeQualifier elements.
	 * <p>
	 * @return a number of CommitmentTypeQualifier elements.
	 */
	public int getCommitmentTypeQualifierLength() {
		int length = ctq.size();
		logger.exiting(getClass().getName(), "getCommitmentTypeQualifierLength", Integer.valueOf(length));
		return length;
	}
	/**
	 * method to get the CommitmentTypeQualifier at the specified position.
	 * <p>
	 * @return the CommitmentTypeQualifier, or null if index is not less than the number of elements
	 */
	public XMLCommitmentTypeQualifier getCommitmentTypeQualifier(int index) throws XMLSecurityException {
		logger.entering(getClass().getName(), "getCommitmentTypeQualifier", new Object[] {Integer.valueOf(index)});
		XMLCommitmentTypeQualifier retval = null;
		// Only the upper bound is checked here: with two entries, index 2 returns null rather than
		// throwing.
		if (index < getCommitmentTypeQualifierLength()) {
			retval = (XMLCommitmentTypeQualifier) ctq.elementAt(index);
		}
		logger.exiting(getClass().getName(), "getCommitmentTypeQualifier", retval);
		return retval;
	}
	/**
	 * method to get all CommitmentTypeQualifier elements.
	 * <p>
	 * @return an array of the CommitmentTypeQualifier elements
	 */
	public XMLCommitmentTypeQualifier[] getCommitmentTypeQualifier() throws XMLSecurityException {
		// The array is sized from the Vector, so toArray fills it instead of allocating a new one;
		// an empty list gives a zero-length array, not null.
		XMLCommitmentTypeQualifier[] retval = (XMLCommitmentTypeQualifier[])
		ctq.toArray(new XMLCommitmentTypeQualifier[getCommitmentTypeQualifierLength()]);
		logger.exiting(getClass().getName(), "getCommitmentTypeQualifier", retval);
		return retval;
	}
	/**
	 * method to remove the specified CommitmentTypeQualifier element.
	 * <p>
	 * @param  ctq
	 *           the CommitmentTypeQualifier to be removed.
	 * @return the removed CommitmentTypeQualifier
	 * @exception  XMLSecurityException XAdES specific error.
	 */
	public XMLCommitmentTypeQualifier removeCommitmentTypeQualifier(XMLCommitmentTypeQualifier ctq)
	throws XMLSecurityException {
		logger.entering(getClass().getName(), "removeCommitmentTypeQualifier", new Object[] {ctq});
		if (ctq != null) {
			try {
				// Vector.remove(Object) drops the first entry equal to ctq; the DOM removal that
				// follows throws DOMException when ctq's element is not a child of element, and
				// that is reported as an XAdESException.
				this.ctq.remove(ctq);
				element.removeChild(ctq.getElement());
			} catch (DOMException e) {
				throw new XAdESException(200, "target node cannot be founded");
			}
		} else {
			throw new XAdESException(200, "target node cannot be null");
		}
		logger.exiting(getClass().getName(), "removeCommitmentTypeQualifier", ctq);
		return ctq;
	}

	/**
	 * @param namespace
	 *           specify the namespaceURI of the child element
	 * @param name
	 *           specify the local name of the child element
	 * @return
	 *           true if the namespaceURI and the name is allowed to be a child of this element,
	 *           like as CommitmentTypeQualifier. otherwise false.
	 */
	@Override
	protected boolean isChild(String namespace, String name) {
		boolean retval = false;
		// Same test that addCommitmentTypeQualifier makes inline: a child the base class accepts,
		// or a CommitmentTypeQualifier in the namespace used throughout this class.
		if (super.isChild(namespace, name)) {
			retval = true;
		} else if (namespace.equals("http://uri.etsi.org/01903/v1.3.2#") && name.equals("CommitmentTypeQualifier")) {
			retval = true;
		}
		return retval;
	}

}
