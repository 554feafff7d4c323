/*
 * Wraps a XAdES EncapsulatedX509Certificate element and provides a round trip between an
 * X509Certificate and the bytes stored in EncapsulatedPKIDataType. The constructors and
 * setCertificate store the certificate's DER encoding. getCertificate reads the stored bytes back
 * and rebuilds a certificate. It uses a CertificateFactory whose algorithm and provider come from
 * the DEFAULT JCAMapper entry for raw X.509 certificates. The bytes must therefore be a DER
 * certificate that the mapped factory can parse.
 */
package jp.co.lorlalin.xml.security.xades.container;

import java.io.ByteArrayInputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import jp.co.lorlalin.xml.security.JCAMapper;
import jp.co.lorlalin.xml.security.XMLElementType;
import jp.co.lorlalin.xml.security.XMLSecurityException;
import jp.co.lorlalin.xml.security.xades.schema.EncapsulatedPKIDataType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * <p>スキーマで定義された\<EncapsulatedX509Certificate\>要素に対応した拡張クラスです。
 * ハッシュテーブル及びX509Certificateインスタンスを指定し、生成してください。
 * 
 */
public class XMLEncapsulatedX509Certificate extends EncapsulatedPKIDataType {
    //タグ名
    public static final String tagname = "EncapsulatedX509Certificate";
    //デフォルトの名前空間
    public static final String defaultNamespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
    
    /**
     * 
     * <p>ハッシュテーブルとX509Certificateインスタンスを指定し、
     * \<EncapsulatedX509Certificate\>要素のみからなるDocument要素を新規作成します。
     * 
     * @param doc Document要素を作成するためのDocumentオブジェクト
     * @param nsTable 名前空間とプレフィックスのハッシュテーブル
     * @param cert X509Certificateインスタンス
     * @throws XMLSecurityException
     * @throws CertificateEncodingException 
     */
    public XMLEncapsulatedX509Certificate(Document doc, Hashtable nsTable, X509Certificate cert) throws XMLSecurityException, CertificateEncodingException {
        // A null cert is passed on as a null byte array. A non-null cert is encoded with
        // getEncoded before super is entered, so a CertificateEncodingException aborts
        // construction early.
        super(doc, nsTable, cert != null ? cert.getEncoded(): null);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>X509Certificateインスタンスを指定し、\<XadESAttribute\>要素以下に
     * このXMLEncapsulatedX509Certificateインスタンスを追加します。
     * 
     * @param ancestor \<EncapsulatedX509Certificate\>要素の親となるオブジェクト
     * @param cert X509Certificateインスタンス
     * @throws XMLSecurityException
     * @throws CertificateEncodingException 
     */
    public XMLEncapsulatedX509Certificate(XMLElementType ancestor, X509Certificate cert) throws XMLSecurityException, CertificateEncodingException {
        // This applies the same null handling and encoding as the Document constructor, but
        // attaches the element under a parent.
        super(ancestor, cert != null ? cert.getEncoded(): null);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>既存の\<EncapsulatedX509Certificate\>要素からなるElementオブジェクトから、
     * XMLEncapsulatedX509Certificateインスタンスを生成します。
     * 
     * @param elem 生成に用いるElementオブジェクト
     * @throws XMLSecurityException
     */
    public XMLEncapsulatedX509Certificate(Element elem) throws XMLSecurityException {
        // Wraps an existing element. getCertificate can decode it only if its stored bytes are a
        // valid certificate.
        super(elem);
        logger.exiting(getClass().getName(), getBaseLocalName());
    }
    
    /**
     * 
     * <p>このXMLEncapsulatedX509Certificateインスタンスにて、
     * 格納するX509Certificateインスタンスをセットします。
     * 
     * @param cert X509Certificateインスタンス
     * @throws CertificateEncodingException 
     */
    public void setCertificate(X509Certificate cert) throws CertificateEncodingException {
        // cert must not be null here, because getEncoded is called on it directly, whereas the
        // constructors accept null. The new DER bytes replace the stored value.
        super.setBase64(cert.getEncoded());
    }
    
    /**
     * 
     * <p>このインスタンスが保持しているX.509証明書を返します。
     * 
     * @return X509Certificateインスタンス
     * @throws NoSuchProviderException 
     * @throws CertificateException 
     */
    public X509Certificate getCertificate() throws CertificateException, NoSuchProviderException {
        X509Certificate x509Crt = null;
        // These are the bytes stored by a constructor or by setCertificate.
        byte[] val = super.getBase64();
        
        // The factory type and provider come from the DEFAULT mapping rather than from literals in
        // this class. Changing that mapping therefore changes how certificates are decoded.
        JCAMapper mapper = JCAMapper.getInstance("DEFAULT");
        String provider = mapper.getProvider("http://www.w3.org/2000/09/xmldsig#rawX509Certificate");
        String algorithm = mapper.getAlgorithmName("http://www.w3.org/2000/09/xmldsig#rawX509Certificate");
        // Under the standard JCA contract, an unsupported type raises CertificateException and an
        // uninstalled provider raises NoSuchProviderException. Both propagate to the caller.
        CertificateFactory cf = CertificateFactory.getInstance(algorithm, provider);
        // generateCertificate throws CertificateException if the stored bytes do not decode to a
        // certificate.
        x509Crt = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(val));
        
        return x509Crt;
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
        // Returns a static constant, so the value is valid even before this class's instance state
        // exists.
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
        // This namespace is shared with the CRL and OCSP encapsulated-value classes here.
        return defaultNamespaceURI;
    }
}
