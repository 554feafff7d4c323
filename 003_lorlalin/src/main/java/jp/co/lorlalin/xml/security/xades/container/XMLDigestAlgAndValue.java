package jp.co.lorlalin.xml.security.xades.container;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.sig.XMLDigestMethod;
import jp.co.lorlalin.xml.security.sig.XMLDigestValue;
import jp.co.lorlalin.xml.security.xades.schema.DigestAlgAndValueType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * <p>スキーマで定義された\<DigestAlgAndValue\>要素に対応した拡張クラスです。
 * ハッシュテーブル、およびXMLDigestMethodインスタンスとXMLDigestValueインスタンス、
 * もしくはダイジェストメソッドURIと入力データを指定し、生成してください。
 * 
 */
public class XMLDigestAlgAndValue extends DigestAlgAndValueType {
    //タグ名
    public static final String tagname = "DigestAlgAndValue";
    //デフォルトの名前空間
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
    
    /**
     * 
     * <p>ハッシュテーブルと、XMLDigestMethodインスタンスとXMLDigestValueインスタンスを指定し、\<DigestAlgAndValue\>要素のみからなるDocument要素を新規作成します。
     * 
     * @param doc Document要素を作成するためのDocumentオブジェクト
     * @param nsTable 名前空間とプレフィックスのハッシュテーブル
     * @param dm XMLDigestMethodインスタンス
     * @param dv XMLDigestValueインスタンス
     * @throws XMLSecurityException
     */
    public XMLDigestAlgAndValue(Document doc, Hashtable nsTable, XMLDigestMethod dm, XMLDigestValue dv) throws XMLSecurityException {
        super(doc, nsTable, dm, dv);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>ハッシュテーブルと、ダイジェストメソッドURI、入力データを指定し、\<DigestAlgAndValue\>要素のみからなるDocument要素を新規作成します。
     * 
     * @param doc Document要素を作成するためのDocumentオブジェクト
     * @param nsTable 名前空間とプレフィックスのハッシュテーブル
     * @param digestURI ダイジェストメソッドのURI
     * @param input 入力データ
     * @throws XMLSecurityException
     * @throws NoSuchProviderException 
     * @throws NoSuchAlgorithmException 
     */
    public XMLDigestAlgAndValue(Document doc, Hashtable nsTable, String digestURI, byte[] input) throws XMLSecurityException, NoSuchAlgorithmException, NoSuchProviderException {
        super(doc, nsTable, digestURI, input);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>XMLDigestMethodインスタンスとXMLDigestValueインスタンスを指定し、\<XadESAttribute\>要素以下に
     * このXMLDigestAlgAndValueインスタンスを追加します。
     * 
     * @param ancestor \<DigestAlgAndValue\>要素の親となるオブジェクト
     * @param dm XMLDigestMethodインスタンス
     * @param dv XMLDigestValueインスタンス
     * @throws XMLSecurityException
     */
    public XMLDigestAlgAndValue(XMLElementType ancestor, XMLDigestMethod dm, XMLDigestValue dv) throws XMLSecurityException {
        super(ancestor, dm, dv);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>ダイジェストメソッドURIと入力データを指定し、\<XadESAttribute\>要素以下にこのXMLDigestAlgAndValueインスタンスを追加します。
     * 
     * @param ancestor \<DigestAlgAndValue\>要素の親となるオブジェクト
     * @param digestURI ダイジェストメソッドのURI
     * @param input 入力データ
     * @throws XMLSecurityException
     * @throws NoSuchProviderException 
     * @throws NoSuchAlgorithmException 
     */
    public XMLDigestAlgAndValue(XMLElementType ancestor, String digestURI, byte[] input) throws XMLSecurityException, NoSuchAlgorithmException, NoSuchProviderException {
        super(ancestor, digestURI, input);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>既存の\<DigestAlgAndValue\>要素からなるElementオブジェクトから、XMLDigestAlgAndValueインスタンスを生成します。
     * 
     * @param elem 生成に用いるElementオブジェクト
     * @throws XMLSecurityException
     */
    public XMLDigestAlgAndValue(Element elem) throws XMLSecurityException {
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
        return defaultNamespaceURI;
    }
}
