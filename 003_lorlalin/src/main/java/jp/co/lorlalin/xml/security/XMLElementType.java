/*
 * Builds and wraps one DOM element of a fixed XML Security element type, whose namespace and local
 * name each subclass supplies through getBaseNamespace and getBaseLocalName. The constructors
 * either create a new element of that name through createElement or adopt an existing element
 * after checking its name. Three pieces of state are shared by every method: the owner Document,
 * the wrapped Element, and a prefix-to-URI Hashtable of namespaces in scope, which createElement
 * or createNamespaces fills and setNamespace extends. Subclasses read and write content through
 * the protected text helpers (plain, Base64 and BigInteger), which all go through setText and
 * getText. getEncoded turns the element into bytes with a transform loaded by URI.
 */
package jp.co.lorlalin.xml.security;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.lorlalin.xml.security.sig.algorithm.TransformAlgorithmSpi;
import jp.co.lorlalin.xml.security.sig.algorithm.TransformContainer;
import jp.co.lorlalin.xml.security.sig.algorithm.TransformerLoader;
import jp.co.lorlalin.xml.utils.codec.Base64;
import jp.co.lorlalin.xml.utils.log.Logger;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 ***************************************************************************
 * @if ENGLISH

 *  XML-Signature Syntax and Processing<br>
 *  This class is represents Element Type, complexType, simpleType and 
 *  defined in the W3C Recommendation.<br>
 *  This abstract Class is base class of Element Type.<br>
 *
 ***************************************************************************
 */
public abstract class XMLElementType {
    /**
     * Platform line separator, used by setText and getText to convert between platform line
     * endings and the plain "\n" kept in DOM text nodes.
     */
    private static String CRLF = System.getProperty("line.separator");

    static {
        // Runs Init.init() once, when the class is loaded, before any subclass instance can be
        // created.
        Init.init();
    }

    // This class element.
    protected Element element = null;
    // This element document.
    protected Document doc = null;

    /**
     * Prefix-to-URI map of the namespaces in scope for this element, with key "" for the default
     * namespace. createElement fills it from a copy of the caller's table plus any declaration it
     * adds, and createNamespaces fills it from the declarations on the adopted element and its
     * ancestors. getNamespaces hands it to the ancestor constructor of child wrappers.
     */
    protected Hashtable namespaces = null;

    // Logger
    protected Logger logger = Logger.getLogger(getClass().getName());

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Creates a new instance of XMLElementType<br>
     *      with no type prefix.<br>
     * 
     * @throws ParserConfigurationException
     * 
     ***********************************************************************
     */
    public XMLElementType() throws ParserConfigurationException {
        // The factory below is made namespace-aware so that createElementNS names and the later
        // getNamespaceURI and getLocalName checks work. The element gets no prefix and is given a
        // default xmlns declaration for the base namespace, because the table passed in is empty.
        logger.entering(getClass().getName(), getBaseLocalName());
        // builds a new DOM Document.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // set NamespaceAware
        dbf.setNamespaceAware(true);

        // build instance
        DocumentBuilder db = dbf.newDocumentBuilder();

        // new document
        doc = db.newDocument();

        // create new element
        element = createElement(doc, "", new Hashtable());

        // Appending makes the new element the document element. Only this constructor and the
        // prefix constructor attach the element; the Document-based constructors leave it
        // unattached, and the caller must insert it.
        doc.appendChild(element);
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Creates a new instance of XMLElementType from a prefix.<br>
     *      Constructs a XMLElementType from the explicitly specified prefix.<br>
     * 
     * @param prefix
     *            A String representing the prefix string.
     * 
     * @exception XMLSecurityException
     *                Input parameter is null.
     * 
     * @throws ParserConfigurationException
     * 
     ***********************************************************************
     */
    public XMLElementType(String prefix) throws XMLSecurityException,
            ParserConfigurationException {
        // Works like the no-argument constructor, but names the element prefix:localName and
        // declares xmlns:prefix. An empty prefix gives the same result as the no-argument form. A
        // null prefix throws ER_INVALID_PREFIX before any document is built.
        logger.entering(getClass().getName(), getBaseLocalName(),
                new Object[] { prefix });
        // input parameter check
        if (prefix != null) {

        	// builds a new DOM Document.
        	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        	// set NamespaceAware
        	dbf.setNamespaceAware(true);

        	// build instance
        	DocumentBuilder db = dbf.newDocumentBuilder();

        	// new document
        	doc = db.newDocument();

        	// create new element
        	element = createElement(doc, prefix, new Hashtable());

        	doc.appendChild(element);
        	
        } else {
            throw new XMLSecurityException(
                    XMLSecurityException.ER_INVALID_PREFIX,
                    "prefix cannot be null");
        }
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Creates a new instance of XMLElementType from a document.<br>
     *      Constructs a XMLElementType from a document with empty prefix.<br>
     * 
     * @param doc
     *            Represents the document.
     * 
     * @exception XMLSecurityException
     *                input parameter is null.
     * 
     ***********************************************************************
     */
    public XMLElementType(Document doc) throws XMLSecurityException {
        logger.entering(getClass().getName(), getBaseLocalName(),
                new Object[] { doc });
        // check input parameter
        if (doc != null) {

            // The caller's document is used only as the factory; the new element is not appended.
            // Because an empty table is passed and it has no "" mapping, createElement declares a
            // default xmlns on the element.
            this.doc = doc;

            // create new element
            element = createElement(doc, "", new Hashtable());

        } else {
            throw new XMLSecurityException(
                    XMLSecurityException.ER_INVALID_DOCUMENT,
                    "document cannot be null");
        }
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Creates a new instance of XMLElementType from a document and a prefix.<br>
     * 
     * @param doc
     *            The documents containing the specified prefix.
     * @param prefix
     *            String representing the prefix to search for.
     * 
     * @exception XMLSecurityException
     *                input parameter is null.
     * 
     ***********************************************************************
     */
    public XMLElementType(Document doc, String prefix)
            throws XMLSecurityException {
        logger.entering(getClass().getName(), getBaseLocalName(),
                new Object[] { doc, prefix });
        // check input parameter
        if (doc != null) {
            if (prefix != null) {
                // The document is checked before the prefix, so a call with both null reports
                // ER_INVALID_DOCUMENT.
                this.doc = doc;

                // create new element
                element = createElement(doc, prefix, new Hashtable());

            } else {
                throw new XMLSecurityException(
                        XMLSecurityException.ER_INVALID_PREFIX,
                        "prefix cannot be null");
            }
        } else {
            throw new XMLSecurityException(
                    XMLSecurityException.ER_INVALID_DOCUMENT,
                    "document cannot be null");
        }
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Creates a new instance of XMLElementType from a document.<br>
     * 
     * @param doc
     *            The documents containing the specified prefix.
     * @param namespaces
     *            Hashtable representing the namespace to search for.
     * 
     * @exception XMLSecurityException
     *                input parameter is null.
     * 
     ***********************************************************************
     */
    public XMLElementType(Document doc, Hashtable namespaces)
            throws XMLSecurityException {
        logger.entering(getClass().getName(), getBaseLocalName(),
                new Object[] { doc, namespaces });
        // check input parameter
        if (doc != null) {
            if (namespaces != null) {
                // getPrefix picks the prefix that the caller's table already binds to the base
                // namespace. createElement then finds that binding and adds no xmlns attribute.
                // For example, with {"ds" bound to the base URI} the element becomes ds:LocalName
                // with no declaration of its own. If no binding is found, the prefix is "" and a
                // default xmlns is declared.
                this.doc = doc;

                // create new element
                element = createElement(doc, getPrefix(namespaces), namespaces);

            } else {
                throw new XMLSecurityException(
                        XMLSecurityException.ER_INVALID_NAMESPACES,
                        "namespaces cannot be null");
            }
        } else {
            throw new XMLSecurityException(
                    XMLSecurityException.ER_INVALID_DOCUMENT,
                    "document cannot be null");
        }
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Creates a new instance of XMLElementType from a document, prefix,
     *      and namespaces.<br>
     * 
     * @param doc
     *            The documents containing the specified prefix.
     * @param prefix
     *            A string representing the namespace prefix to search for.
     * @param namespaces
     *            Hashtable representing the namespace to search for.
     * 
     * @exception XMLSecurityException
     *                input parameter is null.
     * 
     ***********************************************************************
     */
    public XMLElementType(Document doc, String prefix, Hashtable namespaces)
            throws XMLSecurityException {
        logger.entering(getClass().getName(), getBaseLocalName(),
                new Object[] { doc, prefix, namespaces });
        // check input parameter
        if (doc != null) {
            if (prefix != null) {
                if (namespaces != null) {
                    // If the given table already binds this prefix to the base URI, no declaration
                    // is added. Otherwise xmlns:prefix (or xmlns for an empty prefix) is set on
                    // the element and recorded only in this instance's copy of the table.
                    this.doc = doc;

                    // create new element
                    element = createElement(this.doc, prefix, namespaces);

                } else {
                    throw new XMLSecurityException(
                            XMLSecurityException.ER_INVALID_NAMESPACES,
                            "namespaces cannot be null");
                }
            } else {
                throw new XMLSecurityException(
                        XMLSecurityException.ER_INVALID_PREFIX,
                        "prefix cannot be null");
            }
        } else {
            throw new XMLSecurityException(
                    XMLSecurityException.ER_INVALID_DOCUMENT,
                    "document cannot be null");
        }
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Creates a new instance of XMLElementType from a element Node.<br>
     * 
     * @param elem
     *            representing this class instance.
     * @exception XMLSecurityException
     *                occurrences when the input parameter is null.
     * 
     ***********************************************************************
     */
    public XMLElementType(Element elem) throws XMLSecurityException {
        logger.entering(getClass().getName(), getBaseLocalName(),
                new Object[] { elem });
        // The given element is adopted as it is, not copied, and its owner document becomes doc.
        // It is accepted only when its namespace URI is non-null and equal to getBaseNamespace and
        // its local name equals getBaseLocalName. The namespace table is then rebuilt from the
        // declarations in scope by createNamespaces.
        if (elem != null) {
            // save the document
            doc = elem.getOwnerDocument();
            // create element instance
            element = elem;

            // check class namespace and localname
            if (element.getNamespaceURI() != null
                    && element.getNamespaceURI().equals(getBaseNamespace())
                    && element.getLocalName().equals(getBaseLocalName())) {
                // get the namespaces from element
                createNamespaces();
            } else {
                throw new XMLSecurityException(
                        XMLSecurityException.ER_INVALID_ELEMENT,
                        "Invalid element");
            }

        } else {
            throw new XMLSecurityException(
                    XMLSecurityException.ER_INVALID_ELEMENT,
                    "element cannot be null");
        }
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Creates a new instance of XMLElementType from a ancestor element of
     *      the same document.<br>
     * 
     * @param ancestor
     *            Ancestor representing this class instance.<br>
     *            The namespace and elements of the target class are defined by
     *            this ancestor element.
     * 
     * @exception XMLSecurityException
     *            input parameter is null.
     * 
     ***********************************************************************
     */
    public XMLElementType(XMLElementType ancestor) throws XMLSecurityException {
        logger.entering(getClass().getName(), getBaseLocalName(),
                new Object[] { ancestor });
        // The new element is created in the ancestor's document, and its prefix is chosen from the
        // ancestor's namespace table. A child in a namespace the ancestor already binds therefore
        // reuses that prefix without redeclaring it. The element is not appended, and
        // createElement clones the table, so the ancestor's table is not changed.
        if (ancestor != null) {
            // get document
            Document doc = ancestor.getDocument();

            // get namespaces
            Hashtable namespaces = ancestor.getNamespaces();

            this.doc = doc;

            // create new element
            element = createElement(this.doc, getPrefix(namespaces), namespaces);

        } else {
            throw new XMLSecurityException(
                    XMLSecurityException.ER_INVALID_ANCESTOR,
                    "ancestor element cannot be null");
        }
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Take a reference to a document of XMLElementType.<br>
     * 
     * @return Document
     * 
     ***********************************************************************
     */
    public Document getDocument() {
        logger.entering(getClass().getName(), "getDocument");
        // Returns the shared document reference held by this wrapper.
        return doc;
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Take a reference to a element of XMLElementType.<br>
     * 
     * @return Element
     * 
     ***********************************************************************
     */
    public Element getElement() {
        logger.entering(getClass().getName(), "getElement");
        return element;
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Take a reference to a block of the encoded canonicalized octet .<br>
     * 
     * @param canonicalizationURI
     *            Canonicalization algorithm.
     * 
     * @return byte[]
     * 
     * @exception AlgorithmException
     *                The namespace URI and that is an unknown Transforms
     *                algorithm.<br>
     *                The transformation of data fails.<br>
     * 
     ***********************************************************************
     */
    public byte[] getEncoded(String canonicalizationURI) throws AlgorithmException {
        logger.entering(getClass().getName(), "getEncoded",
                new Object[] { canonicalizationURI });
        byte[] val = null;

        try {
            // The whole element subtree is wrapped in a container and passed through the transform
            // that TransformerLoader loads for canonicalizationURI, and the bytes of the resulting
            // container are returned. Any failure, including an unknown URI, is rethrown as an
            // AlgorithmException with the fixed code shown; only the original exception's message
            // is carried.
            TransformContainer container = new TransformContainer(element);

            TransformAlgorithmSpi trans = TransformerLoader
                    .classLoad(canonicalizationURI);

            container = trans.perform(container);

            val = container.getBytes();
        } catch (Exception e) {
            throw new AlgorithmException(115, e.getMessage());
        }

        logger.exiting(getClass().getName(), "getEncoded", val);
        return val;
    }

    /*******************************************************
     * @if ENGLISH
     * 
     *      Reads the value of the attribute 'Id'.<br>
     * 
     * @return Returns the Id attribute Value.
     * 
     *******************************************************/
    public String getId() {
        logger.entering(getClass().getName(), "getId");
        // Reads the attribute named Id that has no namespace. DOM returns an empty string, not
        // null, when the attribute is absent.
        String id = element.getAttributeNS(null, "Id");
        return id;
    }

    /*******************************************************
     * @if ENGLISH
     * 
     *      Create the ID attribute specified in the parameter.
     * 
     * @param Id
     *            Character string specifying the attribute value. <br>
     *            If the specifying string does not exist, the attribute value is not set.
     *  
     *******************************************************/
    public void setId(String Id) {
        logger.entering(getClass().getName(), "setId", new Object[] { Id });
        // A null argument leaves any existing Id attribute unchanged, so this method cannot remove
        // one.
        if (Id != null) {
            element.setAttributeNS(null, "Id", Id);
        }
    }

    /*******************************************************
     * @if ENGLISH
     * 
     *      Generates a unique ID attribute value for this type instance and sets it.<br>
     * 
     * @return Returns the Id attribute Value.
     * 
     *******************************************************/
    public String setUniqueId() {
        logger.entering(getClass().getName(), "setUniqueId");
        SecureRandom sr = new SecureRandom();
        String id = null;

        // Each attempt forms "id" followed by eight hex digits. For example, nextInt() = 255 gives
        // toHexString "ff", pr = "00000000ff", and the last eight characters give "id000000ff". A
        // negative value such as -1 gives "ffffffff", which is already eight digits.
        while (true) {
            String pr = "00000000" + Integer.toHexString(sr.nextInt());
            id = "id" + pr.substring(pr.length() - 8);

            // Check whether in use or not
            Node target = getElementById(doc, id);

            // The loop repeats until getElementById finds no element in the document carrying this
            // id, so the value is unused at the moment it is set.
            if (target == null) {
                break;
            }
        }

        setId(id);

        return id;
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Return the namespace of base element.<br>
     * 
     * @return String
     * 
     ***********************************************************************
     */
    public abstract String getBaseNamespace();

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Return the local name of base element.<br>
     * 
     * @return String
     * 
     ***********************************************************************
     */
    public abstract String getBaseLocalName();

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Returns the direct child element with the given namespace and
     *      local name at the given index.<br>
     *      If no such element exists, null is returned.<br>
     * 
     * @param namespace
     *            A string representing the namespace of the elements to search for.
     * @param localname
     *            A string representing the local name of the elements to search for.
     * @param index
     *            An integer representing the sequential index of the node to be retrieved.
     * @return elem Returns the Element type found at the specified index.
     ***********************************************************************
     */
    public Element getDirectChildElement(String namespace, String localname,
            int index) {
        // Only direct children are scanned, so nested descendants of the same name are never
        // returned. index is zero-based and counts matching children only. For example, with
        // children A, B, A and a request for A at index 1, the second A is returned. An index
        // below zero or at or past the number of matches returns null. localname must be non-null.
        logger.entering(getClass().getName(), "getDirectChildElement",
                new Object[] { namespace, localname, index });
        Element retval = null;

        int count = 0;
        // direct child only access
        NodeList list = element.getChildNodes();

        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // check namespaceURI
                String ns = node.getNamespaceURI();
                // check local name
                String name = node.getLocalName();

                // A namespace matches when both sides are null or both are equal strings, so a
                // non-null namespace never matches an unqualified child and null never matches a
                // qualified one.
                if (((namespace != null && ns != null && namespace.equals(ns)) || (namespace == null && ns == null))
                        && localname.equals(name)) {

                    if (count == index) {
                        retval = (Element) node;

                        break;
                    }
                    count++;
                }
            }
        }

        return retval;
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Returns the length of the list.<br>
     * 
     * @param namespace
     *            A string representing the namespace of the elements to search for.
     * @param localname
     *            A string representing the local name of the elements to search for.
     * @return int Returns the number of elements with the specified namespace and name.
     ***********************************************************************
     */
    public int getLength(String namespace, String localname) {
        // Uses the same matching rule as getDirectChildElement, so indexes 0 to getLength - 1
        // return every match in document order.
        logger.entering(getClass().getName(), "getLength", new Object[] {
                namespace, localname });
        int count = 0;

        // direct child only access
        NodeList list = element.getChildNodes();

        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // check namespaceURI
                String ns = node.getNamespaceURI();
                // check local name
                String name = node.getLocalName();

                if (((namespace != null && ns != null && namespace.equals(ns)) || (namespace == null && ns == null))
                        && localname.equals(name)) {
                    count++;
                }
            }
        }

        logger.finer("getLength complete = " + count);
        return count;
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Take a reference to the namespaces.<br>
     * 
     * @return Hashtable
     * 
     ***********************************************************************
     */
    public Hashtable getNamespaces() {
        logger.entering(getClass().getName(), "getNamespaces");
        // Returns the live table held by this instance, so changes the caller makes are seen by
        // this wrapper.
        return namespaces;
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Confirmation whether it is a partner the 1st element.<br>
     *      This method is override to search for placement of the child element.<br>
     * 
     * @param namespace
     *            A string representing a namespace.
     * @param name
     *            A string representing a local name.
     * @return false.
     * 
     ***********************************************************************
     */
    protected boolean isChild(String namespace, String name) {
        // Dummy method
        return false;
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Creates the instance of an element.<br>
     *      If you do not specify an prefix , the namespace is used as the default. <br>
     * 
     * @param doc
     *            Document to create an element.
     * @param prefix
     *            Prefix to create an element.
     * 
     * @return elem Representing the element instance to be created.
     * 
     ***********************************************************************
     */
    protected Element createElement(Document doc, String prefix,
            Hashtable namespaces) {
        // Names the element from getBaseNamespace and getBaseLocalName, and adds an xmlns or
        // xmlns:prefix attribute only when the table does not already bind the prefix to the base
        // URI. Any binding it adds is recorded in this.namespaces so that children built from this
        // wrapper can reuse it.
        logger.entering(getClass().getName(), "createElement", new Object[] {
                doc, prefix, namespaces });
        Element elem = null;

        // The caller's table is cloned so that bindings added below do not change it. A null table
        // starts an empty one.
        this.namespaces = (namespaces != null) ? (Hashtable) namespaces.clone() : new Hashtable();

        // Get namespaceURI
        String namespaceURI = getBaseNamespace();
        // Get the localname
        String localName = getBaseLocalName();

        String ns;
        // If namespaceURI is not exist
        if (namespaceURI == null) {
            // With no base namespace the element is unqualified; the prefix is ignored and nothing
            // is declared.
            elem = doc.createElementNS(null, localName);
        } else if (namespaces != null) {
            // If namespaces is not null, attempt to retrieve the namespace corresponding to prefix from current namespaces
            ns = (String) (this.namespaces).get(prefix);
            // An existing binding of this prefix to the base URI means the declaration is already
            // expected in scope, so only the qualified name is used. A missing or different
            // binding forces a new declaration on this element.
            if (!namespaceURI.equals(ns)) {
                // Create a prefix with the namespace if one can not be assigned for namespace
                if (prefix != null && prefix.length() != 0) {
                    elem = doc.createElementNS(namespaceURI, prefix + ":"
                            + localName);
                    elem.setAttributeNS(
                            "http://www.w3.org/2000/xmlns/",
                            "xmlns:" + prefix, namespaceURI);
                    this.namespaces.put(prefix, namespaceURI);
                } else {
                    elem = doc.createElementNS(namespaceURI, localName);
                    elem.setAttributeNS("http://www.w3.org/2000/xmlns/",
                            "xmlns", namespaceURI);
                    this.namespaces.put("", namespaceURI);
                }
            } else {
                if (prefix != null && prefix.length() != 0) {
                    elem = doc.createElementNS(namespaceURI, prefix + ":"
                            + localName);
                } else {
                    elem = doc.createElementNS(namespaceURI, localName);
                }
            }
        } else {
            // With no table from the caller there is nothing to reuse, so a declaration is always
            // added: xmlns:prefix for a non-empty prefix, otherwise a default xmlns.
            if (prefix != null && prefix.length() != 0) {
                elem = doc.createElementNS(namespaceURI, prefix + ":"
                        + localName);
                elem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:"
                        + prefix, namespaceURI);
                this.namespaces.put(prefix, namespaceURI);
            } else {
                elem = doc.createElementNS(namespaceURI, localName);
                elem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns",
                        namespaceURI);
                this.namespaces.put("", namespaceURI);
            }
        }

        return elem;
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Return the prefix corresponding to the namespace in the Hashtable parameter.<br>
     * 
     * @param namespaces
     *            A Hashtable object representing the namespace and prefix pair
     *            list.<br>
     * @return Returns the prefix name corresponding to the specified namespace.
     ***********************************************************************
     */
    protected String getPrefix(Hashtable namespaces) {
        logger.entering(getClass().getName(), "getPrefix",
                new Object[] { namespaces });
        // Returns "" when the base namespace is null or when no key in the table maps to it.
        String prefix = "";
        String namespaceURI = getBaseNamespace();
        if (namespaceURI != null) {
            String storedPrefix;
            String storedNamespaceURI;
            // Hashtable enumeration order is unspecified, so if two prefixes are bound to the base
            // URI, either one may be returned.
            for (Enumeration keys = namespaces.keys(); keys.hasMoreElements();) {
                storedPrefix = (String) keys.nextElement();
                storedNamespaceURI = (String) namespaces.get(storedPrefix);
                if (storedNamespaceURI.equals(namespaceURI)) {
                    prefix = storedPrefix;
                    break;
                }
            }
        }

        return prefix;
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Sets a text node for this element.<br>
     * 
     * @param text
     *            A String representing the text to be set.
     ***********************************************************************
     */
    protected void setText(String text) {
    	// Every direct text child is removed and one new text node is appended after any remaining
    	// children. Element and CDATA children are kept. Platform line separators in the text are
    	// turned into "\n" before storing; for example, where the separator is "\r\n", "a\r\nb" is
    	// stored as "a\nb", and where it is "\n" nothing changes.
    	logger.entering(getClass().getName(), "setText", new Object[] { text });

    	// If there is already a child text node, remove it.
    	if (element.hasChildNodes()) {
    		NodeList child = element.getChildNodes();
    		// The loop runs backwards because the child list is live, so removing a node shifts
    		// the indexes of the nodes after it.
    		for (int i = child.getLength() - 1; i >= 0; i--) {
    			Node node = child.item(i);
    			if (node.getNodeType() == Node.TEXT_NODE) {
    				element.removeChild(node);
    			}
    		}
    	}

    	// Create a new text node and append it to the current element.
    	Node textNode = doc.createTextNode((text != null) ? text.replace(CRLF, "\n") : text);

    	element.appendChild(textNode);
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Gets the text of this element.<br>
     * @see <a href="#setText(java.lang.String)">setText(String)</a>
     * 
     * @return Returns the value string with the text node of the current element.
     ***********************************************************************
     */
    protected String getText() {
    	logger.entering(getClass().getName(), "getText");
    	// Joins all direct text children in order, so text split over several nodes comes back
    	// whole; CDATA sections are not included. Returns "" when there are none. Turning "\n"
    	// back into the platform separator makes a setText/getText round trip return the original
    	// string.
    	String data = "";

    	if (element.hasChildNodes()) {
    		NodeList child = element.getChildNodes();
    		for (int i = 0; i < child.getLength(); i++) {
    			Node node = child.item(i);
    			if (node.getNodeType() == Node.TEXT_NODE) {
    				data += node.getNodeValue();
    			}
    		}
    	}

    	return data.replace("\n", CRLF);
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Set the base64 encoding byte[].
     * 
     * @param bytes
     *            Byte representing the text to set.
     ***********************************************************************
     */
    protected void setBase64Text(byte[] bytes) {
    	logger.entering(getClass().getName(), "setBase64Text", new Object[] { bytes });
    	// A null array is stored as the encoding of zero bytes.
    	setText(Base64.encode((bytes != null) ? bytes : "".getBytes()));
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Return the base64 decoding byte[].
     * 
     * @return byte Returns the value of decoded text.
     ***********************************************************************
     */
    protected byte[] getBase64Text() {
    	logger.entering(getClass().getName(), "getBase64Text");
    	// Decodes whatever text getText returns, including any platform separators it restores.
    	return Base64.decode(getText());
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Set the number in the text as the character string.
     * 
     * @param b
     *            Class BigInteger instance. <br>
     *            Set an integer converted to a string.
     ***********************************************************************
     */
    protected void setBigInteger(BigInteger b) {
    	logger.entering(getClass().getName(), "setBigInteger", new Object[] { b });
    	// Writes the value in base 10; a null argument fails with NullPointerException.
    	setText(b.toString(10));
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Take the number in the text as the character string.
     * 
     * @return BigInteger Returns the transformed integer.
     ***********************************************************************
     */
    protected BigInteger getBigInteger() {
    	logger.entering(getClass().getName(), "getBigInteger");
    	// The text must be a base-10 integer with an optional sign and no whitespace; otherwise
    	// BigInteger throws NumberFormatException. Empty text also fails this way.
    	BigInteger b = new BigInteger(getText(), 10);
    	return b;
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Return the Element element with the class attribute Id.<br>
     *      When no element is registered with the specified Id, the elements
     *      of the document are searched for an attribute named ID.<br>
     * 
     * @param doc
     *            Search subject document.
     * @param id
     *            Attribute value of the ID attribute.
     *            
     * @return Element Representing the searched element.
     ***********************************************************************
     */
    protected Element getElementById(Document doc, String id) {
        logger.entering(getClass().getName(), "getElementById", new Object[] {
                doc, id });
        
        // DOM getElementById finds only attributes typed as ID (by schema, DTD or setIdAttribute),
        // so plain Id attributes often return null here and fall through to the scans below.
        Element retval = doc.getElementById(id);
        
        if (retval == null) {
            // The BehaviorMapper value for "ID_Read" chooses how wide the fallback scan is.
            String id_read = BehaviorMapper.getInstance().getValue("ID_Read");

            // With any value other than "on", every element in the document is scanned.
            if (!id_read.equals("on")) {
                // The whole document search
                NodeList list = doc.getElementsByTagName("*");

                // The scan stops at the first matching element in document order, so with
                // duplicate ids the earliest one is returned.
                for (int i = 0; i < list.getLength() && retval == null; i++) {
                    Element elem = (Element) list.item(i);

                    NamedNodeMap nnm = elem.getAttributes();

                    for (int j = 0; j < nnm.getLength(); j++) {
                        // The attribute's qualified name is compared with "ID" ignoring case, so
                        // Id, id and ID match, but a prefixed name such as x:Id does not.
                        if (((Attr) nnm.item(j)).getName().toUpperCase()
                                .equals("ID")
                                && ((Attr) nnm.item(j)).getValue().equals(id)) {
                            retval = elem;
                            break;
                        }
                    }
                }
            } else {
                // Search the namespace you want to search
                NodeList list = doc.getElementsByTagNameNS(getBaseNamespace(),
                        "*");

                // With "on", only elements in the base namespace of this type are scanned.
                for (int i = 0; i < list.getLength() && retval == null; i++) {
                    Element elem = (Element) list.item(i);

                    NamedNodeMap nnm = elem.getAttributes();

                    for (int j = 0; j < nnm.getLength(); j++) {
                        if (((Attr) nnm.item(j)).getName().toUpperCase()
                                .equals("ID")
                                && ((Attr) nnm.item(j)).getValue().equals(id)) {
                            retval = elem;
                            break;
                        }
                    }
                }
            }
        }

        return retval;
    }

    /**
     ***********************************************************************
     * @if ENGLISH
     * 
     *      Generate Namespaces from the element.<br>
     *      Collects the namespace declarations of this element and its
     *      ancestor elements; the nearest declaration of a prefix wins.<br>
     * 
     ***********************************************************************
     */
    private void createNamespaces() {
        // Walks from the element up through its ancestors, collecting xmlns:prefix declarations
        // under their prefix and xmlns under "".
        namespaces = new Hashtable();

        Node node = element;

        while (node != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element elem = (Element) node;

                NamedNodeMap map = elem.getAttributes();

                for (int i = 0; i < map.getLength(); i++) {
                    String name = map.item(i).getNodeName();
                    String value = map.item(i).getNodeValue();

                    if (name.indexOf(':') >= 0) {
                        String ns = name.substring(0, name.indexOf(':'));
                        String prefix = name.substring(name.indexOf(':') + 1);

                        // The containsKey check keeps the first binding found, which is the
                        // nearest one. For example, if the element declares xmlns:a="u1" and its
                        // parent declares xmlns:a="u2", then a maps to u1. An attribute named
                        // "xmlns:" with an empty suffix is skipped, and other prefixed attributes
                        // are ignored.
                        if (ns.equals("xmlns") && prefix.length() != 0
                                && !namespaces.containsKey(prefix)) {
                            namespaces.put(prefix, value);
                        }
                    } else {
                        if (name.equals("xmlns") && !namespaces.containsKey("")) {
                            namespaces.put("", value);
                        }
                    }
                }

            }

            // The parent of the document element is the Document, which is not an element and is
            // skipped; its own parent is null, which ends the loop.
            node = node.getParentNode();
        }
    }
    
    /*******************************************************
     * @if ENGLISH
     * 
     *       Set the namespace.
     * @param prefix
     * 			  Namespace prefix.(This may be null, empty or actual namespace prefix)
     * @param namespaceURI
     * 			  Namespace URI.
     *******************************************************/
	public void setNamespace(String prefix, String namespaceURI) {
		// Both the attribute on the element and the table are updated, so wrappers later built
		// from this one through the ancestor constructor can reuse the binding. A null prefix sets
		// the default namespace under key "".
		if (prefix == null) {
			element.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns",
					namespaceURI);
			namespaces.put("", namespaceURI);
		} else {
			element.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:"
					+ prefix, namespaceURI);
			namespaces.put(prefix, namespaceURI);
		}
	}
}
