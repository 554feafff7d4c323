/*
 * Decodes a PolicyQualifierInfo: a required qualifier identifier followed by an optional qualifier
 * of any type. Each constructor parses its input, a parsed ASN1Object or raw TLV bytes, into a
 * temporary ASN1Sequence. decodeInitialize then reads the children in order, storing the
 * identifier as an X509PolicyQualifierId and an optional second child as an ASN1Any, and appends
 * both to this sequence. The fRulesOfExtensibility flag decides whether children beyond the second
 * are an error or are kept unparsed.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

//######################################################################
/**
 <code>X509PolicyQualifierInfo</code>クラスは、Policy Qualifier構造を提供します。<br>
 <pre>
    PolicyQualifierInfo ::= SEQUENCE {
         policyQualifierId  PolicyQualifierId,
         qualifier          ANY OPTIONAL }
 </pre>
 */
public class X509PolicyQualifierInfo extends ASN1Sequence {
    // ================================================================
    //    固有オプション(成分コンポーネント)
    // ================================================================

    /**拡張性の規則を適用するか否か*/
    private boolean fRulesOfExtensibility = false;

    /**Policy Qualifier ID*/
    private X509PolicyQualifierId fPolicyQualifierId = null;

    /**Qualifier*/
    private ASN1Any fQualifier = null;

    // ================================================================
    //    生成系
    // ================================================================
    //--------------------------------------------------------------------------
    /**
     X509PolicyQualifierInfo/IMPLICIT ASN1Sequence変換子<br>
     インスタンスを生成します。<br>
     X.691のX.509による2.0規約規則を採用します。<br>

     @param  inObj       生成もととなる実装ASN1Objectオブジェクト
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyQualifierInfo(ASN1Object inObj, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        // Two-argument form: the flag stays false, so the input may hold only one or two children.
        super();
        // ASN.1 規約規則の適用
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        // 構文解析
        decodeInitialize(seq, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509PolicyQualifierInfo/IMPLICIT符号化情報bytes変換子<br>
     インスタンスを生成します。<br>
     X.691のX.509による2.0規約規則を採用します。<br>

     @param  inTLV       生成もととなる実装byte列
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyQualifierInfo(byte[] inTLV, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        // Bytes form of the constructor above; errors from parsing the TLV stop construction
        // before decodeInitialize runs.
        super();
        // ASN.1 規約規則の適用
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        // 構文解析
        decodeInitialize(seq, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509PolicyQualifierInfo/IMPLICIT ASN1Sequence変換子<br>
     インスタンスを生成します。<br>
     本クラスの利用者の意志により<br>
     X.691の符号化規約規則による3.0or2.0の規約規則を採用します。<br>

     @param  inObj       生成もととなる実装ASN1Objectオブジェクト
     @param  inRulesOfExtensibility   拡張性による3.0規約適用の有無
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyQualifierInfo(ASN1Object inObj, ASN1Decoder inAsn1Dec,
            boolean inRulesOfExtensibility) throws ASN1DecodingException {
        // The flag is set before decodeInitialize, which reads it for both the count rule and the
        // trailing-element rule and forwards it to X509PolicyQualifierId.
        super();
        // フラグ設定
        fRulesOfExtensibility = inRulesOfExtensibility;
        // ASN.1 規約規則の適用
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        // 構文解析
        decodeInitialize(seq, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509PolicyQualifierInfo/IMPLICIT符号化情報bytes変換子<br>
     本クラスの利用者の意志により<br>
     X.691の符号化規約規則による3.0or2.0の規約規則を採用します。<br>

     @param  inTLV       生成もととなる実装byte列
     @param  inRulesOfExtensibility   拡張性による3.0規約適用の有無
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyQualifierInfo(byte[] inTLV, ASN1Decoder inAsn1Dec,
            boolean inRulesOfExtensibility) throws ASN1DecodingException {
        // Same flag-then-decode order as the ASN1Object form.
        super();
        // フラグ設定
        fRulesOfExtensibility = inRulesOfExtensibility;
        // ASN.1 規約規則の適用
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        // 構文解析
        decodeInitialize(seq, inAsn1Dec);
    }

    // ================================================================
    //    SET/GET系
    // ============ =====================================================
    //--------------------------------------------------------------------------
    /**
     PolicyQualifierIdを取得します。。<br>

     @return PolicyQualifierIdをX509PolicyQualifierId型で返却します。
     */
    public X509PolicyQualifierId getPolicyQualifierId() {
        // Set on every instance that finished construction, since decodeInitialize either assigns
        // it or throws.
        return fPolicyQualifierId;
    }

    //--------------------------------------------------------------------------
    /**
     Qualifierを取得します。。<br>

     @return QualifierをASN1Any型で返却します。
     */
    public ASN1Any getQualifier() {
        // Null when the input held only the identifier. Otherwise it is the second child wrapped
        // as ASN1Any, whatever that child's actual type.
        return fQualifier;
    }

    // ================================================================
    //    オブジェクト処理系
    // ================================================================
    //--------------------------------------------------------------------------
    /**
     指定したオブジェクトがASN.1構造の適合規則に適合しているかを確認し、<br>
     各要素を取り込みます。<br>
     *
     @param  inSeq        検査対象オブジェクト
     @param  inAsn1Dec    検査対象オブジェクトに対するASN.1復号器
      */
    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        // obj always holds the next unread child, or null once the input is exhausted; each step
        // reads it and then advances.
        ASN1Object obj = null;
        int numberOfElement = inSeq.size();
        // Strict mode accepts one or two children, while extensible mode only requires at least
        // one. For example, three children fail here in strict mode, but in extensible mode they
        // pass and the third is appended later.
        if (!fRulesOfExtensibility) {
            if ((numberOfElement < 1) || (numberOfElement > 2)) {
                // エレメント数不正
                throw new X509DecodingException(this, "Illegal number of elements");
            }
        } else {
            if (numberOfElement < 1) {
                // エレメント数不正
                // A SEQUENCE must have atleast one element.
                throw new X509DecodingException(this, "Illegal number of elements");
            }
        }
        // PolicyQualifierId
        if (inSeq.hasMoreElements()) {
            obj = inSeq.getNextElement();
        } else {
            obj = null;
        }
        // The first child is always taken as the qualifier identifier and decoded with the same
        // flag; an identifier decode error propagates out.
        if (obj != null) {
            fPolicyQualifierId = new X509PolicyQualifierId(obj, inAsn1Dec, fRulesOfExtensibility);
            addElement(fPolicyQualifierId);
        } else {
            // 必須データ不足 PolicyQualifierId
            throw new X509DecodingException(this, "Necessary data is not attached");
        }
        // Qualifier
        if (inSeq.hasMoreElements()) {
            obj = inSeq.getNextElement();
        } else {
            obj = null;
        }
        // A second child, if present, is taken as the qualifier whatever the identifier is.
        // ASN1Any accepts it, and the read then advances to a possible third child.
        if (!(obj == null)) {
            // データ指定あり
            fQualifier = new ASN1Any(obj, inAsn1Dec);
            addElement(fQualifier);
            if (inSeq.hasMoreElements()) {
                obj = inSeq.getNextElement();
            } else {
                obj = null;
            }
        } else {
            // データ指定なし
            fQualifier = null;
        }
        // obj now holds the third child or null. In extensible mode, input [id, q, x, y] leaves
        // this sequence with id and q parsed plus x and y appended raw. In strict mode any third
        // child throws.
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
            // 2.0に基づく解析を行う場合は
            // 余剰データなしの場合はnull
            if (obj != null) {
                throw new X509DecodingException(this, "Unnecessary data is attached");
            }
        }
        return;
    }
}
