/*
 * SPKIData schema type with no content logic of its own; each of its three constructors passes its
 * arguments straight to SigElementType.
 */
package jp.co.lorlalin.xml.security.sig.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SPKIDataTypeスキーマクラス。
 */
public abstract class SPKIDataType extends SigElementType {
    
    public SPKIDataType(Document doc, Hashtable namespaces) throws XMLSecurityException {
	super(doc, namespaces);
    }

    public SPKIDataType(XMLElementType ancestor) throws XMLSecurityException {
	super(ancestor);
    }
    
    public SPKIDataType(Element elem) throws XMLSecurityException {
	super(elem);
    }
}
