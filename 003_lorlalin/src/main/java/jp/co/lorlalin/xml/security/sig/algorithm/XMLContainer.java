/*
 * Holds the data passed between signature transforms, either as a set of DOM nodes or as raw
 * bytes, and converts it to the other form on demand. The Node and NodeList constructors flatten
 * their input into a set through setNodeSet. The Set constructor stores the given set as is, and
 * the byte[] and String constructors store bytes. getBytes canonicalizes a node set with
 * C14N.serializeSubset, using the excepted node and the comments flag. getNodeSet and getNodeList
 * parse stored bytes with a namespace-aware parser that has external entities turned off. Nothing
 * is cached, so setExceptedNode, setWithComments and setEncoding must be called before the getters
 * they affect, and every get call re-serializes or re-parses.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.lorlalin.xml.security.XMLErrorHandler;
import jp.co.lorlalin.xml.security.sig.exceptions.SigTransformException;
import jp.co.lorlalin.xml.utils.c14n.C14N;
import jp.co.lorlalin.xml.utils.log.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Exactly one of list or bytes is filled, chosen by type, and every constructor rejects a null
 * base URL.
 */
public class XMLContainer {
	
	/**
	 * Values for type: node-set form and byte form.
	 */
	public static final int NODELIST_TYPE = 1;
	public static final int BYTES_TYPE = 2;
	
	private int type;
	/**
	 * Filled only when type is NODELIST_TYPE; getNodeSet returns this same set object, not a copy.
	 */
	private Set list = null;
	private byte[] bytes = null;
	private URL inURL = null;
	/**
	 * Passed to C14N.serializeSubset when a node set is turned into bytes; null until
	 * setExceptedNode is called.
	 */
	private Node exceptedNode = null;
	/**
	 * Defaults to true, so getBytes asks the serializer to keep comments unless
	 * setWithComments(false) is called first.
	 */
	private boolean withComments = true;
	/**
	 * Null means stored bytes are parsed as a complete document; otherwise they are parsed as a
	 * fragment in this encoding inside a wrapper element.
	 */
	private String encoding = null;
	protected Logger logger = Logger.getLogger_2(getClass().getName());
	    
	/**
	 * 変換対象Nodeを受け取り、NodeSetに変換する
	 */
	public XMLContainer(Node node, URL inURL) throws SigTransformException {
	    logger.entering(getClass().getName(), "XMLContainer", new Object[]{node, inURL});
	    // The node is checked before the URL, so when both are null the error code is 102, not
	    // 101.
	    if(node == null){
	        throw new SigTransformException(102, "target node cannot be null");
	    }
        if(inURL == null){
            throw new SigTransformException(101, "url cannot be null");
        }

	    type = NODELIST_TYPE;
        // A new HashSet, so the same node reached twice is stored only once.
        Set list = new HashSet();
        setNodeSet(node, list);
        this.list = list;
        this.inURL = inURL;
	}

	/**
	 * 変換対象NodeListを受け取り、NodeSetに変換する
	 */
	public XMLContainer(NodeList nodelist, URL inURL) throws SigTransformException {
        logger.entering(getClass().getName(), "XMLContainer", new Object[]{nodelist, inURL});

        if(nodelist == null){
	        throw new SigTransformException(103, "nodelist cannot be null");
	    }
        if(inURL == null){
            throw new SigTransformException(101, "url cannot be null");
        }
	    //NodeSetを作成
	    type = NODELIST_TYPE;
	    Set list = new HashSet();
	    // Each item is flattened separately into the same set, so items that overlap, such as an
	    // element and one of its children, add no duplicates.
	    for(int i=0; i<nodelist.getLength(); i++){
		    Node node = nodelist.item(i);
		    setNodeSet(node, list);
	    }

	    this.list = list;
	    this.inURL = inURL;
	}

	/**
     * 変換対象NodeSetを受け取る
     */
    public XMLContainer(Set nodeSet, URL inURL) throws SigTransformException {
        logger.entering(getClass().getName(), "XMLContainer", new Object[]{nodeSet, inURL});
        if(nodeSet == null){
            throw new SigTransformException(105, "nodeset cannot be null");
        }
        if(inURL == null){
            throw new SigTransformException(101, "url cannot be null");
        }
        
        type = NODELIST_TYPE;
        // The caller's set is kept by reference, so later changes to it show through getNodeSet
        // and getBytes.
        this.list = nodeSet;
        this.inURL = inURL;
    }

	/**
	 *  変換対象byte[]を受け取る
	 */
	public XMLContainer(byte[] bytes, URL inURL) throws SigTransformException {
        logger.entering(getClass().getName(), "XMLContainer", new Object[]{bytes, inURL});
        if(bytes == null){
            throw new SigTransformException(106, "bytes cannot be null");
        }
        if(inURL == null){
            throw new SigTransformException(101, "url cannot be null");
        }

	    type = BYTES_TYPE;
	    this.bytes = bytes;
	    this.inURL = inURL;
	}

	/**
	 *  変換対象Stringを受け取る
	 */
	public XMLContainer(String string, URL inURL) throws SigTransformException {
        logger.entering(getClass().getName(), "XMLContainer", new Object[]{string, inURL});

	    if(string == null){
	        throw new SigTransformException(104, "string cannot be null");
	    }
        if(inURL == null){
            throw new SigTransformException(101, "url cannot be null");
        }

	    try {
	        type = BYTES_TYPE;
		    // UTF-8 is a charset every Java platform must support, so error 107 is not expected in
		    // practice.
		    this.bytes = string.getBytes("UTF-8");
		    this.inURL = inURL;

	    } catch (UnsupportedEncodingException e) {
	        throw new SigTransformException(107, e.getMessage());
	    }
	}

	/**
	 * NodeSetを作成する
	 */
	private void setNodeSet(Node node, Set list){
	    
		// Node types not listed here, such as document type and document fragment nodes, are
		// neither added nor descended into.
		switch (node.getNodeType()){
		    // The document or entity reference node itself is left out; only its children are
		    // walked.
		    case Node.DOCUMENT_NODE:
		    case Node.ENTITY_REFERENCE_NODE:
		    {
			    for(Node child=node.getFirstChild(); child!=null; child=child.getNextSibling()){
				    setNodeSet(child, list);
			    }
			    break;
		    }
		    case Node.CDATA_SECTION_NODE:
		    case Node.TEXT_NODE:
		    {
			    list.add(node);
			    break;
		    }
		    // An element is added, and then its children are walked. Its attributes are not,
		    // because getFirstChild never returns attribute nodes.
		    case Node.ELEMENT_NODE:
		    {
				list.add(node);
					    		
				//子 Node
			    for(Node child=node.getFirstChild(); child!=null; child=child.getNextSibling()){
				    setNodeSet(child, list);
			    }
			    break;
		    }
		    // Attribute nodes are reached only when passed in directly, for example as items of a
		    // NodeList.
		    case Node.ATTRIBUTE_NODE:
		    {
				list.add(node);
				break;
	    	}
		    case Node.COMMENT_NODE:
		    {				
				list.add(node);
				break;
		    }
		    case Node.PROCESSING_INSTRUCTION_NODE:
		    {
				list.add(node);
				break;
		    }
		}
	}

	
	
	/**
	 * データの型を返す
	 */
	public int getType(){
		return type;
	}

	/**
	 * NodeSetを返す
	 * @throws SigTransformException 
	 */
	public Set getNodeSet() throws SigTransformException {
        logger.entering(getClass().getName(), "getNodeSet");
		
		Set list = null;

		// In byte form the set is rebuilt by parsing every time, so callers get a new set and new
		// DOM nodes on each call.
		if(type != NODELIST_TYPE){
		    logger.finer("type = byte[]");
			list = new HashSet();
			try {
			    if (encoding == null) {
			        ByteArrayInputStream bais = new ByteArrayInputStream(getBytes());
			        InputSource is = new InputSource(bais);
                    // The base URL becomes the system id here only in the full-document branch, so
                    // relative references resolve against it.
                    is.setSystemId(inURL.toString());
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    try {
                        // Asks for schema validation; a parser that does not know this attribute
                        // throws IllegalArgumentException, and parsing then goes ahead without it.
                        factory.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
                    } catch (IllegalArgumentException ignore) {
                    }
                    // 外部エンティティを読み込まない
                    try {
                        // A parser that rejects these features throws
                        // ParserConfigurationException, which is ignored, so parsing still goes
                        // ahead.
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException ignore) {
                    }
				    DocumentBuilder builder = factory.newDocumentBuilder();
				    builder.setErrorHandler(new XMLErrorHandler());
				    Document doc = builder.parse(is);
				    // Top-level children of the document, which can include comments and
				    // processing instructions besides the root element.
				    NodeList nodelist = doc.getChildNodes();

				    for(int i=0; i<nodelist.getLength(); i++){
					    setNodeSet(nodelist.item(i), list);
			        }
			    } else {
			        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Wrapping lets a fragment with several top-level nodes parse. For example,
                    // stored bytes <a/><b/> become <Tmp><a/><b/></Tmp>, and only a and b end up in
                    // the set.
                    baos.write("<Tmp>".getBytes("UTF-8"));
			        baos.write(getBytes());
			        baos.write("</Tmp>".getBytes("UTF-8"));
                    
                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			        baos.close();
			        InputSource is = new InputSource(bais);
                    // The given encoding is applied to the whole stream, including the wrapper
                    // tags, which are written as UTF-8.
                    is.setEncoding(encoding);
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    try {
                        factory.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
                    } catch (IllegalArgumentException ignore) {
                    }
                    // 外部エンティティを読み込まない
                    try {
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException ignore) {
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    builder.setErrorHandler(new XMLErrorHandler());
                    Document doc = builder.parse(is);
                    
                    // Children of the wrapper element, so the Tmp element itself is never part of
                    // the result.
                    NodeList nodelist = doc.getDocumentElement().getChildNodes();
                    for(int i=0; i<nodelist.getLength(); i++){
                        setNodeSet(nodelist.item(i), list);
                    }
			    }
			    
				return list;
			} catch (Exception e) {
			    // The stack trace is only logged; the exception thrown carries code 108 and no
			    // cause.
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    PrintStream p = new PrintStream(baos, true);
			    e.printStackTrace(p);
			    logger.info(baos.toString());

			    throw new SigTransformException(108, "can't transform to NodeList or Node");
			}
		}
        logger.finer("type = nodelist");
		// In node-set form the stored set itself is returned without copying.
		list = this.list;
		return list;
	}
	
	public NodeList getNodeList() throws SigTransformException {
        logger.entering(getClass().getName(), "getNodeList");

        NodeList list = null;

        try {
            // Only byte form with no encoding is parsed as a full document. In node-set form the
            // else branch runs, so the set is canonicalized through getBytes and wrapped.
            if (type != NODELIST_TYPE && encoding == null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(getBytes());
                InputSource is = new InputSource(bais);
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                factory.setNamespaceAware(true);
                try {
                    factory.setAttribute(
                            "http://apache.org/xml/features/validation/schema",
                            new Boolean(true));
                } catch (IllegalArgumentException ignore) {
                }
                // 外部エンティティを読み込まない
                try {
                    factory.setFeature(
                            "http://xml.org/sax/features/external-general-entities",
                            false);
                    factory.setFeature(
                            "http://xml.org/sax/features/external-parameter-entities",
                            false);
                } catch (ParserConfigurationException ignore) {
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.setErrorHandler(new XMLErrorHandler());
                Document doc = builder.parse(is);
                // Children of a fresh Document. No system id is set in either branch, so the base
                // URL is not used here.
                list = doc.getChildNodes();
                
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.write("<Tmp>".getBytes("UTF-8"));
                baos.write(getBytes());
                baos.write("</Tmp>".getBytes("UTF-8"));

                ByteArrayInputStream bais = new ByteArrayInputStream(baos
                        .toByteArray());
                baos.close();
                InputSource is = new InputSource(bais);
                // In node-set form encoding may still be null here, and then the parser detects
                // the encoding itself.
                is.setEncoding(encoding);
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                factory.setNamespaceAware(true);
                try {
                    factory.setAttribute(
                            "http://apache.org/xml/features/validation/schema",
                            new Boolean(true));
                } catch (IllegalArgumentException ignore) {
                }
                // 外部エンティティを読み込まない
                try {
                    factory.setFeature(
                            "http://xml.org/sax/features/external-general-entities",
                            false);
                    factory.setFeature(
                            "http://xml.org/sax/features/external-parameter-entities",
                            false);
                } catch (ParserConfigurationException ignore) {
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.setErrorHandler(new XMLErrorHandler());
                Document doc = builder.parse(is);

                // Wrapper children only, as in getNodeSet; the list stays tied to the parsed
                // document.
                list = doc.getDocumentElement().getChildNodes();
            }
            return list;
        } catch (Exception e) {
            // Any failure, whether parsing, configuration or canonicalization inside getBytes,
            // ends as code 108 with no cause kept.
            throw new SigTransformException(108,
                    "can't transform to NodeList or Node");
        }
    }

	/**
	 * byte[]を返す。
	 * 他の形式でデータを受けとった場合は
	 * NodeSetのコーディネートを行う
	 * @throws SigTransformException 
	 */
	public byte[] getBytes() throws SigTransformException {
		
		byte[] bytes = null;
		
		if(type==BYTES_TYPE){
			// The stored array itself is returned, not a copy.
			bytes = this.bytes;
		}else{
			try{
				//コーディネート
				Node en = getExceptedNode();
				boolean comment = getWithComments();
	    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Canonicalizes the stored node set, passing the excepted node and the comments
				// flag.
				baos.write(C14N.serializeSubset(list, en, comment));
				bytes = baos.toByteArray();
			}catch(Exception e){
			    // A failure of the canonicalizer is reported only as code 108.
			    throw new SigTransformException(108, "can't transform to bytes data");
			}
		}
		return bytes;
	}
	
	/**
	 * コーディネートを行う際の例外Nodeを返す
	 */
	public Node getExceptedNode(){
		return exceptedNode;
	}
	
	/**
	 * コーディネートを行う際の例外Nodeをセットする
	 */
	public void setExceptedNode(Node exceptedNode){
		this.exceptedNode=exceptedNode;
	}
	
	/**
	 * コーディネートを行う際のコメントの有無をセットする
	 */
	public void setWithComments(boolean wc){
		withComments = wc;
	}
	
	/**
	 * コーディネートを行う際のコメントの有無を返す
	 */
	public boolean getWithComments(){
		return withComments;
	}
	
	public void setEncoding(String value) {
	    encoding = value;
	}
	
	public String getEncoding() {
	    return encoding;
	}
	
	/**
	 * Unlike the constructors, this accepts null. getNodeSet's full-document branch calls toString
	 * on the URL, which would then fail and end as exception 108.
	 */
	public void setBaseURL(URL url) {
	    inURL = url;
	}
    
    public URL getBaseURL() {
        return inURL;
    }
}
