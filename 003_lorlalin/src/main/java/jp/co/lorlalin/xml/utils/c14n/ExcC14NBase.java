/*
 * Performs exclusive XML canonicalization on top of C14NSpi, adding only the attribute and
 * namespace selection. Every canonicalize overload first parses the InclusiveNamespaces prefix
 * list into _inclusiveNSSet, then delegates to the inherited engineCanonicalize with the comment
 * flag fixed at construction. That engine calls back into handleAttributes for each element.
 * handleAttributes keeps a stack of the attribute maps it selected for enclosing elements, so a
 * child can omit namespace declarations its parent already carries.
 */
package jp.co.lorlalin.xml.utils.c14n;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import jp.co.lorlalin.xml.security.sig.algorithm.TransformContainer;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * ExcC14N
 */
public class ExcC14NBase extends C14NSpi {
	/**
	 * Instance state rewritten by each canonicalize call and read during the following engine run
	 * in collectCorrelateAttributes.
	 */
	TreeSet _inclusiveNSSet = null;
	private boolean _includeComments;

	public ExcC14NBase(boolean includeComments) {
		_includeComments = includeComments;
	}

	@Override
	public byte[] canonicalize(Set nodeset) throws IOException {
		return canonicalize(nodeset, "", null);
	}

	@Override
	public byte[] canonicalize(Set nodeset, Node excl) throws IOException {
		return canonicalize(nodeset, "", excl);
	}

	@Override
	public byte[] canonicalize(Set nodeset, String inclusiveNamespaces) throws IOException {
		return canonicalize(nodeset, inclusiveNamespaces, null);
	}

	@Override
	public byte[] canonicalize(Set nodeset, String inclusiveNamespaces, Node excl) throws IOException {
		// The cast holds because prefixStr2Set always builds a TreeSet; a null or empty list gives
		// an empty set.
		_inclusiveNSSet = (TreeSet) prefixStr2Set(inclusiveNamespaces);
		return super.engineCanonicalize(nodeset, excl, _includeComments);
	}

	@Override
	public byte[] canonicalize(Node node) throws IOException {
		return canonicalize(node, "", null);
	}

	@Override
	public byte[] canonicalize(Node node, Node excl) throws IOException {
		return canonicalize(node, "", excl);
	}

	@Override
	public byte[] canonicalize(Node node, String inclusiveNamespaces) throws IOException {
		return canonicalize(node, inclusiveNamespaces, null);
	}

	@Override
	public byte[] canonicalize(Node node, String inclusiveNamespaces, Node excl) throws IOException {
		_inclusiveNSSet = (TreeSet) prefixStr2Set(inclusiveNamespaces);
		return super.engineCanonicalize(node, excl, _includeComments);
	}

	@Override
	public byte[] canonicalize(
		TransformContainer input) throws IOException, ParserConfigurationException, SAXException {
		// A null prefix list yields an empty inclusive set, the same as an empty string.
		return canonicalize(input, null);
	}

	@Override
	public byte[] canonicalize(TransformContainer input, String inclusiveNamespaces)
		throws IOException, ParserConfigurationException, SAXException {
		_inclusiveNSSet = (TreeSet) prefixStr2Set(inclusiveNamespaces);

		return super.engineCanonicalize(input, _includeComments);
	}

	/**
	 * Writes elem's selected attributes in canonical order, then pushes the selected map so a
	 * child handled later finds it at the stack top.
	 */
	@Override
	void handleAttributes(Node top, Stack stack, Element elem, boolean xmlAttributes, Writer wr) throws IOException {
		// the stack holds, per element, the attributes that were in scope for it;
		// xmlns:xml is used as a namespace but never rendered
		Hashtable nsattrs = collectNamespaceNodesInAncestors(elem);
		NamedNodeMap nnm = elem.getAttributes();
		int atlen = nnm.getLength();

		// Own attributes overwrite inherited namespace nodes of the same name, so a redeclared
		// prefix takes this element's value.
		for (int i = 0; i < atlen; i++) {
			nsattrs.put(nnm.item(i).getNodeName(), nnm.item(i));
		}
		if (xmlAttributes) {
			// xml:-prefixed attributes from ancestors are merged in only when the caller asks for
			// them.
			Hashtable xmlattrs = collectXMLPrefixAttributesInAncestors(elem);
			if (xmlattrs != null) {
				Enumeration enm = xmlattrs.elements();
				Attr attr;
				while (enm.hasMoreElements()) {
					attr = (Attr) enm.nextElement();
					nsattrs.put(attr.getNodeName(), attr);
				} // while
			}
		}
		// The parent's selection, or null when the stack is empty.
		Hashtable parentAttrs = stack.isEmpty() ? null : (Hashtable) stack.peek();
		Hashtable currentAttrs = collectCorrelateAttributes(elem, nsattrs);

		atlen = currentAttrs.size();
		// Parallel arrays: sortedKeys holds the sort keys from createSortedString, attrs the
		// attributes, indexMap their indexes; after heapSort, attrs[indexMap[i]] walks the
		// attributes in key order without moving attrs.
		String[] sortedKeys = new String[atlen];
		int[] indexMap = new int[atlen];
		Attr[] attrs = new Attr[atlen];
		int index = 0;
		for (Enumeration en = currentAttrs.elements(); en.hasMoreElements();) {
			Attr attr = (Attr) en.nextElement();
			indexMap[index] = index;
			attrs[index] = attr;
			sortedKeys[index++] = createSortedString(attr, elem);
		}
		heapSort(indexMap, sortedKeys, atlen);
		for (int i = 0; i < atlen; i++) {
			Attr sortedAttr = attrs[indexMap[i]];
			String attrName = sortedAttr.getNodeName();
			// A prefixed attribute such as xml:lang makes collectCorrelateAttributes select an
			// xmlns:xml entry, which is dropped here.
			if (attrName.equals("xmlns:xml")) {
				continue;
			}

			// an empty default namespace is only rendered if an ancestor set a non-empty one
			if (attrName.equals("xmlns") && sortedAttr.getNodeValue().length() == 0) {
				if (isTopElement(top, elem)) {
					continue;
				}
				// Walks from the parent at the stack top out to the outermost ancestor; a parent
				// with xmlns="" under a grandparent with xmlns="urn:a" still counts as found,
				// since any non-empty entry suffices.
				int depth = stack.size()-1;
				boolean found = false;
				for (; depth >= 0; depth--) {
					Hashtable ancestorAttrs = (Hashtable) stack.elementAt(depth);
					Attr nsAttr = (Attr) ancestorAttrs.get("xmlns");
					if (nsAttr != null && nsAttr.getNodeValue().length() > 0) {
						found = true;
						break;
					}
				}
				if (!found) {
					continue;
				}
			}

			// skip namespace declarations and xml:base already rendered with the same value by the parent
			if ((attrName.equals("xmlns") || attrName.startsWith("xmlns:") || attrName.equals("xml:base"))
				&& (parentAttrs != null)) {
				// The comparison is against the parent's selected map, not against what was
				// actually written for the parent.
				Attr parentAttr = (Attr) parentAttrs.get(attrName);
				if ((parentAttr != null) && parentAttr.getNodeValue().equals(sortedAttr.getNodeValue())) {
					continue;
				}
			}
			serializeAttribute(sortedAttr, wr);
		} //for
		// Pushed even when nothing was written, so each handled element leaves one entry.
		stack.push(currentAttrs);
	}

	/**
	 * Picks the attributes treated as visibly used: the namespace node for the element's own
	 * prefix, every ordinary attribute plus the namespace node of its prefix, and any namespace
	 * node named in _inclusiveNSSet. For an element ds:Signature the key is xmlns:ds; for an
	 * unprefixed element it is xmlns.
	 */
	private Hashtable collectCorrelateAttributes(Element elem, Hashtable nsattrs) {
		Hashtable currentAttrs = new Hashtable();
		// add the prefix actually used
		String name = elem.getNodeName();
		String ns;
		if (name.indexOf(':') >= 0) {
			ns = "xmlns:" + name.substring(0, name.indexOf(':'));
		}
		else {
			ns = "xmlns";
		}
		Attr a;
		if ((a = (Attr) nsattrs.get(ns)) != null) {
			currentAttrs.put(ns, a);
		}
			// add all other non-namespace attributes
		NamedNodeMap nnm = elem.getAttributes();
		for (int i = 0; i < nnm.getLength(); i++) {
			String attrName = nnm.item(i).getNodeName();
			// Namespace declarations and xml:base are not copied directly; they enter only through
			// the prefix rules above and below.
			if (attrName.equals("xmlns") || attrName.startsWith("xmlns:") || attrName.equals("xml:base")) {
				continue;
			}
			currentAttrs.put(attrName, nnm.item(i));
			if (attrName.indexOf(':') >= 0) {
				ns = "xmlns:" + attrName.substring(0, attrName.indexOf(':'));
				currentAttrs.put(ns, nsattrs.get(ns));
			}
		} // for
			// add all namespace attributes which prefix is on the InclusiveNamespace PrefixList
		
		Iterator itr = _inclusiveNSSet.iterator();
		while (itr.hasNext()) {
			ns = (String) itr.next();
			if (nsattrs.containsKey(ns)) {
				currentAttrs.put(ns, nsattrs.get(ns));
			}
		} // while
		return currentAttrs;
	}

	/**
	 * Splits on whitespace; #default maps to xmlns and any other token p to xmlns:p, so "#default
	 * soap" gives {xmlns, xmlns:soap}, matching the keys of the namespace maps.
	 */
	private SortedSet prefixStr2Set(String inclusiveNamespaces) {
		SortedSet prefixes = new TreeSet();
		if ((inclusiveNamespaces == null) || (inclusiveNamespaces.length() == 0)) {
			return prefixes; //empty 
		}

		StringTokenizer st = new StringTokenizer(inclusiveNamespaces, " \t\r\n");
		while (st.hasMoreTokens()) {
			String prefix = st.nextToken();
			if (prefix.equals("#default")) {
				prefixes.add("xmlns");
			}
			else {
				prefixes.add("xmlns:" + prefix);
			}
		}
		return prefixes;
	}
}
