/*
 * Decodes a SubjectKeyIdentifier extension value by handing all parsing to the X509KeyIdentifier
 * superclass, adding nothing of its own to the decoded content. The four constructors differ only
 * in input form, a parsed ASN1Object or raw TLV bytes, and in whether a caller-chosen
 * fRulesOfExtensibility flag is stored on the instance.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

//######################################################################
/**
 <code>X509SubjectKeyIdentifier</code>クラスは、SubjectKeyIdentifier拡張フィールドを提供します。<br>
 <pre>
    SubjectKeyIdentifier ::= KeyIdentifier
 </pre>
 */
public class X509SubjectKeyIdentifier extends X509KeyIdentifier {
    // ================================================================
    //    固有オプション(成分コンポーネント)
    // ================================================================
    /**拡張性の規則を適用するか否か*/
    private boolean fRulesOfExtensibility = false;

    // ================================================================
    //    生成系
    // ================================================================
    //--------------------------------------------------------------------------
    /**
     X509SubjectKeyIdentifierインスタンスを生成します。<br>
     X.691のX.509による2.0規約規則を採用します。

     @param  inObj   生成もととなる実装Objectオブジェクト
     @param  inAsn1Dec  与えられたオブジェクトに対するASN.1復号器
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509SubjectKeyIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        // Decoding and its exceptions come entirely from the superclass constructor; the flag
        // keeps its default false.
        super(inObj, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509SubjectKeyIdentifierインスタンスを生成します。<br>
     X.691のX.509による2.0規約規則を採用します。

     @param  inTLV   生成もととなる実装byte列
     @param  inAsn1Dec  与えられたオブジェクトに対するASN.1復号器
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509SubjectKeyIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        // Byte-array input is passed straight to the superclass for parsing.
        super(inTLV, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509SubjectKeyIdentifierインスタンスを生成します。<br>
     本クラスの利用者の意志により<br>
     X.691の符号化規約規則による3.0or2.0の規約規則を採用します。

     @param  inObj   生成もととなる実装Objectオブジェクト
     @param  inAsn1Dec  与えられたオブジェクトに対するASN.1復号器
     @param  inRulesOfExtensibility   拡張性による3.0規約適用の有無
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509SubjectKeyIdentifier(ASN1Object inObj, ASN1Decoder inAsn1Dec,
            boolean inRulesOfExtensibility) throws ASN1DecodingException {
        // The flag can only be assigned after super returns, so the value it holds plays no part
        // in the superclass decoding.
        super(inObj, inAsn1Dec);
        // フラグ設定
        fRulesOfExtensibility = inRulesOfExtensibility;
    }

    //--------------------------------------------------------------------------
    /**
     X509SubjectKeyIdentifierインスタンスを生成します。<br>
     本クラスの利用者の意志により<br>
     X.691の符号化規約規則による3.0or2.0の規約規則を採用します。

     @param  inTLV   生成もととなる実装byte列
     @param  inAsn1Dec  与えられたオブジェクトに対するASN.1復号器
     @param  inRulesOfExtensibility   拡張性による3.0規約適用の有無
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509SubjectKeyIdentifier(byte[] inTLV, ASN1Decoder inAsn1Dec,
            boolean inRulesOfExtensibility) throws ASN1DecodingException {
        // Bytes form with the same order: superclass decoding first, then the flag.
        super(inTLV, inAsn1Dec);
        // フラグ設定
        fRulesOfExtensibility = inRulesOfExtensibility;
    }

}
