/*
 * Wraps a XAdES Encoding element as a URI-valued XAdESAnyURIType. The constructors take an
 * encoding URI and create the element standalone or under a parent, or they wrap an existing
 * Element. Each constructor delegates to the superclass and logs its exit. The two overrides fix
 * the tag name and the v1.3.2 namespace.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESAnyURIType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * <p>スキーマで定義された\<Encoding\>要素に対応した拡張クラスです。
 * ハッシュテーブル、またはエンコーディングURIを指定し、生成してください。
 * 
 */
public class XMLEncoding extends XAdESAnyURIType {
    //タグ名
    public static final String tagname = "Encoding";
    //デフォルトの名前空間
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
    
    /**
     * 
     * <p>ハッシュテーブルとエンコーディングURIを指定し、
     * \<Encoding\>要素のみからなるDocument要素を新規作成します。
     * 
     * @param doc Document要素を作成するためのDocumentオブジェクト
     * @param nsTable 名前空間とプレフィックスのハッシュテーブル
     * @param anyURI エンコーディングURI
     * @throws XMLSecurityException
     */
    public XMLEncoding(Document doc, Hashtable nsTable, String anyURI) throws XMLSecurityException {
        // anyURI is forwarded unchanged. This class does not check whether it is a valid URI or
        // whether it is null.
        super(doc, nsTable, anyURI);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>エンコーディングURIを指定し、\<XadESAttribute\>要素以下に
     * このXMLEncodingインスタンスを追加します。
     * 
     * @param ancestor \<Encoding\>要素の親となるオブジェクト
     * @param anyURI エンコーディングURI
     * @throws XMLSecurityException
     */
    public XMLEncoding(XMLElementType ancestor, String anyURI) throws XMLSecurityException {
        // This is the parent-attached counterpart of the Document constructor, and it takes the
        // same URI string.
        super(ancestor, anyURI);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>既存の\<Encoding\>要素からなるElementオブジェクトから、XMLEncodingインスタンスを生成します。
     * 
     * @param elem 生成に用いるElementオブジェクト
     * @throws XMLSecurityException
     */
    public XMLEncoding(Element elem) throws XMLSecurityException {
        // Wraps an existing element, so the URI value is whatever that element already holds.
        super(elem);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>タグの名前を返します。
     * <p>派生クラスではオーバーライドしてください。
     * 
     * @return タグの名前
     */
    @Override
    public String getBaseLocalName() {
        // Returns a static constant, so the value is already correct if it is called during
        // superclass construction.
        return tagname;
    }
    
    /**
     * 
     * <p>このクラスのベースとなるクラスが従う規定を定義する文書に記された、最も標準的な名前空間を返します。
     * <p>派生クラスではオーバーライドしてください。
     * 
     * @return 標準の名前空間
     */
    @Override
    public String getBaseNamespace() {
        // This is the v1.3.2 namespace URI shared by the container classes in this package.
        return defaultNamespaceURI;
    }
}
