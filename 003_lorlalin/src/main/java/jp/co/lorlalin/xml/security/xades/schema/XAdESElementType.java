/*
 * Common base for the XAdES schema types. Every constructor only passes its arguments to the
 * matching XMLElementType constructor. Building from a Document with a namespace table, from an
 * ancestor, from a prefix or from an existing Element therefore behaves as the base class defines.
 * Only the no-argument and prefix forms declare ParserConfigurationException.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class XAdESElementType extends XMLElementType {
    public XAdESElementType() throws XMLSecurityException, ParserConfigurationException {
    }

    public XAdESElementType(String prefix) throws XMLSecurityException, ParserConfigurationException {
        super(prefix);
    }

    public XAdESElementType(Document doc) throws XMLSecurityException {
        super(doc);
    }

    public XAdESElementType(Document doc, String prefix) throws XMLSecurityException {
        super(doc, prefix);
    }

    public XAdESElementType(Document doc, Hashtable namespaces) throws XMLSecurityException {
        super(doc, namespaces);
    }

    public XAdESElementType(XMLElementType ancestor) throws XMLSecurityException {
        super(ancestor);
    }

    public XAdESElementType(Document doc, String prefix, Hashtable namespaces) throws XMLSecurityException {
        super(doc, prefix, namespaces);
    }

    /**
     * The schema types in this package use this form when they wrap an element that already exists
     * in a parsed document.
     */
    public XAdESElementType(Element elem) throws XMLSecurityException {
        super(elem);
    }
}
