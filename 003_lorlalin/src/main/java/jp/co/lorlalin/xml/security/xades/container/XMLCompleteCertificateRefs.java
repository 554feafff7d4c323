/*
 * Wraps a XAdES CompleteCertificateRefs element on top of CompleteCertificateRefsType. There are
 * five constructors. Four of them combine two sources of references with two placements. The
 * sources are a prebuilt XMLCertRefs or a raw Certificate array. The placements are a standalone
 * element in a Document with a namespace table, or a child of an existing parent. The fifth
 * constructor wraps an existing Element. All five pass their arguments unchanged to the superclass
 * and then log their exit. The array-based constructors also pass on encoding, algorithm and
 * provider exceptions from the superclass, so their callers must handle those.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.CompleteCertificateRefsType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * <p>スキーマで定義された\<CompleteCertificateRefs\>要素に対応した拡張クラスです。
 * ハッシュテーブル、証明書配列もしくはXMLCertRefsインスタンスを指定し、生成してください。
 * 
 */
public class XMLCompleteCertificateRefs extends CompleteCertificateRefsType {
    //タグ名
    public static final String tagname = "CompleteCertificateRefs";
    //デフォルトの名前空間
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
    
    /**
     * 
     * <p>ハッシュテーブルと、ベースとなるXMLCertRefsインスタンスを指定し、
     * \<CompleteCertificateRefs\>要素のみからなるDocument要素を新規作成します。
     * 
     * @param doc Document要素を作成するためのDocumentオブジェクト
     * @param nsTable 名前空間とプレフィックスのハッシュテーブル
     * @param cr XMLCertRefsインスタンス
     * @throws XMLSecurityException
     */
    public XMLCompleteCertificateRefs(Document doc, Hashtable nsTable, XMLCertRefs cr) throws XMLSecurityException {
        // The XMLCertRefs instance is handed over as is. This class neither copies it nor checks
        // it for null.
        super(doc, nsTable, cr);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>ハッシュテーブルと、ベースとなる証明書配列を指定し、
     * \<CompleteCertificateRefs\>要素のみからなるDocument要素を新規作成します。
     * 
     * @param doc Document要素を作成するためのDocumentオブジェクト
     * @param nsTable 名前空間とプレフィックスのハッシュテーブル
     * @param certs 証明書配列
     * @throws XMLSecurityException
     * @throws NoSuchProviderException 
     * @throws NoSuchAlgorithmException 
     * @throws CertificateEncodingException 
     */
    public XMLCompleteCertificateRefs(Document doc, Hashtable nsTable, Certificate[] certs) throws XMLSecurityException, CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException {
        // Checked exceptions from the superclass are not caught here. On failure no object is
        // created and the exit log line is not written.
        super(doc, nsTable, certs);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>XMLCertRefsインスタンスを指定し、\<XadESAttribute\>要素以下に
     * XMLCompleteCertificateRefsインスタンスを追加します。
     * 
     * @param ancestor \<CompleteCertificateRefsType\>要素の親となるオブジェクト
     * @param cr XMLCertRefsインスタンス
     * @throws XMLSecurityException
     */
    public XMLCompleteCertificateRefs(XMLElementType ancestor, XMLCertRefs cr) throws XMLSecurityException {
        // This is the parent-attached counterpart of the Document plus XMLCertRefs constructor.
        super(ancestor, cr);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>証明書配列を指定し、\<XadESAttribute\>要素以下に
     * このXMLCompleteCertificateRefsインスタンスを追加します。
     * 
     * @param ancestor \<CompleteCertificateRefsType\>要素の親となるオブジェクト
     * @param certs 証明書配列
     * @throws XMLSecurityException
     * @throws NoSuchProviderException 
     * @throws NoSuchAlgorithmException 
     * @throws CertificateEncodingException 
     */
    public XMLCompleteCertificateRefs(XMLElementType ancestor, Certificate[] certs) throws XMLSecurityException, CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException {
        // This is the parent-attached counterpart of the Document plus Certificate array
        // constructor, and it throws the same three certificate-related exceptions.
        super(ancestor, certs);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * Wraps an existing DOM Element instead of creating one. Unlike the other constructors, it
     * takes no certificate source of its own.
     */
    public XMLCompleteCertificateRefs(Element elem) throws XMLSecurityException {
        super(elem);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * Supplies the tag name from the static constant. Each container class in this package sets
     * its own tag the same way, through its own constant.
     */
    @Override
    public String getBaseLocalName() {
        return tagname;
    }
    
    /**
     * Returns the XAdES v1.3.2 namespace URI. Every container class in this package that is shown
     * here uses that same namespace.
     */
    @Override
    public String getBaseNamespace() {
        return defaultNamespaceURI;
    }
}
