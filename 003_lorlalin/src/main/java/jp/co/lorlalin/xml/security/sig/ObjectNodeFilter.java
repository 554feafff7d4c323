/*
 * Decides whether a DOM node should be hidden by testing it against three sets: particular node
 * objects, local names and namespace URIs. A match in any one set is enough. The constructor turns
 * null sets into empty ones, so isExcludeNode never has to check them for null.
 */
package jp.co.lorlalin.xml.security.sig;

import java.util.HashSet;

import org.w3c.dom.Node;

/**
 * ObjectNodeFilter is used to filter out element nodes that must be hidden.
 */
public class ObjectNodeFilter implements NodeFilter {

    /** HashSet of node to hide */
    HashSet nodeset = null;
    /** HashSet of names to hide */
    HashSet names = null;
    /** HashSet of namespaces to hide */
    HashSet namespaces = null;

    /**
     *
     * @param nodeset
     * @param names
     * @param namespaces
     */
    public ObjectNodeFilter(HashSet nodeset, HashSet names, HashSet namespaces) {
        // The caller's set is kept by reference, so later changes to it also change this filter.
        this.nodeset = (nodeset != null)?nodeset:new HashSet();
        this.names = (names != null)?names:new HashSet();
        this.namespaces = (namespaces != null)?namespaces:new HashSet();
    }

    /**
     * Method isExcludeNode
     *
     * @param n
     * @return True if the node should be excluded from the filter
     */
    public boolean isExcludeNode(Node n) {
        boolean retval = false;
        if (nodeset.contains(n)) {
            retval = true;
        }
        // Nodes created without namespace support have a null local name and namespace URI, so
        // they match here only if null was added to a set.
        String name = n.getLocalName();
        if (names.contains(name)) {
            retval = true;
        }
        String namespace = n.getNamespaceURI();
        if (namespaces.contains(namespace)) {
            retval = true;
        }
        return retval;
    }
}
