package jp.co.lorlalin.xml.utils.c14n;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;

import jp.co.lorlalin.xml.security.sig.algorithm.TransformContainer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.SAXException;

public abstract class C14NSpi {
	private static final String _END_PI = "?>";
	private static final String _BEGIN_PI = "<?";
	private static final String _END_COMM = "-->";
	private static final String _BEGIN_COMM = "<!--";
	private static final String __XA_ = "&#xA;";
	private static final String __X9_ = "&#x9;";
	private static final String _QUOT_ = "&quot;";
	private static final String __XD_ = "&#xD;";
	private static final String _GT_ = "&gt;";
	private static final String _LT_ = "&lt;";
	private static final String _END_TAG = "</";
	private static final String _AMP_ = "&amp;";
	private static final String _EQUALS_ = "=\"";



    /**
     * 
     * @param nodeset
     * @return c14n byte data
     * @throws IOException
     */
    public abstract byte[] canonicalize(Set nodeset) throws IOException;
    
    /**
     * 
     * @param nodeset
     * @param excl
     * @return c14n byte data
     * @throws IOException
     */
    public abstract byte[] canonicalize(Set nodeset, Node excl) throws IOException;
    
    /**
     * 
     * @param nodeset
     * @param inclusiveNamespaces
     * @return byte data
     * @throws IOException
     */
    public abstract byte[] canonicalize(Set nodeset,
                                           String inclusiveNamespaces) throws IOException;
    
    /**
     * Returns the resulting c14n string
     * 
     * @param nodeset
     * @param inclusiveNamespaces
     * @param excl
     * @return c14n byte data
     * @throws IOException
     */
    public abstract byte[] canonicalize(Set nodeset,
                                           String inclusiveNamespaces, Node excl) throws IOException;
    
    /**
     * 
     * @param node
     * @return c14n byte data
     * @throws IOException
     */
    public abstract byte[] canonicalize(Node node) throws IOException;
    
    /**
     * 
     * @param node
     * @param excl
     * @return c14n byte data
     * @throws IOException
     */
    public abstract byte[] canonicalize(Node node, Node excl) throws IOException;
    
    /**
     * 
     * @param node
     * @param inclusiveNamespaces
     * @return c14n byte data
     * @throws IOException
     */
    public abstract byte[] canonicalize(Node node,
                                           String inclusiveNamespaces) throws IOException;
    
    /**
     * 
     * @param node
     * @param inclusiveNamespaces
     * @param excl
     * @return c14n byte data
     * @throws IOException
     */
    public abstract byte[] canonicalize(Node node,
                                           String inclusiveNamespaces, Node excl) throws IOException;
    
    /**
     * 
     * @param input
     * @return c14n byte data
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public abstract byte[] canonicalize(TransformContainer  input)
        throws IOException, ParserConfigurationException, SAXException;
    
    /**
     * Transforms the <code>input</code> param
     * 
     * @param input
     * @param inclusiveNamespaces
     * @return c14n byte data
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public abstract byte[] canonicalize(TransformContainer input, String inclusiveNamespaces)
        throws IOException, ParserConfigurationException, SAXException;

    /**
     * 
     * @param nodelist
     * @return c14n byte data
     * @throws IOException
     */
    public byte[] canonicalize(NodeList nodelist) throws IOException {
        return this.canonicalize(C14NSpi.convertNodelistToSet(nodelist));
    }
    
    /**
     * 
     * @param nodelist
     * @param excl
     * @return c14n byte data
     * @throws IOException
     */
    public byte[] canonicalize(NodeList nodelist, Node excl) throws IOException {
        return this.canonicalize(C14NSpi.convertNodelistToSet(nodelist), excl);
    }
    
    /**
     * 
     * @param nodelist
     * @param inclusiveNamespaces
     * @return c14n byte data
     * @throws IOException
     */
    public byte[] canonicalize(NodeList nodelist, String inclusiveNamespaces) throws IOException {
        return this.canonicalize(C14NSpi.convertNodelistToSet(nodelist), inclusiveNamespaces);
    }
    
    /**
     * 
     * @param nodelist
     * @param inclusiveNamespaces
     * @param excl
     * @return c14n byte data
     * @throws IOException
     */
    public byte[] canonicalize(NodeList nodelist, String inclusiveNamespaces, Node excl) throws IOException {
        return this.canonicalize(
            C14NSpi.convertNodelistToSet(nodelist), inclusiveNamespaces, excl
        );
    }

    
    /**
     * 
     * @param node
     * @param exclude
     * @param includeComments
     * @return c14n byte data
     * @throws IOException
     */
    protected byte[] engineCanonicalize(Node node, Node exclude,
                                        boolean includeComments)
        throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Writer wr = new OutputStreamWriter(baos, "UTF-8");

        this.canonicalizeNode(node, new Stack(), node, null, exclude, includeComments, true, wr);
        wr.close();
        return baos.toByteArray();
    }

    /**
     * 
     * @param nodeset
     * @param exclude
     * @param includeComments
     * @return c14n byte data
     * @throws IOException
     */

    protected byte[] engineCanonicalize(Set nodeset, Node exclude,
                                        boolean includeComments)
        throws IOException
    {
        if (nodeset.size() > 0) {
			Node owner = getOwnerDocument(nodeset);
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        Writer wr = new OutputStreamWriter(baos, "UTF-8");

	        this.canonicalizeNode(owner ,new Stack(), owner, nodeset, exclude, includeComments, true, wr);
	        wr.close();
	        return baos.toByteArray();
        } else {
			return new byte[0];
		}
    }


    /**
     * 
     * @param input
     * @param includeComments
     * @return c14n byte data
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    protected byte[] engineCanonicalize(TransformContainer input,
                                        boolean includeComments)
        throws IOException, ParserConfigurationException, SAXException {
        byte[] retval = null;

        if (!input.getIncludeComments()) {
            includeComments = false;
        }
        switch (input.getType()) {

            case TransformContainer.TYPE_BYTES :
                retval = engineCanonicalize(input.getNode(),
                                            input.getExcludeNode(),
                                            includeComments);
                break;

            case TransformContainer.TYPE_NODE :
                retval =  engineCanonicalize(input.getNodeSet(),
                                             input.getExcludeNode(),
                                             includeComments);
                break;

            case TransformContainer.TYPE_NODESET :
                retval =  engineCanonicalize(input.getNodeSet(),
                                             input.getExcludeNode(),
                                             includeComments);
                break;
        }

        return retval;
    }

    /**
     * 
     * @param top
     * @param stack
     * @param node
     * @param includeNodes
     * @param exceptedNode
     * @param withComments
     * @param xmlAttributes
     * @param wr
     * @throws IOException
     */
    private void canonicalizeNode(Node top, Stack stack, Node node, Set includeNodes, Node exceptedNode, boolean withComments, boolean xmlAttributes, Writer wr)
        throws IOException {
        if (exceptedNode == node) {
            return;
        }
        boolean visible = isVisible(node, includeNodes);

        boolean lesser = false;
        boolean greater = false;
        Node sibling = null;
        switch (node.getNodeType()) {

        case Node.ELEMENT_NODE :
            if (visible) {
                wr.write(C14NSpi._BEGIN_PI.substring(0, 1));
                wr.write(node.getNodeName());
                handleAttributes(top, stack, (Element) node, xmlAttributes, wr);

                wr.write(">");
            }

            Node child = node.getFirstChild();

            while (child != null) {
                canonicalizeNode(top, stack, child, includeNodes, exceptedNode, withComments, xmlAttributes, wr);

                child = child.getNextSibling();
            }

            if (visible) {
                stack.pop();
                wr.write(C14NSpi._END_TAG);
                wr.write(node.getNodeName());
                wr.write(">");
            }
            break;

        case Node.ATTRIBUTE_NODE :
                serializeAttribute((Attr) node, wr);

            break;

        case Node.TEXT_NODE :
        case Node.CDATA_SECTION_NODE :
            if (visible) {
                String text = node.getNodeValue();
                if (text != null) {
                for (int i = 0 ;i < text.length() ;i++) {
                    char ch = text.charAt(i);
                        if (ch == '<')
                        wr.write(C14NSpi._LT_);
                        else if (ch == '>')
                        wr.write(C14NSpi._GT_);
                        else if (ch == '&')
                        wr.write(C14NSpi._AMP_);
                        else if (ch == '\r')
                        wr.write(C14NSpi.__XD_);
                        else
                        wr.write(ch);
                    }
                }
            }
            break;

        case Node.ENTITY_REFERENCE_NODE :
        case Node.DOCUMENT_NODE :
            child = node.getFirstChild();

            while (child != null) {
                canonicalizeNode(top, stack, child, includeNodes, exceptedNode, withComments, xmlAttributes, wr);

                child = child.getNextSibling();
            }
            break;

        case Node.PROCESSING_INSTRUCTION_NODE :
            if (visible) {
                if (node.getParentNode().getNodeType()==Node.DOCUMENT_NODE){
                    sibling=node;
                    while (sibling!=null && sibling.getNodeType()!=Node.ELEMENT_NODE) {
                        sibling=sibling.getPreviousSibling();
                    }
                    if (sibling==null) {
                        lesser=true;
                    }else {
                        greater=true;
                    }
                }
                ProcessingInstruction pi=(ProcessingInstruction)node;
                if (greater) wr.write("\n");
                wr.write(C14NSpi._BEGIN_PI);
                wr.write(pi.getTarget());

                if ((pi.getData() != null) && (pi.getData().length() > 0)) {
                    wr.write(" ");
                    String data=pi.getData();
                    final int l=data.length();
                    int s=0; // Start for batch
                    for (int i=0;i<l;i++) {
                        if (data.charAt(i)=='\r') {
                            if (i>s) wr.write(data,s,i-s);
                            wr.write("&#xD;");
                            s=i+1;
                        }
                    }
                    if (s<l) wr.write(data,s,l-s);

                }
                wr.write(C14NSpi._END_PI);
                if (lesser) wr.write("\n");
            }
            break;

        case Node.COMMENT_NODE :
            if (withComments && visible) {
                if (node.getParentNode().getNodeType()==Node.DOCUMENT_NODE){
                    sibling=node;
                    while (sibling!=null && sibling.getNodeType()!=Node.ELEMENT_NODE) {
                        sibling=sibling.getPreviousSibling();
                    }
                    if (sibling==null) {
                        lesser=true;
                    }else {
                        greater=true;
                    }
                }

                if (greater) wr.write("\n");
                wr.write(C14NSpi._BEGIN_COMM);
                wr.write(node.getNodeValue());
                wr.write(C14NSpi._END_COMM);
                if (lesser) wr.write("\n");
            }
            break;
        }
    }


    abstract void handleAttributes(Node top, Stack stack, Element element, boolean xmlAttributes, Writer wr)
        throws IOException;

    /**
     * 
     * @param nodelist
     * @return set
     */
    protected static Set convertNodelistToSet(NodeList nodelist) {
        Set retval = null;

        if (nodelist != null) {
            retval = new HashSet();
        } else {
        	retval = new HashSet();
            return retval;
        }

        for (int i = 0;i < nodelist.getLength();i++) {
            Node node = nodelist.item(i);

            convertNodeToSet(node, retval);
        }
        return retval;
    }

    /**
     * 
     * @param node
     * @param set
     */
    private static void convertNodeToSet(Node node, Set set) {
        set.add(node);
        switch (node.getNodeType()) {

            case Node.ELEMENT_NODE :
            case Node.ENTITY_REFERENCE_NODE:
            case Node.DOCUMENT_NODE:
                for (Node child = node.getFirstChild();child != null;child = child.getNextSibling()) {
                    convertNodeToSet(child, set);
                }
                break;
        }
    }

    /**
     * 
     * @param currentNode
     * @param xpathNodeSet
     * @return True if node is visible.
     */
    boolean isVisible(Node currentNode, Set xpathNodeSet) {
        boolean retval = false;
        if (xpathNodeSet != null) {
        	if (!xpathNodeSet.contains(currentNode)) {
        		retval = false;
        	} else {
        		retval = true;
        	}
        } else {
        	retval = true;
        }
        return retval;
    }

    /**
     * Returns the Owner Document of the nodes within this nodeset.
     * @param set 
     * @return the Owner Document of the nodes within this nodeset.
     */
    private static Document getOwnerDocument(Set set) {
    	Document retval = null;
        Iterator i = set.iterator();
        while (i.hasNext()) {
			try {
				Node node = (Node) i.next();
				if (node.getNodeType() == Node.DOCUMENT_NODE) {
					retval = (Document) node;
				} else {
					retval = node.getOwnerDocument();
				}
				break;				
			} catch (Exception e) {
			}
        }
        
        return retval;
    }

    /**
     * Serializes the Attr node to the argument Writer.
     * 
     * @param name 
     * @param value 
     * @param writer 
     * @throws IOException 
     */
    static void outputAttrToWriter(String name, String value, Writer writer)
            throws IOException {
        writer.write(' ');
        writer.write(name);
        writer.write(C14NSpi._EQUALS_);
        int length = value.length();
        char c;
        for(int i = 0; i < length; i++) {
            c = value.charAt(i);

            switch (c) {
            case '&':
                writer.write(C14NSpi._AMP_);
                break;

            case '<':
                writer.write(C14NSpi._LT_);
                break;

            case '"':
                writer.write(C14NSpi._QUOT_);
                break;

            case 0x09 : // '\t'
                writer.write(C14NSpi.__X9_);
                break;

            case 0x0A : // '\n'
                writer.write(C14NSpi.__XA_);
                break;

            case 0x0D : // '\r'
                writer.write(C14NSpi.__XD_);
                break;

            default:
                writer.write(c);
            }
        }

        writer.write('\"');
    }

    /**
     * Returns a Hashtable with the namespace mappings from the ancestors of 
     * the node
     * 
     * @param currentNode
     * @return a Hashtable with the namespace mappings from the ancestors of 
     * the node
     */
    public java.util.Hashtable collectNamespaceNodesInAncestors(Node currentNode) {
        Node n = currentNode;
        java.util.Hashtable nsnodes = new java.util.Hashtable();
        Document factory = currentNode.getOwnerDocument();
        Attr xa = factory.createAttribute("xmlns:xml");
        xa.setNodeValue(C14NSpi.XML_NAMESPACE);
        nsnodes.put("xmlns:xml", xa);
        while (n != null) {
            NamedNodeMap attributeList = n.getAttributes();
            if (attributeList == null) {
                n = n.getParentNode();
                continue;
            }
            int nAttrs = attributeList.getLength();

            for (int j = 0 ;j < nAttrs; j++) {
                Attr attr = (Attr) attributeList.item(j);
                String attrName = attr.getNodeName();
                if ((attrName.equals(C14NSpi.S_XMLNS)) || 
                	(attrName.startsWith("xmlns:"))) {
                    if (!nsnodes.containsKey(attrName)) {
                        if (n == currentNode) {
                            nsnodes.put(attrName, attr);
                            continue;                          
                        } else {
                            Attr newAttr = factory.createAttribute(attrName);
                            newAttr.setNodeValue(attr.getNodeValue());
                            nsnodes.put(attrName, newAttr);
	                    }
                    }
                }
            }
            n = n.getParentNode();
        }
        return nsnodes;
    }

    public java.util.Hashtable collectNamespaceNodesInCurrent(Node currentNode) {
        Node n = currentNode;
        java.util.Hashtable nsnodes = new java.util.Hashtable();
        Document factory = currentNode.getOwnerDocument();
        Attr xa = factory.createAttribute("xmlns:xml");
        xa.setNodeValue(C14NSpi.XML_NAMESPACE);
        nsnodes.put("xmlns:xml", xa);
        NamedNodeMap attributeList = n.getAttributes();
        if (attributeList == null) {
            return nsnodes;
        }
        int nAttrs = attributeList.getLength();

        for (int j = 0 ;j < nAttrs; j++) {
            Attr attr = (Attr) attributeList.item(j);
            String attrName = attr.getNodeName();
            if ((attrName.equals(C14NSpi.S_XMLNS)) || 
            	(attrName.startsWith("xmlns:"))) {
                if (!nsnodes.containsKey(attrName)) {
                    if (n == currentNode) {
                        nsnodes.put(attrName, attr);
                    } else {
                        Attr newAttr = factory.createAttribute(attrName);
                        newAttr.setNodeValue(attr.getNodeValue());
                        nsnodes.put(attrName, newAttr);
                    }
                }
            }
        }
        return nsnodes;
    }

    /**
     * Returns a Hashtable with the xml: prefixed mappings from the ancestors of 
     * the node.
     * 
     * @param currentNode
     * @return a Hashtable with the xml: prefixed mappings from the ancestors of 
     * the node.
     */
    public static Hashtable collectXMLPrefixAttributesInAncestors(Node currentNode) {
        Hashtable result = null;
        Node n = currentNode.getParentNode();

        while (n != null) {
            NamedNodeMap attributeList = n.getAttributes();
            if (attributeList == null) {
                n = n.getParentNode();
                continue;
            }
            int nAttrs = attributeList.getLength();

            for (int j = 0 ;j < nAttrs; j++) {
                Attr attr = (Attr) attributeList.item(j);
                String attrName = attr.getNodeName();
                if (attrName.startsWith("xml:")) {
                    if ((result == null) || (!result.containsKey(attrName))) {
                        if (result==null)
                            result = new Hashtable();
                        result.put(attrName, attr);
                    }
                }
            }
            n = n.getParentNode();
        }
        if (result!=null){
        	NamedNodeMap attributeList = currentNode.getAttributes();
        	if (attributeList == null) {
        		return result;
        	}
        	int nAttrs = attributeList.getLength();

        	for (int j = 0 ;j < nAttrs; j++) {
        		Attr attr = (Attr) attributeList.item(j);
        		String attrName = attr.getNodeName();
        		if (attrName.startsWith("xml:")) {
        			if (result.containsKey(attrName)) {
        				result.remove(attrName);
        			}
        		}
        	}
        }
        return result;
    }

    public static Hashtable collectXMLPrefixAttributesInCurrent(Node currentNode) {
        Hashtable result = null;

        NamedNodeMap attributeList = currentNode.getAttributes();
        if (attributeList == null) {
            return result;
        }
        int nAttrs = attributeList.getLength();

        for (int j = 0 ;j < nAttrs; j++) {
            Attr attr = (Attr) attributeList.item(j);
            String attrName = attr.getNodeName();
            if (attrName.startsWith("xml:")) {
                if ((result == null) || (!result.containsKey(attrName))) {
                    if (result==null)
                        result = new Hashtable();
                    result.put(attrName, attr);
                }
            }
        }
        return result;
    }

    /**
     * Method serializeAttribute
     * 
     * @param attr 
     * @param wr 
     * @throws IOException 
     */
    protected static void serializeAttribute(Attr attr, Writer wr)
            throws IOException {
        String name = attr.getNodeName();
        boolean checkURI = ((name.equals("xmlns") || name.startsWith("xmlns:")));

        wr.write(" ");
        wr.write(name);
        wr.write("=\"");

        String value = attr.getNodeValue();
        boolean hasColon = false;
        for (int i = 0 ;i < value.length() ;i++) {
            char ch = value.charAt(i);
            if (ch == 38)
                wr.write(C14NSpi._AMP_);
            else if (ch == '<')
                wr.write(C14NSpi._LT_);
            else if (ch == '"')
                wr.write(C14NSpi._QUOT_);
            else if (ch == 0x09)
                wr.write(C14NSpi.__X9_);
            else if (ch == 0x0A)
                wr.write(C14NSpi.__XA_);
            else if (ch == 0x0D)
                wr.write(C14NSpi.__XD_);
            else {
                if (checkURI) {
                    if (ch==':')
                        hasColon = true;
                    else if (ch=='/' && !hasColon)
                        throw new RuntimeException("Found a relative URI: "+value);
                }
                wr.write(ch);
            }
        }
        if (value.length()>0 && checkURI && !hasColon)
            throw new RuntimeException("Found a relative URI: "+value);
        wr.write('\"');
    }
    
    protected static boolean isTopElement(Node top, Element element) {
    	if (top == element) {
    		return true;
    	}
        Node parent = element.getParentNode();
    	if (parent != null) {
        	switch (parent.getNodeType()) {
        	case Node.ELEMENT_NODE:
        		// element is not top
        		return false;
        		
        	case Node.ENTITY_REFERENCE_NODE:
        		parent = parent.getParentNode();
        		break;
	    		
	        case Node.DOCUMENT_NODE:
	    		// element is top
	    		return true;	    		

	    	default:
	        	break;
	    	}

	    	throw new RuntimeException("Internal Error: Unexpected node type: " + parent.getNodeType());
    	} else {
    		// element is top
    		return true;
    	}
    }

    /**
     * @param a 
     * @param n 
     */
    public static void heapSort(int [] a, String [] pd, int n){
    	for (int i = n/2; i >= 0; i--){
    		fall(a, pd, n, i);
    	}
    	for (int i = n - 1 ;i > 0; i--){
    		int t = a[0];
    		a[0] = a[i];
    		a[i] = t;
    		C14NSpi.fall(a, pd, i, 0);
    	}
    }

	/**
	 * @param a 
	 * @param pd 
	 * @param n 
	 * @param i 
	 */
	private static void fall(int[] a, String [] pd, int n, int i){
		int t;
		int j = 2 * i + 1;
		
		if (j < n) {
			if (j + 1 < n)
                //FIXME: Unicode compare
				if (pd[a[j]].compareTo(pd[a[j + 1]]) < 0) j = 2 * i + 2;
			
			if (C14NSpi.compareInUCS(pd[a[i]] , pd[a[j]]) < 0) {
				t = a[i];
				a[i] = a[j];
				a[j] = t;
				fall(a, pd, n, j);
			}
		}
	}
    private final static int[] fixTable=new int[]{
	0 , 0 , 0 , 0 , 0 , 0 , 0 , 0,
	0 , 0 , 0 , 0 , 0 , 0 , 0 , 0,
	0 , 0 , 0 , 0 , 0 , 0 , 0 , 0,
	0 , 0 , 0 , 8192, -2048, -2048, -2048, -2048,
    };
    public final static int compareInUCS(String s1,String s2) {
	int len1=s1.length();
	int len2=s2.length();
	int minlen=len1<len2 ? len1:len2;
	int i1=0,i2=0;
	int cf1=0,cf2=0;
	while(minlen--!=0) {
	    int c1=(int)s1.charAt(i1++);
	    int c2=(int)s2.charAt(i2++);
	    if ((cf1=c1 + C14NSpi.fixTable[c1>>11])==(cf2=c2 + C14NSpi.fixTable[c2>>11])) {
		continue;
	    }
	    return cf1-cf2;
	}
	return len1-len2;	
    }
    /**
     * 
     * @param node
     * @param parent
     * @return the string for the given strings
     */
    protected static String createSortedString(Attr node, Node parent) {
		String retval=null;
		if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
			String name=node.getNodeName();
			if (name.equals("xmlns")) retval="\u0000";
			else {
				int index=name.indexOf(':');
				if (index>0) {
					String prefix= name.substring(0,index).intern();  
					if (prefix.equals("xmlns")) retval="\u0000"+ name.substring(index+1);
					else {
						String uri = getNamespaceForPrefix(prefix, parent);
						if (uri!=null && uri.length()!=0) retval= uri + "\u0001" + name.substring(index+1);
						else retval="\u0001"+name;
					}
				} else retval="\u0001"+name;		
			}	
		} else throw new IllegalArgumentException ("Requires an Attr node.");
		return retval;		
	}

    public static String getNamespaceForPrefix(String prefix, Node context) {
		if (prefix.equals("xml")) {
			return XML_NAMESPACE;
		}
		if (prefix.equals("xmlns")) {
			return prefix;
		}
	
		String attributeName = prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix;
		Node resolved = context;
		do {			
			Node n = resolved.getAttributes().getLength() == 0 ? null 
				: ((Element) resolved).getAttributeNode(attributeName);
			if (n != null) {
				return n.getNodeValue();
			}
			do {
				resolved= resolved.getParentNode();
				if (resolved== null) {
				   return attributeName=="xmlns" ? "" : null;
				}
			} while (resolved.getNodeType()==Node.ENTITY_REFERENCE_NODE);

			if (resolved.getNodeType() != Node.ELEMENT_NODE) {
				return attributeName=="xmlns" ? "" : null;
			}
		} while (resolved!= null);
	
		return null;
    }
    static protected final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";
    static protected final String S_XMLNS="xmlns";
    protected static final String S_XMLNAMESPACEURI = "http://www.w3.org/XML/1998/namespace";
}
