package jp.co.lorlalin.xml.security.sig;

import org.w3c.dom.Node;

/**
 * Interface to filter doc tree nodes.
 */
public interface NodeFilter {
    /** Method isExcludeNode
     *
     * @param n
     * @return true if the node must be hidden
     */
    public boolean isExcludeNode(Node n);

}
