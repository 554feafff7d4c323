/*
 * Models the XAdES XAdESTimeStamp element through XAdESTimeStampType, built only from an array of
 * XMLEncapsulatedTimeStamp, whereas XMLOtherTimeStamp also accepts XML-form time stamps. Each
 * constructor delegates to the superclass and then logs an exit, and the getters return the fixed
 * name and namespace.
 */
package jp.co.lorlalin.xml.security.xades.auxiliary;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESTimeStampType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XAdESTimestamp item XAdES$B%?%$%`%9%?%s%W(B
 */
public class XMLXAdESTimeStamp extends XAdESTimeStampType {

	/**
	 * tagname
	 */
	public final static String tagname = "XAdESTimeStamp";

	/**
	 * defaultNamespaceURI
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
	/**
	 * "8:doc"$B0z?t(B"8:getBaseLocalName"$B"(@"3C7oJ8=q(BXML$B7A<0"$B$N(BXAdESTimestamp"$B%$%s%9%?%s%9$r@8@.(B<br>
	 * 
	 * @param doc XMLSignature Root Document
	 * @param namespaces Namespaces$B$r(BHashtable$B$GM?$($k!#(B
	 * @param ets EncapsulatedTimeStamp$B%$%s%9%?%s%9(B
	 */
	public XMLXAdESTimeStamp(Document doc, Hashtable namespaces, XMLEncapsulatedTimeStamp[] ets)
		throws XMLSecurityException {
		// The array is passed on unchanged, so a null or empty array reaches XAdESTimeStampType
		// with no check in this class.
		super(doc, namespaces, ets);
		// Reached only if the superclass constructor did not throw.
		logger.exiting(this.getClass().getName(), getBaseLocalName());
	}
	/**
	 * 
	 * "8:ancestor"$B0z?t(B"8:getBaseLocalName"$B"(@"3C7oJ8=q(BXML$B7A<0"$B$N(BXAdESTimestamp"$B%$%s%9%?%s%9$r@8@.(B<br>
	 * @param ancestor SignatureTimeStamp
	 * @param ets EncapsulatedTimeStamp$B%$%s%9%?%s%9(B
	 */
	public XMLXAdESTimeStamp(XMLElementType ancestor, XMLEncapsulatedTimeStamp[] ets) throws XMLSecurityException {
		// Same content placed under an existing parent element object.
		super(ancestor, ets);
		logger.exiting(this.getClass().getName() , getBaseLocalName());		
	}
	/**
	* $B"8(BparseElement$B"@;HMQ$7$J$$!#(BHashtable$B$r;}$?$J$$$h$&$K$9$k!#(B <br>
	* Constructor is for sub classes.
	* 
	* @see jp.co.lorlalin.xml.security.XMLElementType#XMLElementType(Element)
	*/
	public XMLXAdESTimeStamp(Element elem) throws XMLSecurityException {
		// Wraps an existing DOM element rather than creating one from an array.
		super(elem);
		logger.exiting(this.getClass().getName(), getBaseLocalName());
	}
	/**
	 * $B%$%s%9%?%s%9$N(Btagname$B$r(B"8:getBaseLocalName$B"(@s5/$9$k!#(B
	 * @return tagname
	 */
	public String getBaseLocalName() {
		// Returns a static constant that is valid even during superclass construction.
		return tagname;
	}

	/**
	 * <p>$B%$%s%9%?%s%9$Ntagname$KBP1~$9$k(BQName$B$N(Bnamespace$B$r%;%C%H$9$k!#(B<p>
	 * @return set $B$5$l$?(Bnamespace URI
	 */
	public String getBaseNamespace() {
		// Ignores the constructor's namespace table and returns the constant.
		return defaultNamespaceURI;
	}

}
