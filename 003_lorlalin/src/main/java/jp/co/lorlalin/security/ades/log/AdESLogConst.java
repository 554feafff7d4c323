/*
 * Supplies the logging constants through the LogConstInterface getters, each of which returns a
 * fixed value: the properties file name, a library version string and a package prefix used for
 * comparison. The prefix equals the default base package that AdESLogFormatter uses to find
 * callers on the stack.
 */
package jp.co.lorlalin.security.ades.log;

/**
 * ログ出力で使用する定数を提供するクラス。
 */
final class AdESLogConst implements LogConstInterface {

    // Public Methods
    /**
     * ＜ログ設定ファイル名を取得する＞
     * @return String ログ設定ファイル名
     */
    public String getLogPropertiesFileName() {
        
    	// 本ログ設定ファイル名を返却する
        return LOG_PROPERTIES_FILE_NAME;
    }

    /**
     * ＜現在のバージョン情報を取得する＞
     * @return String バージョン情報
     */
    public String getVersion() {
        
    	// バージョン情報を返却する
        return LIB_VERSION;
    }

    /**
     * ＜比較のために、基準パッケージ名を取得する＞
     * @return String 基準パッケージ名
     */
    public String getPackageFullNameForCompare() {
        
    	// 基準パッケージ名を返却する
        return COMP_PARENT_PKG;
    }

    /**
     * コンストラクタ
     */
    public AdESLogConst() {
    	super();
    }

    // Constants
    /** 本ログ設定ファイル */
    protected static final String LOG_PROPERTIES_FILE_NAME = "AdESLibLogging.properties";
    
    /** 本ライブラリのバージョン */
    protected static final String LIB_VERSION = "AdES-Ver.A00-02";
    
    /** 本ライブラリのクラスが配置されているパッケージ名 */
    protected static final String COMP_PARENT_PKG = "jp.co.lorlalin.security.ades";
}
