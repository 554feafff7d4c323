/*
 * Builds a context that fixes where in a DOM tree a signature is placed or read: a document, a
 * focus parent node, an optional next sibling, and the prefix-to-namespace map declared on that
 * parent. Constructors get the document from an existing DOM, a URI, a stream, or a stream plus
 * base URL, parsing with namespace awareness and validation. They then pick the target element by
 * root, by ID lookup, or by tag name and index. Almost every path ends in config, which decides
 * whether the target is the parent itself or a sibling whose parent becomes the focus, and then
 * fills the namespace table.
 */
package jp.co.lorlalin.xml.security.tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.lorlalin.xml.security.BehaviorMapper;
import jp.co.lorlalin.xml.security.XMLErrorHandler;
import jp.co.lorlalin.xml.security.sig.XMLSignature;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*******************************
 * XMLSigに関わる入力ツリー、親ノード、同胞ノードなどを格納するクラスです。<br>
 * このクラス間で相互に影響を与えることはありません。<br>
 *******************************
 */
public class XMLSigContext {

	private Document doc;
	/**
	 * Focus node: the chosen element in normal mode, that element's parent in sibling mode, and
	 * the Document node itself for the no-argument constructor.
	 */
	private Node parent;
	/**
	 * Stays null unless a sibling-mode constructor was used; then it holds the target element, and
	 * parent holds that element's parent.
	 */
	private Node sibling;
	/**
	 * Prefix-to-URI table built only from xmlns attributes on parent itself; declarations
	 * inherited from ancestors are not included.
	 */
	protected Hashtable namespaces;
	private XMLSignature sig;

	public XMLSigContext() throws SAXException, IOException,
			ParserConfigurationException {
		doc = null;
		parent = null;
		sibling = null;
		namespaces = null;
		sig = null;

		// 空ドキュメントを作成してコンフィグ
		Document doc = createDocument();
		// The Document itself is passed as the node, so parent is a non-element node and
		// createNamespace returns an empty table; the local doc shadows the field, and config is
		// what stores it.
		config(doc, doc, false);
	}

	public XMLSigContext(Document doc) throws IllegalArgumentException {
		this.doc = null;
		parent = null;
		sibling = null;
		namespaces = null;
		sig = null;

		if (doc != null) {
			// The root element becomes parent; this constructor never uses sibling mode.
			config(doc, doc.getDocumentElement(), false);
		} else {
			throw new IllegalArgumentException("null parameter");
		}
	}

	public XMLSigContext(Document doc, String id)
			throws IllegalArgumentException {
		this(doc, id, false);
	}

	public XMLSigContext(Document doc, String id, boolean sibling)
			throws IllegalArgumentException {
		this.doc = null;
		parent = null;
		this.sibling = null;
		namespaces = null;
		sig = null;

		if ((doc != null) && (id != null)) {
			// 親フォーカスの指定における参照URI未指定の場合の処理です。
			Element node = null;
			// With sibling true, the empty id selects the root element, whose parent is the
			// Document, so config rejects it as an invalid target.
			if (id.equals("")) {
				node = doc.getDocumentElement();
			} else {
				// Returns null when neither the DOM ID lookup nor the attribute scan finds a
				// match, which leads to the exception below.
				node = getElementById(doc, id);
			}
			if (node != null) {
				config(doc, node, sibling);
			} else {
				throw new IllegalArgumentException("not found target element");
			}
		} else {
			throw new IllegalArgumentException("null parameter");
		}
	}

	public XMLSigContext(Document doc, String tagname, int index)
			throws IllegalArgumentException {
		this(doc, tagname, index, false);
	}

	public XMLSigContext(Document doc, String tagname, int index,
			boolean sibling) throws IllegalArgumentException {
		this.doc = null;
		parent = null;
		this.sibling = null;
		namespaces = null;
		sig = null;

		if ((doc != null) && (tagname != null)) {
			// Matching is on the qualified tag name in document order, so "ds:Signature" only
			// finds elements written with that exact prefix.
			NodeList list = doc.getElementsByTagName(tagname);
			// Index must be below the match count; with two matches, index 2 fails here, while a
			// negative index passes this test but item returns null and is caught by the check
			// below.
			if (list.getLength() > index) {
				Element node = (Element) list.item(index);
				if (node != null) {
					config(doc, node, sibling);
				} else {
					throw new IllegalArgumentException(
							"not found target element");
				}
			} else {
				throw new IllegalArgumentException("not found target element");
			}
		} else {
			throw new IllegalArgumentException("null parameter");
		}
	}

	public XMLSigContext(String uri) throws SAXException, IOException,
			ParserConfigurationException, IllegalArgumentException {
		doc = null;
		parent = null;
		sibling = null;
		namespaces = null;
		sig = null;

		if (uri != null) {
			// Parse or validation failures propagate as SAXException or IOException, leaving no
			// usable context.
			Document doc = createDocument(uri);
			Node node = doc.getDocumentElement();
			config(doc, node, false);
		} else {
			throw new IllegalArgumentException("null parameter");
		}
	}

	public XMLSigContext(String uri, String id) throws SAXException,
			IOException, ParserConfigurationException,
			IllegalArgumentException {
		this(uri, id, false);
	}

	public XMLSigContext(String uri, String id, boolean sibling)
			throws SAXException, IOException, ParserConfigurationException,
			IllegalArgumentException {
		doc = null;
		parent = null;
		this.sibling = null;
		namespaces = null;
		sig = null;

		if ((uri != null) && (id != null)) {
			// From here the logic mirrors the Document-plus-id constructor, only on a freshly
			// parsed tree.
			Document doc = createDocument(uri);

			// 親フォーカスの指定における参照URI未指定の場合の処理です。
			Element node = null;
			if (id.equals("")) {
				node = doc.getDocumentElement();
			} else {
				node = getElementById(doc, id);
			}

			if (node != null) {
				config(doc, node, sibling);
			} else {
				throw new IllegalArgumentException("not found target element");
			}
		} else {
			throw new IllegalArgumentException("null parameter");
		}
	}

	public XMLSigContext(String uri, String tagname, int index)
			throws SAXException, IOException, ParserConfigurationException,
			IllegalArgumentException {
		this(uri, tagname, index, false);
	}

	public XMLSigContext(String uri, String tagname, int index, boolean sibling)
			throws SAXException, IOException, ParserConfigurationException,
			IllegalArgumentException {
		doc = null;
		parent = null;
		this.sibling = null;
		namespaces = null;
		sig = null;

		if ((uri != null) && (tagname != null)) {
			Document doc = createDocument(uri);
			// Same index and tag-name rules as the Document-based version: out-of-range or
			// negative index ends in the same exception.
			NodeList list = doc.getElementsByTagName(tagname);
			if (list.getLength() > index) {
				Element node = (Element) list.item(index);
				if (node != null) {
					config(doc, node, sibling);
				} else {
					throw new IllegalArgumentException(
							"not found target element");
				}
			} else {
				throw new IllegalArgumentException("not found target element");
			}
		} else {
			throw new IllegalArgumentException("null parameter");
		}
	}

	public XMLSigContext(InputStream is) throws SAXException, IOException,
			ParserConfigurationException, IllegalArgumentException {
		doc = null;
		parent = null;
		sibling = null;
		namespaces = null;
		sig = null;

		if (is != null) {
			// The stream is parsed without a system ID, so relative references in it have no base
			// to resolve against.
			Document doc = createDocument(is);
			Node node = doc.getDocumentElement();
			config(doc, node, false);
		} else {
			throw new IllegalArgumentException("null parameter");
		}
	}

	public XMLSigContext(InputStream is, String id) throws SAXException,
			IOException, ParserConfigurationException,
			IllegalArgumentException {
		this(is, id, false);
	}

	public XMLSigContext(InputStream is, String id, boolean sibling)
			throws SAXException, IOException, ParserConfigurationException,
			IllegalArgumentException {
		doc = null;
		parent = null;
		this.sibling = null;
		namespaces = null;
		sig = null;

		if ((is != null) && (id != null)) {
			// Same empty-id and ID-lookup rules as the other id constructors, applied to the
			// stream's tree.
			Document doc = createDocument(is);

			// 親フォーカスの指定における参照URI未指定の場合の処理です。
			Element node = null;
			if (id.equals("")) {
				node = doc.getDocumentElement();
			} else {
				node = getElementById(doc, id);
			}

			if (node != null) {
				config(doc, node, sibling);
			} else {
				throw new IllegalArgumentException("not found target element");
			}
		} else {
			throw new IllegalArgumentException("null parameter");
		}
	}

	public XMLSigContext(InputStream is, String tagname, int index)
			throws SAXException, IOException, ParserConfigurationException,
			IllegalArgumentException {
		this(is, tagname, index, false);
	}

	public XMLSigContext(InputStream is, String tagname, int index,
			boolean sibling) throws SAXException, IOException,
			ParserConfigurationException, IllegalArgumentException {
		doc = null;
		parent = null;
		this.sibling = null;
		namespaces = null;
		sig = null;

		if ((is != null) && (tagname != null)) {
			Document doc = createDocument(is);
			NodeList list = doc.getElementsByTagName(tagname);
			if (list.getLength() > index) {
				Element node = (Element) list.item(index);
				if (node != null) {
					config(doc, node, sibling);
				} else {
					throw new IllegalArgumentException(
							"not found target element");
				}
			} else {
				throw new IllegalArgumentException("not found target element");
			}
		} else {
			throw new IllegalArgumentException("null parameter");
		}
	}

	public XMLSigContext(InputStream is, URL inURL) throws SAXException,
			IOException, ParserConfigurationException,
			IllegalArgumentException {
		doc = null;
		parent = null;
		sibling = null;
		namespaces = null;
		sig = null;

		if ((is != null) && (inURL != null)) {
			// Unlike the stream-only constructor, the URL supplies a base for the parsed document.
			Document doc = createDocument(is, inURL);
			Node node = doc.getDocumentElement();
			config(doc, node, false);
		} else {
			throw new IllegalArgumentException("null parameter");
		}
	}

	public XMLSigContext(InputStream is, URL inURL, String id)
			throws SAXException, IOException, ParserConfigurationException,
			IllegalArgumentException {
		this(is, inURL, id, false);
	}

	public XMLSigContext(InputStream is, URL inURL, String id, boolean sibling)
			throws SAXException, IOException, ParserConfigurationException,
			IllegalArgumentException {
		doc = null;
		parent = null;
		this.sibling = null;
		namespaces = null;
		sig = null;

		if ((is != null) && (inURL != null) && (id != null)) {
			// Both the stream and the URL must be non-null, along with id, or the constructor
			// throws before parsing.
			Document doc = createDocument(is, inURL);
			// 親フォーカスの指定における参照URI未指定の場合の処理です。
			Element node = null;
			if (id.equals("")) {
				node = doc.getDocumentElement();
			} else {
				node = getElementById(doc, id);
			}

			if (node != null) {
				config(doc, node, sibling);
			} else {
				throw new IllegalArgumentException("not found target element");
			}
		} else {
			throw new IllegalArgumentException("null parameter");
		}
	}

	public XMLSigContext(InputStream is, URL inURL, String tagname, int index)
			throws SAXException, IOException, ParserConfigurationException,
			IllegalArgumentException {
		this(is, inURL, tagname, index, false);
	}

	public XMLSigContext(InputStream is, URL inURL, String tagname, int index,
			boolean sibling) throws SAXException, IOException,
			ParserConfigurationException, IllegalArgumentException {
		doc = null;
		parent = null;
		this.sibling = null;
		namespaces = null;
		sig = null;

		if ((is != null) && (inURL != null) && (tagname != null)) {
			// Parses with the URL as base, then selects the index-th element with the given tag
			// name.
			Document doc = createDocument(is, inURL);
			NodeList list = doc.getElementsByTagName(tagname);
			if (list.getLength() > index) {
				Element node = (Element) list.item(index);
				if (node != null) {
					config(doc, node, sibling);
				} else {
					throw new IllegalArgumentException(
							"not found target element");
				}
			} else {
				throw new IllegalArgumentException("not found target element");
			}
		} else {
			throw new IllegalArgumentException("null parameter");
		}
	}

	public XMLSigContext(Element sig) throws SAXException, IOException,
			ParserConfigurationException, IllegalArgumentException {
		doc = null;
		parent = null;
		sibling = null;
		namespaces = null;
		this.sig = null;

		// The element itself is not stored; its parent becomes the focus and sibling stays null.
		// Unlike config, a Document parent is accepted here and simply yields an empty namespace
		// table.
		this.doc = sig.getOwnerDocument();
		this.parent = sig.getParentNode();
		namespaces = createNamespace(this.parent);
	}

	/**
	 * Returns a new Document with no root element; nothing is parsed.
	 */
	private Document createDocument() throws SAXException, IOException,
			ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setValidating(true);
		// The schema-validation attribute is parser-specific; a factory that does not recognise it
		// throws IllegalArgumentException, which is ignored so that only DTD validation from
		// setValidating applies.
		try {
			dbf.setAttribute("http://apache.org/xml/features/validation/schema",
					new Boolean(true));
		} catch (IllegalArgumentException e) {
		}

		DocumentBuilder builder = dbf.newDocumentBuilder();
		builder.setErrorHandler(new XMLErrorHandler());

		Document doc = dbf.newDocumentBuilder().newDocument();

		return doc;
	}

	private Document createDocument(String uri) throws SAXException,
			IOException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(true);
		// Called before newDocumentBuilder so the builder inherits the settings; unlike the schema
		// attribute, an unsupported feature here throws ParserConfigurationException and aborts
		// the load.
		disableExternalEntities(factory);
		try {
			factory.setAttribute("http://apache.org/xml/features/validation/schema",
					new Boolean(true));
		} catch (IllegalArgumentException e) {
		}

		DocumentBuilder builder = factory.newDocumentBuilder();
		// Parse warnings and errors are reported to XMLErrorHandler instead of the parser's
		// default handler.
		builder.setErrorHandler(new XMLErrorHandler());

		return builder.parse(uri);
	}

	private Document createDocument(InputStream is) throws SAXException,
			IOException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(true);
		disableExternalEntities(factory);
		try {
			factory.setAttribute("http://apache.org/xml/features/validation/schema",
					new Boolean(true));
		} catch (IllegalArgumentException e) {
		}

		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new XMLErrorHandler());

		return builder.parse(is);
	}

	private Document createDocument(InputStream is, URL inURL)
			throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(true);
		disableExternalEntities(factory);
		try {
			factory.setAttribute("http://apache.org/xml/features/validation/schema",
					new Boolean(true));
		} catch (IllegalArgumentException e) {
		}

		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new XMLErrorHandler());

		// The transformed path of inURL is passed as the system ID, the base against which
		// relative references in the document are resolved.
		Document doc = builder.parse(is, URLTransformer.URLTransform(inURL.getPath()));
		return doc;
	}

	/**
	 * Turns off both external general and external parameter entities, so the parser does not
	 * include their content in the tree.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory)
			throws ParserConfigurationException {
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	protected Document getDocument() {
		return doc;
	}

	protected Node getParent() {
		return parent;
	}

	/**
	 * Null unless a sibling-mode constructor was used.
	 */
	protected Node getNextSibling() {
		return sibling;
	}

	/**
	 * Non-element nodes, such as the Document, always yield an empty table.
	 */
	private Hashtable createNamespace(Node node) {
		Hashtable namespaceSupport = new Hashtable();

		if (node.getNodeType() == Node.ELEMENT_NODE) {
			// 属性ノードが存在する場合は属性の名前空間・属性値の名前空間の対応をHashtableにセットします。
			NamedNodeMap map = node.getAttributes();
			AttributeLoop: for (int i = 0; i < map.getLength(); i++) {
				String namespace = "";
				String name = "";
				String prefix = "";
				// Despite its name, this holds the attribute's qualified name, not a namespace
				// URI.
				String uri = map.item(i).getNodeName();
				String value = map.item(i).getNodeValue();

				// Example: xmlns:ds="U" splits into namespace "xmlns" and name "ds", giving the
				// entry ds to U; id="x" has no colon and is skipped.
				if (uri.indexOf(':') >= 0) {
					namespace = uri.substring(0, uri.indexOf(':'));
					name = uri.substring(uri.indexOf(':') + 1);
				} else {
					// An unprefixed xmlns attribute sets the default namespace under the
					// empty-string key.
					if (uri.equals("xmlns")) {
						prefix = "";
						namespaceSupport.put(prefix, value);
					}
					continue AttributeLoop;
				}

				// Prefixed attributes other than xmlns, such as xml:lang, are ignored, and so is
				// an "xmlns:" with nothing after the colon.
				if (namespace.equals("xmlns")) {
					if (name.length() != 0) {
						prefix = name;
					} else {
						continue AttributeLoop;
					}
					namespaceSupport.put(prefix, value);
				} else {
					continue AttributeLoop;
				}
			}
			return namespaceSupport;
		} else {
			return namespaceSupport;
		}
	}

	protected Hashtable getNamespace() {
		return namespaces;
	}

	/**
	 * In sibling mode the node must have an element parent, so the root element or a document
	 * passed directly is rejected; in normal mode any node is accepted as parent.
	 */
	private void config(Document doc, Node node, boolean sibling)
			throws IllegalArgumentException {
		if (sibling == true) {
			this.doc = doc;
			this.sibling = node;
			this.parent = node.getParentNode();
			if ((this.parent == null)
					|| (this.parent.getNodeType() != Node.ELEMENT_NODE)) {
				throw new IllegalArgumentException("invalid target element");
			}
			// Namespaces always come from the focus parent, never from the sibling target.
			this.namespaces = createNamespace(this.parent);
		} else {
			this.doc = doc;
			this.sibling = null;
			this.parent = node;
			this.namespaces = createNamespace(this.parent);
		}
	}

	/**
	 * DOM lookup comes first; it only finds attributes the parser knows are of ID type, so
	 * undeclared Id attributes need the manual scan below.
	 */
	protected static Element getElementById(Document doc, String id) {
		Element retval = doc.getElementById(id);
		if (retval == null) {
			// BehaviorMapper's ID_Read setting chooses the scan scope: "on" limits it to XML
			// Signature namespace elements, and any other value searches every element.
			String id_read = BehaviorMapper.getInstance().getValue("ID_Read");
			if (id_read.equals("on") == false) {
				// 文書内の要素ノード一覧を取得
				NodeList list = doc.getElementsByTagName("*");
				// 要素ノード毎にループ
				for (int i = 0; i < list.getLength(); i++) {
					// Stops the outer loop once the inner loop has found a match, so the first
					// match in document order wins.
					if (retval != null)
						break;
					// 要素を取得
					Element elem = (Element) list.item(i);

					// 属性ノードの一覧を取得
					NamedNodeMap nnm = elem.getAttributes();

					// 属性ノード毎にループ
					for (int j = 0; j < nnm.getLength(); j++) {
						// 属性名がIdの場合
						if ((((Attr) nnm.item(j)).getName()).toUpperCase()
								.equals("ID")) {
							// The attribute name is matched case-insensitively ("Id", "id", "ID"),
							// but the full qualified name is compared, so a prefixed name like
							// "x:Id" never matches; the value must match id exactly.
							if (((Attr) nnm.item(j)).getValue().equals(id)) {
								retval = elem;
								break;
							}
						}
					}
				}
			} else {
				// 文書内の要素ノード一覧を取得
				NodeList list = doc.getElementsByTagNameNS(
						"http://www.w3.org/2000/09/xmldsig#", "*");
				// 要素ノード毎にループ
				for (int i = 0; i < list.getLength(); i++) {
					// Same early exit as the full-document scan, limited to signature-namespace
					// elements.
					if (retval != null)
						break;
					// 要素を取得
					Element elem = (Element) list.item(i);

					// 属性ノードの一覧を取得
					NamedNodeMap nnm = elem.getAttributes();

					// 属性ノード毎にループ
					for (int j = 0; j < nnm.getLength(); j++) {
						// 属性名がIdの場合
						if ((((Attr) nnm.item(j)).getName()).toUpperCase()
								.equals("ID")) {
							// Same case-insensitive name and exact value rule as the other branch.
							if (((Attr) nnm.item(j)).getValue().equals(id)) {
								retval = elem;
								break;
							}
						}
					}
				}
			}
		}
		// Null when no element matched in the DOM lookup or the scan.
		return retval;
	}
}
