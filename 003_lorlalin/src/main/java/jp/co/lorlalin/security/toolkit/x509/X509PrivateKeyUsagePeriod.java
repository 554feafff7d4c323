/*
 * Decodes a PrivateKeyUsagePeriod: a sequence with an optional notBefore time tagged [0] and an
 * optional notAfter time tagged [1], at least one of which must be present. Each constructor
 * parses its input, a parsed ASN1Object or raw TLV bytes, into a temporary ASN1Sequence.
 * decodeInitialize then checks each child's tag in a fixed order, unwraps the implicit tag,
 * decodes a GeneralizedTime and re-adds it under the same tag. The getters return the bare times,
 * and the fRulesOfExtensibility flag decides whether unmatched trailing children are rejected or
 * kept.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1GeneralizedTime;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Implicit;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

//######################################################################
/**
 <code>X509PrivateKeyUsagePeriod</code>クラスは、PrivateKeyUsagePeriod拡張フィールドを提供します。<br>
 <pre>
    PrivateKeyUsagePeriod ::= SEQUENCE {
        notBefore       [0]     GeneralizedTime OPTIONAL,
        notAfter        [1]     GeneralizedTime OPTIONAL }
 </pre>
 */
public class X509PrivateKeyUsagePeriod extends ASN1Sequence {
    // 固有定数定義

    /** notBeforeインデックス*/
    private static final int INT_TAGNUMBER_NOT_BEFORE = 0;

    /** notAfterインデックス*/
    private static final int INT_TAGNUMBER_NOT_AFTER = 1;

    // ================================================================
    //    固有オプション(成分コンポーネント)
    // ================================================================
    /** privateKeyUsageNotBeforeコンポーネント*/
    private ASN1GeneralizedTime fNotBefore = null;

    /** privateKeyUsageNotAfterコンポーネント*/
    private ASN1GeneralizedTime fNotAfter = null;

    /**拡張性の規則を適用するか否か*/
    private boolean fRulesOfExtensibility = false;

    // ================================================================
    //    生成系
    // ================================================================
    //--------------------------------------------------------------------------
    /**
     X509PrivateKeyUsagePeriodインスタンスを生成します。<br>
     X.691のX.509による2.0規約規則を採用します。

     @param  inObj   生成もととなる実装Objectオブジェクト
     @param  inAsn1Dec  与えられたオブジェクトに対するASN.1復号器
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PrivateKeyUsagePeriod(ASN1Object inObj, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        // Two-argument form: the flag stays false, so at most two children are allowed and nothing
        // may follow the tagged times.
        super();
        // ASN.1 規約規則の適用
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        // 解析処理
        decodeInitialize(seq, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509PrivateKeyUsagePeriodインスタンスを生成します。<br>
     X.691のX.509による2.0規約規則を採用します。

     @param  inTLV   生成もととなる実装byte列
     @param  inAsn1Dec  与えられたオブジェクトに対するASN.1復号器
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PrivateKeyUsagePeriod(byte[] inTLV, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        // Bytes form of the constructor above; a parse error in the temporary ASN1Sequence stops
        // construction before any tag is checked.
        super();
        // ASN.1 規約規則の適用
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        // 解析処理
        decodeInitialize(seq, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509PrivateKeyUsagePeriodインスタンスを生成します。<br>
     本クラスの利用者の意志により<br>
     X.691の符号化規約規則による3.0or2.0の規約規則を採用します。

     @param  inObj   生成もととなる実装Objectオブジェクト
     @param  inAsn1Dec  与えられたオブジェクトに対するASN.1復号器
     @param  inRulesOfExtensibility   拡張性による3.0規約適用の有無
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PrivateKeyUsagePeriod(ASN1Object inObj, ASN1Decoder inAsn1Dec,
            boolean inRulesOfExtensibility) throws ASN1DecodingException {
        // The flag must be set before decodeInitialize, which reads it for the count limit and for
        // the handling of trailing children.
        super();
        // フラグ設定
        fRulesOfExtensibility = inRulesOfExtensibility;
        // ASN.1 規約規則の適用
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        // 解析処理
        decodeInitialize(seq, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509PrivateKeyUsagePeriodインスタンスを生成します。<br>
     本クラスの利用者の意志により<br>
     X.691の符号化規約規則による3.0or2.0の規約規則を採用します。

     @param  inTLV   生成もととなる実装byte列
     @param  inAsn1Dec  与えられたオブジェクトに対するASN.1復号器
     @param  inRulesOfExtensibility   拡張性による3.0規約適用の有無
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PrivateKeyUsagePeriod(byte[] inTLV, ASN1Decoder inAsn1Dec,
            boolean inRulesOfExtensibility) throws ASN1DecodingException {
        // Same flag-then-decode order as the ASN1Object form.
        super();
        // フラグ設定
        fRulesOfExtensibility = inRulesOfExtensibility;
        // ASN.1 規約規則の適用
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        // 解析処理
        decodeInitialize(seq, inAsn1Dec);
    }

    // ================================================================
    //    SET/GET系
    // ================================================================

    //--------------------------------------------------------------------------
    /**
     notBeforeを取得します。<br>

     @return notBeforeをASN1GeneralizedTimeで返却します。
     */
    public ASN1GeneralizedTime getNotBefore() {
        // Null when the input had no matching [0] child. The bare time is returned, not the tagged
        // wrapper held in this sequence.
        return fNotBefore;
    }

    //--------------------------------------------------------------------------
    /**
     notAfterを取得します。<br>

     @return notAfterをASN1GeneralizedTimeで返却します。
     */
    public ASN1GeneralizedTime getNotAfter() {
        // Null when no [1] child was found at the position after the optional [0] child.
        return fNotAfter;
    }

    // ================================================================
    //    内部処理系
    // ================================================================

    //--------------------------------------------------------------------------
    /**
     推奨構造体の各エレメントへの解析及びデータ取り込みを行います。<br>

     @param  inSeq       検査対象オブジェクト
     @param  inAsn1Dec   検査対象オブジェクトに対するASN.1復号器
      */
    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        ASN1Object obj = null;
        ASN1Implicit elementOfImplicit = null;
        // encodedData records whether either time was decoded. It is checked only at the end,
        // after trailing children have been handled.
        boolean encodedData = false;
        int numberOfElement = inSeq.size();
        // Strict mode caps the sequence at two children, while extensible mode sets no upper
        // limit. An empty sequence passes this check and is rejected only at the end, through
        // encodedData.
        if (!fRulesOfExtensibility) {
            if ((numberOfElement < 0) || (numberOfElement > 2)) {
                // エレメント数不正
                throw new X509DecodingException(this, "Illegal number of elements");
            }
        } else {
            if (numberOfElement < 0) {
                // エレメント数不正
                throw new X509DecodingException(this, "Illegal number of elements");
            }
        }
        if (inSeq.hasMoreElements()) {
            obj = inSeq.getNextElement();
        } else {
            obj = null;
        }
        // notBeforeは条件付オプション (コンテキスト固有タグ[0])
        if ((obj != null) && (obj.equalTag(INT_TAGNUMBER_NOT_BEFORE, (byte) -128))) {
            // Reached only when the first child carries tag number 0 with class byte -128, that is
            // 0x80. The implicit wrapper is opened and its content decoded as GeneralizedTime. The
            // result is then wrapped again with tag 0, so the stored element keeps its tag.
            elementOfImplicit = new ASN1Implicit(obj, inAsn1Dec);
            fNotBefore = new ASN1GeneralizedTime(elementOfImplicit, inAsn1Dec);
            elementOfImplicit = new ASN1Implicit(fNotBefore, INT_TAGNUMBER_NOT_BEFORE);
            addElement(elementOfImplicit);
            if (inSeq.hasMoreElements()) {
                obj = inSeq.getNextElement();
            } else {
                obj = null;
            }
            // Setting the flag here means notBefore alone is enough to pass the final presence
            // check.
            encodedData = true;
        } else {
            // データ指定なし
            fNotBefore = null;
        }
        // notAfterは条件付オプション (コンテキスト固有タグ[1])
        if ((obj != null) && (obj.equalTag(INT_TAGNUMBER_NOT_AFTER, (byte) -128))) {
            // This tests whatever obj now is: the child after notBefore, or the first child when
            // notBefore was absent. Because the order is fixed, input [1] followed by [0] decodes
            // notAfter and leaves the [0] child as trailing data.
            elementOfImplicit = new ASN1Implicit(obj, inAsn1Dec);
            fNotAfter = new ASN1GeneralizedTime(elementOfImplicit, inAsn1Dec);
            elementOfImplicit = new ASN1Implicit(fNotAfter, INT_TAGNUMBER_NOT_AFTER);
            addElement(elementOfImplicit);
            if (inSeq.hasMoreElements()) {
                obj = inSeq.getNextElement();
            } else {
                obj = null;
            }
            encodedData = true;
        } else {
            // データ指定なし
            fNotAfter = null;
        }
        // obj now holds the first child not matched as a time, or null. In extensible mode it and
        // everything after it are appended unparsed, so [0], [1], x gives three elements here with
        // x kept raw. The presence check still follows, so a sequence holding only unmatched
        // children is appended and then rejected.
        if (fRulesOfExtensibility) {
            // 3.0による拡張可能性の適用を行う場合は
            // 余剰エレメントを追加
            while (obj != null) {
                addElement(obj);
                if (inSeq.hasMoreElements()) {
                    obj = inSeq.getNextElement();
                } else {
                    obj = null;
                }
            }
        } else {
            // ２．０に基づく解析を行う場合は
            // 余剰データなしの場合はnull
            if (obj != null) {
                // In strict mode any unmatched child fails; for example, a single child tagged [2]
                // is rejected here before the presence check.
                throw new X509DecodingException(this, "Unnecessary data is attached");
            }
        }
        // 符号化データの存在検査
        if (!encodedData) {
            // 誤構文を発見
            throw new X509DecodingException(this, "Illegal component");
        }
        return;
    }
}
