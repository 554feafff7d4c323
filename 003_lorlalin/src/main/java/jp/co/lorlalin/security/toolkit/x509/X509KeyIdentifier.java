/*
 * Represents a key identifier from certificate extensions as an OCTET STRING. ASN1OctetString
 * decodes either an already parsed object or raw TLV bytes with the supplied decoder. The class
 * adds no accessors of its own, so the value is read through the inherited octet string methods.
 * The constructors that take a boolean keep it in fRulesOfExtensibility once decoding has
 * succeeded; the others leave it false.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;

/**
 * <P>
 * クラス名称: X509KeyIdentifier<BR>
 * クラス説明: X509KeyIdentifierを表現するクラス<BR>
 * <BR>
 * CertificateExtensionsのKeyIdentifierを表現する。<BR>
 */
public class X509KeyIdentifier extends ASN1OctetString{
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
    public X509KeyIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException{
        // A decoding failure propagates from the parent as ASN1DecodingException, and no field
        // here is set.
        super(inObj, inAsn1Dec);
    }
    /**
     * クラスの初期化、Decordする<BR>
     *
     * @param inTLV TLVデータ
     * @param inAsn1Dec Decorder（エンコード方法の切り替え）
     * @exception ASN1DecodingException 不正なエンコーディング
     */
    public X509KeyIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException{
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
    public X509KeyIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec,boolean inRulesOfExtensibility) throws ASN1DecodingException{
        super(inObj, inAsn1Dec);
        // The flag is only kept here; the parent decodes without it.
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
    public X509KeyIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec,boolean inRulesOfExtensibility) throws ASN1DecodingException{
        super(inTLV, inAsn1Dec);
        // As in the parsed-object variant, the flag is assigned after the TLV bytes have been
        // decoded.
        fRulesOfExtensibility = inRulesOfExtensibility;
    }
}
