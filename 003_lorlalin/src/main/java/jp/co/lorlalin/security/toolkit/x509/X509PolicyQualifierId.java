/*
 * Decodes a policy qualifier identifier as an object identifier, with all parsing done by the
 * ASN1ObjectIdentifier constructor it calls. No further value check follows that call, so any
 * object identifier the superclass accepts is kept, whether or not it is one of the values listed
 * in the class comment. The four constructors differ only in input form, a parsed ASN1Object or
 * raw TLV bytes, and in whether a caller-chosen fRulesOfExtensibility flag is stored.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;

//######################################################################
/**
 <code>X509PolicyQualifierId</code>クラスは、Policy Qualifier IDを提供します。<br>
 <pre>
    id-qt { iso(1) identified-organization(3) dod(6) internet(1)
                     security(5) mechanisms(5) pkix(7) 2 }
    id-qt-cps       OBJECT IDENTIFIER ::=  { id-qt 1 }
    id-qt-unotice   OBJECT IDENTIFIER ::=  { id-qt 2 }

       Qualifier ::=  CHOICE {
               cPSuri           CPSuri,
               userNotice       UserNotice }
       CPSuri ::=  IA5String
       UserNotice ::=  SEQUENCE {
               noticeRef        NoticeReference OPTIONAL,
               explicitText     DisplayText OPTIONAL}
       NoticeReference ::=  SEQUENCE {
               organization     DisplayText,
               noticeNumbers    SEQUENCE OF INTEGER }
   DisplayText ::= CHOICE {
        ia5String      IA5String      (SIZE (1..200)),
        visibleString  VisibleString  (SIZE (1..200)),
        bmpString      BMPString      (SIZE (1..200)),
        utf8String     UTF8String     (SIZE (1..200)) }
 </pre>
 */
public class X509PolicyQualifierId extends ASN1ObjectIdentifier {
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
     X509PolicyQualifierIdインスタンスを生成します。<br>
     X.691のX.509による2.0規約規則を採用します。

     @param  inObj   生成もととなる実装Objectオブジェクト
     @param  inAsn1Dec  与えられたオブジェクトに対するASN.1復号器
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyQualifierId(ASN1Object inObj, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        // The superclass constructor does the whole decode and throws on malformed input; the flag
        // keeps its default false.
        super(inObj, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509PolicyQualifierIdインスタンスを生成します。<br>
     X.691のX.509による2.0規約規則を採用します。

     @param  inTLV   生成もととなる実装byte列
     @param  inAsn1Dec  与えられたオブジェクトに対するASN.1復号器
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyQualifierId(byte[] inTLV, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        // Same as above, but the superclass parses the TLV bytes; its decoding exceptions
        // propagate unchanged.
        super(inTLV, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509PolicyQualifierIdインスタンスを生成します。<br>
     本クラスの利用者の意志により<br>
     X.691の符号化規約規則による3.0or2.0の規約規則を採用します。

     @param  inObj   生成もととなる実装Objectオブジェクト
     @param  inAsn1Dec  与えられたオブジェクトに対するASN.1復号器
     @param  inRulesOfExtensibility 拡張性による3.0規約適用の有無
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyQualifierId(ASN1Object inObj, ASN1Decoder inAsn1Dec,
            boolean inRulesOfExtensibility) throws ASN1DecodingException {
        // Java requires super to run first, so the flag is assigned only after the identifier has
        // been fully decoded. Decoding itself is identical to the two-argument form.
        // X509PolicyQualifierInfo calls this form, passing its own flag down.
        super(inObj, inAsn1Dec);
        // フラグ設定
        fRulesOfExtensibility = inRulesOfExtensibility;
    }

    //--------------------------------------------------------------------------
    /**
     X509PolicyQualifierIdインスタンスを生成します。<br>
     本クラスの利用者の意志により<br>
     X.691の符号化規約規則による3.0or2.0の規約規則を採用します。

     @param  inTLV   生成もととなる実装byte列
     @param  inAsn1Dec  与えられたオブジェクトに対するASN.1復号器
     @param  inRulesOfExtensibility 拡張性による3.0規約適用の有無
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyQualifierId(byte[] inTLV, ASN1Decoder inAsn1Dec,
            boolean inRulesOfExtensibility) throws ASN1DecodingException {
        // Byte-array form with the same order: decode in the superclass, then record the flag on
        // this instance.
        super(inTLV, inAsn1Dec);
        // フラグ設定
        fRulesOfExtensibility = inRulesOfExtensibility;
    }

}
