package jp.co.lorlalin.security.pades.result;

import java.io.Serializable;
import java.util.Calendar;

/**
 * ＜PAdESの検証結果格納クラスインタフェース＞<br>
 * 下位ライブラリの検証結果を包含し、追加情報格納用メンバを持つクラス
 */
public interface AbstractPAdESCXVerifyResult<LowLibVerifyResults> extends Serializable, PAdESFormatResult {

	//Statusの定義
	/** Status:Success		*/
	static final int STATUS_SUCCESS = 0x00000000;
	
	/** Status:Warning		*/
	static final int STATUS_WARNING = 0x00000002;
	
	/** Status:Failure		*/
	static final int STATUS_FAILURE = 0x00000003;
	
	/**
	 * 集計した検証ステータスを返す。
	 * 
	 * @return 集計した検証ステータス
	 * @see #STATUS_SUCCESS
	 * @see #STATUS_WARNING
	 * @see #STATUS_FAILURE
	 */
	public int getStatus();

	/**
	 * ＜失敗・警告理由を返す＞<br>
	 * 失敗・警告理由を返す。<br>
	 * 返される値は観測された全ての失敗・警告理由とする。ステータスが成功の場合は，nullとなる。
	 * @return 失敗・警告した理由のうち，該当する値を含む配列
	 */
	public int[] getFailureReasons();
	
	/**
	 * ＜PAdESのDTS世代情報を返す＞<br>
	 * 検証対象PDFに対し取得できたDTS世代を返す。<br>
	 *
	 * @return 検証対象PDFから取得できたDTS世代情報
	 */
	public PAdESDTSGenerations getPAdESDTSGenerations();
	
	/**
	 * ＜PDFの検証日時を返す＞<br>
	 * 設定された検証日時を返す。<br>
	 *
	 * @return 検証日時
	 */
	public Calendar getValidationDate();
	
	/**
	 * ＜最も古い失効日を返す＞<br>
	 * 設定された最も古い失効日を返す。未設定の場合はnullを返す。
	 *
	 * @return 最も古い失効日
	 */
	public Calendar getEarliestInvalidationDate();
	
	/**
	 * ＜改竄チェックしたファイルのハッシュ値をBase16エンコードして返す。＞<br> 
	 * 改竄チェックしたファイルのハッシュ値をBase16エンコード（大文字）したデータを返す。 
	 * 
	 * @return ハッシュ値
	 */
	public String getSHA1HashBase16();
}
