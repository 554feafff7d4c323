/*
 * Reuses the X.509 algorithm identifier, a sequence of an algorithm object identifier and optional
 * parameters, under a CMS type name for the signature algorithm. Every constructor forwards to
 * X509AlgorithmIdentifier without extra validation. Two decode, either from a parsed object or
 * from TLV bytes, using the given decoder; the third builds the identifier from an OID and
 * parameters. No check on which algorithms are allowed is made in this class.
 */
package jp.co.lorlalin.security.toolkit.cms;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509AlgorithmIdentifier;

/** 
 * SignatureAlgorithmIdentifierの実装です。 X509のアルゴリズム識別子から流用して、拡張はしていません。 
 * 
 * <p>
 * 対象データに対する署名に使用する、アルゴリズムを定義します。 <p> CMSの仕様 (RFC 5652) の中では、以下のように定義されています。<br> X509証明書のものを流用して使用します。 
 * 
 *        AlgorithmIdentifier ::= SEQUENCE {
 *                  algorithm OBJECT IDENTIFIER,
 *                  parameters ANY DEFINED BY algorithm OPTIONAL }
 */
public class CMSSignatureAlgorithmIdentifier extends X509AlgorithmIdentifier {
    /** 
     * インスタンスの生成を行います。
     * <p>
     * 複数のデコーダ実装に対応するため、いったんコンストラクタにてASN1Objectを取り出した後、ASN1DecoderによるASN1Objectの復号処理を呼び出すようにしています。
     *
     * @param inObj 復号されたASN1Objectインスタンス
     * @param inAsn1Dec ASN.1復号器
     * @throws ASN1DecodingException 復号処理での例外処理
     */
    public CMSSignatureAlgorithmIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec)
        throws ASN1DecodingException {
        super(inObj, inAsn1Dec);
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
    public CMSSignatureAlgorithmIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec)
        throws ASN1DecodingException {
        super(inTLV, inAsn1Dec);
    }

    /** 
     * インスタンスの生成を行います。
     *
     * @param inAlgorithm アルゴリズム識別子
     * @param inParameters ASN.1オブジェクト、使用しない場合はnullを渡すこと
     */
    public CMSSignatureAlgorithmIdentifier(ASN1ObjectIdentifier inAlgorithm, ASN1Any inParameters) {
        // Parameters may be null when the algorithm has none; how that case is encoded is decided
        // by the base class.
        super(inAlgorithm, inParameters);
    }
}
