/*
 * Models the XAdES XMLTimeStamp element as a bare XAdESElementType. None of its constructors takes
 * content, so the element is either created with only its name and namespace or wraps an existing
 * DOM element. Arrays of this class feed the XML-form constructors of XMLOtherTimeStamp.
 */
package jp.co.lorlalin.xml.security.xades.auxiliary;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESElementType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * $BF~NO%V%m%C%/(Bdom tree,$B=PNO%9%H%j!<%`(Bdom tree$B$r7k9g$9$k$b$N;EMMFb$N(Bencoder$B$,(Bdom serialize$B$9$k$?$a$N7gE@(B(bug).
 * Encoder$B$,(BxmlBase64$BNN0h$K%U%'%C%A$7$?(BbyteArray$B$o(BFile dumpDir$B$G(BXMLTimeStamping$B$7$?$b$N(B
 * $B$,$"$k>l9g%?%$%`%9%?%s%W!<%/%s$r%P%$%uByCK$9$k>l9g$"$j!#(B
 * 
 */
public class XMLXMLTimeStamp extends XAdESElementType {

	/**
	 * tagname
	 */
	public final static String tagname = "XMLTimeStamp";

	/**
	 * defaultNamespaceURI
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
	/**
	 * "8:doc"$B0z?t(B"8:getBaseLocalName"$B"(@"3C7oJ8=q(BXML$B7A<0"$B$N(BXMLTimestamp"$B%$%s%9%?%s%9$,ByBP(B<br>
	 * $B:Y(B
	 * XMLTimeStamp$B$r(Bdecoder$B$N2rFI(Bdata$B$H$9$k$H%P%0$j!&(Bcanonicalizer$B$K%(%i!<!#(B
	 * @param doc XMLSignature Root Document
	 * @param namespaces Namespaces$B$r(BHashtable$B$GM?$($k!#(B
	 */
	public XMLXMLTimeStamp(Document doc, Hashtable namespaces) throws XMLSecurityException {
		// No content argument exists, so nothing beyond what XAdESElementType creates from the
		// document and namespace table is set here.
		super(doc, namespaces);
		// Logged after the superclass returns, under the runtime class name.
		logger.exiting(this.getClass().getName(), getBaseLocalName());
	}
	/**
	 * 
	 * "8:ancestor"$B0z?t(B"8:getBaseLocalName"$B"(@"3C7oJ8=q(BXML$B7A<0"$B$N(BXMLTimestamp"$B%$%s%9%?%s%9$,ByBP(B<br>
	 * <$B=P5/@_CV(B>
	 * @param ancestor SignatureTimeStamp
	 */
	public XMLXMLTimeStamp(XMLElementType ancestor) throws XMLSecurityException {
		// Parent-object variant that also carries no content.
		super(ancestor);
		logger.exiting(this.getClass().getName() , getBaseLocalName());		
	}
	/**
	* $B"8(BparseElement$B"@;HMQ$7$J$$!#(BHashtable$B$r;}$?$J$$$h$&$K$9$k!#(B <br>
	* Constructor is for sub classes.
	* 
	* @see jp.co.lorlalin.xml.security.XMLElementType#XMLElementType(Element)
	*/
	public XMLXMLTimeStamp(Element elem) throws XMLSecurityException {
		// Wraps an existing DOM element, the only constructor that can yield an element that
		// already has content.
		super(elem);
		logger.exiting(this.getClass().getName(), getBaseLocalName());
	}
	/**
	 * $B%$%s%9%?%s%9$N(Btagname$B$r(B"8:getBaseLocalName$B"(@s5/$9$k!#(B
	 * @return tagname
	 */
	public String getBaseLocalName() {
		// Returns the constant; it does not read instance state.
		return tagname;
	}

	/**
	 * <p>$B%$%s%9%?%s%9$Ntagname$KBP1~$9$k(BQName$B$N(Bnamespace$B$r%;%C%H$9$k!#(B<p>
	 * @return set $B$5$l$?(Bnamespace URI
	 */
	public String getBaseNamespace() {
		// Fixed v1.3.2 namespace, independent of the constructor's namespace table.
		return defaultNamespaceURI;
	}

}
