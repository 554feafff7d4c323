/*
 * Wraps a XAdES CountryName element as a string-valued XAdESStringType. The string comes either
 * from a new element, created standalone or under a parent, or from an existing Element. The
 * constructors only delegate and log their exit. The two overrides fix the tag name and the v1.3.2
 * namespace, which is the only difference from other string elements such as ExplicitText.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.XAdESStringType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * <p>スキーマで定義された\<CountryName\>要素に対応した拡張クラスです。
 * ハッシュテーブル、または国コードの文字列を指定し、生成してください。
 * 
 */
public class XMLCountryName extends XAdESStringType {
    //タグ名
    public static final String tagname = "CountryName";
    //デフォルトの名前空間
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
    
    /**
     * 
     * <p>ハッシュテーブルと国コードの文字列を指定し、
     * \<CountryName\>要素のみからなるDocument要素を新規作成します。
     * 
     * @param doc Document要素を作成するためのDocumentオブジェクト
     * @param nsTable 名前空間とプレフィックスのハッシュテーブル
     * @param countryName 国コードの文字列
     * @throws XMLSecurityException
     */
    public XMLCountryName(Document doc, Hashtable nsTable, String countryName) throws XMLSecurityException {
        // countryName is passed through unchanged. This class checks neither its format nor its
        // length, nor whether it is null.
        super(doc, nsTable, countryName);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>国コードの文字列を指定し、\<XadESAttribute\>要素以下に
     * このXMLCountryNameインスタンスを追加します。
     * 
     * @param ancestor \<CountryName\>要素の親となるオブジェクト
     * @param countryName 国コードの文字列
     * @throws XMLSecurityException
     */
    public XMLCountryName(XMLElementType ancestor, String countryName) throws XMLSecurityException {
        // This is the parent-attached form of the Document constructor, and it passes the same
        // country string through.
        super(ancestor, countryName);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>既存の\<CountryName\>要素からなるElementオブジェクトから、XMLCountryNameインスタンスを生成します。
     * 
     * @param elem 生成に用いるElementオブジェクト
     * @throws XMLSecurityException
     */
    public XMLCountryName(Element elem) throws XMLSecurityException {
        // Wraps an existing element. The country code is whatever text that element already holds,
        // because no string is supplied here.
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
        // This is the only point where this class differs in tag from XMLExplicitText, which
        // shares the same XAdESStringType base.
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
        // This namespace is paired with the tag name to identify the element.
        return defaultNamespaceURI;
    }
}
