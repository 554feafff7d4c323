/*
 * Wraps a XAdES CommitmentTypeQualifiers element on top of CommitmentTypeQualifiersListType. An
 * instance can be built in three ways: as a new standalone element from a Document and a
 * namespace-to-prefix table, as a child of an existing XMLElementType, or around an Element
 * already in a DOM tree. Each constructor passes its arguments unchanged to the superclass and
 * then logs its exit. The two overrides supply this element's tag and namespace to the base type.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.CommitmentTypeQualifiersListType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * <p>スキーマで定義された\<CommitmentTypeQualifiers\>要素に対応した拡張クラスです。
 * ハッシュテーブルを指定し、本クラスを継承したすべてのクラスのインスタンスを作成してください。
 * 
 */
public class XMLCommitmentTypeQualifiers extends CommitmentTypeQualifiersListType {
    //タグ名
    public static final String tagname = "CommitmentTypeQualifiers";
    //デフォルトの名前空間
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
    
    /**
     * 
     * <p>ハッシュテーブルを指定し、\<CommitmentTypeQualifiers\>要素のみからなるDocument要素を新規作成します。
     * 
     * @param doc Document要素を作成するためのDocumentオブジェクト
     * @param nsTable 名前空間とプレフィックスのハッシュテーブル
     * @throws XMLSecurityException
     */
    public XMLCommitmentTypeQualifiers(Document doc, Hashtable nsTable) throws XMLSecurityException {
        super(doc, nsTable);
        // The exit is logged under getClass().getName(), so a subclass instance is logged under
        // the subclass's name. If super throws, this line is never reached.
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>\<XadESAttribute\>要素以下にXMLCommitmentTypeQualifiersインスタンスを追加します。
     * 
     * @param ancestor 親要素となるオブジェクト
     * @throws XMLSecurityException
     */
    public XMLCommitmentTypeQualifiers(XMLElementType ancestor) throws XMLSecurityException {
        super(ancestor);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>既存の\<CommitmentTypeQualifiers\>要素からなるElementオブジェクトから、
     * XMLCommitmentTypeQualifiersインスタンスを生成します。
     * 
     * @param elem 生成に用いるElementオブジェクト
     * @throws XMLSecurityException
     */
    public XMLCommitmentTypeQualifiers(Element elem) throws XMLSecurityException {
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
        // This returns a compile-time constant rather than an instance field, so the value is
        // already correct if it is called while the superclass constructor is still running.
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
