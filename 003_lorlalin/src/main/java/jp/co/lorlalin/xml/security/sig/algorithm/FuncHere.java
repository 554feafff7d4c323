/*
 * Implements an XPath here() function for the JDK's internal XPath engine, returning a node set
 * built from the node that owns the XPath expression. execute converts the owner DOM node to a DTM
 * handle and chooses the result by that node's type. It returns null when the context has no owner
 * object, and it writes trace lines to standard output.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import com.sun.org.apache.xml.internal.dtm.DTM;
import com.sun.org.apache.xpath.internal.NodeSetDTM;
import com.sun.org.apache.xpath.internal.XPathContext;
import com.sun.org.apache.xpath.internal.functions.Function;
import com.sun.org.apache.xpath.internal.objects.XNodeSet;
import com.sun.org.apache.xpath.internal.objects.XObject;

import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Node;

/**
 * XPath の here() 関数の実装
 */
public class FuncHere extends Function
{
    public XObject execute(XPathContext xctxt)
            throws TransformerException
    {
        System.out.println("here.execute");
        XObject retval=null;
        Node xpathOwnerNode = (Node)xctxt.getOwnerObject();
        if(xpathOwnerNode!=null){
            System.out.println("owner = " + xpathOwnerNode);
        
            int xpathOwnerNodeDTM = xctxt.getDTMHandleFromNode(xpathOwnerNode);
            // The current node is used only to obtain the DTM that interprets xpathOwnerNodeDTM.
            int currentNode        = xctxt.getCurrentNode();
            DTM dtm=xctxt.getDTM(currentNode);
            XNodeSet nodes = new XNodeSet(xctxt.getDTMManager());
            NodeSetDTM nodeSet = nodes.mutableNodeset();
            int hereNode=-1;
            // An attribute or processing-instruction owner is returned itself, while a text owner
            // is replaced by its parent element; any other node type leaves the set empty.
            switch(dtm.getNodeType(xpathOwnerNodeDTM)){
                case Node.ATTRIBUTE_NODE:
                    hereNode=xpathOwnerNodeDTM;
                    nodeSet.addNode(hereNode);
                    break;
                case Node.TEXT_NODE:
                    hereNode=dtm.getParent(xpathOwnerNodeDTM);
                    nodeSet.addNode(hereNode);
                    break;
                case Node.PROCESSING_INSTRUCTION_NODE:
                    hereNode=xpathOwnerNodeDTM;
                    nodeSet.addNode(hereNode);
                    break;
            }
            nodeSet.detach();
            retval=	nodes;
        }
            
        return retval;
    }

    /**
     * here() takes no variables, so this method only prints a trace line.
     */
    public void fixupVariables(Vector vars, int globalsSize){
        System.out.println("FuncHere.fixupVariables");
    }
    
}
