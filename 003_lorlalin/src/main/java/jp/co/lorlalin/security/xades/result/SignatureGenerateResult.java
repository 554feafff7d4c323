package jp.co.lorlalin.security.xades.result;

import java.io.Serializable;

/**
 * [Sign/Verify]XAdES署名検証アプリコンポーネント.
 * 署名処理結果を表すデータクラスのインターフェイス. 
 */
public interface SignatureGenerateResult extends Serializable {
	
	/**
	 * 処理結果の失敗の理由：
	 * 理由はない。
	 */
	public static final int REASON_NOERROR = 0;
	
	/**
	 * 処理結果の失敗の理由：
	 * 不正なSTSトークン。
	 */
	public static final int REASON_FAIL_GET_STS = 1;
	
	/**
	 * 処理結果の失敗の理由：
	 * 不正なATSトークン。
	 */
	public static final int REASON_FAIL_GET_ATS = 2;
	
	/**
	 * 処理結果の失敗の理由：
	 * STSトークンからの署名値の検証エラー。
	 */
	public static final int REASON_FAIL_VERIFY_TOKEN_BY_STS = 3;
	
	/**
	 * 処理結果の失敗の理由：
	 * ATSトークンからの署名値の検証エラー。
	 */
	public static final int REASON_FAIL_VERIFY_TOKEN_BY_ATS = 4;
	
	/**
	 * 処理結果の失敗の理由：
	 * STSの検証に失敗。
	 */
	public static final int REASON_FAIL_VERIFY_STS = 5;
	
	/**
	 * 処理結果の失敗の理由：
	 * ATSの検証に失敗。
	 */
	public static final int REASON_FAIL_VERIFY_ATS = 6;
	
	/**
	 * 処理結果の失敗の理由：
	 * ATSにカウンタ署名は許容されない。
	 */
	public static final int REASON_FAIL_COUNTER_SIGNATURE_WITH_ATS = 7;
	
	/**
	 * 処理結果の失敗の理由：
	 * XAdES-A加入対象外の署名形式。
	 */
	public static final int REASON_FAIL_UNSUPPORTED_SIGNATURE_FORMAT = 8;
	
	/**
	 * 処理結果の失敗の理由：
	 * STSの更新に失敗。
	 */
	public static final int REASON_FAIL_UPDATE_STS = 9;
	
	/**
	 * 処理結果の失敗の理由：
	 * XAdES-A加入対象のSTSが存在しない。
	 */
	public static final int REASON_FAIL_NO_STS_IN_SIGNATURE = 10;
	
	/**
	 * 処理結果の失敗の理由：
	 * 対象署名の署名値が検証に失敗。
	 */
	public static final int REASON_FAIL_VERIFY_SIGNATURE = 11;
	
	/**
	 * 処理結果の失敗の理由：
	 * ATSトークンの対象データ取得エラー。
	 */
	public static final int REASON_FAIL_GET_ATS_TARGET_DATA = 12;
	
	/**
	 * 処理結果の失敗の理由：
	 * CertificateValuesの生成エラー（署名検証範囲のデータ不正等）。
	 */
	public static final int REASON_FAIL_GENERATE_CERTIFICATE_VALUES_BY_XML = 13;
	
	/**
	 * 処理結果の失敗の理由：
	 * CertificateValuesの生成エラー（不正な証明書）。
	 */
	public static final int REASON_FAIL_GENERATE_CERTIFICATE_VALUES_BY_CERTIFICATE = 14;
	
	/**
	 * 処理結果の失敗の理由：
	 * RevocationValuesの生成エラー（署名検証範囲のデータ不正等）。
	 */
	public static final int REASON_FAIL_GENERATE_REVOCATION_VALUES_BY_XML = 15;

	/**
	 * 処理結果の失敗の理由：
	 * RevocationValuesの生成エラー（不正なCRL）。
	 */
	public static final int REASON_FAIL_GENERATE_REVOCATION_VALUES_BY_CRL = 16;

	/**
	 * 処理結果の失敗の理由：
	 * ATSトークンの連鎖のエラー。
	 */
	public static final int REASON_FAIL_NOT_FOUND_LAST_ATS = 17;
	
	/**
	 * 処理結果の失敗の理由：
	 * ATSの更新に失敗。
	 */
	public static final int REASON_FAIL_UPDATE_ATS = 18;
	
	/**
	 * 処理結果の失敗の理由：
	 * 公開鍵が見つからない。
	 */
	public static final int REASON_FAIL_NOT_FOUND_CERTIFICATE = 19;
	
	/**
	 * 処理結果の失敗の理由：
	 * CRLが見つからない。
	 */
	public static final int REASON_FAIL_NOT_FOUND_CRL = 20;
	
	/**
	 * 処理結果の失敗の理由：
	 * タイムスタンプトークンに時間情報が無い。
	 */
	public static final int REASON_WARNING_NOT_FIXED_DATE = 21;
	
	/**
	 * 処理結果の失敗の理由：
	 * CompleteCertificateRefsの生成エラー（署名検証範囲のデータ不正等）。
	 */
	public static final int REASON_FAIL_GENERATE_CCR_BY_XML = 22; 
	
	/**
	 * 処理結果の失敗の理由：
	 * CompleteCertificateRefsの生成エラー（不正な証明書）。
	 */
	public static final int REASON_FAIL_GENERATE_CCR_BY_CERTIFICATE = 23;
	
	/**
	 * 処理結果の失敗の理由：
	 * CompleteRevocationRefsの生成エラー（署名検証範囲のデータ不正等）。
	 */
	public static final int REASON_FAIL_GENERATE_CRR_BY_XML = 24;

	/**
	 * 処理結果の失敗の理由：
	 * CompleteRevocationRefsの生成エラー（不正なCRL）。
	 */
	public static final int REASON_FAIL_GENERATE_CRR_BY_CRL = 25;

	
	/**
	 * 処理ステータス：
	 * 処理成功。
	 */
	public static final int STATUS_SUCCESS = 0;
	
	/**
	 * 処理ステータス：
	 * 処理成功（ただし条件付）。
	 */
	public static final int STATUS_SUCCESS_WITH_MODS = 1;
	
	/**
	 * 処理ステータス：
	 * 処理失敗。
	 */
	public static final int STATUS_FAILURE = 3;
	
	/**
	 * 処理ステータス：
	 * 未実行。
	 */
	public static final int STATUS_UNEXECUTION = 4;
	
	/**
	 * 対象署名のIDを取得する
	 * 
	 * @return 対象署名のID
	 */
	public String getId();
	
	/**
	 * 対象署名の署名検証結果を取得する
	 * 
	 * @return 対象署名の署名検証結果
	 */
	public SignatureVerifyResult getSignatureVerifyResult();

	/**
	 * 対象署名処理のステータスを取得する（STATUS_SUCCESS/STATUS_SUCCESS_WITH_MODS/STATUS_FAILURE/STATUS_UNEXECUTION）
	 * 未実行の状態から変更されていない場合はSTATUS_UNEXECUTIONが返却される。
	 * @return 対象署名処理のステータス
	 */
	public int getStatus();
	
	/**
	 * 対象署名処理の失敗の理由を取得する（REASON）
	 * REASON_NOERRORの状態から変更されていない場合はREASON_NOERRORが返却される。
	 * @return 対象署名処理の失敗の理由
	 */
	public int getFailureReason();
}
