/*
 * Decodes one PolicyMapping pair, an issuer-domain policy followed by a subject-domain policy,
 * from either an already parsed ASN1Object or raw TLV bytes. Every constructor first builds a
 * temporary ASN1Sequence from its input. decodeInitialize then walks that sequence in order, wraps
 * the first two children as X509CertPolicyId objects, stores them in the fields read by the
 * getters and adds them to this sequence. The fRulesOfExtensibility flag is fixed before decoding
 * starts and decides whether extra trailing children are rejected or kept as raw elements.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

//######################################################################
/**
 <code>X509PolicyMapping</code>クラスは、Policy Mappingsの要素を提供します。<br>
 <pre>
 PolicyMapping ::= SEQUENCE {
     issuerDomainPolicy      CertPolicyId,
     subjectDomainPolicy     CertPolicyId }
 </pre>
 */
public class X509PolicyMapping extends ASN1Sequence {
    // ================================================================
    //    固有オプション(成分コンポーネント)
    // ================================================================

    /**拡張性の規則を適用するか否か*/
    private boolean fRulesOfExtensibility = false;

    /**issuer Domain Policy */
    private X509CertPolicyId fIssuerDomainPolicy = null;

    /**Subject Domain Policy */
    private X509CertPolicyId fSubjectDomainPolicy = null;

    // ================================================================
    //    生成系
    // ================================================================
    //--------------------------------------------------------------------------
    /**
     X509PolicyMapping/IMPLICIT ASN1Sequence変換子<br>
     インスタンスを生成します。<br>
     X.691のX.509による2.0規約規則を採用します。<br>

     @param  inObj       生成もととなる実装ASN1Objectオブジェクト
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyMapping(ASN1Object inObj, ASN1Decoder inAsn1Dec)
            throws ASN1DecodingException {
        // super() leaves this sequence empty, and only the addElement calls in decodeInitialize
        // fill it. Here the flag keeps its default false, so the strict two-element rule applies.
        super();
        // ASN.1 規約規則の適用
        ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
        // 構文解析
        decodeInitialize(seq, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509PolicyMapping/IMPLICIT符号化情報bytes変換子<br>
     インスタンスを生成します。<br>
     X.691のX.509による2.0規約規則を採用します。<br>

     @param  inTLV       生成もととなる実装byte列
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyMapping(byte[] inTLV, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
        // This follows the same path as the ASN1Object form, except that the temporary
        // ASN1Sequence parses the TLV bytes itself. Any decoding error thrown there ends
        // construction before decodeInitialize runs.
        super();
        // ASN.1 規約規則の適用
        ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
        // 構文解析
        decodeInitialize(seq, inAsn1Dec);
    }

    //--------------------------------------------------------------------------
    /**
     X509PolicyMapping/IMPLICIT ASN1Sequence変換子<br>
     インスタンスを生成します。<br>
     本クラスの利用者の意志により<br>
     X.691の符号化規約規則による3.0or2.0の規約規則を採用します。<br>
     @param  inObj       生成もととなる実装ASN1Objectオブジェクト
     @param  inRulesOfExtensibility   拡張性による3.0規約適用の有無
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyMapping(ASN1Object inObj, ASN1Decoder inAsn1Dec,
            boolean inRulesOfExtensibility) throws ASN1DecodingException {
        // The flag must be assigned before decodeInitialize, because that method reads it to pick
        // the element-count rule and passes it to each X509CertPolicyId it builds.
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
     X509PolicyMapping/IMPLICIT符号化情報bytes変換子<br>
     本クラスの利用者の意志により<br>
     X.691の符号化規約規則による3.0or2.0の規約規則を採用します。<br>

     @param  inTLV       生成もととなる実装byte列
     @param  inRulesOfExtensibility   拡張性による3.0規約適用の有無
     @throws ASN1DecodingException  想定外符号化要素発見
     @throws X509DecodingException  想定外符号化要素発見
     */
    public X509PolicyMapping(byte[] inTLV, ASN1Decoder inAsn1Dec, boolean inRulesOfExtensibility)
            throws ASN1DecodingException {
        // Byte-array counterpart of the constructor above, with the same order: flag first,
        // decoding second.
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
     IssuerDomainPolicyを取得します。。<br>

     @return Issuer Domain PolicyをX509CertPolicyId型で返却します。
     */
    public X509CertPolicyId getIssuerDomainPolicy() {
        // On any instance that finished construction this holds the decoded first child, because
        // decodeInitialize either assigns it or throws.
        return fIssuerDomainPolicy;
    }

    //--------------------------------------------------------------------------
    /**
     SubjectDomainPolicyを取得します。。<br>

     @return Subject Domain PolicyをX509CertPolicyId型で返却します。
     */
    public X509CertPolicyId getSubjectDomainPolicy() {
        // Holds the decoded second child; like the issuer value, it is set before the constructor
        // returns or construction fails.
        return fSubjectDomainPolicy;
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
        // obj carries the element most recently taken from inSeq; every step below reads it and
        // then advances, so children are consumed strictly in input order.
        ASN1Object obj = null;
        int numberOfElement = inSeq.size();
        // Strict mode demands exactly two children, while extensible mode only sets a minimum of
        // two. For example, a sequence of three children is rejected here in strict mode before
        // any child is parsed, but accepted in extensible mode.
        if (!fRulesOfExtensibility) {
            if (numberOfElement != 2) {
                // エレメント数不正
                throw new X509DecodingException(this, "Illegal number of elements");
            }
        } else {
            if (numberOfElement < 2) {
                // エレメント数不正
                throw new X509DecodingException(this, "Illegal number of elements");
            }
        }
        // issuerDomainPolicy      CertPolicyId,
        if (inSeq.hasMoreElements()) {
            obj = inSeq.getNextElement();
        } else {
            obj = null;
        }
        // The first child is always taken as issuerDomainPolicy, and X509CertPolicyId decodes it
        // with the same flag. A failure in that decode propagates out of the constructor.
        if (obj != null) {
            fIssuerDomainPolicy = new X509CertPolicyId(obj, inAsn1Dec, fRulesOfExtensibility);
            // The parsed wrapper, not the raw obj, is added, so element 0 of this sequence is the
            // same object that getIssuerDomainPolicy returns.
            addElement(fIssuerDomainPolicy);
        } else {
            // 必須データ不足 issuerDomainPolicy
            throw new X509DecodingException(this, "Necessary data is not attached");
        }
        // subjectDomainPolicy     CertPolicyId }
        if (inSeq.hasMoreElements()) {
            obj = inSeq.getNextElement();
        } else {
            obj = null;
        }
        if (obj != null) {
            fSubjectDomainPolicy = new X509CertPolicyId(obj, inAsn1Dec, fRulesOfExtensibility);
            addElement(fSubjectDomainPolicy);
        } else {
            // 必須データ不足 subjectDomainPolicy
            throw new X509DecodingException(this, "Necessary data is not attached");
        }
        // This reads one element past the two required ones. obj stays null when the input had
        // exactly two, which is the only outcome strict mode accepts.
        if (inSeq.hasMoreElements()) {
            obj = inSeq.getNextElement();
        } else {
            obj = null;
        }
        // In extensible mode every remaining child is appended unparsed after the two policies.
        // With four input children, elements 2 and 3 of this sequence are the raw third and fourth
        // objects, while the getters still return the first two.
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
