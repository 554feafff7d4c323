/*
 * Wraps a XAdES CompleteRevocationRefs element on top of CompleteRevocationRefsType. There are
 * five constructors. Two create the element without any CRLs: one standalone in a Document with a
 * namespace table, one under a parent. Two take a CRL array, again either standalone or under a
 * parent. The fifth wraps an existing Element. Every constructor delegates straight to the
 * superclass and then logs its exit. Only the CRL-array constructors declare CRLException,
 * NoSuchAlgorithmException and NoSuchProviderException, so only their callers have to handle
 * those.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.CompleteRevocationRefsType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * <p>スキーマで定義された\<CompleteRevocationRefs\>要素に対応した拡張クラスです。
 * ハッシュテーブル、あるいはCRL配列を指定し、生成してください。
 * 
 */
public class XMLCompleteRevocationRefs extends CompleteRevocationRefsType {
    //タグ名
    public static final String tagname = "CompleteRevocationRefs";
    //デフォルトの名前空間
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
    
    /**
     * 
     * <p>ハッシュテーブルを指定し、\<CompleteRevocationRefs\>要素のみからなるDocument要素を新規作成します。
     * 
     * @param doc Document要素を作成するためのDocumentオブジェクト
     * @param nsTable 名前空間とプレフィックスのハッシュテーブル
     * @throws XMLSecurityException
     */
    public XMLCompleteRevocationRefs(Document doc, Hashtable nsTable) throws XMLSecurityException {
        // Creates the element with no revocation references at all. No CRL data passes through
        // this path.
        super(doc, nsTable);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>ハッシュテーブルと、ベースとなるCRL配列を指定し、\<CompleteRevocationRefs\>要素のみからなるDocument要素を新規作成します。
     * 
     * @param doc Document要素を作成するためのDocumentオブジェクト
     * @param nsTable 名前空間とプレフィックスのハッシュテーブル
     * @param crls CRL配列
     * @throws XMLSecurityException
     * @throws CRLException 
     * @throws NoSuchProviderException 
     * @throws NoSuchAlgorithmException 
     */
    public XMLCompleteRevocationRefs(Document doc, Hashtable nsTable, CRL[] crls) throws XMLSecurityException, CRLException, NoSuchAlgorithmException, NoSuchProviderException {
        // The CRL array is passed on unchanged. A CRLException or an algorithm or provider failure
        // raised by super propagates from here, and the exit log is then skipped.
        super(doc, nsTable, crls);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>\<XadESAttribute\>要素以下に
     * XMLCompleteRevocationRefsインスタンスを追加します。
     * 
     * @param ancestor \<CompleteRevocationRefsType\>要素の親となるオブジェクト
     * @throws XMLSecurityException
     */
    public XMLCompleteRevocationRefs(XMLElementType ancestor) throws XMLSecurityException {
        // This is the parent-attached counterpart of the two-argument Document constructor, and it
        // likewise supplies no CRLs.
        super(ancestor);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>CRL配列を指定し、\<XadESAttribute\>要素以下にこのXMLCompleteRevocationRefsインスタンスを追加します。
     * 
     * @param ancestor \<CompleteRevocationRefsType\>要素の親となるオブジェクト
     * @param crls CRL配列
     * @throws XMLSecurityException
     * @throws CRLException 
     * @throws NoSuchProviderException 
     * @throws NoSuchAlgorithmException 
     */
    public XMLCompleteRevocationRefs(XMLElementType ancestor, CRL[] crls) throws XMLSecurityException, CRLException, NoSuchAlgorithmException, NoSuchProviderException {
        // This is the parent-attached counterpart of the Document plus CRL array constructor, and
        // it throws the same exceptions.
        super(ancestor, crls);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>既存の\<CompleteRevocationRefs\>要素からなるElementオブジェクトから、
     * XMLCompleteRevocationRefsインスタンスを生成します。
     * 
     * @param elem 生成に用いるElementオブジェクト
     * @throws XMLSecurityException
     */
    public XMLCompleteRevocationRefs(Element elem) throws XMLSecurityException {
        // Wraps an existing element. It takes no CRL array, so none of the CRL-related exceptions
        // can come from this path.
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
        // Returns a static constant, so the value does not depend on how far construction has got
        // when it is called.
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
        // This is the same v1.3.2 namespace URI that the other XAdES container classes here
        // return.
        return defaultNamespaceURI;
    }
}
