/*
 * Decodes a SkipCerts count, an ASN.1 INTEGER that must not be negative. Each constructor lets the
 * ASN1Integer superclass decode its input, a parsed ASN1Object or raw TLV bytes, and then calls
 * checkValue. An instance is therefore returned only once its value has passed the sign check. The
 * optional flag is stored between decoding and checking and takes no part in the check.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;

//######################################################################
/**
 <code>X509SkipCerts</code>クラスは、スキップする証明書数を表す
クラスを提供します。<br>
 <pre>
      SkipCerts ::= INTEGER (0..MAX)
 </pre>
 */
public class X509SkipCerts extends ASN1Integer {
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
     X509SkipCerts/ASN1Integer変換子<br>
     インスタンスを生成します。<br>
     X.691のX.509による2.0規約規則を採用します。<br>

     @param  inObj       生成もととなる実装ASN1Objectオブジェクト
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509SkipCerts(ASN1Object inObj, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        // Superclass decoding comes first because checkValue reads the decoded value through
        // compareTo; a negative value makes construction throw.
        super(inObj, inAsn1Dec);
        // 値検査
        checkValue();
    }

    //--------------------------------------------------------------------------
    /**
     X509SkipCerts/符号化情報bytes変換子<br>
     インスタンスを生成します。<br>
     X.691のX.509による2.0規約規則を採用します。<br>

     @param  inTLV       生成もととなる実装byte列
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509SkipCerts(byte[] inTLV, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        // Bytes form: the superclass parses the TLV, then the same sign check runs.
        super(inTLV, inAsn1Dec);
        // 値検査
        checkValue();
    }

    //--------------------------------------------------------------------------
    /**
     X509SkipCerts/ASN1Integer変換子<br>
     インスタンスを生成します。<br>
     本クラスの利用者の意志により<br>
     X.691の符号化規約規則による3.0or2.0の規約規則を採用します。<br>

     @param  inObj       生成もととなる実装ASN1Objectオブジェクト
     @param  inRulesOfExtensibility   拡張性による3.0規約適用の有無
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509SkipCerts(ASN1Object inObj, ASN1Decoder inAsn1Dec,
            boolean inRulesOfExtensibility) throws ASN1DecodingException {
        // The flag is recorded between decoding and the check; the accepted range is the same as
        // in the two-argument form.
        super(inObj, inAsn1Dec);
        // フラグ設定
        fRulesOfExtensibility = inRulesOfExtensibility;
        // 値検査
        checkValue();
    }

    //--------------------------------------------------------------------------
    /**
     X509SkipCerts/符号化情報bytes変換子<br>
     本クラスの利用者の意志により<br>
     X.691の符号化規約規則による3.0or2.0の規約規則を採用します。<br>

     @param  inTLV       生成もととなる実装byte列
     @param  inRulesOfExtensibility   拡張性による3.0規約適用の有無
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509SkipCerts(byte[] inTLV, ASN1Decoder inAsn1Dec,
            boolean inRulesOfExtensibility) throws ASN1DecodingException {
        // Same order for byte input: decode, record the flag, then check the sign.
        super(inTLV, inAsn1Dec);
        // フラグ設定
        fRulesOfExtensibility = inRulesOfExtensibility;
        // 値検査
        checkValue();
    }

    // ================================================================
    //    オブジェクト処理系
    // ================================================================
    //--------------------------------------------------------------------------
    /**
     格納されている値が負数でないかを検査します。<br>

     @throws X509DecodingException  想定外符号化要素発見
     */
    private void checkValue() throws X509DecodingException {
        // 負数チェック
        if (compareTo(0) == -1) {
            // 負数が指定されている
            throw new X509DecodingException(this, "Specified of negative number");
        }
        // Reached when compareTo(0) returned anything other than -1. Zero and positive values such
        // as 5 pass, so a SkipCerts of 0 is accepted.
        return;
    }
}
