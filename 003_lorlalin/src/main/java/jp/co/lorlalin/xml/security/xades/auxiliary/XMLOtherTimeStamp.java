/*
 * Models the XAdES OtherTimeStamp element on top of OtherTimeStampType, taking its content either
 * as an array of XMLEncapsulatedTimeStamp or as an array of XMLXMLTimeStamp. Paired constructors
 * cover a Document with a namespace table and a parent element object, which gives four build
 * paths, plus a fifth that wraps an existing DOM element. Each constructor only delegates and then
 * logs. The local name is held in a private constant, so other classes can read it only through
 * getBaseLocalName.
 */
package jp.co.lorlalin.xml.security.xades.auxiliary;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.OtherTimeStampType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * OtherTimestamp item
 */
public class XMLOtherTimeStamp extends OtherTimeStampType {

	/**
	 * tagname
	 */
	private final static String tagname = "OtherTimeStamp";

	/**
	 * defaultNamespaceURI
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
	/**
	 * "8:doc"$B0z?t(B"8:getBaseLocalName"$B"(@ReferenceInfo"$B%$%s%9%?%s%9$r@8@.(B
	 * "2"$B7A<0(BCollectionOptionalOtherTimeStamp"$B9`L\%$%s%9%?%s%99`L\0z?t(B"9(BXML$B7A<0$N%?%$%`%9%?%s%W%$%s%9%?%s%9(B
	 * @param doc XMLSignature Root Document
	 * @param namespaces Namespaces$B$r(BHashtable$B$GM?$($k!#(B
	 * @param ets EncapsulatedTimeStamp$B%$%s%9%?%s%9(B
	 */
	public XMLOtherTimeStamp(Document doc, Hashtable namespaces, XMLEncapsulatedTimeStamp[] ets)
		throws XMLSecurityException {
		// The overload is chosen by the argument's static array type. A bare null argument is
		// ambiguous between the two unrelated array types and does not compile, so callers must
		// cast it.
		super(doc, namespaces, ets);
		// getClass() gives the runtime class, so a subclass logs under its own name.
		logger.exiting(this.getClass().getName(), getBaseLocalName());
	}

		/**
		 * "8:doc"$B0z?t(B"8:getBaseLocalName"$B"(@ReferenceInfo"$B%$%s%9%?%s%9$r@8@.(B
		 * "2"$B7A<0(BCollectionOptionalOtherTimeStamp"$B9`L\%$%s%9%?%s%99`L\0z?t(B"9(BXML$B7A<0$N%?%$%`%9%?%s%W%$%s%9%?%s%9(B
		 * @param doc XMLSignature Root Document
		 * @param namespaces Namespaces$B$r(BHashtable$B$GM?$($k!#(B
		 * @param xts XMLXMLTimeStamp$B%$%s%9%?%s%9(B
		 */
	public XMLOtherTimeStamp(Document doc, Hashtable namespaces, XMLXMLTimeStamp[] xts)
		throws XMLSecurityException {
		// XML-form time stamps go to a separate superclass constructor. Because each constructor
		// takes a single array type, one element cannot be built from a mix of encapsulated and
		// XML time stamps this way.
		super(doc, namespaces, xts);
		logger.exiting(this.getClass().getName(), getBaseLocalName());
	}

	/**
	 * 
	 * "8:ancestor"$B0z?t(B"8:getBaseLocalName"$B"(@ReferenceInfo"$B%$%s%9%?%s%9$r@8@.(B
	 * "2"$B7A<0(BCollectionOptionalOtherTimeStamp"$B9`L\%$%s%9%?%s%99`L\0z?t(B"9(BXML$B7A<0$N%?%$%`%9%?%s%W%$%s%9%?%s%9(B
	 * @param ancestor SignatureTimeStamp
	 * @param ets EncapsulatedTimeStamp$B%$%s%9%?%s%9(B
	 */
	public XMLOtherTimeStamp(XMLElementType ancestor, XMLEncapsulatedTimeStamp[] ets) throws XMLSecurityException {
		// Parent-object counterpart of the encapsulated-array constructor, with the same null-cast
		// rule for its array argument.
		super(ancestor, ets);
		logger.exiting(this.getClass().getName() , getBaseLocalName());		
	}
	/**
	 * 
	 * "8:ancestor"$B0z?t(B"8:getBaseLocalName"$B"(@ReferenceInfo"$B%$%s%9%?%s%9$r@8@.(B
	 * "2"$B7A<0(BCollectionOptionalOtherTimeStamp"$B9`L\%$%s%9%?%s%99`L\0z?t(B"9(BXML$B7A<0$N%?%$%`%9%?%s%W%$%s%9%?%s%9(B
	 * @param ancestor SignatureTimeStamp
	 * @param xts XMLXMLTimeStamp$B%$%s%9%?%s%9(B
	 */
	public XMLOtherTimeStamp(XMLElementType ancestor, XMLXMLTimeStamp[] xts) throws XMLSecurityException {
		// Parent-object counterpart of the XML-array constructor.
		super(ancestor, xts);
		logger.exiting(this.getClass().getName() , getBaseLocalName());		
	}
	/**
	* $B"8(BparseElement$B"@;HMQ$7$J$$!#(BHashtable$B$r;}$?$J$$$h$&$K$9$k!#(B <br>
	* Constructor is for sub classes.
	* 
	* @see jp.co.lorlalin.xml.security.XMLElementType#XMLElementType(Element)
	*/
	public XMLOtherTimeStamp(Element elem) throws XMLSecurityException {
		// Wraps an existing DOM element instead of building one from time-stamp arrays.
		super(elem);
		logger.exiting(this.getClass().getName(), getBaseLocalName());
	}
	/**
	 * $B%$%s%9%?%s%9$N(Btagname$B$r(B"8:getBaseLocalName$B"(@s5/$9$k!#(B
	 * @return tagname
	 */
	public String getBaseLocalName() {
		// tagname is private here, unlike the sibling classes, so this getter is the only way
		// other classes can obtain the name.
		return tagname;
	}

	/**
	 * <p>$B%$%s%9%?%s%9$Ntagname$KBP1~$9$k(BQName$B$N(Bnamespace$B$r%;%C%H$9$k!#(B<p>
	 * @return set $B$5$l$?(Bnamespace URI
	 */
	public String getBaseNamespace() {
		// Returns the v1.3.2 constant whatever namespace table was supplied.
		return defaultNamespaceURI;
	}

}
