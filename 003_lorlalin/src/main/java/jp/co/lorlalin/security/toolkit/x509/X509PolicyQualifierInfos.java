/*
 * Decodes a non-empty SEQUENCE OF PolicyQualifierInfo from a parsed ASN1Object or raw TLV bytes.
 * Each constructor parses its input into a temporary ASN1SequenceOf, and decodeInitialize converts
 * every child into an X509PolicyQualifierInfo, appending them here in input order. The
 * fRulesOfExtensibility flag does not change this list's own minimum of one entry. It is passed to
 * each entry, where it decides whether extra children inside that entry are rejected or kept.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;

//######################################################################
/**
 <code>X509PolicyQualifierInfos</code>クラスは、Policy Qualifier構造を提供します。<br>
 <pre>
    SEQUENCE SIZE (1..MAX) OF Policy Qualifier
 </pre>
 */
public class X509PolicyQualifierInfos extends ASN1SequenceOf {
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
     X509PolicyQualifierInfos/IMPLICIT ASN1Sequence変換子<br>
     インスタンスを生成します。<br>
     X.691のX.509による2.0規約規則を採用します。<br>

     @param  inObj       生成もととなる実装ASN1Objectオブジェクト
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyQualifierInfos(ASN1Object inObj, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        // This list starts empty and gains entries only through decodeInitialize. The default
        // false flag makes each entry allow at most two children.
        super();
        // ASN.1 規約規則の適用
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inObj, inAsn1Dec);
        // 構文解析
        decodeInitialize(seqOf, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509PolicyQualifierInfos/IMPLICIT符号化情報bytes変換子<br>
     インスタンスを生成します。<br>
     X.691のX.509による2.0規約規則を採用します。<br>

     @param  inTLV       生成もととなる実装byte列
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyQualifierInfos(byte[] inTLV, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        // Bytes form of the above; a malformed outer encoding fails in the ASN1SequenceOf
        // constructor before any entry is read.
        super();
        // ASN.1 規約規則の適用
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inTLV, inAsn1Dec);
        // 構文解析
        decodeInitialize(seqOf, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509PolicyQualifierInfos/IMPLICIT ASN1Sequence変換子<br>
     インスタンスを生成します。<br>
     本クラスの利用者の意志により<br>
     X.691の符号化規約規則による3.0or2.0の規約規則を採用します。<br>

     @param  inObj       生成もととなる実装ASN1Objectオブジェクト
     @param  inRulesOfExtensibility   拡張性による3.0規約適用の有無
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyQualifierInfos(ASN1Object inObj, ASN1Decoder inAsn1Dec,
            boolean inRulesOfExtensibility) throws ASN1DecodingException {
        // The flag is assigned before decodeInitialize, because the loop passes it to every
        // X509PolicyQualifierInfo it creates.
        super();
        // フラグ設定
        fRulesOfExtensibility = inRulesOfExtensibility;
        // ASN.1 規約規則の適用
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inObj, inAsn1Dec);
        // 構文解析
        decodeInitialize(seqOf, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509PolicyQualifierInfos/IMPLICIT符号化情報bytes変換子<br>
     本クラスの利用者の意志により<br>
     X.691の符号化規約規則による3.0or2.0の規約規則を採用します。<br>

     @param  inTLV       生成もととなる実装byte列
     @param  inRulesOfExtensibility   拡張性による3.0規約適用の有無
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyQualifierInfos(byte[] inTLV, ASN1Decoder inAsn1Dec,
            boolean inRulesOfExtensibility) throws ASN1DecodingException {
        // Same flag-then-decode order as the ASN1Object form.
        super();
        // フラグ設定
        fRulesOfExtensibility = inRulesOfExtensibility;
        // ASN.1 規約規則の適用
        ASN1SequenceOf seqOf = new ASN1SequenceOf(inTLV, inAsn1Dec);
        // 構文解析
        decodeInitialize(seqOf, inAsn1Dec);
    }

    // ================================================================
    //    SET/GET系
    // ============ =====================================================
    //--------------------------------------------------------------------------
    /**
     要素番目のPolicyQualifierInfoを取得します。。<br>

     @param  inIndex 要素番号
     @return PolicyQualifierInfoをX509PolicyQualifierInfo型で返却します。
     */
    public X509PolicyQualifierInfo getPolicyQualifierInfo(int inIndex) {
        // Entries added by decodeInitialize are all X509PolicyQualifierInfo, which is what makes
        // this cast hold; indices follow input order.
        return (X509PolicyQualifierInfo)elementAt(inIndex);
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
        // Decoding is all or nothing: an exception from any entry leaves the constructor, so no
        // partially filled list is returned.
        ASN1Object obj = null;
        X509PolicyQualifierInfo policyQualifierInfo = null;
        // The count is taken once and bounds the loop; an empty input list is rejected whatever
        // the flag.
        int numberOfElement = inSeqOf.size();
        // PolicyQualifierInfoは1つ以上の要素数が必要
        if (numberOfElement < 1) {
            // エレメント数不正
            // A SEQUENCE must have atleast one element.
            throw new X509DecodingException(this, "Illegal number of elements");
        }
        // 各要素をPolicyQualifierInfoとして解析し、拡張性の規則を引き継ぐ
        for (int i = 0; i < numberOfElement;  i++) {
            // Exactly size() reads are made, one per child. With two encoded qualifiers, element 0
            // here is the first decoded and element 1 the second.
            obj = inSeqOf.getNextElement();
            // Each entry is fully decoded here, including its own count and trailing-element
            // checks, before the next child is read.
            policyQualifierInfo = new X509PolicyQualifierInfo(obj, inAsn1Dec, fRulesOfExtensibility);
            addElement(policyQualifierInfo);
        }
        return;
    }
}
