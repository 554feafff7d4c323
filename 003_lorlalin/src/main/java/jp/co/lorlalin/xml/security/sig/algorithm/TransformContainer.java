/*
 * Carries data between transform steps in one of three forms, raw bytes, a single DOM node or a
 * set of DOM nodes, and converts on demand to the form the next step asks for. The constructor
 * used fixes _type, and getBytes, getNodeSet and getNode switch on it, parsing bytes into DOM or
 * canonicalizing nodes back into bytes. Node-set conversion can drop comments and cut out one
 * excluded subtree, set through setters that must be called before getNodeSet.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.lorlalin.xml.security.XMLErrorHandler;
import jp.co.lorlalin.xml.utils.c14n.C14NOmitComments;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TransformContainer {

	/**
	 * Every constructor replaces NO_DATA with a concrete type; the getters return null for it.
	 */
	public static final int NO_DATA = 0x00;
	public static final int TYPE_BYTES = 0x01;
	public static final int TYPE_NODE = 0x02;
	public static final int TYPE_NODESET = 0x03;

	/**
	 * Base URL for node-backed containers, pointing at the current directory; a malformed URL
	 * stops class loading with a RuntimeException.
	 */
	static final URL _currentURL;

	static {
		try {
			_currentURL = new URL("file:.");
		} catch (Exception ex) {
			throw new RuntimeException("Unable to create current URL");
		}
	}

	int _type = NO_DATA;
	Set _nodeset = null;
	Node _node = null;
	byte[] _bytes = null;
	URL _baseURL = null;
	boolean _includeComments = true;
	Node _excludeNode = null;

	public TransformContainer(byte[] bytes, URL baseURL) {
		_bytes = bytes;
		_baseURL = baseURL;
		_type = TYPE_BYTES;
	}

	public TransformContainer(String text, URL baseURL) throws UnsupportedEncodingException {
		this(text, "UTF-8", baseURL);
	}

	/**
	 * An unknown charset throws UnsupportedEncodingException and a null text throws
	 * NullPointerException.
	 */
	public TransformContainer(String text, String encoding, URL baseURL) throws UnsupportedEncodingException {
		this(text.getBytes(encoding), baseURL);
	}

	public TransformContainer(Node node) {
		_node = node;
		_baseURL = _currentURL;
		_type = TYPE_NODE;
	}

	public TransformContainer(Set nodeset) {
		_nodeset = nodeset;
		_baseURL = _currentURL;
		_type = TYPE_NODESET;
	}

	public int getType() {
		return _type;
	}

	public void setIncludeComments(boolean includeComments) {
		_includeComments = includeComments;
	}

	public boolean getIncludeComments() {
		return _includeComments;
	}

	public void setExcludeNode(Node excludeNode) {
		_excludeNode = excludeNode;
	}

	public Node getExcludeNode() {
		return _excludeNode;
	}

	public URL getBaseURL() {
		return _baseURL;
	}

	/**
	 * Byte-backed containers return their stored array itself; node and node-set containers pass
	 * through C14NOmitComments on every call, so repeated calls repeat that work.
	 */
	public byte[] getBytes() throws IOException, ParserConfigurationException, SAXException {
		byte[] retval = null;

		if (_bytes != null) {
			retval = _bytes;
		} else {
			C14NOmitComments c14n = new C14NOmitComments();
			retval = c14n.canonicalize(this);
		}

		return retval;
	}

	public Set getNodeSet() throws IOException, ParserConfigurationException, SAXException {
		Set retval = null;

		switch (_type) {
		case TYPE_BYTES:
			// Byte input is parsed with comments dropped and no exclusion; _excludeNode and
			// _includeComments affect only the node form.
			retval = convertBytesToSet(_bytes);
			break;
		case TYPE_NODE:
			retval = convertNodeToSet(_node, _excludeNode, _includeComments);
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
		case TYPE_BYTES:
			retval = convertBytesToNode(_bytes, _baseURL);
			break;
		case TYPE_NODE:
			retval = _node;
			break;
		case TYPE_NODESET:
			// A node set becomes a single node only when it has exactly one member; for example a
			// set holding an element and its attribute gives null.
			if (_nodeset.size() == 1) {
				Iterator i = _nodeset.iterator();
				retval = (Node) i.next();
			} else {
				retval = null;
			}
			break;
		default:
			break;
		}

		return retval;
	}

	// Keeps the parser from resolving external entities.
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		// A parser that rejects either feature throws ParserConfigurationException, which is
		// swallowed, so parsing goes on with that parser's defaults.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ex) {
		}
	}

	public Node convertBytesToNode(byte[] bytes, URL baseURL) throws IOException, ParserConfigurationException,
			SAXException {
		Node retval = null;

		try {

			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			InputSource is = new InputSource(bais);
			// baseURL must be non-null; its string becomes the system id that relative references
			// in the document resolve against.
			is.setSystemId(baseURL.toString());

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(true);
			disableExternalEntities(factory);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new XMLErrorHandler());
			// A SAXException from this parse, for example from bytes holding several top-level
			// nodes, triggers the wrapped retry below.
			Document doc = builder.parse(is);
			retval = doc;

		} catch (SAXException ex) {
			// No document element found, Well we might be transforming nodes...so wrap
			// with a Tmp node.

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write("<Tmp>".getBytes("UTF-8"));
			baos.write(getBytes());
			baos.write("</Tmp>".getBytes("UTF-8"));
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			baos.close();
			InputSource is = new InputSource(bais);
			// UTF-8 matches the encoding used for the Tmp tags; a second SAXException reaches the
			// caller.
			is.setEncoding("UTF-8");

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(true);
			disableExternalEntities(factory);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new XMLErrorHandler());
			Document doc = builder.parse(is);
			retval = doc.getDocumentElement().getFirstChild().getFirstChild();

		}

		return retval;
	}

	public Set convertBytesToSet(byte[] bytes) throws IOException, ParserConfigurationException, SAXException {

		Set retval = null;

		try {

			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			InputSource is = new InputSource(bais);

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			disableExternalEntities(factory);

			// if we're in a schema environment, validate.
			try {
				// A factory that does not recognize this attribute throws
				// IllegalArgumentException, which is ignored, so parsing proceeds without schema
				// validation.
				factory.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
			} catch (IllegalArgumentException ex) {
			}

			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new XMLErrorHandler());

			Document doc = builder.parse(is);

			// Only the document element's subtree is collected, so comments or processing
			// instructions outside it never enter the set, and comments inside are dropped.
			Node node = doc.getDocumentElement();

			retval = convertNodeToSet(node, null, false);

		} catch (SAXException ex) {
			// No document element found, Well we might be transforming nodes...so wrap
			// with a Tmp node.

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write("<Tmp>".getBytes("UTF-8"));
			baos.write(getBytes());
			baos.write("</Tmp>".getBytes("UTF-8"));
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			baos.close();
			InputSource is = new InputSource(bais);
			is.setEncoding("UTF-8");

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			disableExternalEntities(factory);

			// if we're in a schema environment, validate.
			try {
				factory.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
			} catch (IllegalArgumentException ex1) {
			}

			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new XMLErrorHandler());

			Document doc = builder.parse(is);

			Node node = doc.getDocumentElement().getFirstChild().getFirstChild();

			retval = convertNodeToSet(node, null, false);

		}

		return retval;
	}

	public Set convertNodeToSet(Node node, Node exclude, boolean includeComments) {

		// If node is exclude or lies inside it, the result stays empty; for example, when node is
		// a child of exclude, isDescendantOrSelf(exclude, node) is true and an empty set is
		// returned.
		Set result = new HashSet();

		if (exclude == null || !isDescendantOrSelf(exclude, node)) {
			convertNodeToSetInternal(node, result, exclude, includeComments);
		}

		return result;
	}

	void convertNodeToSetInternal(Node node, Set result, Node exclude, boolean includeComments) {

		// Identity test, so the excluded node and its whole subtree are skipped wherever they are
		// reached.
		if (node == exclude) {
			return;
		}

		// Document type nodes are skipped; elements add themselves and their attributes, then fall
		// through into the child walk shared with document nodes, which add only their children;
		// text, CDATA, processing instructions and the rest add themselves. Example: <a
		// x="1"><!--c-->t</a> with comments off gives a, x and t.
		switch (node.getNodeType()) {
		case Node.DOCUMENT_TYPE_NODE:
			return;
		case Node.COMMENT_NODE:
			if (includeComments) {
				result.add(node);
			}
			return;
		case Node.ELEMENT_NODE:
			result.add(node);
			Element el = (Element) node;
			if (el.hasAttributes()) {
				NamedNodeMap nl = el.getAttributes();
				for (int i = 0; i < nl.getLength(); i++) {
					result.add(nl.item(i));
				}
			}

		case Node.DOCUMENT_NODE:

			for (Node r = node.getFirstChild(); r != null; r = r.getNextSibling()) {
				convertNodeToSetInternal(r, result, exclude, includeComments);
			}
			break;
		default:
			result.add(node);
		}
	}

	/**
	 * Walks up from descendantOrSelf, stepping from an attribute to its owner element because
	 * attributes have no parent node, and answers true on reaching ctx; passing the root returns
	 * false. Example: for attribute x on b under a, the path x, b, a finds ctx a.
	 */
	public boolean isDescendantOrSelf(Node ctx, Node descendantOrSelf) {
		if (ctx == descendantOrSelf) {
			return true;
		}

		Node parent = descendantOrSelf;
		while (parent != null) {
			if (parent == ctx) {
				return true;
			}

			if (parent.getNodeType() == Node.ATTRIBUTE_NODE) {
				parent = ((Attr) parent).getOwnerElement();
			} else {
				parent = parent.getParentNode();
			}
		}

		return false;
	}

}
