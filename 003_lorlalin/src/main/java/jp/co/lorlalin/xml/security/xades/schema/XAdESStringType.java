/*
 * Base for elements whose content is a plain string, stored as the element text.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class XAdESStringType extends XAdESElementType {
    /**
     * The creating constructors throw code 105 for a null value; the element-wrapping constructor
     * keeps the existing text.
     */
    public XAdESStringType(Document doc, Hashtable namespaces, String val) throws XMLSecurityException {
        super(doc, namespaces);
        if (val != null) {
            setText(val);
        } else {
            throw new XAdESException(105, "string value cannot be null");
        }
    }

    public XAdESStringType(XMLElementType ancestor, String val) throws XMLSecurityException {
        super(ancestor);
        if (val != null) {
            setText(val);
        } else {
            throw new XAdESException(105, "string value cannot be null");
        }
    }

    public XAdESStringType(Element elem) throws XMLSecurityException {
        super(elem);
    }

    /**
     * Both overrides only call the base class, and each is declared public.
     */
    @Override
    public void setText(String val) {
        super.setText(val);
    }

    @Override
    public String getText() {
        return super.getText();
    }
}
