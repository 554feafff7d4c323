/*
 * Wraps a XAdES DataObjectFormat element on top of DataObjectFormatType. The constructors take a
 * reference URI string that names the object being described. They create the element standalone
 * in a Document with a namespace table, or under a parent, or they wrap an existing Element. Each
 * constructor hands its arguments straight to the superclass and then logs its exit.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.DataObjectFormatType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * <p>スキーマで定義された\<DataObjectFormat\>要素に対応した拡張クラスです。
 * ハッシュテーブルと、参照先URIを指定し、生成してください。
 * 
 */
public class XMLDataObjectFormat extends DataObjectFormatType {
    //タグ名
    public static final String tagname = "DataObjectFormat";
    //デフォルトの名前空間
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
    
    /**
     * 
     * <p>ハッシュテーブルと参照先URIを指定し、
     * \<DataObjectFormat\>要素のみからなるDocument要素を新規作成します。
     * 
     * @param doc Document要素を作成するためのDocumentオブジェクト
     * @param nsTable 名前空間とプレフィックスのハッシュテーブル
     * @param objReference 参照先URI
     * @throws XMLSecurityException
     */
    public XMLDataObjectFormat(Document doc, Hashtable nsTable, String objReference) throws XMLSecurityException {
        // objReference is forwarded without any check for syntax or null.
        super(doc, nsTable, objReference);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>参照先URIを指定し、\<XadESAttribute\>要素以下に
     * このXMLDataObjectFormatインスタンスを追加します。
     * 
     * @param ancestor \<DataObjectFormat\>要素の親となるオブジェクト
     * @param objReference 参照先URI
     * @throws XMLSecurityException
     */
    public XMLDataObjectFormat(XMLElementType ancestor, String objReference) throws XMLSecurityException {
        // This is the parent-attached counterpart of the Document constructor, and it takes the
        // same reference string.
        super(ancestor, objReference);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>既存の\<DataObjectFormat\>要素からなるElementオブジェクトから、
     * XMLDataObjectFormatインスタンスを生成します。
     * 
     * @param elem 生成に用いるElementオブジェクト
     * @throws XMLSecurityException
     */
    public XMLDataObjectFormat(Element elem) throws XMLSecurityException {
        // Wraps an existing element, so no reference URI is supplied by the caller here.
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
        // Returns a static constant, so the value is valid even when it is read before this
        // class's instance state exists.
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
        // This is the v1.3.2 namespace URI shared by the XAdES container classes in this package.
        return defaultNamespaceURI;
    }
}
