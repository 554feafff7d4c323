/*
 * Selects, during a directory listing, only files whose name equals the logger properties file
 * name, ignoring letter case.
 */
package jp.co.lorlalin.security.xades.log;

import java.io.File;
import java.io.FilenameFilter;

/**
 * XAdESライブラリロガー用プロパティファイルフィルタ（ファイル名フィルタ）
 * 本クラスは、ファイル一覧の取得時(FilenameFilter)に適用し
 * ロガー用プロパティファイルを取り出す。
 */

public final class XAdESLogPropertiesFileNameFilter implements FilenameFilter {
	/**
	 * コンストラクタ
	 */
    protected XAdESLogPropertiesFileNameFilter() {
    	// The constructor is protected on a final class, so only code in this package can create
    	// the filter.
    	super();
    }
    
    /**
     * ロガー用プロパティファイル名に対し一致を検索する。(大文字・小文字を区別しない)
     * @param oFolder ディレクトリ
     * @param oFileName ファイル名
     * @return 一致ならtrue
     */
	public boolean accept(final File oFolder, final String oFileName) {
		
		// A null name is rejected rather than compared.
		if (oFileName == null) {
			return false;
		}
		
		// The folder argument is ignored; only the name decides, so names differing only in case
		// all match.
		if (oFileName.compareToIgnoreCase(XAdESLogManager.LOG_PROPERTIES_FILE_NAME) == 0) {
			return true;
		}
		
		return false;
	}
}
