package jp.co.lorlalin.xml.security.xades.auxiliary;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESStringType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Description$B9`L\$r5-=R$9$k%/%i%9!#(BSignedProperties$BMW AgregateDataObjectProperty$B%/%i%9$,4^$`!#(B<br>
 * MIMEType$B!&(BEncoding$B!&(BXMLDigitalSignature$BL>L>6u4V$r;H$&!#(B
 */
public class XMLDescription extends XAdESStringType {

    /**
     * tagname
     */
    public final static String tagname = "Description";

    /**
     * defaultNamespaceURI
     */
    public final static String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

	/**
     * $BF~NO2<N.%9%H%j!<%`$h$j%Q!<%98e!&%_%I%k%M!<%`$HBP1~$9$kL>A0$N==MWAG$r%P%M$K!"(BDescription$BMW;G$N0lIt$H$J$k%/%i%9$rF~NO$5$;$F@8@.$9$k$# 
     * <p>
     * @param doc XMLSignature Root Document
     * @param namespaces Namespaces $B$r(BHashtable$B$GM?$($k!#(B
     * @param val $B@8@.$9$k(Bdescription$B$N(B"#$B:,F,!"=PNOCM$N$_!#(B
     * @exception XMLSecurityException
     */
    public XMLDescription(Document doc, Hashtable namespaces, String val) throws XMLSecurityException {
        super(doc, namespaces, val);
        logger.exiting(this.getClass().getName(), getBaseLocalName());
    }

    /**
     * $BF~NO2<N.%9%H%j!<%`$h$j%Q!<%98e!&%_%I%k%M!<%`$HBP1~$9$kL>A0$N==MWAG$r%P%M$K!"(BDescription$BMW;G$N0lIt$H$J$k%/%i%9$rF~NO$5$;$F@8@.$9$k$# 
     * @param ancestor  such as SignedProperties
     * @param val $B@8@.$9$k(BDescription$B$N(B"#$B:,F,!"=PNOCM$N$_!#(B
     * @exception XMLSecurityException 
     */
	public XMLDescription(XMLElementType ancestor, String val ) throws XMLSecurityException {
		super (ancestor, val);
		logger.exiting(this.getClass().getName() , getBaseLocalName());		
	}

    /**
	 * $B"8(BparseElement$B"@;HMQ$7$J$$!#(BHashtable$B$r;}$?$J$$$h$&$K$9$k!#(B <br>
     * Constructor is for sub classes.
     * 
	 * @see jp.co.lorlalin.xml.security.XMLElementType#XMLElementType(Element)
	 */
	public XMLDescription(Element elem) throws XMLSecurityException {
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
