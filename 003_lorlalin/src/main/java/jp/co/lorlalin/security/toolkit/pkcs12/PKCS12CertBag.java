/*
 * Models a PKCS #12 CertBag: a sequence of a certificate type identifier and a value wrapped in an
 * explicit [0] tag. The decoding constructors parse a generic sequence and hand it to
 * decodeInitialize. That method reads the identifier, unwraps the tagged value, decodes it as an
 * octet string for the X.509 certificate identifier or as ASN1Any otherwise, and re-wraps it under
 * [0]. The building constructor accepts only the X.509 certificate identifier and adds the [0]
 * wrapper itself. Both paths store the unwrapped value in fCertValue, while this sequence's second
 * element is always the tagged wrapper.
 */
package jp.co.lorlalin.security.toolkit.pkcs12;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Explicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * PKCS #12 バージョン 1.0 a.kから,CertBag用SEQUENCE<br>
 * <br>
 * class構築時のデコードによる例外発生時は,PKCS12DecodingExceptionを発生させる.<br>
 * また,それ以外についても,必要に応じてASN1DecodingExceptionを発生させる.<br>
 * 
 * <code>
 * <pre>
 * CertBag ::= SEQUENCE {
 *         certId  BAG-TYPE.&id ({CertTypes},@certId),
 *         certValue [0] EXPLICIT BAG-TYPE.&Type ({CertTypes},@certId) } 
 * </pre>
 * </code> (*)OID_CERTID_X509CERTIFICATE用のみ対応.<br>
 * 
 * 
 */
public class PKCS12CertBag extends ASN1Sequence {

    /** 証明書識別子 */
    private ASN1ObjectIdentifier fCertId = null;

    /** 証明書値 */
    private ASN1Any fCertValue = null;

    /** 対応定義 PKCS#9/X.509(1997)のオブジェクト識別子定義(x509Certificate用のみ対応) */
    private final String OID_CERTID_X509CERTIFICATE = "1.2.840.113549.1.9.22.1";

    /** エラーメッセージ定義 */
    private final String ERRMSG_NO_CERTID = "No CertID DATA given";
    private final String ERRMSG_NO_CERTVALUE = "No CertValue DATA given";
    private final String ERRMSG_OUT_OF_SUPPORT = "Out of support type";

    private final String ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS = "Illegal number of elements";

    /**
     * バイト配列からのデコーディングを行う(TLV形式)<br>
     * 
     * @param inTLV
     *            PKCS12CertBagのバイト配列
     * @param inAsn1Dec
     *            デコーダ
     * @throws ASN1DecodingException
     *             デコーダから例外発生時に伝播する
     */
    public PKCS12CertBag(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        // Parsing as a plain sequence first lets decodeInitialize check the element count before
        // anything is added.
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /**
     * ASN1Objectインタフェースからのコンストラクタ<br>
     * 
     * @param inObj
     *            ASN1ObjectインタフェースからのPKCS12CertBag用のシーケンス
     * @param inAsn1Dec
     *            デコーダ
     * @throws ASN1DecodingException
     *             デコーダから例外発生時に伝播する
     */
    public PKCS12CertBag(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        // Same flow as the byte-array constructor, but starting from an object that has already
        // been decoded.
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        decodeInitialize(seq, inAsn1Dec);
    }

    /**
     * 新規インスタンス生成<br>
     * (*) OID_CERTID_X509CERTIFICATE用のみ対応.それ以外のオブジェクト識別子の場合は例外発生とする.<br>
     * 
     * @param inCertId
     *            証明書識別子
     * @param inCertValue
     *            証明書値([0]EXPLICITはこのクラスで付加する)
     * @throws ASN1DecodingException
     *             inCertIdが対応できない識別子の場合例外を送出する
     */
    public PKCS12CertBag(ASN1ObjectIdentifier inCertId, ASN1Any inCertValue) throws ASN1DecodingException {
        // Missing parts are a caller error, reported with IllegalArgumentException.
        if (inCertId == null)
            throw new IllegalArgumentException(ERRMSG_NO_CERTID);
        if (inCertValue == null)
            throw new IllegalArgumentException(ERRMSG_NO_CERTVALUE);

        // Unlike decoding, building rejects every identifier except OID_CERTID_X509CERTIFICATE.
        if (!inCertId.getOIDString().equals(OID_CERTID_X509CERTIFICATE)) {
            throw new PKCS12DecodingException(ERRMSG_OUT_OF_SUPPORT);
        }

        // The caller's objects are stored as they are, not copied.
        fCertId = inCertId;
        fCertValue = inCertValue;

        addElement(fCertId);
        // inCertValue must be given untagged; the [0] wrapper is added here, so passing an already
        // tagged value would nest two tags.
        ASN1Explicit exp = new ASN1Explicit(fCertValue, 0); // [0]付加
        addElement(exp);
    }

    /**
     * 初期化(変数セット,無ければ例外を発生させる)<br>
     * 
     * @param inSeq
     *            PKCS12CertBagのシーケンス
     * @param inAsn1Dec
     *            デコーダ
     * @throws PKCS12DecodingException
     *             パラメータが一致しない場合,例外を送出する
     * @throws ASN1DecodingException
     *             デコーダから例外発生時に伝播する
     */
    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        // Exactly two elements are required; for example, a sequence with only certId (size 1) is
        // rejected before any element is added.
        if (inSeq.size() != 2)
            throw new PKCS12DecodingException(ERRMSG_ILLEGAL_NUMBER_OF_ELEMENTS);

        ASN1Object obj = null;

        // Id
        obj = inSeq.getNextElement();
        // The first getNextElement call on the new sequence yields certId, and the second yields
        // the tagged value.
        fCertId = new ASN1ObjectIdentifier(obj, inAsn1Dec);
        addElement(fCertId);

        // Value
        obj = inSeq.getNextElement();
        // The second element is read as an explicit tag wrapper, and its inner value is decoded
        // from it below.
        ASN1Explicit exp = new ASN1Explicit(obj, inAsn1Dec);

        String certId = fCertId.getOIDString();
        if (certId.equals(OID_CERTID_X509CERTIFICATE)) {
            // For the X.509 certificate identifier the value is decoded as an octet string and
            // stored in the ASN1Any-typed field.
            ASN1OctetString oct = new ASN1OctetString(exp, inAsn1Dec);
            fCertValue = oct;
        } else {
            // 上記以外は未対応No Operation
            // その為ASN1Anyとして取得する
            ASN1Any any = new ASN1Any(exp, inAsn1Dec);

            // Unknown identifiers are not rejected on decode; their values are kept as ASN1Any so
            // the bag still loads.
            fCertValue = any;
        }

        // The decoded value is wrapped again under [0], so this sequence is built the same way as
        // by the building constructor.
        exp = new ASN1Explicit(fCertValue, 0); // [0]付加
        addElement(exp);
    }

    /**
     * 証明書識別子/型識別の取得を行う<br>
     * 
     * @return 証明書識別子/型識別
     */
    public ASN1ObjectIdentifier getCertId() {
        // Returns the stored identifier, the same object as this sequence's first element.
        return fCertId;
    }

    /**
     * 証明書値の取得を行う<br>
     * <br>
     * (*) OID_CERTID_X509CERTIFICATE用のみ対応.<br>
     * それ以外のオブジェクト識別子の場合はASN1Anyとして返す<br>
     * 
     * @return 証明書値
     * 
     */
    public ASN1Any getCertValue() {
        // Returns the unwrapped value without the [0] tag: an ASN1OctetString for the supported
        // identifier after decoding, otherwise an ASN1Any.
        return fCertValue;
    }
}
