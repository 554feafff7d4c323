/*
 * Maps namespace prefixes to URIs for XPath evaluation, using one HashMap keyed by prefix. The map
 * starts empty, is copied from a given map, or is filled from the namespace declarations in scope
 * at a DOM node. Every constructor then binds the xml and xmlns prefixes. Lookups work by prefix,
 * by URI to one prefix, or by URI to all prefixes.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NamespaceContextImpl implements NamespaceContext
{
    private HashMap list;

    public NamespaceContextImpl()
    {
        list = new HashMap();
        init();
    }

    public NamespaceContextImpl(HashMap map)
    {
        list = new HashMap();
        list.putAll(map);
        init();
    }

    public NamespaceContextImpl(Node namespace)
    {
        list = new HashMap();
        // Walking from the node up to the root and keeping the first binding seen for each prefix
        // lets inner declarations win over outer ones. A plain xmlns attribute is stored with an
        // empty prefix.
        for(Node node = namespace;node!=null;node = node.getParentNode()) {
            NamedNodeMap attrlist = node.getAttributes();
            if (attrlist != null) {
                int nAttrs = attrlist.getLength();
                for (int j = 0; j < nAttrs; j++) {
                    Attr attr = (Attr) attrlist.item(j);
                    String attrName = attr.getNodeName();
                    if (attrName.equals("xmlns") || attrName.startsWith("xmlns:")) {
                        String prefix = (attrName.indexOf(':') >= 0) ? attrName.substring(attrName.indexOf(':') + 1) : "";
                        String uri = attr.getNodeValue();
                        if (! list.containsKey(prefix))
                            list.put(prefix, uri);
                    }
                }
            }
        }
        // init runs last, so it overwrites any xml or xmlns entry taken from the document or the
        // copied map.
        init();
    }
    
    private void init()
    {
        registerNamespace("xml", "http://www.w3.org/XML/1998/namespace");
        registerNamespace("xmlns", "http://www.w3.org/2000/xmlns/");
    }

    
    public void registerNamespace(String prefix, String nsUri) throws IllegalArgumentException
    {
        if (prefix == null || nsUri == null)
            throw new IllegalArgumentException();
        else
            list.put(prefix, nsUri);
    }

    public String getPrefix(String nsUri) throws IllegalArgumentException
    {
        String retval = null;

        if (nsUri == null)
            throw new IllegalArgumentException();

        // HashMap iteration order is unspecified, so when several prefixes share a URI, the one
        // returned is not fixed; null means no prefix is bound to it.
        Iterator prefixIt = list.keySet().iterator();
        while (prefixIt.hasNext()) {
            String prefix = prefixIt.next().toString();
            if ((list.get(prefix).toString()).equals(nsUri)) {
                retval = prefix;                
                break;
            }
        }
        return retval;
    }

    public String getNamespaceURI(String prefix) throws IllegalArgumentException
    {
        String retval = "";

        if (prefix == null)
            throw new IllegalArgumentException();

        // An unbound prefix yields an empty string rather than null.
        if (list.containsKey(prefix)) {
            retval = list.get(prefix).toString();
        } else {
            retval = "";
       }
       return retval;
    }

    public Iterator getPrefixes(String nsUri) throws IllegalArgumentException
    {
        HashMap cList;

        if (nsUri == null)
            throw new IllegalArgumentException();

        // A clone is filtered, so removing non-matching entries leaves the shared map untouched;
        // the returned iterator covers only the clone.
        cList = (HashMap) list.clone();
        Iterator prefixIt = cList.keySet().iterator();
        while (prefixIt.hasNext()) {
            String prefix = prefixIt.next().toString();
            if (! (cList.get(prefix).toString()).equals(nsUri)) {
                prefixIt.remove();
            }
        }

        return cList.keySet().iterator();
    }
}
