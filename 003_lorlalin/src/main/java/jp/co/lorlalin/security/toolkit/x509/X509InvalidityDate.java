/*
 * Holds the invalidity date of a CRL entry as a GeneralizedTime, which ASN1GeneralizedTime
 * decodes. The constructors only forward either the parsed object or the raw TLV bytes, with the
 * chosen decoder, to the parent. The two that take a boolean also keep it in fRulesOfExtensibility
 * once decoding has succeeded. toString shows the decoded value through the time object returned
 * by getTime.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1GeneralizedTime;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * <P>
 * クラス名称: X509InvalidityDate<BR>
 * クラス説明: X509InvalidityDateを表現するクラス<BR>
 * <BR>
 * CRLEntryExtensionsのInvalidityDateを表現する。<BR>
 */
public class X509InvalidityDate extends ASN1GeneralizedTime{
    /**
     * Extension名
     */
    private static final String EXTEN_NAME = "InvalidityDate";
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
    public X509InvalidityDate(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException{
        // With no flag argument, fRulesOfExtensibility stays false.
        super(inObj, inAsn1Dec);
    }
    /**
     * クラスの初期化、Decordする<BR>
     *
     * @param inTLV TLVデータ
     * @param inAsn1Dec Decorder（エンコード方法の切り替え）
     * @exception ASN1DecodingException 不正なエンコーディング
     */
    public X509InvalidityDate(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException{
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
    public X509InvalidityDate(ASN1Object inObj, ASN1Decoder inAsn1Dec,boolean inRulesOfExtensibility) throws ASN1DecodingException{
        super(inObj, inAsn1Dec);
        // The flag is stored only after the parent has decoded successfully, and the parent is not
        // given the flag.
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
    public X509InvalidityDate(byte[] inTLV, ASN1Decoder inAsn1Dec,boolean inRulesOfExtensibility) throws ASN1DecodingException{
        super(inTLV, inAsn1Dec);
        fRulesOfExtensibility = inRulesOfExtensibility;
    }

    /**
     *文字列で取得する<BR>
     *
     *@return 文字列表現。
     */
    @Override
    public String toString() {
        // The text comes from the toString of whatever object getTime returns, so the date format
        // is decided there rather than in this class.
        return (getTime()).toString();
    }
}
