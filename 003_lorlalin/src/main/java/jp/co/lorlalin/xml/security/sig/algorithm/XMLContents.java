/*
 * Serializable holder of XML content, either one DOM node or a node set, that turns it into bytes
 * or text by exclusive canonicalization without comments. For a ds:Object element it reads the
 * Encoding attribute. With decode true and a non-empty encoding, getBytes and getText gather the
 * element's descendant text through treeWalk and Base64-decode it. Otherwise they canonicalize the
 * Object's children, not the Object tag itself. For a node set, the first ds:Object element is
 * dropped from a clone before canonicalizing.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import jp.co.lorlalin.xml.utils.c14n.ExcC14NOmitComments;
import jp.co.lorlalin.xml.utils.codec.Base64;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * XMLの内容を格納するコンテナ
 */
public class XMLContents implements Serializable {
	public static final int ELEMENT_TYPE = 1;
	public static final int NODELIST_TYPE = 2;
	/**
	 * No constructor here sets TEXT_TYPE or BYTES_TYPE. For those types getBytes returns null and
	 * getText returns an empty string.
	 */
	public static final int TEXT_TYPE = 3;
	public static final int BYTES_TYPE = 4;
	
	/**
	 * Read once when the class loads; getText uses it to replace each newline.
	 */
	private static String CRLF = System.getProperty("line.separator");

	private int type;
	private Node node = null;
	private HashSet nodeset = null;
	/**
	 * An empty string means no Encoding was given, which turns off Base64 decoding in getBytes and
	 * getText.
	 */
	private String encoding = "";

	/**
	 * 変換対象Nodeを受け取る
	 */
	public XMLContents(Node node){
		this.node = node;
		this.type = ELEMENT_TYPE;
		
       /*
        * Get encoding attribute
        */
		if(node.getNodeType() == Node.ELEMENT_NODE
                && "http://www.w3.org/2000/09/xmldsig#".equals(node.getNamespaceURI())
                && "Object".equals(node.getLocalName())) {
            Element elem = (Element)node;
            // getAttribute returns an empty string when the attribute is absent, so encoding stays
            // empty and decoding stays off.
            encoding = elem.getAttribute("Encoding");
        }
	}

	
	/**
	 * 変換対象Nodeとエンコーディングを受け取る
	 */
	public XMLContents(Node node, String enc){
		this.node = node;
		this.type = ELEMENT_TYPE;
		// The encoding is stored as given, even when the node is not a ds:Object element.
		this.encoding = enc;
	}
	
	/**
	 * 変換対象NodeSetを受け取る
	 */
	public XMLContents(Set nodeset){
		// The set must be a HashSet; any other Set implementation makes this cast throw
		// ClassCastException.
		this.nodeset = (HashSet)nodeset;
		this.type = NODELIST_TYPE;
	}

	public XMLContents(TransformContainer input) throws IOException, ParserConfigurationException, SAXException{
		// Container type 2 is taken as a single node and 3 as a node set. Any other code leaves
		// type at 0, so getBytes returns null and getText returns "".
		switch(input.getType()){
			case TransformContainer.TYPE_NODE:
				node = input.getNode();
				type = ELEMENT_TYPE;
				if(node.getNodeType() == Node.ELEMENT_NODE
                        && "http://www.w3.org/2000/09/xmldsig#".equals(node.getNamespaceURI())
                        && "Object".equals(node.getLocalName())) {
					encoding = ((Element)node).getAttribute("Encoding");
                }
				break;
			case TransformContainer.TYPE_NODESET:
				nodeset = (HashSet)input.getNodeSet();
				type = NODELIST_TYPE;
				break;
		}
	}

	/**
	 * データの型を返す
	 */
	public int getType(){
		return type;
	}

	public String getEncoding() {
		return encoding;
	}
	
	/**
	 * byte[]を生成して返す
	 * @throws Exception 
	 */
	public byte[] getBytes(boolean decode) throws Exception {
		byte[] retval = null;
		ExcC14NOmitComments c14n;

		switch(type) {
			case TEXT_TYPE:
				break;
			case ELEMENT_TYPE:
				//Objectタグの場合は子（InnerText）をBASE64デコードして返す
				if(node.getNodeType() == Node.ELEMENT_NODE 
					&& "http://www.w3.org/2000/09/xmldsig#".equals(node.getNamespaceURI()) 
					&& "Object".equals(node.getLocalName())) {
				    // Decoding needs both the caller's flag and a non-empty Encoding attribute;
				    // without them the Object's children are canonicalized as XML.
				    if (decode && encoding.length() > 0) {
                        StringBuffer sb = new StringBuffer();
                        treeWalk(node, sb);
                        retval = Base64.decode(sb.toString());
                        break;
                    }
					c14n = new ExcC14NOmitComments();
					retval = c14n.canonicalize(node.getChildNodes());
					break;
				}
				//Objectタグ以外の場合はNodeを直接C14Nしてbytesにする
				c14n = new ExcC14NOmitComments();
				retval = c14n.canonicalize(node);
				break;
			case NODELIST_TYPE:
				//NodeSetの場合は不要なObjectタグは取り除いてC14N
				HashSet list = (HashSet)nodeset.clone();
				Iterator it = list.iterator();

				while(it.hasNext()) {
					Node n = (Node)it.next();
					if(n.getNodeType() == Node.ELEMENT_NODE 
							&& "Object".equals(n.getLocalName())
							&& "http://www.w3.org/2000/09/xmldsig#".equals(n.getNamespaceURI())) {
						// Only the first ds:Object element found is removed. The break right after
						// the removal also keeps the iterator from being used after the set has
						// changed.
						list.remove(n);
						break;
					}
				}
				c14n = new ExcC14NOmitComments();
				retval = c14n.canonicalize(list);
				break;
			case BYTES_TYPE:
				break;
		}
		return retval;
	}
    
    /**
    * return canonicalized text
    * @throws Exception 
    */
    public String getText(boolean decode) throws Exception {
        String retval = "";
        ExcC14NOmitComments c14n;

        switch(type) {
            case TEXT_TYPE:
                break;
            case ELEMENT_TYPE:
                //Objectタグの場合は子（InnerText）をBASE64デコードして返す
                if(node.getNodeType() == Node.ELEMENT_NODE 
                    && "Object".equals(node.getLocalName()) 
                    && "http://www.w3.org/2000/09/xmldsig#".equals(node.getNamespaceURI())) {
                    if (decode && encoding.length() > 0) {
                        StringBuffer sb = new StringBuffer();
                        treeWalk(node, sb);
                        // Decoded bytes are turned into a String with the platform default
                        // charset, while the canonicalized branches use UTF-8.
                        retval = new String(Base64.decode(sb.toString()));
                        break;
                    }
                    c14n = new ExcC14NOmitComments();
                    retval = new String(c14n.canonicalize(node.getChildNodes()), "UTF-8");
                    break;
                }
                //Objectタグ以外の場合はNodeを直接C14Nしてbytesを経由してStringにする
                c14n = new ExcC14NOmitComments();
                retval = new String(c14n.canonicalize(node), "UTF-8");
                break;
            case NODELIST_TYPE:
                //NodeSetの場合は不要なObjectタグを取り除いてC14N > String
                HashSet list = (HashSet)nodeset.clone();
                Iterator it = list.iterator();

                while(it.hasNext()) {
                	Node n = (Node)it.next();
                	if(n.getNodeType() == Node.ELEMENT_NODE 
                		&& "Object".equals(n.getLocalName()) 
                		&& "http://www.w3.org/2000/09/xmldsig#".equals(n.getNamespaceURI())) {
                		list.remove(n);
                		break;
                	}
                }
                c14n = new ExcC14NOmitComments();
                retval = new String(c14n.canonicalize(list), "UTF-8");
                break;
            case BYTES_TYPE:
                break;
        }
        // Applies to every branch, including decoded text. For example, with a line separator of
        // \r\n, a\nb becomes a\r\nb.
        return retval.replace("\n", CRLF);
    }
    
    /**
     * Appends text node values depth-first in document order. For example,
     * <Object>ab<x>cd</x></Object> gives abcd. CDATA sections, comments and attributes are
     * skipped.
     */
    protected void treeWalk(Node node, StringBuffer sb) {
        for(Node child = node.getFirstChild(); 
            child != null; 
            child = child.getNextSibling()) {
            
            switch (child.getNodeType()) {
            case Node.TEXT_NODE:
                sb.append(child.getNodeValue());
                break;
                //エレメントの場合は子の文字列を追加する
            case Node.ELEMENT_NODE:
                treeWalk(child, sb);
                break;
            }
        }
    }
}
