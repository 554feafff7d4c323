package jp.co.lorlalin.xml.security.xades.auxiliary;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.ObjectIdentifierType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLObjectIdentifier extends ObjectIdentifierType {

	/**
	 * tagname
	 */
	public final static String tagname = "ObjectIdentifier";

	/**
	 * defaultNamespaceURI
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
	/**
	 * "8:doc"$B0z?t(B"8:getBaseLocalName"$B"(@ObjectIdentifier"$B%$%s%9%?%s%9$r@8@.(B
	 *
	 * @param doc XMLSignature Root Document
	 * @param namespaces Namespaces$B$r(BHashtable$B$GM?$($k!#(B
	 * @param identifier XMLIdentifier$B%$%s%9%?%s%9(B
	 */
	public XMLObjectIdentifier(Document doc, Hashtable namespaces, XMLIdentifier identifier)
		throws XMLSecurityException {
		super(doc, namespaces, identifier);
		logger.exiting(this.getClass().getName(), getBaseLocalName());
	}
	/**
	 * 
	 * "8:ancestor"$B0z?t(B"8:getBaseLocalName"$B"(@ObjectIdentifier"$B%$%s%9%?%s%9$r@8@.(B
	 * @param ancestor such as SignerRole
	 * @param identifier XMLIdentifier$B%$%s%9%?%s%9(B
	 */
	public XMLObjectIdentifier(XMLElementType ancestor, XMLIdentifier identifier) throws XMLSecurityException {
		super(ancestor, identifier);
		logger.exiting(this.getClass().getName() , getBaseLocalName());		
	}

	/**
	* $B"8(BparseElement$B"@;HMQ$7$J$$!#(BHashtable$B$r;}$?$J$$$h$&$K$9$k!#(B <br>
	* Constructor is for sub classes.
	* 
	* @see jp.co.lorlalin.xml.security.XMLElementType#XMLElementType(Element)
	*/
	public XMLObjectIdentifier(Element elem) throws XMLSecurityException {
		super(elem);
		logger.exiting(this.getClass().getName(), getBaseLocalName());
	}
	/**
	 * $B%$%s%9%?%s%9$N(Btagname$B$r(B"8:getBaseLocalName$B"(@s5/$9$k!#(B
	 * @return tagname
	 */
	public String getBaseLocalName() {
		return tagname;
	}

	/**
	 * <p>$B%$%s%9%?%s%9$Ntagname$KBP1~$9$k(BQName$B$N(Bnamespace$B$r%;%C%H$9$k!#(B<p>
	 * @return set $B$5$l$?(Bnamespace URI
	 */
	public String getBaseNamespace() {
		return defaultNamespaceURI;
	}

}
