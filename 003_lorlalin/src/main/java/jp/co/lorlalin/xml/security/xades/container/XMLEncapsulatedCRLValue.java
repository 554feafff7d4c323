/*
 * Wraps a XAdES EncapsulatedCRLValue element by storing an X509CRL as encoded bytes in
 * EncapsulatedPKIDataType. XMLEncapsulatedOCSPValue and XMLEncapsulatedX509Certificate use the
 * same base type. The constructors convert the CRL before delegating, so the superclass only ever
 * sees bytes or null. Apart from the tag name, this class adds no behaviour for reading the CRL
 * back.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.EncapsulatedPKIDataType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * <p>スキーマで定義された\<EncapsulatedCRLValue\>要素に対応した拡張クラスです。
 * ハッシュテーブル、もしくはX509CRLインスタンスを指定し、生成してください。
 * 
 */
public class XMLEncapsulatedCRLValue extends EncapsulatedPKIDataType {
    //タグ名
    public static final String tagname = "EncapsulatedCRLValue";
    //デフォルトの名前空間
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
    
    /**
     * 
     * <p>ハッシュテーブルとX509CRLインスタンスを指定し、
     * \<EncapsulatedCRLValue\>要素のみからなるDocument要素を新規作成します。
     * 
     * @param doc Document要素を作成するためのDocumentオブジェクト
     * @param nsTable 名前空間とプレフィックスのハッシュテーブル
     * @param crl X509CRLインスタンス
     * @throws XMLSecurityException
     * @throws CRLException 
     */
    public XMLEncapsulatedCRLValue(Document doc, Hashtable nsTable, X509CRL crl) throws XMLSecurityException, CRLException {
        // A null crl is passed on as a null byte array instead of failing here. A non-null crl is
        // turned into its DER form by getEncoded. Because arguments are evaluated before super
        // runs, a CRLException from the encoding aborts construction before the superclass is
        // entered.
        super(doc, nsTable, crl != null ? crl.getEncoded(): null);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>X509CRLインスタンスを指定し、\<XadESAttribute\>要素以下に
     * このXMLEncapsulatedCRLValueインスタンスを追加します。
     * 
     * @param ancestor \<EncapsulatedCRLValue\>要素の親となるオブジェクト
     * @param crl X509CRLインスタンス
     * @throws XMLSecurityException
     * @throws CRLException 
     */
    public XMLEncapsulatedCRLValue(XMLElementType ancestor, X509CRL crl) throws XMLSecurityException, CRLException {
        // This applies the same null handling and encoding as the Document constructor, but
        // attaches the element under a parent.
        super(ancestor, crl != null ? crl.getEncoded(): null);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>既存の\<EncapsulatedCRLValue\>要素からなるElementオブジェクトから、
     * XMLEncapsulatedCRLValueインスタンスを生成します。
     * 
     * @param elem 生成に用いるElementオブジェクト
     * @throws XMLSecurityException
     */
    public XMLEncapsulatedCRLValue(Element elem) throws XMLSecurityException {
        // Wraps an existing element whose content is already encoded, so no CRLException can arise
        // on this path.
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
        // The tag name is the only thing separating this class from the other
        // EncapsulatedPKIDataType wrappers shown here.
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
        // All three encapsulated-value classes here share this namespace.
        return defaultNamespaceURI;
    }
}
