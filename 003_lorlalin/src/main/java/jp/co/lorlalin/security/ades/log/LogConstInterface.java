package jp.co.lorlalin.security.ades.log;

/**************************************************************************/
/**
 * <p>
 * Log出力用定数インターフェースです．
 * ロガー設定の読み取り等に利用します．
 * 
 * </p>
 * 
 */
/**************************************************************************/
public interface LogConstInterface {

	/** ログプロパティファイル名を取得します．<br> */
	public String getLogPropertiesFileName();

	/** バージョン情報を取得します．<br> */
	public String getVersion();
	
	/** パッケージ情報を取得します．<br> */
	public String getPackageFullNameForCompare();
}
