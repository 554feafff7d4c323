package jp.co.lorlalin.security.cades.generate.core;

/**
 * CAdES形式署名生成機能のエラーコード群を定義します。<br>
 * <br>
 * このクラスによって定義される各種エラーコードは 生成のプロセス中に発生した様々な異常や警告を識別するために使用されます。
 * <p>
 * CAdES形式署名生成機能はエラーが発生した場合、適切なエラーコードとともに、例外オブジェクトをスローします。<br>
 * 呼び出し側はこのエラーコードを使用して発生した問題の詳細を知ることができ、適切なエラー処理を行うことができます。
 * </p>
 * 
 */
public final class FailureReasons {

	/** 一般例外(EST) */
	private static final int KIND_EST = 0x10000000;
	/** 一般例外(ESA) */
	private static final int KIND_ESA = 0x40000000;


	/** 詳細コード */
	private static final int CODE_01 = 0x00000001;
	/** 詳細コード */
	private static final int CODE_02 = 0x00000002;
	/** 詳細コード */
	private static final int CODE_03 = 0x00000003;
	/** 詳細コード */
	private static final int CODE_04 = 0x00000004;
	/** 詳細コード */
	private static final int CODE_05 = 0x00000005;
	/** 詳細コード */
	private static final int CODE_06 = 0x00000006;
	/** 詳細コード */
	private static final int CODE_07 = 0x00000007;
	/** 詳細コード */
	private static final int CODE_08 = 0x00000008;


	/** エラーなし */
	public static final int REASON_NO_ERROR                    = 0x00000000;

	/** (ESTで)未対応の電子署名属性タイプ */
	public static final int REASON_FAIL_EST_UNSUPPORTED_TYPE   = KIND_EST | CODE_01;
	/** (ESTで)署名の検証に失敗した場合 */
	public static final int REASON_FAIL_EST_VERIFY_SIGNATURE   = KIND_EST | CODE_02;
	/** (ESTで)タイムスタンプ獲得に失敗した場合 */
	public static final int REASON_FAIL_EST_ACQUIRE_TSTOKEN    = KIND_EST | CODE_03;
	/** (ESTで)タイムスタンプ検証に失敗した場合 */
	public static final int REASON_FAIL_EST_VERIFY_TSTOKEN     = KIND_EST | CODE_04;
	/** (ESTで)タイムスタンプ署名情報の設定に失敗した場合 */
	public static final int REASON_FAIL_EST_UPDATE_TSTOKEN     = KIND_EST | CODE_05;
	/** (ESAで)未対応の電子署名属性タイプ */
	public static final int REASON_FAIL_ESA_UNSUPPORTED_TYPE   = KIND_ESA | CODE_01;
	/** (ESAで)署名の検証に失敗した場合 */
	public static final int REASON_FAIL_ESA_VERIFY_SIGNATURE   = KIND_ESA | CODE_02;
	/** (ESAで)タイムスタンプ獲得に失敗した場合 */
	public static final int REASON_FAIL_ESA_ACQUIRE_TSTOKEN    = KIND_ESA | CODE_03;
	/** (ESAで)タイムスタンプ検証に失敗した場合 */
	public static final int REASON_FAIL_ESA_VERIFY_TSTOKEN     = KIND_ESA | CODE_04;
	/** (ESAで)タイムスタンプ署名情報の設定に失敗した場合 */
	public static final int REASON_FAIL_ESA_UPDATE_TSTOKEN     = KIND_ESA | CODE_05;
	/** (ESAで)予定の日時でタイムスタンプ獲得に失敗した警告 */
	public static final int REASON_WARNING_ESA_NOT_FIXED_DATE  = KIND_ESA | CODE_06;
	/** (ESAで)アーカイブ署名タイムスタンプ獲得対象データの取得に失敗した場合 */
	public static final int REASON_FAIL_ESA_GET_ATS_TARGET_DATA  = KIND_ESA | CODE_07;
	/** (ESAで)検証データの構築に失敗した場合 */
	public static final int REASON_FAIL_ESA_CONSTRUCT_VALIDATION_DATA = KIND_ESA | CODE_08;


	/* 外部からインスタンス生成させない */
	private FailureReasons() {
		/* ここは通らない */
	}

}
