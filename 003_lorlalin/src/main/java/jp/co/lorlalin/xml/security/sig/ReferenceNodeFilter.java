/*
 * Decides whether a DOM node is left out of signing. A node is excluded when any of its attributes
 * holds exactly the value mapped to that attribute's name, or when the node itself is in the given
 * set. Null arguments become empty collections, so with neither supplied nothing is excluded.
 */
package jp.co.lorlalin.xml.security.sig;

import java.util.HashSet;
import java.util.Hashtable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Implement a filter to exclude a specified list of nodes and
 * nodes carrying a specified attribute value.
 */
public class ReferenceNodeFilter implements NodeFilter {

    /** Contains a list of nodes which need to be excluded from being signed */
    HashSet nodeset = null;
    /** Maps attribute names to the values which exclude a node */
    Hashtable attrs = null;

    /**
     * Instantialize the filter with a list of nodes which need to be excluded from
     * being signed
     * @param nodeset of nodes which need to be excluded from being signed
     * @param attrs attribute names and values which exclude a node
     */
    public ReferenceNodeFilter(HashSet nodeset,Hashtable attrs) {
       this.nodeset = (nodeset != null)?nodeset:new HashSet();
       this.attrs = (attrs != null)?attrs:new Hashtable();
    }

    /**
     * Method isExcludeNode
     *
     * @param n
     * @return true if n is excluded
     */
    public boolean isExcludeNode(Node n) {
        boolean retval = false;
        // Precondition: n must be an element, because DOM returns null from getAttributes for most
        // other node types.
        NamedNodeMap nnm = n.getAttributes();
        for (int i = 0; i < nnm.getLength(); i++) {
            String name = nnm.item(i).getNodeName();
            String val = nnm.item(i).getNodeValue();
            // The lookup uses the qualified node name, so the prefix matters: an attrs key Id does
            // not match an attribute written as wsu:Id.
            String excl = (String)attrs.get(name);
            if (excl != null && excl.equals(val)) {
                retval = true;
                break;
            }
        }
        if (nodeset.contains(n)) {
            retval = true;
        }
        return retval;
    }
}
