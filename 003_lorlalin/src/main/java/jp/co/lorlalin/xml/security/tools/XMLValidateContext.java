package jp.co.lorlalin.xml.security.tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.lorlalin.xml.security.XMLErrorHandler;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XML$B%I%-%e%a%s%H$K4X$9$k$5$^$6$^$J%Q%i%a!<%?$r%+%W%;%kJ8$7$?$b$N!#(B<br>
 * $B$3$N%/%i%9$O%D!<%k$J$I$N@8@.$N:]$N%Q%i%a!<%?$G;H$o$l$k!#(B
 */
public class XMLValidateContext {
    /**
     * XML$B%I%-%e%a%s%H(B
     */
    private Document doc = null;

    /**
     * Document$B$r@_Dj$9$k!#(B
     * 
     * @param doc XML$B%I%-%e%a%s%H(B
     * @exception IllegalArgumentException $B%Q%i%a!<%?$K(Bnull$B$,;XDj$5$l$?!#(B
     */
    public XMLValidateContext(Document doc) throws IllegalArgumentException {
        if (doc != null) {
            this.doc = doc;
        } else {
            throw new IllegalArgumentException("null parameter");
        }
    }

    /**
     * XML$B%U%!%$%k$N%Q%9(B($B!V(B/$B!W$G6h;z$i$l$?(BURI)$B$H!"2r@O$K;H$o$l$k%W%m%Q%F%#$r;XDj$7!"(BInputStream$B$NFbMF$r2r@O!&(B<br>
     * DTD$B%P%j%G!<%7%g%s$r9T$&$H$H$b$K!"(BDTD$B$H$N@09g@-$K$D$$$FJ,N`$,5/$-$?>l9g$O%P%j%G!<%7%g%sBP>]$H$J$k(B<br>
     * XMLFile$B$N$OA0<T5Z$S8eH>$NFbMF$,%;%C%H$5$l$k(B<br>
     * 
     * @param uri XML$B%U%!%$%k$N%Q%91;$^$?$O(BURI(XMLInputStream.getXMLFilePath()$B$N:]$N%Q%9)(B)
     * @throws FileNotFoundException $B%U%!%$%k$,8+$D$+$i$J$+$C$?!#(B
     * @throws SAXException SAX$B%(%i!<(B
     * @throws IOException $BF~=PNO4X78$NNc30!#(B
     * @throws ParserConfigurationException $B%Q!<%5$N9=@.$K%(%i!<$,5/$-$?!#(B($BDL>o5/$-$J$$(B)
     * @throws IllegalArgumentException $B%Q%i%a!<%?$K(Bnull$B$,;XDj$5$l$?!#(B
     */
    public XMLValidateContext(String uri) throws SAXException, IOException, ParserConfigurationException,
            IllegalArgumentException {
        if (uri != null) {
        	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setValidating(true);
			// Features
			try {
				dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
			} catch (IllegalArgumentException e) {
				// attribute not supported by this parser
			}
			// do not resolve external general entities
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new XMLErrorHandler());
			doc = db.parse(uri);
        } else {
            throw new IllegalArgumentException("null parameter");
        }
    }

    /**
     * $BF~NO%9%H%j!<%`$HF~NO%Q%9$r;XDj$7!"2r@O$G$-$k$+!)<hF@%9%H%j!<%`$N%Q%9$H(BuseDomDocument<br>
     * $B2r@O$G$-$k$+4IM}$9$k$?$a$N#2$D$NB0@-CM$,J#9g$5$l$k!#(BsetContentflag$B$r5}$7!&(B<br>
     * DTD$B%P%j%G!<%7%g%s$r9T$&$H$H$b$K!"(BDTD$B$H$N@09g@-$K$D$$$FJ,N`$,5/$-$?>l9g$O%P%j%G!<%7%g%sBP>]$H$J$k(B<br>
     * XMLFile$B$N$OA0<T5Z$S8eH>$NFbMF$,%;%C%H$5$l$k(B<br>
     * 
     * @param inURL $BF~NO%9%H%j!<%`$+$iM?$($i$l$k(BURL
     * @param is $B2r@O$9$k(BXML$B%9%H%j!<%`(B
     * @throws FileNotFoundException $B%U%!%$%k$,8+$D$+$i$J$+$C$?!#(B
     * @throws SAXException SAX$B%(%i!<(B
     * @throws IOException $BF~=PNO4X78$NNc30!#(B
     * @throws ParserConfigurationException $B%Q!<%5$N9=@.$K%(%i!<$,5/$-$?!#(B($BDL>o5/$-$J$$(B)
     * @throws IllegalArgumentException $B%Q%i%a!<%?$K(Bnull$B$,;XDj$5$l$?!#(B
     */
    public XMLValidateContext(InputStream is, URL inURL) throws SAXException, IOException, ParserConfigurationException,
            IllegalArgumentException {
        if (is != null && inURL != null) {
		
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setValidating(true);
			// Features
			try {
				dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
			} catch (IllegalArgumentException e) {
				// attribute not supported by this parser
			}
			// do not resolve external general entities
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new XMLErrorHandler());
			doc = db.parse(is, URLTransformer.URLTransform(inURL.getPath()));
        } else {
            throw new IllegalArgumentException("null parameter");
        }
    }

    /**
     * Schema$BIU$-$N(BXML$BJ8=q$r(BDom$B:n$k;~$<Dj!&(B
     * @param is $BF~NO%9%H%j!<%`(B
     * @throws SAXException $BE83+;~%(%i!<(B
     * @throws IOException $BF~=PNO%(%i!<(B
     * @throws ParserConfigurationException $B@_Dj%(%i!<(B
     * @throws IllegalArgumentException $BF~NO0x?t%(%i!<(B
     */
    public XMLValidateContext(InputStream is) throws SAXException, IOException, ParserConfigurationException,
    IllegalArgumentException {
    	if (is != null) {
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setValidating(true);
			// Features
			try {
				dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
			} catch (IllegalArgumentException e) {
				// attribute not supported by this parser
			}
			// do not resolve external general entities
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new XMLErrorHandler());
			doc = db.parse(is);
		} else {
			throw new IllegalArgumentException("null parameter");
		}
    }

    /**
     * XML$B%I%-%e%a%s%H$r(B":8:getDocument$B"(@19@9"9(B$@>=F@$9$k!#(B
     * 
     * @return XML$B%I%-%e%a%s%H(B
     */
    protected Document getDocument() {
        return doc;
    }
}
