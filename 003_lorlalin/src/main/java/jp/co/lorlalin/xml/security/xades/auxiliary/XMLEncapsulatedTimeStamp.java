/*
 * Models the XAdES EncapsulatedTimeStamp element by reusing EncapsulatedPKIDataType and changing
 * only the reported local name. It shares that base with XMLEncapsulatedPKIData, and in the shown
 * code the two classes differ only in their tag name. Arrays of this class are what
 * XMLOtherTimeStamp and XMLXAdESTimeStamp accept as encapsulated time stamps.
 */
package jp.co.lorlalin.xml.security.xades.auxiliary;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.EncapsulatedPKIDataType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handling of the byte content comes entirely from EncapsulatedPKIDataType; this class only
 * supplies the name and namespace.
 */
public class XMLEncapsulatedTimeStamp extends EncapsulatedPKIDataType {

    /**
     * tagname
     */
    public final static String tagname = "EncapsulatedTimeStamp";

    /**
     * defaultNamespaceURI
     */
    public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
    /**
     * "8:getBaseLocalName"$B"@(BEncapsulatedTimeStamp"$B$h$j!#(BValue$B$N(Binput$B$,$J$$(B<br>
     * 
     * @param doc XMLSignature Root Document
     * @param namespaces Namespaces$B$r(BHashtable$B$GM?$($k!#(B
     * @param val $B%?%$%`%9%?%s%W%H!<%/%s$N(Bbase64$BJQ49$7$?%*%V%8%'%/%H$N%P%$%H(B
     * @exception XMLSecurityException
     */
    public XMLEncapsulatedTimeStamp(Document doc, Hashtable namespaces, byte[] val) throws XMLSecurityException {
        // The byte array is passed on with no check in this class, so a null or empty array is
        // accepted or rejected only by EncapsulatedPKIDataType.
        super(doc, namespaces, val);
        // Runs only if construction succeeded. It logs the runtime class name with the local name
        // as the method label.
        logger.exiting(this.getClass().getName(), getBaseLocalName());
    }
    /**
     * "8:getBaseLocalName"$B"@(BEncapsulatedTimeStamp"$B$h$j!#(BValue$B$N(Binput$B$,$J$$(B<br>
     * 
     * @param ancestor such as RevocationValues
     * @param val $B%?%$%`%9%?%s%W%H!<%/%s$N(Bbase64$BJQ49$7$?%*%V%8%'%/%H$N%P%$%H(B
     * @exception XMLSecurityException
     */
    public XMLEncapsulatedTimeStamp(XMLElementType ancestor, byte[] val) throws XMLSecurityException {
        // Same content attached under an existing parent element object instead of a Document and
        // namespace table.
        super(ancestor, val);
        logger.exiting(this.getClass().getName(), getBaseLocalName());
    }
    /**
	 * $B"8(BparseElement$B"@;HMQ$7$J$$!#(BHashtable$B$r;}$?$J$$$h$&$K$9$k!#(B <br>
     * Constructor is for sub classes.
     * 
	 * @see jp.co.lorlalin.xml.security.XMLElementType#XMLElementType(Element)
	 */
	public XMLEncapsulatedTimeStamp(Element elem) throws XMLSecurityException {
		// Wraps an existing DOM element instead of creating one from bytes.
		super(elem);
		logger.exiting(this.getClass().getName(), getBaseLocalName());
	}
	/**
	 * $B%$%s%9%?%s%9$N(Btagname$B$r(B"8:getBaseLocalName$B"(@s5/$9$k!#(B
	 * @return tagname
	 */
    public String getBaseLocalName() {
        // Returns the constant directly, so the result does not depend on any instance state.
        return tagname;
    }

    /**
     * <p>$B%$%s%9%?%s%9$Ntagname$KBP1~$9$k(BQName$B$N(Bnamespace$B$r%;%C%H$9$k!#(B<p>
     * @return set $B$5$l$?(Bnamespace URI
     */
    public String getBaseNamespace() {
        // Always returns the v1.3.2 constant, whatever namespace table the constructor received.
        return defaultNamespaceURI;
    }

}
