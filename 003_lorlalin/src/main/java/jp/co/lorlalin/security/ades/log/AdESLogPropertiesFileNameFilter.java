/*
 * Accepts directory entries whose name equals the configured properties file name, ignoring case.
 * AdESLogManager passes it to File.list while scanning classpath directories.
 */
package jp.co.lorlalin.security.ades.log;

import java.io.File;
import java.io.FilenameFilter;

/**************************************************************************/
/**
 * <p>
 * ログプロパティファイル用FileNameFilterです
 * </p>
 * 
 * 
 */
/**************************************************************************/

public final class AdESLogPropertiesFileNameFilter implements FilenameFilter {
	
	/** プロパティ名 */
	private String m_sPropertiesName;
	
	/**
	 * 検索するプロパティファイル名を指定してフィルタを生成します。<br>
	 * 
	 * @param sPropertiesName プロパティ名値
	 */
	protected AdESLogPropertiesFileNameFilter(String sPropertiesName) {
		// The name is stored as given; a null or empty name makes accept reject everything.
		this.setPropertiesName(sPropertiesName);
	}
	
	/**
	 * ファイル名がプロパティ名と大文字小文字を問わず一致するかを返します。
	 * 
	 * @param oFolder 検索中のフォルダが対象階層
	 * @param oFileName 検索する対象ファイル名
	 * @return このフィルタによって受け入れられるファイルである場合は true
	 */
	public boolean accept(File oFolder, String oFileName) {
		if (oFileName == null) {
			return false;
		}
		String sPropName = this.getPropertiesName();
		File oFile = new File(oFileName);
		// oFile is built from the bare name, so exists and isFile are checked against the working
		// directory, not oFolder. For example, "log.PROPERTIES" matches "Log.properties".
		if ((sPropName != null) && (sPropName.length() > 0) && ((!oFile.exists()) || oFile.isFile())
				&& (oFileName.compareToIgnoreCase(sPropName) == 0)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 現在設定されているプロパティ名を返します．<br>
	 * 
	 * @return プロパティ名
	 */
	private String getPropertiesName() {
		return m_sPropertiesName;
	}
	
	/**
	 * このインスタンスにプロパティ名を設定します．<br>
	 * 
	 * @param sPropertiesName プロパティ名
	 */
	private void setPropertiesName(String sPropertiesName) {
		m_sPropertiesName = sPropertiesName;
	}
}
