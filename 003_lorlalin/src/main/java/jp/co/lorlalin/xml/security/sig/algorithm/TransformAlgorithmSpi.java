/*
 * Base for transform plugins: each subclass maps one TransformContainer to another in perform,
 * reading its parameters from the TransformType that setTransform stores. Shared helpers find the
 * document behind a node set and gather the text content of a subtree, optionally filtered by a
 * node set and cut at one excluded node.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import java.util.Iterator;
import java.util.Set;

import jp.co.lorlalin.xml.security.Init;
import jp.co.lorlalin.xml.security.sig.exceptions.SigTransformException;
import jp.co.lorlalin.xml.security.sig.schema.TransformType;
import jp.co.lorlalin.xml.utils.log.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * <b>TransformAlgorithmSpi</b> plugin interface for transform algorithms.
 */
public abstract class TransformAlgorithmSpi {

	static {
		Init.init();
	}

	protected TransformType transform = null;
	protected Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Package-private, so subclasses must live in this package.
	 */
	TransformAlgorithmSpi() {
	}

	public void setTransform(TransformType transform) {
		this.transform = transform;
	}

	/**
	 * Execute transform.
	 * 
	 * @param input The data to transform.
	 * @return The transformed data.
	 * @throws SigTransformException The transform failed.
	 */
	abstract public TransformContainer perform(TransformContainer input) throws SigTransformException;

	/**
	 * Returns the owner document of the first set member that can be read as a Node, where a
	 * Document counts as its own owner; an empty set, or one whose members all throw, yields null.
	 */
	static protected Document getOwnerDocument(Set nodeSet) {
		Document ownerDoc = null;
		Iterator i = nodeSet.iterator();
		while (i.hasNext()) {
			try {
				// first node that is usable
				Node child = (Node) i.next();
				if (child.getNodeType() == Node.DOCUMENT_NODE) {
					ownerDoc = (Document) child;
				} else {
					ownerDoc = child.getOwnerDocument();
				}
				break;
			} catch (Exception ex) {
				// ignore
			}
		}
		return ownerDoc;
	}

	protected void treeWalk(Node node, Set includeNodes, Node exceptNode, StringBuffer output) {
		if (node == exceptNode) {
			return;
		}
		// A null set includes every text node. Inclusion only gates text: elements are always
		// descended, so included text under an excluded element still appears, while CDATA,
		// comments and other node types add nothing.
		boolean include = (includeNodes == null) ? true : includeNodes.contains(node);

		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				treeWalk(child, includeNodes, exceptNode, output);
			}
			break;
		case Node.ENTITY_REFERENCE_NODE:
		case Node.DOCUMENT_NODE:
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				treeWalk(child, includeNodes, exceptNode, output);
			}
			break;
		case Node.TEXT_NODE:
			if (include) {
				output.append(node.getNodeValue());
			}
			break;
		}
	}

	/**
	 * Appends the text of direct text children and of element descendants in document order;
	 * children of any other type, entity references included, are skipped.
	 */
	protected void treeWalk(Node node, StringBuffer output) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			switch (child.getNodeType()) {
			case Node.ELEMENT_NODE:
				treeWalk(child, output);
				break;
			case Node.TEXT_NODE:
				output.append(child.getNodeValue());
				break;
			}
		}
	}
}
