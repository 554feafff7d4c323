package jp.co.lorlalin.security.pades.result;

import java.io.Serializable;

import jp.co.lorlalin.security.cades.result.VerifyResults;

/**
 * ＜CAdESの検証結果格納用クラス＞<br>
 * CAdESのVerifyResultsを包含し、追加情報格納用メンバを持つクラス
 * @see PAdESCAdESVerifyResultImpl
 */
public interface PAdESCAdESVerifyResult extends AbstractPAdESCXVerifyResult<VerifyResults>, Serializable {
	
	//Failure Reasonの定義
	/** 失敗理由:DTSの検証に失敗 */
	static final int REASON_DTS_VERIFY_FAILURE = 0x00010001;
	/** 警告理由:DTSの検証に警告 */
	static final int REASON_DTS_VERIFY_WARNING = 0x00010002;
	/** 失敗理由:CAdESの検証に失敗 */
	static final int REASON_CADES_VERIFY_FAILURE = 0x00020001;
	/** 警告理由:CAdESの検証に警告 */
	static final int REASON_CADES_VERIFY_WARNING = 0x00020002;
	/** 失敗理由:PDFが解析できない種類である(PDFではないなど)	*/
	static final int REASON_PDF_UNSUPPORT_TYPE = 0x00040001;
	/** 失敗理由:PDFが解析できないSubfilterである	*/
	static final int REASON_PDF_UNSUPPORT_SUBFILTER = 0x00040002;
	/** 失敗理由:PDFにByteRangeが存在しない	*/
	static final int REASON_PDF_NO_BYTERANGE = 0x00040003;
	/** 失敗理由:同じ世代番号のエントリとしてDTSとCAdESがともに読み込まれた	*/
	static final int REASON_PDF_EXIST_TS_AND_TU = 0x00040004;

	//PAdESFormの定義
	/** BES形式			*/
	static final int FORM_BES = 0;
	/** EPES形式			*/
	static final int FORM_EPES = 1;
	/** T形式			*/
	static final int FORM_T = 2;
	/** LTV形式			*/
	static final int FORM_LTV = 3;

	/**
	 * 集計したCAdESの検証結果を返す。
	 * 
	 * @return 集計したCAdESの検証結果
	 */
	public VerifyResults getCAdESVerifyResults();
}
