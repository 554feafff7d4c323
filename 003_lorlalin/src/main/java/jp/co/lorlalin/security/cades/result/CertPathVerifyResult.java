/*
 * Declares the read side of one certificate-path verification outcome: the stored certificates and
 * CRLs, views that split them by membership in the signer's certificate chain or by trust-anchor
 * status, a failure reason, a status and two validation dates. The reason codes other than
 * REASON_CERTPATH_NO_ERROR, which is zero, run upward from 0x00060001. The status values are a
 * separate scale from the result constants in AbstractResult: failure here is 3, not 1. The list
 * getters return null, not an empty list, when nothing matches, and the indexed getters throw
 * CAdESParameterException on a bad index.
 */
package jp.co.lorlalin.security.cades.result;

import java.io.Serializable;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.lorlalin.security.cades.CAdESParameterException;

/**
 * 証明パス検証結果を表すクラスへのインタフェース
 *
 * 証明書および失効権限証明書の検証結果を取得するメソッドを定義します。
 *
 */
public interface CertPathVerifyResult extends Serializable {

    /**
     * 正常な証明パスであることを表す定数です。
     */
    int REASON_CERTPATH_NO_ERROR = 0x00000000;
    /**
     * 信頼性未確定であることを表す定数です。
     */
    int REASON_CERTPATH_UNCONFIRMED = 0x00060001;
    /**
     * 署名者証明書がルート証明書であることを表す定数です。
     */
    int REASON_CERTPATH_SIGNERCERT_SELFSIGN = 0x00060002;
    /**
     * 証明パスの構築に失敗したことを表す定数です。
     */
    int REASON_CERTPATH_FAIL_BUILD = 0x00060003;
    /**
     * 構築した証明パスの証明書の中に証明パスの始点となる自己署名証明書が存在しないことを表す定数です。
     */
    int REASON_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS = 0x00060004;
    /**
     * 証明パスの始点となる自己署名証明書と使用された信頼済み証明書の公開鍵が一致しないことを表す定数です。
     */
    int REASON_CERTPATH_TRUSTANCHOR_CORRUPTED = 0x00060005;
    /**
     * 証明パスに有効期間外の証明書が存在することを表す定数です。
     */
    int REASON_CERTPATH_INVALID_VALIDITY = 0x00060006;
    /**
     * 失効状態を確認するのに必要な CRL/OCSPResponse が存在しないことを表す定数です。
     */
    int REASON_CERTPATH_NO_CRL = 0x00060007;
    /**
     * 証明書が失効済みであることを表す定数です。
     */
    int REASON_CERTPATH_ON_CRL = 0x00060008;
    /**
     * CRL/OCSPResponse の発行日時が署名時刻/GeneratedTime 以前となることを表す定数です。
     */
    int REASON_CERTPATH_CRL_THISUPDATE_BEFORE_STS = 0x00060009;
    /**
     * CRL 発行者(CRL 発行証明書/AA発行証明書)の証明パスの構築に失敗したことを表す定数です。
     */
    int REASON_CERTPATH_FAIL_BUILD_CRL_ISSUER = 0x0006000A;
    /**
     * CRL 発行者(CRL 発行証明書/AA発行証明書) の証明パスの始点となる自己署名証明書と使用された信頼済み証明書の公開鍵が一致しないことを表す定数です。
     */
    int REASON_CERTPATH_TRUSTANCHOR_CORRUPTED_CRL_ISSUER = 0x0006000B;
    /**
     * 証明パス CRL 発行者(CRL 発行証明書/AA発行証明書) に有効期間外の証明書が存在することを表す定数です。
     */
    int REASON_CERTPATH_INVALID_VALIDITY_CRL_ISSUER = 0x0006000C;
    /**
     * CRL 発行証明書/AA 発行証明書 の失効状態を確認するのに必要な CRL が存在しないことを表す定数です。
     */
    int REASON_CERTPATH_NO_CRL_CRL_ISSUER = 0x0006000D;
    /**
     * CRL 発行証明書/AA 発行証明書が失効済みであることを表す定数です。
     */
    int REASON_CERTPATH_ON_CRL_CRL_ISSUER = 0x0006000E;
    /**
     * CRL 発行証明書/AA 発行証明書に対しシグネチャ検証が実施されたが, 検証結果が失敗だったことを表す定数です。
     */
    int REASON_CERTPATH_INVALID_SIGNATURE_CRL_CRL_ISSUER = 0x0006000F;
    /**
     * 証明書の有効期限が切れていることを表す定数です。
     */
    int REASON_CERTPATH_EXPIRED = 0x00060010;
    /**
     * 証明書の有効期間が開始していないことを表す定数です。
     */
    int REASON_CERTPATH_NOT_YET_VALID = 0x00060011;
    /**
     * TSP/AA/OCSP/CRL証明書の証明パスが源泉証明書と一致しないことを表す定数です。
     */
    int REASON_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS_CRL_ISSUER = 0x00060012;
    /**
     * 失効時に旧→新で検証し、新→新で検証不可だった場合に格納する。
     */
    int REASON_CERTPATH_NO_NEWWITHNEW_IN_TRUSTED_DIR = 0x00060013;

    /**
     * 失敗証明パスを表す定数です。
     */
    int STATUS_FAILURE = 0x00000003;
    /**
     * 検証成功を表す定数です。
     */
    int STATUS_SUCCESS = 0x00000000;
    /**
     * 警告を表す定数です。
     */
    int STATUS_WARNING = 0x00000002;

    /**
     * 証明書の格納件数を返します。
     *
     * @return 証明書の格納件数が返ります。
     */
    int countAllCertificate();

    /**
     * CRL の格納件数を返します。
     *
     * @return CRLの格納件数が返ります。
     */
    int countAllCRL();

    /**
     * 格納された証明書オブジェクトをすべて返します。
     *
     * @return 証明書オブジェクトが存在する場合、X509CertificateのArrayListが返ります。
     * 存在しない場合、null が返ります。
     */
    ArrayList<X509Certificate> getAllCertificates();

    /**
     * 格納された CRL オブジェクトをすべて返します。
     *
     * @return CRL オブジェクトが存在する場合、X509CRL の ArrayList が返ります。
     * 存在しない場合、null が返ります。
     */
    ArrayList<X509CRL> getAllCRLs();

    /**
     * 格納された信頼済み証明書すべてを返します。
     *
     * @return 信頼済み証明書が存在する場合、X509Certificateの ArrayList が返ります。
     * 存在しない場合、null が返ります。
     */
    ArrayList<X509Certificate> getAllTrustAnchorCertificates();

    /**
     * 格納された証明書オブジェクトを引数で指定されたインデックスから取得します。
     *
     * @param nIndex 取得するインデックスを指定します。
     * @return 指定インデックスの X509Certificate が返ります。
     * @throws CAdESParameterException nIndex の値が不正です。
     */
    X509Certificate getCertificate(int nIndex) throws CAdESParameterException;

    /**
     * 格納された証明書オブジェクトのうち、署名者の証明書チェインに含まれるものを取得します。
     *
     * @return 対応する X509Certificate が存在しない場合、null が返ります。
     */
    ArrayList<X509Certificate> getCertificatesOfSigner();

    /**
     * 格納された証明書オブジェクトのうち、署名者の証明書チェインに含まれないものを取得します。
     *
     * @return 対応する X509Certificate が存在しない場合、null が返ります。
     */
    ArrayList<X509Certificate> getCertificatesOfOther();

    /**
     * 格納された CRL オブジェクトを引数で指定されたインデックスから取得します。
     *
     * @param nIndex 取得する CRL のインデックスを指定します。
     * @return 指定インデックスの X509CRL が返ります。
     * @throws CAdESParameterException nIndex に不正な値が設定された場合
     */
    X509CRL getCRL(int nIndex) throws CAdESParameterException;

    /**
     * 格納された CRL オブジェクトのうち、署名者の証明書チェインに含まれるものを取得します。
     *
     * @return 対応する X509CRL が存在しない場合、null が返ります。
     */
    ArrayList<X509CRL> getCRLsOfSigner();

    /**
     * Counterpart of getCRLsOfSigner that returns the stored CRLs not marked as part of the
     * signer's certificate chain, or null when there are none. In CertPathVerifyResultImpl the two
     * methods split the stored CRLs between them, so, counting a null as zero, their two sizes add
     * up to countAllCRL.
     */
    ArrayList<X509CRL> getCRLsOfOther();

    /**
     * 証明パス検証失敗理由を表す定数を取得します。
     *
     * @return 証明パス検証失敗理由を表す定数
     */
    int getFailureReason();

    /**
     * 証明パス検証ステータスを返します。
     *
     * @return 検証ステータス
     */
    int getStatus();

    /**
     * 証明パス検証日付を返します。
     *
     * @return 証明パス検証日付が返ります。
     */
    Calendar getValidationDate();

    /**
     * CRL/OCSP 検証日付を返します。
     *
     * @return CRL/OCSP 検証日付が返ります。
     */
    Calendar getValidationDateForRevocationInfo();
}
