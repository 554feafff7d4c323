package jp.co.lorlalin.security.xades.result;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.melco.tslib.TSTInfo;
import jp.co.melco.tslib.VerifyResultInterface;

/**
 * タイムスタンプトークン検証結果を表す
 *
 * タイムスタンプトークンの検証結果の情報を保持する
 *
 *
 */
public interface TimeStampTokenVerifyResult extends VerifyResultInterface,Serializable{

	/** 失敗原因の定義
	 * タイムスタンプトークンに格納されたMessageImprintのハッシュ値が
	 * 検証対象のハッシュ値と一致しないことを示す。
	 */
	int REASON_UNMATCH_MESSAGEIMPRINT = 0x30000000;

	/** 失敗原因の定義
	 * 署名検証する時点を基準としてタイムスタンプの生成時刻が未来時刻になっていることを示す。
	 */
	int REASON_VALIDATETIME_BEFORE_GENTIME = 0x20000000;

	/** 失敗原因の定義
	 * CRLのthisUpdateがタイムスタンプの生成時刻より前であることを示す。
	 */
	int REASON_CRLTHISUPDATE_BEFORE_GENTIME = 0x10000000;

	/**
	 * XAdESTimeStamp要素のIdを取得する。
	 *
	 * @return XAdESTimeStamp要素のId
	 */
	String getXAdESTimeStampId();

	/**
	 * EncapsulatedTimeStamp要素のIdを取得する。
	 *
	 * @return EncapsulatedTimeStamp要素のId
	 */
	String getEncapsulatedTimeStampId();

	/**
	 * タイムスタンプの世代を取得する。
	 *
	 * @return タイムスタンプの世代
	 */
	int getGeneration();

	/**
	 * タイムスタンプを識別するキーを取得する。
	 *
	 * @return タイムスタンプを識別するキー
	 */
	String getUniqueKey();

	/**
	 * 対象となるタイムスタンプのTSTInfoを取得するメソッド。
	 *
	 * @return 対象となるタイムスタンプのTSTInfo
	 */
	TSTInfo getTSTInfo();

	/**
	 * 対象となるタイムスタンプの生成時刻を取得する。
	 *
	 * @return タイムスタンプ生成時刻
	 */
	Calendar getGenTime();

	/**
	 * 対象となるタイムスタンプのValidationDateを取得する。
	 *
	 * @return 検証の基準日時
	 */
	Calendar getValidationDate();

	/**
	 * 検証処理に失敗したタイムスタンプトークンを取得する。
	 *
	 * @return 検証処理に失敗したタイムスタンプトークンデータ
	 */
	byte[] getFailureTimeStampToken();
}
