/*
 * Produces canonical XML bytes from a node, a node set or a transform container by passing each
 * request to the engineCanonicalize methods of C14NSpi, along with the comment setting fixed at
 * construction. handleAttributes merges an element's own attributes with the namespace nodes and,
 * on request, the xml: attributes inherited from its ancestors. It then sorts them and writes only
 * those not already in force with the same value on the parent. A Stack gains one attribute table
 * per call, and each call compares against the table that was on top when it began.
 */
package jp.co.lorlalin.xml.utils.c14n;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;

import jp.co.lorlalin.xml.security.sig.algorithm.TransformContainer;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Canonicalizer that writes the namespace and xml: attributes inherited
 * from ancestors, with comments included or omitted as configured.
 *
 */
public class C14NBase extends C14NSpi {
	
	/**
	 * Field _includeComments
	 */
	private boolean _includeComments;
	
	/**
	 * Constructor C14NBase
	 *
	 * @param includeComments Set to true if comments should be included
	 */
	public C14NBase(boolean includeComments) {
		
		super();
		
		// Read by every canonicalize overload and fixed for the life of the instance.
		_includeComments = includeComments;
	}
	
	/**
	 * Method canonicalize
	 *
	 * @param nodeset
	 * @throws IOException
	 * @return The canonicalized bytes.
	 */
	public byte[] canonicalize(Set nodeset) throws IOException {
		// Empty inclusive-namespace string and no excluded node; every Set overload ends in the
		// three-argument form.
		return this.canonicalize(nodeset, "", null);
	}
	
	/**
	 * Method canonicalize
	 *
	 * @param nodeset
	 * @param excl
	 * @throws IOException
	 * @return The canonicalized bytes
	 */
	public byte[] canonicalize(Set nodeset, Node excl) throws IOException {
		return this.canonicalize(nodeset, "", excl);
	}
	
	/**
	 * Method canonicalize
	 *
	 * @param nodeset
	 * @param inclusiveNamespaces
	 * @throws IOException
	 * @return The canonicalized bytes
	 */
	public byte[] canonicalize(Set nodeset, String inclusiveNamespaces)
			throws IOException {
		return this.canonicalize(nodeset, inclusiveNamespaces, null);
	}
	
	/**
	 * Method canonicalize
	 *
	 * @param xpathNodeSet
	 * @param inclusiveNamespaces
	 * @param excl
	 * @throws IOException
	 * @return The canonicalized bytes
	 */
	public byte[] canonicalize(
			Set xpathNodeSet, String inclusiveNamespaces, Node excl) throws IOException {
		// Only the node set, excl and the stored comment flag reach the engine.
		return super.engineCanonicalize(xpathNodeSet, excl, _includeComments);
	}
	
	/**
	 * Method canonicalize
	 *
	 * @param node
	 * @throws IOException
	 * @return The canonicalized bytes
	 */
	public byte[] canonicalize(Node node) throws IOException {
		// Node overloads follow the same pattern, ending in the three-argument Node form.
		return this.canonicalize(node, "", null);
	}
	
	/**
	 * Method canonicalize
	 *
	 * @param node
	 * @param excl
	 * @throws IOException
	 * @return The canonicalized bytes
	 */
	public byte[] canonicalize(Node node, Node excl) throws IOException {
		return this.canonicalize(node, "", excl);
	}
	
	/**
	 * Method canonicalize
	 *
	 * @param node
	 * @param inclusiveNamespaces
	 * @throws IOException
	 * @return The canonicalized bytes
	 */
	public byte[] canonicalize(Node node, String inclusiveNamespaces)
			throws IOException {
		return this.canonicalize(node, inclusiveNamespaces, null);
	}
	
	/**
	 * Method canonicalize
	 *
	 * @param node
	 * @param inclusiveNamespaces
	 * @param excl
	 * @throws IOException
	 * @return The canonicalized bytes
	 */
	public byte[] canonicalize(
			Node node, String inclusiveNamespaces, Node excl
			) throws IOException {
		return super.engineCanonicalize(node, excl, _includeComments);
	}
	
	/**
	 * Method canonicalize
	 *
	 * @param input
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @return The canonicalized bytes
	 */
	public byte[] canonicalize(
			TransformContainer input
			) throws IOException, ParserConfigurationException, SAXException {
		return super.engineCanonicalize(input, _includeComments);
	}
	
	/**
	 * Method canonicalize
	 *
	 * @param input
	 * @param inclusiveNamespaces
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @return The canonicalized bytes
	 */
	public byte[] canonicalize(
			TransformContainer input,
			String inclusiveNamespaces
			) throws IOException, ParserConfigurationException, SAXException {
		return super.engineCanonicalize(input, _includeComments);
	}
	
	/* (non-Javadoc)
	 * @see jp.co.lorlalin.xml.utils.c14n.C14NSpi#handleAttributes(org.w3c.dom.Node, java.util.Stack, org.w3c.dom.Element, boolean, java.io.Writer)
	 */
	void handleAttributes(
			Node top, Stack stack, Element elem, boolean xmlAttributes, Writer wr
			) throws IOException {
		// Merge the namespace nodes in scope with the element's own attributes
		Hashtable nsattrs = collectNamespaceNodesInAncestors(elem);
		// Own attributes are put after the inherited namespace nodes, so a declaration on the
		// element replaces an inherited one with the same qualified name.
		NamedNodeMap nnm = elem.getAttributes();
		int atlen = nnm.getLength();
		for (int i = 0; i < atlen; i++) {
			nsattrs.put(nnm.item(i).getNodeName(), nnm.item(i));
		}
		// Inherited xml: attributes are merged only when the caller asks; a null table adds
		// nothing.
		if (xmlAttributes) {
			Hashtable xmlattrs 
					= collectXMLPrefixAttributesInAncestors(elem);
			if (xmlattrs != null) {
				Enumeration enm = xmlattrs.elements();
				while (enm.hasMoreElements()) {
					Attr attr = (Attr) enm.nextElement();
					nsattrs.put(attr.getNodeName(), attr);
				}
			}
		}
		// parentAttrs is the table pushed by the enclosing call, or null when the stack is empty;
		// it must be read before this element's table is pushed, or it would be this element's own
		// table.
		Hashtable parentAttrs = (stack.isEmpty() 
				? null : (Hashtable) stack.peek());
		stack.push(nsattrs);
		
		// now sort the attributes
		atlen = nsattrs.size();
		String[] sortedKeys = new String[atlen];
		int[] indexMap = new int[atlen];
		Attr[] attrs = new Attr[atlen];
		int index = 0;
		for (Enumeration en = nsattrs.elements();
				en.hasMoreElements(); index++) {
			Attr attr = (Attr) en.nextElement();
			// indexMap starts as the identity 0..n-1 and heapSort reorders it by sortedKeys, so
			// attrs itself never moves and attrs[indexMap[j]] is the j-th attribute in canonical
			// order.
			indexMap[index] = index;
			attrs[index] = attr;
			sortedKeys[index] = createSortedString(attr, elem);
		}
		heapSort(indexMap, sortedKeys, atlen);
		
		// and print them
		for (int j = 0; j < atlen; j++) {
			Attr sortedAttr = attrs[indexMap[j]];
			
			String attrName = sortedAttr.getNodeName();
			if (attrName.equals("xmlns:xml")) {
				// never
				continue;
			}
			// An empty default declaration is written only below an ancestor with a non-empty
			// default: with parent xmlns="urn:a" and child xmlns="", the scan finds urn:a and the
			// child keeps xmlns=""; at the top element, or with no such ancestor, it is dropped.
			if (attrName.equals("xmlns") 
					&& sortedAttr.getNodeValue().length() == 0) {
				if (isTopElement(top, elem)) {
					continue;
				}
				// The scan starts at the table just pushed for this element, whose xmlns is the
				// empty one, so a match can only come from an ancestor.
				int depth = stack.size() - 1;
				boolean found = false;
				for (; depth >= 0; depth--) {
					Hashtable ancestorAttrs 
							= (Hashtable) stack.elementAt(depth);
					Attr attr = (Attr) ancestorAttrs.get("xmlns");
					if (attr != null
							&& attr.getNodeValue().length() > 0) {
						found = true;
						break;
					}
				}
				if (!found) {
					continue;
				}
			}
			// Namespace declarations and xml:base that already hold the same value on the parent
			// are redundant; if parent and child both hold xmlns:p="urn:p", it is written only on
			// the parent.
			// An xml: attribute inherited from an ancestor is likewise written only where the
			// enclosing output element does not already carry it, so only a subtree's apex takes it.
			boolean inheritedXml = attrName.startsWith("xml:")
					&& elem.getAttributeNode(attrName) != sortedAttr;
			if ((attrName.equals("xmlns") || attrName.startsWith("xmlns:")
					|| attrName.equals("xml:base") || inheritedXml)
					&& parentAttrs != null) {
				Attr nsa = (Attr) parentAttrs.get(attrName);
				if (nsa != null && nsa.getNodeValue().equals(
						sortedAttr.getNodeValue())) {
					continue;
				}
			}
			serializeAttribute(sortedAttr, wr);
		}
		
	}
}
