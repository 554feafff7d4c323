package jp.co.lorlalin.xml.security.xades.schema;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLErrorHandler;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.algorithm.TransformContainer;
import jp.co.lorlalin.xml.security.sig.exceptions.SigTransformException;
import jp.co.lorlalin.xml.security.xades.container.XMLSignedProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLUnsignedProperties;
import jp.co.lorlalin.xml.security.xades.exceptions.XAdESException;
import jp.co.lorlalin.xml.utils.xpath.XPathUtil;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <pre>
 * QualifyingPropertiesType extends XAdESElementType.
 * QualifyingPropertiesTypeは、XAdESElementTypeが継承しています。
 *
 * This complex type represents a set of signed and unsigned qualifying
 * properties
 * このComplexTypeは、{@link jp.co.lorlalin.xml.security.xades.container.XMLSignedProperties 署名プロパティ}と
 * {@link jp.co.lorlalin.xml.security.xades.container.XMLUnsignedProperties 非署名プロパティ}を提供します。
 *
 * e.g. &lt;xades:QualifyingProperties
 *          Target="#XadesSignature-42b59dc2-c201-4960-9247-e408b87cd749"&gt;
 *
 *          &lt;xades:SignedProperties&gt;&lt;/xades:SignedProperties&gt;
 *          &lt;xades:UnsignedProperties&gt;&lt;/xades:UnsignedProperties&gt;
 *
 *      &lt;/xades:QualifyingProperties&gt;
 *
 * </pre>
 */
public abstract class QualifyingPropertiesType extends XAdESElementType {

    /** SignedProperties element 署名プロパティ */
    XMLSignedProperties sp = null;

    /** UnsignedProperties element 非署名プロパティ */
    XMLUnsignedProperties up = null;

    /**
     * Constructor of QualifyingPropertiesType
     * QualifyingPropertiesType コンストラクタ
     *
     * @param doc Document
     * @param namespaces Namespace prefix table 名前空間プリフィクステーブル
     * @param uri Target attribute ターゲット属性
     *
     * @exception XMLSecurityException
     */
    public QualifyingPropertiesType(Document doc, Hashtable namespaces, String uri) throws XMLSecurityException {
        super(doc, namespaces);
        if (uri != null) {
            // set Target attribute ターゲット属性設定
            this.setTarget(uri);
        } else {
            throw new XAdESException(105, "uri cannot be null");
        }
    }
    /** Constructor */
    public QualifyingPropertiesType(XMLElementType ancestor, String uri) throws XMLSecurityException {
        super(ancestor);
        if (uri != null) {
            this.setTarget(uri);
        } else {
            throw new XAdESException(105, "uri cannot be null");
        }
    }

    /**
     * Constructor
     *
     * @param elem QualifyingProperties element to be wrapped ラップされるQualifyingPropertiesエレメント
     * 
     * @exception XMLSecurityException
     */
    public QualifyingPropertiesType(Element elem) throws XMLSecurityException {
        super(elem);

        // check child element 子要素の有無をチェック
        Element child;
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SignedProperties", 0)) != null) {
            this.sp = new XMLSignedProperties(child);
        }
        if ((child = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "UnsignedProperties", 0)) != null) {
            this.up = new XMLUnsignedProperties(child);
        }
    }

    /**
     * This sets SignedProperties element ({@link jp.co.lorlalin.xml.security.xades.container.XMLSignedProperties 署名プロパティ})
     * 
     * @param sp SignedProperties element SignedPropertiesエレメント
     *
     * @exception XMLSecurityException
     */
    public void setSignedProperties(XMLSignedProperties sp) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setSignedProperties", new Object[] { sp });

        // where SignedProperties element inserted SignedPropertiesエレメントが挿入される位置
        Node index = null;
        if ((index = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "SignedProperties", 0)) == null) {
            for (index = element.getFirstChild(); index != null; index = index.getNextSibling()) {
                if (index.getNodeType() == Node.ELEMENT_NODE) {
                    String ns = index.getNamespaceURI();
                    String name = index.getLocalName();
                    if (!super.isChild(ns, name))
                        break;
                }
            }
            if (index != null) {
                element.insertBefore(sp.getElement(), index);
            } else {
                element.appendChild(sp.getElement());
            }
            this.sp = sp;
        } else {
            index.getParentNode().replaceChild(sp.getElement(), index);
            this.sp = sp;
        }

        logger.exiting(getClass().getName(), "setSignedProperties");
    }

    /**
     * This gets SignedProperties element ({@link jp.co.lorlalin.xml.security.xades.container.XMLSignedProperties 署名プロパティ})
     * 
     * @return SignedProperties element SignedPropertiesエレメント
     *
     * @exception XMLSecurityException
     *
     */
    public XMLSignedProperties getSignedProperties() throws XMLSecurityException {
        XMLSignedProperties retval = this.sp;

        logger.exiting(getClass().getName(), "getSignedProperties", retval);
        return retval;
    }

    /**
     * This removes SignedProperties element ({@link jp.co.lorlalin.xml.security.xades.container.XMLSignedProperties 署名プロパティ})
     * 
     * @param sp SignedProperties element SignedPropertiesエレメント
     *
     * @exception XMLSecurityException
     */
    public XMLSignedProperties removeSignedProperties(XMLSignedProperties sp) throws XMLSecurityException {
        logger.entering(getClass().getName(), "removeSignedProperties", new Object[] { sp });
        if (sp != null) {
            try {
                this.sp = null;
                this.element.removeChild(sp.getElement());
            } catch (DOMException e) {
                throw new XAdESException(200, "target node cannot be founded");
            }
            logger.exiting(getClass().getName(), "removeSignedProperties", sp);
            return sp;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }

    /**
     * This sets UnsignedProperties element ({@link jp.co.lorlalin.xml.security.xades.container.XMLUnsignedProperties 非署名プロパティ})
     * 
     * @param up UnsignedProperties element UnsignedPropertiesエレメント
     *
     * @exception XMLSecurityException
     */
    public void setUnsignedProperties(XMLUnsignedProperties up) throws XMLSecurityException {
        logger.entering(getClass().getName(), "setUnsignedProperties", new Object[] { up });

        if (up != null) {
            // where UnsignedProperties element inserted UnsignedPropertiesエレメントが挿入される位置
            Node index = null;
            if ((index = getDirectChildElement("http://uri.etsi.org/01903/v1.3.2#", "UnsignedProperties", 0)) == null) {
                for (index = element.getFirstChild(); index != null; index = index.getNextSibling()) {
                    if (index.getNodeType() == Node.ELEMENT_NODE) {
                        String ns = index.getNamespaceURI();
                        String name = index.getLocalName();
                        if (!super.isChild(ns, name)) {
                            if (!ns.equals("http://uri.etsi.org/01903/v1.3.2#") || !name.equals("SignedProperties"))
                                break;
                        }
                    }
                }
                if (index != null) {
                    element.insertBefore(up.getElement(), index);
                } else {
                    element.appendChild(up.getElement());
                }
                this.up = up;
            } else {
                index.getParentNode().replaceChild(up.getElement(), index);
                this.up = up;
            }

            logger.exiting(getClass().getName(), "setUnsignedProperties");

        } else {
            throw new XAdESException(200, "element cannot be null");
        }
    }

    /**
     * This gets UnsignedProperties element ({@link jp.co.lorlalin.xml.security.xades.container.XMLUnsignedProperties 非署名プロパティ})
     * 
     * @return UnsignedProperties element UnsignedPropertiesエレメント
     *
     * @exception XMLSecurityException
     */
    public XMLUnsignedProperties getUnsignedProperties() throws XMLSecurityException {
        XMLUnsignedProperties retval = this.up;

        logger.exiting(getClass().getName(), "getUnsignedProperties", retval);
        return retval;
    }

    /**
     * This removes UnsignedProperties element ({@link jp.co.lorlalin.xml.security.xades.container.XMLUnsignedProperties 非署名プロパティ})
     * 
     * @param up UnsignedProperties element UnsignedPropertiesエレメント
     *
     * @exception XMLSecurityException
     */
    public XMLUnsignedProperties removeUnsignedProperties(XMLUnsignedProperties up) throws XMLSecurityException {

        logger.entering(getClass().getName(), "removeUnsignedProperties", new Object[] { up });
        if (up != null) {
            try {
                this.up = null;
                this.element.removeChild(up.getElement());
            } catch (DOMException e) {
                throw new XAdESException(200, "target node cannot be founded");
            }
            logger.exiting(getClass().getName(), "removeUnsignedProperties", up);
            return up;
        } else {
            throw new XAdESException(200, "target node cannot be null");
        }
    }

    /** This sets Target (starting of "#")
     * Targetを設定します（「#」で始まります）
     * 
     * @param uri URI
     */
    public void setTarget(String uri) {
        if (uri != null) {
            element.setAttributeNS(null, "Target", uri);
        }
    }

    /** This gets Target (starting  of "#") 
     * Targetを取得します（「#」で始まります）
     * 
     * @return Target (URI)
     */
    public String getTarget() {
        return element.getAttributeNS(null, "Target");
    }

    /**
     * Resolve URI and return content whose URI indicates.
     * URIを解決し、URIが示しているコンテンツを返します。
     *
     * @param baseURL base URL ベースURL
     * @return resolved content 解決されたコンテンツ
     *
     * @exception SigTransformException
     * @exception MalformedURLException
     * @exception ParserConfigurationException
     * @exception SAXException
     * @exception IOException
     */
    public TransformContainer resolveTarget(URL baseURL) throws SigTransformException, MalformedURLException, ParserConfigurationException, SAXException, IOException {

        logger.entering(getClass().getName(), "resolveTarget", new Object[] { baseURL });

        TransformContainer to = null;

        if (baseURL != null) {

            String uri = getTarget();

            if (uri.equals("")) {
                // 同一文書内（空文字）の場合: Whole document as input コメントは含みません
                logger.finer("root element(same document)");

                // Get whole document ドキュメント全体を取得
                Node node = element.getOwnerDocument();
                if (node == null) {
                    throw new SigTransformException(100, "Invalid Reference URI(\"\")");
                }
                to = new TransformContainer(node);
                to.setIncludeComments(false);

            } else if (uri.startsWith("#")) {
                // 同一文書内（ElementName形式）の場合: ID Resolution ID解決
                String voidstr = uri.substring(1);
                if (isXPointerRoot(voidstr)) {
                    // xpointerの場合（xpointer(/)) トップエレメント全体
                    logger.finer("xpointer(/)");

                    // Get whole document ドキュメント全体を取得
                    Node node = element.getOwnerDocument();
                    to = new TransformContainer(node);

                } else if (isXPointerId(voidstr)) {

                    // xpointerの場合（xpointer(id('openPneumatic'))) ID単位
                    logger.finer(new StringBuilder("xpointer(chapter1):").append(voidstr).toString());

                    // IDを取得
                    String id = getXPointerId(voidstr);

                    // Get its element which id属性を取得
                    Node node = getElementById(doc, id);
                    if (node == null) {
                        throw new SigTransformException(100,
                                new StringBuilder("Invalid Reference URI(").append(uri).append(")").toString());
                    }
                    to = new TransformContainer(node);

                } else if (isXPointerFunc(voidstr)) {

                    // xpointerの場合（xpointer(xpath)) XPath対応
                    logger.finer(new StringBuilder("xpointer(xpath):").append(voidstr).toString());
                    String xpath = getXPointerFunc(voidstr);

                    try {
                        // get node set XPathにより指定されたノードセットを取得
                        Set ns = new HashSet();
                        NodeList nl = (NodeList) XPathUtil.executeXPathExpression(element, xpath);
                        for (int i = 0; i < nl.getLength(); i++) {
                            Node node = nl.item(i);
                            ns.add(node);
                        }
                        to = new TransformContainer(ns);

                    } catch (XPathExpressionException e) {
                        throw new SigTransformException(100, e.getMessage());
                    }

                } else {

                    // ID単位 xpointerじゃない場合
                    logger.finer(new StringBuilder("ID指定:").append(voidstr).toString());

                    // Get its element which id属性を取得
                    Node node = getElementById(doc, voidstr);
                    if (node == null) {
                        throw new SigTransformException(100,
                                new StringBuilder("Invalid Reference URI(").append(uri).append(")").toString());
                    }
                    to = new TransformContainer(node);
                    to.setIncludeComments(false);

                }
            } else {
                // 外部ドキュメント参照 External document

                // adjust URI
                if (!(uri.startsWith("http:") || uri.startsWith("ftp:") || uri.startsWith("file:"))) {
                    // must be file name
                    if (uri.indexOf(':') != -1) {
                        uri = new StringBuilder("file:///").append(uri).toString();
                    } else {
                        uri = new StringBuilder("file:").append(uri).toString();
                    }
                }

                uri = (new URL(baseURL, uri)).toString();

                // 外部ドキュメント全体の参照(Reference without sharp)
                if (uri.indexOf('#') <= -1) {

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[64 * 1024];
                    URL link = new URL(uri);
                    InputStream in = link.openStream();
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        baos.write(buf, 0, len);
                    }
                    in.close();
                    // ロケーションを全体の場合も設定。
                    to = new TransformContainer(baos.toByteArray(), baseURL);

                } else {
                    // 外部ドキュメントのある部分以下の参照(Reference Contains URI's sharp)

                    // uri = base URI + document part only
                    String baseuri = uri.substring(0, uri.indexOf('#'));

                    // uri = sharp part's uri only
                    uri = uri.substring(uri.indexOf('#') + 1);

                    // make document builder ドキュメントを作成
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    dbf.setNamespaceAware(true);
                    dbf.setValidating(true);
                    try {
                        dbf.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
                    } catch (IllegalArgumentException e) {
                        // attribute not supported by the parser
                    }
                    try {
                        // external entities are not resolved
                        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException e) {
                        // feature not supported by the parser
                    }
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    db.setErrorHandler(new XMLErrorHandler());

                    // parse ドキュメントの解析
                    Document doc = db.parse(baseuri);

                    if (isXPointerRoot(uri)) {
                        // xpointerの場合（xpointer(/)) トップエレメント全体
                        to = new TransformContainer(doc);

                    } else if (isXPointerId(uri)) {
                        // ID単位の参照
                        String id = getXPointerId(uri);
                        Node node = getElementById(doc, id);
                        to = new TransformContainer(node);

                    } else {
                        // id属性で参照か？
                        Node node = getElementById(doc, uri);
                        if (node == null) {
                            throw new SigTransformException(100, "can't get target data");
                        }
                        to = new TransformContainer(node);
                        to.setIncludeComments(false);
                    }
                }
            }

        } else {
            throw new SigTransformException(201, "BaseURL cannot be null");
        }

        return to;
    }

    /**
     * Check if it is root of XPointer uri XPointer URIのルートソースかテストします。
     *
     * @param uri uri to be checked 検査するURI
     *
     * @return test result テスト結果
     */
    private boolean isXPointerRoot(String uri) {
        return uri.equals("xpointer(/)");
    }

    /**
     * Check id notation ID表記かテストします。
     *
     * @param uri uri to be checked 検査するURI
     *
     * @return test result テスト結果
     */
    private boolean isXPointerId(String uri) {
        boolean retval = false;

        // parse xpointer expression xpointer式を解析
        if (uri.startsWith("xpointer(id('") && uri.endsWith("'))")) {
            String uid = getXPointerId(uri);
            if (uid.length() > 0) {
                retval = true;
            }
        }

        return retval;
    }

    /**
     * Get id which is used by xpointer expression
     * xpointer式で使用されるidを取得します。
     *
     * @param uri uri which contains Id expression Id式を含むURI
     *
     * @return uri id such as abc その部分のidを返します。 abcなど。
     */
    private String getXPointerId(String uri) {
        String id = uri.substring("xpointer(id('".length(), uri.length() - "'))".length());
        logger.exiting(getClass().getName(), "getXPointerId", id);
        return id;
    }

    /**
     * Check if it is function notation or not ファンクション表記かテストします。
     *
     * @param uri uri to be checked 検査するURI
     * @return test result テスト結果
     */
    private boolean isXPointerFunc(String uri) {
        boolean retval = false;

        // parse xpointer expression xpointer式を解析
        if (uri.startsWith("xpointer(") && uri.endsWith(")")) {
            String xpath = getXPointerFunc(uri);
            if (xpath.length() > 0) {
                retval = true;
            }
        }

        return retval;
    }

    /**
     * Get xpointer expression xpointer式を取得します。
     *
     * @param uri uri which contains xpointer expression xpointer式を含むURI
     *
     * @return uri xpath expression その部分のxpath式を返します。
     */
    private String getXPointerFunc(String uri) {
        String expr = uri.substring("xpointer(".length(), uri.length() - ")".length());
        logger.exiting(getClass().getName(), "getXPointerFunc", expr);
        return expr;
    }

}
