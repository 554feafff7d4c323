/*
 * Represents a key purpose identifier from certificate extensions as an OBJECT IDENTIFIER, decoded
 * by ASN1ObjectIdentifier. Four constructors decode from a parsed object or from TLV bytes with a
 * chosen decoder, and two of them also store the extensibility flag after decoding. A fifth builds
 * the identifier from its text form instead, which uses no decoder and declares no
 * ASN1DecodingException.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;

/**
 * <P>
 * クラス名称: X509KeyPurposeId<BR>
 * クラス説明: X509KeyPurposeIdを表現するクラス<BR>
 * <BR>
 * CertificateExtensionsのKeyPurposeIdを表現する。<BR>
 */
public class X509KeyPurposeId extends ASN1ObjectIdentifier{
    /**
     * IDの拡張性のルールを適用するか否か<BR>
     * 拡張性のルール：
     * <UL>
     *  <LI>構造型（ｵﾌﾞｼﾞｪｸﾄ、ｼｰｹﾝｽｵﾌﾞ、ｾｯﾄｵﾌﾞ）はその最後置に</LI>
     *  <LI>拡張マークがあることが判ってる時</LI>
     * </UL>
     */
    private boolean fRulesOfExtensibility = false;

    /**
     * クラスの初期化、Decordする<BR>
     *
     * @param inObj パースされたASNオブジェクト
     * @param inAsn1Dec Decorder（エンコード方法の切り替え）
     * @exception ASN1DecodingException 不正なエンコーディング
     */
    public X509KeyPurposeId(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException{
        // Without the flag argument, fRulesOfExtensibility keeps its initial value, false.
        super(inObj, inAsn1Dec);
    }
    /**
     * クラスの初期化、Decordする<BR>
     *
     * @param inTLV TLVデータ
     * @param inAsn1Dec Decorder（エンコード方法の切り替え）
     * @exception ASN1DecodingException 不正なエンコーディング
     */
    public X509KeyPurposeId(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException{
        super(inTLV, inAsn1Dec);
    }
    // 拡張があるとき
    /**
     * クラスの初期化、Decordする<BR>
     *
     * @param inObj パースされたASNオブジェクト
     * @param inAsn1Dec Decorder（エンコード方法の切り替え）
     * @param inRulesOfExtensibility IDの拡張性のルールを適用するか否か
     * @exception ASN1DecodingException 不正なエンコーディング
     */
    public X509KeyPurposeId(ASN1Object inObj, ASN1Decoder inAsn1Dec,boolean inRulesOfExtensibility) throws ASN1DecodingException{
        super(inObj, inAsn1Dec);
        // The flag is stored after the parent returns, and the parent never sees it.
        fRulesOfExtensibility = inRulesOfExtensibility;
    }
    /**
     * クラスの初期化、Decordする<BR>
     *
     * @param inTLV TLVデータ
     * @param inAsn1Dec Decorder（エンコード方法の切り替え）
     * @param inRulesOfExtensibility IDの拡張性のルールを適用するか否か
     * @exception ASN1DecodingException 不正なエンコーディング
     */
    public X509KeyPurposeId(byte[] inTLV, ASN1Decoder inAsn1Dec,boolean inRulesOfExtensibility) throws ASN1DecodingException{
        super(inTLV, inAsn1Dec);
        fRulesOfExtensibility = inRulesOfExtensibility;
    }
    /**
     * KeyPurposeIdの文字列からクラスを初期化する<BR>
     *
     * @param inKeyPurposeId KeyPurposeIdの文字列表現
     */
    public X509KeyPurposeId(String inKeyPurposeId) {
        // Building from text leaves fRulesOfExtensibility false. Any checking of the string's form
        // happens in the parent constructor.
        super(inKeyPurposeId);
    }
}
