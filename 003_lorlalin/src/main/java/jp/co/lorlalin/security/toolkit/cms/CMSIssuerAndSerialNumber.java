/*
 * Represents a two-element ASN.1 sequence that pairs an issuer name with a certificate serial
 * number to identify one certificate. Values come either from the checked constructor or from
 * decoding. When decoding, the input is first read as a generic ASN1Sequence, and decodeInitialize
 * then pulls out the name and the serial number in that fixed order. Each supplied or decoded part
 * is also added as an element of this sequence, so encoding reproduces the pair in the same order.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.x509.X501Name;
import jp.co.lorlalin.security.toolkit.x509.X509CertificateSerialNumber;
import jp.co.lorlalin.security.toolkit.x509.X509UnknownElementException;

/** 
 * IssuerAndSerialNumberの実装です。
 * 
 * <p>
 * 証明書の発行者識別名と証明書固有のシリアル番号で証明書を識別します。
 * <p>
 * CMSの仕様 (RFC 5652) の中では、以下のように定義されています。
 * 
 *        IssuerAndSerialNumber ::= SEQUENCE {
 *             issuer Name,
 *             serialNumber CertificateSerialNumber }
 * 
 */
public class CMSIssuerAndSerialNumber extends ASN1Sequence {
    /**
     * Set together with the serial number, so both fields are non-null once construction succeeds.
     */
    private X501Name fIssuer = null;
    private X509CertificateSerialNumber fSerialNumber = null;

    /** 
     * インスタンスの生成を行います。
     * <p>
     * 複数のデコーダ実装に対応するため、いったんコンストラクタにてASN1Objectを取り出した後、ASN1DecoderによるASN1Objectの復号処理を呼び出すようにしています。
     *
     * @param inObj 復号されたASN1Objectインスタンス
     * @param inAsn1Dec ASN.1復号器
     * @throws ASN1DecodingException 復号処理での例外処理
     */
    public CMSIssuerAndSerialNumber(ASN1Object inObj, ASN1Decoder inAsn1Dec)
        throws ASN1DecodingException {
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /** 
     * インスタンスの生成を行います。
     * <p>
     * 複数のデコーダ実装に対応するため、いったんコンストラクタにてASN1Objectを取り出した後、ASN1DecoderによるASN1Objectの復号処理を呼び出すようにしています。
     *
     * @param inTLV 復号対象のbyte配列データ
     * @param inAsn1Dec ASN.1復号器
     * @throws ASN1DecodingException 復号処理での例外処理
     */
    public CMSIssuerAndSerialNumber(byte[] inTLV, ASN1Decoder inAsn1Dec)
        throws ASN1DecodingException {
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /** 
     * インスタンスの生成を行います。
     *
     * @param inIssuer 発行者の識別名
     * @param inSerialNumber 証明書のシリアル番号
     */
    public CMSIssuerAndSerialNumber(X501Name inIssuer, X509CertificateSerialNumber inSerialNumber) {
        // Both parts are required; if either one is null, construction is rejected before anything
        // is added.
        if ((inIssuer == null) || (inSerialNumber == null)) {
            throw new NullPointerException(CMSErrorMessage.ERRMSG_NULL_PARAM);
        }
        fIssuer = inIssuer;
        fSerialNumber = inSerialNumber;
        addElement(fIssuer);
        // The issuer is added before the serial number because the element order is the encoding
        // order.
        addElement(inSerialNumber);
    }

    public X501Name getIssuer() {
        return fIssuer;
    }

    public X509CertificateSerialNumber getSerialNumber() {
        return fSerialNumber;
    }

    // private
    // 復号完了時の処理
    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)
        throws ASN1DecodingException {
        // Exactly two elements are accepted; a sequence of one or three elements fails here.
        if (inSeq.size() != 2) {
            throw new CMSDecodingException(CMSErrorMessage.ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS);
        }
        // Issuer Name
        ASN1Object obj = inSeq.getNextElement();
        // An unrecognised element inside the name is rethrown as a CMSDecodingException with the
        // data composition message, rather than as the X.509 exception.
        try {
            fIssuer = new X501Name(obj, inAsn1Dec);
        }
        catch (X509UnknownElementException ex) {
            throw new CMSDecodingException(CMSErrorMessage.ERRMSG_ILLEGAL_DATA_COMP);
        }
        addElement(fIssuer);
        // CertificateSerialNumber serialNumber
        obj = inSeq.getNextElement();
        // The second element is always read as the serial number; its own constructor decides
        // whether the encoding is acceptable.
        fSerialNumber = new X509CertificateSerialNumber(obj, inAsn1Dec);
        addElement(fSerialNumber);
    }
}
