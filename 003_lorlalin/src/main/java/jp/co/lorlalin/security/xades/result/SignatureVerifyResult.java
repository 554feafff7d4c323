package jp.co.lorlalin.security.xades.result;

import java.io.Serializable;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.Calendar;

import jp.co.lorlalin.security.xades.XAdESParameterException;

/**
 * 検証結果を表す
 *
 * 署名の検証結果で、形式・有効期限・信頼性についての検証を表す。
 * 署名検証の結果として扱う。
 *
 * <pre>
 * 検証結果には下記の情報が含まれる。
 * - 検証したXAdES署名形式
 * - 検証の結果
 * - 各種証明書
 * - 各種TimeStamp
 * </pre>
 *
 */
public interface SignatureVerifyResult extends Serializable{

	/**
	 * 検証結果を示す。検証に成功し、処理が正常に行われた事を示す。
	 */
	int STATUS_SUCCESS = 0;

	/**
	 * 検証結果を示す。検証に成功したが、変更を伴って行われた事を示す。
	 */
	int STATUS_SUCCESS_WITH_MODS = 1;

	/**
	 * 検証結果を示す。検証において警告が発生したことを示す。
	 * この値が存在する場合、getFailureReason() から原因を取得できる。
	 */
	int STATUS_WARNING = 2;

	/**
	 * 検証結果を示す。検証に失敗したことを示す。
	 * この値が存在する場合、getFailureReason() から失敗原因を取得できる。
	 */
	int STATUS_FAILURE = 3;

	/**
	 * 失敗・警告原因の定義。
	 * AdES検証において、入力documentがAdES-BESとしての検証エラーであることを示す。
	 * この定数は形式の検証において、BES形式として検証を実施した時点で
	 * 失敗したことを示す。
	 * 本定義は、EPESの形式チェック等、より高次の形式チェックにおけるエラーを
	 * 含むものではなく、XAdES標準仕様で規定するBES形式に違反していることを示す。
	 */
	int FORM_ES_BES = 0x01;

	/**
	 * 失敗・警告原因の定義。
	 * AdES検証において、入力documentがAdES-EPESとしての検証エラーであることを示す。
	 */
	int FORM_ES_EPES = 0x02;

	/**
	 * 失敗・警告原因の定義。
	 * AdES検証において、入力documentがAdES-Tとしての検証エラーであることを示す。
	 * この定数は、BES及びEPESに対する形式チェックの実施後に、ES-Tに対する形式
	 * チェックにおいて失敗したことを示す。
	 */
	int FORM_ES_T = 0x03;

	/**
	 * 失敗・警告原因の定義。
	 * AdES検証において、入力documentがAdES-Cとしての検証エラーであることを示す。
	 */
	int FORM_ES_C = 0x04;

	/**
	 * 失敗・警告原因の定義。
	 * AdES検証において、入力documentがAdES-X(Type 1)としての検証エラーであることを示す。
	 */
	int FORM_ES_X_TYPE1 = 0x05;

	/**
	 * 失敗・警告原因の定義。
	 * AdES検証において、入力documentがAdES-X(Type 1)(Long)としての検証エラーであることを示す。
	 */
	int FORM_ES_X_TYPE1_LONG = 0x06;

	/**
	 * 失敗・警告原因の定義。
	 * AdES検証において、入力documentがAdES-X(Type 2)としての検証エラーであることを示す。
	 */
	int FORM_ES_X_TYPE2 = 0x07;

	/**
	 * 失敗・警告原因の定義。
	 * AdES検証において、入力documentがAdES-X(Type 2)(Long)としての検証エラーであることを示す。
	 */
	int FORM_ES_X_TYPE2_LONG = 0x08;

	/**
	 * 失敗・警告原因の定義。
	 * AdES検証において、入力documentがAdES-X(Long)としての検証エラーであることを示す。
	 */
	int FORM_ES_X_LONG = 0x09;

	/**
	 * 失敗・警告原因の定義。
	 * AdES検証において、入力documentがAdES-Aとしての検証エラーであることを示す。
	 */
	int FORM_ES_A = 0x0a;

	/**
	 * 形式定義の未確認（FORM_ES_xxxに記述されていない形式）を示す。
	 */
	int FORM_NONE = 0x00;

	/**
	 * 失敗・警告原因の定義。
	 * ATSに対する検証を実施した時点で検証に失敗したことを示す。
	 */
	int REASON_ATS_VERIFY_FAILURE = 0x10001;

	/**
	 * 失敗・警告原因の定義。
	 * ATSに対する検証を実施した時点で警告が発生したことを示す。
	 */
	int REASON_ATS_VERIFY_WARNING = 0x10002;

	/**
	 * 失敗・警告原因の定義。
	 * STSに対する検証を実施した時点で検証に失敗したことを示す。
	 */
	int REASON_STS_VERIFY_FAILURE = 0x20001;

	/**
	 * 失敗・警告原因の定義。
	 * STSに対する検証を実施した時点で警告が発生したことを示す。
	 */
	int REASON_STS_VERIFY_WARNING = 0x20002;

	/**
	 * 失敗・警告原因の定義。
	 * SignedPropertiesに対する<SignedInfo>要素内のReferenceが不正であった事を示す。
	 */
	int REASON_FORM_INVALID_REFERENCE_FOR_SIGNEDPROPERTIES = 0x30001;

	/**
	 * 失敗・警告原因の定義。
	 * XAdES仕様のSignedProperties要素を参照するReferenceが
	 * XML署名の<Signature>要素の<SignedInfo>要素に存在しなかった事を示す。
	 */
	int REASON_FORM_NO_REFERENCE_FOR_SIGNEDPROPERTIES = 0x30002;

	/**
	 * 失敗・警告原因の定義。
	 * XAdES仕様で規定された位置にQualifyingPropertiesが存在しなかった事を示す。
	 */
	int REASON_FORM_INVALID_POSITION_OF_QUALIFYINGPROP = 0x30003;

	/**
	 * 失敗・警告原因の定義。
	 * XAdES仕様のCertDigestの値とKeyInfo内の証明書のダイジェスト値とが一致しなかったことを示す。
	 */
	int REASON_SIGCERT_UNMATCH_DIGEST_OF_KEYINFO = 0x40001;

	/**
	 * 失敗・警告原因の定義。
	 * XAdES仕様のSigningCertificate要素で指定された
	 * 証明書が署名のKeyInfoに存在しなかった事を示す。
	 */
	int REASON_SIGCERT_NO_REFERENCE_OF_KEYINFO = 0x40002;

	/**
	 * 失敗・警告原因の定義。
	 * XML署名で証明書の格納位置としている<KeyInfo>要素が存在しなかったことを示す。
	 */
	int REASON_SIGCERT_NO_KEYINFO = 0x40003;

	/**
	 * 失敗・警告原因の定義。
	 * XML署名検証の対象となる署名要素内のKeyInfoに
	 * 署名者のX509Data要素が複数存在した事を示す。
	 */
	int REASON_SIGCERT_MULTI_SIGNER_X509DATA_IN_KEYINFO = 0x40004;

	/**
	 * 失敗・警告原因の定義。
	 * XML署名検証の対象となる署名要素のKeyInfo要素内のX509Data要素内に
	 * 署名者を示す要素が複数存在した事を示す。
	 */
	int REASON_SIGCERT_MULTI_SIGNER_ELEMENT_IN_X509DATA = 0x40005;

	/**
	 * 失敗・警告原因の定義。
	 * XML署名検証の対象となる署名要素のKeyInfo要素内のX509Data要素に
	 * 一意なX509Certificate要素が存在しなかった事を示す。
	 */
	int REASON_SIGCERT_NO_UNIQUE_X509CERT_IN_X509DATA = 0x40006;

	/**
	 * 失敗・警告原因の定義。
	 * XML署名検証の対象となる署名要素の署名者情報が特定できなかった事を示す。
	 */
	int REASON_SIGCERT_UNCLEAR_SIGNER_INFO = 0x40007;

	/**
	 * 失敗・警告原因の定義。
	 * 署名証明書と無関係なCertID要素が存在することを示す。
	 */
	int REASON_SIGCERT_EXISTENCE_OF_UNRELATED_CERTID = 0x40008;

	/**
	 * 失敗・警告原因の定義。
	 * XML署名検証の対象となる署名要素内のSignedInfoを対象とした署名値の検証が確認できなかった事を示す。
	 */
	int REASON_SIGVAL_UNCONFIRMED = 0x50001;

	/**
	 * 失敗・警告原因の定義。
	 * 署名値の検証において値が一致しなかったことを示す。
	 */
	int REASON_SIGVAL_UMMATCH = 0x50002;

	/**
	 * 失敗・警告原因の定義。
	 * 証明書パス検証が確認できなかったことを示す。
	 */
	int REASON_CERTPATH_UNCONFIRMED = 0x60001;

	/**
	 * 失敗・警告原因の定義。
	 * 署名証明書が自己署名証明書であることを示す。
	 */
	int REASON_CERTPATH_SIGNERCERT_SELFSIGN = 0x60002;

	/**
	 * 失敗・警告原因の定義。
	 * 証明書パス構築エラーが発生した事を示す。
	 */
	int REASON_CERTPATH_FAIL_BUILD = 0x60003;

	/**
	 * 失敗・警告原因の定義。
	 * 証明書パス構築において、
	 * XAdESに格納してある証明書群の中に信頼の起点が存在しなかった事を示す。
	 */
	int REASON_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS = 0x60004;

	/**
	 * 失敗・警告原因の定義。
	 * 証明書パス構築時において、信頼の起点が破損していた事を示す。
	 */
	int REASON_CERTPATH_TRUSTANCHOR_CORRUPTED = 0x60005;

	/**
	 * 失敗・警告原因の定義。
	 * 証明書の有効期間が不正であることを示す。
	 */
	int REASON_CERTPATH_INVALID_VALIDITY = 0x60006;

	/**
	 * 失敗・警告原因の定義。
	 * 証明書に対してのCRLが存在しなかった事を示す。
	 */
	int REASON_CERTPATH_NO_CRL = 0x60007;

	/**
	 * 失敗・警告原因の定義。
	 * 証明書がCRLに記載されている事を示す。
	 */
	int REASON_CERTPATH_ON_CRL = 0x60008;

	/**
	 * 失敗・警告原因の定義。
	 * CRLのthisUpdateがSTSの生成時刻より前であることを示す。
	 */
	int REASON_CERTPATH_CRL_THISUPDATE_BEFORE_STS = 0x60009;

	/**
	 * 失敗・警告原因の定義。
	 * CRLの発行者に対する証明書パス構築エラーが発生した事を示す。
	 */
	int REASON_CERTPATH_FAIL_BUILD_CRL_ISSUER = 0x6000a;

	/**
	 * 失敗・警告原因の定義。
	 * CRLの発行者に対する証明書パス構築において、
	 * XAdESに格納してある証明書群の中に信頼の起点が存在しなかった事を示す。
	 */
	int REASON_CERTPATH_NO_TRUSTANCHOR_IN_CERTVALS_CRL_ISSUER = 0x6000b;

	/**
	 * 失敗・警告原因の定義。
	 * CRLの発行者に対する証明書パス構築時において、信頼の起点が破損していた事を示す。
	 */
	int REASON_CERTPATH_TRUSTANCHOR_CORRUPTED_CRL_ISSUER = 0x6000c;

	/**
	 * 失敗・警告原因の定義。
	 * CRLの発行者の証明書の有効期間が不正であることを示す。
	 */
	int REASON_CERTPATH_INVALID_VALIDITY_CRL_ISSUER = 0x6000d;

	/**
	 * 失敗・警告原因の定義。
	 * CRLの発行者の証明書に対するCRLが存在しなかった事を示す。
	 */
	int REASON_CERTPATH_NO_CRL_CRL_ISSUER = 0x6000e;

	/**
	 * 失敗・警告原因の定義。
	 * CRLの発行者の証明書がCRLに記載されている事を示す。
	 */
	int REASON_CERTPATH_ON_CRL_CRL_ISSUER = 0x6000f;

	/**
	 * 失敗・警告原因の定義。
	 * CRLの発行者に対するCRLの署名が不正であることを示す。
	 */
	int REASON_CERTPATH_INVALID_SIGNATURE_CRL_CRL_ISSUER = 0x60010;

	/**
	 * 失敗・警告原因の定義。
	 * 署名証明書の有効期限切れが発生したことを示す。
	 */
	int REASON_CERTPATH_SIGNERCERT_EXPIRED = 0x60011;

	/**
	 * 失敗・警告原因の定義。
	 * 署名証明書の有効期間が開始していないことを示す。
	 */
	int REASON_CERTPATH_SIGNERCERT_NOT_YET_VALID = 0x60012;

	/**
	 * 失敗・警告原因の定義。
	 * 信頼されたディレクトリにNewWithNew証明書が存在しなかったことを示す。
	 */
	int REASON_CERTPATH_NO_NEWWITHNEW_IN_TRUSTED_DIR = 0x60013;

	/**
	 * 失敗・警告原因の定義。
	 * XAdES仕様のCompleteCertificateRefs要素による証明書参照が確認できなかった事を示す。
	 */
	int REASON_CERTREF_UNCONFIRMED = 0x70001;

	/**
	 * 失敗・警告原因の定義。
	 * XAdES仕様のCompleteCertificateRefs要素に署名証明書が余分に含まれていた事を示す。
	 */
	int REASON_CERTREF_VERBOSE_SIGNER_CERT = 0x70002;

	/**
	 * 失敗・警告原因の定義。
	 * CompleteCertificateRefs要素が参照する証明書が実在しなかった事を示す。
	 */
	int REASON_CERTREF_UNSUBSTANTIAL_CERT = 0x70003;

	/**
	 * 失敗・警告原因の定義。
	 * XAdES仕様のCompleteRevocationRefs要素による失効情報参照が確認できなかった事を示す。
	 */
	int REASON_REVREF_UNCONFIRMED = 0x80001;

	/**
	 * 失敗・警告原因の定義。
	 * CompleteRevocationRefs要素が参照するCRLが実在しなかった事を示す。
	 */
	int REASON_REVREF_UNSUBSTANTIAL_CRL = 0x80002;

	/**
	 * 失敗・警告原因の定義。
	 * 署名時刻を証明書により確認できなかったことを示す。
	 */
	int REASON_SIGTIME_UNCONFIRMED_BY_CERT = 0x90001;

	/**
	 * 失敗・警告原因の定義。
	 * 署名時刻において証明書が有効でなかったことを示す。
	 */
	int REASON_SIGTIME_INVALIDITY_CERT = 0x90002;

	/**
	 * 失敗・警告原因の定義。
	 * 署名時刻が検証日時より後であることを示す。
	 */
	int REASON_SIGTIME_AFTER_VERIFYDATE = 0x90003;

	/**
	 * 失敗・警告原因の定義。
	 * 署名時刻をSTSにより確認できなかったことを示す。
	 */
	int REASON_SIGTIME_UNCONFIRMED_BY_STS = 0x90004;

	/**
	 * 失敗・警告原因の定義。
	 * STSに基づくタイムスタンプ生成日時以降に署名時刻が表明されていることを示す。
	 */
	int REASON_SIGTIME_AFTER_STS_GENTIME = 0x90005;

	/**
	 * 失敗・警告原因の定義。
	 * STS/ATSのタイムスタンプトークンの詳細な検証結果に失敗が含まれている事を示す。
	 */
	int REASON_OTHER_VERBOSE_FAILURE_TIMESTAMPVERIFYRESULT = 0xf0001;

	/**
	 * 検証の対象となった署名のIDを返却する。
	 *
	 * @return 検証の対象となった署名のID。
	 */
	public String getId();

	/**
	 * 検証の基準日時を取得する。
	 *
	 * @return 検証の基準日時
	 */
	public Calendar getValidationDate();

	/**
	 * 検証結果のステータスを示す値を返す。
	 *
	 * <ul>
	 * <li>STATUS_SUCCESS: 検証に成功した場合を示す。</li>
	 * <li>STATUS_SUCCESS_WITH_MODS: 検証に成功したが、変更を伴った場合を示す。</li>
	 * <li>STATUS_WARNING: 検証において警告が発生した場合を示す。
	 * 原因についての情報は getFailureReason() から取得できる。</li>
	 * <li>STATUS_FAILURE: 検証が失敗した場合を示す。
	 * 失敗原因についての情報は getFailureReason() から取得できる。</li>
	 * </ul>
	 *
	 * @return 以下のいずれかの整数値<br>
	 * {@link #STATUS_SUCCESS},
	 * {@link #STATUS_SUCCESS_WITH_MODS},
	 * {@link #STATUS_FAILURE},
	 * {@link #STATUS_WARNING}<br>
	 */
	public int getStatus();

	/**
	 * 署名の失敗原因を示す値を返す。
	 *
	 * ケースに応じて、複数の失敗原因が返される場合がある。
	 *
	 * @return 署名検証が失敗した原因を示す値。<br>
	 * その値は以下のいずれかの整数値（複数の場合あり）<br>
	 * {@link #FORM_ES_BES},
	 * {@link #FORM_ES_EPES},
	 * {@link #FORM_ES_T},
	 * {@link #FORM_ES_C},
	 * {@link #FORM_ES_X_TYPE1},
	 * {@link #FORM_ES_X_TYPE2},
	 * {@link #FORM_ES_X_LONG},
	 * {@link #FORM_ES_X_TYPE1_LONG},
	 * {@link #FORM_ES_X_TYPE2_LONG},
	 * {@link #FORM_ES_A},<br>
	 * {@link #REASON_ATS_VERIFY_FAILURE},
	 * {@link #REASON_ATS_VERIFY_WARNING},
	 * {@link #REASON_STS_VERIFY_FAILURE},
	 * {@link #REASON_STS_VERIFY_WARNING} 等<br>
	 */
	public int[] getFailureReason();

	/**
	 * 署名形式の種別（AdES-xxx）を示す値を返す。
	 *
	 * @return 以下のいずれかの整数値
	 * {@link #FORM_ES_BES},
	 * {@link #FORM_ES_EPES},
	 * {@link #FORM_ES_T},
	 * {@link #FORM_ES_C},
	 * {@link #FORM_ES_X_TYPE1},
	 * {@link #FORM_ES_X_TYPE2},
	 * {@link #FORM_ES_X_LONG},
	 * {@link #FORM_ES_X_TYPE1_LONG},
	 * {@link #FORM_ES_X_TYPE2_LONG},
	 * {@link #FORM_ES_A},<br>
	 * {@link #FORM_NONE}<br>
	 */
	public int getXAdESForm();

	/**
	 * SignaturePolicyInformationを返却する。
	 *
	 * 当該データがXAdES-EPES形式以上の場合に有効となる。
	 *
	 * @return 当該XAdESのSignaturePolicyInformation。
	 * 当該属性が存在しない場合はnull。
	 */
	public SignaturePolicyInformation getSignaturePolicyInformation();

	/**
	 * 証明書の数を返すメソッド。
	 *
	 * @return 証明書の数を表現する値で、該当が無い場合は0。
	 */
	public int countCertificate();

	/**
	 * 無効化日時を取得する。
	 *
	 * @return 無効化日時。
	 */
	public Calendar getInvalidationDate();

	/**
	 * 検証対象のXML署名に含まれていた証明書を返す。
	 *
	 * @param nIndex	取得する証明書のインデックス。
	 *
	 * @return 検証対象のXML署名に含まれていた証明書。
	 *
	 * @exception XAdESParameterException 範囲外の値を設定した場合に発生する。<br>
	 */
	public Certificate getCertificate(int nIndex) throws XAdESParameterException;

	/**
	 * CRLの数を返す。
	 *
	 * @return CRLの数を表現する値で、該当が無い場合は0。
	 */
	public int countCRL();

	/**
	 * 検証対象のXML署名に対応したCRLを返す。
	 *
	 * @param nIndex 取得するCRLのインデックス。
	 *
	 * @return 検証対象のXML署名に対応したCRL<br>
	 *
	 * @exception XAdESParameterException 範囲外の値を設定した場合に発生する。<br>
	 */
	public CRL getCRL(int nIndex) throws XAdESParameterException;

	/**
	 * STSごとに存在するSTSVerifyResultの数を返す。
	 *
	 * @return STSごとに存在するSTSVerifyResultの数を表現する値で、
	 * 該当が無い場合は0。
	 */
	public int countSTSVerifyResult();

	/**
	 * STSごとに存在するSTSVerifyResultを返す。
	 *
	 * @param nIndex	取得するSTSVerifyResultのインデックス。
	 *
	 * @return	STSVerifyResultを返す。
	 *
	 * @exception XAdESParameterException 範囲外の値を設定した場合に発生する。<br>
	 */
	public TimeStampTokenVerifyResult getSTSVerifyResult(int nIndex)
		throws XAdESParameterException;

	/**
	 * ATS毎に存在するATSVerifyResultの数を返す。
	 *
	 * @return ATS毎に存在するATSVerifyResultの数を表現する値で、
	 * 該当が無い場合は0。
	 */
	public int countATSVerifyResult();

	/**
	 * ATS毎に存在するATSVerifyResultを返す。
	 *
	 * @param nIndex	取得するATSVerifyResultのインデックス。
	 *
	 * @return	ATSVerifyResultを返す。
	 *
	 * @exception XAdESParameterException 範囲外の値を設定した場合に発生する。<br>
	 */
	public TimeStampTokenVerifyResult getATSVerifyResult(int nIndex)
		throws XAdESParameterException;
}
