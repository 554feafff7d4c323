/*
 * Models the XAdES Include element on top of IncludeType, built from one string argument named
 * includedSignature. As in the sibling element classes, each constructor delegates straight to its
 * superclass and then logs an exit. The fixed local name and the v1.3.2 namespace are exposed
 * through the two getters.
 */
package jp.co.lorlalin.xml.security.xades.auxiliary;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.IncludeType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Include$B9`L\$r5-=R$9$k%/%i%9!#(BSignedDataObjectProperties$BMW$N(BAllDataObjectsTimeStamp$B!J%*%V%8%'%/%H%V%m%C%/C10L$N>ZL@!K!&(BIndividualDataObjectsTimeStamp$B!J%V%m%C%/C10L$N>ZL@!K"9cb9$JlJL4X?o<0$GMQ$$$F5-=R(B
 */
public class XMLInclude extends IncludeType {

	/**
	 * tagname
	 */
	public final static String tagname = "Include";

	/**
	 * defaultNamespaceURI
	 */
	public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * "8:doc"$B0z?t(B"8:getBaseLocalName$B"@(BReferencedData$B$NB2ABJ8]b(B
	 * 
	 * @param doc XMLSignature Root Document
	 * @param namespaces Namespaces$B$r(BHashtable$B$GM?$($k!#(B
	 * @param includedSignature "8:True"$B"@F~NO(B
	 */
	public XMLInclude(Document doc, Hashtable namespaces, String includedSignature ) throws XMLSecurityException {
		// includedSignature is a String, not a boolean, so whatever text the caller gives goes to
		// the superclass unchanged. This class does not restrict it to values such as true or
		// false.
		super(doc, namespaces, includedSignature);
		// Logged only after the superclass has finished; an exception thrown there skips this
		// line.
		logger.exiting(this.getClass().getName(), getBaseLocalName());
	}
	/**
	 * "8:ancestor"$B0z?t(B"8:getBaseLocalName$B"@(B9`L\$N4IM}$KI,MW$J;R9`L\Q
	 * @param ancestor $B8=$@(BallDataObjectsTimeStamp$B$^$?$O(BindividualDataObjectsTimeStamp
	 * @param includedSignature "8:True"$B"@F~NO(B
	 */
	public XMLInclude(XMLElementType ancestor, String includedSignature ) throws XMLSecurityException {
		// Parent-object variant; the parent is expected to be one of the time-stamp container
		// elements.
		super (ancestor, includedSignature);
		logger.exiting(this.getClass().getName() , getBaseLocalName());		
	}

	/**
	* $B"8(BparseElement$B"@;HMQ$7$J$$!#(BHashtable$B$r;}$?$J$$$h$&$K$9$k!#(B <br>
	* Constructor is for sub classes.
	* 
	* @see jp.co.lorlalin.xml.security.XMLElementType#XMLElementType(Element)
	*/
	public XMLInclude(Element elem) throws XMLSecurityException {
		// Wraps an existing DOM element rather than building one from a string.
		super(elem);
		logger.exiting(this.getClass().getName(), getBaseLocalName());
	}
	/**
	 * $B%$%s%9%?%s%9$N(Btagname$B$r(B"8:getBaseLocalName$B"(@s5/$9$k!#(B
	 * @return tagname
	 */
	public String getBaseLocalName() {
		// Returns the static constant, which is available before any instance field is set.
		return tagname;
	}

	/**
	 * <p>$B%$%s%9%?%s%9$Ntagname$KBP1~$9$k(BQName$B$N(Bnamespace$B$r%;%C%H$9$k!#(B<p>
	 * @return set $B$5$l$?(Bnamespace URI
	 */
	public String getBaseNamespace() {
		// Fixed namespace, independent of the constructor's namespace table.
		return defaultNamespaceURI;
	}

}
