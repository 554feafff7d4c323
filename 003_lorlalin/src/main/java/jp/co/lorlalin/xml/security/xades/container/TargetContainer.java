/*
 * Holds the data to be verified, either as one DOM node or as a ready node set, records which form
 * it came in, and hands it out on request. getNodeSet expands a single node into a flat set by
 * recursing through convertNodeToSetInternal. That recursion gathers elements, their attributes,
 * text and, if asked, comments. isDescendantOrSelf answers ancestry by climbing parent links.
 * Every instance shares one relative base URL built when the class loads.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * 検証するデータのコンテナ
 */
public class TargetContainer{
	
	public static final int NO_DATA = 0;	//	検証するデータの元データ種別：情報なし
	public static final int TYPE_BYTES = 1;	//	検証するデータの元データ種別：byteデータ
	public static final int TYPE_NODE= 2;	//	検証するデータの元データ種別：ノード
	public static final int TYPE_NODESET = 3;	//	検証するデータの元データ種別：ノードセット
	

	/**
	 * Built once in the static block below; a failure there is rethrown as a RuntimeException, so
	 * the class fails to initialise instead of leaving the field unset.
	 */
	static final URL _currentURL;
	static {
		try {
			_currentURL = new URL("file:.");
		} catch (Exception e) {
			throw new RuntimeException("Unable to create current URL");
		}
	}
	int _type = NO_DATA;
	Set _nodeset = null;
	Node _node = null;
	byte[] _bytes = null;
	URL _baseURL = null;
	
	boolean _includeComments = true;
	
	/**
	 * Constructor
	 * @param node
	 */
	public TargetContainer(Node node) {
		_node = node;
		_baseURL = _currentURL;
		_type = TYPE_NODE;
	}
	
	/**
	 * Constructor
	 * @param nodeset
	 */
	public TargetContainer(Set nodeset) {
		_nodeset = nodeset;
		_baseURL = _currentURL;
		_type = TYPE_NODESET;
	}
	
	public int getType() {
		return _type;
	}
	
	public URL getBaseURL() {
		return _baseURL;
	}
	
	/**
	 * A single node is expanded into a new set on every call; a stored node set is returned
	 * itself, not copied, and any other type yields null.
	 */
	public Set getNodeSet() throws IOException, ParserConfigurationException, SAXException {
		Set retval = null;
		switch (_type) {
		case TYPE_NODE:
			retval = convertNodeToSet(_node, _includeComments);
			break;
		case TYPE_NODESET:
			retval = _nodeset;
			break;
		default:
			break;
		}
		return retval;
	}
	
	public Node getNode() throws IOException, ParserConfigurationException, SAXException {
		Node retval = null;
		switch (_type) {
		case TYPE_NODE:
			retval = _node;
			break;
		case TYPE_NODESET:
			retval = _node;
			break;
		default:
			break;
		}
		return retval;
	}
	
	public Set convertNodeToSet(Node node, boolean includeComments) {
		Set result = new HashSet();
		
		convertNodeToSetInternal(node,result,includeComments);
		
		return result;
	}
	
	// Collects the node, its attributes and its descendants; only documents and elements are descended into
	void convertNodeToSetInternal(Node node, Set result, boolean includeComments) {
		Node r;
		
		// Example: for <a x="1"><!--c-->t</a> with comments included, the set holds a, x, the
		// comment and the text, four nodes; without comments it holds three. A null node fails
		// here with NullPointerException.
		switch (node.getNodeType()) {
		case Node.DOCUMENT_NODE:
			for (r=node.getFirstChild(); r!=null; r=r.getNextSibling()) {
				convertNodeToSetInternal(r,result,includeComments);
			}
			break;
		case Node.COMMENT_NODE:
			if (includeComments) {
				result.add(node);
			}
			break;
		case Node.DOCUMENT_TYPE_NODE:
			break;
		case Node.ELEMENT_NODE:
			result.add(node);
			Element el = (Element)node;
			if (el.hasAttributes()) {
				NamedNodeMap nl =  el.getAttributes();
				for (int i=0; i< nl.getLength(); i++) {
					result.add(nl.item(i));
				}
			}
			for (r=node.getFirstChild(); r!=null; r=r.getNextSibling()) {
				convertNodeToSetInternal(r,result,includeComments);
			}
			break;
		case Node.TEXT_NODE:
			result.add(node);
			break;
		default:
			result.add(node);
			break;
		}
	}
	
	public boolean isDescendantOrSelf(Node ctx, Node descendantOrSelf) {
		if (ctx == descendantOrSelf) return true;
		Node parent = descendantOrSelf;
		while (parent != null) {
			if (parent == ctx) return true;
			// DOM attributes have no parent node, so an attribute steps to its owner element; an
			// attribute of a, tested against a, reaches a in one step and gives true.
			if (parent.getNodeType() == Node.ATTRIBUTE_NODE) {
				parent = ((Attr)parent).getOwnerElement();
			} else {
				parent = parent.getParentNode();
			}
		}
		return false;
	}
}
