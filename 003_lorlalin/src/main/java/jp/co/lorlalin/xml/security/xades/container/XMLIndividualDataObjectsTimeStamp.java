/*
 * Wraps a XAdES IndividualDataObjectsTimeStamp element on top of XAdESTimeStampType. The
 * constructors take an array of XMLEncapsulatedTimeStamp objects and create the element
 * standalone, in a Document with a namespace table, or under a parent. A third constructor wraps
 * an existing Element, and every constructor logs its exit after the superclass returns. The
 * overrides fix the tag name and the v1.3.2 namespace. These two values are all that distinguish
 * this class from other classes built on XAdESTimeStampType.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.auxiliary.XMLEncapsulatedTimeStamp;
import jp.co.lorlalin.xml.security.xades.schema.XAdESTimeStampType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * <p>スキーマで定義された\<IndividualDataObjectsTimeStamp\>要素に対応した拡張クラスです。
 * ハッシュテーブルとXMLEncapsulatedTimeStampの配列を指定し、生成してください。
 * 
 */
public class XMLIndividualDataObjectsTimeStamp extends XAdESTimeStampType {
    //タグ名
    public static final String tagname = "IndividualDataObjectsTimeStamp";
    //デフォルトの名前空間
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
    
    /**
     * 
     * <p>ハッシュテーブルとXMLEncapsulatedTimeStampの配列を指定し、
     * \<IndividualDataObjectsTimeStamp\>要素のみからなるDocument要素を新規作成します。
     * 
     * @param doc Document要素を作成するためのDocumentオブジェクト
     * @param nsTable 名前空間とプレフィックスのハッシュテーブル
     * @param encapTimeStamps XMLEncapsulatedTimeStampの配列
     * @throws XMLSecurityException
     */
    public XMLIndividualDataObjectsTimeStamp(Document doc, Hashtable nsTable, XMLEncapsulatedTimeStamp[] encapTimeStamps) throws XMLSecurityException {
        // The array is handed to the superclass as is, with no copy, no null check and no check
        // for empty input in this class.
        super(doc, nsTable, encapTimeStamps);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>XMLEncapsulatedTimeStampの配列を指定し、\<XadESAttribute\>要素以下に
     * このXMLIndividualDataObjectsTimeStampインスタンスを追加します。
     * 
     * @param ancestor \<IndividualDataObjectsTimeStamp\>要素の親となるオブジェクト
     * @param encapTimeStamps XMLEncapsulatedTimeStampの配列
     * @throws XMLSecurityException
     */
    public XMLIndividualDataObjectsTimeStamp(XMLElementType ancestor, XMLEncapsulatedTimeStamp[] encapTimeStamps) throws XMLSecurityException {
        // This is the parent-attached counterpart of the Document constructor, and it passes the
        // same time-stamp array.
        super(ancestor, encapTimeStamps);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>既存の\<IndividualDataObjectsTimeStamp\>要素からなるElementオブジェクトから、
     * XMLIndividualDataObjectsTimeStampインスタンスを生成します。
     * 
     * @param elem 生成に用いるElementオブジェクト
     * @throws XMLSecurityException
     */
    public XMLIndividualDataObjectsTimeStamp(Element elem) throws XMLSecurityException {
        // Wraps an existing element, so the time stamps are whatever that element already holds
        // rather than a supplied array.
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
        // Returns a compile-time constant, so the value is already correct if it is called while
        // the superclass constructor is running.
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
        // This is the v1.3.2 namespace URI shared by every XAdES container class shown in this
        // package.
        return defaultNamespaceURI;
    }
}
