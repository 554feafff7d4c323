/*
 * Wraps a XAdES EncapsulatedOCSPValue element on top of EncapsulatedPKIDataType. Unlike the CRL
 * and certificate counterparts, it accepts an OCSP response that is already a byte array. It
 * therefore does no encoding of its own and declares no encoding exceptions. The constructors
 * create the element standalone or under a parent, or wrap an existing Element, and then log their
 * exit.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.EncapsulatedPKIDataType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * <p>スキーマで定義された\<EncapsulatedOCSPValue\>要素に対応した拡張クラスです。
 * ハッシュテーブルもしくはOCSPレスポンスを指定し、生成してください。
 * 
 */
public class XMLEncapsulatedOCSPValue extends EncapsulatedPKIDataType {
    //タグ名
    public static final String tagname = "EncapsulatedOCSPValue";
    //デフォルトの名前空間
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
    
    /**
     * 
     * <p>ハッシュテーブルとOCSPレスポンスを指定し、\<EncapsulatedOCSPValue\>要素のみからなるDocument要素を新規作成します。
     * 
     * @param doc Document要素を作成するためのDocumentオブジェクト
     * @param nsTable 名前空間とプレフィックスのハッシュテーブル
     * @param ocsp OCSPレスポンス
     * @throws XMLSecurityException
     */
    public XMLEncapsulatedOCSPValue(Document doc, Hashtable nsTable, byte[] ocsp) throws XMLSecurityException {
        // The bytes go to the superclass exactly as given. This class neither parses them, nor
        // checks them as an OCSP response, nor checks them for null.
        super(doc, nsTable, ocsp);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>OCSPレスポンスを指定し、\<XadESAttribute\>要素以下に
     * このXMLEncapsulatedOCSPValueインスタンスを追加します。
     * 
     * @param ancestor \<EncapsulatedOCSPValue\>要素の親となるオブジェクト
     * @param ocsp OCSPレスポンス
     * @throws XMLSecurityException
     */
    public XMLEncapsulatedOCSPValue(XMLElementType ancestor, byte[] ocsp) throws XMLSecurityException {
        // This is the parent-attached form of the Document constructor, and it passes the same raw
        // response bytes.
        super(ancestor, ocsp);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>既存の\<EncapsulatedOCSPValue\>要素からなるElementオブジェクトから、XMLEncapsulatedOCSPValueインスタンスを生成します。
     * 
     * @param elem 生成に用いるElementオブジェクト
     * @throws XMLSecurityException
     */
    public XMLEncapsulatedOCSPValue(Element elem) throws XMLSecurityException {
        // Wraps an existing element. The response bytes are whatever that element already holds.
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
        // This is the same v1.3.2 namespace URI used by the other EncapsulatedPKIDataType wrappers
        // here.
        return defaultNamespaceURI;
    }
}
