package jp.co.lorlalin.xml.security.xades.auxiliary;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.IdentifierType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLIdentifier extends IdentifierType {

	/**
	 * tagname
	 */
	public final static String tagname = "Identifier";

	/**
	 * defaultNamespaceURI
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
	/**
	 * "8:doc"$B0z?t(B"8:getBaseLocalName"$B"(@Identifier"$B%$%s%9%?%s%9$r@8@.(B<br>
	 * identifierType("http://"$B;XDj$KL9NO$`(B)
	 * 
	 * @param doc XMLSignature Root Document
	 * @param namespaces Namespaces$B$r(BHashtable$B$GM?$($k!#(B
	 * @param ID $BJ8=q?tKh$KFCM账$$$?BeI=>lJ,$N(BOID$B!J30I=$7:-!K!#(B
	 */
	public XMLIdentifier(Document doc, Hashtable namespaces, String ID)
		throws XMLSecurityException {
		super(doc, namespaces, ID);
		logger.exiting(this.getClass().getName(), getBaseLocalName());
	}
	/**
	 * 
	 * "8:ancestor"$B0z?t(B"8:getBaseLocalName"$B"(@Identifier"$B%$%s%9%?%s%9$r@8@.(B<br>
	 * @param ancestor such as NoticeReference
	 * @param ID $BJ8=q?tKh$KFCM账$$$?BeI=>lJ,$N(BOID$B!J30I=$7:-!K!#(B
	 */
	public XMLIdentifier(XMLElementType ancestor, String ID) throws XMLSecurityException {
		super(ancestor, ID);
		logger.exiting(this.getClass().getName() , getBaseLocalName());		
	}

	/**
	* $B"8(BparseElement$B"@;HMQ$7$J$$!#(BHashtable$B$r;}$?$J$$$h$&$K$9$k!#(B <br>
	* Constructor is for sub classes.
	* 
	* @see jp.co.lorlalin.xml.security.XMLElementType#XMLElementType(Element)
	*/
	public XMLIdentifier(Element elem) throws XMLSecurityException {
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
