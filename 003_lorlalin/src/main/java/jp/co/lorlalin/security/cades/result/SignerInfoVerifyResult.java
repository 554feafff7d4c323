package jp.co.lorlalin.security.cades.result;

import java.io.Serializable;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;

import jp.co.lorlalin.security.cades.CAdESParameterException;

/**
 * SignerInfo検証結果インタフェースです。 <br>
 */
public interface SignerInfoVerifyResult extends Serializable {

    /** CAdES-BES */
    int FORM_ES_BES = 1;

    /** CAdES-EPES */
    int FORM_ES_EPES = 2;

    /** CAdES-T */
    int FORM_ES_T = 3;

    /** CAdES-C */
    int FORM_ES_C = 4;

    /** CAdES-X Type1 */
    int FORM_ES_X_TYPE1 = 5;

    /** CAdES-X-L Type1 */
    int FORM_ES_X_TYPE1_LONG = 6;

    /** CAdES-X Type2 */
    int FORM_ES_X_TYPE2 = 7;

    /** CAdES-X-L Type2 */
    int FORM_ES_X_TYPE2_LONG = 8;

    /** CAdES-X-L */
    int FORM_ES_X_LONG = 9;

    /** CAdES-A */
    int FORM_ES_A = 10;

    /** CAdES-X Type1, Type2共存 */
    int FORM_ES_X_TYPE1_TYPE2 = 11;

    /** CAdES-X-L Type1, Type2共存 */
    int FORM_ES_X_TYPE1_TYPE2_LONG = 12;

    /** ステータス 成功 */
    int STATUS_SUCCESS = 0;

    /** ステータス 警告付き成功 */
    int STATUS_SUCCESS_WITH_MODS = 1;

    /** ステータス 警告 */
    int STATUS_WARNING = 2;

    /** ステータス 失敗 */
    int STATUS_FAILURE = 3;

    /** ATS 検証結果の失敗 */
    int REASON_ATS_VERIFY_FAILURE = 0x00010001;

    /** ATS 検証結果の警告 */
    int REASON_ATS_VERIFY_WARNING = 0x00010002;

    /** STS 検証結果の失敗 */
    int REASON_STS_VERIFY_FAILURE = 0x00020001;

    /** STS 検証結果の警告 */
    int REASON_STS_VERIFY_WARNING = 0x00020002;

    /** 署名者証明書 CertID digest 不一致 */
    int REASON_SIGCERT_UNMATCH_DIGEST_OF_SIGNER_CERTIFICATE = 0x00040001;

    /** 署名者証明書 CertID issuerSerial 不一致 */
    int REASON_SIGCERT_UNMATCH_ISSUERSERIAL_OF_SIGNER_CERTIFICATE = 0x00040002;

    /** SignerInfo SignerIdentifier 不一致 */
    int REASON_SIGCERT_UNMATCH_SIGNERIDENTIFIER_OF_SIGNERINFO = 0x00040003;

    /**
     * IssuerSerialのSerialNumberを指定した証明書が複数存在
     * または、複数のIssuerSerialを指定した証明書が存在
     */
    int REASON_SIGCERT_MULTI_SIGNER_CERT_IN_ISSUERSERIAL    = 0x00040004;
    
    /** 署名値 署名者証明書による正常性不明 */
    int REASON_SIGVAL_UNCONFIRMED = 0x00050001;

    /** 署名値 不一致 */
    int REASON_SIGVAL_UMMATCH = 0x00050002;
    
    /** 証明書パス 未確定 */
    int REASON_CERTPATH_UNCONFIRMED = 0x00060001;

    /** 証明書パス SignerCertが自己署名 */
    int REASON_CERTPATH_SIGNERCERT_SELFSIGN = 0x00060002;

    /** 証明書パス 構築失敗 */
    int REASON_CERTPATH_FAIL_BUILD = 0x00060003;

    /** 証明書パス 証明書パスの終点となる信頼アンカが検証情報格納領域で検出できない */
    int REASON_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS = 0x00060004;

    /** 証明書パス 証明書パスに含まれる信頼アンカが信頼アンカとして成立しない */
    int REASON_CERTPATH_TRUSTANCHOR_CORRUPTED = 0x00060005;

    /** 証明書パス 証明書パスに含まれる証明書の有効期限が不正 */
    int REASON_CERTPATH_INVALID_VALIDITY = 0x00060006;

    /** 証明書パス CRLが検証情報格納領域で検出できない */
    int REASON_CERTPATH_NO_CRL = 0x00060007;

    /** 証明書パス CRLに証明書のシリアル番号が含まれる */
    int REASON_CERTPATH_ON_CRL = 0x00060008;

    /** 証明書パス CRLのthisUpdateがSTSの生成時刻より前 */
    int REASON_CERTPATH_CRL_THISUPDATE_BEFORE_STS = 0x00060009;

    /** CRL発行者 証明書パス 構築失敗 */
    int REASON_CERTPATH_FAIL_BUILD_CRL_ISSUER = 0x0006000A;

    /** CRL発行者 証明書パス 証明書パスに含まれる信頼アンカが信頼アンカとして成立しない */
    int REASON_CERTPATH_TRUSTANCHOR_CORRUPTED_CRL_ISSUER = 0x0006000B;

    /** CRL発行者 証明書パス 証明書パスに含まれる証明書の有効期限が不正 */
    int REASON_CERTPATH_INVALID_VALIDITY_CRL_ISSUER = 0x0006000C;

    /** CRL発行者 証明書パス CRLが検証情報格納領域で検出できない */
    int REASON_CERTPATH_NO_CRL_CRL_ISSUER = 0x0006000D;

    /** CRL発行者 証明書パス CRLに証明書のシリアル番号が含まれる */
    int REASON_CERTPATH_ON_CRL_CRL_ISSUER = 0x0006000E;

    /** CRL発行者 証明書パス CRLの署名無効 */
    int REASON_CERTPATH_INVALID_SIGNATURE_CRL_CRL_ISSUER = 0x0006000F;
    
    /** 証明書有効期限切れ */
    int REASON_CERTPATH_EXPIRED = 0x00060010;
    
    /** 証明書有効期限前 */
    int REASON_CERTPATH_NOT_YET_VALID = 0x00060011;
    
    /** CRL発行者 証明書パスの終点となる信頼アンカが検証情報格納領域で検出できない */
    int REASON_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS_CRL_ISSUER = 0x00060012;
    
    /** 信頼ディレクトリにNewWithNew証明書が存在しない */
    int REASON_CERTPATH_NO_NEWWITHNEW_IN_TRUSTED_DIR = 0x00060013;
    
    /** 証明書参照 未確定 */
    int REASON_CERTREF_UNCONFIRMED = 0x00070001;

    /** 証明書参照 署名者証明書の証明書識別子が冗長 */
    int REASON_CERTREF_VERBOSE_SIGNER_CERT = 0x00070002;

    /** 証明書参照 証明書識別子から同定される証明書が不十分 */
    int REASON_CERTREF_UNSUBSTANTIAL_CERT = 0x00070003;

    /** 証明書参照 署名者証明書の証明書識別子が含まれない */
    int REASON_CERTREF_SIGNER_CERT_ABSENT = 0x00070004;

    /** 証明書参照 証明書識別子リストに存在する証明書識別子にシリアル番号が含まれない */
    int REASON_CERTREF_ISSUER_SERIAL_ABSENT = 0x00070005;

    /** 証明書参照 CA証明書の集合が不十分 */
    int REASON_CERTREF_INSUFFICIENT_SET_OF_CA_CERTS = 0x00070006;
    
    /** 失効情報参照 未確定 */
    int REASON_REVREF_UNCONFIRMED = 0x00080001;

    /** 失効情報参照 識別子から同定されるCRLが不十分 */
    int REASON_REVREF_UNSUBSTANTIAL_CRL = 0x00080002;

    /** 失効情報参照 署名者証明書に対するCRLが存在しない */
    int REASON_REVREF_CRL_FOR_SIGNER_ABSENT = 0x00080003;

    /** 失効情報参照 CRLValidatedIDが複数存在 */
    int REASON_REVREF_MULTI_CRLVALIDATEDID = 0x00080004;

    /** 失効情報参照 OtherCertIDに対応しないCrlOcspRefが存在 */
    int REASON_REVREF_CRLOCSPREF_NOT_RELATING_TO_OTHERCERTID = 0x00080005;

    /** 失効情報参照 検証データのCA証明書の集合が不十分 */
    int REASON_REVREF_INSUFFICIENT_SET_OF_CA_CERTS_VALIDATIONDATA = 0x00080006;
    
    /**
     * 署名時刻 証明書による正常性不明
     */
    int REASON_SIGTIME_UNCONFIRMED_BY_CERT = 0x00090001;

    /**
     * 署名時刻において証明書が無効
     */
    int REASON_SIGTIME_INVALIDITY_CERT = 0x00090002;

    /**
     * signing-time属性の時刻が検証実施時刻より未来だとき
     */
    int REASON_SIGTIME_AFTER_VERIFYDATE = 0x00090003;

    /**
     * signing-time属性の時刻がSTSのgenTime属性の時刻より未来だとき
     */
    int REASON_SIGTIME_AFTER_STS_GENTIME = 0x00090005;

    /**
     * エラーが詳細なタイムスタンプトークン検証結果にて確認
     */
    int REASON_OTHER_VERBOSE_FAILURE_TIMESTAMPVERIFYRESULT = 0x000F0001;

    /**
     * MessageDigest 不一致
     */
    int REASON_MSGDIG_UNMATCH = 0x000A0001;

    /**
     * ステータスを返します。 <br>
     * 
     * @return ステータス
     */
    int getStatus();

    /**
     * 失敗原因を取得します。 <br>
     * 
     * @return 失敗原因
     */
    int[] getFailureReason();

    /**
     * 使用された証明書のインデックスの証明書を取得します。<br>
     * 
     * @param i
     *            インデックス
     * @return 証明書
     * @throws CAdESParameterException
     *             i が使用されている証明書のインデックス以外の場合
     */
    Certificate getCertificate(int i) throws CAdESParameterException;

    /**
     * 使用された証明書の数を取得します。<br>
     * 
     * @return 証明書の数
     */
    int countCertificate();

    /**
     * 使用されたCRLのインデックスのCRLを取得します。<br>
     * 
     * @param i
     *            インデックス
     * @return CRL
     * @throws CAdESParameterException
     *             i が使用されているCRLのインデックス以外の場合
     */
    CRL getCRL(int i) throws CAdESParameterException;

    /**
     * 使用されたCRLの数を取得します。<br>
     * 
     * @return CRLの数
     */
    int countCRL();

    /**
     * 署名者証明書を取得します。<br>
     * 
     * @return 署名者証明書
     */
    X509Certificate getSignerCert();

    /**
     * 検証の基準時を取得します。<br>
     * 
     * @return 基準時
     */
    Calendar getValidationDate();

    /**
     * 署名検証の基準時を取得します。<br>
     * 
     * @return 基準時
     */
    Calendar getSigValidationDate();

    /**
     * 無効日付を取得します。<br>
     * 
     * @return 無効日付
     */
    Calendar getInvalidationDate();

    /**
     * CertPath検証結果を取得します。<br>
     * 
     * @return CertPath検証結果
     */
    CertPathVerifyResult getCertPathVerifyResult();

    /**
     * STS検証結果を取得します。<br>
     * 
     * @param i
     *            インデックス
     * @return STS検証結果
     * @throws CAdESParameterException
     *             i が無効な値の場合
     */
    TimeStampTokenVerifyResult getSTSVerifyResult(int i)
            throws CAdESParameterException;

    /**
     * STS検証結果の数を取得します。<br>
     * 
     * @return STS検証結果の数
     */
    int countSTSVerifyResult();

    /**
     * ATS検証結果を取得します。<br>
     * 
     * @param i
     *            インデックス
     * @return ATS検証結果
     * @throws CAdESParameterException
     *             i が無効な値の場合
     */
    TimeStampTokenVerifyResult getATSVerifyResult(int i)
            throws CAdESParameterException;

    /**
     * ATS検証結果の数を取得します。<br>
     * 
     * @return ATS検証結果の数
     */
    int countATSVerifyResult();

    /**
     * 検証したCAdESの形式を取得します。<br>
     * 
     * @return CAdESの形式
     */
    int getCAdESForm();
}
