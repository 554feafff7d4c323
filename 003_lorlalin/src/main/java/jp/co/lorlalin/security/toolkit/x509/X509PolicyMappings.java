/*
 * Decodes a PolicyMappings list, a SEQUENCE OF PolicyMapping that must hold at least one entry,
 * from a parsed ASN1Object or raw TLV bytes. Each constructor parses its input into a temporary
 * ASN1SequenceOf, then decodeInitialize turns every child into an X509PolicyMapping and appends it
 * here. The fRulesOfExtensibility flag does not relax this list's own count rule. It is only
 * handed down to each X509PolicyMapping, which decides how strictly its own pair is checked.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;

//######################################################################
/**
 <code>X509PolicyMappings</code>クラスは、Policy Mappings構造を提供します。<br>
 <pre>
    PolicyMappings ::= SEQUENCE SIZE (1..MAX) OF PolicyMapping
 </pre>
 */
public class X509PolicyMappings extends ASN1SequenceOf {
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
     X509PolicyMappingsインスタンスを生成します。<br>
     X.691のX.509による2.0規約規則を採用します。<br>

     @param  inObj   生成もととなる実装Objectオブジェクト
     @param  inAsn1Dec  与えられたオブジェクトに対するASN.1復号器
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyMappings(ASN1Object inObj, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        // This sequence starts empty and gains entries only in decodeInitialize. The default false
        // flag makes every child PolicyMapping use the strict exactly-two rule.
        super();
        // ASN.1 規約規則の適用
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inObj, inAsn1Dec);
        // 解析処理
        decodeInitialize(seqOf, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509PolicyMappingsインスタンスを生成します。<br>
     X.691のX.509による2.0規約規則を採用します。<br>

     @param  inTLV   生成もととなる実装byte列
     @param  inAsn1Dec  与えられたオブジェクトに対するASN.1復号器
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyMappings(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        // Bytes form of the constructor above; a parse error in the temporary ASN1SequenceOf
        // propagates before any child is decoded.
        super();
        // ASN.1 規約規則の適用
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inTLV, inAsn1Dec);
        // 解析処理
        decodeInitialize(seqOf, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509PolicyMappingsインスタンスを生成します。<br>
     本クラスの利用者の意志により<br>
     X.691の符号化規約規則による3.0or2.0の規約規則を採用します。<br>

     @param  inObj   生成もととなる実装Objectオブジェクト
     @param  inAsn1Dec  与えられたオブジェクトに対するASN.1復号器
     @param  inRulesOfExtensibility   拡張性による3.0規約適用の有無
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyMappings(ASN1Object inObj, ASN1Decoder inAsn1Dec,
            boolean inRulesOfExtensibility) throws ASN1DecodingException {
        // The flag must be set before decodeInitialize, because the loop reads it when creating
        // each X509PolicyMapping. Assigning it later would leave every child decoded strictly.
        super();
        // フラグ設定
        fRulesOfExtensibility = inRulesOfExtensibility;
        // ASN.1 規約規則の適用
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inObj, inAsn1Dec);
        // 解析処理
        decodeInitialize(seqOf, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509PolicyMappingsインスタンスを生成します。<br>
     本クラスの利用者の意志により<br>
     X.691の符号化規約規則による3.0or2.0の規約規則を採用します。<br>

     @param  inTLV   生成もととなる実装byte列
     @param  inAsn1Dec  与えられたオブジェクトに対するASN.1復号器
     @param  inRulesOfExtensibility   拡張性による3.0規約適用の有無
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyMappings(byte[] inTLV, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility)
            throws ASN1DecodingException {
        // Same order as the ASN1Object form: flag, then parse, then per-child decoding.
        super();
        // フラグ設定
        fRulesOfExtensibility = inRulesOfExtensibility;
        // ASN.1 規約規則の適用
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inTLV, inAsn1Dec);
        // 解析処理
        decodeInitialize(seqOf, inAsn1Dec);
    }

    // ================================================================
    //    SET/GET系
    // ============ =====================================================
    //--------------------------------------------------------------------------
    /**
     PolicyMappingsから要素番目のPolicyMappingコンポーネントを取得します。<br>

     @param  inIndex 要素番号
     @return PolicyMappingをX509PolicyMapping型で返します。
     */
    public X509PolicyMapping getPolicyMapping(int inIndex) {
        // The cast holds for entries created by decodeInitialize, which appends only
        // X509PolicyMapping objects. Index 0 is the first mapping in encoded order.
        return (X509PolicyMapping)elementAt(inIndex);
    }

    // ================================================================
    //    オブジェクト処理系
    // ================================================================
    //--------------------------------------------------------------------------
    /**
     推奨構造体の各エレメントへの解析及びデータ取り込みを行います。<br>

     @param  inSeqOf     検査対象オブジェクト
     @param  inAsn1Dec   検査対象オブジェクトに対するASN.1復号器
      */
    private void decodeInitialize(ASN1SequenceOf inSeqOf, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        // The list is decoded all or nothing: a failure in any child X509PolicyMapping propagates
        // out of the constructor, so no partly filled list is handed back.
        ASN1Object obj = null;
        X509PolicyMapping policyMaping = null;
        // size() is read once up front and sets the loop count. An empty input list fails the
        // check below, and the flag gives no exemption from it.
        int numberOfElement = inSeqOf.size();
        // PolicyMappingは1つ以上の要素数が必要
        if (numberOfElement < 1) {
            // エレメント数不正
            // A SEQUENCE must have atleast one element.
            throw new X509DecodingException(this, "Illegal number of elements");
        }
        // 各要素をPolicyMappingとして解析し、拡張性の規則を引き継ぐ
        for (int i = 0; i < numberOfElement;  i++) {
            // getNextElement is called exactly size() times, so each child is consumed once in
            // input order. With three encoded mappings, elements 0, 1 and 2 here are their decoded
            // forms in the same order.
            obj = inSeqOf.getNextElement();
            policyMaping = new X509PolicyMapping(obj, inAsn1Dec, fRulesOfExtensibility);
            addElement(policyMaping);
        }
        return;
    }
}
