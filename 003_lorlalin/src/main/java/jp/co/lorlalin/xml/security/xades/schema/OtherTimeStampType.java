/*
 * Gives a time stamp element type built on GenericTimeStampType, with no behaviour of its own. It
 * can be created either from EncapsulatedTimeStamp entries or from XMLTimeStamp entries, each with
 * a top-level or an ancestor-based form, plus one constructor for parsing an existing element.
 * Every constructor passes its arguments straight to the matching superclass constructor, which
 * does all building and checking. Because the class is abstract, only subclasses invoke these
 * constructors.
 */
package jp.co.lorlalin.xml.security.xades.schema;

import java.util.Hashtable;
import java.util.Vector;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLCanonicalizationMethod;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLEncapsulatedTimeStamp;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLXMLTimeStamp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <pre>
 * &lt;element name="EncapsulatedTimeStamp"&gt;
 *   &lt;complexType mixed="true"&gt;
 *   ・
 *   ・
 *   &lt;/complexType&gt;
 * &lt;/element&gt;
 *
 * &lt;element name="XMLTimeStamp"&gt;
 *   &lt;complexType mixed="true"&gt;
 *   ・
 *   ・
 *   &lt;/complexType&gt;
 * &lt;/element&gt;
 * </pre>
 */
public abstract class OtherTimeStampType extends GenericTimeStampType {
    /**
     * a vector of information.
     */
    Vector info = new Vector();

    XMLCanonicalizationMethod cm = null;
    XMLEncapsulatedTimeStamp ets = null;
    XMLXMLTimeStamp xts = null;


    /**
     * Creates a top-level element with EncapsulatedTimeStamp of this type.<br>
     *
     * @param doc top-level document
     * @param prefixes a table of prefixes and namespaces to be used in this document
     * @param ets1 EncapsulatedTimeStamp information
     * @throws XMLSecurityException signature error
     */
    public OtherTimeStampType(
            Document doc,
            Hashtable prefixes,
            XMLEncapsulatedTimeStamp[] ets1)
            throws XMLSecurityException {
        // The array's element type selects which superclass constructor runs; a bare null argument
        // matches both array overloads and will not compile without a cast to one array type.
        super(doc, prefixes, ets1);
    }

    /**
     * Constructor which create object with top-level is ancestor and child with "xmlns" attribute.<br>
     *
     * @param ancestor top-level element of document
     * @param ets1 EncapsulatedTimeStamp information
     * @throws XMLSecurityException signature error
     */
    public OtherTimeStampType(
            XMLElementType ancestor,
            XMLEncapsulatedTimeStamp[] ets1)
            throws XMLSecurityException {
        // Same as the top-level form, but the new element is created under the given ancestor
        // instead of a document with a prefix table.
        super(ancestor, ets1);
    }

    /**
     * Creates a top-level element with XMLTimeStamp of this type.<br>
     *
     * @param doc top-level document
     * @param prefixes a table of prefixes and namespaces to be used in this document
     * @param xts1 XMLTimeStamp information
     * @throws XMLSecurityException signature error
     */
    public OtherTimeStampType(
            Document doc,
            Hashtable prefixes,
            XMLXMLTimeStamp[] xts1)
            throws XMLSecurityException {
        // Chooses the XMLTimeStamp branch of the superclass; the EncapsulatedTimeStamp and
        // XMLTimeStamp overloads differ only in the array type passed on.
        super(doc, prefixes, xts1);
    }

    /**
     * Constructor which create object with top-level is ancestor and child with "xmlns" attribute.<br>
     *
     * @param ancestor top-level element of document
     * @param xts1 XMLTimeStamp information
     * @throws XMLSecurityException signature error
     */
    public OtherTimeStampType(
            XMLElementType ancestor,
            XMLXMLTimeStamp[] xts1)
            throws XMLSecurityException {
        super(ancestor, xts1);
    }

    /**
     * Constructor which create an existing OtherTimeStampType object.<br>
     *
     * @param elem an object of generic TimeStamp
     * @throws XMLSecurityException signature error
     */
    public OtherTimeStampType(Element elem) throws XMLSecurityException {
        // Parsing is left entirely to GenericTimeStampType; this constructor adds no checks of its
        // own.
        super(elem);
    }
}
