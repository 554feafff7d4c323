package jp.co.lorlalin.xml.security.xades.auxiliary;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.DocumentationReferencesType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DocumentationReferences$B9`L\$r5-=R$9$k%/%i%9!#(BSignedDataObjectProperties$BMW$N(BCommitmentTypeIndicator$B9`L\Fb$"9cb9$JlJL4X?o<0$GMQ$$$F5-=R(B
 */
public class XMLDocumentationReferences extends DocumentationReferencesType {

    /**
     * tagname
     */
    public final static String tagname = "DocumentationReferences";

    /**
     * defaultNamespaceURI
     */
    public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

    /**
	 * "8:GetBaseLocalName"$B"@G[Ns$N0z?t(B"8:2"$B"9(BparseElement$B"@;HMQ$7$J$$!#(BHashtable$B$r;}$?$J$$$h$&$K$9$k!#(B <br>
	 * 
	 * @param doc XMLSignature Root Document
	 * @param namespaces Namespaces $B$r(BHashtable$B$GM?$($k!#(B
	 * @param dr XMLDocumentationReference$B$NG[Ns(B
	 * @exception XMLSecurityException
	 */
	public XMLDocumentationReferences (Document doc, Hashtable namespaces, XMLDocumentationReference[] dr) throws XMLSecurityException {
		super(doc, namespaces, dr);
		logger.exiting(this.getClass().getName(), getBaseLocalName());
	}
	/**
	 * "8:GetBaseLocalName"$B"@9`L\Ts$N0z?t(B"8:2"$B"9(BInput$B$H$7$F5-=R$5$l$?(Burl$B$N%9%H%M!<%`$N@8@.$r0z?t(B"8:doc"$B$HF~NO4X?o$r;HMQ$7$^$9!#(B
	 *
	 * @param doc XMLSignature Root Document
	 * @param namespaces Namespaces $B$r(BHashtable$B$GM?$($k!#(B
	 * @param uri DocumentationReference"$B9`L\$N0z?t(B
	 * @exception XMLSecurityException
	 */
	public XMLDocumentationReferences (Document doc, Hashtable namespaces, String[] uri) throws XMLSecurityException {
		super(doc, namespaces, uri);
		logger.exiting(this.getClass().getName(), getBaseLocalName());
	}
	/**	 
	 * $B"8(BparseElement$B"@;HMQ$7$J$$!#(BHashtable$B$r;}$?$J$$$h$&$K$9$k!#(B <br>
	 * 
	 * @param ancestor such as ElectronicSignature
	 * @param dr "P"Y'EV'FJ8],O@"X^2Y0qH~(BDocumentationReference"P"Y'
	 */
	public XMLDocumentationReferences (XMLElementType ancestor, XMLDocumentationReference[] dr) throws XMLSecurityException {
		super (ancestor, dr);
		logger.exiting(this.getClass().getName() , getBaseLocalName());		
	}
	/**
	 * "9XMLDocumentationReference"$B9`L\$rF~NO"9U=B35I=Lv"$K;XDj$7$F"9XMLDocumentationReference"$B$+$iDI2C!&"9U=Bb9]
	 * @param ancestor such as ElectronicSignature
	 * @param dr DocumentationReference"$B$N0z?t(B
	 * @exception XMLSecurityException
	 */
	public XMLDocumentationReferences (XMLElementType ancestor, String[] dr) throws XMLSecurityException {
		super (ancestor, dr);
		logger.exiting(this.getClass().getName() , getBaseLocalName());		
	}
	/**
	* $B"8(BparseElement$B"@;HMQ$7$J$$!#(BHashtable$B$r;}$?$J$$$h$&$K$9$k!#(B <br>
	* Constructor is for sub classes.
	* 
	* @see jp.co.lorlalin.xml.security.XMLElementType#XMLElementType(Element)
	*/
	public XMLDocumentationReferences(Element elem) throws XMLSecurityException {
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
