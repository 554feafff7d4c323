/*
 * Common root of the XML Signature schema classes, adding nothing to XMLElementType: each of its
 * eight constructors forwards its arguments unchanged to the matching parent constructor, so
 * subclasses can create a new element, nest under an ancestor or wrap an existing Element.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SigElementType。
 */
public abstract class SigElementType extends XMLElementType {
    
    /**
     * The two forms without a Document declare ParserConfigurationException as the parent
     * constructors do.
     */
    public SigElementType() throws XMLSecurityException, ParserConfigurationException {
	super();
    }

    public SigElementType(String prefix) throws XMLSecurityException, ParserConfigurationException {
	super(prefix);
    }

    public SigElementType(Document doc) throws XMLSecurityException {
	super(doc);
    }

    public SigElementType(Document doc, String prefix) throws XMLSecurityException {
	super(doc, prefix);
    }

    public SigElementType(Document doc, Hashtable namespaces) throws XMLSecurityException {
	super(doc, namespaces);
    }

    public SigElementType(XMLElementType ancestor) throws XMLSecurityException {
	super(ancestor);
    }
    
    public SigElementType(Document doc, String prefix, Hashtable namespaces) throws XMLSecurityException {
	super(doc, prefix, namespaces);
    }

    public SigElementType(Element elem) throws XMLSecurityException {
	super(elem);
    }
}
