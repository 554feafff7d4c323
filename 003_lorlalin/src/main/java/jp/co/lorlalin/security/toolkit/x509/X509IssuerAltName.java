/*
 * Represents the issuer alternative name of a CRL as a list of GeneralName entries, with decoding
 * and element access inherited from X509GeneralNames. The constructors that take the extensibility
 * flag pass it to the parent's decoding as well as keeping a copy in fRulesOfExtensibility.
 * toString walks the list by index through size and getGeneralName, and prints each entry either
 * as a hex dump or as text depending on its type number.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

/**
 * <P>
 * クラス名称: X509IssuerAltName<BR>
 * クラス説明: X509IssuerAltNameを表現するクラス<BR>
 * <BR>
 * CRLExtensionsのIssuerAltNameを表現する。<BR>
 */
public class X509IssuerAltName extends X509GeneralNames{
    /**
     * Extension名
     */
    private static final String EXTEN_NAME = "IssuerAltName";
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
    public X509IssuerAltName(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException{
        // Without the flag argument, both the parent and this class decode with the extensibility
        // rule off here.
        super(inObj, inAsn1Dec);
    }

    /**
     * クラスの初期化、Decordする<BR>
     *
     * @param inTLV TLVデータ
     * @param inAsn1Dec Decorder（エンコード方法の切り替え）
     * @exception ASN1DecodingException 不正なエンコーディング
     */
    public X509IssuerAltName(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException{
        super(inTLV, inAsn1Dec);
    }

    /**
     * クラスの初期化、Decordする<BR>
     *
     * @param inObj パースされたASNオブジェクト
     * @param inAsn1Dec Decorder（エンコード方法の切り替え）
     * @param inRulesOfExtensibility IDの拡張性のルールを適用するか否か
     * @exception ASN1DecodingException 不正なエンコーディング
     */
    public X509IssuerAltName(ASN1Object inObj, ASN1Decoder inAsn1Dec,boolean inRulesOfExtensibility) throws ASN1DecodingException{
        // Unlike the other wrappers in this package, the flag reaches the parent's decoding and is
        // also stored locally.
        super(inObj, inAsn1Dec,inRulesOfExtensibility);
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
    public X509IssuerAltName(byte[] inTLV, ASN1Decoder inAsn1Dec,boolean inRulesOfExtensibility) throws ASN1DecodingException{
        super(inTLV, inAsn1Dec,inRulesOfExtensibility);
        fRulesOfExtensibility = inRulesOfExtensibility;
    }

    /**
     *文字列で取得する<BR>
     *
     *@return 文字列表現。
     */
    @Override
    public String toString() {
        // Builds a bracketed block. The first line is IssuerAltName, a space and an opening
        // bracket. Each entry then gets its type name and its own bracketed body, and a closing
        // bracket ends the block. With no entries, only the outer brackets appear.
        StringBuffer oBuf = new StringBuffer();
        oBuf.append(EXTEN_NAME);
        oBuf.append(" ");
        oBuf.append("[");
        oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
        int nSize = size();
        for(int i = 0;i < nSize;++i){
            //GeneralName名
            X509GeneralName generalName = getGeneralName(i);
            // getType is read once per entry and decides which accessor, getBytes or getString,
            // supplies the entry's body.
            int nType = generalName.getType();
            oBuf.append(generalName.getTypeName());
            oBuf.append(" ");
            oBuf.append("[");
            oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
            // 種別0, 3, 5はバイト列をダンプし、それ以外は文字列で出力する
            if(nType == 0
                    || nType == 3
                    || nType == 5){
                byte[] bData = generalName.getBytes();
                oBuf.append(X509Util.hexDump(bData));
            }
            else{
                oBuf.append(generalName.getString());
            }
            oBuf.append("]");
            oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);
        }
        oBuf.append("]");
        // Every line, the last included, ends with X509Util.TOKEN_LINE_SEPARATOR, so this text can
        // be joined to other blocks without adding a separator.
        oBuf.append(X509Util.TOKEN_LINE_SEPARATOR);

        return oBuf.toString();
    }
}
