package jp.co.lorlalin.security.pades.result;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.melco.tslib.TSTInfo;
import jp.co.melco.tslib.VerifyResultInterface;

/**
 * ＜DTS検証結果クラスインタフェース＞<br>
 * DTSの検証結果を格納する。<br>
 */
public interface PAdESDTSVerifyResult extends VerifyResultInterface, Serializable {
	
	
	
	//Failure Reasonの定義
	//TST-TST間の比較の際のバリデーション
	/** 失敗理由:CRLのthisUpdate < TSTのgenTime	*/
	static final int REASON_CRLTHISUPDATE_BEFORE_GENTIME = 0x10000000;
	

	//本体と各TSTとの比較の際のバリデーション
	/** 失敗理由:メッセージインプリントが不一致	*/
	static final int REASON_UNMATCH_MESSAGEIMPRINT = 0x20000000;
	/** 失敗理由:検証時刻 < TSTの作成時刻	*/
	static final int REASON_VALIDATETIME_BEFORE_GENTIME = 0x30000000;
	
	
	//タイムスタンプトークン共通
	/** 失敗理由:PDF内に登録されているタイムスタンプが対応種類外のもの. */
	static final int REASON_DTS_UNSUPPORT_TYPE = 0x40000000;
	/** 失敗理由:PDF内に登録されているタイムスタンプのSubfilterが対応種類外のもの. */
	static final int REASON_DTS_UNSUPPORT_SUBFILTER = 0x50000000;
	/** 失敗理由:PDF内に登録されている対応種類外のタイムスタンプVersionが含まれている */
	static final int REASON_DTS_UNSUPPORT_V = 0x60000000;
	
	
	/**
	 * 検証結果に含まれるTSTInfoオブジェクトを返す。<br>
	 * 取得できない場合、nullを返す。<br>
	 * 
	 * @return TSTInfoオブジェクト
	 */
	public TSTInfo getTSTInfo();
	
	/**
	 * 検証に用いたタイムスタンプの作成日時を返す。<br>
	 * 取得できない場合、nullを返す。
	 * 
	 * @return 検証に用いたタイムスタンプの作成日時
	 */
	public Calendar getGenTime();
	
	/**
	 * DTS検証のなかで廃棄されたTSTを返す。<br>
	 * 
	 * @return 廃棄されたTST。
	 */
	public byte[] getDiscardedTS();

	/**
	 * 本PDFに対しVerifyTimeStamp処理を実行した時点の時刻を返す。<br>
	 *
	 * @return Verify実行の時刻
	 */
	public Calendar getValidationDate();

	/**
	 * 改竄チェックしたファイルのハッシュ値をBase16エンコードして返す。<br>
	 * 改竄チェックしたファイルのハッシュ値をBase16エンコード（大文字）したデータを返す。 
	 * 
	 * @return ハッシュ値
	 */
	public String getSHA1HashBase16();
	
	/**
	 * 本インスタンスが固有に持つ、世代を含めないPDFごとのオブジェクト番号を取得する。<br>
	 * 
	 * @return オブジェクト番号
	 */
	public int getObjectNumber();
	
	/**
	 * 本インスタンスが固有に持つ、世代ごとのPDF世代番号を取得する。<br>
	 * 
	 * @return PDF世代番号
	 */
	public int getGenerationNumber();
	
	/**
	 * 最も古い失効日を返す。<br>
	 * 存在しない場合はnullが返却される。
	 * 
	 * @return 最も古い失効日
	 */
	public Calendar getEarliestInvalidationDate();
}
