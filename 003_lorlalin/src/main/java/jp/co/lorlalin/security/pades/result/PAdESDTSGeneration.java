package jp.co.lorlalin.security.pades.result;

import java.io.Serializable;

/**
 * ＜PAdESのDTSの世代情報格納クラスインタフェース＞<br>
 * PAdESのDTSの世代情報と、そのDTSの検証結果
 */
public interface PAdESDTSGeneration extends Serializable {

	/**
	 * ＜PAdESのDTSの世代を返す＞<br>
	 * PAdESのDTSの世代を返却する。<br>
	 *
	 * @return PAdESのDTSの世代
	 */
	public int getDTSGeneration();
	
	/**
	 * ＜PAdESのDTSの検証結果を返す＞<br>
	 * PAdESのDTSの検証結果を返却する。<br>
	 *
	 * @return PAdESのDTSの検証結果
	 */
	public PAdESDTSVerifyResult getPAdESDTSVerifyResult();
}
